/*
 * Abstract base for a rendered scene model that also receives double-tap and scale gestures. Views
 * register as OnModelUpdated listeners. onSurfaceChanged rebuilds the view matrix and reposts
 * updateRunnable on a shared Handler, while onSurfaceDestroyed unregisters one listener and saves
 * preferences. The static matrix arrays are shared by all instances.
 */
package com.beldaria.glutils;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.util.ArrayList;
import java.util.List;

public abstract class GLESModel
        implements GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Implemented by views that redraw on request; a View subclass satisfies setEnabled through
     * View.setEnabled.
     */
    public interface OnModelUpdated {
        void onModelUpdated();
        void setEnabled(boolean enabled);
    }

    public static boolean touch;

    /**
     * Created during class initialization, so it binds to the Looper of the thread that first
     * loads GLESModel; that thread needs a Looper.
     */
    protected static Handler handler = new Handler();

    /**
     * 4x4 matrices stored as 16-float arrays; being static, they are shared by every model.
     */
    public static float[] M = new float[16];
    public static float[] V = new float[16];
    public static float[] MV = new float[16];
    public static float[] MVt = new float[16];
    public static float[] MVP = new float[16];
    public static float[] P = new float[16];
    public static float[] O = new float[16];
    public static float[] I = new float[16];
    public static float[] MP = new float[16];
    public static float[] NORMAL = new float[16];

    protected List<OnModelUpdated> listeners = new ArrayList<>();
    protected Runnable updateRunnable;

    public abstract void onGLESContextReady(Context context);

    public void setListener(OnModelUpdated listener) {
        System.out.println("GLESModel.setListener "+listener);
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void onSurfaceDestroyed(OnModelUpdated listener) {
        listeners.remove(listener);
        storePreferences();
    }

    public abstract void storePreferences();

    public void onDrawFrame() {
        draw();
    }

    public void onSurfaceChanged(int width, int height) {
        initViewMatrix(width, height);
        // Removing before posting keeps at most one pending run of updateRunnable after repeated
        // surface changes; subclasses must set updateRunnable.
        handler.removeCallbacks(updateRunnable);
        handler.post(updateRunnable);
    }

    public abstract void draw();
    public abstract void initViewMatrix(int width, int height);

    public abstract boolean onTouchEvent(MotionEvent event);

    public abstract void launchPromo();

    /**
     * Returning true lets the detector keep reporting the rest of the scale gesture.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        System.out.println("GLESModel.onScaleBegin");
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        System.out.println("GLESModel.onScaleEnd");
    }
}
