/*
 * Exercises the wallpaper details screen against the test server. It covers swiping and the
 * details fetch, rating, favourites, reports, saving, sharing, setting a wallpaper, tags, the full
 * view and ads. Before each test the latest portrait wallpapers are loaded through WallpaperLoader
 * into AppState.wallpapers and details is built at position 1, so most checks concern wallpaper
 * "4". Results are read from views, snackbars, toasts, dialogs, started intents, the local
 * database, saved files and the reports the server received.
 */
package com.synevan.baldiclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.like.LikeButton;
import com.synevan.asynctask.WallpaperLoader;
import com.synevan.interfaces.LoadCallback;
import com.synevan.model.Wallpaper;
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
public class WallpaperDetailsTest extends ServerTest {
    /**
     * Built anew in openDetails before every test; the ads test builds its own instance.
     */
    private WallPaperDetailsActivity details;

    /** The details screen on the server's latest portrait wallpapers (5 4 3), at the second. */
    @Before
    public void openDetails() {
        // The test runs as a guest with interstitials and banner off, write permission granted and
        // ANDROID_ID fixed to "device-1", so each test starts from the same ad and login state.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppState.isLogged = false;
        AppState.isInter = false;
        AppState.isBanner = false;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        final ArrayList<Wallpaper> loaded = new ArrayList<>();
        new WallpaperLoader(new LoadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String success, String response, String message, ArrayList<Wallpaper> wallpapers) {
                loaded.addAll(wallpapers);
            }
        }, new ActivityHelper(RuntimeEnvironment.getApplication()).buildRequest("get_latest", 1, "", "Portrait", "", "", "", "", "", "", "", "", "", "")).execute();
        waitFor(() -> !loaded.isEmpty());
        // AppState.wallpapers is filled before the activity is built because the intent carries
        // only the position.
        AppState.wallpapers.clear();
        AppState.wallpapers.addAll(loaded);
        details = Robolectric.buildActivity(WallPaperDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WallPaperDetailsActivity.class).putExtra("pos", 1)).setup().get();
    }

    private String text(int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    /**
     * Gives "" when no snackbar is shown, so the waitFor conditions need no null check.
     */
    private String snackbar() {
        TextView text = details.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? "" : text.getText().toString();
    }

    @Test
    public void swipingShowsEachWallpaperAndTheFetchStoresItsDetails() {
        // Wallpaper "4" shows resolution "60X100" in category Hallway. Position 2 is also Hallway,
        // with first tag "door"; position 0 is Classroom, with 23 views.
        waitFor(() -> text(R.id.tv_details_resolution).equals("60X100"));
        assertEquals("Hallway", text(R.id.tv_details_cat));
        ((ViewPager) details.findViewById(R.id.vp_wall_details)).setCurrentItem(2);
        // The size of position 2 ends in "B" only once the details fetch has stored it into
        // AppState.wallpapers.
        waitFor(() -> text(R.id.tv_details_cat).equals("Hallway") && AppState.wallpapers.get(2).getSize().endsWith("B"));
        assertEquals("door", ((TextView) ((RecyclerView) details.findViewById(R.id.rv_tags)).getChildAt(0)).getText().toString());
        ((ViewPager) details.findViewById(R.id.vp_wall_details)).setCurrentItem(0);
        waitFor(() -> text(R.id.tv_details_cat).equals("Classroom") && AppState.wallpapers.get(0).getTotalViews().equals("23"));
        // After all three pages have been visited, three recent portrait wallpapers are stored,
        // and the first one's resolution is waited for until it reads "60X100".
        ArrayList<Wallpaper> recent = new WallpaperDatabase(details).getRecentByType("Portrait", "", null);
        assertEquals(3, recent.size());
        waitFor(() -> "60X100".equals(new WallpaperDatabase(details).getRecentByType("Portrait", "", null).get(0).getRes()));
    }

    /**
     * Opens the rate dialog and waits until its text has left the loading string or the user
     * rating is known. It then sets the stars, submits and waits for the dialog to close. The
     * dialog is returned so its text can still be read.
     */
    private Dialog rate(float stars) {
        details.findViewById(R.id.ll_rate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> !((TextView) dialog.findViewById(R.id.tv_rate_dialog)).getText().toString().equals(details.getString(R.string.loading))
                || !AppState.wallpapers.get(1).getUserRate().equals("0"));
        ((RatingBar) dialog.findViewById(R.id.rating_add)).setRating(stars);
        dialog.findViewById(R.id.button_submit_rating).performClick();
        waitFor(() -> !dialog.isShowing());
        return dialog;
    }

    @Test
    public void ratingIsAskedForSubmittedAndASecondOneIsRefused() {
        Dialog first = rate(4);
        // On the first rating the dialog asked rate_this_wall, the snackbar thanks the user, and
        // the details bar shows 4 stars.
        assertEquals(details.getString(R.string.rate_this_wall), ((TextView) first.findViewById(R.id.tv_rate_dialog)).getText().toString());
        assertEquals("Thanks for your rating", snackbar());
        assertEquals(4f, ((RatingBar) details.findViewById(R.id.rating_wall_details)).getRating(), 0.01);
        // A second rating of 2 is refused: the dialog shows thanks_for_rating, the snackbar says
        // "already", and the average stays "4.0".
        Dialog second = rate(2);
        assertEquals(details.getString(R.string.thanks_for_rating), ((TextView) second.findViewById(R.id.tv_rate_dialog)).getText().toString());
        waitFor(() -> snackbar().contains("already"));
        assertEquals("4.0", AppState.wallpapers.get(1).getAverageRate());
    }

    @Test
    public void favouriteStoresAndRemovesTheWallpaper() {
        LikeButton favourite = details.findViewById(R.id.button_wall_fav);
        WallpaperDatabase database = new WallpaperDatabase(details);
        // The first tap stores wallpaper "4" and the second removes it.
        favourite.performClick();
        assertTrue(database.isFavorite("4"));
        favourite.performClick();
        assertTrue(!database.isFavorite("4"));
    }

    @Test
    public void reportRefusesEmptyTextSendsGuestsToLoginAndReachesTheServer() {
        details.findViewById(R.id.fav_report).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        Button submit = sheet.findViewById(R.id.button_report_submit);
        submit.performClick();
        assertEquals(details.getString(R.string.enter_report), ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.et_report)).setText("blurry");
        // As a guest, submitting starts LoginActivity with "from" set to "app".
        submit.performClick();
        Intent login = shadowOf(details).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("app", login.getStringExtra("from"));
        AppState.isLogged = true;
        AppState.userInfo = new UserInfo("1", "Student", "student@example.com", "");
        submit.performClick();
        waitFor(() -> !server.reports.isEmpty());
        // The report reads as the type, wallpaper id "4", user id "1", then the text.
        assertEquals("wallpaper 4 1 blurry", String.join(" ", server.reports.get(0)));
    }

    @Test
    public void saveWritesTheFileOnceAndCountsTheDownload() throws Exception {
        Wallpaper shown = AppState.wallpapers.get(1);
        // A copy of wallpaper "4" whose image URL comes from droppingAt makes the save fail with
        // please_try_again; the real item goes back before the next try.
        AppState.wallpapers.set(1, new Wallpaper("4", "2", "Hallway", droppingAt("/images/w4.png"), "", "3", "5", "0", "0", "0", "lockers", "Portrait"));
        details.findViewById(R.id.ll_download).performClick();
        waitFor(() -> snackbar().equals(details.getString(R.string.please_try_again)));
        AppState.wallpapers.set(1, shown);
        details.findViewById(R.id.ll_download).performClick();
        waitFor(() -> snackbar().equals(details.getString(R.string.wallpaper_saved)));
        File saved = new File(android.os.Environment.getExternalStorageDirectory() + "/" + details.getString(R.string.app_name) + "/Wallpapers/w4.png");
        // A good save leaves a non-empty w4.png in the app's Wallpapers folder and raises the
        // download count of "4" to "1"; the third tap is refused as already saved.
        assertTrue(saved.length() > 0);
        waitFor(() -> AppState.wallpapers.get(1).getTotalDownloads().equals("1"));
        details.findViewById(R.id.ll_download).performClick();
        waitFor(() -> snackbar().equals(details.getString(R.string.wallpaper_already_saved)));
    }

    @Test
    public void shareOpensTheChooserWithTheFileAndSetOpensTheSetScreen() {
        details.findViewById(R.id.ll_share).performClick();
        // Share and set-as do not start their activity at once, so the test waits for it before
        // taking it.
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream is a content URI that ends with the saved w4.png.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/Wallpapers/w4.png"));
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        details.findViewById(R.id.ll_setas).performClick();
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        assertEquals(SetWallpaperActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // SetWallpaperActivity is built without the started intent; pressing set puts a system
        // wallpaper bitmap in the WallpaperManager shadow and shows the wallpaper_set toast.
        SetWallpaperActivity set = Robolectric.buildActivity(SetWallpaperActivity.class).setup().get();
        set.findViewById(R.id.button_set_wallpaper).performClick();
        assertNotNull(shadowOf(WallpaperManager.getInstance(set)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(set.getString(R.string.wallpaper_set), ShadowToast.getTextOfLatestToast());
        // With write permission denied, set-as asks for it instead, and the last permission
        // request names WRITE_EXTERNAL_STORAGE.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        details.findViewById(R.id.ll_setas).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(details).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void aTagSearchesAndTheImageOpensTheFullView() {
        // Tag 0 of wallpaper "4" is "lockers", which becomes AppState.searchQuery for
        // SearchWallActivity.
        tap(details.findViewById(R.id.rv_tags), 0);
        assertEquals(SearchWallActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertEquals("lockers", AppState.searchQuery);
        ViewPager pager = details.findViewById(R.id.vp_wall_details);
        // Every pager child's image is clicked, since the child index need not equal the page
        // position; a WallPaperViewActivity intent is then expected.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).findViewById(R.id.my_image_view).performClick();
        }
        Intent view = shadowOf(details).getNextStartedActivity();
        assertEquals(WallPaperViewActivity.class.getName(), view.getComponent().getClassName());
        WallPaperViewActivity full = Robolectric.buildActivity(WallPaperViewActivity.class, view).setup().get();
        assertNotNull(full.findViewById(R.id.iv_wall_view));
    }

    /**
     * Counts shown dialogs titled "Ad"; String.valueOf turns a missing title into "null", which
     * does not match.
     */
    private static int interstitialsShown() {
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown += "Ad".equals(String.valueOf(shadowOf(dialog).getTitle())) ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void adsShowWhenTheSettingsTurnThemOnAndInterstitialsEveryClickthTap() {
        // Banner and interstitials are turned on with click 2, on a details screen built without a
        // position.
        AppState.isBanner = true;
        AppState.isInter = true;
        AppState.click = 2;
        WallPaperDetailsActivity withAds = Robolectric.buildActivity(WallPaperDetailsActivity.class).setup().get();
        LinearLayout banner = withAds.findViewById(R.id.ll_adView);
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
        int before = interstitialsShown();
        // Two set-as taps with click 2 must show exactly one more "Ad" dialog than before.
        for (int tap = 0; tap < 2; tap++) {
            withAds.findViewById(R.id.ll_setas).performClick();
            waitFor(() -> shadowOf(withAds).peekNextStartedActivity() != null);
            assertEquals(SetWallpaperActivity.class.getName(), shadowOf(withAds).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(before + 1, interstitialsShown());
    }
}
