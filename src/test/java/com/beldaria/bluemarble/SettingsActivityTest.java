/*
 * Exercises SettingsActivity through Robolectric. It checks that controls are restored from
 * preferences, that the buttons start the expected intents, and that the screenshot flow runs with
 * permission granted and when it is denied through Dexter. It also checks that the checkbox and
 * speed bars write EarthModel's static settings and preferences, and that the planet spinner swaps
 * textures. Most tests open the screen with Host.openSettings(true), so the model is built again
 * from preferences.
 */
package com.beldaria.bluemarble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.opengl.GLES20;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void opensWithControlsRestoredFromPreferences() {
        // commit() writes at once, so the screen reads these values when it opens.
        Host.prefs().edit().putBoolean(EarthModel.MILKEY, false).putFloat(EarthModel.ROTATION_EARTH, 0.2f)
                .putFloat(EarthModel.ROTATION_UNIVERSE, 0.1f).putInt(EarthModel.EARTH, 1).commit();
        final SettingsActivity activity = Host.openSettings(true);

        assertFalse(((CheckBox) activity.findViewById(R.id.pref_milkey)).isChecked());
        final SeekBar universe = activity.findViewById(R.id.pref_milkey_speed);
        // With the milky way off, the universe speed bar is disabled.
        assertFalse(universe.isEnabled());
        // Universe progress is speed x 500 and earth progress is speed x 200: 0.1 x 500 = 50 and
        // 0.2 x 200 = 40.
        assertEquals(50, universe.getProgress());
        assertEquals(40, ((SeekBar) activity.findViewById(R.id.pref_speed)).getProgress());
        final Spinner planets = activity.findViewById(R.id.planet_spinner);
        // The stored index 1 selects Mars; spinner positions follow Planet ordinals.
        assertEquals("Mars", planets.getSelectedItem().toString());
        final StringBuilder names = new StringBuilder();
        for (int i = 0; i < planets.getCount(); i++) {
            names.append(planets.getItemAtPosition(i)).append(' ');
        }
        // The trailing space comes from appending one after each name.
        assertEquals("Earth Mars Jupiter Moon None ", names.toString());
    }

    @Test
    public void setWallpaperOpensTheLiveWallpaperPreviewAndCloses() {
        final SettingsActivity activity = Host.openSettings(true);
        activity.findViewById(R.id.set_wallpaper).performClick();

        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(activity, EarthWallpaperService.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // The screen finishes itself once it has started the wallpaper preview.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateNowOpensTheStorePageOrOnlyLogs() {
        final SettingsActivity activity = Host.openSettings(true);
        activity.findViewById(R.id.rate_now).performClick();
        assertEquals("market://details?id=com.beldaria.bluemarble",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Makes startActivity fail when no activity resolves the intent, so the second click finds
        // no store and only a log line is expected.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.rate_now).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Market Intent not found", ShadowLog.getLogsForTag("AppMarket").get(0).msg);
    }

    @Test
    public void screenshotWithPermissionSetsTheGlobeAsWallpaper() throws Exception {
        // Granted up front, so Dexter starts no request screen, unlike the denied test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final SettingsActivity activity = Host.openSettings(true);
        final EarthView view = Host.earthView(activity);
        // A frame is drawn first so the capture has a 1080x1920 surface to read.
        Host.frame(Host.renderer(view));

        activity.findViewById(R.id.take_screenshot).performClick();
        // Every control is hidden during the capture so only the globe is saved.
        for (int id : new int[]{R.id.pref_milkey, R.id.planet_spinner, R.id.pref_speed, R.id.pref_milkey_speed,
                R.id.set_wallpaper, R.id.rate_now, R.id.take_screenshot, R.id.banner}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        // The capture completes off the main thread and posts back, so the test sleeps and idles
        // until the screen finishes or 10 s pass.
        final long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        // The wallpaper's height matches the 1920 px surface from Host.frame.
        assertEquals(1920, shadowOf(WallpaperManager.getInstance(activity))
                .getBitmap(WallpaperManager.FLAG_SYSTEM).getHeight());
    }

    @Test
    public void screenshotPermanentlyDeniedShowsToastAndDimsButton() {
        final SettingsActivity activity = Host.openSettings(true);
        activity.findViewById(R.id.take_screenshot).performClick();
        final Intent ask = shadowOf(activity).getNextStartedActivity();
        // Builds Dexter's request screen from the intent it started and answers it with a denial.
        final DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, ask).setup().get();
        dexter.onRequestPermissionsResult(42, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.permission_denied_permanently), ShadowToast.getTextOfLatestToast());
        // The button is dimmed to exactly 0.3, and the controls stay visible because no capture
        // began.
        assertEquals(0.3f, activity.findViewById(R.id.take_screenshot).getAlpha(), 0f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pref_milkey).getVisibility());
    }

    @Test
    public void milkyWayBoxSwitchesBackdropAndUniverseBarAndIsSaved() {
        final SettingsActivity activity = Host.openSettings(true);
        // The box starts checked on empty preferences, so one click turns it off and it is saved
        // at once.
        activity.findViewById(R.id.pref_milkey).performClick();

        assertFalse(EarthModel.milkey);
        assertFalse(activity.findViewById(R.id.pref_milkey_speed).isEnabled());
        assertFalse(Host.prefs().getBoolean(EarthModel.MILKEY, true));
    }

    @Test
    public void speedBarsFollowUserDragsAndSaveWhenTheFingerLifts() {
        final SettingsActivity activity = Host.openSettings(true);
        final SeekBar earth = activity.findViewById(R.id.pref_speed);
        drag(earth, MotionEvent.ACTION_DOWN, 0.5f);
        drag(earth, MotionEvent.ACTION_MOVE, 0.5f);
        // During a drag the model speed is progress / 200, but nothing is saved until the finger
        // lifts at 491.
        final float speed = earth.getProgress() / 200f;
        assertTrue(earth.getProgress() > 10);
        assertEquals(speed, EarthModel.dAlpha, 0f);
        assertFalse(Host.prefs().contains(EarthModel.ROTATION_EARTH));
        drag(earth, MotionEvent.ACTION_UP, 0.5f);
        assertEquals(speed, Host.prefs().getFloat(EarthModel.ROTATION_EARTH, 0), 0f);

        final SeekBar universe = activity.findViewById(R.id.pref_milkey_speed);
        drag(universe, MotionEvent.ACTION_DOWN, 0.2f);
        drag(universe, MotionEvent.ACTION_UP, 0.2f);
        // The universe bar divides by 500 and saves on lift as well.
        assertEquals(universe.getProgress() / 500f, EarthModel.dBeta, 0f);
        assertEquals(EarthModel.dBeta, Host.prefs().getFloat(EarthModel.ROTATION_UNIVERSE, 0), 0f);

        // A change made from code, not by a user, alters neither the speed nor the saved value.
        earth.setProgress(90);
        assertEquals(speed, EarthModel.dAlpha, 0f);
        assertEquals(speed, Host.prefs().getFloat(EarthModel.ROTATION_EARTH, 0), 0f);
    }

    /** GLES20 as Robolectric has it, and a record of the textures deleted. */
    @Implements(GLES20.class)
    public static class ShadowDeletingGLES20 extends ShadowGLES20 {
        /**
         * Static and shared by every test that uses this shadow, so it is cleared before the
         * switch is recorded.
         */
        static final List<Integer> deleted = new ArrayList<>();

        /**
         * Records the ids in place of deleting; every other GLES20 call behaves as in
         * ShadowGLES20.
         */
        @Implementation
        protected static void glDeleteTextures(int n, int[] textures, int offset) {
            for (int i = 0; i < n; i++) {
                deleted.add(textures[offset + i]);
            }
        }
    }

    @Test
    @Config(shadows = ShadowDeletingGLES20.class)
    public void planetSpinnerSwitchesPlanetAndKeepsTheChoice() throws Exception {
        final SettingsActivity activity = Host.openSettings(true);
        final EarthView view = Host.earthView(activity);
        final EarthModel model = (EarthModel) Host.renderer(view).getModel();
        Host.frame(Host.renderer(view));
        // planetTexture is private, so it is read by reflection.
        final int earthTexture = ReflectionHelpers.getField(model, "planetTexture");
        ShadowDeletingGLES20.deleted.clear();

        select(activity, EarthModel.Planet.MARS);
        assertEquals(EarthModel.Planet.MARS, model.planet);
        assertTrue((int) ReflectionHelpers.getField(model, "planetTexture") != earthTexture);
        // Earth's four textures are freed as Mars's are loaded.
        assertEquals(List.of(earthTexture, earthTexture + 1, earthTexture + 2, earthTexture + 3), ShadowDeletingGLES20.deleted);
        // Mars has ordinal 1.
        assertEquals(1, Host.prefs().getInt(EarthModel.EARTH, -1));

        // Reopened, the screen shows the saved planet and does not save over it.
        final SettingsActivity reopened = Host.openSettings(false);
        // Waits for GL work queued as the reopened screen starts; a save caused by the spinner's
        // initial selection would show at 540.
        Host.drainGlThread(Host.earthView(reopened));
        assertEquals("Mars", ((Spinner) reopened.findViewById(R.id.planet_spinner)).getSelectedItem().toString());
        assertEquals(EarthModel.Planet.MARS, model.planet);
        assertEquals(1, Host.prefs().getInt(EarthModel.EARTH, -1));

        select(reopened, EarthModel.Planet.NONE);
        assertEquals(EarthModel.Planet.NONE, model.planet);
        // With no planet shown, the earth speed bar is disabled.
        assertFalse(reopened.findViewById(R.id.pref_speed).isEnabled());

        // Selecting the planet the model already shows writes nothing, so the removed key stays
        // absent.
        Host.prefs().edit().remove(EarthModel.EARTH).commit();
        Host.earthView(reopened).onPlanetSelected(EarthModel.Planet.NONE.ordinal());
        assertFalse(Host.prefs().contains(EarthModel.EARTH));
    }

    /**
     * setSelection delivers its callback through the main looper; the texture swap then runs on
     * the GL thread, which is drained.
     */
    private static void select(SettingsActivity activity, EarthModel.Planet planet) throws InterruptedException {
        ((Spinner) activity.findViewById(R.id.planet_spinner)).setSelection(planet.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        Host.drainGlThread(Host.earthView(activity));
    }

    /** A finger on the bar at the given fraction of its width. */
    private static void drag(SeekBar bar, int action, float fraction) {
        final long now = SystemClock.uptimeMillis();
        // Needs a laid-out bar: with zero width, every fraction lands at x 0.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, bar.getWidth() * fraction, bar.getHeight() / 2f, 0));
    }
}
