/*
 * Implemented by OfferwallView. OffersResponseHandler calls exactly one of these methods for each
 * response or failure.
 */
package com.jalreno.ads;

import org.json.JSONArray;

/**
 * Outcome of an offers request (OfferwallView.requestOffers), reported on the request thread.
 */
interface JsonListener {
    void onResult(JSONArray offers);
    void onError(String message);
}
