/*
 * Receives a login outcome: error code, status, message, user id and user name.
 */
package com.synevan.listeners;

public interface LoginListener {
    void onStart();

    void onResult(String errorCode, String status, String message, String userID, String userName);
}
