package com.beldaria.bluemarble;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.service.wallpaper.IWallpaperEngine;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.view.View;

import com.beldaria.glutils.GLESModel;
import com.beldaria.glutils.wallpaper.GLESWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host as the system would: the settings screen from the launcher, then the
 * live wallpaper as the picker previews it. It prints what a user would see and asserts nothing.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Robolectric has no EGL: a GL thread that is handed the wallpaper's surface stops there.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) ->
                System.out.println(thread.getName() + " stopped, no EGL in this host: " + e));

        final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class)
                .create().start().resume().visible().get();
        final EarthRenderer renderer = Host.renderer(Host.earthView(activity));
        Host.frame(renderer);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== Settings screen ==");
        final CheckBox milkey = activity.findViewById(R.id.pref_milkey);
        System.out.println(milkey.getText() + ": checked " + milkey.isChecked() + state(milkey));
        final Spinner planets = activity.findViewById(R.id.planet_spinner);
        System.out.println("Planet: " + planets.getSelectedItem() + state(planets));
        for (int id : new int[]{R.id.pref_speed, R.id.pref_milkey_speed}) {
            final SeekBar bar = activity.findViewById(id);
            System.out.println(activity.getResources().getResourceEntryName(id) + ": progress "
                    + bar.getProgress() + "/" + bar.getMax() + state(bar));
        }
        for (int id : new int[]{R.id.set_wallpaper, R.id.rate_now, R.id.take_screenshot, R.id.banner}) {
            System.out.println(activity.getResources().getResourceEntryName(id) + state(activity.findViewById(id)));
        }
        final EarthModel model = (EarthModel) renderer.getModel();
        System.out.println("Model: planet " + model.planet + ", earth speed " + EarthModel.dAlpha
                + ", universe speed " + EarthModel.dBeta + ", milky way drawn " + EarthModel.milkey
                + ", touch " + GLESModel.touch + ", scale " + model.earthPrefs.scale);

        System.out.println("== Live wallpaper preview ==");
        Host.reportGlEs(0x20000);
        final IWallpaperEngine attached = Host.attachWallpaper(true);
        final GLESWallpaperService.OpenGLES2Engine engine = Host.engine(attached);
        // The system shows the engine once the screen reports on; Robolectric's display state
        // stays unknown, so the start tells the engine itself.
        engine.onVisibilityChanged(true);
        final EarthRenderer wallpaperRenderer = Host.renderer(engine);
        System.out.println("Preview " + engine.isPreview() + ", renderer " + (wallpaperRenderer != null));
        if (wallpaperRenderer != null) {
            Host.frame(wallpaperRenderer);
            System.out.println("Drew a frame of " + ((EarthModel) wallpaperRenderer.getModel()).planet);
        }
    }

    private static String state(View view) {
        return ", enabled " + view.isEnabled() + ", visible " + view.isShown();
    }
}
