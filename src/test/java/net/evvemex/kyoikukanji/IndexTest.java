/*
 * Checks the level index grid, the navigation drawer and search suggestions in MainActivity under
 * Robolectric. A level is opened online, and the SVG downloads are followed through the SvgHolder
 * that KanjiDataSingleton owns. The tests then click grid cells and drawer rows and assert which
 * fragment and title appear. The suggestion test queries the app's content provider and turns the
 * row it gets back into the same VIEW intent that DetailTest builds by hand. The screen-tracking
 * check reads the Robolectric log under the tag "Tracker".
 */
package net.evvemex.kyoikukanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import net.evvemex.kyoikukanji.fragment.IndexFragment;
import net.evvemex.kyoikukanji.fragment.KanjiDetailFragment;
import net.evvemex.kyoikukanji.fragment.QuizStartFragment;
import net.evvemex.kyoikukanji.util.KanjiDataSingleton;
import net.evvemex.kyoikukanji.util.SvgHolder;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class IndexTest extends AppTestCase {

    @Test
    public void levelIndexShowsItsDownloadedSvgsAndACellOpensTheDetailEachScreenReporting() throws Exception {
        MainActivity activity = launchOnline();
        openLevel(activity, 2);
        SvgHolder svgs = KanjiDataSingleton.getInstance().getSvgHolder();
        // The wait targets index 10 because level 2 is expected to hold ten kanji, as the grid
        // count below confirms. Once the last SVG is available, all ten must be valid.
        settle(() -> svgs.isContentAvailable(2, 10));
        GridView grid = activity.findViewById(R.id.gridView);
        assertEquals(10, grid.getCount());
        for (int index = 1; index <= 10; index++) {
            assertTrue(svgs.isContentValid(2, index));
        }
        // A cell's image becomes a PictureDrawable only after its SVG has been rendered. Before
        // that the drawable has some other type.
        settle(() -> ((ImageView) grid.getChildAt(0).findViewById(R.id.kanjiIndexImage))
                .getDrawable() instanceof PictureDrawable);

        grid.performItemClick(grid.getChildAt(1), 1, 0);
        // Element 1 of searches is the meaning that the detail screen is expected to show. Element
        // 0 is left aside here.
        String meaning = KanjiDataSingleton.getInstance().getKyoikuKanjiList(2).get(1).getSearches().get(1);
        settle(() -> shown(activity) instanceof KanjiDetailFragment
                && activity.findViewById(R.id.kanjiDetailMeaning) != null
                && meaning.equals(((TextView) activity.findViewById(R.id.kanjiDetailMeaning)).getText().toString()));

        // Each screen on the way reported itself to the analytics stand-in.
        String hits = ShadowLog.getLogsForTag("Tracker").toString();
        for (String screen : new String[]{"New Update Screen", "Index Fragment", "Kanji Detail Screen"}) {
            assertTrue(screen, hits.contains(screen));
        }
    }

    @Test
    public void failedLevelFetchShowsTheApiErrorPage() throws Exception {
        Bundle args = new Bundle();
        // IndexFragment takes its level under "kyoiku_level_selection", a different key from
        // KanjiDetailFragment's "net.evvemex.kyoiku.LEVEL".
        args.putInt("kyoiku_level_selection", 9);
        // Only the recreated screen shows the error page; the gone one drops its answer.
        assertEquals("No grade 9", errorAfterRecreation(new IndexFragment(), args));
    }

    @Test
    public void drawerListsTheLevelsAndQuizReopensALevelAndOpensTheQuizOnceClosed() throws Exception {
        MainActivity activity = launchOnline();
        openLevel(activity, 1);
        RecyclerView rows = openDrawer(activity);
        // The drawer lists the six levels followed by Quiz. That puts Level 3 at row 2 and Quiz at
        // row 6, the rows clicked below.
        assertEquals("Level 1\nLevel 2\nLevel 3\nLevel 4\nLevel 5\nLevel 6\nQuiz\n", texts(rows));

        rows.getChildAt(2).performClick();
        // Both the action bar title and a grid of ten cells must show, so the new level's data has
        // to have arrived.
        settle(() -> "Level 3".contentEquals(activity.getSupportActionBar().getTitle())
                && ((GridView) activity.findViewById(R.id.gridView)).getCount() == 10);

        openDrawer(activity).getChildAt(6).performClick();
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        // Robolectric draws no frames, so the closing drawer's scroll is stepped here.
        settle(() -> {
            drawer.computeScroll();
            return shown(activity) instanceof QuizStartFragment;
        });
    }

    @Test
    public void pickedSuggestionOpensItsKanjiAndUnknownNumbersToast() throws Exception {
        MainActivity activity = launchOnline();
        openLevel(activity, 1);
        // The last path segment, "three", is the query. Exactly one row is expected, and its first
        // text column is the kanji 三.
        Cursor cursor = activity.getContentResolver().query(Uri.parse(
                "content://net.evvemex.kyoikukanji.util.KanjiSuggestionProvider/search_suggest_query/three"),
                null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("三", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        // The intent data and extra-data columns supply the URI and the EXTRA_DATA_KEY of the VIEW
        // intent sent below.
        String data = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA));
        String extra = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA));

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(data))
                .putExtra(SearchManager.EXTRA_DATA_KEY, extra));
        settle(() -> activity.findViewById(R.id.kanjiDetailMeaning) != null
                && "three".contentEquals(((TextView) activity.findViewById(R.id.kanjiDetailMeaning)).getText()));

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("99"))
                .putExtra(SearchManager.EXTRA_DATA_KEY, "1"));
        // Index 99 matches no kanji, so the activity shows the search_fails toast instead of a
        // detail. The check runs without settle, so the toast must already exist when newIntent
        // returns.
        assertEquals(activity.getString(R.string.search_fails), ShadowToast.getTextOfLatestToast());
    }
}
