/*
 * Level selection screen that asks a remote API which levels are available. Each onResume shows a
 * loading layout and starts a request, and the Retrofit callback ends in updateNowData.
 * updateNowData hides the loading layout and stores the available level count in default shared
 * preferences under "available_level". It then enables that many level buttons and shows a
 * snackbar with the formatted update date and changelog, or an error snackbar. Tapping an enabled
 * button opens IndexFragment for that level; the views and the analytics tracker are set in
 * onCreateView and used by every later step.
 */
package net.evvemex.kyoikukanji.fragment;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import net.evvemex.kyoikukanji.MainApplication;
import net.evvemex.kyoikukanji.R;
import net.evvemex.kyoikukanji.api.ApiConnectivity;
import net.evvemex.kyoikukanji.api.ApiErrorHandler;
import net.evvemex.kyoikukanji.model.NowInfo;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewUpdateFragment extends Fragment {

    private Button mOne;
    private Button mTwo;
    private Button mThree;
    private Button mFour;
    private Button mFive;
    private Button mSix;

    /**
     * Level buttons in order: index i holds the button for level i + 1, which is how updateNowData
     * maps a count of available levels onto buttons.
     */
    private Button[] levels = new Button[6];

    private LinearLayout mUpdateLayout;

    private TextView mUpdateText;

    private CoordinatorLayout mSnackbarLayout;

    private Tracker mTracker;

    public NewUpdateFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.new_update_fragment, container, false);
        mOne = (Button) contentView.findViewById(R.id.level1);
        levels[0] = mOne;
        mTwo = (Button) contentView.findViewById(R.id.level2);
        levels[1] = mTwo;
        mThree = (Button) contentView.findViewById(R.id.level3);
        levels[2] = mThree;
        mFour = (Button) contentView.findViewById(R.id.level4);
        levels[3] = mFour;
        mFive = (Button) contentView.findViewById(R.id.level5);
        levels[4] = mFive;
        mSix = (Button) contentView.findViewById(R.id.level6);
        levels[5] = mSix;
        mUpdateLayout = (LinearLayout) contentView.findViewById(R.id.mainMenuButton);
        mUpdateText = (TextView) contentView.findViewById(R.id.updateText);
        mSnackbarLayout = (CoordinatorLayout) contentView.findViewById(R.id.snackbarLayout);
        getActivity().setTitle(getResources().getString(R.string.app_name));
        MainApplication application = (MainApplication) getActivity().getApplication();
        // Tracker shared through MainApplication; onResume sends a screen view on it and
        // openIndexForLevel sends events.
        mTracker = application.getDefaultTracker();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a level index sends another screen view and
        // fires a fresh request.
        mTracker.setScreenName("New Update Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
        // Shows loading layout
        loadingText(true);
        // The loading layout is shown before the request because only updateNowData hides it
        // again.
        loadNowApi();
    }

    /**
     * Results come back through the callback. Both outcomes end in updateNowData, which hides the
     * loading layout, unless the fragment is gone or detached by then.
     */
    private void loadNowApi() {

        ApiErrorHandler errorHandler = new ApiErrorHandler(getActivity());

        try {
            // The callback holds the fragment only weakly, so a request still running does not
            // keep a closed screen in memory. The isAdded checks matter because updateNowData uses
            // getActivity and getResources.
            final WeakReference<NewUpdateFragment> newUpdateFragmentWeakReference = new WeakReference<>(this);
            ApiConnectivity.connect(errorHandler)
                    .getNow(new Callback<List<NowInfo>>() {
                        @Override
                        public void success(List<NowInfo> nowInfo, Response response) {
                            // An empty list is treated like a failed request. Only the first entry
                            // is used. A fragment that is gone or detached takes no answer.
                            NewUpdateFragment fragment = newUpdateFragmentWeakReference.get();
                            if (fragment == null || !fragment.isAdded()) return;
                            if (nowInfo.size() > 0) {
                                NowInfo nowData = nowInfo.get(0);
                                fragment.updateNowData(nowData.getLastUpdate(), nowData.getAvailableLevel(), nowData.getUpdateText());
                            } else failure(null);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            NewUpdateFragment fragment = newUpdateFragmentWeakReference.get();
                            // The values "", -1 and "" are the error signal updateNowData checks
                            // for. The empty date is never formatted, because the -1 branch does
                            // not call changeUpdateDate.
                            if (fragment != null && fragment.isAdded()) fragment.updateNowData("", -1, "");
                        }
                    });
        } catch (IOException exception) {
            // If connecting throws, no callback runs, so the loading layout stays visible and the
            // buttons stay as inflated.
            exception.printStackTrace();
        }
    }

    private void updateNowData(String updateDate, int available, String changelog) {
        mUpdateLayout.setVisibility(View.GONE);
        // Stores the available level in the shared preferences
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("available_level", available).commit();

        if (available == -1) {
            // An error occurred
            Snackbar.make(mSnackbarLayout, getResources().getString(R.string.api_error_unknown), Snackbar.LENGTH_LONG)
                    .show();
        } else {
            // Requires available between 0 and 6; a larger count indexes past the six-button array
            // and throws. With available = 3 the buttons for levels 1 to 3 are enabled, and the
            // rest keep their layout state.
            for (int i = 0; i < available; i++) {
                levels[i].setEnabled(true);
                // A copy of i is needed because the anonymous listener can only capture a final
                // local; level + 1 turns the array index back into the 1-based level.
                final int level = i;
                levels[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openIndexForLevel(level + 1);
                    }
                });
            }
            String changelText = changeUpdateDate(updateDate) + " " + changelog;
            Snackbar.make(mSnackbarLayout, changelText, Snackbar.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Expects at least eight characters laid out as a two-digit day, a two-digit month and a
     * four-digit year; shorter input throws StringIndexOutOfBoundsException. Returns
     * "[day-month-year]", with the day's leading zero removed and the month replaced by its
     * localized name.
     */
    private String changeUpdateDate(String date) {
        StringBuilder builder = new StringBuilder();
        String day = date.substring(0, 2);
        // Check if day starts with 0, and if yes deletes it
        if (day.substring(0, 1).equalsIgnoreCase("0")) {
            day = day.substring(1, 2);
        }
        String month = date.substring(2, 4);
        // A month outside 01 to 12 matches no case and is kept as the two raw digits.
        switch (month) {
            case ("01"): {
                month = getResources().getString(R.string.january);
                break;
            }
            case ("02"): {
                month = getResources().getString(R.string.february);
                break;
            }
            case ("03"): {
                month = getResources().getString(R.string.march);
                break;
            }
            case ("04"): {
                month = getResources().getString(R.string.april);
                break;
            }
            case ("05"): {
                month = getResources().getString(R.string.may);
                break;
            }
            case ("06"): {
                month = getResources().getString(R.string.june);
                break;
            }
            case ("07"): {
                month = getResources().getString(R.string.july);
                break;
            }
            case ("08"): {
                month = getResources().getString(R.string.august);
                break;
            }
            case ("09"): {
                month = getResources().getString(R.string.september);
                break;
            }
            case ("10"): {
                month = getResources().getString(R.string.october);
                break;
            }
            case ("11"): {
                month = getResources().getString(R.string.november);
                break;
            }
            case ("12"): {
                month = getResources().getString(R.string.december);
                break;
            }
        }
        String year = date.substring(4, 8);
        builder.append("[" + day + "-" + month + "-" + year + "]");
        return builder.toString();
    }

    private void openIndexForLevel(int level) {

        // level is 1-based here and is sent as the event label.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Open Level")
                .setLabel(String.valueOf(level))
                .build());

        Fragment indexFragment = new IndexFragment();
        Bundle levelBundle = new Bundle();
        // IndexFragment reads the chosen level under this key; QuizEndFragment passes the same
        // key.
        levelBundle.putInt("kyoiku_level_selection", level);
        indexFragment.setArguments(levelBundle);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, indexFragment);
        // Back returns from the index to this screen, whose onResume then reloads the level data.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * true shows the layout with the loading text; false only hides it.
     */
    private void loadingText(boolean visibility) {
        if (visibility) {
            mUpdateLayout.setVisibility(View.VISIBLE);
            mUpdateText.setText(getResources().getString(R.string.currently_loading));
        } else mUpdateLayout.setVisibility(View.GONE);
    }
}
