/*
 * Handles the server reply to a video request. A non-empty error, a missing field or an empty
 * video URL each end in events.onFail and onLoadAborted; a reply naming the package already held
 * only marks the video ready. A new package resets the parent, stores its fields, posts an
 * AdDataLoadTask to the main looper to rebuild the web view, and starts downloading the video
 * file.
 */
package com.jalreno.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class VideoResponseHandler implements ResponseCallback {
    final VideoInterstitial parent;
    final IVideoStateEvents events;
    final Context context;

    VideoResponseHandler(VideoInterstitial parent, IVideoStateEvents events, Context context) {
        this.parent = parent;
        this.events = events;
        this.context = context;
    }

    @Override
    public void onResponse(String response, int statusCode) {
        try {
            String errorMessage;
            JSONObject result = new JSONObject(response);
            // The error key must be present even on success; if it is missing, getString throws
            // and the JSONException path fails the load.
            errorMessage = result.getString("error");
            if (!errorMessage.isEmpty()) {
                Helpers.log(Log.ERROR, errorMessage);
                if (events != null) {
                    events.onFail(errorMessage);
                }
                parent.onLoadAborted();
                return;
            }
            // Same advertiser package as the one held: the earlier data is kept and nothing is
            // downloaded again.
            if (result.getString("package").equals(parent.packageName)) {
                parent.ready = true;
                parent.notifyIfReady();
                return;
            }

            parent.reset();

            parent.packageName = result.getString("package");
            parent.url = result.getString("url");
            // A JSON null comes back from getString as the text "null", so it is treated like an
            // empty URL.
            if (parent.url.equals("null") || parent.url.isEmpty()) {
                String message = "Video URL is empty";
                if (events != null) {
                    events.onFail(message);
                }
                parent.onLoadAborted();
                return;
            }
            // Each flag is true only when the server sends exactly "1".
            parent.invertLogotypeColor = result.getString("invertLogotypeColor").equals("1");
            parent.rawInterstitial = result.getString("isRawInterstitial").equals("1");

            String url = AdSdkCore.getApiUrl() + "video/request/i" +
                    "?packageAdv=" + parent.packageName +
                    "&packagePub=" + context.getPackageName() +
                    Helpers.buildQueryParams(context);
            // The web view is replaced on the main thread, as Android views require.
            new Handler(context.getMainLooper()).post(new AdDataLoadTask(this, url));

            // The download starts right after the post, without waiting for the web view.
            parent.startDownload(context, parent.url, "video.mp4", events);
        } catch (JSONException e) {
            e.printStackTrace();
            if (events != null) {
                events.onFail(e.getMessage());
            }
            parent.onLoadAborted();
        }
    }

    @Override
    public void onFailure(Throwable t) {
        t.printStackTrace();
        if (events != null) {
            events.onFail(t.getMessage());
        }
        parent.onLoadAborted();
    }
}
