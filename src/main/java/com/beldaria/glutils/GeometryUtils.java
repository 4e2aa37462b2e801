/*
 * Builds flat triangle lists for a UV sphere: vertex positions and matching texture coordinates,
 * each in an outward-wound and an inward-wound variant. All four methods walk the same grid, with
 * rings running from pole to pole and sectors running around the y axis. Each pair emits its
 * triangles in the same order, so the i-th position and the i-th texel of a matching pair describe
 * the same vertex. The two pole rings contribute one triangle per sector, and every other ring
 * contributes two.
 */
package com.beldaria.glutils;

import java.util.ArrayList;
import java.util.List;

public class GeometryUtils {

    /**
     * Returns x, y, z for each vertex, three vertices per triangle. rings must be at least 2,
     * because with one ring the array sized below is empty.
     */
    public static float[] generateSphere(int rings, int sectors, float radius) {
        // Size is sectors*(3 + 3 + 6*(rings - 2)) vertices times 3 floats, which equals
        // 18*sectors*(rings - 1). For rings 2 and sectors 4 that is 72 floats, or 24 vertices.
        float[] data = new float[18*sectors*(rings - 1)];
        List<Vertex> points = new ArrayList<>();

        for (int i = 0; i < rings; i = i + 1) {
            // theta runs from 0 to pi, starting at the +y pole, since y = radius*cos(theta); phi
            // runs from 0 to 2pi around the y axis.
            float theta0 = i/(float)rings * (float)Math.PI;
            float theta1 = (i + 1)/(float)rings * (float)Math.PI;

            for (int j = 0; j < sectors; j = j + 1) {
                float phi0 = j/(float)sectors * 2f * (float)Math.PI;
                float phi1 = (j + 1)/(float)sectors * 2f * (float)Math.PI;

                Vertex v00 = new Vertex(radius*Math.sin(theta0)*Math.cos(phi0),
                        radius*Math.cos(theta0),
                        radius*Math.sin(theta0)*Math.sin(phi0));
                Vertex v01 = new Vertex(radius*Math.sin(theta0)*Math.cos(phi1),
                        radius*Math.cos(theta0),
                        radius*Math.sin(theta0)*Math.sin(phi1));
                Vertex v11 = new Vertex(radius*Math.sin(theta1)*Math.cos(phi1),
                        radius*Math.cos(theta1),
                        radius*Math.sin(theta1)*Math.sin(phi1));
                Vertex v10 = new Vertex(radius*Math.sin(theta1)*Math.cos(phi0),
                        radius*Math.cos(theta1),
                        radius*Math.sin(theta1)*Math.sin(phi0));

                // At i == 0 theta0 is 0, so v00 and v01 both sit on the top pole and the quad
                // collapses to one triangle. In the last ring v10 and v11 both sit on the bottom
                // pole, so only the upper triangle is kept.
                if (i==0) {
                    points.add(v00);
                    points.add(v11);
                    points.add(v10);
                } else if (i + 1 == rings) {
                    points.add(v00);
                    points.add(v01);
                    points.add(v11);
                } else {
                    // Middle rings split the quad v00, v01, v11, v10 into two triangles along the
                    // v00-v11 diagonal.
                    points.add(v00);
                    points.add(v11);
                    points.add(v10);
                    points.add(v00);
                    points.add(v01);
                    points.add(v11);
                }
            }
        }
        // Copies vertices in list order; the (float) casts narrow the Vertex components.
        int idx = 0;
        for (Vertex v : points) {
            data[idx*3] = (float)v.x;
            data[idx*3 + 1] = (float)v.y;
            data[idx*3 + 2] = (float)v.z;
            idx++;
        }

        return data;
    }

