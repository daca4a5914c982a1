/*
 * Drives the kanji detail screen of MainActivity under Robolectric and checks its views, spans and
 * back stack. Each test starts the app online through the AppTestCase helpers. It then reaches a
 * detail either the way a picked search suggestion does, through a new VIEW intent, or by opening
 * KanjiDetailFragment with raw arguments. After that it acts on the screen with synthetic touch
 * events. The activity field is shared, so openDetail, or a direct assignment, must come before
 * meaning() or any lookup in the views. Fetches answer asynchronously, so each step hands settle
 * the condition the screen has to reach.
 */
package net.evvemex.kyoikukanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.evvemex.kyoikukanji.fragment.ApiErrorFragment;
import net.evvemex.kyoikukanji.fragment.KanjiDetailFragment;
import net.evvemex.kyoikukanji.view.KanjiExampleTextView;

import org.junit.Test;

public class DetailTest extends AppTestCase {
    private MainActivity activity;

    /** Opens the detail of a level 1 kanji as a picked search suggestion does. */
    private void openDetail(int index) throws Exception {
        activity = launchOnline();
        openLevel(activity, 1);
        // The kanji index travels as the intent's data URI and the level as the EXTRA_DATA_KEY
        // extra. This is the same pair IndexTest reads from the suggestion cursor's intent data
        // and extra columns. The intent goes through controller.newIntent, so it reaches the
        // activity that is already running.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("" + index))
                .putExtra(SearchManager.EXTRA_DATA_KEY, "1"));
        // The mnemonic view is used as the sign that the detail has loaded.
        settle(() -> activity.findViewById(R.id.mnemonic_text) != null);
    }

    private String meaning() {
        TextView meaning = activity.findViewById(R.id.kanjiDetailMeaning);
        // Returns null while the detail layout is absent, so the swipe test can wait on it in
        // mid-transition without a NullPointerException.
        return meaning == null ? null : meaning.getText().toString();
    }

    private static void touch(View view, int action, float x) {
        // MotionEvent.obtain takes (downTime, eventTime, action, x, y, metaState). Only x varies
        // here, and y is fixed at 1, so every touch lands in the view's top row.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 1, 0));
    }

    @Test
    public void detailShowsTheSvgCardTheMarkedMnemonicAndOneCardPerExample() throws Exception {
        openDetail(1);
        assertTrue(((ImageView) activity.findViewById(R.id.kanjiSvg)).getDrawable() instanceof PictureDrawable);
        // The expected string holds one line per text view: the meaning and mnemonic of the main
        // card, then a single example card with the example and its gloss.
        assertEquals("one\nA single line drawn across the page.\n一つ\none thing\n",
                texts(activity.findViewById(R.id.list)));
        Spanned mnemonic = (Spanned) ((TextView) activity.findViewById(R.id.mnemonic_text)).getText();
        // Exactly one StyleSpan means only the marked word of the mnemonic, "line", is styled, and
        // it is styled as BOLD_ITALIC.
        StyleSpan[] spans = mnemonic.getSpans(0, mnemonic.length(), StyleSpan.class);
        assertEquals(1, spans.length);
        assertEquals(Typeface.BOLD_ITALIC, spans[0].getStyle());
        assertEquals("line", mnemonic.subSequence(mnemonic.getSpanStart(spans[0]),
                mnemonic.getSpanEnd(spans[0])).toString());
    }

    @Test
    public void errorAnswerOpensTheErrorPageWithBackAndATapRecreatesTheActivity() throws Exception {
        activity = launchOnline();
        Bundle args = new Bundle();
        // Only the kanji key is set, to 99, and no level is given. The test expects the detail to
        // fall back to the no-response error text.
        args.putInt("net.evvemex.kyoiku.KANJI", 99);
        open(activity, new KanjiDetailFragment(), args);
        settle(() -> shown(activity) instanceof ApiErrorFragment);
        TextView error = activity.findViewById(R.id.apiErrorText);
        assertEquals(activity.getString(R.string.api_error_no_response), error.getText().toString());
        FragmentManager fragments = activity.getSupportFragmentManager();
        // The error page sits on top of the back stack under the name "ApiErrorFragment", so Back
        // leaves it.
        assertEquals("ApiErrorFragment", fragments.getBackStackEntryAt(
                fragments.getBackStackEntryCount() - 1).getName());

        error.performClick();
        // The wait ends only once the controller holds an activity other than the launched one,
        // which proves the tap recreated it.
        settle(() -> controller.get() != activity);
    }

    @Test
    public void failedFetchAnsweredAfterARecreationShowsOnlyTheNewScreensErrorPage()
            throws Exception {
        Bundle args = new Bundle();
        // Grade 9 is not served, so the fetch fails with "No grade 9". errorAfterRecreation
        // returns the error text the screen shows after the activity is recreated.
        args.putInt("net.evvemex.kyoiku.LEVEL", 9);
        assertEquals("No grade 9", errorAfterRecreation(new KanjiDetailFragment(), args));
    }

    @Test
    public void tapOnAnExampleHighlightsItsComponentWithItsReadingAndATapOutsideClearsBoth()
            throws Exception {
        openDetail(1);
        KanjiExampleTextView example = activity.findViewById(R.id.exampleTextView);
        View snackbars = activity.findViewById(R.id.snackbarLayout);
        Rect bounds = new Rect();
        // The example "一つ" is measured with the view's own paint, so the touch points follow the
        // real font. With two characters of about equal width, 0.75 × width falls inside つ and 1.5
        // × width lies past the text.
        example.getPaint().getTextBounds("一つ", 0, 2, bounds);
        touch(example, MotionEvent.ACTION_DOWN, example.getPaddingLeft() + bounds.width() * 0.75f);
        Spanned text = (Spanned) example.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // The highlight starts at offset 1, so the tap picked the つ component and not 一.
        assertEquals(1, text.getSpanStart(spans[0]));
        // The snackbar pairs the picked component with its reading. It can appear after the tap,
        // hence settle.
        settle(() -> texts(snackbars).equals("つ - counter\n"));

        touch(example, MotionEvent.ACTION_DOWN, example.getPaddingLeft() + bounds.width() * 1.5f);
        text = (Spanned) example.getText();
        // A touch beyond the text removes the highlight span, and the snackbar is then expected to
        // clear.
        assertEquals(0, text.getSpans(0, text.length(), ForegroundColorSpan.class).length);
        settle(() -> texts(snackbars).isEmpty());
    }

    @Test
    public void swipesOnTheMainCardLoadTheNextAndThePreviousKanji() throws Exception {
        openDetail(1);
        RecyclerView list = activity.findViewById(R.id.list);
        // A leftward swipe, from x 300 to 100, loads the next kanji, and the rightward one brings
        // the previous back.
        swipe(list.getChildAt(0), 300, 100);
        settle(() -> "two".equals(meaning()));
        swipe(list.getChildAt(0), 100, 300);
        settle(() -> "one".equals(meaning()));

        // A finished drag leaves nothing behind: the next press moves the card only once it drags.
        View card = list.getChildAt(0);
        touch(card, MotionEvent.ACTION_DOWN, 100);
        touch(card, MotionEvent.ACTION_MOVE, 180);
        touch(card, MotionEvent.ACTION_UP, 180);
        // After an 80-pixel drag is released, the card has to return to a translation of 0.
        settle(() -> card.getTranslationX() == 0);
        touch(card, MotionEvent.ACTION_DOWN, 100);
        touch(card, MotionEvent.ACTION_MOVE, 100);
        // A press followed by a move of zero distance leaves the translation at 0, so no offset
        // from the earlier drag carries into the new gesture.
        assertEquals(0, card.getTranslationX(), 0);
    }

    private static void swipe(View card, float from, float to) {
        // Only DOWN and UP are sent, with no MOVE between them, so the card has to act on the
        // gesture's end points alone.
        touch(card, MotionEvent.ACTION_DOWN, from);
        touch(card, MotionEvent.ACTION_UP, to);
    }
}
