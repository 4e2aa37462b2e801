/*
 * GLSurfaceView for OpenGL ES 2.0 that draws only on request: the model calls onModelUpdated to
 * trigger a frame. While the view is enabled, touches go to two static gesture detectors.
 */
package com.beldaria.glutils;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class GLESView<R extends GLSurfaceView.Renderer> extends GLSurfaceView
        implements GLESModel.OnModelUpdated {

    /**
     * Static and shared by all instances; both must be assigned before an enabled view receives a
     * touch.
     */
    public static GestureDetector gestureDetector;
    public static ScaleGestureDetector scaleGestureDetector;

    private R renderer;

    public R getRenderer() {
        return renderer;
    }

    /**
     * The config chooser and client version must be set before setRenderer starts the render
     * thread, and setRenderMode works only after it; call this once.
     */
    public void setGlesRenderer(R renderer) {
        this.renderer = renderer;
        setEGLConfigChooser(new MyConfigChooser());
        setEGLContextClientVersion(2);
        setRenderer(this.renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public GLESView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            gestureDetector.onTouchEvent(event);
            scaleGestureDetector.onTouchEvent(event);
            // Returning true consumes every event, so the detectors receive the whole gesture.
            return true;
        }
        return false;
    }

    @Override
    public void onModelUpdated() {
        requestRender();
    }
}
