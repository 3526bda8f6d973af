/*
 * Fetches one page of wallpapers and passes ApiTask's result, the reply's status and message, and
 * the parsed list to a LoadCallback. parseWallpaper is public and static, and HomeLoadTask uses it
 * too, so Home items are built the same way.
 */
package com.synevan.asynctask;


import com.synevan.interfaces.LoadCallback;
import com.synevan.model.Wallpaper;
import com.synevan.utils.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.RequestBody;

/**
 * One page of wallpapers. success is "1" when the server answered, response its status ("-1" for
 * a refused request) and message its text.
 */
public class WallpaperLoader extends ApiTask {
    private final LoadCallback callback;
    private final ArrayList<Wallpaper> wallpapers = new ArrayList<>();
    private String response = "", message = "";

    public WallpaperLoader(LoadCallback callback, RequestBody request) {
        super(request);
        this.callback = callback;
    }

    /** A wallpaper as the server describes it; image paths become addresses on the server. */
    public static Wallpaper parseWallpaper(JSONObject item) throws Exception {
        // All these keys are read with getString, so an item missing any one of them throws and
        // ApiTask reports "0"; both image paths are prefixed with AppState.baseUrl.
        Wallpaper wallpaper = new Wallpaper(item.getString("id"), item.getString("cat_id"), item.getString("category_name"),
                AppState.baseUrl + item.getString("wallpaper_image"), AppState.baseUrl + item.getString("wallpaper_image_thumb"),
                item.getString("wall_colors"), item.getString("total_views"), item.getString("total_rate"),
                item.getString("rate_avg"), item.getString("total_download"), item.getString("wall_tags"), item.getString("wall_type"));
        // Resolution and size are optional and become empty strings when absent.
        wallpaper.setRes(item.optString("resolution"));
        wallpaper.setSize(item.optString("size"));
        return wallpaper;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void read(JSONObject reply) throws Exception {
        // Status and message default to empty strings when missing.
        response = reply.optString("status");
        message = reply.optString("msg");
        JSONArray items = reply.getJSONArray("HD_WALLPAPER");
        for (int i = 0; i < items.length(); i++) {
            wallpapers.add(parseWallpaper(items.getJSONObject(i)));
        }
    }

    @Override
    protected void onPostExecute(String success) {
        // Runs on the UI thread; success is "1" only when the whole reply was read.
        callback.onResult(success, response, message, wallpapers);
    }
}
