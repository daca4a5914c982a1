package net.evvemex.kyoikukanji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view made square by taking the width spec for both sides.
 */
public class KanjiImageView extends ImageView {

    public KanjiImageView(Context context) {
        super(context);
    }

    public KanjiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Setting the measured values to be the same, forces the control to be square
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width spec for both sides; the measured height is not used.
        setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
    }
}
