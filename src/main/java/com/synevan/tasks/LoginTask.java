/*
 * Sends a login request through ApiTask and reports the outcome to a LoginListener. onStart fires
 * before the request. read takes the fields from the first element of the reply's "HD_WALLPAPER"
 * array. onPostExecute hands ApiTask's error code to the listener together with those fields,
 * which keep their starting values unless read filled them.
 */
package com.synevan.tasks;


import com.synevan.asynctask.ApiTask;
import com.synevan.listeners.LoginListener;

import org.json.JSONObject;

import okhttp3.RequestBody;

/**
 * Logs in: errorCode "1" when the server answered, then its success flag, message, user id and name.
 */
public class LoginTask extends ApiTask {
    private final LoginListener listener;
    /**
     * Starting values are what the listener receives when read did not set them: success "0" and
     * empty strings for the rest.
     */
    private String success = "0", message = "", userId = "", name = "";

    public LoginTask(LoginListener listener, RequestBody request) {
        super(request);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void read(JSONObject reply) throws Exception {
        // getJSONArray, getJSONObject and the getString calls below throw if the key or element is
        // missing, so a reply without "success" or "msg" fails read.
        JSONObject item = reply.getJSONArray("HD_WALLPAPER").getJSONObject(0);
        success = item.getString("success");
        message = item.getString("msg");
        // optString gives "" when the key is absent, as on a refused login, where the tests expect
        // an empty user id.
        userId = item.optString("user_id");
        name = item.optString("name");
    }

    @Override
    protected void onPostExecute(String errorCode) {
        listener.onResult(errorCode, success, message, userId, name);
    }
}
