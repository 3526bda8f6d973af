package com.synevan.asynctask;


import com.synevan.interfaces.RateResultListener;

import org.json.JSONObject;

import okhttp3.RequestBody;

/**
 * Sends a rating. The listener gets "true" when the server answered, its message and the new
 * average; "false" and 0 when it could not be reached.
 */
public class ServerRequestTask extends ApiTask {
    private final RateResultListener listener;
    private final String ratingKey;
    private String message = "";
    private float rating = 0;

    public ServerRequestTask(RateResultListener listener, RequestBody request) {
        this(listener, request, "rate_avg");
    }

    protected ServerRequestTask(RateResultListener listener, RequestBody request, String ratingKey) {
        super(request);
        this.listener = listener;
        this.ratingKey = ratingKey;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void read(JSONObject reply) throws Exception {
        JSONObject item = reply.getJSONArray("HD_WALLPAPER").getJSONObject(0);
        message = item.optString("msg");
        rating = Float.parseFloat(item.getString(ratingKey));
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onEnd(result.equals("1") ? "true" : "false", message, rating);
    }
}
