/*
 * Receives a GIF list request's status fields and its parsed GIF items.
 */
package com.synevan.interfaces;

import com.synevan.model.GifItem;

import java.util.ArrayList;

public interface GifLoadCallback {
    void onStart();

    void onResult(String success, String response, String message, ArrayList<GifItem> gifs);
}