    /**
     * Uses the same grid and array size as generateSphere, but each triangle has its last two
     * vertices swapped. This reverses the winding, so faces that are front-facing in
     * generateSphere are back-facing here.
     */
    public static float[] generateInvertedSphere(int rings, int sectors, float radius) {
        float[] data = new float[18*sectors*(rings - 1)];
        List<Vertex> points = new ArrayList<>();

        for (int i = 0; i < rings; i = i + 1) {
            float theta0 = i/(float)rings * (float)Math.PI;
            float theta1 = (i + 1)/(float)rings * (float)Math.PI;

            for (int j = 0; j < sectors; j = j + 1) {
                float phi0 = j/(float)sectors * 2f * (float)Math.PI;
                float phi1 = (j + 1)/(float)sectors * 2f * (float)Math.PI;

                Vertex v00 = new Vertex(radius*Math.sin(theta0)*Math.cos(phi0),
                        radius*Math.cos(theta0),
                        radius*Math.sin(theta0)*Math.sin(phi0));
                Vertex v01 = new Vertex(radius*Math.sin(theta0)*Math.cos(phi1),
                        radius*Math.cos(theta0),
                        radius*Math.sin(theta0)*Math.sin(phi1));
                Vertex v11 = new Vertex(radius*Math.sin(theta1)*Math.cos(phi1),
                        radius*Math.cos(theta1),
                        radius*Math.sin(theta1)*Math.sin(phi1));
                Vertex v10 = new Vertex(radius*Math.sin(theta1)*Math.cos(phi0),
                        radius*Math.cos(theta1),
                        radius*Math.sin(theta1)*Math.sin(phi0));

                if (i==0) {
                    points.add(v00);
                    points.add(v10);
                    points.add(v11);
                } else if (i + 1 == rings) {
                    points.add(v00);
                    points.add(v11);
                    points.add(v01);
                } else {
                    points.add(v00);
                    points.add(v10);
                    points.add(v11);
                    points.add(v00);
                    points.add(v11);
                    points.add(v01);
                }
            }
        }
        int idx = 0;
        for (Vertex v : points) {
            data[idx*3] = (float)v.x;
            data[idx*3 + 1] = (float)v.y;
            data[idx*3 + 2] = (float)v.z;
            idx++;
        }

        return data;
    }

    /**
     * Two floats per vertex, in the same triangle order as generateSphere, giving
     * 12*sectors*(rings - 1) floats.
     */
    public static float[] generateSphereTextureCoords(int rings, int sectors, float radius) {
        float[] data = new float[12*sectors*(rings - 1)];
        List<Texel> points = new ArrayList<>();

        for (int i = 0; i < rings; i = i + 1) {
            float theta0 = i/(float)rings * (float)Math.PI;
            float theta1 = (i + 1)/(float)rings * (float)Math.PI;

            for (int j = 0; j < sectors; j = j + 1) {
                float phi0 = j/(float)sectors * 2f * (float)Math.PI;
                float phi1 = (j + 1)/(float)sectors * 2f * (float)Math.PI;

                // Each of the four grid corners gets a texel built from phi and theta in radians,
                // in that order.
                Texel v00 = new Texel(phi0, theta0);
                Texel v01 = new Texel(phi1, theta0);
                Texel v11 = new Texel(phi1, theta1);
                Texel v10 = new Texel(phi0, theta1);

                if (i==0) {
                    points.add(v00);
                    points.add(v11);
                    points.add(v10);
                } else if (i + 1 == rings) {
                    points.add(v00);
                    points.add(v01);
                    points.add(v11);
                } else {
                    points.add(v00);
                    points.add(v11);
                    points.add(v10);
                    points.add(v00);
                    points.add(v01);
                    points.add(v11);
                }
            }
        }
        int idx = 0;
        for (Texel v : points) {
            // s and t are stored interleaved, two floats per vertex.
            data[idx*2] = v.s;
            data[idx*2 + 1] = v.t;
            idx++;
        }

        return data;
    }

    /**
     * Texture coordinates in the same swapped order as generateInvertedSphere, so each texel stays
     * paired with its vertex.
     */
    public static float[] generateInvertedSphereTextureCoords(int rings, int sectors, float radius) {
        float[] data = new float[12*sectors*(rings - 1)];
        List<Texel> points = new ArrayList<>();

        for (int i = 0; i < rings; i = i + 1) {
            float theta0 = i/(float)rings * (float)Math.PI;
            float theta1 = (i + 1)/(float)rings * (float)Math.PI;

            for (int j = 0; j < sectors; j = j + 1) {
                float phi0 = j/(float)sectors * 2f * (float)Math.PI;
                float phi1 = (j + 1)/(float)sectors * 2f * (float)Math.PI;

                Texel v00 = new Texel(phi0, theta0);
                Texel v01 = new Texel(phi1, theta0);
                Texel v11 = new Texel(phi1, theta1);
                Texel v10 = new Texel(phi0, theta1);

                if (i==0) {
                    points.add(v00);
                    points.add(v10);
                    points.add(v11);
                } else if (i + 1 == rings) {
                    points.add(v00);
                    points.add(v11);
                    points.add(v01);
                } else {
                    points.add(v00);
                    points.add(v10);
                    points.add(v11);
                    points.add(v00);
                    points.add(v11);
                    points.add(v01);
                }
            }
        }
        int idx = 0;
        for (Texel v : points) {
            data[idx*2] = v.s;
            data[idx*2 + 1] = v.t;
            idx++;
        }

        return data;
    }

}
