/*
 * Runs a timed, four-choice kanji quiz for one grade level. On each resume it fetches that grade's
 * kanji list over the network. The success callback builds a quiz session in QuizManager and hands
 * the list to the shared KanjiDataSingleton, passing this fragment as listener; downloadCompleted
 * then shows the first item through setImage. Each item gets an image, shuffled options and a
 * countdown. A correct tap or the end of the countdown schedules loadNextQuizItem after 500 ms on
 * buttonChangeHandler, and once the session is over the score and maximum go to QuizEndFragment.
 */
package net.evvemex.kyoikukanji.fragment;

import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.evvemex.kyoikukanji.MainApplication;
import net.evvemex.kyoikukanji.R;
import net.evvemex.kyoikukanji.api.ApiConnectivity;
import net.evvemex.kyoikukanji.api.ApiErrorHandler;
import net.evvemex.kyoikukanji.model.KyoikuKanji;
import net.evvemex.kyoikukanji.util.Helper;
import net.evvemex.kyoikukanji.util.KanjiDataSingleton;
import net.evvemex.kyoikukanji.util.QuizManager;
import net.evvemex.kyoikukanji.view.HeightBasedKanjiImageView;
import net.evvemex.kyoikukanji.view.QuizButtonView;
import net.evvemex.kyoikukanji.view.QuizTimerView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class QuizFragment extends Fragment implements
        KanjiDataSingleton.KanjiDataSingletonListener,
        View.OnClickListener{

    /**
     * Shared singleton that receives the downloaded list and whose getSvgHolder supplies cached
     * SVG content per level and item index.
     */
    private KanjiDataSingleton mKanjiDataSingleton;
    /**
     * Created on the main thread in onCreateView, so posted runnables run there; it delays each
     * advance by 500 ms after a correct tap or a timeout.
     */
    private Handler buttonChangeHandler;
    /**
     * The four answer buttons carry two pieces of state: the correct-answer flag set in
     * setOptions, and the enabled state that calculateScores counts.
     */
    private QuizButtonView mOption1;
    private QuizButtonView mOption2;
    private QuizButtonView mOption3;
    private QuizButtonView mOption4;
    private QuizManager mQuizManager;
    private ActionBar mActionBar;
    private HeightBasedKanjiImageView mKanjiMainImage;
    private QuizTimerView mQuizTimerView;
    /**
     * Grade level read from the key_quiz_set argument; it selects which list is fetched and which
     * cached SVG content is looked up.
     */
    private int mLevel;
    /**
     * Mirrors mQuizManager.getScore() as of the last calculateScores call; timerDone reveals the
     * answer only while the two values still match.
     */
    private int currentScore;
    private Tracker mTracker;

    /**
     * Binds the views and makes this fragment the click listener of all four buttons. It also
     * creates the manager and handler, while data loading waits for onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quiz_fragment, container, false);
        MainApplication application = (MainApplication) getActivity().getApplication();
        mKanjiMainImage = view.findViewById(R.id.kanjiMain);
        mQuizTimerView = view.findViewById(R.id.quizTimerView);
        mOption1 = view.findViewById(R.id.option1);
        mOption1.setOnClickListener(this);
        mOption2 = view.findViewById(R.id.option2);
        mOption2.setOnClickListener(this);
        mOption3 = view.findViewById(R.id.option3);
        mOption3.setOnClickListener(this);
        mOption4 = view.findViewById(R.id.option4);
        mOption4.setOnClickListener(this);

        mKanjiDataSingleton = KanjiDataSingleton.getInstance();
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mQuizManager = new QuizManager();
        mTracker = application.getDefaultTracker();
        buttonChangeHandler = new Handler();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bundle.getInt gives 0 when the key is absent, so callers must put key_quiz_set for a
        // real level.
        mLevel = getArguments().getInt("key_quiz_set");
    }

    /**
     * Each resume logs a screen view and restores the action bar, then fetches again, which on
     * success starts a new quiz session.
     */
    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("Quiz Fragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        if(mActionBar != null && !mActionBar.isShowing())
            mActionBar.show();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setTitle("Quiz");
        loadDataWithoutLoader();

    }

    /**
     * The listener reaches the singleton through a WeakReference, so weakListener.get() returns
     * null if the fragment has been collected by then.
     */
    private void loadDataWithoutLoader()  {
        ApiErrorHandler errorHandler = new ApiErrorHandler(getContext());
        try {
            final WeakReference<KanjiDataSingleton.KanjiDataSingletonListener> weakListener=
                    new WeakReference<KanjiDataSingleton.KanjiDataSingletonListener>(this);
            ApiConnectivity.connect(errorHandler).allKanjiForGrade(mLevel,
                    new Callback<List<KyoikuKanji>>() {
                @Override
                public void success(List<KyoikuKanji> list, Response response) {
                    // The session is built before the list is handed over, so a downloadCompleted
                    // triggered by setKyoikuKanjiList finds isQuizGenerated already true.
                    mQuizManager.createNewQuizSession(list);
                    mKanjiDataSingleton.setKyoikuKanjiList(mLevel, list,
                            weakListener.get());
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes one item from the manager per call and picks its image in order. Cached SVG content
     * for the level and item index comes first; only for level 1 is there a fallback to a bundled
     * raw resource named by the item's SVG id, where -1 means none. Otherwise the image is hidden.
     * It then fills the options and starts the countdown.
     */
    private void setImage() {
        PictureDrawable drawable = null;
        final QuizManager.QuizItem quizItem = mQuizManager.getNextQuizItem();
        if(mKanjiDataSingleton.getSvgHolder().isContentAvailable(mLevel, quizItem.getIndex())) {
            drawable = Helper.getPictureDrawable(mKanjiDataSingleton.getSvgHolder().getContent(mLevel, quizItem.getIndex()));
        } else if(mLevel == 1) {
            int id = Helper.getRawResourceFromString(quizItem.getSvgId());
            if(id != -1) {
                drawable = Helper.getPictureDrawable(getResources(), id);
            } else {
                mKanjiMainImage.setVisibility(View.GONE);
            }
        }
        if(drawable != null) {
            mKanjiMainImage.setVisibility(View.VISIBLE);
            // The PictureDrawable is drawn through a software layer, and setLayerType exists only
            // from Honeycomb on.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                mKanjiMainImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            mKanjiMainImage.setImageDrawable(drawable);
        } else {
            mKanjiMainImage.setVisibility(View.GONE);
        }

        setOptions(quizItem.getAnswer(), quizItem.getOptions());
        // Both timer callbacks hop to the UI thread before touching views and do nothing once
        // getActivity() is null after detach.
        mQuizTimerView.startCountingDown(new QuizTimerView.QuizImageListener() {
            @Override
            public void shrinkView() {
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mQuizTimerView.startAnimation();
                        }
                    });
                }
            }

            @Override
            public void timerDone() {
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(currentScore == mQuizManager.getScore()) {
                                //Time is up: reveal the correct option, which takes no tap now.
                                if(mOption1.isCorrectAnswer()) {
                                    mOption1.setBackgroundResource(R.drawable.quiz_correct_button);
                                    mOption1.setEnabled(false);
                                    mOption1.forceLayout();
                                } else if(mOption2.isCorrectAnswer()) {
                                    mOption2.setBackgroundResource(R.drawable.quiz_correct_button);
                                    mOption2.setEnabled(false);
                                    mOption2.forceLayout();
                                } else if(mOption3.isCorrectAnswer()) {
                                    mOption3.setBackgroundResource(R.drawable.quiz_correct_button);
                                    mOption3.setEnabled(false);
                                    mOption3.forceLayout();
                                } else if(mOption4.isCorrectAnswer()) {
                                    mOption4.setBackgroundResource(R.drawable.quiz_correct_button);
                                    mOption4.setEnabled(false);
                                    mOption4.forceLayout();
                                }
                            }

                            // After a timeout the quiz advances whether or not an answer was
                            // revealed. The 500 ms pause keeps the revealed option on screen
                            // briefly.
                            buttonChangeHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadNextQuizItem();
                                }
                            }, 500);
                        }
                    });
                }
            }
        });
    }

    /**
     * Puts the answer and the first three options into one list and shuffles it. Each button is
     * flagged when its text equals the answer ignoring case. For example, answer "A" with options
     * {"B","C","D"} shuffled to [C, A, D, B] flags only mOption2. Flags are only set to true here,
     * and options needs at least three entries.
     */
    private void setOptions(String answer, String[] options) {
        List<String> list = new ArrayList<>();
        list.add(answer);
        list.add(options[0]);
        list.add(options[1]);
        list.add(options[2]);
        Collections.shuffle(list);
        mOption1.setText(list.get(0));
        if(list.get(0).equalsIgnoreCase(answer)) {
            mOption1.setCorrectAnswer(true);
        }
        mOption2.setText(list.get(1));
        if(list.get(1).equalsIgnoreCase(answer)) {
            mOption2.setCorrectAnswer(true);
        }
        mOption3.setText(list.get(2));
        if(list.get(2).equalsIgnoreCase(answer)) {
            mOption3.setCorrectAnswer(true);
        }
        mOption4.setText(list.get(3));
        if(list.get(3).equalsIgnoreCase(answer)) {
            mOption4.setCorrectAnswer(true);
        }
    }

    /**
     * Runs before the tapped correct button is disabled, so the count equals the wrong taps
     * already made on this item. For example, two wrong taps followed by a correct one pass 2 to
     * updateScore.
     */
    private void calculateScores() {
        int score = 0;
        if(!mOption1.isEnabled())
            score++;
        if(!mOption2.isEnabled())
            score++;
        if(!mOption3.isEnabled())
            score++;
        if(!mOption4.isEnabled())
            score++;

        mQuizManager.updateScore(score);
        currentScore = mQuizManager.getScore();
    }

    private void loadNextQuizItem() {
        // Both advances come after a pause, in which the screen may have been left.
        if(!isAdded()) return;
        // The timer and all four buttons are reset before setImage draws the next item, so no
        // state from the previous item remains.
        if(!mQuizManager.isQuizFinished()) {
            mQuizTimerView.resetTimerView();
            mOption1.reset();
            mOption2.reset();
            mOption3.reset();
            mOption4.reset();
            setImage();
        } else {
            Toast.makeText(getActivity(), "Test finished", Toast.LENGTH_SHORT).show();
            quizFinished();
        }
    }

    /**
     * Hands the final score and maximum to QuizEndFragment. It pops the current back-stack entry,
     * then adds the end screen on the container with a back-stack entry of its own.
     */
    private void quizFinished() {
        Bundle bundle = new Bundle();
        bundle.putInt("key_quiz_score", mQuizManager.getScore());
        bundle.putInt("key_quiz_max_score", mQuizManager.getMaximumScore());
        bundle.putInt("key_quiz_set", 1);
        Fragment endFragment = new QuizEndFragment();
        endFragment.setArguments(bundle);
        getFragmentManager().popBackStack();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.container, endFragment,"End quiz Fragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void downloadCompleted() {
        // Ignored once the fragment is detached and getActivity() is null.
        if(getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is drawn until a session exists, because setImage reads its next item
                // from the manager.
                if(mQuizManager.isQuizGenerated()) {
                    setImage();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // A correct tap scores, turns the button green, resets the timer and advances after 500
        // ms. A wrong tap turns the button red and disables it while the countdown keeps running;
        // calculateScores later counts that disabled button.
        if(view instanceof QuizButtonView) {
            QuizButtonView button = (QuizButtonView) view;
            if(button.isCorrectAnswer()) {
                calculateScores();
                button.setBackgroundResource(R.drawable.quiz_correct_button);
                // Neither a second tap nor the countdown may score or advance again in the pause.
                button.setEnabled(false);
                mQuizTimerView.resetTimerView();
                buttonChangeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNextQuizItem();
                    }
                }, 500);
            } else {
                button.setBackgroundResource(R.drawable.quiz_wrong_button);
                button.setEnabled(false);
            }
        }
    }
}
