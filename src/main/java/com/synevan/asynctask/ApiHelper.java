package com.synevan.asynctask;

import android.os.AsyncTask;

import com.synevan.interfaces.ForgotPasswordListener;
import com.synevan.utils.AppState;
import com.synevan.utils.HttpClient;

import org.json.JSONObject;

import okhttp3.RequestBody;

/**
 * Requests whose reply is a status and a message (sign-up, forgot password, report).
 */
public class ApiHelper extends AsyncTask<String, String, String> {
    private final ForgotPasswordListener listener;
    private final RequestBody request;
    private String success = "0", message = "";

    public ApiHelper(ForgotPasswordListener listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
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
            success = item.getString("success");
            message = item.getString("msg");
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onEnd(result, success, message);
    }
}
