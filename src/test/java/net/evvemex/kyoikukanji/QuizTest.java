/*
 * Plays the quiz under Robolectric, from the level spinner on QuizStartFragment through the scored
 * items to QuizEndFragment and its buttons. The helpers find the right answer by asking each
 * QuizButtonView whether it is correct. They tell button states apart by the drawable resource
 * their background was created from. answerNineItems is shared by two tests. It leaves the app on
 * item 10 with the right option unanswered, so one test can wait for the timeout and the other can
 * leave during the pause. next relies on each item's answer text differing from the one before, so
 * a changed text marks a new item.
 */
package net.evvemex.kyoikukanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import net.evvemex.kyoikukanji.fragment.NewUpdateFragment;
import net.evvemex.kyoikukanji.fragment.QuizEndFragment;
import net.evvemex.kyoikukanji.fragment.QuizFragment;
import net.evvemex.kyoikukanji.fragment.QuizStartFragment;
import net.evvemex.kyoikukanji.model.KyoikuKanji;
import net.evvemex.kyoikukanji.util.KanjiDataSingleton;
import net.evvemex.kyoikukanji.view.QuizButtonView;

import org.junit.Test;

public class QuizTest extends AppTestCase {
    private static final int[] OPTIONS = {R.id.option1, R.id.option2, R.id.option3, R.id.option4};
    private MainActivity activity;

    private QuizButtonView correct() {
        for (int id : OPTIONS) {
            QuizButtonView option = activity.findViewById(id);
            // The null check covers screens where the option views are not in the layout, such as
            // the start or end page.
            if (option != null && option.isCorrectAnswer()) return option;
        }
        return null;
    }

    private static int background(View view) {
        // getCreatedFromResId gives the drawable resource the background was loaded from. This is
        // how default, wrong and correct states are compared.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** The right option, once an item whose answer is not previous shows. */
    private QuizButtonView next(String previous) throws InterruptedException {
        settle(() -> correct() != null && !correct().getText().toString().equals(previous));
        return correct();
    }

    /** A finger's tap: an enabled button clicks at the next looper step, a disabled one not. */
    private static void tap(View view) {
        // Unlike performClick, these events go through the view's touch handling. A disabled
        // button therefore ignores them.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private String title() {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    @Test
    public void quizStartOffersTheAvailableLevelsAndStartsTheChosenOne() throws Exception {
        activity = launchOnline();
        open(activity, new QuizStartFragment(), null);
        assertEquals("Level 1\nLevel 2\nLevel 3\nLevel 4\nLevel 5\nLevel 6\n",
                texts(openDrawer(activity)));
        Spinner levels = activity.findViewById(R.id.quiz_set_spinner);
        assertEquals(6, levels.getCount());
        // Position 3 is the fourth entry, Level 4. settle(() -> true) only lets the looper run so
        // the selection is delivered before Start is clicked.
        levels.setSelection(3);
        settle(() -> true);
        activity.findViewById(R.id.start_button).performClick();
        settle(() -> correct() != null);
        assertTrue(shown(activity) instanceof QuizFragment);
        boolean fromLevel4 = false;
        for (KyoikuKanji kanji : KanjiDataSingleton.getInstance().getKyoikuKanjiList(4)) {
            // The answer is shown as a meaning, so the item counts as level 4 if its text equals
            // searches element 1 of any level 4 kanji.
            fromLevel4 |= kanji.getSearches().get(1).contentEquals(correct().getText());
        }
        assertTrue(fromLevel4);
    }

    /**
     * Opens the level 1 quiz as QuizStartFragment does and answers items 1 to 9, each with a
     * click and a second tap in the pause, the first after one wrong try; gives the right option
     * of item 10.
     */
    private QuizButtonView answerNineItems() throws InterruptedException {
        activity = launchOnline();
        Bundle args = new Bundle();
        // "key_quiz_set" carries the level, the argument QuizStartFragment is expected to hand
        // over.
        args.putInt("key_quiz_set", 1);
        open(activity, new QuizFragment(), args);
        String previous = null;
        for (int item = 1; item < 10; item++) {
            QuizButtonView right = next(previous);
            previous = right.getText().toString();
            if (item == 1) {
                // The wrong try uses option2 when the right answer is option1, and option1
                // otherwise, so it never hits the right option.
                QuizButtonView wrong = activity.findViewById(right.getId() == R.id.option1
                        ? R.id.option2 : R.id.option1);
                wrong.performClick();
                // A wrong option is disabled and switches to the wrong-answer background, so it
                // cannot be tried twice.
                assertFalse(wrong.isEnabled());
                assertEquals(R.drawable.quiz_wrong_button, background(wrong));
            }
            right.performClick();
            // This tap comes after the click, in the pause before the next item, and must not
            // score again.
            tap(right);
        }
        return next(previous);
    }

    @Test
    public void quizScoresByWrongTriesRevealsTheAnswerOnTimeoutAndEndsAfterTenItems()
            throws Exception {
        QuizButtonView unanswered = answerNineItems();
        // Item 10 starts with the default background. Once its time runs out without an answer,
        // the right option turns to the correct background.
        assertEquals(R.drawable.quiz_default_button, background(unanswered));
        settle(() -> background(unanswered) == R.drawable.quiz_correct_button);
        tap(unanswered);
        settle(() -> shown(activity) instanceof QuizEndFragment);
        // 2 points after one wrong try, 4 for each of the next eight, none for a second tap in the
        // pause, the timeout or a tap on the revealed answer.
        assertEquals("34/40", ((TextView) activity.findViewById(R.id.text_score)).getText().toString());
    }

    @Test
    public void leavingInThePauseAfterTheLastAnswerEndsNothing() throws Exception {
        answerNineItems().performClick();
        activity.onBackPressed();
        // Idling the main looper for a second lets any delayed step of the pause run. Only the
        // NewUpdateFragment reached by Back may be showing afterwards, not the quiz end page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(activity) instanceof NewUpdateFragment);
    }

    @Test
    public void quizEndQuitsToTheLastIndexAndItsDrawerAndRetryLeadOn() throws Exception {
        activity = launchOnline();
        openLevel(activity, 2);
        Bundle args = new Bundle();
        // The end page is opened directly with a score of 34 out of 40, without playing a quiz.
        args.putInt("key_quiz_score", 34);
        args.putInt("key_quiz_max_score", 40);
        open(activity, new QuizEndFragment(), args);
        activity.findViewById(R.id.quit_button).performClick();
        // Quit returns to the index of level 2, the last one opened before the quiz.
        settle(() -> "Level 2".equals(title()));

        open(activity, new QuizEndFragment(), args);
        RecyclerView rows = openDrawer(activity);
        // From the end page the drawer lists only the six levels, with no Quiz row, so row 3 is
        // Level 4.
        assertEquals("Level 1\nLevel 2\nLevel 3\nLevel 4\nLevel 5\nLevel 6\n", texts(rows));
        rows.getChildAt(3).performClick();
        settle(() -> "Level 4".equals(title()));

        open(activity, new QuizEndFragment(), args);
        activity.findViewById(R.id.retry_button).performClick();
        settle(() -> shown(activity) instanceof QuizStartFragment);
    }
}
