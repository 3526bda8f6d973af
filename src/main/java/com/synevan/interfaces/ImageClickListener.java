/*
 * Reports a tapped image's position together with a from string.
 */
package com.synevan.interfaces;

public interface ImageClickListener {
    void onImageClick(int position, String from);
}
