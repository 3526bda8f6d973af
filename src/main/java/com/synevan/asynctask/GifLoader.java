/*
 * Fetches one page of GIFs and hands them to a GifLoadCallback together with ApiTask's result and
 * the reply's status and message. Each entry of HD_WALLPAPER becomes a GifItem whose image path is
 * prefixed with AppState.baseUrl.
 */
package com.synevan.asynctask;


import com.synevan.interfaces.GifLoadCallback;
import com.synevan.model.GifItem;
import com.synevan.utils.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.RequestBody;

/**
 * One page of GIFs, reported like WallpaperLoader's.
 */
public class GifLoader extends ApiTask {
    private final GifLoadCallback callback;
    private final ArrayList<GifItem> gifs = new ArrayList<>();
    private String response = "", message = "";

    public GifLoader(GifLoadCallback callback, RequestBody request) {
        super(request);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void read(JSONObject reply) throws Exception {
        // optString gives an empty string for a missing status or message, so only a missing array
        // or item field makes the result "0".
        response = reply.optString("status");
        message = reply.optString("msg");
        JSONArray items = reply.getJSONArray("HD_WALLPAPER");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // Every field here is read with getString, so an item lacking any one of them throws
            // and ApiTask reports "0".
            GifItem gif = new GifItem(item.getString("id"), AppState.baseUrl + item.getString("gif_image"),
                    item.getString("total_views"), item.getString("total_rate"), item.getString("rate_avg"),
                    item.getString("total_download"), item.getString("gif_tags"));
            // Resolution and size are optional and become empty strings when absent.
            gif.setRes(item.optString("resolution"));
            gif.setSize(item.optString("size"));
            gifs.add(gif);
        }
    }

    @Override
    protected void onPostExecute(String success) {
        // Runs on the UI thread after the background read.
        callback.onResult(success, response, message, gifs);
    }
}
