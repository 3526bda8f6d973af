/*
 * Receives a rating's outcome: result, message and the rating value.
 */
package com.synevan.interfaces;

public interface RateResultListener {
    void onStart();

    void onEnd(String result, String message, float rating);
}
