/*
 * Shows the details of one kanji on a collapsing-toolbar screen. The arguments give its grade,
 * index and SVG id, and each onResume fetches the detail in the device language through
 * ApiConnectivity. On success the KanjiDetail is tagged with grade, index and SVG id and handed to
 * KanjiDetailAdapter, and its mnemonic becomes a Spannable with the words between "**" markers set
 * in bold italic. An error response or a failure shows ApiErrorFragment instead. The adapter calls
 * back through KanjiDetailAdapterListener to show or dismiss an indefinite Snackbar, and to load
 * another kanji in place through requestForNewData.
 */
package net.evvemex.kyoikukanji.fragment;

import android.support.v4.content.ContextCompat;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.evvemex.kyoikukanji.MainApplication;
import net.evvemex.kyoikukanji.R;
import net.evvemex.kyoikukanji.adapter.KanjiDetailAdapter;
import net.evvemex.kyoikukanji.api.ApiConnectivity;
import net.evvemex.kyoikukanji.api.ApiErrorHandler;
import net.evvemex.kyoikukanji.model.KanjiDetail;
import net.evvemex.kyoikukanji.util.KanjiDataSingleton;
import net.evvemex.kyoikukanji.util.KyoikuKanjiAdBuilder;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class KanjiDetailFragment extends Fragment implements KanjiDetailAdapter.KanjiDetailAdapterListener {

    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private KanjiDetailAdapter mAdapter;
    private AdView mAdView;
    private ImageView mAdapterBackground;
    private CoordinatorLayout mCoordinatorLayout;
    private CoordinatorLayout mSnackbarLayout;

    private int mKanjiId; // id of the kanji whose data needs to be loaded
    /**
     * Grade of the kanji, 1 when the argument is absent. requestForNewData keeps it unchanged.
     */
    private int mKanjiLevel;
    /**
     * SVG id from the arguments; it goes into the analytics screen name and is stored on each
     * loaded KanjiDetail.
     */
    private String mKanjiSvgString;
    private Tracker mTracker;

    private KanjiDataSingleton mKanjiDataSingleton;
    /**
     * Most recent snackbar made by startSnackbar, or null before the first one.
     */
    private Snackbar mSnackBar;

    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    int defaultColor;

    public static final String COORDINATOR_LAYOUT_FRAGMENT = "CoordinatorLayout";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.kanji_detail_coord_layout_fragment, container, false);
        mKanjiDataSingleton = KanjiDataSingleton.getInstance();
        mAdapterBackground = rootView.findViewById(R.id.backgroundImage);
        mCoordinatorLayout = rootView.findViewById(R.id.coordinatorLayout);
        mSnackbarLayout = rootView.findViewById(R.id.snackbarLayout);
        mCollapsingToolbarLayout = rootView.findViewById(R.id.collapsing_toolbar);
        mCollapsingToolbarLayout.setTitle(getResources().getString(R.string.detail));
        // A transparent expanded title means the title text appears only once the toolbar
        // collapses.
        mCollapsingToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(rootView.getContext(), android.R.color.transparent));
        mProgressBar = rootView.findViewById(R.id.progress_bar);
        mRecyclerView = rootView.findViewById(R.id.list);
        // One vertical span, so the details form a single column.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        mAdView = rootView.findViewById(R.id.adView);

        defaultColor = ContextCompat.getColor(getContext(), R.color.lighter_green);

        // Created here so that setupView can attach it to the list.
        mAdapter = new KanjiDetailAdapter(getContext(), this);
        setupView();

        // Obtain the shared Tracker instance.
        MainApplication application = (MainApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These keys match the ones written by IndexFragment.onItemClick. A missing index reads as
        // 0.
        mKanjiId = getArguments().getInt("net.evvemex.kyoiku.KANJI");
        mKanjiLevel = getArguments().getInt("net.evvemex.kyoiku.LEVEL", 1);
        mKanjiSvgString = getArguments().getString("net.kushi.kyoiku.KANJI.SVGID");
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        // Nothing is cached here, so every resume fetches the detail again.
        loadDataWithoutLoader();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAdView.pause();
    }

    private void setupView() {
        mRecyclerView.setAdapter(mAdapter);
    }

    private void loadDataWithoutLoader() {

        // Set screen name.
        mTracker.setScreenName("Kanji Detail Screen " + mKanjiSvgString);

        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The list stays hidden behind the progress bar until a successful response arrives.
        mRecyclerView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        loadAd();

        final ApiErrorHandler apiErrorHandler = new ApiErrorHandler(getContext());
        // Only the language code, for example "en", is sent to choose the detail language.
        Locale locale = getResources().getConfiguration().locale;

        // Loads the grid drawable as the background, scaled to fit the view, with the same
        // drawable as placeholder.
        RequestCreator request = Picasso.with(getContext()).load(R.drawable.grid);
        request.placeholder(R.drawable.grid);
        request.fit();
        request.into(mAdapterBackground);

        try {
            ApiConnectivity.connect(apiErrorHandler).kanjiForGradeForLocale(mKanjiLevel, mKanjiId, locale.getLanguage(), new Callback<KanjiDetail>() {
                @Override
                public void success(KanjiDetail kanji, Response response) {
                    // A body flagged as an error is handled like a missing response. Both branches
                    // require the fragment to still be attached.
                    if (!kanji.isError() && isAdded()) {
                        kanji.setKanjiLevelAndId(mKanjiLevel, mKanjiId);
                        kanji.setKanjiSvgString(mKanjiSvgString);

                        mAdapter.setKanjiData(kanji);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                        setupMnemonicSpannable(kanji.getKanji().getMnemonic());
                    } else if (isAdded()) {
                        String message = getResources().getString(R.string.api_error_no_response);
                        setApiErrorFragment(message, true);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Like success, a detached fragment has no fragment manager to show it with.
                    if (isAdded()) {
                        setApiErrorFragment(error.getLocalizedMessage(), false);
                    }
                }

                // Pops the top back-stack entry, then adds the error screen. allowsToGoBack only
                // decides whether that entry is named "ApiErrorFragment" or left unnamed.
                private void setApiErrorFragment(String message, boolean allowsToGoBack) {
                    Fragment apiFragment = new ApiErrorFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("api_error_fragment_message_key", message);
                    apiFragment.setArguments(bundle);
                    getFragmentManager().popBackStack();
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.add(R.id.container, apiFragment, "ApiErrorFragment");
                    ft.addToBackStack(allowsToGoBack ? "ApiErrorFragment" : null);
                    ft.commit();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadAd() {
        mAdView.loadAd(KyoikuKanjiAdBuilder.getAdRequest());
    }

    private void setupMnemonicSpannable(String mnemonic) {
        // Splits on the literal "**". Pieces without a space count as marked words. For "a **b**
        // c" the pieces are "a ", "b" and " c": the text becomes "a b c", and "b" gets offsets 2
        // and 3.
        String[] splitters = mnemonic.split("\\*\\*");
        StringBuilder builder = new StringBuilder();
        List<Integer> offsets = new ArrayList<>();
        int off = 0;
        for (String s : splitters) {
            if (s.contains(" ")) {
                off += s.length();
                builder.append(s);
            } else {
                // Start and end offsets are added as a pair, in the coordinates of the rebuilt
                // text, which no longer contains the markers.
                offsets.add(off);
                builder.append(s);
                off += s.length();
                offsets.add(off);
            }
        }

        Spannable spannable = new SpannableString(builder.toString());
        if (offsets.size() % 2 == 0) {
            for (int i = 0; i < offsets.size(); i++) {
                StyleSpan style = new StyleSpan(Typeface.BOLD_ITALIC);
                // The inner ++i reads the end offset, so each loop pass consumes one start and end
                // pair. EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at
                // its edges.
                spannable.setSpan(style, offsets.get(i), offsets.get(++i), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        mAdapter.setText(spannable);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void startSnackbar(String message) {
        // An indefinite snackbar stays up until dismissSnackbar or another snackbar dismisses it.
        mSnackBar = Snackbar.make(mSnackbarLayout, message, Snackbar.LENGTH_INDEFINITE);
        mSnackBar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                // When a newer snackbar replaces this one, the event is DISMISS_EVENT_CONSECUTIVE
                // and the highlight is kept for it; every other dismissal clears the highlight.
                if(mAdapter != null && event != DISMISS_EVENT_CONSECUTIVE)
                    mAdapter.resetTextHighlight();
            }
        });
        mSnackBar.show();
    }

    @Override
    public void dismissSnackbar() {
        // Guards the case where startSnackbar has never run.
        if (mSnackBar != null && mSnackBar.isShown()) {
            mSnackBar.dismiss();
        }
    }

    @Override
    public void requestForNewData(int kanjiIndex, String svgString) {
        // Only the index and SVG id change and the grade stays the same. The refetch also sends a
        // new screen-view event with the new SVG id.
        this.mKanjiId = kanjiIndex;
        this.mKanjiSvgString = svgString;
        loadDataWithoutLoader();
    }
}
