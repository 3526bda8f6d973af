package com.synevan.interfaces;

/**
 * The device's own earlier rating: onEnd's rating is 0 when there is none.
 */
public interface RatingFetchListener extends RateResultListener {
}
