/*
 * Runs as an ApiTask with the given request body. read parses the server's reply and fills
 * AppState, and onPostExecute hands ApiTask's error code to the listener together with the status
 * and message read here. When status is "-1", only status and message are read and AppState is
 * left as it was. Keys are read with getString, getBoolean and getInt, so a missing or wrongly
 * typed key makes read throw partway through, after earlier AppState fields may already have
 * changed.
 */
package com.synevan.tasks;


import com.synevan.asynctask.ApiTask;
import com.synevan.listeners.AppDetailsListener;
import com.synevan.model.AboutInfo;
import com.synevan.utils.AppState;

import org.json.JSONObject;

import okhttp3.RequestBody;

/**
 * Loads the app details into AppState.about and the server's settings into AppState.
 */
public class AppDetailsTask extends ApiTask {
    private final AppDetailsListener listener;
    /**
     * Both start empty, so the listener gets empty strings if read never set them.
     */
    private String status = "", message = "";

    public AppDetailsTask(AppDetailsListener listener, RequestBody request) {
        super(request);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void read(JSONObject reply) throws Exception {
        status = reply.optString("status");
        message = reply.optString("msg");
        if (!status.equals("-1")) {
            // Only the first entry of the HD_WALLPAPER array is used.
            JSONObject item = reply.getJSONArray("HD_WALLPAPER").getJSONObject(0);
            AppState.about = new AboutInfo(item.getString("app_name"), item.getString("app_logo"),
                    item.getString("app_description"), item.getString("app_version"), item.getString("app_author"),
                    item.getString("app_contact"), item.getString("app_email"), item.getString("app_website"),
                    item.getString("app_privacy_policy"), item.getString("app_developed_by"));
            AppState.adPub = item.getString("publisher_id");
            AppState.adBanner = item.getString("banner_ad_id");
            AppState.adInter = item.getString("interstital_ad_id");
            // getBoolean accepts JSON booleans and also the strings "true" and "false" in any
            // case.
            AppState.isBanner = item.getBoolean("banner_ad");
            AppState.isInter = item.getBoolean("interstital_ad");
            // The key spellings here, including interstital, must match the server's keys exactly.
            AppState.click = item.getInt("interstital_ad_click");
            AppState.portraitEnabled = item.getBoolean("portrait");
            AppState.landscapeEnabled = item.getBoolean("landscape");
            AppState.squareEnabled = item.getBoolean("square");
            AppState.gifsEnabled = item.getBoolean("gif_on_off");
            AppState.colorsEnabled = item.getBoolean("color_on_off");
            AppState.isReportEnabled = item.getBoolean("report_on_off");
        }
    }

    @Override
    protected void onPostExecute(String errorCode) {
        listener.onResult(errorCode, status, message);
    }
}
