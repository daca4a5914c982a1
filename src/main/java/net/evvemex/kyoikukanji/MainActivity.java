/*
 * Single activity hosting the app's screens in the container view. On a first create it checks
 * connectivity: offline it adds the menu screen, online the update screen, while recreations keep
 * the restored fragments. Search results arrive as ACTION_VIEW intents whose two numbers look up a
 * kanji in the shared data singleton and open its detail screen on the back stack. Analytics
 * reporting starts in onStart and stops in onDestroy.
 */
package net.evvemex.kyoikukanji;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import net.evvemex.kyoikukanji.fragment.KanjiDetailFragment;
import net.evvemex.kyoikukanji.fragment.MenuFragment;
import net.evvemex.kyoikukanji.fragment.NewUpdateFragment;
import net.evvemex.kyoikukanji.model.KyoikuKanji;
import net.evvemex.kyoikukanji.util.KanjiDataSingleton;

public class MainActivity extends AppCompatActivity {
    private KanjiDataSingleton mKanjiData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        mKanjiData = KanjiDataSingleton.getInstance();
        // Set before any search intent is handled, since lookups in handleNewIntent go through
        // this singleton.
        mKanjiData.setContext(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // Offline, the menu fragment is added on a first create; a recreation keeps the restored
        // fragments.
        if (savedInstanceState == null && !isNetworkConnected()) { // check if the device has an active network connection.
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Fragment menuFragment = new MenuFragment();
            Bundle bundle = new Bundle();
            // Connectivity is queried again here rather than reusing the result of the check
            // above.
            bundle.putBoolean("has_internet", isNetworkConnected());
            menuFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.container, menuFragment);
            fragmentTransaction.commit();
        } else if (savedInstanceState == null) { // Online but launch the app for the first time.
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.container, new NewUpdateFragment());
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reporting the start event to Google Analytics.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Google Analytics: end reporting for this activity.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        //The user can perform a search via the SearchView interface in Android.
        handleNewIntent(intent);
    }

    private void handleNewIntent(Intent intent) {
        //handle the new intent if the action is ACTION_VIEW
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // Both the extra data and the data string must be decimal integers, or
            // Integer.parseInt throws NumberFormatException; a missing extra throws
            // NullPointerException from toString.
            int index = Integer.parseInt(intent.getSerializableExtra(SearchManager.EXTRA_DATA_KEY)
                    .toString());
            int kanjiIndex = Integer.parseInt(intent.getDataString());
            // Null means no kanji matched, and the else branch shows a long toast instead.
            KyoikuKanji kyoikuKanji = mKanjiData.getKyoikuKanjiById(index, kanjiIndex);
            if (kyoikuKanji != null) {
                Bundle kanjiPropBundle = new Bundle();
                kanjiPropBundle.putInt("net.evvemex.kyoiku.KANJI", kyoikuKanji.getIndex());
                kanjiPropBundle.putInt("net.evvemex.kyoiku.LEVEL", kyoikuKanji.getLevel());
                kanjiPropBundle.putString("net.kushi.kyoiku.KANJI.SVGID", kyoikuKanji.getSvgId());
                // The title current at search time, passed so the detail screen has the previous
                // action bar title.
                kanjiPropBundle.putString("previous_action_bar_title", getTitle().toString());

                // Get the kanji then change to kanji detail view.
                Fragment kanjiDetailFrag = new KanjiDetailFragment();
                kanjiDetailFrag.setArguments(kanjiPropBundle);

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // Added over the current screen rather than replacing it, under tag KanjiBoard;
                // addToBackStack lets Back remove it.
                fragmentTransaction.add(R.id.container, kanjiDetailFrag, "KanjiBoard");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            } else {
                Toast.makeText(this, this.getResources().getString(R.string.search_fails),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Only checks that an active network is reported, not that it is connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null);
    }
}
