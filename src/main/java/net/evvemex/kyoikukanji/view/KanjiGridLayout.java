package net.evvemex.kyoikukanji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout whose height is set from the width it is given.
 */
public class KanjiGridLayout extends LinearLayout {

    public KanjiGridLayout(Context context) {
        super(context);
    }

    public KanjiGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Setting the measured values to be the same, forces the control to be square
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
    }
}
