/*
 * Keeps one shared scene of a textured planet inside star and cloud shells, and turns touch drags
 * and pinches into a camera rotation and zoom that persist in shared preferences. getInstance
 * builds the single instance and restores the saved state. onGLESContextReady must run on a GL
 * thread before draw, because it loads the textures and shader programs. Each draw renders with
 * the current matrices and then posts the update runnable. That runnable folds pending drag deltas
 * into an accumulated rotation, advances both spins, rebuilds every matrix under the lock draw
 * reads them under, and notifies listeners.
 */
package com.beldaria.bluemarble;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.beldaria.glutils.GLESModel;
import com.beldaria.glutils.GeometryUtils;
import com.beldaria.glutils.TextureUtils;
import com.beldaria.glutils.models.Shape2D;
import com.beldaria.glutils.models.Shape3D;
import com.beldaria.glutils.programs.MultiTexturePhongProgram;
import com.beldaria.glutils.programs.TextureProgram;

public class EarthModel extends GLESModel {

    public static final double MAX_DELTA_PITCH = Math.PI / 12;
    public final static float[] NEUTRAL_COLOR = new float[]{0.6f, 0.6f, 0.6f, 1f};
    public static final float MIN_SCALE = 0.3f;

    private static final String SCALE = "scale";
    private static final String CAM_POLAR = "polar";
    private static final String CAM_AZIMUTH = "cam_azimuth";

    private float[] universeMV = new float[16];
    float[] universeMVP = new float[16];
    float[] atmosphereMVP = new float[16];
    /**
     * The light transformed by the backdrop's model-view on each update, so lighting turns with
     * the starfield; a w of 0 makes it a direction that translation leaves unchanged.
     */
    float [] lightV = {200f, 0f, 0f, 0f};
    float[] light = {200f, 0f, 0f, 0f};

    public static final int MAX_SCALE = 4;

    private static EarthModel instance;
    public static ScaleGestureDetector scaleGestureDetector;
    private static SensorManager sensorManager;

    private static SharedPreferences sharedPreferences;

    /**
     * Degrees added to the planet spin and subtracted from the backdrop spin on each update;
     * getInstance overwrites both from preferences, and its backdrop default is 0.01.
     */
    static float dAlpha = 0.02f;
    static float dBeta = 0.02f;

    public Preferences earthPrefs;

    public static final String TOUCH = "com.beldaria.bluemarble.prefs.touch";
    public static final String ROTATION_EARTH = "com.beldaria.bluemarble.prefs.rotation";
    public static final String ROTATION_UNIVERSE = "com.beldaria.bluemarble.prefs.rotation.universe";
    public static final String TAG = EarthModel.class.getSimpleName();
    public static final String EARTH = "com.beldaria.bluemarble.prefs.earth";
    public static final String PREFS = "com.beldaria.bluemarble.prefs";
    public static final String MILKEY = "com.beldaria.bluemarble.prefs.milkey";
    public static final float EYE_DISTANCE = 6f;
    public static final String PARALLAX = "com.beldaria.bluemarble.prefs.parallax";
    public static boolean milkey;
    float[] rotationMatrix = new float[16];
    private int planetTexture;

    /**
     * Pending drag rotation in degrees, added by onTouchEvent and consumed and zeroed by the
     * update runnable.
     */
    public float mDeltaX;
    public float mDeltaY;

    private Shape3D planetShape;
    private Shape3D universe;
    private Shape3D universalClouds;
    private Shape2D atmosphereShape;

    private int starsTexture;
    private int planetWatermask;
    private int planetNightTexture;
    private int planetAtmosphere;
    private int cloudsTexture;

    private float mPreviousX;
    private float mPreviousY;

    private MultiTexturePhongProgram multiTexturePhongProgram;
    private TextureProgram singleTextureProgram;
    private TextureProgram textureProgram;

    private Object lock;
    private float mDensity = 2f;

