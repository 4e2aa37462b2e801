/*
 * Test helpers that stand in for the device and the system around the app. They read private
 * fields by name through reflection, build touch events with set coordinates, call renderer
 * callbacks on the test thread in place of the GL thread, and idle the main looper after steps
 * that post work. openSettings(true) resets EarthModel's static instance so the next model is read
 * from preferences.
 */
package com.beldaria.bluemarble;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.beldaria.glutils.wallpaper.GLESWallpaperService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The host's part that Robolectric leaves out: the GL thread's frames, a device that reports its
 * OpenGL ES version, and the system attaching the wallpaper engine through the service's binder.
 */
final class Host {

    static EarthView earthView(SettingsActivity activity) {
        // Expects EarthView to be the first child of frame_container.
        return (EarthView) ((FrameLayout) activity.findViewById(R.id.frame_container)).getChildAt(0);
    }

    static EarthRenderer renderer(EarthView view) {
        // Read by field name, so renaming the renderer field breaks every test that uses this.
        return ReflectionHelpers.getField(view, "renderer");
    }

    /** Waits until the GL thread has run every event queued on the view before now. */
    static void drainGlThread(EarthView view) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // Events on the GL thread run in order, so the latch counts down only after everything
        // queued before it; the wait stops after 10 s.
        view.queueEvent(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    /** Starts the settings screen as the launcher does, on a model freshly read from preferences. */
    static SettingsActivity openSettings(boolean freshModel) {
        if (freshModel) {
            // With false, the existing model is kept and the new screen attaches to it.
            ReflectionHelpers.setStaticField(EarthModel.class, "instance", null);
        }
        // setup() takes the activity through create, start, resume and visible; idling then runs
        // what those steps posted.
        final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(EarthModel.PREFS, Context.MODE_PRIVATE);
    }

    /** What the GL thread does with a new 1080x1920 surface, then the model's update and a frame. */
    static void frame(EarthRenderer renderer) {
        // Passes null GL10 and EGLConfig, which works only as long as the renderer does not use
        // them.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        // Runs the model update posted to the main looper so the frame draws with the new surface
        // size.
        shadowOf(Looper.getMainLooper()).idle();
        renderer.onDrawFrame(null);
    }

    static void reportGlEs(int version) {
        final ConfigurationInfo info = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower.
        info.reqGlEsVersion = version;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    /** Binds EarthWallpaperService and attaches an engine as the picker (preview) or the home screen does. */
    static IWallpaperEngine attachWallpaper(boolean preview) throws Exception {
        final EarthWallpaperService service = Robolectric.setupService(EarthWallpaperService.class);
        final IWallpaperService binder = IWallpaperService.Stub.asInterface(
                service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)));
        final IWallpaperEngine[] attached = new IWallpaperEngine[1];
        // A dynamic proxy answers every connection call with null and keeps only the engine passed
        // to attachEngine.
        final IWallpaperConnection connection = (IWallpaperConnection) Proxy.newProxyInstance(
                Host.class.getClassLoader(), new Class<?>[]{IWallpaperConnection.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("attachEngine")) {
                        attached[0] = (IWallpaperEngine) args[0];
                    }
                    return null;
                });
        // The engine is attached as a wallpaper window of 1080x1920 with no padding on the default
        // display; preview picks picker or home screen.
        binder.attach(connection, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview,
                1080, 1920, new Rect(), Display.DEFAULT_DISPLAY, 1, null);
        // Engine creation is posted to the main looper, so attached[0] is filled only after this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        return attached[0];
    }

    static MotionEvent finger(int action, float x, float y) {
        final long now = SystemClock.uptimeMillis();
        // A single-pointer event with no meta state, down and event time both now.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** Fingers on a horizontal line through 500,500, the first two span apart. */
    static MotionEvent fingers(int action, float span, int count) {
        final MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // For span 200, finger 0 is at x 400 and every other finger at x 600; with three or
            // more, the extra fingers share the second one's place.
            coords[i].x = 500 + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = 500;
        }
        final long now = SystemClock.uptimeMillis();
        // Meta and button state 0, precision 1 on both axes, device 0, no edge flags, source
        // touchscreen, no flags.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    static GLESWallpaperService.OpenGLES2Engine engine(IWallpaperEngine attached) {
        // Reads the framework wrapper's private mEngine field; the return type assumes the service
        // made an OpenGLES2Engine.
        return ReflectionHelpers.getField(attached, "mEngine");
    }

    static EarthRenderer renderer(GLESWallpaperService.OpenGLES2Engine engine) {
        // Null when the engine was created without a renderer, as on a device below ES 2.0.
        return ReflectionHelpers.getField(engine, "glesRenderer");
    }
}
