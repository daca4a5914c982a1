/*
 * A bar that counts down five seconds for a quiz question by shrinking its width.
 * startCountingDown schedules a task every second on a background Timer. Each tick calls the
 * listener's shrinkView until the counter reaches zero, then cancels the timer and calls
 * timerDone. The counter is lowered only in startAnimation, so the countdown ends only if
 * startAnimation runs once per tick. Timers are cancelled when the window becomes invisible or
 * gone, and on resetTimerView.
 */
package net.evvemex.kyoikukanji.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.Timer;
import java.util.TimerTask;

public class QuizTimerView extends View {

    public interface QuizImageListener {
        void timerDone();
        void shrinkView();
    }

    /**
     * Seconds left, set to 5 at each start and lowered by startAnimation.
     */
    int mQuizTimeLimit;
    QuizImageListener mListener;
    ResizedWidthAnimation mResizeAnimation;

    Timer timer;
    TimerTask timerTask;

    int fixedWidth;

    public QuizTimerView(Context context) {
        super(context);
    }

    public QuizTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(25,175,27));

        fixedWidth = getWidth();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (visibility == INVISIBLE || visibility == GONE) {
            cancelAllTimers();
        }
    }

    public void resetTimerView() {
        cancelAllTimers();
    }

    public void startCountingDown(QuizImageListener listener) {

        mQuizTimeLimit = 5;
        mListener = listener;

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer thread, not the UI thread. With a limit of 5, the ticks
                // at 0 to 4 seconds shrink the bar and the tick at about 5 seconds ends the
                // countdown, provided startAnimation ran after each shrink.
                if (mQuizTimeLimit == 0) {
                    cancelAllTimers();

                    if (mListener != null) {
                        mListener.timerDone();
                    }

                } else {
                    if (mListener != null) {
                        mListener.shrinkView();
                    }
                }
            }
        };
        // No initial delay, so the first shrinkView call comes right away, then one each second.
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    public void startAnimation() {

        // The first step, while the counter is still 5, starts from the full parent width; later
        // steps start from the current width.
        mResizeAnimation = new ResizedWidthAnimation(this,
                ((View) getParent()).getWidth(), mQuizTimeLimit == 5);

        mResizeAnimation.setDuration(1000);
        this.startAnimation(mResizeAnimation);

        mQuizTimeLimit--;
    }

    private void cancelAllTimers() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    private class ResizedWidthAnimation extends Animation {
        private int mWidth;
        private int mStartWidth;
        private View mView;

        ResizedWidthAnimation(View view, int totalWidth, boolean isFirstRun) {
            mView = view;
            mStartWidth = isFirstRun ? totalWidth : mView.getWidth();
            // Each step removes 20% of the parent width, so five steps take the bar from full
            // width to zero; for a 500-pixel parent that is 500, 400, 300, 200, 100, 0.
            mWidth = (int) (totalWidth*0.20);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Shrinks linearly over the one-second animation; halfway through a step that starts
            // at 400, the width is 400 - 50 = 350.
            int newWidth = mStartWidth - (int) (mWidth * interpolatedTime);
            mView.getLayoutParams().width = newWidth;
            mView.requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
}
