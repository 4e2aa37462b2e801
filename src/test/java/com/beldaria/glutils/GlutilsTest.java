/*
 * Checks geometry and particle helpers under Robolectric: the size, radius and winding of sphere
 * arrays, the texel mapping of angles, and a particle fading and then freezing as its life runs
 * out.
 */
package com.beldaria.glutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.beldaria.glutils.models.Explosion;
import com.beldaria.glutils.models.Particle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GlutilsTest {

    @Test
    public void spheresHaveTwoTrianglesPerSectorAndRingAndTheInvertedOneWindsBackwards() {
        // With 4 and 8, each vertex array holds 432 floats, which is 144 xyz corners or 48
        // triangles; the texture arrays keep two floats per corner, giving 288.
        final float[] sphere = GeometryUtils.generateSphere(4, 8, 2f);
        final float[] inverted = GeometryUtils.generateInvertedSphere(4, 8, 2f);
        assertEquals(432, sphere.length);
        assertEquals(432, inverted.length);
        assertEquals(288, GeometryUtils.generateSphereTextureCoords(4, 8, 1f).length);
        assertEquals(288, GeometryUtils.generateInvertedSphereTextureCoords(4, 8, 1f).length);
        for (int i = 0; i < sphere.length; i += 3) {
            // Every corner lies on the sphere of radius 2, within 1e-5.
            assertEquals(2f, Math.sqrt(sphere[i] * sphere[i] + sphere[i + 1] * sphere[i + 1]
                    + sphere[i + 2] * sphere[i + 2]), 1e-5);
        }
        // Each triangle's last two corners swap places: a, b, c becomes a, c, b.
        for (int t = 0; t < sphere.length; t += 9) {
            assertArrayEquals(Arrays.copyOfRange(sphere, t, t + 3), Arrays.copyOfRange(inverted, t, t + 3), 0f);
            assertArrayEquals(Arrays.copyOfRange(sphere, t + 3, t + 6), Arrays.copyOfRange(inverted, t + 6, t + 9), 0f);
            assertArrayEquals(Arrays.copyOfRange(sphere, t + 6, t + 9), Arrays.copyOfRange(inverted, t + 3, t + 6), 0f);
        }
    }

    @Test
    public void texelMapsLongitudeBackwardsAndLatitudeDown() {
        // Both points fit s falling from 1 as longitude grows toward 2π, and t rising with
        // latitude over π.
        final Texel start = new Texel(0f, 0f);
        assertEquals(1f, start.s, 0f);
        assertEquals(0f, start.t, 0f);
        final Texel middle = new Texel((float) Math.PI, (float) Math.PI / 2);
        assertEquals(0.5f, middle.s, 1e-6f);
        assertEquals(0.5f, middle.t, 1e-6f);
    }

    @Test
    public void particleFadesByItsLifeAndFreezesAtAlphaZero() {
        // Built before any Particle, with an identity matrix; the instance itself is discarded.
        new Explosion(0f, 0f, new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1});
        final Particle particle = new Particle(0f, 0f);
        particle.life = 5000;
        particle.vX = 0.001f;
        // The color array is fetched once by reflection, so later asserts see each update through
        // that same array.
        final float[] color = ReflectionHelpers.getField(particle, "color");
        particle.update(1000);
        assertEquals(0.4f, color[3], 1e-6f);

        // Life is 4000 after the first update, so taking 5000 drives alpha below zero.
        particle.update(5000);
        assertEquals(-0.1f, color[3], 1e-6f);
        final float[] frozen = ((float[]) ReflectionHelpers.getField(particle, "MVP")).clone();
        // With alpha below zero, this update changes neither life, which stays at -1000, nor the
        // MVP matrix.
        particle.update(1000);
        assertEquals(-1000, particle.life, 0f);
        assertArrayEquals(frozen, ReflectionHelpers.getField(particle, "MVP"), 0f);
    }
}
