/*
 * Shows the kanji of one school grade as a three-column grid, with a left drawer for switching
 * grade or opening the quiz, a banner ad and analytics events. onCreateView binds the views and
 * builds the drawer, onActivityCreated attaches the grid adapter and reads the grade from the
 * arguments, and onResume either fills the grid from KanjiDataSingleton or fetches the list
 * through ApiConnectivity and caches it there with this fragment as listener.
 * KanjiCollectionAdapter draws each kanji from SVG content cached in the singleton, or for grade 1
 * from a bundled raw resource, and downloadCompleted redraws the grid when the singleton reports
 * new content. A drawer row click stores a pending state in mNextState, which the drawer toggle's
 * onDrawerClosed consumes.
 */
package net.evvemex.kyoikukanji.fragment;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import net.evvemex.kyoikukanji.MainApplication;
import net.evvemex.kyoikukanji.R;
import net.evvemex.kyoikukanji.adapter.IndexDrawerAdapter;
import net.evvemex.kyoikukanji.api.ApiConnectivity;
import net.evvemex.kyoikukanji.api.ApiErrorHandler;
import net.evvemex.kyoikukanji.model.KyoikuKanji;
import net.evvemex.kyoikukanji.util.Helper;
import net.evvemex.kyoikukanji.util.KanjiDataSingleton;
import net.evvemex.kyoikukanji.util.KanjiSuggestionProvider;
import net.evvemex.kyoikukanji.util.KyoikuKanjiAdBuilder;
import net.evvemex.kyoikukanji.view.KanjiImageView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Index fragment which shows the list of all the kanjis in three columns
 */
