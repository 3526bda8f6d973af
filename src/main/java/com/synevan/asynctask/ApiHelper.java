/*
 * Posts a request through ApiTask and reads the first object of the reply's HD_WALLPAPER array for
 * its success flag and message. The listener's onStart runs before the request. Its onEnd runs
 * afterwards with ApiTask's result, the flag and the message; if nothing was read, the defaults
 * "0" and an empty message are passed.
 */
package com.synevan.asynctask;


import com.synevan.interfaces.ForgotPasswordListener;

import org.json.JSONObject;

import okhttp3.RequestBody;

/**
 * Requests whose reply is a status and a message (sign-up, forgot password, report).
 */
public class ApiHelper extends ApiTask {
    private final ForgotPasswordListener listener;
    private String success = "0", message = "";

    public ApiHelper(ForgotPasswordListener listener, RequestBody request) {
        super(request);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void read(JSONObject reply) throws Exception {
        // getString throws when either key is missing, and ApiTask then reports "0".
        JSONObject item = reply.getJSONArray("HD_WALLPAPER").getJSONObject(0);
        success = item.getString("success");
        message = item.getString("msg");
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onEnd(result, success, message);
    }
}
