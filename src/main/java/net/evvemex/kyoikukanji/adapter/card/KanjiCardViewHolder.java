/*
 * Holds the main card's kanji image and meaning text, sizing the image to a third of the given
 * screen size; for example, 1080 by 1920 pixels gives 360 by 640.
 */
package net.evvemex.kyoikukanji.adapter.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.evvemex.kyoikukanji.R;

public class KanjiCardViewHolder extends KyoikuViewHolder {

    public ImageView mKanjiImageView;
    public TextView mMeaningTextView;

    public KanjiCardViewHolder(View v, int[] size) {
        super(v);
        mKanjiImageView = (ImageView) v.findViewById(R.id.kanjiSvg);
        mKanjiImageView.getLayoutParams().height = size[1]/3;
        mKanjiImageView.getLayoutParams().width = size[0]/3;
        mMeaningTextView = (TextView) v.findViewById(R.id.kanjiDetailMeaning);
    }
}
