/*
 * Draws points in a single color. The inline vertex shader copies a uniform color to the fragment
 * stage, sets gl_PointSize from a uniform and transforms each position by an MVP matrix. The
 * constructor compiles and links through Program, then caches the locations callers use to upload
 * uniforms and bind the position buffer.
 */
package com.beldaria.glutils.programs;

import static android.opengl.GLES20.glGetAttribLocation;
import static android.opengl.GLES20.glGetUniformLocation;
import static android.opengl.GLES20.glUniform1f;
import static android.opengl.GLES20.glUniform4fv;
import static android.opengl.GLES20.glUniformMatrix4fv;

public class DotProgram extends Program {
  private static final String vertexShader;
  private final static String fragmentShader;

  static {
    vertexShader = "uniform mat4 u_MVP; " +
        "uniform vec4 u_Color; " +
        "uniform float u_PointSize; " +
        "attribute vec4 a_Position; " +
        "varying vec4 v_Color; " +
        "void main(){" +
        "v_Color = u_Color; " +
        "gl_PointSize = u_PointSize; " +
        "gl_Position = u_MVP * a_Position;" +
        "}";
    fragmentShader = "precision mediump float; " +
        "varying vec4 v_Color; " +
        "void main(){" +
        "gl_FragColor = v_Color;" +
        "}";
  }

  private static final String U_MVP = "u_MVP";
  public int mvpULocation;
  private static final String U_COLOR = "u_Color";
  public int colorULocation;
  private static final String U_POINT_SIZE = "u_PointSize";
  public int pointSizeULocation;
  private static final String A_POSITION = "a_Position";
  public int positionALocation;

  public DotProgram() {
    super(vertexShader, fragmentShader, new String[]{A_POSITION});
    mvpULocation = glGetUniformLocation(handle, U_MVP);
    colorULocation = glGetUniformLocation(handle, U_COLOR);
    pointSizeULocation = glGetUniformLocation(handle, U_POINT_SIZE);
    positionALocation = glGetAttribLocation(handle, A_POSITION);
  }

  /**
   * Uploads 16 floats of mvpMatrix from index 0 as a column-major 4x4 matrix, 4 floats of color,
   * and the point size in pixels. These calls act on the program currently in use, so
   * glUseProgram(handle) must come first.
   */
  public void setUniforms(final float[] mvpMatrix, final float[] color, final float pointSize) {
    glUniformMatrix4fv(mvpULocation, 1, false, mvpMatrix, 0);
    glUniform4fv(colorULocation, 1, color, 0);
    glUniform1f(pointSizeULocation, pointSize);
  }
}
