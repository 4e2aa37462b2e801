/*
 * Converts two angles in radians into texture coordinates, s = 1 - x/2π and t = y/π.
 */
package com.beldaria.glutils;

class Texel {
  public float s;
  public float t;

  public Texel(float x, float y) {
    // For example, x = π gives s = 0.5 and y = π/2 gives t = 0.5.
    s = 1.0f - x / (float) (Math.PI * 2.0f);
    t = y / (float) Math.PI;
  }
}
