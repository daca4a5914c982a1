/*
 * End-of-quiz screen. onActivityCreated reads the score, maximum score and quiz set from the
 * arguments. onResume, which runs after it, writes "score/max" into the score view and loads a
 * banner ad. The retry button opens QuizStartFragment, while the quit button and the level items
 * in the side drawer open IndexFragment for a level; each of these pops the latest back-stack
 * entry before replacing R.id.container.
 */
package net.evvemex.kyoikukanji.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;

import net.evvemex.kyoikukanji.MainApplication;
import net.evvemex.kyoikukanji.R;
import net.evvemex.kyoikukanji.adapter.IndexDrawerAdapter;
import net.evvemex.kyoikukanji.util.KanjiSuggestionProvider;
import net.evvemex.kyoikukanji.util.KyoikuKanjiAdBuilder;

public class QuizEndFragment extends Fragment implements IndexDrawerAdapter.ViewHolder.IndexDrawerAdapterItemClickListener, View.OnClickListener {

    private AdView mAdView;

    private Tracker mTracker;

    private TextView mTextAbout;
    private TextView mTextScore;
    private Button mRetryButton;
    private Button mEndButton;

    private DrawerLayout mDrawerLayout;
    private RecyclerView mLeftDrawerLayout;

    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Filled in onActivityCreated from "key_quiz_score", "key_quiz_max_score" and "key_quiz_set";
     * the arguments bundle must be present, or reading from it throws.
     */
    private int mQuizScore;
    private int mQuizMaxScore;
    private int mQuizSet;

    public QuizEndFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.end_quiz_fragment, container, false);
        mTextAbout = (TextView) contentView.findViewById(R.id.text_about_quiz);
        mTextScore = (TextView) contentView.findViewById(R.id.text_score);
        mRetryButton = (Button) contentView.findViewById(R.id.retry_button);
        mRetryButton.setOnClickListener(this);
        mEndButton = (Button) contentView.findViewById(R.id.quit_button);
        mEndButton.setOnClickListener(this);
        mAdView = (AdView) contentView.findViewById(R.id.adView);
        mDrawerLayout = (DrawerLayout) contentView.findViewById(R.id.drawerLayout);
        mLeftDrawerLayout = (RecyclerView) contentView.findViewById(R.id.left_drawer);
        // The drawer lists levels through IndexDrawerAdapter and reports taps back to
        // onLeftDrawerClick.
        setupDrawer();
        MainApplication application = (MainApplication) getActivity().getApplication();
        // Setting the actionbar
        setHasOptionsMenu(true);
        mTracker = application.getDefaultTracker();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mQuizScore = getArguments().getInt("key_quiz_score");
        mQuizMaxScore = getArguments().getInt("key_quiz_max_score");
        mQuizSet = getArguments().getInt("key_quiz_set");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle, when set, gets the first look at the item; anything it does not
        // handle goes to the default handling.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Score text and ad are rebuilt on every resume, not only on the first one.
        super.onResume();
        // Building the visuals
        buildVisuals();

        // Deploy the ad
        mAdView.loadAd(KyoikuKanjiAdBuilder.getAdRequest());
    }

    private void setupDrawer() {
        IndexDrawerAdapter adapter = new IndexDrawerAdapter(false, getContext());
        adapter.setIndexDrawerAdapterListener(this);
        mLeftDrawerLayout.setAdapter(adapter);
    }

    private void buildVisuals() {
        // With a score of 7 out of a maximum of 10 the view shows "7/10".
        mTextScore.setText(mQuizScore + "/" + mQuizMaxScore);
    }

    @Override
    public void onLeftDrawerClick(int position, int mode) {
        // Mode TYPE_LEVEL marks a level choice. position is 0-based, so position 0 opens level 1.
        if (mode == IndexDrawerAdapter.TYPE_LEVEL) {
            Fragment indexFragment = new IndexFragment();
            Bundle levelBundle = new Bundle();
            levelBundle.putInt("kyoiku_level_selection", position + 1);
            indexFragment.setArguments(levelBundle);
            // Popping one entry and adding one keeps the back stack from growing each time a level
            // is picked from here.
            getActivity().getSupportFragmentManager().popBackStack();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container, indexFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry_button: {
                // Retry starts a fresh QuizStartFragment with no arguments, using the same
                // pop-then-replace pattern as the drawer.
                QuizStartFragment startQuizFragment = new QuizStartFragment();
                getActivity().getSupportFragmentManager().popBackStack();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, startQuizFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            }
            case R.id.quit_button: {
                // Reuses the drawer handler by turning the 1-based level in
                // KanjiSuggestionProvider.mStaticLevel back into a 0-based position. A value of 2
                // gives position 1, which onLeftDrawerClick turns back into level 2.
                onLeftDrawerClick(KanjiSuggestionProvider.mStaticLevel - 1, IndexDrawerAdapter.TYPE_LEVEL);
                break;
            }
        }
    }
}
