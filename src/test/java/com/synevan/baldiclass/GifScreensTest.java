/*
 * Exercises the GIF screens against the test server. It covers the latest and most-viewed tabs,
 * the details pager with its counts, rating, favourite, report, save, share, tag and full-view
 * actions, and search with its empty state. Tabs are found by their "pos" argument. The details
 * screen receives only a position, so the latest GIFs are first loaded through GifLoader into the
 * shared AppState.gifs list. Results are read from views, snackbars, toasts, started intents, the
 * local database and the reports the server received.
 */
package com.synevan.baldiclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.like.LikeButton;
import com.synevan.asynctask.GifLoader;
import com.synevan.interfaces.GifLoadCallback;
import com.synevan.model.GifItem;
import com.synevan.models.UserInfo;
import com.synevan.testing.ServerTest;
import com.synevan.utils.ActivityHelper;
import com.synevan.utils.AppState;
import com.synevan.utils.WallpaperDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GifScreensTest extends ServerTest {

    @Before
    public void allowStorageAndNameTheDevice() {
        // Storage permission lets the save and share steps write files, and ANDROID_ID is fixed to
        // a known value; both flags start each test as a guest with interstitials off.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        AppState.isLogged = false;
        AppState.isInter = false;
    }

    /**
     * Matches the "pos" argument of each child fragment and fails with the position named when
     * that tab has no fragment yet.
     */
    private static RecyclerView tabList(Fragment gifs, int pos) {
        for (Fragment tab : gifs.getChildFragmentManager().getFragments()) {
            if (tab.getArguments().getInt("pos") == pos) {
                return tab.getView().findViewById(R.id.rv_wall);
            }
        }
        throw new AssertionError("no tab " + pos);
    }

    /**
     * Lists the AppState.gifs ids separated by spaces, e.g. "3 1 5 2 4"; an empty list gives "".
     */
    private static String gifIds() {
        StringBuilder ids = new StringBuilder();
        for (GifItem gif : AppState.gifs) {
            ids.append(gif.getId()).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void tabsLoadWhenShownPageOnLikeAndOpenDetails() {
        MainActivity main = MainScreenTest.startAndSkip();
        Fragment gifs = WallpaperListsTest.open(main, R.id.nav_gifs, R.string.gifs);
        RecyclerView latest = tabList(gifs, 0);
        waitFor(() -> WallpaperListsTest.count(latest) == 6);
        // Before its tab is tapped, the most-viewed list gives -1 from count, while the latest
        // list has already reached 6.
        assertEquals(-1, WallpaperListsTest.count(tabList(gifs, 1)));
        gifs.getView().findViewById(R.id.tv_gif_popular).performClick();
        RecyclerView viewed = tabList(gifs, 1);
        waitFor(() -> WallpaperListsTest.count(viewed) == 6);
        // Liking the first most-viewed row saves GIF "3" in the local database.
        viewed.getLayoutManager().findViewByPosition(0).findViewById(R.id.button_wall_fav).performClick();
        assertTrue(new WallpaperDatabase(main).isGifSaved("3"));
        // Opening row 1 starts details with "pos" 1, and AppState.gifs then holds "3 1 5 2 4",
        // beginning with the "3" liked from row 0 of this tab.
        viewed.getLayoutManager().findViewByPosition(1).findViewById(R.id.my_image_view).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(GIFsDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1, details.getIntExtra("pos", -1));
        assertEquals("3 1 5 2 4", gifIds());
        Fragment again;
        // The server answers only once the lock is let go, so the first page, asked for online,
        // arrives after the network has gone and the next page comes from the cache.
        synchronized (server) {
            again = WallpaperListsTest.open(main, R.id.nav_gifs, R.string.gifs);
            goOffline();
        }
        // Offline, each tab ends with a count of 2, and opening the first row leaves only "3" in
        // AppState.gifs.
        waitFor(() -> WallpaperListsTest.count(tabList(again, 0)) == 2);
        tabList(again, 0).getLayoutManager().findViewByPosition(0).findViewById(R.id.my_image_view).performClick();
        assertEquals("3", gifIds());
        again.getView().findViewById(R.id.tv_gif_popular).performClick();
        waitFor(() -> WallpaperListsTest.count(tabList(again, 1)) == 2);
    }

    /**
     * Loads page 1 of "get_latest_gif" through GifLoader and waits until its callback has filled
     * the list. It copies the result into AppState.gifs before building details at position 0,
     * because the intent carries nothing but the position.
     */
    private GIFsDetailsActivity openDetails() {
        final ArrayList<GifItem> loaded = new ArrayList<>();
        new GifLoader(new GifLoadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String success, String response, String message, ArrayList<GifItem> items) {
                loaded.addAll(items);
            }
        }, new ActivityHelper(RuntimeEnvironment.getApplication()).buildRequest("get_latest_gif", 1, "", "", "", "", "", "", "", "", "", "", "", "")).execute();
        waitFor(() -> !loaded.isEmpty());
        AppState.gifs.clear();
        AppState.gifs.addAll(loaded);
        return Robolectric.buildActivity(GIFsDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GIFsDetailsActivity.class).putExtra("pos", 0)).setup().get();
    }

    private static String text(GIFsDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    /**
     * Gives "" when no snackbar is on screen, so the waitFor conditions can compare text without a
     * null check.
     */
    private static String snackbar(GIFsDetailsActivity details) {
        TextView text = details.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? "" : text.getText().toString();
    }

    @Test
    public void detailsSwipeWithCountsRateAndFavourite() throws Exception {
        GIFsDetailsActivity details = openDetails();
        // Position 0 shows resolution "100X60" once its details arrive; swiping to 1 must bring
        // view count "7" and a size ending in "B".
        waitFor(() -> text(details, R.id.tv_details_resolution).equals("100X60"));
        ((ViewPager) details.findViewById(R.id.vp_wall_details)).setCurrentItem(1);
        waitFor(() -> text(details, R.id.tv_wall_details_views).equals("7") && AppState.gifs.get(1).getSize().endsWith("B"));
        // The first tag shown for the GIF at position 1 is "clock".
        assertEquals("clock", ((TextView) ((RecyclerView) details.findViewById(R.id.rv_tags)).getChildAt(0)).getText().toString());
        details.findViewById(R.id.ll_rate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog text is waited for because it does not hold its final text at once; for a GIF
        // not yet rated it asks rate_this_gif.
        waitFor(() -> text(dialog, R.id.tv_rate_dialog).equals(details.getString(R.string.rate_this_gif)));
        ((RatingBar) dialog.findViewById(R.id.rating_add)).setRating(5);
        dialog.findViewById(R.id.button_submit_rating).performClick();
        waitFor(() -> snackbar(details).equals("Thanks for your rating"));
        // Even with the local user rating set back to "0", the reopened dialog shows the thanks
        // text and a resubmit is answered with an "already" snackbar.
        AppState.gifs.get(1).setUserRating("0");
        details.findViewById(R.id.ll_rate).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        waitFor(() -> text(again, R.id.tv_rate_dialog).equals(details.getString(R.string.thanks_for_rating)));
        again.findViewById(R.id.button_submit_rating).performClick();
        waitFor(() -> snackbar(details).contains("already"));
        // GIF "4", at position 1, is stored by the first tap and removed by the second.
        LikeButton favourite = details.findViewById(R.id.button_gif_fav);
        favourite.performClick();
        assertTrue(new WallpaperDatabase(details).isGifSaved("4"));
        favourite.performClick();
        assertTrue(!new WallpaperDatabase(details).isGifSaved("4"));
        // A details fetch that fails leaves the GIF's details and counts as they were.
        String api = AppState.serverUrl;
        AppState.serverUrl = droppingAt("/api");
        ((ViewPager) details.findViewById(R.id.vp_wall_details)).setCurrentItem(2);
        // The failing address stays in place until the tasks queued before this point have run, so
        // the fetch started by the swipe uses it; the address is then put back for the rest of the
        // test.
        waitForEarlierTasks();
        AppState.serverUrl = api;
        GifItem third = AppState.gifs.get(2);
        // "100X60 90 0" joins the third GIF's resolution, total views and total downloads.
        assertEquals("100X60 90 0", third.getResolution() + " " + third.getTotalViews() + " " + third.getTotalDownload());
    }

    /**
     * Dialog counterpart of the activity text helper, for ids inside the rate dialog.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsReportSaveShareTagAndFullView() throws Exception {
        GIFsDetailsActivity details = openDetails();
        // Order matters: an empty report is refused with a toast, a guest's report opens
        // LoginActivity, and only a logged-in user's report reaches the server.
        details.findViewById(R.id.fav_report).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.button_report_submit).performClick();
        assertEquals(details.getString(R.string.enter_report), ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.et_report)).setText("loops badly");
        sheet.findViewById(R.id.button_report_submit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        AppState.isLogged = true;
        AppState.userInfo = new UserInfo("1", "Student", "student@example.com", "");
        sheet.findViewById(R.id.button_report_submit).performClick();
        waitFor(() -> !server.reports.isEmpty());
        // The stored report reads as the type, GIF id "5", user id "1" from the UserInfo, then the
        // text.
        assertEquals("gif 5 1 loops badly", String.join(" ", server.reports.get(0)));
        GifItem shown = AppState.gifs.get(0);
        // A copy of GIF "5" whose image URL comes from droppingAt makes the save fail with
        // please_try_again; the real item is then put back.
        AppState.gifs.set(0, new GifItem("5", droppingAt("/images/g5.png"), "20", "0", "0", "0", "wave"));
        details.findViewById(R.id.ll_download).performClick();
        waitFor(() -> snackbar(details).equals(details.getString(R.string.please_try_again)));
        AppState.gifs.set(0, shown);
        details.findViewById(R.id.ll_download).performClick();
        waitFor(() -> snackbar(details).equals(details.getString(R.string.gif_saved)));
        // A successful save writes g5.png under the app name's GIFs folder in external storage; a
        // second save is refused as already saved.
        assertTrue(new File(Environment.getExternalStorageDirectory() + "/" + details.getString(R.string.app_name) + "/GIFs/g5.png").length() > 0);
        details.findViewById(R.id.ll_download).performClick();
        waitFor(() -> snackbar(details).equals(details.getString(R.string.gif_already_saved)));
        details.findViewById(R.id.ll_share).performClick();
        // The chooser does not start at once, so the test waits for a started activity before
        // taking it; the wrapped intent streams a content URI.
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // Tapping tag 0 opens SearchGIFActivity with AppState.searchQuery set to "wave".
        tap(details.findViewById(R.id.rv_tags), 0);
        assertEquals(SearchGIFActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertEquals("wave", AppState.searchQuery);
        ViewPager pager = details.findViewById(R.id.vp_wall_details);
        // Tapping the GIF image in the first pager child opens GIFsViewActivity, whose drawee view
        // must then get a controller.
        pager.getChildAt(0).findViewById(R.id.imagegif).performClick();
        Intent full = shadowOf(details).getNextStartedActivity();
        assertEquals(GIFsViewActivity.class.getName(), full.getComponent().getClassName());
        GIFsViewActivity view = Robolectric.buildActivity(GIFsViewActivity.class, full).setup().get();
        waitFor(() -> ((com.facebook.drawee.view.SimpleDraweeView) view.findViewById(R.id.iv_gif_view)).getController() != null);
    }

    @Test
    public void gifSearchShowsMatchesOpensDetailsAndTheEmptyText() {
        // The activity is built without extras, so the query is set in AppState.searchQuery
        // beforehand.
        AppState.searchQuery = "door";
        SearchGIFActivity search = Robolectric.buildActivity(SearchGIFActivity.class).setup().get();
        RecyclerView results = search.findViewById(R.id.rv_search);
        // "door" matches one GIF; opening it leaves only "3" in AppState.gifs.
        waitFor(() -> WallpaperListsTest.count(results) == 1);
        // Idled so the result row is laid out before findViewByPosition.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        results.getLayoutManager().findViewByPosition(0).findViewById(R.id.my_image_view).performClick();
        assertEquals(GIFsDetailsActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertEquals("3", gifIds());
        AppState.searchQuery = "no such gif";
        SearchGIFActivity none = Robolectric.buildActivity(SearchGIFActivity.class).setup().get();
        // A query with no match gives an empty list and makes tv_empty_search visible.
        waitFor(() -> WallpaperListsTest.count(none.findViewById(R.id.rv_search)) == 0);
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_empty_search).getVisibility());
    }
}
