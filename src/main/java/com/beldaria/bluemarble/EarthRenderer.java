/*
 * Drives the shared EarthModel from GLSurfaceView renderer callbacks. When a surface is created it
 * sets blending, culling and the clear colour and loads the model's resources; it keeps the buffer
 * size for the viewport, and on each frame it clears and then draws. It can also read the last
 * frame back, flip it, set it as the device wallpaper and add it to the media store.
 */
package com.beldaria.bluemarble;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import com.beldaria.glutils.GLESModel;
import com.beldaria.glutils.GLESRenderer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class EarthRenderer<E extends GLESModel> extends GLESRenderer<E> {

    private Context context;
    private int renderBufferWidth;
    private int renderBufferHeight;
    private boolean rendering = true;

    public EarthRenderer(final Context context) {
        // Every renderer wraps the same EarthModel singleton, so views and wallpaper engines share
        // one camera and one planet.
        super((E) EarthModel.getInstance(context));
        this.context = context;
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        // Blending with source alpha lets the atmosphere fan, drawn last, show the planet beneath
        // it.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glClearColor(0f, 0f, 0f, 1f);

        model.onGLESContextReady(context);
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {

        this.renderBufferWidth = width;
        this.renderBufferHeight = height;
        GLES20.glViewport(0, 0, renderBufferWidth, renderBufferHeight);

        model.onSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl10) {


        // Once a screenshot starts, rendering stays false, so later frames neither clear nor draw.
        if(rendering) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            model.onDrawFrame();
        }
    }

    public void getRenderBufferBitmap(final EarthView.ScreenshotListener screenshotListener) {
        // This must run on the GL thread, where glReadPixels reads the current buffer; EarthView
        // queues it there.
        rendering = false;

        // Four bytes per RGBA pixel, so for example 1080 by 1920 needs 8,294,400 bytes.
        final ByteBuffer buffer = ByteBuffer.allocateDirect(this.renderBufferWidth * this.renderBufferHeight * 4);

        GLES20.glReadPixels(
                0, 0,
                renderBufferWidth, renderBufferHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                buffer);

        // The bitmap, wallpaper and media store work runs off the GL thread, and the listener
        // callback also runs on this new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Bitmap bmp = Bitmap.createBitmap(EarthRenderer.this.renderBufferWidth, EarthRenderer.this.renderBufferHeight, Bitmap.Config.ARGB_8888);
                bmp.copyPixelsFromBuffer(buffer);

                // GL rows start at the bottom, so flip vertically
                Matrix  matrix = new Matrix();
                matrix.preScale(1.0f, -1.0f);
                Bitmap flipped = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

                final WallpaperManager myWallpaperManager
                        = WallpaperManager.getInstance(context);
                try {
                    myWallpaperManager.setBitmap(flipped);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                final Date now = new Date();
                final CharSequence formattedNow = DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);
                MediaStore.Images.Media.insertImage(context.getContentResolver(), flipped, formattedNow + ".jpg", "Blue Marble and Planets screenshot");

                // Both bitmaps are recycled before the callback, so nothing may use them after it.
                flipped.recycle();
                bmp.recycle();
                screenshotListener.onScreenshotCaptured();
            }
        }).start();
    }
}
