/*
 * An ImageView whose measured size is set to the height measure spec in both directions, so its
 * width follows its height.
 */
package net.evvemex.kyoikukanji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HeightBasedKanjiImageView extends ImageView {

    public HeightBasedKanjiImageView(Context context) {
        super(context);
    }

    public HeightBasedKanjiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the size the superclass measured.
        setMeasuredDimension(heightMeasureSpec, heightMeasureSpec);
    }
}
