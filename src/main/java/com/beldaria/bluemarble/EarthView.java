/*
 * Hosts the GL scene in a GLSurfaceView that renders only when asked: each model update calls the
 * listener, which requests a frame, while touches and planet choices are passed on to the model. A
 * screenshot is taken on the GL thread, and once it is saved, the host activity is finished on the
 * UI thread.
 */
package com.beldaria.bluemarble;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.beldaria.glutils.GLESModel;
import com.beldaria.glutils.GLESRenderer;
import com.beldaria.glutils.MyConfigChooser;

public class EarthView<RENDERER extends GLESRenderer> extends GLSurfaceView implements GLESModel.OnModelUpdated {

    private EarthRenderer renderer;
    private EarthModel glesModel;

    public EarthView(final Context context) {
        super(context);
        renderer = new EarthRenderer(context);
        setEGLConfigChooser(new MyConfigChooser());
        setEGLContextClientVersion(2);
        // The config chooser and client version are set before setRenderer, as GLSurfaceView
        // requires.
        setRenderer(renderer);

        glesModel = (EarthModel) renderer.getModel();
        // Registering as a listener is what turns each model update into a requestRender.
        glesModel.setListener(this);

        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void onPlanetSelected(final int planetPosition) {
        glesModel.onPlanetSelected(this.getContext(), planetPosition);
    }

    @Override
    protected void onDetachedFromWindow() {
        EarthModel.getInstance(getContext()).onSurfaceDestroyed(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onModelUpdated() {
        requestRender();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return glesModel.onTouchEvent(e);
    }

    public void launchPromo() {
        glesModel.launchPromo();
    }

    public void takeScreenshot(final Activity activity) {
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.getRenderBufferBitmap(new ScreenshotListener() {
                    @Override
                    public void onScreenshotCaptured() {
                        // The listener runs on a background thread, so finishing is posted back to
                        // the UI thread.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                activity.finish();
                            }
                        });
                    }
                });
            }
        });
    }

    public interface ScreenshotListener {
        void onScreenshotCaptured();
    }
}
