package com.synevan.interfaces;

/**
 * Replies that only carry a status: result "1" when the server answered, its success flag and
 * its message.
 */
public interface ForgotPasswordListener {
    void onStart();

    void onEnd(String result, String success, String message);
}
