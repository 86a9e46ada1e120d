/*
 * Lets libGDX code run inside Robolectric tests without a GL surface. headless() starts the
 * headless backend so that Gdx.app, files and natives exist. It then installs in Gdx a proxy GL
 * that records single-argument calls, plus a Graphics of a chosen size. Service and Menu capture
 * the listener that their real initialize would hand to libGDX, so the test calls create, resize
 * and render itself. batchInto swaps a recording Batch into that listener so draw order and sprite
 * positions can be asserted. threads and joinNew let a test wait for plain threads started by an
 * action.
 */
package com.jalreno.android.livewallpapers;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.jalreno.android.livewallpapers.libgdx.LibGDXWallpaperService;
import com.jalreno.android.livewallpapers.libgdx.menu.LibGDXMenu;

/**
 * libGDX under Robolectric: a GL stand-in, a screen-size Graphics stand-in and the headless backend (files, natives,
 * Gdx.app). The test thread then drives the listener (create, resize, render, input) as the backend would.
 */
public final class GdxTestSupport {
    private GdxTestSupport() {}

    /** The manifest's wallpaper service; libGDX's initialize (it needs a GL surface) only keeps the listener. */
    public static class Service extends LibGDXWallpaperService {
        public ApplicationListener listener;
        public AndroidApplicationConfiguration config;
        /**
         * Keeps the listener and configuration for the test to drive; nothing is started.
         */
        @Override public void initialize(ApplicationListener l, AndroidApplicationConfiguration c) { listener = l; config = c; }
    }

    /** The launcher activity; libGDX's initialize (it needs a GL surface) only keeps the listener, the TreeScreen it made. */
    public static class Menu extends LibGDXMenu {
        public ApplicationListener listener;
        @Override public void initialize(ApplicationListener l) { listener = l; }
    }

    /** GL calls with a single argument, as "name:arg" (for example "glClear:16640"). */
    public static final List<String> glCalls = Collections.synchronizedList(new ArrayList<>());

    /** A GL20/GL30 that answers 1 / true / "" and fills int queries with 1, enough for textures, shaders and batches. */
    public static GL20 gl() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class, GL30.class}, (p, m, a) -> {
            // Only one-argument calls are logged, for example glClear with its mask; calls with
            // several arguments leave no trace.
            if (a != null && a.length == 1) glCalls.add(m.getName() + ":" + a[0]);
            // Writes 1 at the buffer's current position without moving it, so queries such as
            // glGenTextures or glGetShaderiv read back a non-zero handle or status.
            if (a != null) for (Object o : a) if (o instanceof IntBuffer && ((IntBuffer) o).remaining() > 0) ((IntBuffer) o).put(((IntBuffer) o).position(), 1);
            Class<?> r = m.getReturnType();
            // Float queries answer 0 and every other return type gets null.
            return r == int.class ? (Object) 1 : r == boolean.class ? (Object) true : r == String.class ? "" : r == float.class ? (Object) 0f : null;
        });
    }

    /** Headless graphics report 0x0 and no GL: this one has a screen size and the GL stand-in. */
    public static class Screen extends MockGraphics {
        public int width, height;
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public int getBackBufferWidth() { return width; }
        @Override public int getBackBufferHeight() { return height; }
        /**
         * Returns whatever GL Gdx holds now, so a later change to Gdx.gl20 is seen here as well.
         */
        @Override public GL20 getGL20() { return Gdx.gl20; }
    }

    /** Starts the headless backend (its loop ends at once) and puts the GL and a width x height screen into Gdx. */
    public static Screen headless(int width, int height) throws InterruptedException {
        // The latch counts down in dispose, which runs after exit has ended the backend's loop, so
        // the test waits for that thread to finish before replacing Gdx fields.
        CountDownLatch ended = new CountDownLatch(1);
        new HeadlessApplication(new ApplicationAdapter() {
            @Override public void create() { Gdx.app.exit(); }
            @Override public void dispose() { ended.countDown(); }
        });
        // A backend that never reaches dispose fails the test instead of hanging it.
        if (!ended.await(20, TimeUnit.SECONDS)) throw new AssertionError("headless backend did not start");
        glCalls.clear();
        // Both Gdx.gl and Gdx.gl20 point to the same proxy, so calls through either are recorded.
        Gdx.gl = Gdx.gl20 = gl();
        Screen screen = new Screen();
        screen.width = width;
        screen.height = height;
        Gdx.graphics = screen;
        return screen;
    }

    /** A SpriteBatch that records the textures in the order they are drawn, and each sprite drawn by size. */
    public static class Batch extends SpriteBatch {
        public final List<String> order = new ArrayList<>();
        /** Sprite draws: texture name, centre x, centre y, alpha. */
        public final List<Object[]> sprites = new ArrayList<>();

        public static String name(Texture t) {
            // Textures that are not loaded from a file, such as those built from a Pixmap, are
            // named "?".
            return t.getTextureData() instanceof FileTextureData ? ((FileTextureData) t.getTextureData()).getFileHandle().name() : "?";
        }
        /**
         * SpriteBatch calls switchTexture only when the texture changes, so order lists each run
         * of one texture, not each draw.
         */
        @Override protected void switchTexture(Texture texture) {
            order.add(name(texture));
            super.switchTexture(texture);
        }
        @Override public void draw(Texture t, float x, float y, float w, float h) {
            // Stores the centre, not the corner: a 10x20 sprite drawn at (0,0) is recorded at
            // (5,10). Alpha is the batch colour's alpha at the moment of drawing.
            sprites.add(new Object[]{name(t), x + w / 2, y + h / 2, getColor().a});
            super.draw(t, x, y, w, h);
        }
        /** The sprites of one texture, each as {centre x, centre y, alpha}. */
        public List<float[]> of(String texture) {
            List<float[]> out = new ArrayList<>();
            // Keeps the drawing order, so index 0 is the first sprite drawn with that texture.
            for (Object[] s : sprites) if (s[0].equals(texture)) out.add(new float[]{(Float) s[1], (Float) s[2], (Float) s[3]});
            return out;
        }
        public void clear() { order.clear(); sprites.clear(); }
    }

    /** Puts a recording batch into the listener's private field spriteBatch, after the listener made its own (TreeScreen: in create; the wallpaper: in each resize). */
    public static Batch batchInto(Object listener) throws Exception {
        // getDeclaredField searches only the listener's own class, so the field must be declared
        // there, not inherited.
        Field f = listener.getClass().getDeclaredField("spriteBatch");
        f.setAccessible(true);
        Batch batch = new Batch();
        // Only the reference is replaced; the batch the listener made is not disposed.
        f.set(listener, batch);
        return batch;
    }

    /** The live threads now, to compare with after an action. */
    public static Set<Thread> threads() { return new HashSet<>(Thread.getAllStackTraces().keySet()); }

    /** Waits for the unnamed threads (new Thread(runnable)) started since the snapshot to end; tells how many. */
    public static int joinNew(Set<Thread> before) throws InterruptedException {
        int n = 0;
        // "Thread-" is the default name Java gives unnamed threads. Each join waits at most 5
        // seconds, and a thread still running afterwards is counted anyway.
        for (Thread t : threads()) if (!before.contains(t) && t.getName().startsWith("Thread-")) { t.join(5000); n++; }
        return n;
    }
}
