/*
 * A TextView that shows a sentence and can color one occurrence of a pattern in the accent blue.
 * setSpannableString must be called first, because it creates the spannable text and the single
 * span object that setHighlight and removeHighlight reuse. Since that one span instance is reused,
 * a new setHighlight moves the color rather than adding a second highlight.
 */
package net.evvemex.kyoikukanji.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import net.evvemex.kyoikukanji.R;

public class KanjiExampleTextView extends TextView {

    private Spannable mSpannable;
    private KanjiExampleForegoundColorSpan mSpannableSpan;

    public KanjiExampleTextView(Context context) { super(context); }

    public KanjiExampleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpannableString(String newValue) {
        mSpannable = new SpannableString(newValue);
        mSpannableSpan = new KanjiExampleForegoundColorSpan(getResources().getColor(R.color.accent_color_blue));
        setText(mSpannable);
    }

    public void setHighlight(String pattern, int beginPosition) {
        // The search starts at beginPosition; for example the pattern "学" in "小学校" searched from 0
        // gives start 1 and end 2.
        int startPostion = getText().toString().indexOf(pattern, beginPosition);
        int endPostion = startPostion + pattern.length();

        if (startPostion == -1) { return; }

        // Spans the text from start to end, with neither edge extended when text is inserted at a
        // boundary.
        if (endPostion <= getText().length()) {
            mSpannable.setSpan(mSpannableSpan, startPostion, endPostion, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(mSpannable);
        }
    }

    public void removeHighlight() {
        if(mSpannable != null && mSpannableSpan != null) {
            mSpannable.removeSpan(mSpannableSpan);
            setText(mSpannable);
        }
    }

    private class KanjiExampleForegoundColorSpan extends ForegroundColorSpan {
        public KanjiExampleForegoundColorSpan(int color) {
            super(color);
        }
    }
}
