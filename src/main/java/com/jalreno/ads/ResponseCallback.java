/*
 * Result callback for HttpRequester: either a body with its status code, or an error.
 */
package com.jalreno.ads;

interface ResponseCallback {
    void onResponse(String response, int code);
    void onFailure(Throwable t);
}