    private float[] UP = new float[]{0f, 1f, 0f, 1f};
    /**
     * mAccumulatedRotation holds the whole camera rotation so far, and mCurrentRotation is the
     * step built from one batch of deltas. Products go into mTemporaryMatrix because multiplyMM
     * must not write into one of its inputs.
     */
    private float[] mCurrentRotation = new float[16];
    private float[] mTemporaryMatrix = new float[16];
    private float[] mAccumulatedRotation = new float[16];
    float[] ROT = new float[16];

    public Planet planet;
    private boolean promo;

    /**
     * Each planet names four drawable ids: surface, water mask, night side and atmosphere. NONE
     * has zeros, and both load sites check for it before loading.
     */
    public enum Planet{
        EARTH(R.drawable.earth_8k_256, R.drawable.watermask, R.drawable.night, R.drawable.atmosphere),
        MARS(R.drawable.mars, R.drawable.mars, R.drawable.black, R.drawable.atmosphere_red),
        JUPITER(R.drawable.jupiter, R.drawable.jupiter, R.drawable.black, R.drawable.transparent),
        MOON(R.drawable.moon, R.drawable.moon, R.drawable.black, R.drawable.transparent),
        NONE(0, 0, 0, 0);

        private final int texture;
        private final int night;
        private final int atmosphere;
        private final int watermask;

        Planet(int texture, int watermask, int night, int atmosphere) {
            this.texture = texture;
            this.night = night;
            this.atmosphere = atmosphere;
            this.watermask = watermask;
        }

        @Override
        public String toString() {
            // Capitalises only the first letter: for EARTH it keeps E and replaces characters 1 to
            // 5 with arth, giving Earth.
            final String s = super.toString();
            final StringBuilder stringBuilder = new StringBuilder(s);
            return stringBuilder.replace(1, s.length(), stringBuilder.substring(1).toLowerCase()).toString();
        }
    }

    /**
     * position must be a valid Planet ordinal, or values() throws. Choosing the current planet
     * does nothing and saves nothing. NONE loads no textures and keeps the previous ids; any
     * other planet frees them first.
     */
    public void onPlanetSelected(final Context context, final int position) {
        if(planet.ordinal() != position){
            planet = Planet.values()[position];
            if( planet != Planet.NONE ) {
                GLES20.glDeleteTextures(4, new int[]{planetTexture, planetNightTexture, planetWatermask, planetAtmosphere}, 0);
                planetTexture = TextureUtils.loadTexture(context, planet.texture);
                planetNightTexture = TextureUtils.loadTexture(context, planet.night);
                planetWatermask = TextureUtils.loadTexture(context, planet.watermask);
                planetAtmosphere = TextureUtils.loadTexture(context, planet.atmosphere);
            }
            // getInstance reads the stored ordinal back, so reordering the constants changes which
            // planet a saved setting selects.
            sharedPreferences.edit().putInt(EARTH, position).apply();
        }
    }

    /**
     * Saved camera state: scale is written at the end of each pinch, and the two angles only by
     * storePreferences. Azimuth and polar are degrees summed over all drags.
     */
    public static class Preferences {
        float scale;
        float polar;
        float azimuth;
    }
    public static EarthModel getInstance(final Context context) {
        if (instance == null) {
            instance = new EarthModel();
            // The model itself receives the pinch callbacks, so onScale changes its
            // earthPrefs.scale.
            scaleGestureDetector = new ScaleGestureDetector(context, instance);

            sharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            instance.earthPrefs = new Preferences();
            instance.earthPrefs.scale = sharedPreferences.getFloat(SCALE, 1);
            instance.earthPrefs.polar = sharedPreferences.getFloat(CAM_POLAR, 0);
            instance.earthPrefs.azimuth = sharedPreferences.getFloat(CAM_AZIMUTH, 0);

            Matrix.setIdentityM(instance.mAccumulatedRotation, 0);
            // Feeding the saved angles in as the first pending delta lets the first update rotate
            // the identity accumulator to the saved orientation.
            instance.mDeltaX = instance.earthPrefs.azimuth;
            instance.mDeltaY = instance.earthPrefs.polar;
            Log.d(TAG, "getInstance: " + instance.earthPrefs.azimuth + " " + instance.earthPrefs.polar);
            touch = sharedPreferences.getBoolean(TOUCH, true);

            milkey = sharedPreferences.getBoolean(MILKEY, true);
            dAlpha = sharedPreferences.getFloat(ROTATION_EARTH, 0.02f);
            dBeta = sharedPreferences.getFloat(ROTATION_UNIVERSE, 0.01f);


            // The stored index must be a valid Planet ordinal, or values() throws here.
            instance.planet = Planet.values()[sharedPreferences.getInt(EARTH, 0)];
        }
        return instance;
    }

