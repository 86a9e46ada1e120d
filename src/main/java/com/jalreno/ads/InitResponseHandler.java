/*
 * Handles the server's reply to SDK initialisation. Once AdSdkCore.handleInitResponse accepts the
 * raw reply, the JSON is read. A critical error unregisters receivers and reports failure, and a
 * non-critical one is only logged. Otherwise the app id, country code and remote settings are
 * stored before the listener hears of success. Bad JSON or a failed request also unregisters
 * receivers and reports an error, and the listener may be null throughout.
 */
package com.jalreno.ads;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class InitResponseHandler implements ResponseCallback {
    final AdSdkCore controller;
    final IInitSDKEvents listener;

    InitResponseHandler(AdSdkCore controller, IInitSDKEvents listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public void onResponse(String content, int statusCode) {
        try {
            // When handleInitResponse returns false, nothing below runs and the listener is not
            // called here.
            if (!controller.handleInitResponse(content, statusCode, listener)) {
                return;
            }

            JSONObject response = new JSONObject(content);

            // getString throws when the key is missing, which lands in the JSONException branch;
            // an empty string means no error.
            String errorMessage = response.getString("error");
            if (!errorMessage.isEmpty()) {
                // Only a critical error stops initialisation; a non-critical one falls through to
                // the success path.
                boolean isCritical = response.getBoolean("isCriticalError");
                if (isCritical) {
                    Helpers.log(Log.ERROR, errorMessage);
                    controller.unregisterReceivers();
                    if (listener != null) {
                        listener.onError(errorMessage);
                    }
                    return;
                }
                Log.w("AdJalreno SDK", errorMessage);
            }

            // Checked before any state is written, so a lost activity leaves appId, country code
            // and settings untouched.
            if (controller.activity == null) {
                if (listener != null) {
                    listener.onError("Thread has been interrupted");
                }
                return;
            }

            AdSdkCore.initializedInstance = AdSdkCore.instance;
            controller.appId = response.getInt("id");

            PrefsStore.setCountryCode(controller.activity, response.getString("countryCode"));

            controller.applySettings(response);
            Log.i("AdJalreno SDK", "Initializing is completed");

            if (listener != null) {
                listener.onSuccess();
            }
        } catch (JSONException e) {
            // Any missing or mistyped field, including id or countryCode, ends here with receivers
            // unregistered.
            Helpers.log(Log.ERROR, "Invalid response");
            e.printStackTrace();
            controller.unregisterReceivers();
            if (listener != null) {
                listener.onError(e.getMessage());
            }
        }
    }

    @Override
    public void onFailure(Throwable throwable) {
        throwable.printStackTrace();
        controller.unregisterReceivers();
        if (listener != null) {
            listener.onError(throwable.getMessage());
        }
    }
}
