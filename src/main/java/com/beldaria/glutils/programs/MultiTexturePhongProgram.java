package com.beldaria.glutils.programs;

import static android.opengl.GLES20.GL_TEXTURE0;
import static android.opengl.GLES20.GL_TEXTURE1;
import static android.opengl.GLES20.GL_TEXTURE2;
import static android.opengl.GLES20.GL_TEXTURE3;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.glActiveTexture;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glGetAttribLocation;
import static android.opengl.GLES20.glGetUniformLocation;
import static android.opengl.GLES20.glUniform1f;
import static android.opengl.GLES20.glUniform1i;
import static android.opengl.GLES20.glUniform3fv;
import static android.opengl.GLES20.glUniformMatrix4fv;

import android.content.Context;

import com.beldaria.glutils.R;
import com.beldaria.glutils.ShaderUtils;

/**
 * Phong-lit model sampling four 2D textures; the shader sources are read from the earth_phong raw
 * resources.
 */
public class MultiTexturePhongProgram extends Program {

  private static final String U_MVP = "u_MVP";
  private static final String U_MV = "u_MV";
  private static final String U_NORMAL = "u_NORMAL";
  private static final String U_ALPHA = "u_Alpha";
  private static final String U_LIGHT_POS = "u_LightPosition";

  private static final String U_TEXTURE_1 = "u_Texture_1";
  private static final String U_TEXTURE_2 = "u_Texture_2";
  private static final String U_TEXTURE_3 = "u_Texture_3";
  private static final String U_TEXTURE_4 = "u_Texture_4";

  private static final String A_POSITION = "a_Position";
  private static final String A_TEXTURE_COORD = "a_TexCoordinate";

  public int alphaULocation;
  public int mvpULocation;
  public int mvULocation;
  public int normalULocation;
  public int lightPosULocation;
  public int texture1ULocation;
  public int texture2ULocation;
  public int texture3ULocation;
  public int texture4ULocation;
  public int positionALocation;
  public int textureCoordALocation;

  public MultiTexturePhongProgram(final Context context) {
    // read shader sources from raw resources
    super(ShaderUtils.readTextFileFromRawResource(context, R.raw.earth_phong_vs),
        ShaderUtils.readTextFileFromRawResource(context, R.raw.earth_phong_fs),
        new String[]{A_POSITION, A_TEXTURE_COORD});
    // uniform
    alphaULocation = glGetUniformLocation(handle, U_ALPHA);
    // These names must match the uniform names in the resource shaders; a name the shader lacks
    // gets -1, and GL silently ignores uniform calls on it.
    mvpULocation = glGetUniformLocation(handle, U_MVP);
    mvULocation = glGetUniformLocation(handle, U_MV);
    normalULocation = glGetUniformLocation(handle, U_NORMAL);
    lightPosULocation = glGetUniformLocation(handle, U_LIGHT_POS);

    texture1ULocation = glGetUniformLocation(handle, U_TEXTURE_1);
    texture2ULocation = glGetUniformLocation(handle, U_TEXTURE_2);
    texture3ULocation = glGetUniformLocation(handle, U_TEXTURE_3);
    texture4ULocation = glGetUniformLocation(handle, U_TEXTURE_4);

    // attribute
    positionALocation = glGetAttribLocation(handle, A_POSITION);
    textureCoordALocation = glGetAttribLocation(handle, A_TEXTURE_COORD);
  }

  /**
   * Each matrix needs 16 column-major floats and lightPos needs 3. u_Alpha is not set here and
   * keeps its last value in this program, which is 0 until first set.
   */
  public void setUniforms(final float[] matrixMVP, final float[] matrixMV, final float[] matrixNormal,
                          final float[] lightPos, final int texture1, final int texture2, final int texture3,
                          final int texture4) {
    glUniformMatrix4fv(mvpULocation, 1, false, matrixMVP, 0);
    glUniformMatrix4fv(mvULocation, 1, false, matrixMV, 0);
    glUniformMatrix4fv(normalULocation, 1, false, matrixNormal, 0);
    glUniform3fv(lightPosULocation, 1, lightPos, 0);
    // Set the active texture unit to texture unit 0.
    glActiveTexture(GL_TEXTURE0);
    // Bind the texture to this unit.
    glBindTexture(GL_TEXTURE_2D, texture1);
    // Tell the texture uniform sampler to use this texture in the shader by binding to
    // texture unit 0.
    glUniform1i(texture1ULocation, 0);
    // Set the active texture unit to texture unit 1.
    glActiveTexture(GL_TEXTURE1);
    // Bind the texture to this unit.
    glBindTexture(GL_TEXTURE_2D, texture2);
    // Tell the texture uniform sampler to use this texture in the shader by binding to
    // texture unit 1.
    glUniform1i(texture2ULocation, 1);
    // Set the active texture unit to texture unit 2.
    glActiveTexture(GL_TEXTURE2);
    // Bind the texture to this unit.
    glBindTexture(GL_TEXTURE_2D, texture3);
    // Tell the texture uniform sampler to use this texture in the shader by binding to
    // texture unit 2.
    glUniform1i(texture3ULocation, 2);
    // Set the active texture unit to texture unit 3.
    glActiveTexture(GL_TEXTURE3);
    // Bind the texture to this unit.
    glBindTexture(GL_TEXTURE_2D, texture4);
    // Tell the texture uniform sampler to use this texture in the shader by binding to
    // texture unit 3.
    glUniform1i(texture4ULocation, 3);
  }

  public void setUniforms(final float[] matrixMVP, final float[] matrixMV, final float[] matrixNormal,
                          final float[] lightPos, final int texture1, final int texture2, final int texture3,
                          final int texture4, final float alpha) {
    // Order against the other uniforms does not matter; all of them go to the program in use.
    glUniform1f(alphaULocation, alpha);
    setUniforms(matrixMVP, matrixMV, matrixNormal, lightPos, texture1, texture2, texture3, texture4);
  }

}
