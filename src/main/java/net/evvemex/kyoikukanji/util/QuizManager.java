/*
 * Builds a ten-question multiple-choice quiz from a list of kanji materials and keeps track of
 * progress and score. createNewQuizSession must run first. It draws ten distinct materials in
 * random order and fills each item's three options from other materials' second search string.
 * Callers then alternate isQuizFinished and getNextQuizItem, and pass each answer's outcome to
 * updateScore.
 */
package net.evvemex.kyoikukanji.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.evvemex.kyoikukanji.model.KyoikuKanji;

public class QuizManager {

    private List<QuizItem> mQuizItems;
    private List<KyoikuKanji> mMaterials;
    /**
     * Number of questions per session, and so the length of the index array drawn in
     * createNewQuizSession.
     */
    private int mQuizItemCount = 10;
    /**
     * Cursor into mQuizItems, advanced only by getNextQuizItem.
     */
    private int mCurrentQuizItem = 0;
    private boolean mQuizGenerated = false;
    private int mQuizScore = 0;
    private int mQuizSet = 1;
    /**
     * Computed once at construction from the item count, so 10 items times 4 points gives 40; a
     * later change to mQuizItemCount does not update it.
     */
    private int mMaximumScore = mQuizItemCount * 4;

    public static final String KEY_QUIZ_SET = "key_quiz_set";
    public static final String KEY_QUIZ_SCORE = "key_quiz_score";
    public static final String KEY_QUIZ_MAX_SCORE = "key_quiz_max_score";


    public void createNewQuizSession(List<KyoikuKanji> materials) {

        mMaterials = materials;

        int[] quizIndexes = new int[mQuizItemCount];
        mQuizItems = new ArrayList<QuizItem>();

        generateUniqueIndexes(quizIndexes);
        for (int i : quizIndexes) {
            QuizItem item = new QuizItem(mMaterials.get(i));
            generateOptions(i, item.getOptions());
            mQuizItems.add(item);
        }

        mQuizGenerated = true;
    }

    public boolean isQuizGenerated() {
        return mQuizGenerated;
    }

    /**
     * Returns the item at the cursor and then advances it; check isQuizFinished first, since an
     * eleventh call goes past the list and throws IndexOutOfBoundsException.
     */
    public QuizItem getNextQuizItem() {
        return mQuizItems.get(mCurrentQuizItem++);
    }

    public boolean isQuizFinished() {
        return mCurrentQuizItem >= mQuizItemCount;
    }

    public String printEverything() {
        StringBuilder sb = new StringBuilder();
        for (QuizItem item : mQuizItems) {
            sb.append(item.printMe()).append("\n");
        }
        return sb.toString();
    }

    /**
     * Outcome 0 earns 4 points, 1 earns 2, 2 earns 1 and any other value earns nothing; for
     * example outcomes 0, 1, 2 give 7.
     */
    public void updateScore(int ansState) {
        switch (ansState) {
            case 0:
                mQuizScore+=4;
                break;
            case 1:
                mQuizScore+=2;
                break;
            case 2:
                mQuizScore++;
                break;
            default:
                break;
        }
    }

    public int getScore() {
        return mQuizScore;
    }

    public int getMaximumScore() {
        return mMaximumScore;
    }

    /**
     * Shuffles every material position and keeps the first container.length of them, so the
     * indexes are distinct; for example 80 materials and a 4-slot container give four different
     * values in 0..79. Materials must hold at least container.length entries, or the copy throws
     * IndexOutOfBoundsException.
     */
    private void generateUniqueIndexes(int[] container) {

        List<Integer> positions = new ArrayList<Integer>();
        Log.i("MUSANG", "MATERIAL SIZE " + mMaterials.size());
        for (int i=0; i<mMaterials.size(); i++) {
            positions.add(i);
        }

        Collections.shuffle(positions);
        for (int i=0; i<container.length; i++) {
            container[i] = positions.get(i);
        }
    }

    /**
     * Options are read from getSearches().get(1), the same field QuizItem uses for the answer, so
     * options and answer are the same kind of string.
     */
    private void generateOptions(int currentIndex, String[] options) {

        // One spare index, used when a picked index is the answer itself
        int[] optionIndexes = new int[options.length + 1];
        generateUniqueIndexes(optionIndexes);

        // Indexes are distinct, so the answer's index appears at most once; its slot takes the
        // spare index, and the answer's own entry is never used as an option.
        for (int i=0; i<options.length; i++) {
            if (optionIndexes[i] != currentIndex) {
                options[i] = mMaterials.get(optionIndexes[i]).getSearches().get(1);
            } else {
                options[i] = mMaterials.get(optionIndexes[options.length]).getSearches().get(1);
            }
        }
    }

    /**
     * One question: the answer string, the SVG id to show and a three-slot option array that
     * generateOptions fills in place through getOptions.
     */
    public class QuizItem {

        private String mAnswer;
        private String mSvgId;
        private String[] mOptions;
        private int mIndex;

        public QuizItem(KyoikuKanji material) {
            mIndex = material.getIndex();
            mAnswer = material.getSearches().get(1);
            mOptions = new String[3];
            mSvgId = material.getSvgId();
        }

        public int getIndex() {
            return mIndex;
        }

        public String getSvgId() {
            return mSvgId;
        }

        public String getAnswer() {
            return mAnswer;
        }

        /**
         * Returns the item's own array rather than a copy, so writes through it change the item.
         */
        public String[] getOptions() {
            return mOptions;
        }

        public String printMe() {
            return new StringBuffer()
                    .append(mIndex).append(". ")
                    .append(mAnswer).append(" ")
                    .append("[").append(mOptions[0]).append(",")
                                .append(mOptions[1]).append(",")
                                .append(mOptions[2]).append("]")
                    .toString();
        }
    }
}
