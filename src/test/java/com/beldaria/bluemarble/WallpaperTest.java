/*
 * Tests the live wallpaper engine reached through the service's binder, as Host.attachWallpaper
 * sets it up. It checks that only ES 2.0 devices get a renderer, that the preview takes drags and
 * pinches and the home screen does not, that visibility pauses and resumes the GL view, and that
 * destroying the engine saves the orientation. A @Before step clears EarthModel's static instance,
 * and the shadow's static call list is cleared after attaching.
 */
package com.beldaria.bluemarble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.service.wallpaper.IWallpaperEngine;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.beldaria.glutils.wallpaper.GLESWallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /** Records what the engine asks of its GL view, whose pause and resume Robolectric makes no-ops. */
    @Implements(GLSurfaceView.class)
    public static class ShadowRecordingGLSurfaceView extends ShadowGLSurfaceView {
        static final List<String> calls = new ArrayList<>();

        /**
         * Replaces pause and resume with records so their order can be checked.
         */
        @Implementation
        protected void onPause() {
            calls.add("pause");
        }

        @Implementation
        protected void onResume() {
            calls.add("resume");
        }
    }

    @Before
    public void freshModel() {
        ReflectionHelpers.setStaticField(EarthModel.class, "instance", null);
    }

    @Test
    public void engineGetsARendererOnlyOnAnEs2Device() {
        // In reqGlEsVersion form these are 2.0 and then 1.0; each pass makes a new service and
        // engine.
        for (int version : new int[]{0x20000, 0x10000}) {
            Host.reportGlEs(version);
            final GLESWallpaperService.OpenGLES2Engine engine = (GLESWallpaperService.OpenGLES2Engine)
                    Robolectric.setupService(EarthWallpaperService.class).onCreateEngine();
            // Called by hand because this engine is not attached through the binder.
            engine.onCreate(engine.getSurfaceHolder());
            assertEquals(version >= 0x20000, Host.renderer(engine) != null);
        }
    }

    @Test
    public void previewTakesDragsAndPinchesAndTheHomeScreenTakesNone() throws Exception {
        Host.reportGlEs(0x20000);
        final IWallpaperEngine preview = Host.attachWallpaper(true);
        final GLESWallpaperService.OpenGLES2Engine engine = Host.engine(preview);
        final WindowManager.LayoutParams window = ReflectionHelpers.getField(engine, "mLayout");
        // FLAG_NOT_TOUCHABLE is clear, so the preview window takes touches.
        assertEquals(0, window.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        final EarthModel model = (EarthModel) Host.renderer(engine).getModel();

        send(preview, Host.finger(MotionEvent.ACTION_DOWN, 100, 100));
        send(preview, Host.finger(MotionEvent.ACTION_MOVE, 180, 100));
        send(preview, Host.finger(MotionEvent.ACTION_UP, 180, 100));
        // An 80 px rightward drag adds 5 to the azimuth, as on the settings screen.
        assertEquals(5f, model.earthPrefs.azimuth, 1e-4f);

        send(preview, Host.fingers(MotionEvent.ACTION_DOWN, 200, 1));
        send(preview, Host.fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 2));
        send(preview, Host.fingers(MotionEvent.ACTION_MOVE, 400, 2));
        send(preview, Host.fingers(MotionEvent.ACTION_MOVE, 600, 2));
        assertEquals(1.5f, model.earthPrefs.scale, 0.01f);

        final float azimuth = model.earthPrefs.azimuth;
        final IWallpaperEngine home = Host.attachWallpaper(false);
        send(home, Host.finger(MotionEvent.ACTION_DOWN, 100, 100));
        send(home, Host.finger(MotionEvent.ACTION_MOVE, 300, 100));
        // A 200 px drag sent to the home-screen engine leaves the azimuth of the preview's model
        // unchanged.
        assertEquals(azimuth, model.earthPrefs.azimuth, 0f);
    }

    @Test
    @Config(shadows = ShadowRecordingGLSurfaceView.class)
    public void pausesAndResumesWithVisibilityAndStoresTheModelWhenDestroyed() throws Exception {
        Host.reportGlEs(0x20000);
        final IWallpaperEngine preview = Host.attachWallpaper(true);
        final GLESWallpaperService.OpenGLES2Engine engine = Host.engine(preview);
        // Cleared after attaching so only the two visibility changes are recorded.
        ShadowRecordingGLSurfaceView.calls.clear();
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        assertEquals(List.of("pause", "resume"), ShadowRecordingGLSurfaceView.calls);

        send(preview, Host.finger(MotionEvent.ACTION_DOWN, 100, 100));
        // An 80 px downward drag gives a polar angle of -5, the opposite sign of the upward drag
        // on the settings screen.
        send(preview, Host.finger(MotionEvent.ACTION_MOVE, 100, 180));
        preview.destroy();
        // Idling lets the save posted by destroy run before preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-5f, Host.prefs().getFloat("polar", 0), 1e-4f);
        // The model keeps its orientation after the engine is destroyed.
        assertNotEquals(0, ((EarthModel) Host.renderer(engine).getModel()).earthPrefs.polar);
    }

    private static void send(IWallpaperEngine engine, MotionEvent event) throws Exception {
        // The engine handles the event through the main looper, so each send idles it.
        engine.dispatchPointer(event);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