public class IndexFragment extends Fragment implements SearchView.OnSuggestionListener,
        AdapterView.OnItemClickListener, KanjiDataSingleton.KanjiDataSingletonListener,
        IndexDrawerAdapter.ViewHolder.IndexDrawerAdapterItemClickListener {
    /**
     * Captured in onCreateView and used in onActivityCreated to build the adapter's inflater, so
     * onCreateView must run first.
     */
    private Context mContext;
    private GridView mGridView;
    private KanjiDataSingleton mKanjiDataSingleton;
    private KanjiCollectionAdapter mAdapter;
    /**
     * Grade shown, 1 when the argument is absent; read from "kyoiku_level_selection" and used for
     * the title, the KanjiDataSingleton cache key and the SVG lookups. onLeftDrawerClick
     * overwrites it with the drawer row index plus one.
     */
    private int mLevel;
    private Tracker mTracker;
    /**
     * Set true after a successful fetch and saved under "isLoaded", so a recreated fragment can
     * reuse the cached list instead of fetching again.
     */
    private boolean mLoaded = false;
    /**
     * -1 means no pending action. onLeftDrawerClick stores a state here, and onDrawerClosed acts
     * on IndexDrawerAdapter.TYPE_QUIZ and then clears it.
     */
    private int mNextState = -1;

    private AdView mAdView;
    private RecyclerView mLeftDrawerLayout;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggler;
    private ActionBar mActionBar;
    /**
     * Loading overlay, shown while a fetch runs and on any drawer click, and hidden on fetch
     * success or whenever the drawer closes.
     */
    private LinearLayout mLoadingListLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.index_fragment, container, false);
        mContext = getContext();
        mLoadingListLayout = rootView.findViewById(R.id.indexListLoadingLayout);
        mKanjiDataSingleton = KanjiDataSingleton.getInstance();
        mGridView = rootView.findViewById(R.id.gridView);
        mAdView = rootView.findViewById(R.id.adView);

        mDrawerLayout = rootView.findViewById(R.id.drawerLayout);
        mLeftDrawerLayout = rootView.findViewById(R.id.left_drawer);
        // The host must be an AppCompatActivity; with any other activity this cast throws.
        mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        // setupDrawer uses mDrawerLayout, mLeftDrawerLayout and mLoadingListLayout, so it must run
        // after they are found.
        setupDrawer();

        mGridView.setNumColumns(3);
        // Without this call the fragment gets neither onCreateOptionsMenu nor
        // onOptionsItemSelected.
        setHasOptionsMenu(true);

        // Obtain the shared Tracker instance.
        MainApplication application = (MainApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts empty; onResume, which runs later, supplies the data.
        mAdapter = new KanjiCollectionAdapter(mContext);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);

        // Check if the data is loaded, if saved instance is available, use that value
        if (savedInstanceState != null) {
            mLoaded = savedInstanceState.getBoolean("isLoaded");
        }
        mLevel = getArguments().getInt("kyoiku_level_selection", 1);
        // Copies the grade into a static field on KanjiSuggestionProvider, which is shared by
        // every instance and not by this fragment alone.
        KanjiSuggestionProvider.mStaticLevel = mLevel;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isLoaded", mLoaded);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set screen name.
        mTracker.setScreenName("Index Fragment");

        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        if (mActionBar != null && !mActionBar.isShowing())
            mActionBar.show();

        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        // Grade 3 gives the title "Level 3".
        mActionBar.setTitle("Level " + mLevel);
        loadAd();

        // Fetches when nothing was loaded yet or this grade's cached list is empty; otherwise the
        // cached list is reused. For example, after a rotation mLoaded comes back true from the
        // saved state and, if grade 2 has 80 cached entries, the grid is filled with no network
        // call.
        if (!mLoaded || mKanjiDataSingleton == null || mKanjiDataSingleton.getKyoikuKanjiList(mLevel).size() <= 0) {
            loadDataWithoutLoader();
        } else {
            mAdapter.setData(mKanjiDataSingleton.getKyoikuKanjiList(mLevel));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every onResume issues a new ad request through loadAd, so the ad is paused here in step
        // with it.
        mAdView.pause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.options_menu, menu);

        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());

        MenuItem menuItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setSearchableInfo(searchableInfo);
        searchView.setOnSuggestionListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button when it opens or closes the drawer, and in that case
        // none of the checks below run.
        if (mDrawerToggler.onOptionsItemSelected(item))
            return true;

        if (item.getItemId() == android.R.id.home) {
            getActivity().setTitle(getResources().getString(R.string.app_name));
        }
        if (item.getItemId() == R.id.settings) {
            // The settings screen replaces the container on the back stack. The call then still
            // falls through to super, whose result is returned.
            getFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment())
                    .addToBackStack(null).commit();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCategory("Action");
        eventBuilder.setAction("Open Item Level " + mLevel);
        // The label is the grid position as text, for example action "Open Item Level 2" with
        // label "5".
        eventBuilder.setLabel("" + position);
        mTracker.send(eventBuilder.build());

        GridViewHolder holder = (GridViewHolder) view.getTag();
        // Cells whose image is hidden, because no SVG was found, do not open the detail screen.
        // The analytics event above is still sent for them.
        if (holder.mKanjiImageView.getVisibility() != View.VISIBLE) {
            return;
        }

        KyoikuKanji kyoikuKanji = (KyoikuKanji) parent.getItemAtPosition(position);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment kanjiDetailFragment = new KanjiDetailFragment();

        Bundle bundle = new Bundle();
        // These keys must match the ones read in KanjiDetailFragment.onActivityCreated.
        bundle.putInt("net.evvemex.kyoiku.KANJI", kyoikuKanji.getIndex());
        bundle.putInt("net.evvemex.kyoiku.LEVEL", mLevel);
        bundle.putString("net.kushi.kyoiku.KANJI.SVGID", kyoikuKanji.getSvgId());

        kanjiDetailFragment.setArguments(bundle);
        // add, rather than replace, keeps this grid under the detail screen. The detail screen is
        // tagged "KanjiBoard".
        ft.add(R.id.container, kanjiDetailFragment, "KanjiBoard");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Returning false lets SearchView apply its default handling to the selected or clicked
     * suggestion.
     */
    @Override public boolean onSuggestionSelect(int position) { return false; }

    @Override public boolean onSuggestionClick(int position) { return false; }

    /**
     * Caches the image view for each recycled cell. onItemClick reads it back from the view tag to
     * decide whether the cell can be opened.
     */
    private static class GridViewHolder {
        KanjiImageView mKanjiImageView;
    }

    private class KanjiCollectionAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<KyoikuKanji> mKyoikuKanjis;

        public KanjiCollectionAdapter(Context context) {
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setData(List<KyoikuKanji> kyoikuKanjis) {
            // The list reference is stored as given, and notifyDataSetChanged redraws the grid.
            this.mKyoikuKanjis = kyoikuKanjis;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Before setData is called there is no list, so the grid shows zero cells.
            if (mKyoikuKanjis == null) {
                return 0;
            }
            return mKyoikuKanjis.size();
        }

        @Override
        public Object getItem(int i) {
            return mKyoikuKanjis.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder holder;
            PictureDrawable svgDrawable = null;
            // A fresh cell is inflated and tagged with its holder; a recycled cell reuses the
            // holder stored in its tag.
            if (convertView == null) {
                holder = new GridViewHolder();
                convertView = mInflater.inflate(R.layout.kanji_index_item, parent, false);
                holder.mKanjiImageView = convertView.findViewById(R.id.kanjiIndexImage);
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }

            KyoikuKanji kyoikuKanji = (KyoikuKanji) getItem(position);

            // Looks first in the singleton's SVG cache, keyed by grade and kanji index. Only grade
            // 1 falls back to a bundled raw resource named by the SVG id, where -1 means none
            // exists. For other grades with nothing cached, svgDrawable stays null, so the cell is
            // hidden below until downloadCompleted redraws it.
            if (mKanjiDataSingleton.getSvgHolder().isContentAvailable(mLevel, kyoikuKanji.getIndex())) {
                svgDrawable = Helper.getPictureDrawable(mKanjiDataSingleton.getSvgHolder().getContent(mLevel, kyoikuKanji.getIndex()));
            } else {
                if (mLevel == 1) {
                    int resource = Helper.getRawResourceFromString(kyoikuKanji.getSvgId());
                    if (resource != -1) {
                        svgDrawable = Helper.getPictureDrawable(getResources(), resource);
                    } else {
                        convertView.setFocusable(false);
                        convertView.setFocusableInTouchMode(false);
                        holder.mKanjiImageView.setVisibility(View.GONE);
                    }
                }
            }

            if (svgDrawable != null) {
                holder.mKanjiImageView.setVisibility(View.VISIBLE);
                // A PictureDrawable draws through Canvas.drawPicture, which hardware-accelerated
                // canvases do not support on older releases, so this view renders in software.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    holder.mKanjiImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                holder.mKanjiImageView.setImageDrawable(svgDrawable);
            } else {
                // A recycled cell may still hold an earlier kanji, so it is hidden explicitly
                // whenever no drawable was found.
                holder.mKanjiImageView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    private void setupDrawer() {
        // The drawer lists rows whose clicks come back to onLeftDrawerClick through this fragment
        // as listener.
        IndexDrawerAdapter adapter = new IndexDrawerAdapter(true, getContext());
        adapter.setIndexDrawerAdapterListener(this);
        mLeftDrawerLayout.setAdapter(adapter);

        // Drawer toggle that opens the quiz once the drawer closes, if requested
        mDrawerToggler = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The overlay that onLeftDrawerClick showed is hidden on every close. A level
                // switch has already replaced this fragment by then.
                mLoadingListLayout.setVisibility(View.GONE);
                if (mNextState != -1) {
                    // Only the quiz row opens the quiz start screen. Any other pending state is
                    // just cleared below.
                    if (mNextState == IndexDrawerAdapter.TYPE_QUIZ) {
                        QuizStartFragment quizStartFragment = new QuizStartFragment();
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, quizStartFragment);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                }
                // Cleared on every close, so a later manual close of the drawer acts on nothing.
                mNextState = -1;
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerToggler.setDrawerIndicatorEnabled(true);
        mDrawerLayout.setDrawerListener(mDrawerToggler);
        // Aligns the toolbar indicator with the drawer's current open or closed state.
        mDrawerToggler.syncState();
    }

    private void loadAd() {
        mAdView.loadAd(KyoikuKanjiAdBuilder.getAdRequest());
    }

    private void loadDataWithoutLoader() {
        // Shown until success hides it.
        mLoadingListLayout.setVisibility(View.VISIBLE);
        final ApiErrorHandler apiErrorHandler = new ApiErrorHandler(getContext());

        try {
            // The success callback resolves the fragment through this reference when it registers
            // it with KanjiDataSingleton; get() yields null if the fragment has been collected.
            final WeakReference<IndexFragment> weakIndexFragment = new WeakReference(this);
            ApiConnectivity.connect(apiErrorHandler).allKanjiForGrade(mLevel, new Callback<List<KyoikuKanji>>() {
                @Override
                public void success(List<KyoikuKanji> kyoikuKanjis, Response response) {
                    mLoadingListLayout.setVisibility(View.GONE);
                    mAdapter.setData(kyoikuKanjis);
                    mAdapter.notifyDataSetChanged();
                    // Caches the list under this grade so a later onResume can skip the fetch, and
                    // registers this fragment to receive downloadCompleted.
                    mKanjiDataSingleton.setKyoikuKanjiList(mLevel, kyoikuKanjis, weakIndexFragment.get());
                    mLoaded = true;
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure the grid is replaced by ApiErrorFragment, carrying the error's
                    // localized message. A detached fragment has no fragment manager for it.
                    if (!isAdded()) return;
                    Fragment apiFragment = new ApiErrorFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("api_error_fragment_message_key", error.getLocalizedMessage());
                    apiFragment.setArguments(bundle);
                    // Pops the top back-stack entry, then adds the error screen on a new unnamed
                    // entry.
                    getFragmentManager().popBackStack();
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.add(R.id.container, apiFragment, "ApiErrorFragment");
                    ft.addToBackStack(null);
                    ft.commit();
                }
            });
        } catch (IOException e) {
            // connect may throw IOException, which is only printed here.
            e.printStackTrace();
        }
    }

    @Override
    public void downloadCompleted() {
        // The callback may arrive off the main thread, so the redraw is posted to the UI thread.
        // invalidateViews forces getView to run again, so newly cached SVGs appear. It is ignored
        // once the fragment is detached and getActivity() is null.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                mGridView.invalidateViews();
            }
        });
    }

    @Override
    public void onLeftDrawerClick(int level, int state) {
        // Consumed by onDrawerClosed once closeDrawer below finishes.
        this.mNextState = state;
        // The drawer passes a zero-based row, so row 2 becomes grade 3.
        mLevel = level + 1;
        mDrawerLayout.closeDrawer(mLeftDrawerLayout);
        mDrawerToggler.syncState();
        mLoadingListLayout.setVisibility(View.VISIBLE);
        // A level row opens a new IndexFragment for the chosen level right away. The quiz row is
        // deferred until the drawer has closed.
        if (state == IndexDrawerAdapter.TYPE_LEVEL) {
            Fragment indexFragment = new IndexFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("kyoiku_level_selection", mLevel);
            indexFragment.setArguments(bundle);

            // Pops one back-stack entry before pushing the new grade's entry, so switching grades
            // leaves the back-stack depth unchanged.
            getActivity().getSupportFragmentManager().popBackStack();
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, indexFragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }
}
