/*
 * Creates wallpaper engines that turn on OpenGL ES 2.0 rendering when the device reports support
 * for it, asking the subclass for a renderer through getNewRenderer.
 */
package com.beldaria.glutils.wallpaper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.view.SurfaceHolder;

import com.beldaria.glutils.GLESRenderer;

/**
 * Extends GLWallpaperService to easy the creation of OpenGL ES 2.0 wallpapers.
 */
public abstract class GLESWallpaperService extends GLWallpaperService {

  public abstract GLESRenderer getNewRenderer(final OpenGLES2Engine engine);

  @Override
  public Engine onCreateEngine() {
    return new OpenGLES2Engine();
  }

  public class OpenGLES2Engine extends GLEngine {
    private GLESRenderer glesRenderer;

    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
      super.onCreate(surfaceHolder);
      final ActivityManager activityManager = (ActivityManager)
          getSystemService(Context.ACTIVITY_SERVICE);
      final ConfigurationInfo configurationInfo = activityManager
          .getDeviceConfigurationInfo();
      // reqGlEsVersion holds the major version in its upper 16 bits and the minor in the lower, so
      // 0x20000 means 2.0. On older devices no renderer is set and the engine's model stays null.
      final boolean supportsEs2 =
          configurationInfo.reqGlEsVersion >= 0x20000;
      if (supportsEs2) {
        setEGLContextClientVersion(2);
        setPreserveEGLContextOnPause(true);
        glesRenderer = getNewRenderer(this);
        setRenderer(glesRenderer);
      }
    }
  }
}
