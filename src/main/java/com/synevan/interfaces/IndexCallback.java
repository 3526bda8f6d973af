/*
 * Passes a tapped item's index; the fragments use it to open details.
 */
package com.synevan.interfaces;

public interface IndexCallback {
    void onIndexSelected(int index);
}
