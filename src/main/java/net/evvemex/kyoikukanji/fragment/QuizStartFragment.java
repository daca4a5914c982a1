/*
 * Start screen for the quiz. It offers a spinner of levels capped by the stored available level
 * and launches QuizFragment with the chosen level in key_quiz_set. It also has a left drawer whose
 * level rows open IndexFragment for that level. Both navigations pop the current back-stack entry,
 * then replace the container and add a new entry. The spinner and ad are rebuilt on every resume.
 */
package net.evvemex.kyoikukanji.fragment;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import net.evvemex.kyoikukanji.MainApplication;
import net.evvemex.kyoikukanji.R;
import net.evvemex.kyoikukanji.adapter.IndexDrawerAdapter;
import net.evvemex.kyoikukanji.util.KyoikuKanjiAdBuilder;

public class QuizStartFragment extends Fragment implements IndexDrawerAdapter.ViewHolder
        .IndexDrawerAdapterItemClickListener {

    private ActionBar mActionBar;
    private Context mContext;
    private Spinner mSetSpinner;
    /**
     * Read from shared preferences with 3 as the default when nothing is stored, so it is -1 only
     * if -1 was saved.
     */
    private int mAvailableIndex = -1;
    /**
     * The 1-based level passed to QuizFragment; it starts at 1 when a level count exists and then
     * follows the spinner.
     */
    private int mSelectedSet = -1;
    private Button mStartButton;
    private Tracker mTracker;

    private DrawerLayout mDrawerLayout;
    private RecyclerView mLeftDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggler;
    private AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.start_quiz_fragment, container, false);
        mContext = getContext();
        mStartButton = rootView.findViewById(R.id.start_button);
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startQuiz(view);
            }
        });
        mSetSpinner = rootView.findViewById(R.id.quiz_set_spinner);
        mDrawerLayout = rootView.findViewById(R.id.drawerLayout);
        mLeftDrawerLayout = rootView.findViewById(R.id.left_drawer);
        mAdView = rootView.findViewById(R.id.adView);
        setupDrawer();
        mAvailableIndex = PreferenceManager.getDefaultSharedPreferences(mContext).
                getInt(SettingsFragment.SHARED_PREFS_AVAILABLE_LEVEL, 3);
        // When the stored value is -1 the spinner stays empty and mSelectedSet keeps -1, which
        // startQuiz would pass on.
        if(mAvailableIndex != -1) {
            mSelectedSet = 1;
        }
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        setHasOptionsMenu(true);
        MainApplication application = (MainApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the home/drawer button first; other items fall through to the
        // default handling.
        if(mDrawerToggler.onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("Start Quiz Fragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        if(mActionBar != null && !mActionBar.isShowing())
            mActionBar.show();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setTitle("Quiz");
        buildVisuals();
        mAdView.loadAd(KyoikuKanjiAdBuilder.getAdRequest());
    }

    /**
     * Fills the left drawer from IndexDrawerAdapter with this fragment as click listener. It then
     * links an ActionBarDrawerToggle to the layout, and syncState aligns the indicator with the
     * drawer's current open state.
     */
    private void setupDrawer() {
        IndexDrawerAdapter drawerAdapter = new IndexDrawerAdapter(false, getContext());
        drawerAdapter.setIndexDrawerAdapterListener(this);
        mLeftDrawerLayout.setAdapter(drawerAdapter);
        mDrawerToggler = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string
                .drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        mDrawerToggler.setDrawerIndicatorEnabled(true);
        mDrawerLayout.setDrawerListener(mDrawerToggler);
        mDrawerToggler.syncState();
    }

    /**
     * Builds one label per available level. For example, mAvailableIndex 3 gives "Level 1" to
     * "Level 3", and picking position 2 sets mSelectedSet to 3.
     */
    private void buildVisuals() {
        List<String> sets = new ArrayList<>();
        for(int i=1; i<=mAvailableIndex; i++) {
            sets.add("Level " + i);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext,
                android.R.layout.simple_spinner_item, sets);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSetSpinner.setAdapter(adapter);
        mSetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long
                    l) {
                mSelectedSet = position+1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * QuizFragment reads the mSelectedSet value passed here in onActivityCreated.
     */
    private void startQuiz(View startButton) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_quiz_set", mSelectedSet);
        Fragment quiz = new QuizFragment();
        quiz.setArguments(bundle);
        getActivity().getSupportFragmentManager().popBackStack();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, quiz);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onLeftDrawerClick(int position, int viewType) {
        // Only level rows navigate. The 0-based position becomes the 1-based level.
        if(viewType == IndexDrawerAdapter.TYPE_LEVEL) {
            Fragment indexFragment = new IndexFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("kyoiku_level_selection", position + 1);
            indexFragment.setArguments(bundle);
            getActivity().getSupportFragmentManager().popBackStack();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, indexFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

}
