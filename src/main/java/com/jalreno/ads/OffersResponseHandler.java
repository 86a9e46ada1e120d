/*
 * Adapts HttpRequester's ResponseCallback to a JsonListener, so the listener gets either a parsed
 * array or an error text.
 */
package com.jalreno.ads;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Answer of an offers request (OfferwallView.requestOffers): a JSON array of offers. Anything
 * else, such as the error object of a refused request, is reported as an error.
 */
class OffersResponseHandler implements ResponseCallback {
    final JsonListener listener;

    OffersResponseHandler(JsonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(String response, int code) {
        JSONArray offers;
        try {
            offers = new JSONArray(response);
        } catch (JSONException e) {
            // The message carries the status code and the raw body, e.g. "Invalid offers response
            // (403): {...}".
            listener.onError("Invalid offers response (" + code + "): " + response);
            return;
        }
        listener.onResult(offers);
    }

    @Override
    public void onFailure(Throwable t) {
        // A null message from the throwable is passed on unchanged.
        listener.onError(t.getMessage());
    }
}
