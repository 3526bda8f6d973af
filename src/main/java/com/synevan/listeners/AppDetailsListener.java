/*
 * Receives the app details request's error code, status and message.
 */
package com.synevan.listeners;

public interface AppDetailsListener {
    void onStart();

    void onResult(String errorCode, String status, String message);
}