    public void setTouchEnabled(final boolean touchEnabled) {
        touch = touchEnabled;

        for (final OnModelUpdated onModelUpdated : listeners) {
            onModelUpdated.setEnabled(touch);
        }
    }

    public void setMilkeyEnabled(final boolean enabled) {
        milkey = enabled;
    }

    @SuppressWarnings("unused")
    public void setEarthRotationSpeed(final float speed) {
        dAlpha = speed;
    }
    @SuppressWarnings("unused")
    public void setUniverseRotationSpeed(final float speed) {
        dBeta = speed;
    }

    float alpha = 0;

    /**
     * Builds geometry only; textures and programs wait for onGLESContextReady, because they need a
     * current GL context.
     */
    private EarthModel() {
        Matrix.setIdentityM(rotationMatrix, 0);

        lock = new Object();

        planetShape = new Shape3D(
                GeometryUtils.generateSphere(32, 64, 1), 4,
                GeometryUtils.generateSphereTextureCoords(32, 64, 1f));

        // The star and cloud shells are drawn with universeMVP, so they turn with the accumulated
        // rotation and the backdrop spin but ignore the pinch scale.
        universe = new Shape3D(
                GeometryUtils.generateInvertedSphere(16, 32, 14f), 4,
                GeometryUtils.generateInvertedSphereTextureCoords(16, 32, 1f));

        universalClouds = new Shape3D(
                GeometryUtils.generateInvertedSphere(16, 32, 10f), 4,
                GeometryUtils.generateInvertedSphereTextureCoords(16, 32, 1f));

        // 2D triangle fan around the centre
        float[] v = {
                0, 0,
                1 + 1 / 16f, 1 + 1 / 16f,
                -1 - 1 / 16f, 1 + 1 / 16f,
                -1 - 1 / 16f, -1 - 1 / 16f,
                1 + 1 / 16f, -1 - 1 / 16f,
                1 + 1 / 16f, 1 + 1 / 16f,
        };

        // One coordinate pair per fan vertex: the centre samples the middle of the atmosphere
        // image and each corner a corner. The six vertices are the centre, the four corners at
        // plus or minus 17/16, and the first corner again to close the fan.
        float[] t = { 0.5f, 0.5f, 1f, 1f, 0f, 1f, 0f, 0f, 1f, 0f, 1f, 1f };

        atmosphereShape = new Shape2D(v, t, v.length / 2);

        updateRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    Matrix.setIdentityM(mCurrentRotation, 0);
                    // Angles are in degrees: yaw about the y axis from the horizontal drag, then
                    // pitch about x from the vertical drag.
                    Matrix.rotateM(mCurrentRotation, 0, mDeltaX, 0, 1.0f, 0);
                    Matrix.rotateM(mCurrentRotation, 0, mDeltaY, 1.0f, 0.0f, 0);
                    // it's important that we set these to 0 now that we've taken their
                    // values, as we have to create a delta from the last position of the
                    // touch event
                    mDeltaX = 0.0f;
                    mDeltaY = 0.0f;
                    // Then the final position is the @mAccumulatedRotation
                    Matrix.multiplyMM(mTemporaryMatrix, 0, mCurrentRotation, 0, mAccumulatedRotation, 0);
                    System.arraycopy(mTemporaryMatrix, 0, mAccumulatedRotation, 0, 16);
                    Matrix.setLookAtM(V, 0, 0, 0, -5, 0f, 0f, 0f, UP[0], UP[1], UP[2]);
                    Matrix.setIdentityM(M, 0);

                    Matrix.scaleM(M, 0, earthPrefs.scale, earthPrefs.scale, earthPrefs.scale);
                    // MP takes only the scale, before the rotation is folded into M, so the
                    // atmosphere fan zooms with the planet but never turns.
                    Matrix.multiplyMM(MP, 0, O, 0, M, 0);

                    Matrix.multiplyMM(mTemporaryMatrix, 0, M, 0, mAccumulatedRotation, 0);
                    System.arraycopy(mTemporaryMatrix, 0, M, 0, 16);

                    Matrix.multiplyMM(ROT, 0, M, 0, rotationMatrix, 0);
                    // alpha grows by dAlpha on each update, which gives the spin about the
                    // planet's own y axis; at 0.02 that is 1 degree every 50 updates.
                    Matrix.rotateM(ROT, 0, alpha += dAlpha, 0, 1, 0);

                    Matrix.multiplyMM(MV, 0, V, 0, ROT, 0);
                    // The planet uses the orthographic O, while the backdrop below uses the
                    // perspective P.
                    Matrix.multiplyMM(MVP, 0, O, 0, MV, 0);

                    Matrix.setIdentityM(universeM, 0);
                    Matrix.multiplyMM(mTemporaryMatrix, 0, universeM, 0, mAccumulatedRotation, 0);
                    System.arraycopy(mTemporaryMatrix, 0, universeM, 0, 16);
                    Matrix.multiplyMM(ROT, 0, universeM, 0, rotationMatrix, 0);

                    // beta shrinks by dBeta, so the backdrop spins the opposite way to the planet.
                    Matrix.rotateM(ROT, 0, beta -= dBeta, 0, 1, 0);
                    Matrix.multiplyMM(universeMV, 0, V, 0, ROT, 0);

                    Matrix.multiplyMV(lightV, 0, universeMV, 0, light, 0);
                    Matrix.multiplyMM(universeMVP, 0, P, 0, universeMV, 0);

                    // The inverse of the transposed model-view is the normal matrix passed to the
                    // Phong pass, which keeps normals perpendicular to the surface under MV.
                    Matrix.transposeM(MVt, 0, MV, 0);
                    Matrix.invertM(NORMAL, 0, MVt, 0);

                    // Listeners such as EarthView request a render here, which leads to the next
                    // draw and so to the next update.
                    for(final OnModelUpdated onModelUpdated : listeners) {
                        onModelUpdated.onModelUpdated();
                    }
                }
            }
        };
    }

    @Override
    public void draw() {
        // The backdrop is drawn first, then the planet, then the alpha-blended atmosphere on top.
        // The matrices are read under the lock that the update runnable writes them under.
        synchronized (lock) {
            if(milkey) {
                universe.onDraw(textureProgram, universeMVP, starsTexture);
                universalClouds.onDraw(textureProgram, universeMVP, cloudsTexture);
            }
            if(planet != Planet.NONE) {
                planetShape.onDraw(multiTexturePhongProgram, MVP, MV, NORMAL, lightV, planetTexture, planetNightTexture, planetWatermask, cloudsTexture, 1f);
                atmosphereShape.onDraw(textureProgram, MP, planetAtmosphere);
            }
        }

        // Posting the next update after every frame, together with the render requests it
        // triggers, keeps the scene animating even though the view renders only when dirty.
        handler.post(updateRunnable);
    }

    @Override
    public void launchPromo() {
        promo = true;
    }

    float beta = 0;
    private float smoothness = 8f;

    @Override
    public void initViewMatrix(int width, int height) {
        // ratio is height over width. For example, 1080 by 1920 gives 1.78, so portrait spans x
        // from -1 to 1 and y plus or minus 1.78, fitting the unit planet to the width. 1920 by
        // 1080 gives 0.5625, so landscape spans x plus or minus 1.78 and y plus or minus 1,
        // fitting it to the height.
        float ratio = (float) height / width;
        if(height > width) {
            Matrix.orthoM(O, 0, -1, 1, -ratio, ratio, -10f, 20f);
            // The backdrop perspective uses width over height as its aspect, with an 80 degree
            // field in portrait and 60 in landscape.
            Matrix.perspectiveM(P, 0, 80f, 1 / ratio, 0, 10f);
        } else {
            Matrix.orthoM(O, 0, -1/ratio, 1/ratio, -1, 1, -10, 20);
            Matrix.perspectiveM(P, 0, 60f, 1 / ratio, 0, 10f);
        }
        Matrix.setIdentityM(I, 0);
    }

    @Override
    public void onGLESContextReady(Context context) {
        if(planet !=null && planet != Planet.NONE) {
            planetTexture = TextureUtils.loadTexture(context, planet.texture);
            planetNightTexture = TextureUtils.loadTexture(context, planet.night);
            planetWatermask = TextureUtils.loadTexture(context, planet.watermask);
            planetAtmosphere = TextureUtils.loadTexture(context, planet.atmosphere);
        }

        // Star and cloud textures load for every planet, since the cloud texture also feeds the
        // planet's Phong pass.
        starsTexture = TextureUtils.loadTexture(context, R.drawable.milkey);
        cloudsTexture = TextureUtils.loadTexture(context, R.drawable.clouds);

        // EarthRenderer.onSurfaceCreated calls this, so these calls run on the GL thread with a
        // context current, and every new surface reloads them.
        multiTexturePhongProgram = new MultiTexturePhongProgram(context);
        singleTextureProgram = new TextureProgram(context);
        textureProgram = new TextureProgram(context);
    }

    private float[] universeM = new float[16];

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when touch is off lets the view decline the gesture.
        if (event == null || !touch) {
            return false;
        }

        // The pinch detector sees every event, so a two-finger move both zooms and, through the
        // index read below, rotates.
        scaleGestureDetector.onTouchEvent(event);
        // When the first finger lifts, the finger that stays becomes index 0 for the next move.
        final int stays = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        float x = event.getX(stays);
        float y = event.getY(stays);

        float dX;
        float dY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Pixels are divided by the fixed density 2 and by smoothness 8, so a 32-pixel
                // drag turns 32 / 16 = 2 degrees.
                dX = (x - mPreviousX) / mDensity / smoothness;
                dY = (y - mPreviousY) / mDensity / smoothness;

                // accumulate the rotation deltas picked up by the update runnable
                instance.mDeltaX += dX;
                instance.mDeltaY -= dY;

                // Mirrors the deltas into the saved angles, which storePreferences writes out.
                instance.earthPrefs.azimuth += dX;
                instance.earthPrefs.polar -= dY;
                break;
        }

        // These are updated for every action, including down, so the first move measures from the
        // touch-down point and not from a stale position.
        mPreviousX = x;
        mPreviousY = y;

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = earthPrefs.scale * detector.getScaleFactor();
        // The bounds are exclusive, and an out-of-range step is dropped, not clamped: at 3.8, a
        // factor of 1.1 gives 4.18, so scale stays 3.8.
        if(scale > MIN_SCALE && scale < MAX_SCALE) {
            earthPrefs.scale = scale;
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        sharedPreferences.edit().putFloat(SCALE, earthPrefs.scale).apply();
    }

    @Override
    public void storePreferences() {
        Log.d(TAG, "storePreferences() " + earthPrefs.azimuth + " " + earthPrefs.polar);
        sharedPreferences.edit().putFloat(CAM_POLAR, earthPrefs.polar).apply();
        sharedPreferences.edit().putFloat(CAM_AZIMUTH, earthPrefs.azimuth).apply();
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
