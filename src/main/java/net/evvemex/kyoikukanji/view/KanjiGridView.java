package net.evvemex.kyoikukanji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class KanjiGridView extends GridView {

    public KanjiGridView(Context context) {
        super(context);
    }

    public KanjiGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Setting the measured values to be the same, forces the control to be square
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the width measured by the parent class, so height matches the measured width.
        int width = this.getMeasuredWidth();
        setMeasuredDimension(width, width);
    }
}
