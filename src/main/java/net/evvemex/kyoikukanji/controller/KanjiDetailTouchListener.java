/*
 * Turns a horizontal drag on a view into a left or right swipe report. ACTION_DOWN records the raw
 * start point and the view's alpha and obtains a VelocityTracker; ACTION_MOVE slides and fades the
 * view once the drag is clearly horizontal; ACTION_UP animates the view back and calls the
 * callback if the horizontal travel exceeds MIN_DISTANCE. The tracker is the shared gate: MOVE, UP
 * and CANCEL do nothing unless a DOWN has created it, and UP and CANCEL both release it.
 */
package net.evvemex.kyoikukanji.controller;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

public class KanjiDetailTouchListener implements View.OnTouchListener
{

    public static final int LEFT_DIRECTION = 0x01f;
    public static final int RIGHT_DIRECTION = 0x02a;
    private float downX, downY, upX, upY;

    /**
     * Minimum horizontal travel in raw pixels for ACTION_UP to report a swipe; for example, down
     * at x 300 and up at x 150 gives 150, which passes.
     */
    static final int MIN_DISTANCE = 100;

    // State used to fine tune the swipe forward and back effect
    private VelocityTracker mVelocityTracker;
    private int mSlop;
    private long mAnimationTime;
    private float alpha;
    private boolean mSwiping;
    private int mSwipingSlop;

    // Receives the detected swipe direction
    private KanjiDetailTouchListenerCallback mCallback;

    /**
     * The view is used only to read the short animation duration and the scaled touch slop from
     * its context; it is not kept.
     */
    public KanjiDetailTouchListener(View view, KanjiDetailTouchListenerCallback callback)
    {
        mAnimationTime = view.getContext().getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        mSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();

        mCallback = callback;
    }

    public interface KanjiDetailTouchListenerCallback
    {
        void swipeDirection(int direction);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                alpha = view.getAlpha();
                downX = event.getRawX();
                downY = event.getRawY();
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(event);
                // Return true to keep receiving the rest of the gesture
                return true;

            case MotionEvent.ACTION_UP:
                if (mVelocityTracker == null) {
                    break;
                }
                mVelocityTracker.addMovement(event);
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = Math.abs(mVelocityTracker.getXVelocity());
                float velocityY = Math.abs(mVelocityTracker.getYVelocity());
                // UP, like CANCEL, releases the tracker and ends the drag.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                view.animate().translationX(0).alpha(alpha)
                        .setDuration(mAnimationTime)
                        .setListener(null);
                mSwiping = false;

                upX = event.getRawX(); upY = event.getRawY();
                // Positive when the finger moved left: down 300, up 150 gives 150, which reports
                // LEFT_DIRECTION; down 150, up 300 gives -150, which reports RIGHT_DIRECTION.
                float deltaX = downX - upX;

                // horizontal swipe detection
                if (Math.abs(deltaX) > MIN_DISTANCE)
                {
                    // left or right
                    if (deltaX < 0)
                    {
                        mCallback.swipeDirection(RIGHT_DIRECTION);
                        return true;
                    }
                    if (deltaX > 0)
                    {
                        mCallback.swipeDirection(LEFT_DIRECTION);
                        return true;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mVelocityTracker == null) {
                    break;
                }

                mVelocityTracker.addMovement(event);
                float deltaX2 = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // Dragging starts only past the slop and when vertical movement is under a third
                // of the horizontal; with slop 16, dx 30 and dy 9, 9 < 10 so swiping begins.
                if (!mSwiping && Math.abs(deltaX2) > mSlop && Math.abs(deltaY) < Math.abs(deltaX2) / 3) {
                    mSwiping = true;

                    // Subtracting the slop makes the view start moving from zero instead of
                    // jumping by the slop distance.
                    mSwipingSlop = (deltaX2 > 0 ? mSlop : -mSlop);
                }
                if (mSwiping) {
                    view.setTranslationX(deltaX2 - mSwipingSlop);
                    // Alpha falls linearly with the dragged fraction of the view width, clamped
                    // between 0 and the starting alpha; alpha 1, width 1000 and dx 250 give 0.75.
                    float alphaFactor = Math.max(0, Math.min(alpha, alpha * (1 - Math.abs(deltaX2) / view.getWidth())));
                    view.setAlpha(alphaFactor);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mVelocityTracker == null) {
                    break;
                }

                if (view != null && mSwiping) {
                    // canceled
                    view.animate().translationX(0).alpha(alpha)
                            .setDuration(mAnimationTime)
                            .setListener(null);
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                downX = 0;
                downY = 0;
                mSwiping = false;
                break;
        }

        // False means the event was not consumed, as on an UP without a qualifying swipe or on
        // CANCEL.
        return false;
    }
}
