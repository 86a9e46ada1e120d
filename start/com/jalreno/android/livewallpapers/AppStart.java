/*
 * Runs the whole app inside one Robolectric test and prints what each part shows, in a fixed
 * order: ad server, launcher, settings, wallpaper. The server is started first because the
 * settings screen contacts it while it is being set up, and the settings step waits on the
 * server's request log. The launcher and wallpaper steps share one pattern: build the component,
 * take its libGDX listener, set a 1080 x 1920 headless size, create it, route its drawing into a
 * GdxTestSupport batch, render one frame, and print that batch. The screenshot step runs only
 * under native graphics, and any failure there is printed instead of stopping the run.
 */
package com.jalreno.android.livewallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;

import com.jalreno.android.livewallpapers.libgdx.menu.TreeScreen;
import com.jalreno.android.livewallpapers.newyearseve.NewYearsEveWallpaper;
import com.jalreno.android.livewallpapers.newyearseve.WallpaperSettings;

import adserver.AdServer;

/**
 * The start command (README): runs the app under Robolectric, its host here, with the stand-in ad server, and prints
 * what the launcher activity, the settings screen and the wallpaper show. GL is stood in for (GdxTestSupport), so the
 * libGDX scenes are described by what they draw. Where Robolectric's native graphics runs (-Drobolectric.graphicsMode=NATIVE,
 * which start/run passes on x86_64), the settings screen is also saved as target/screens/settings.png.
 * Not part of the test suite: start/run runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // ensureStarted returns the one shared server on port 8089, so repeated runs in other
        // sandboxes do not fight over the port.
        AdServer server = AdServer.ensureStarted();
        System.out.println("== stand-in ad server at " + server.baseUrl);
        launcher();
        settings(server);
        wallpaper();
    }

    private void launcher() throws Exception {
        System.out.println("== launcher activity (LibGDXMenu -> TreeScreen)");
        // Only create() is run, which is enough for the activity to pick its listener and possibly
        // show the promoter dialog.
        GdxTestSupport.Menu menu = Robolectric.buildActivity(GdxTestSupport.Menu.class).create().get();
        // getLatestDialog gives null when no dialog was shown; the null check below covers that.
        AlertDialog promoter = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("  promoter dialog: " + (promoter != null && promoter.isShowing() ? "shown" : "not shown (first launches)"));
        TreeScreen screen = (TreeScreen) menu.listener;
        System.out.println("  listener: " + screen.getClass().getSimpleName());
        // The headless size is set before create(), the first call into the screen, and the same
        // 1080 x 1920 is then passed to resize.
        GdxTestSupport.headless(1080, 1920);
        screen.create();
        GdxTestSupport.Batch batch = GdxTestSupport.batchInto(screen);
        screen.resize(1080, 1920);
        screen.render();
        System.out.println("  draws, in order: " + String.join(", ", batch.order) + " (" + batch.sprites.size() + " sprites)");
    }

    private void settings(AdServer server) {
        System.out.println("== settings screen (WallpaperSettings), with ads");
        WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
        // Up to 100 rounds of idle(), each running the main looper and then sleeping 50 ms, so
        // about 5 s at most; the loop stops as soon as the server has logged an init request.
        for (int i = 0; i < 100 && server.requests("init").isEmpty(); i++) idle();
        // Twenty more rounds (about 1 s) are always run, so work posted after the init answer,
        // such as the banner, gets to run before the screen is read.
        for (int i = 0; i < 20; i++) idle();
        PreferenceScreen prefs = settings.getPreferenceScreen();
        for (int i = 0; i < prefs.getPreferenceCount(); i++) {
            Preference p = prefs.getPreference(i);
            System.out.println("  " + p.getTitle() + (p.getSummary() != null ? " - " + p.getSummary() : "") + (p.isEnabled() ? "" : " (disabled)"));
        }
        View adview = settings.findViewById(com.jalreno.android.livewallpapers.newyearseve.R.id.adview);
        // instanceof is false for a missing view, so a null adview also prints "nothing".
        System.out.println("  banner container holds: " + (adview instanceof ViewGroup && ((ViewGroup) adview).getChildCount() > 0
                ? ((ViewGroup) adview).getChildAt(0).getClass().getSimpleName() : "nothing"));
        System.out.println("  ad server saw: " + server.log.size() + " requests, paths " + paths(server));
        screenshot(settings, "settings");
    }

    private void wallpaper() throws Exception {
        System.out.println("== live wallpaper (LibGDXWallpaperService -> NewYearsEveWallpaper)");
        GdxTestSupport.Service service = Robolectric.buildService(GdxTestSupport.Service.class).create().get();
        // onCreateApplication is called by hand after create(); listener and config are read only
        // after it.
        service.onCreateApplication();
        NewYearsEveWallpaper wallpaper = (NewYearsEveWallpaper) service.listener;
        System.out.println("  listener: " + wallpaper.getClass().getSimpleName() + ", touch events "
                + (service.config.getTouchEventsForLiveWallpaper ? "on" : "off"));
        GdxTestSupport.headless(1080, 1920);
        wallpaper.create();
        wallpaper.resize(1080, 1920);
        // Unlike the launcher, the batch is swapped in after resize, just before the single
        // render.
        GdxTestSupport.Batch batch = GdxTestSupport.batchInto(wallpaper);
        wallpaper.render();
        System.out.println("  draws, in order: " + String.join(", ", batch.order) + " (" + batch.sprites.size() + " sprites)");
        System.out.println("  beads: " + batch.of("shine.png").size() + ", snowflakes: " + batch.of("snowflake.png").size());
    }

    private static String paths(AdServer server) {
        // The TreeSet makes the printed paths sorted and free of duplicates, however many requests
        // shared a path.
        java.util.Set<String> paths = new java.util.TreeSet<>();
        for (AdServer.Request r : server.log) paths.add(r.path);
        return paths.toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // An interrupt during the sleep is not swallowed: the flag is set again for the caller.
        try { Thread.sleep(50); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    private static void screenshot(Activity activity, String name) {
        // The graphics mode comes from the run's configuration, which start/run sets through the
        // system property named above.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("  no screenshot: Robolectric's native graphics is off on this machine");
            return;
        }
        try {
            View root = activity.getWindow().getDecorView();
            // The decor view is measured and laid out at exactly 1080 x 1920 by hand, since
            // nothing has sized it for drawing into a bitmap.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens/" + name + ".png");
            // mkdirs creates target/screens if needed. Its result is not checked, so a failure
            // surfaces only when the stream is opened.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so Android ignores the quality argument of 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  screenshot: " + file);
        } catch (Throwable e) {
            System.out.println("  no screenshot: " + e);
        }
    }
}
