package com.beldaria.glutils;

/**
 * A point of a generated mesh, in double precision until it is written to a float array.
 */
class Vertex {
  public double x;
  public double y;
  public double z;

  public Vertex(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }
}
