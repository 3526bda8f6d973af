/*
 * Fetches all of the Home screen's sections in one request and splits the first HD_WALLPAPER
 * object into featured, latest and popular wallpapers, categories and colours. Parsing and the
 * database writes both run inside read, on the background thread. The featured, category and
 * colour tables are cleared and refilled, latest rows are inserted, and popular stays in memory
 * only. onLoadFinished then receives ApiTask's result and all five lists.
 */
package com.synevan.asynctask;

import android.content.Context;

import com.synevan.interfaces.HomeLoadCallback;
import com.synevan.model.Category;
import com.synevan.model.ColorItem;
import com.synevan.model.Wallpaper;
import com.synevan.utils.AppState;
import com.synevan.utils.WallpaperDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.RequestBody;

/**
 * Loads Home's sections and keeps featured, latest, categories and colours in the local database
 * for Home offline.
 */
public class HomeLoadTask extends ApiTask {
    private final Context context;
    private final HomeLoadCallback callback;
    private final ArrayList<Wallpaper> featured = new ArrayList<>(), latest = new ArrayList<>(), popular = new ArrayList<>();
    private final ArrayList<Category> categories = new ArrayList<>();
    private final ArrayList<ColorItem> colors = new ArrayList<>();

    public HomeLoadTask(Context context, HomeLoadCallback callback, RequestBody request) {
        super(request);
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onLoadStart();
    }

    @Override
    protected void read(JSONObject reply) throws Exception {
        // Every section is required: a missing array throws, and ApiTask reports "0".
        JSONObject home = reply.getJSONArray("HD_WALLPAPER").getJSONObject(0);
        readWallpapers(home.getJSONArray("featured_wallpaper"), featured);
        readWallpapers(home.getJSONArray("latest_wallpaper"), latest);
        readWallpapers(home.getJSONArray("popular_wallpaper"), popular);
        JSONArray cats = home.getJSONArray("wallpaper_category");
        for (int i = 0; i < cats.length(); i++) {
            categories.add(parseCategory(cats.getJSONObject(i)));
        }
        JSONArray cols = home.getJSONArray("wallpaper_colors");
        for (int i = 0; i < cols.length(); i++) {
            JSONObject color = cols.getJSONObject(i);
            colors.add(new ColorItem(color.getString("color_id"), color.getString("color_name"), color.getString("color_code")));
        }
        // Writing starts only after every section has parsed, so a reply that fails to parse
        // throws before this point and leaves the stored data as it was.
        WallpaperDatabase database = new WallpaperDatabase(context);
        // Clearing first makes the stored featured rows match this reply only.
        database.clearTable("featured");
        for (Wallpaper wallpaper : featured) {
            database.insertWallpaperInto(wallpaper, "featured");
        }
        for (Wallpaper wallpaper : latest) {
            database.insertWallpaperInto(wallpaper, "latest");
        }
        database.clearCategories();
        for (Category category : categories) {
            database.insertCategory(category);
        }
        database.clearColors();
        for (ColorItem color : colors) {
            database.insertColor(color);
        }
    }

    /** A category as the server describes it; image paths become addresses on the server. */
    public static Category parseCategory(JSONObject cat) throws Exception {
        // Category image and thumbnail paths are prefixed with AppState.baseUrl to form full
        // addresses.
        return new Category(cat.getString("cid"), cat.getString("category_name"), AppState.baseUrl + cat.getString("category_image"),
                AppState.baseUrl + cat.getString("category_image_thumb"), cat.getString("category_total_wall"));
    }

    private void readWallpapers(JSONArray items, ArrayList<Wallpaper> into) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            // Uses WallpaperLoader's mapping, so Home items and paged items are built with the
            // same fields.
            into.add(WallpaperLoader.parseWallpaper(items.getJSONObject(i)));
        }
    }

    @Override
    protected void onPostExecute(String message) {
        callback.onLoadFinished(message, featured, latest, popular, categories, colors);
    }
}
