/*
 * Receives a wallpaper list request's status, raw response, message and parsed wallpapers.
 */
package com.synevan.interfaces;

import com.synevan.model.Wallpaper;

import java.util.ArrayList;

public interface LoadCallback {
    void onStart();

    void onResult(String success, String response, String message, ArrayList<Wallpaper> wallpapers);
}
