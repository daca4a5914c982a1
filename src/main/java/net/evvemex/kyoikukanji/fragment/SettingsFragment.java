/*
 * Settings screen inflated from R.xml.preferences. Its public constants are the shared-preference
 * keys used elsewhere, such as the available-level count read by QuizStartFragment. Clicking the
 * attribution preference adds AttributionFragment to the container with a back-stack entry.
 */
package net.evvemex.kyoikukanji.fragment;

import android.support.v7.preference.PreferenceFragmentCompat;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.evvemex.kyoikukanji.R;

public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener{

    private Preference mAttributionPreference;
    public final static String SHARED_PREFS_AVAILABLE_LEVEL = "available_level";
    public final static String SHARED_PREFS_ATTRIBUTION = "attribution_page";
    public final static String SHARED_PREFS_SHOULD_SKIP_MENU_FRAGMENT = "skip_main_menu";
    public final static String SHARED_PREFS_GRID_LIST_VIEW = "grid_list_view_page";
    public final static String SHARED_PREFS_LAST_UPDATE = "last_update";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The preferences are added in onCreate.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The lookup runs after onCreate has added the preferences, and the key must exist in that
        // XML or findPreference gives null.
        mAttributionPreference = getPreferenceManager().findPreference(SHARED_PREFS_ATTRIBUTION);
        mAttributionPreference.setOnPreferenceClickListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A transaction is begun on every click but committed only for the attribution key.
        // Returning false reports the click as not handled to the preference framework.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        switch (preference.getKey()) {
            case SHARED_PREFS_ATTRIBUTION: {
                AttributionFragment attributionFragment = new AttributionFragment();
                transaction.add(R.id.container, attributionFragment, "Attribution");
                transaction.addToBackStack(null);
                transaction.commit();
            } break;
        }
        return false;
    }
}
