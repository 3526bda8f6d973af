package com.synevan.asynctask;

import android.os.AsyncTask;

import com.synevan.interfaces.RateResultListener;
import com.synevan.utils.AppState;
import com.synevan.utils.HttpClient;

import org.json.JSONObject;

import okhttp3.RequestBody;

/**
 * Sends a rating. The listener gets "true" when the server answered, its message and the new
 * average; "false" and 0 when it could not be reached.
 */
public class ServerRequestTask extends AsyncTask<String, String, String> {
    private final RateResultListener listener;
    private final RequestBody request;
    private final String ratingKey;
    private String message = "";
    private float rating = 0;

    public ServerRequestTask(RateResultListener listener, RequestBody request) {
        this(listener, request, "rate_avg");
    }

    protected ServerRequestTask(RateResultListener listener, RequestBody request, String ratingKey) {
        this.listener = listener;
        this.request = request;
        this.ratingKey = ratingKey;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            JSONObject item = new JSONObject(HttpClient.post(AppState.serverUrl, request))
                    .getJSONArray("HD_WALLPAPER").getJSONObject(0);
            message = item.optString("msg");
            rating = Float.parseFloat(item.getString(ratingKey));
            return "true";
        } catch (Exception e) {
            e.printStackTrace();
            return "false";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onEnd(result, message, rating);
    }
}
