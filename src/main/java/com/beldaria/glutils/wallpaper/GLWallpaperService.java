/*
 * Runs a GLSurfaceView inside a wallpaper engine by having the view draw onto the engine's
 * surface. A subclass engine calls setRenderer in onCreate after super.onCreate builds the view.
 * The view then redraws only when the renderer's model reports a change, pauses and resumes with
 * visibility, and receives touches in preview. Until setRenderer runs, glesModel is null and those
 * hooks leave the view alone.
 */
package com.beldaria.glutils.wallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.beldaria.glutils.GLESModel;
import com.beldaria.glutils.GLESRenderer;
import com.beldaria.glutils.MyConfigChooser;

/**
 * An OpenGL ES live wallpaper service.
 */

public abstract class GLWallpaperService
    extends WallpaperService {

  @Override
  public abstract Engine onCreateEngine();

  public class GLEngine extends Engine {
    private WallpaperGLSurfaceView glSurfaceView;
    private GLESModel glesModel;

    class WallpaperGLSurfaceView<R extends GLESRenderer> extends GLSurfaceView implements GLESModel.OnModelUpdated {
      private R renderer;

      WallpaperGLSurfaceView(final Context context) {
        super(context);
      }

      @Override
      public void onModelUpdated() {
        requestRender();
      }

      @Override
      public SurfaceHolder getHolder() {
        // Returning the engine's holder instead of the view's own makes GLSurfaceView create its
        // EGL surface on the wallpaper.
        return getSurfaceHolder();
      }

      public void onDestroy() {
        // onDetachedFromWindow is what stops the view's GL thread. The view is never added to a
        // window here, so it is called directly.
        super.onDetachedFromWindow();
      }

      /**
       * The config chooser and client version must be set before GLSurfaceView.setRenderer, which
       * starts the GL thread and rejects them afterwards. The render mode can only be set once the
       * thread exists.
       */
      public void setGlesRenderer(final R renderer) {
        this.renderer = renderer;
        setEGLConfigChooser(new MyConfigChooser());
        setEGLContextClientVersion(2);
        setRenderer(this.renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
      }

      @Override
      public boolean onTouchEvent(final MotionEvent motionEvent) {
        return glesModel.onTouchEvent(motionEvent);
      }
    }

    public GLEngine() {
    }

    @Override
    public void onCreate(final SurfaceHolder surfaceHolder) {
      super.onCreate(surfaceHolder);
      System.out.println("GLEngine.onCreate");
      setTouchEventsEnabled(true);
      glSurfaceView = new WallpaperGLSurfaceView(GLWallpaperService.this);
      // The surface reaches the view only once setRenderer has started its GL thread.
      surfaceHolder.removeCallback(glSurfaceView);
    }

    @Override
    public void onTouchEvent(final MotionEvent event) {
      // Touches reach the model, if a renderer set one, only in the wallpaper preview.
      if (isPreview() && glesModel != null) {
        glSurfaceView.onTouchEvent(event);
      }
    }

    @Override
    public void onVisibilityChanged(final boolean visible) {
      super.onVisibilityChanged(visible);
      // Pauses and resumes the GL thread with visibility. Without a renderer there is none.
      if (glesModel == null) {
        return;
      }
      if (visible) {
        glSurfaceView.onResume();
      } else {
        glSurfaceView.onPause();
      }
    }

    @Override
    public void onDestroy() {
      super.onDestroy();
      // The model, if a renderer set one, is told before the view's GL thread is stopped.
      if (glesModel != null) {
        glesModel.onSurfaceDestroyed(glSurfaceView);
      }
      glSurfaceView.onDestroy();
    }

    /**
     * Needs onCreate to have built the view. The holder callback is added only after the GL thread
     * exists, and the model's listener makes every model update call requestRender.
     */
    protected void setRenderer(final GLESRenderer glesRenderer) {
      glSurfaceView.setGlesRenderer(glesRenderer);
      getSurfaceHolder().addCallback(glSurfaceView);
      glesModel = glesRenderer.getModel();
      glesModel.setListener(glSurfaceView);
    }

    protected void setEGLContextClientVersion(final int version) {
      glSurfaceView.setEGLContextClientVersion(version);
    }

    protected void setPreserveEGLContextOnPause(final boolean preserve) {
      glSurfaceView.setPreserveEGLContextOnPause(preserve);
    }
  }
}
