/*
 * Checks the main screen reached through LoginActivity's Skip button. It covers the home sections
 * for the current wall type, switching the wall type, the cached home when offline, and the
 * drawer's sections. startAndSkip is shared with the other screen tests. Each check reads adapter
 * counts, titles, the AdManager wall type or the local database.
 */
package com.synevan.baldiclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.synevan.testing.ServerTest;
import com.synevan.utils.AdManager;
import com.synevan.utils.AppState;
import com.synevan.utils.WallpaperDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ServerTest {

    /** Starts the app as a person does: the launcher screen, Skip, then the main screen with Home. */
    static MainActivity startAndSkip() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.button_skip).performClick();
        // MainActivity is built from the intent that LoginActivity started after Skip, so the main
        // screen gets whatever login passed on.
        Intent next = shadowOf(login).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // ll_main_home is null-checked first; the home counts as ready once it is visible.
        waitFor(() -> main.findViewById(R.id.ll_main_home) != null && main.findViewById(R.id.ll_main_home).getVisibility() == View.VISIBLE);
        return main;
    }

    /**
     * Counts adapter items rather than laid-out children, so rows off screen are counted as well.
     */
    private static int rowCount(MainActivity main, int id) {
        RecyclerView row = main.findViewById(id);
        return row.getAdapter().getItemCount();
    }

    @Test
    public void startSkipShowsHomeWithTheServersSectionsForTheWallType() {
        MainActivity main = startAndSkip();
        assertEquals(main.getString(R.string.home), main.getSupportActionBar().getTitle().toString());
        // The Portrait home has 2 featured pages, 5 latest, 5 popular and 2 categories, with the
        // recent section hidden.
        assertEquals("Portrait", new AdManager(main).getWallType());
        assertEquals(2, ((ViewPager) main.findViewById(R.id.infinitViewPager)).getAdapter().getCount());
        assertEquals(5, rowCount(main, R.id.rv_home_latest));
        assertEquals(5, rowCount(main, R.id.rv_home_popular));
        assertEquals(2, rowCount(main, R.id.rv_home_cat));
        assertEquals(View.GONE, main.findViewById(R.id.ll_recent).getVisibility());
        ViewPager featured = main.findViewById(R.id.infinitViewPager);
        // Liking featured page 0 and popular row 2 stores two portrait favourites, ids "1" and
        // "5".
        featured.getChildAt(0).findViewById(R.id.button_pager_fav).performClick();
        ((RecyclerView) main.findViewById(R.id.rv_home_popular)).getLayoutManager().findViewByPosition(2)
                .findViewById(R.id.button_home_fav).performClick();
        WallpaperDatabase database = new WallpaperDatabase(main);
        assertEquals(2, database.getSortedWallpapers("fav", "", "Portrait", "").size());
        assertTrue(database.isFavorite("1") && database.isFavorite("5"));
    }

    @Test
    public void wallTypeButtonSwitchesToTheNextEnabledTypeAndReloads() {
        MainActivity main = startAndSkip();
        // Each tap moves to the next type: Portrait to Landscape, which has 2 latest and 1
        // featured, then back to Portrait.
        main.findViewById(R.id.fab_wallType).performClick();
        waitFor(() -> main.findViewById(R.id.ll_main_home).getVisibility() == View.VISIBLE);
        assertEquals("Landscape", new AdManager(main).getWallType());
        assertEquals(2, rowCount(main, R.id.rv_home_latest));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.infinitViewPager)).getAdapter().getCount());
        main.findViewById(R.id.fab_wallType).performClick();
        waitFor(() -> main.findViewById(R.id.ll_main_home).getVisibility() == View.VISIBLE);
        assertEquals("Portrait", new AdManager(main).getWallType());
        // Two quick taps: the Landscape load, still running, is replaced by the Portrait one.
        main.findViewById(R.id.fab_wallType).performClick();
        main.findViewById(R.id.fab_wallType).performClick();
        waitFor(() -> main.findViewById(R.id.ll_main_home).getVisibility() == View.VISIBLE);
        // After the two quick taps the home must show Portrait data, with 5 latest rows.
        assertEquals(5, rowCount(main, R.id.rv_home_latest));
    }

    @Test
    public void homeOfflineShowsTheCachedSections() {
        // The online start comes first; after goOffline a new MainActivity still shows 5 latest, 2
        // categories and 2 featured pages.
        startAndSkip();
        goOffline();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity offline = controller.get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.ll_main_home).getVisibility());
        assertEquals(5, rowCount(offline, R.id.rv_home_latest));
        assertEquals(2, rowCount(offline, R.id.rv_home_cat));
        assertEquals(2, ((ViewPager) offline.findViewById(R.id.infinitViewPager)).getAdapter().getCount());
        // Leaving before the wall type hint is due, 2 s after the load.
        controller.pause().stop().destroy();
        // Idling 3 s runs what was scheduled within that time after the activity is destroyed; the
        // test passes only if that does not throw.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void drawerOpensEachSectionWithItsTitle() {
        MainActivity main = startAndSkip();
        NavigationView navigation = main.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_latest, R.id.nav_popular, R.id.nav_rated, R.id.nav_categories, R.id.nav_gifs, R.id.nav_favourites};
        int[] titles = {R.string.latest, R.string.popular, R.string.most_rated, R.string.categories, R.string.gifs, R.string.favourites};
        for (int i = 0; i < items.length; i++) {
            // Each section is selected directly through onNavigationItemSelected. The looper is
            // then idled so the fragment transaction has run before the title and visibility are
            // read.
            main.onNavigationItemSelected(navigation.getMenu().findItem(items[i]));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(main.getString(titles[i]), main.getSupportActionBar().getTitle().toString());
            assertTrue(main.getSupportFragmentManager().findFragmentByTag(main.getString(titles[i])).isVisible());
        }
        // Each of the six selections adds one back-stack entry.
        assertEquals(items.length, main.getSupportFragmentManager().getBackStackEntryCount());
        // About starts AboutActivity rather than showing a fragment; Home then restores the home
        // title.
        main.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_about));
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_home));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.home), main.getSupportActionBar().getTitle().toString());
        assertTrue(AppState.gifsEnabled);
    }
}
