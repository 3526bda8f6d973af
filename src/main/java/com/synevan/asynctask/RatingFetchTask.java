package com.synevan.asynctask;

import com.synevan.interfaces.RatingFetchListener;

import okhttp3.RequestBody;

/**
 * Asks for this device's earlier rating of one item.
 */
public class RatingFetchTask extends ServerRequestTask {

    public RatingFetchTask(RatingFetchListener listener, RequestBody request) {
        super(listener, request, "user_rate");
    }
}
