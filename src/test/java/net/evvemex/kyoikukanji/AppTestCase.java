package net.evvemex.kyoikukanji;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.evvemex.kyoikukanji.fragment.ApiErrorFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.KanjiApiServer;

/**
 * Runs the app under Robolectric against the stub kanji API server, which starts once per JVM
 * on a free port of 127.0.0.1; ApiConnectivity reads its address from kyoiku.api.url.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {
    protected ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        synchronized (System.class) {
            if (System.getProperty("kyoiku.api.url") == null) {
                System.setProperty("kyoiku.api.url", KanjiApiServer.start().url());
            }
        }
    }

    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** The activity that MainActivity launched, once /now has enabled the level buttons. */
    protected MainActivity launchOnline() throws InterruptedException {
        MainActivity activity = launch();
        settle(() -> activity.findViewById(R.id.level1).isEnabled());
        return activity;
    }

    /** Opens a level from the level list and waits for its index. */
    protected void openLevel(MainActivity activity, int level) throws InterruptedException {
        activity.findViewById(activity.getResources().getIdentifier("level" + level, "id",
                activity.getPackageName())).performClick();
        settle(() -> activity.findViewById(R.id.gridView) != null
                && ((android.widget.GridView) activity.findViewById(R.id.gridView)).getCount() > 0);
    }

    /** Opens the screen's drawer, as a swipe from the edge does, and gives its rows. */
    protected static RecyclerView openDrawer(MainActivity activity) throws InterruptedException {
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        drawer.openDrawer(GravityCompat.START, false);
        settle(() -> drawer.isDrawerOpen(GravityCompat.START));
        return activity.findViewById(R.id.left_drawer);
    }

    /** Puts a screen in the container as the app's own transactions do. */
    protected static void open(MainActivity activity, Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                .addToBackStack(null).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Opens a screen whose fetch fails and recreates the activity before the answer comes, as a
     * rotation does; gives the text of the error page that the new activity shows.
     */
    protected String errorAfterRecreation(Fragment fragment, Bundle args) throws InterruptedException {
        open(launchOnline(), fragment, args);
        controller.recreate();
        MainActivity recreated = controller.get();
        settle(() -> shown(recreated) instanceof ApiErrorFragment);
        return ((TextView) recreated.findViewById(R.id.apiErrorText)).getText().toString();
    }

    protected static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Runs the main looper, a few fake milliseconds at a time, letting background calls post
     * back, until the condition holds.
     */
    protected static void settle(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        } while (System.currentTimeMillis() < deadline);
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Every text shown under the view, in layout order. */
    protected static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
