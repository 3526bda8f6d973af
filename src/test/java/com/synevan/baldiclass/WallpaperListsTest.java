/*
 * Runs the main screen's wallpaper lists (latest, most viewed, most rated, recent, a category) and
 * the search screen against the ApiServer that ServerTest starts before each test. Each test
 * checks row counts, the activity that a tap on an image starts, and the ids that
 * AppState.wallpapers holds afterwards. Lists are opened through the navigation drawer or the home
 * screen's "all" buttons. Rows that come over the network are counted only after waitFor has
 * pumped the main looper until the background loads land, because they arrive asynchronously.
 */
package com.synevan.baldiclass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.synevan.testing.ServerTest;
import com.synevan.utils.AppState;
import com.synevan.utils.WallpaperDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperListsTest extends ServerTest {

    /**
     * Selects the drawer item the way a user would, then idles the main looper so the fragment
     * transaction commits. It then looks the fragment up by a tag equal to its title string, which
     * gives null if the activity tagged it some other way.
     */
    static Fragment open(MainActivity main, int item, int title) {
        NavigationView navigation = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(navigation.getMenu().findItem(item));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(main.getString(title));
    }

    /**
     * Each list screen used here must keep its RecyclerView under R.id.rv_wall. getView is only
     * set once the fragment's view exists, so call this after open has idled the looper.
     */
    static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.rv_wall);
    }

    static int count(RecyclerView list) {
        // -1 means no adapter yet, so a waitFor on any count, even 0, keeps waiting until the
        // adapter is set instead of matching the empty state before loading.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /**
     * Joins the ids in AppState.wallpapers with single spaces, so ids 5, 4 and 3 give "5 4 3". The
     * tests read it right after a tap to check which list AppState holds at that moment.
     */
    private static String shownIds() {
        StringBuilder ids = new StringBuilder();
        for (com.synevan.model.Wallpaper wallpaper : AppState.wallpapers) {
            ids.append(wallpaper.getId()).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void latestPagesOnAndATapOpensThatWallpapersDetails() {
        MainActivity main = MainScreenTest.startAndSkip();
        RecyclerView latest = list(open(main, R.id.nav_latest, R.string.latest));
        // Six rows is more than the 3 (PAGE_SIZE) that one ApiServer page carries, so the test
        // waits until paging has gone past the first page.
        waitFor(() -> count(latest) == 6);
        // Position 1 is the second row. findViewByPosition gives null for a row that is not laid
        // out, so the row must be on screen.
        latest.getLayoutManager().findViewByPosition(1).findViewById(R.id.my_image_view).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(WallPaperDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The "pos" extra carries the tapped position, 1 here. The -1 default only shows up if the
        // extra is missing.
        assertEquals(1, details.getIntExtra("pos", -1));
        assertEquals("5 4 3 2 1", shownIds());
    }

    @Test
    public void mostViewedNarrowsByColourAndOfflineComesFromTheCache() {
        MainActivity main = MainScreenTest.startAndSkip();
        Fragment viewed = open(main, R.id.nav_popular, R.string.popular);
        RecyclerView list = list(viewed);
        waitFor(() -> count(list) == 6);
        tap(viewed.getView().findViewById(R.id.rv_wall_colors), 0);
        // The emptied list is laid out before the narrowed first page arrives, and asks for no page.
        synchronized (server) {
            // ApiServer.api is synchronized on the server object, so holding its monitor here
            // keeps every reply back until the block ends. Meanwhile idleFor advances the looper
            // 100 ms so the cleared list can lay out first.
            viewed.getView().findViewById(R.id.button_colors_go).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        // waitForEarlierTasks queues an empty AsyncTask and waits for its onPostExecute. Because
        // tasks run one after another, the narrowed load is finished by then, and the count below
        // can be asserted exactly instead of polled.
        waitForEarlierTasks();
        assertEquals(3, count(list));
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.my_image_view).performClick();
        // After the colour filter, the details screen gets only wallpapers 3 and 1, newest first.
        assertEquals("3 1", shownIds());
        Fragment rated;
        // The server answers only once the lock is let go, so the first page, asked for online,
        // arrives after the network has gone and the next page comes from the cache.
        synchronized (server) {
            rated = open(main, R.id.nav_rated, R.string.most_rated);
            // Clears the active network info on the shadow ConnectivityManager, so the app's
            // connectivity check sees no network from here on.
            goOffline();
        }
        waitFor(() -> count(list(rated)) == 6);
        RecyclerView offline = list(open(main, R.id.nav_latest, R.string.latest));
        // There is no waitFor here: once open has idled, the offline latest list must already hold
        // its six rows.
        assertEquals(6, count(offline));
    }

    @Test
    public void recentComesFromTheDatabase() {
        MainActivity main = MainScreenTest.startAndSkip();
        WallpaperDatabase database = new WallpaperDatabase(main);
        // Each call queries again and takes rows 0, 2 and 3 of the id-sorted Portrait rows of the
        // latest table. This needs at least four such rows to be stored once startAndSkip returns;
        // otherwise get(3) throws IndexOutOfBoundsException.
        database.insertRecent(database.getSortedWallpapers("latest", "id", "Portrait", "").get(0));
        database.insertRecent(database.getSortedWallpapers("latest", "id", "Portrait", "").get(2));
        database.insertRecent(database.getSortedWallpapers("latest", "id", "Portrait", "").get(3));
        main.findViewById(R.id.button_recent_all).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.recent_wallpaper), main.getSupportActionBar().getTitle().toString());
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.recent_wallpaper));
        RecyclerView recent = list(fragment);
        // The count is asserted right after the idle, without waitFor, so the recent rows must be
        // in place as soon as the looper has run.
        assertEquals(4, count(recent));
        // A real touch on the first colour chip, so the chip list's own touch handling makes the
        // choice.
        tap(fragment.getView().findViewById(R.id.rv_wall_colors), 0);
        fragment.getView().findViewById(R.id.button_colors_go).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, count(recent));
        // The third row of the narrowed list must have its progressBar hidden.
        assertEquals(View.GONE, recent.getLayoutManager().findViewByPosition(2).findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void categoriesOpenTheTappedCategorysWallpapers() {
        MainActivity main = MainScreenTest.startAndSkip();
        main.findViewById(R.id.button_cat_all).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView categories = list(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.categories)));
        waitFor(() -> count(categories) == 2);
        // Taps the second category. Its fragment is both titled and tagged with the category name,
        // which is why the next lookup uses "Hallway".
        tap(categories, 1);
        assertEquals("Hallway", main.getSupportActionBar().getTitle().toString());
        RecyclerView walls = list(main.getSupportFragmentManager().findFragmentByTag("Hallway"));
        waitFor(() -> count(walls) == 3);
        walls.getLayoutManager().findViewByPosition(0).findViewById(R.id.my_image_view).performClick();
        assertEquals("4 3", shownIds());
        // For category id "2", the catlist table holds two Portrait rows after this load.
        assertEquals(2, new WallpaperDatabase(main).getCatlistWallpapers("2", "Portrait", "").size());
    }

    @Test
    public void searchFindsByTagOrCategoryAndShowsTheEmptyText() {
        // SearchWallActivity reads AppState.searchQuery during setup, so the query must be set
        // before each buildActivity.
        AppState.searchQuery = "hallway";
        SearchWallActivity search = Robolectric.buildActivity(SearchWallActivity.class).setup().get();
        RecyclerView results = search.findViewById(R.id.rv_search);
        waitFor(() -> count(results) == 2);
        AppState.searchQuery = "ruler";
        SearchWallActivity one = Robolectric.buildActivity(SearchWallActivity.class).setup().get();
        RecyclerView found = one.findViewById(R.id.rv_search);
        waitFor(() -> count(found) == 1);
        // An extra idle so the single row is laid out before findViewByPosition looks for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        found.getLayoutManager().findViewByPosition(0).findViewById(R.id.my_image_view).performClick();
        assertEquals(WallPaperDetailsActivity.class.getName(), shadowOf(one).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", shownIds());
        AppState.searchQuery = "nothing like this";
        SearchWallActivity none = Robolectric.buildActivity(SearchWallActivity.class).setup().get();
        // A count of 0, unlike -1, means the adapter was set with no rows, which is the state in
        // which the empty text must show.
        waitFor(() -> count(none.findViewById(R.id.rv_search)) == 0);
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_empty_search).getVisibility());
    }
}
