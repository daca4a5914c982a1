/*
 * A quiz answer button that carries a flag for whether it holds the correct answer. reset clears
 * the flag, restores the default background and enables the button, so it can be reused for the
 * next question.
 */
package net.evvemex.kyoikukanji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import net.evvemex.kyoikukanji.R;

public class QuizButtonView extends Button {

    private boolean isCorrectAnswer = false;

    public QuizButtonView(Context context) {
        super(context);
    }

    public QuizButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this attribute constructor applies the quiz background; the one-argument
        // constructor keeps the platform default.
        setBackgroundResource(R.drawable.quiz_default_button);
    }

    public boolean isCorrectAnswer() {
        return isCorrectAnswer;
    }

    public void setCorrectAnswer(boolean isCorrectAnswer) {
        this.isCorrectAnswer = isCorrectAnswer;
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
    }

    public void reset() {
        isCorrectAnswer = false;
        setBackgroundResource(R.drawable.quiz_default_button);
        setEnabled(true);
    }
}
