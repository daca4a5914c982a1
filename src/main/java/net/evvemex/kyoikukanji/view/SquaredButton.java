/*
 * A button measured as a square one sixth of the screen width, whatever its layout asks for.
 */
package net.evvemex.kyoikukanji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.Button;

public class SquaredButton extends Button {

    public SquaredButton(Context context) {
        super(context);
    }

    public SquaredButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Setting the measured values to be the same, forces the control to be square
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int disWidth = displayMetrics.widthPixels;
        // For example, a 1080-pixel-wide display gives 180 by 180; integer division drops any
        // remainder.
        setMeasuredDimension(disWidth/6, disWidth/6);
    }
}
