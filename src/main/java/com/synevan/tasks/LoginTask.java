package com.synevan.tasks;

import android.os.AsyncTask;

import com.synevan.listeners.LoginListener;
import com.synevan.utils.AppState;
import com.synevan.utils.HttpClient;

import org.json.JSONObject;

import okhttp3.RequestBody;

/**
 * Logs in: errorCode "1" when the server answered, then its success flag, message, user id and name.
 */
public class LoginTask extends AsyncTask<String, String, String> {
    private final LoginListener listener;
    private final RequestBody request;
    private String success = "0", message = "", userId = "", name = "";

    public LoginTask(LoginListener listener, RequestBody request) {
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
            userId = item.optString("user_id");
            name = item.optString("name");
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String errorCode) {
        listener.onResult(errorCode, success, message, userId, name);
    }
}
