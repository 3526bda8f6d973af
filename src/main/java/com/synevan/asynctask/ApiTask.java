package com.synevan.asynctask;

import android.os.AsyncTask;

import com.synevan.utils.AppState;
import com.synevan.utils.HttpClient;

import org.json.JSONObject;

import okhttp3.RequestBody;

/**
 * Posts one request to the API and hands its JSON reply to read: the result is "1" when the reply
 * was read, "0" when the server could not be reached or its reply could not be read.
 */
public abstract class ApiTask extends AsyncTask<String, String, String> {
    private final RequestBody request;

    protected ApiTask(RequestBody request) {
        this.request = request;
    }

    /** Reads the reply in the background; throws when it can't. */
    protected abstract void read(JSONObject reply) throws Exception;

    @Override
    protected String doInBackground(String... params) {
        try {
            read(new JSONObject(HttpClient.post(AppState.serverUrl, request)));
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }
}
