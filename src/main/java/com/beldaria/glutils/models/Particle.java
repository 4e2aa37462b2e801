/*
 * Moves one small fading quad along a random velocity. All particles share one static
 * SingleColorProgram and one Shape2D. update accumulates a translation in modelView, multiplies it
 * by Explosion.P into MVP, and fades alpha from the remaining life. Once alpha drops to zero or
 * below, both update and onDraw do nothing until reset.
 */
package com.beldaria.glutils.models;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.beldaria.glutils.programs.SingleColorProgram;

public class Particle implements Drawable, Updatable {

    /**
     * A triangle fan: the centre followed by four points 0.01 away, with the first point repeated
     * to close it. That makes six 2D vertices.
     */
    static float[] vertexes = {
            0, 0,
            0.01f, 0,
            0,  0.01f,
            -0.01f, 0,
            0,  -0.01f,
            0.01f, 0,
    };

    public static SingleColorProgram program = new SingleColorProgram();
    private static Shape2D shape = new Shape2D(vertexes, GLES20.GL_TRIANGLE_FAN);
    private float[] modelView = new float[16];

    float[] color = new float[4];
    float[] MVP = new float[16];

    public float life;
    public float vX;
    public float vY;

    public Particle(float x, float y){
        reset(x, y);
    }

    public void reset(float x, float y){
       // Each velocity component lies in [-0.0005, 0.0005) units per millisecond.
       vX= (float) (Math.random() - 0.5f)*0.001f;
       vY= (float) (Math.random() - 0.5f)*0.001f;
       // Life lies in [0, 10000) ms. Because alpha is life × 0.0001, a particle with 5000 ms left
       // becomes half transparent at the first update.
       life = (float) Math.random() * 10000;

       Matrix.setIdentityM(modelView, 0);
       Matrix.translateM(modelView, 0, x, y, 0 );

        color[0] = 0;
        color[1] = 0;
        color[2] = 0;
        color[3] = 1;
    }



    @Override
    public void onDraw() {
        if(color[3] > 0.0f){
            shape.onDraw(Particle.program, MVP, color);
        }
    }

    @Override
    public void update(int dt) {
        if(color[3] > 0.0f){
            life -= dt;


            // With dt = 16, life drops by 16 per call. For example, 5000 becomes 4984, giving
            // alpha 0.4984.
            color[3] =  (life * 0.0001f);

            float ax = dt*vX ;
            float ay = dt*vY ;
            // The translation compounds on modelView. With vX = 0.0004 and dt = 16, the particle
            // moves 0.0064 units per frame.
            Matrix.translateM(modelView,0,  ax, ay, 0);
            Matrix.multiplyMM(MVP, 0, Explosion.P, 0, modelView, 0);
        }

    }
}
