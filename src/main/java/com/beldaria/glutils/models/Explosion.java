/*
 * Groups twenty particles started at one point, forwarding draw, update and reset to each. It also
 * publishes the projection matrix the particles read.
 */
package com.beldaria.glutils.models;

public class Explosion implements Drawable, Updatable{

    Particle[] particles = new Particle[20];
    /**
     * This field is static, so every Explosion shares one projection. The most recently
     * constructed Explosion's matrix is the one all particles use in update.
     */
    public static float[] P;

    public Explosion(float x, float y, float[] projection){
        Explosion.P = projection;
        for(int i=0;i<particles.length;i++){
            particles[i] = new Particle(x, y);
        }
    }

    /**
     * Restarts every particle at the new point without allocating.
     */
    public void reset(float x, float y){
        for(Particle p: particles){
            p.reset(x, y);
        }
    }

    @Override
    public void onDraw() {
        for(Particle p:particles){
            p.onDraw();
        }
    }

    @Override
    public void update(int dt) {
        for(Particle p:particles){
            p.update(dt);
        }
    }
}
