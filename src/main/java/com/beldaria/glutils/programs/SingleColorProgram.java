/*
 * Fills geometry with one color. The inline vertex shader transforms each position by a uniform
 * MVP matrix and hands a uniform color to the fragment shader, so every fragment of a draw gets
 * that color. The constructor links through Program and caches the two uniform locations and the
 * position attribute location.
 */
package com.beldaria.glutils.programs;

import static android.opengl.GLES20.glGetAttribLocation;
import static android.opengl.GLES20.glGetUniformLocation;
import static android.opengl.GLES20.glUniform4fv;
import static android.opengl.GLES20.glUniformMatrix4fv;

public class SingleColorProgram extends Program {
  private static final String vertexShader;
  private final static String fragmentShader;

  static {
    vertexShader = "uniform mat4 u_MVP; " +
        "uniform vec4 u_Color; " +
        "attribute vec4 a_Position; " +
        "varying vec4 v_Color; " +
        "void main(){" +
        "v_Color = u_Color; " +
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
  private static final String A_POSITION = "a_Position";
  public int positionALocation;

  public SingleColorProgram() {
    super(vertexShader, fragmentShader, new String[]{A_POSITION});
    mvpULocation = glGetUniformLocation(handle, U_MVP);
    colorULocation = glGetUniformLocation(handle, U_COLOR);
    positionALocation = glGetAttribLocation(handle, A_POSITION);
  }

  /**
   * Loads a 16-float column-major matrix and a 4-float color, each from index 0, into the program
   * currently in use.
   */
  public void setUniforms(final float[] mvp, final float[] color) {
    glUniformMatrix4fv(mvpULocation, 1, false, mvp, 0);
    glUniform4fv(colorULocation, 1, color, 0);
  }
}
