/*
 * Holds an example card's two text views and its index in the example list, which the adapter sets
 * on each bind and compares in its highlight callback.
 */
package net.evvemex.kyoikukanji.adapter.card;

import android.content.Context;
import android.view.View;

import net.evvemex.kyoikukanji.R;
import net.evvemex.kyoikukanji.view.KanjiExampleTextView;

public class KanjiExampleCardViewHolder extends KyoikuViewHolder {

    Context mContext;

    public KanjiExampleTextView mExampleText;
    public KanjiExampleTextView mExampleMeaningText;

    /**
     * Index into the example list, which is the adapter position minus 2.
     */
    int position;

    public KanjiExampleCardViewHolder(View view) {
        super(view);
        mContext = view.getContext();
        mExampleText = (KanjiExampleTextView) view.findViewById(R.id.exampleTextView);
        mExampleMeaningText = (KanjiExampleTextView) view.findViewById(R.id.meaningTextView);
    }

    public void setThisCardPosition(int position) {
        this.position = position;
    }

    public int getThisCardPosition() {
        return this.position;
    }


}
