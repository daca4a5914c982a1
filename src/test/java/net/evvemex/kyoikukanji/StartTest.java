/*
 * Checks MainActivity's start screens under Robolectric, online, offline and with a failing
 * server. The online tests launch through AppTestCase and look at the level buttons and the update
 * note. The offline tests set the shadow ConnectivityManager to report no active network before
 * launch. They then follow the menu to the attribution page and back. One test swaps the static
 * ApiConnectivity.apiUrl by reflection and restores it in finally, so later tests still reach the
 * served URL.
 */
package net.evvemex.kyoikukanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.Button;

import java.lang.reflect.Field;

import net.evvemex.kyoikukanji.api.ApiConnectivity;
import net.evvemex.kyoikukanji.fragment.AttributionFragment;
import net.evvemex.kyoikukanji.fragment.NewUpdateFragment;
import net.evvemex.kyoikukanji.fragment.SettingsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestCase {
    private static final int[] LEVELS = {R.id.level1, R.id.level2, R.id.level3, R.id.level4,
            R.id.level5, R.id.level6};

    @Test
    public void onlineStartEnablesTheServedLevelsAndShowsTheUpdateNote() throws Exception {
        MainActivity activity = launchOnline();
        for (int level : LEVELS) {
            assertTrue(activity.findViewById(level).isEnabled());
        }
        // The note text is expected from the update answer the app fetches at start.
        assertTrue(texts(activity.getWindow().getDecorView()).contains(
                "[9-September-2026] Ten kanji for each of the six grades, with English details."));
    }

    @Test
    public void nowAnswerForARecreatedLevelListReachesOnlyTheNewOne() throws Exception {
        open(launchOnline(), new NewUpdateFragment(), null);
        // Recreating right after opening means the first answer may arrive after the old screen is
        // gone. Only the new instance's level 1 button is awaited.
        controller.recreate();
        MainActivity activity = controller.get();
        settle(() -> activity.findViewById(R.id.level1).isEnabled());
    }

    @Test
    public void failedNowShowsTheUnknownErrorSnackbar() throws Exception {
        Field url = ApiConnectivity.class.getDeclaredField("apiUrl");
        url.setAccessible(true);
        Object served = url.get(null);
        // Nothing is expected to listen on loopback port 1, so the start request fails and the
        // unknown-error text must appear.
        url.set(null, "http://127.0.0.1:1/api");
        try {
            MainActivity activity = launch();
            String unknown = activity.getString(R.string.api_error_unknown);
            settle(() -> texts(activity.getWindow().getDecorView()).contains(unknown));
            // After the failure the level buttons stay disabled.
            assertFalse(activity.findViewById(R.id.level1).isEnabled());
        } finally {
            url.set(null, served);
        }
    }

    @Test
    public void offlineStartShowsTheMenuWhoseButtonStillOpensTheLevelsAndTheAttribution()
            throws Exception {
        offline();
        MainActivity activity = launch();
        Button index = activity.findViewById(R.id.kanjiIndexButton);
        // With no active network, the index button shows the no_internet text.
        assertEquals(activity.getString(R.string.no_internet), index.getText().toString());

        activity.findViewById(R.id.attributionText).performClick();
        settle(() -> shown(activity) instanceof AttributionFragment);
        assertTrue(texts(shown(activity).getView()).contains(activity.getString(R.string.attribution_text)));

        activity.getSupportFragmentManager().popBackStack();
        // popBackStack runs asynchronously, so the wait covers the menu's button coming back
        // before it is clicked.
        settle(() -> activity.findViewById(R.id.kanjiIndexButton) != null);
        activity.findViewById(R.id.kanjiIndexButton).performClick();
        settle(() -> shown(activity) instanceof NewUpdateFragment
                && activity.findViewById(R.id.level6).isEnabled());
    }

    @Test
    public void offlineRecreationKeepsTheOneRestoredMenu() {
        offline();
        launch();
        controller.recreate();
        // After recreation the container must hold exactly one child, the restored menu, and not a
        // second copy added on top.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.container)).getChildCount());
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void settingsFromTheIndexMenuOpenTheAttributionPage() throws Exception {
        MainActivity activity = launchOnline();
        openLevel(activity, 1);
        // The settings item is clicked from a level index screen. Its "attribution_page"
        // preference has to lead to the same attribution text as the start menu.
        shadowOf(activity).clickMenuItem(R.id.settings);
        settle(() -> shown(activity) instanceof SettingsFragment);
        ((SettingsFragment) shown(activity)).findPreference("attribution_page").performClick();
        settle(() -> shown(activity) instanceof AttributionFragment);
        assertTrue(texts(shown(activity).getView()).contains(activity.getString(R.string.attribution_text)));
    }
}
