/*
 * Checks app rules directly, without the UI flow. These are QuizManager's item drawing and
 * scoring, KanjiDataSingleton's neighbour lookups, the SvgHolder's bookkeeping of downloaded
 * files, and KanjiExampleController's choice of a tapped component. Kanji lists are built as JSON
 * and parsed with Gson. KanjiDataSingleton and its SvgHolder are reached through getInstance and
 * need setContext before use. These tests use levels 7 to 9, outside the six the app's drawer
 * lists.
 */
package net.evvemex.kyoikukanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.evvemex.kyoikukanji.controller.KanjiExampleController;
import net.evvemex.kyoikukanji.model.KanjiDetailExample;
import net.evvemex.kyoikukanji.model.KyoikuKanji;
import net.evvemex.kyoikukanji.util.KanjiDataSingleton;
import net.evvemex.kyoikukanji.util.QuizManager;
import net.evvemex.kyoikukanji.util.SvgHolder;
import net.evvemex.kyoikukanji.view.KanjiExampleTextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RulesTest extends AppTestCase {
    private final Context context = RuntimeEnvironment.getApplication();

    /** count kanji with indexes 1..count and distinct meanings. */
    private static List<KyoikuKanji> kanji(int count) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 1; i <= count; i++) {
            // For count 2 this builds [{index:1,searches:['k1','meaning
            // 1']},{index:2,searches:['k2','meaning 2']}]. Gson's fromJson on a String parses
            // leniently, so unquoted names and single quotes are accepted.
            json.append(i > 1 ? "," : "").append("{index:").append(i).append(",searches:['k")
                    .append(i).append("','meaning ").append(i).append("']}");
        }
        return new Gson().fromJson(json + "]", new TypeToken<List<KyoikuKanji>>() { }.getType());
    }

    private static SvgHolder svgs(int level, int size, int... indexes) {
        SvgHolder svgs = KanjiDataSingleton.getInstance().getSvgHolder();
        for (int index : indexes) {
            // The content is all zero bytes, because only its length matters to the checks that
            // follow.
            svgs.setContent(level, index, new ByteArrayInputStream(new byte[size]));
        }
        return svgs;
    }

    @Test
    public void quizDrawsTenDistinctItemsWithThreeDistinctWrongOptionsEach() {
        // Drawing is random, so twenty sessions are run. Twelve kanji leave more than ten to draw
        // from.
        for (int round = 0; round < 20; round++) {
            QuizManager quiz = new QuizManager();
            quiz.createNewQuizSession(kanji(12));
            Set<Integer> items = new HashSet<>();
            while (!quiz.isQuizFinished()) {
                QuizManager.QuizItem item = quiz.getNextQuizItem();
                items.add(item.getIndex());
                Set<String> choices = new HashSet<>(Arrays.asList(item.getOptions()));
                choices.add(item.getAnswer());
                // The options together with the answer must give exactly four different texts, so
                // no wrong option repeats the answer or another option.
                assertEquals(4, choices.size());
            }
            // Ten different indexes over a whole session mean ten items and no repeats.
            assertEquals(10, items.size());
        }
    }

    @Test
    public void scoreIsFourTwoOneOrNothingByWrongTries() {
        QuizManager quiz = new QuizManager();
        // Running totals for 0, 1, 2 and 3 wrong tries add 4, 2, 1 and 0 points: 4, then 6, 7 and
        // 7. The maximum of 40 is ten items at 4 points each.
        int[] totals = {4, 6, 7, 7};
        for (int wrongTries = 0; wrongTries < 4; wrongTries++) {
            quiz.updateScore(wrongTries);
            assertEquals(totals[wrongTries], quiz.getScore());
        }
        assertEquals(40, quiz.getMaximumScore());
    }

    @Test
    public void neighboursFollowTheLevelsOrderAndStopAtItsEnds() {
        KanjiDataSingleton data = KanjiDataSingleton.getInstance();
        data.setContext(context);
        // The null callback is passed because this test needs no download result.
        data.setKyoikuKanjiList(7, kanji(3), null);
        assertEquals(2, data.getNextOrderedKanji(7, 1).getIndex());
        assertEquals(2, data.getPreviousOrderedKanji(7, 3).getIndex());
        assertNull(data.getNextOrderedKanji(7, 3));
        assertNull(data.getPreviousOrderedKanji(7, 1));
        // Index 4 is past the three kanji, so it has no neighbour and gives null.
        assertNull(data.getNextOrderedKanji(7, 4));
        // A level that was never set gives an empty list, not null.
        assertTrue(data.getKyoikuKanjiList(8).isEmpty());
    }

    @Test
    public void downloadCompletesAtOnceWhenEverySvgIsAlreadyHeld() throws Exception {
        KanjiDataSingleton.getInstance().setContext(context);
        // Indexes 1 to 3 are stored with 101 bytes each before the list is set. The callback must
        // then fire within five seconds.
        svgs(8, 101, 1, 2, 3);
        CountDownLatch done = new CountDownLatch(1);
        KanjiDataSingleton.getInstance().setKyoikuKanjiList(8, kanji(3), done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void svgHolderCountsWritesAndFilesOverAHundredBytesTowardsAllClear() {
        KanjiDataSingleton.getInstance().setContext(context);
        SvgHolder svgs = svgs(9, 101, 1);
        // The following checks show that a content counts as valid only when it is over 100 bytes.
        // The third write makes allClear true even though the 100-byte index 2 is not valid.
        // allClear thus follows the number of writes set by contentsToCheck, not their validity.
        svgs.contentsToCheck(3);
        assertTrue(svgs.isContentValid(9, 1));
        svgs(9, 100, 2);
        assertFalse(svgs.isContentValid(9, 2));
        assertFalse(svgs.isContentValid(9, 3));
        assertFalse(svgs.allClear());
        svgs(9, 101, 3);
        assertTrue(svgs.allClear());

        // A download cut off after 200 bytes leaves no file to pass as content.
        svgs.setContent(9, 4, new SequenceInputStream(new ByteArrayInputStream(new byte[200]),
                new InputStream() {
                    @Override
                    public int read() throws IOException {
                        throw new IOException("connection reset");
                    }
                }));
        assertFalse(svgs.isContentAvailable(9, 4));
    }

    @Test
    public void exampleTapPicksTheComponentThatFollowsTheOnesBeforeIt() {
        KanjiExampleTextView view = new KanjiExampleTextView(context);
        view.setSpannableString("人人口");
        KanjiDetailExample example = new Gson().fromJson(
                "{text:'人人口',components:[{text:'人'},{text:'人口'}]}", KanjiDetailExample.class);
        KanjiExampleController controller = new KanjiExampleController(example, 0, null, null);
        controller.registerSelfAsListener(view);
        // The first component covers offset 0, so a tap on the 人 at offset 1 picks the following
        // component, 人口, and highlights offsets 1 to 3.
        controller.probableCharacter(1, '人');
        assertHighlight(view, 1, 3);
        controller.probableCharacter(0, '人');
        assertHighlight(view, 0, 1);
    }

    private static void assertHighlight(KanjiExampleTextView view, int start, int end) {
        Spanned text = (Spanned) view.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // Exactly one span means a new highlight replaces the previous one rather than adding to
        // it.
        assertEquals(1, spans.length);
        assertEquals(start, text.getSpanStart(spans[0]));
        assertEquals(end, text.getSpanEnd(spans[0]));
    }
}
