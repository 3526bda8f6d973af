/*
 * Drives the favourites screen against the test server: wallpapers are liked from the details
 * pager and GIFs from the GIF tab, then the favourites screen is opened and its lists are counted,
 * filtered and tapped. Each favourites page is found by its "pos" argument, 0 for wallpapers and 1
 * for GIFs. Every tap is checked through the intent it starts and the shared AppState list that
 * the opened screen reads.
 */
package com.synevan.baldiclass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.synevan.model.GifItem;
import com.synevan.model.Wallpaper;
import com.synevan.testing.ServerTest;
import com.synevan.utils.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends ServerTest {

    /**
     * Looks the page up by its "pos" argument rather than by fragment order; if no child fragment
     * carries that position yet, the AssertionError names it.
     */
    private static RecyclerView page(Fragment favourites, int pos) {
        for (Fragment page : favourites.getChildFragmentManager().getFragments()) {
            if (page.getArguments().getInt("pos") == pos) {
                return page.getView().findViewById(R.id.rv_wall);
            }
        }
        throw new AssertionError("no page " + pos);
    }

    private static void openFirst(RecyclerView list, int position) {
        // findViewByPosition gives null for a row that is not yet laid out, so pending main-thread
        // work is run first.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.getLayoutManager().findViewByPosition(position).findViewById(R.id.my_image_view).performClick();
    }

    @Test
    public void wallpapersLikedOnDetailsShowFilterAndOpenTheTappedOne() {
        MainActivity main = MainScreenTest.startAndSkip();
        ((RecyclerView) main.findViewById(R.id.rv_home_latest)).getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.iv_home_latest).performClick();
        WallPaperDetailsActivity details = Robolectric.buildActivity(WallPaperDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = details.findViewById(R.id.vp_wall_details);
        // Likes pager positions 0, 1 and 3, so three wallpapers are expected on the favourites
        // page.
        for (int position : new int[]{0, 1, 3}) {
            pager.setCurrentItem(position);
            details.findViewById(R.id.button_wall_fav).performClick();
        }
        Fragment favourites = WallpaperListsTest.open(main, R.id.nav_favourites, R.string.favourites);
        RecyclerView walls = page(favourites, 0);
        assertEquals(3, WallpaperListsTest.count(walls));
        // Tapping favourites row 2 must start details with "pos" 2, and AppState.wallpapers at
        // index 2 then holds id "2".
        openFirst(walls, 2);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(2, opened.getIntExtra("pos", -1));
        assertEquals("2", AppState.wallpapers.get(2).getId());
        // Picking colour 2 and pressing go narrows the three favourites to two; the "hallway"
        // search then leaves one, and the entry it opens has id "4".
        tap(favourites.getView().findViewById(R.id.rv_wall_colors), 2);
        favourites.getView().findViewById(R.id.button_colors_go).performClick();
        assertEquals(2, WallpaperListsTest.count(walls));
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar_main)).getMenu().findItem(R.id.menu_search).getActionView();
        search.setIconified(false);
        search.setQuery("hallway", false);
        // Idled so the query's effect reaches the list before it is counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, WallpaperListsTest.count(walls));
        openFirst(walls, 0);
        Wallpaper shown = AppState.wallpapers.get(shadowOf(main).getNextStartedActivity().getIntExtra("pos", -1));
        assertEquals("4", shown.getId());
    }

    @Test
    public void gifsLikedShowOnTheGifPageAndOpenTheirDetails() {
        MainActivity main = MainScreenTest.startAndSkip();
        Fragment gifs = WallpaperListsTest.open(main, R.id.nav_gifs, R.string.gifs);
        RecyclerView latest = gifs.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv_wall);
        waitFor(() -> WallpaperListsTest.count(latest) > 1);
        latest.getLayoutManager().findViewByPosition(0).findViewById(R.id.button_wall_fav).performClick();
        Fragment favourites = WallpaperListsTest.open(main, R.id.nav_favourites, R.string.favourites);
        // GIF favourites sit on page 1, which is reached through the GIF tab.
        favourites.getView().findViewById(R.id.tv_tabs_gif).performClick();
        RecyclerView saved = page(favourites, 1);
        assertEquals(1, WallpaperListsTest.count(saved));
        openFirst(saved, 0);
        assertEquals(GIFsDetailsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The single saved GIF is the one liked from the first row of the GIF list, and opening it
        // leaves id "5" at AppState.gifs index 0.
        GifItem opened = AppState.gifs.get(0);
        assertEquals("5", opened.getId());
    }
}
