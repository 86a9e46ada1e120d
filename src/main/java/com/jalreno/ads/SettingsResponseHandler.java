/*
 * Handles a reply that refreshes remote settings. Once handleInitResponse accepts it and an
 * activity still exists, the JSON goes to applySettings. Unlike InitResponseHandler, it has no
 * listener and reads no error field, and on bad JSON or a failed request it only unregisters
 * receivers and logs.
 */
package com.jalreno.ads;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class SettingsResponseHandler implements ResponseCallback {
    final AdSdkCore controller;

    SettingsResponseHandler(AdSdkCore controller) {
        this.controller = controller;
    }

    @Override
    public void onResponse(String content, int statusCode) {
        try {
            // A null listener means nobody is told of a rejected reply.
            if (!controller.handleInitResponse(content, statusCode, null)) {
                return;
            }

            if (controller.activity == null) {
                return;
            }

            JSONObject response = new JSONObject(content);

            controller.applySettings(response);
            Log.i("AdJalreno SDK", "Obtaining remote settings is completed");
        } catch (JSONException e) {
            Helpers.log(Log.ERROR, "Invalid response");
            controller.unregisterReceivers();
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Throwable error) {
        controller.unregisterReceivers();
        error.printStackTrace();
    }
}
