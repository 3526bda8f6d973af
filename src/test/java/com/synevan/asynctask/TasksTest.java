/*
 * Runs each API task against ServerTest's server and checks what reaches its listener. Each helper
 * starts one task, blocks in waitFor until the callback has filled its slot in result, and returns
 * the callback's values joined into one string. The expected strings depend on the data the server
 * is set up with. Some tests call server.stop() and then check what the listener gets when the
 * server cannot be reached.
 */
package com.synevan.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.synevan.interfaces.ForgotPasswordListener;
import com.synevan.interfaces.GifLoadCallback;
import com.synevan.interfaces.HomeLoadCallback;
import com.synevan.interfaces.LoadCallback;
import com.synevan.interfaces.RateResultListener;
import com.synevan.interfaces.RatingFetchListener;
import com.synevan.listeners.AppDetailsListener;
import com.synevan.listeners.LoginListener;
import com.synevan.model.Category;
import com.synevan.model.ColorItem;
import com.synevan.model.GifItem;
import com.synevan.model.Wallpaper;
import com.synevan.tasks.AppDetailsTask;
import com.synevan.tasks.LoginTask;
import com.synevan.testing.ServerTest;
import com.synevan.utils.ActivityHelper;
import com.synevan.utils.AppState;
import com.synevan.utils.WallpaperDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class TasksTest extends ServerTest {
    private final ActivityHelper helper = new ActivityHelper(RuntimeEnvironment.getApplication());
    /**
     * Slots: 0 for login, app details and GIFs, 1 for status replies, 2 for rating, 3 for own
     * rating, 4 for wallpaper pages.
     */
    private final String[] result = new String[5];

    private RequestBody request(String method, int page, String device, String type, String search, String report, String post,
                                String rate, String email, String password, String ids) {
        // cat_id and name are always empty and report_type is always "wallpaper", which becomes
        // the first field of a stored report.
        return helper.buildRequest(method, page, device, type, search, report, post, rate, "", email, password, "", ids, "wallpaper");
    }

    private String login(String password) {
        new LoginTask(new LoginListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String errorCode, String status, String message, String userID, String name) {
                result[0] = errorCode + "|" + status + "|" + message + "|" + userID;
            }
        }, request("user_login", 0, "", "", "", "", "", "", "student@example.com", password, "")).execute();
        // login does not clear result[0] itself, so a test calling it twice resets the slot in
        // between.
        waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void loginTaskLogsInAndTheServerRefusesAWrongPassword() {
        // The fields are error code, success, message and user id: "1|1|Logged in|1" means the
        // server answered, the login succeeded and the user id is 1.
        assertEquals("1|1|Logged in|1", login("secret"));
        result[0] = null;
        assertEquals("1|0|E-mail or password is wrong|", login("wrong"));
    }

    @Test
    public void appDetailsTaskFillsAboutAndSettings() {
        // Setting the flag to true first means the assertFalse below proves the task overwrote it
        // from the server's settings.
        AppState.squareEnabled = true;
        new AppDetailsTask(new AppDetailsListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String errorCode, String status, String message) {
                result[0] = errorCode + status;
            }
        }, request("get_app_details", 0, "", "", "", "", "", "", "", "", "")).execute();
        waitFor(() -> result[0] != null);
        // "11" is error code "1" followed by status "1".
        assertEquals("11", result[0]);
        assertEquals("Class Wallpapers", AppState.about.getName());
        assertEquals("Synevan", AppState.about.getAuthor());
        assertFalse(AppState.squareEnabled);
        assertEquals(3, AppState.click);
    }

    /**
     * ForgotPasswordListener serves any reply made of a success flag and a message, so both the
     * forgot-password and report requests go through this helper.
     */
    private String status(RequestBody body) {
        result[1] = null;
        new ApiHelper(new ForgotPasswordListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String res, String success, String message) {
                result[1] = res + "|" + success + "|" + message;
            }
        }, body).execute();
        waitFor(() -> result[1] != null);
        return result[1];
    }

    @Test
    public void apiHelperCarriesStatusRepliesAndReportsReachTheServer() {
        assertEquals("1|0|No account has this e-mail", status(request("forgot_pass", 0, "", "", "", "", "", "", "nobody@example.com", "", "")));
        assertEquals("1|1|Thanks, your report was sent", status(request("user_report", 0, "", "", "", "ugly", "3", "", "", "", "1")));
        // The server stores the report as report type, post id, the user id carried in ids, and
        // the report text.
        assertEquals("wallpaper 3 1 ugly", String.join(" ", server.reports.get(0)));
        server.stop();
        // With the server stopped, the error code and success are both "0" and the message is
        // empty.
        assertEquals("0|0|", status(request("forgot_pass", 0, "", "", "", "", "", "", "student@example.com", "", "")));
    }

    private String rate(String device, String rate) {
        result[2] = null;
        new ServerRequestTask(new RateResultListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String res, String message, float rating) {
                result[2] = res + "|" + message + "|" + rating;
            }
        }, request("wallpaper_rate", 0, device, "", "", "", "2", rate, "", "", "")).execute();
        waitFor(() -> result[2] != null);
        return result[2];
    }

    private String ownRating(String device) {
        result[3] = null;
        new RatingFetchTask(new RatingFetchListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String res, String message, float rating) {
                result[3] = res + "|" + rating;
            }
        }, request("get_wallpaper_rate", 0, device, "", "", "", "2", "", "", "", "")).execute();
        waitFor(() -> result[3] != null);
        return result[3];
    }

    @Test
    public void ratingsCountOncePerDeviceAndEachDeviceReadsItsOwn() {
        // A device that has not rated the post reads 0.0.
        assertEquals("true|0.0", ownRating("phone-a"));
        assertEquals("true|Thanks for your rating|4.0", rate("phone-a", "4.0"));
        // A second rating from the same device is refused and the value stays at 4.0.
        assertEquals("true|You have already rated this|4.0", rate("phone-a", "1.0"));
        // Ratings 4 and 2 average to (4 + 2) / 2 = 3.0.
        assertEquals("true|Thanks for your rating|3.0", rate("phone-b", "2.0"));
        // phone-a still reads its own 4.0, not the 3.0 average.
        assertEquals("true|4.0", ownRating("phone-a"));
        server.stop();
        // Unreachable server: "false", an empty message and rating 0.0.
        assertEquals("false||0.0", rate("phone-c", "5.0"));
    }

    @Test
    public void homeLoadTaskGivesTheSectionsAndCachesThemForOffline() {
        final ArrayList<ArrayList<?>> sections = new ArrayList<>();
        new HomeLoadTask(RuntimeEnvironment.getApplication(), new HomeLoadCallback() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadFinished(String message, ArrayList<Wallpaper> featured, ArrayList<Wallpaper> latest, ArrayList<Wallpaper> popular,
                                       ArrayList<Category> categories, ArrayList<ColorItem> colors) {
                sections.add(featured);
                sections.add(latest);
                sections.add(popular);
                sections.add(categories);
                sections.add(colors);
            }
        }, request("get_home", 0, "", "Portrait", "", "", "", "", "", "", "")).execute();
        // The sections list stays empty until the callback adds all five sections at once, so one
        // non-empty check covers every section.
        waitFor(() -> !sections.isEmpty());
        assertEquals("1 3", ids(sections.get(0)));
        assertEquals("5 4 3 2 1", ids(sections.get(1)));
        assertEquals("3 1 5 2 4", ids(sections.get(2)));
        assertEquals(2, sections.get(3).size());
        assertEquals(3, sections.get(4).size());
        WallpaperDatabase database = new WallpaperDatabase(RuntimeEnvironment.getApplication());
        // The cached featured rows come back as 3 then 1 under the "id" sort, unlike the server's
        // order "1 3" above.
        assertEquals("3 1", ids(database.getSortedWallpapers("featured", "id", "Portrait", "")));
        assertEquals(2, database.getCategories().size());
        assertEquals("#2196F3", database.getColors().get(2).getHex());
    }

    /**
     * Only Wallpaper and GifItem are expected; any other element type fails the cast.
     */
    private static String ids(ArrayList<?> items) {
        StringBuilder ids = new StringBuilder();
        for (Object item : items) {
            ids.append(item instanceof Wallpaper ? ((Wallpaper) item).getId() : ((GifItem) item).getId()).append(' ');
        }
        return ids.toString().trim();
    }

    private String page(String method, int page, String colors) {
        result[4] = null;
        new WallpaperLoader(new LoadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String success, String response, String message, ArrayList<Wallpaper> wallpapers) {
                // success and response are joined without a separator, so "11:5 4 3" means success
                // "1", response "1", then the ids.
                result[4] = success + response + ":" + ids(wallpapers);
            }
        }, request(method, page, "", "Portrait", "", "", "", "", "", "", colors)).execute();
        waitFor(() -> result[4] != null);
        return result[4];
    }

    @Test
    public void wallpaperLoaderPagesUntilAnEmptyPageAndFiltersByColour() {
        // Five wallpapers at three per page: page 1 gives 5 4 3, page 2 gives 2 1, and page 3 is
        // empty but still succeeds.
        assertEquals("11:5 4 3", page("get_latest", 1, ""));
        assertEquals("11:2 1", page("get_latest", 2, ""));
        assertEquals("11:", page("get_latest", 3, ""));
        assertEquals("11:3 1 5", page("get_wallpaper_most_viewed", 1, ""));
        // Colour id "1" in ids keeps only wallpapers 3 and 1.
        assertEquals("11:3 1", page("get_latest", 1, "1"));
        // An unknown method still gives success "1", with response "-1" and no items.
        assertEquals("1-1:", page("no_such_method", 1, ""));
    }

    @Test
    public void gifLoaderReadsGifPagesWithAbsoluteImages() {
        final ArrayList<GifItem> loaded = new ArrayList<>();
        new GifLoader(new GifLoadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String success, String response, String message, ArrayList<GifItem> gifs) {
                result[0] = success;
                loaded.addAll(gifs);
            }
        }, request("get_gif_wallpaper_most_viewed", 1, "", "", "", "", "", "", "", "", "")).execute();
        waitFor(() -> result[0] != null);
        assertEquals("3 1 5", ids(loaded));
        // A relative image path is made absolute by prefixing AppState.baseUrl.
        assertEquals(AppState.baseUrl + "images/g3.png", loaded.get(0).getImage());
        assertTrue(loaded.get(0).getResolution().contains("X"));
    }
}
