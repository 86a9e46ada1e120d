/*
 * Full-screen activity for one SDK ad. onCreate reads the type and orientation from the intent,
 * makes itself the SDK's current activity and builds the chosen layout in a FrameLayout root. For
 * video, MediaPlayer callbacks start the countdown and switch to the end page, and pause and
 * resume keep the playback position. finish() is the single exit: it runs onAdClosed exactly once,
 * which refills the used manager, hands the SDK back to the host and runs the pending callback.
 */
package com.jalreno.ads;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Shows one full-screen ad over the app, chosen by the int extra "type": 1 video, 2 interstitial,
 * 3 offerwall (with the String extra "title"). It keeps the orientation of the app's activity
 * (extra "orientation"). While it is shown it is the SDK's current activity; closing it hands the
 * SDK back to the app's activity, allows the next ad and runs pendingAction once.
 */
public class AdJalrenoActivity extends Activity implements View.OnClickListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * The onClose of the show call (may be null); run once after the ad closes.
     */
    static Runnable pendingAction;

    /**
     * 1 video, 2 interstitial, 3 offerwall; any other value, including 0 when the extra is
     * missing, finishes at once.
     */
    private int type;
    /**
     * The SDK's current activity when the ad opened; it is current again after the ad.
     */
    private Activity hostActivity;
    /**
     * Every ad view is added here; preloaded pages go in at index 0 so the buttons stay above
     * them.
     */
    private FrameLayout root;
    /**
     * Null for the offerwall, whose header carries its own close control; onBackPressed depends on
     * that null.
     */
    private TextView closeButton;
    /**
     * Null unless type is 1; pause, resume and onAdClosed check it before touching the video.
     */
    private VideoView videoView;
    private CircleProgressView progressView;
    private ImageView logoView;
    /**
     * The video has ended (or was skipped or failed) and its end page is shown.
     */
    private boolean endPageShown;
    /**
     * Where a video paused with the activity resumes, 0 when it is not paused.
     */
    private int videoPosition;
    /**
     * Makes onAdClosed run once even when finish is reached twice, for example from showEndPage
     * after an earlier close path.
     */
    private boolean closed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", 0);
        // A missing extra counts as portrait, and any value other than landscape also becomes
        // portrait.
        int orientation = getIntent().getIntExtra("orientation", Configuration.ORIENTATION_PORTRAIT);
        setRequestedOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AdSdkCore core = AdSdkCore.instance;
        // Without an SDK (a process restarted by the system) there is no ad to show.
        if (core == null) {
            finish();
            return;
        }
        // Stored before setCurrentActivity replaces it, so onAdClosed can hand the SDK back to
        // this activity.
        hostActivity = core.activity;
        core.setCurrentActivity(this);
        root = new FrameLayout(this);
        setContentView(root);
        switch (type) {
            case 1:
                showVideo(core.videoManager);
                break;
            case 2:
                showInterstitial(core.interstitialManager);
                break;
            case 3:
                showOfferwall(getIntent().getStringExtra("title"));
                break;
            default:
                // For an unknown type, finish still runs onAdClosed, which restores the host
                // activity and runs pendingAction.
                finish();
        }
    }

    /**
     * The downloaded video plays full screen with the countdown at the top left and the logo at
     * the bottom right (white when the answer asked for an inverted logo). The close button at the
     * top right shows from the start when the video can be skipped, otherwise once the countdown
     * has run out. After the video the preloaded end page is shown.
     */
    private void showVideo(VideoInterstitial video) {
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        logoView = new ImageView(this);
        logoView.setImageDrawable(Helpers.createLogoDrawable(this, video.invertLogotypeColor));
        // A 70 by 20 dp logo, 10 dp from the bottom-right corner.
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(Utils.dpToPx(70), Utils.dpToPx(20),
                Gravity.BOTTOM | Gravity.RIGHT);
        logoParams.bottomMargin = Utils.dpToPx(10);
        logoParams.rightMargin = Utils.dpToPx(10);
        root.addView(logoView, logoParams);

        progressView = new CircleProgressView(this, Utils.dpToPx(40));
        // Shown once the countdown starts.
        progressView.setVisibility(View.INVISIBLE);
        // A 40 dp circle, 10 dp from the top-left corner.
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(Utils.dpToPx(40), Utils.dpToPx(40),
                Gravity.TOP | Gravity.LEFT);
        progressParams.topMargin = Utils.dpToPx(10);
        progressParams.leftMargin = Utils.dpToPx(10);
        root.addView(progressView, progressParams);

        closeButton = createCloseButton();
        // GONE also makes the back key do nothing, through the check in onBackPressed.
        closeButton.setVisibility(AdJalrenoSDK.canSkipVideo() ? View.VISIBLE : View.GONE);
        root.addView(closeButton);
        // The listener is created after the close button exists, because it is handed that button.
        progressView.listener = new CountdownListener(progressView, closeButton);

        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        // Preparation is asynchronous and ends in onPrepared or onError.
        videoView.setVideoPath(video.getVideoPath());
        // VideoView keeps the start request and begins playback once the video is prepared.
        videoView.start();
    }

    private void showInterstitial(InterstitialWebView interstitial) {
        // With no preloaded page the ad closes at once; onAdClosed still runs the pending
        // callback.
        if (interstitial.webView == null) {
            finish();
            return;
        }
        root.setBackgroundColor(Color.WHITE);
        // The page is added before the close button, so the button draws over it.
        showPage(interstitial.webView);
        closeButton = createCloseButton();
        root.addView(closeButton);
    }

    /**
     * The offerwall panel with its header; the header's close button closes the activity.
     */
    private void showOfferwall(String title) {
        root.setBackgroundColor(Color.WHITE);
        // This activity is passed as the click listener, so the header's close control goes
        // through onClick, and for type 3 close() finishes.
        root.addView(OfferwallView.createHeaderView(this, title, -1, this));
    }

    /**
     * Puts a preloaded page under the buttons. The page stays with its manager; onDestroy only
     * takes it out of this window again.
     */
    private void showPage(WebView page) {
        // A WebView can have only one parent, so it is detached from any earlier one before being
        // added here.
        ViewGroup parent = (ViewGroup) page.getParent();
        if (parent != null) {
            parent.removeView(page);
        }
        // Forced visible, whatever visibility the page was left in.
        page.setVisibility(View.VISIBLE);
        // Index 0 puts the page under every other child; in the video case the logo and close
        // button, added earlier, stay on top.
        root.addView(page, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private TextView createCloseButton() {
        TextView button = new TextView(this);
        int size = Utils.dpToPx(36);
        // A 36 dp round button, 10 dp from the top-right corner.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT);
        params.topMargin = Utils.dpToPx(10);
        params.rightMargin = Utils.dpToPx(10);
        button.setLayoutParams(params);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0x80000000);
        button.setBackground(background);
        button.setText("\u2715");
        button.setTextColor(Color.WHITE);
        button.setTextSize(18);
        button.setGravity(Gravity.CENTER);
        // The description lets screen readers announce a button that shows only a glyph.
        button.setContentDescription("Close");
        button.setOnClickListener(this);
        return button;
    }

    /**
     * Ends the video part: playback and countdown stop and the end page shows with the close
     * button. A raw interstitial page is shown without the logo. Without a page the ad closes.
     */
    private void showEndPage() {
        // Guards against both completion and an error arriving, or a skip followed by completion.
        if (endPageShown) {
            return;
        }
        endPageShown = true;
        // Playback stops before the page shows, so no audio continues under it.
        videoView.stopPlayback();
        videoView.setVisibility(View.GONE);
        progressView.cancel();
        progressView.setVisibility(View.GONE);
        // Read through the static instance; video.webView is the end page prepared with the video.
        VideoInterstitial video = AdSdkCore.instance.videoManager;
        if (video.webView == null) {
            // finish here runs onAdClosed, which treats the video as used, just as a normal close
            // does.
            finish();
            return;
        }
        root.setBackgroundColor(Color.WHITE);
        showPage(video.webView);
        if (video.rawInterstitial) {
            logoView.setVisibility(View.GONE);
        }
        // Visible now in every case, so both the button and back close the ad from the end page.
        closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * During the video, closing skips to the end page; otherwise the ad closes.
     */
    private void close() {
        // Example: type 1 with the video playing and a skippable button; the first tap shows the
        // end page and a second tap finishes.
        if (type == 1 && !endPageShown) {
            showEndPage();
            return;
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        close();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the close button is not offered (an unskippable video).
        if (closeButton != null && closeButton.getVisibility() != View.VISIBLE) {
            return;
        }
        // Reached for the offerwall (null button), for interstitials and whenever the button is
        // visible.
        close();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Prepared again when the surface comes back after a pause; the countdown starts once.
        if (progressView.initialValue == 0) {
            // The duration in ms is rounded up to whole seconds: 15001 ms gives (15001 + 999) /
            // 1000 = 16.
            progressView.start((videoView.getDuration() + 999) / 1000);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        showEndPage();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // An error is logged and treated as the end of the video, so the user still gets the end
        // page or the ad closes.
        Helpers.log(Log.ERROR, "Cannot play the video (" + what + ", " + extra + ")");
        showEndPage();
        // Returning true marks the error as handled, so VideoView shows no error dialog and the
        // completion listener is not called for it.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a playing video is saved; otherwise videoPosition stays 0, which onResume reads as
        // nothing to resume.
        if (videoView != null && !endPageShown && videoView.isPlaying()) {
            // The position is saved before pausing because VideoView releases its player when its
            // surface goes away.
            videoPosition = videoView.getCurrentPosition();
            videoView.pause();
            progressView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An ad is shown (again, after the store), so one click may be tracked again.
        AdSdkCore.redirectAllowed = true;
        if (videoView != null && !endPageShown && videoPosition > 0) {
            // Seeking and then starting resumes at the saved point; the player is prepared again,
            // which is why onPrepared checks initialValue.
            videoView.seekTo(videoPosition);
            videoView.start();
            progressView.resume();
            // Reset so a later resume does not seek again.
            videoPosition = 0;
        }
    }

    @Override
    public void finish() {
        // finish is reached from onCreate, showInterstitial, showEndPage and close; the flag makes
        // the cleanup run once.
        if (!closed) {
            closed = true;
            onAdClosed();
        }
        super.finish();
    }

    /**
     * Runs once, when the ad starts to close: a shown video is used up (in persistent mode the
     * next one is requested), a shown interstitial is replaced by a new one, the app's activity is
     * the SDK's current one again, the next ad may show, and pendingAction runs.
     */
    private void onAdClosed() {
        // Playback and countdown stop even when the ad is closed mid-video.
        if (videoView != null) {
            videoView.stopPlayback();
            progressView.cancel();
        }
        AdSdkCore core = AdSdkCore.instance;
        // A null core or host (onCreate ended early) skips the refill and the hand-back.
        if (core != null && hostActivity != null) {
            if (type == 1) {
                core.videoManager.cancel();
                if (core.videoManager.isPersistentMode() && AdJalrenoSDK.areVideosAvailable()) {
                    core.videoManager.request(hostActivity, null);
                }
            } else if (type == 2 && InterstitialWebView.isEnabled() && AdJalrenoSDK.areInterstitialsAvailable()) {
                core.interstitialManager.load(hostActivity);
            }
            // After the refills, later SDK calls use the host activity again.
            core.setCurrentActivity(hostActivity);
        }
        // Cleared even without a core, so an ad that failed to start does not block later ads.
        AdSdkCore.adShowing = false;
        // Cleared before running, so an action that shows another ad can set a new pendingAction
        // without it being wiped.
        Runnable action = pendingAction;
        pendingAction = null;
        if (action != null) {
            action.run();
        }
    }

    @Override
    protected void onDestroy() {
        if (root != null) {
            // Removing the children detaches any manager-owned WebView, so it can be added to the
            // next ad window.
            root.removeAllViews();
        }
        super.onDestroy();
    }
}
