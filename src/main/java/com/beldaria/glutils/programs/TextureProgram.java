package com.beldaria.glutils.programs;

import static android.opengl.GLES20.GL_TEXTURE0;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.glActiveTexture;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glGetAttribLocation;
import static android.opengl.GLES20.glGetUniformLocation;
import static android.opengl.GLES20.glUniform1i;
import static android.opengl.GLES20.glUniformMatrix4fv;

import android.content.Context;

import com.beldaria.glutils.R;
import com.beldaria.glutils.ShaderUtils;

/**
 * Single-texture program built from the tex_vs and tex_fs raw resources.
 */
public class TextureProgram extends Program {
  private static final String U_MVP = "u_MVP";
  private static final String U_TEXTURE = "u_Texture";
  private static final String A_POSITION = "a_Position";
  private static final String A_TEXTURE_COORD = "a_TexCoordinate";

  public int mvpULocation;
  public int textureULocation;
  public int positionALocation;
  public int textureCoordALocation;

  public TextureProgram(final Context context) {
    // read shader sources from raw resources
    super(ShaderUtils.readTextFileFromRawResource(context, R.raw.tex_vs),
        ShaderUtils.readTextFileFromRawResource(context, R.raw.tex_fs),
        new String[]{A_POSITION, A_TEXTURE_COORD});
    // uniform
    mvpULocation = glGetUniformLocation(handle, U_MVP);
    // These names must match the resource shaders; a missing one gives -1 and its uniform calls
    // are ignored.
    textureULocation = glGetUniformLocation(handle, U_TEXTURE);
    // attribute
    positionALocation = glGetAttribLocation(handle, A_POSITION);
    textureCoordALocation = glGetAttribLocation(handle, A_TEXTURE_COORD);
  }

  /**
   * Needs this program in use. matrixMVP needs 16 column-major floats. The sampler is told unit 0,
   * and texture unit 0 stays active afterwards.
   */
  public void setUniforms(final float[] matrixMVP, final int textureId) {
    glUniformMatrix4fv(mvpULocation, 1, false, matrixMVP, 0);
    // Set the active texture unit to texture unit 0.
    glActiveTexture(GL_TEXTURE0);
    // Bind the texture to this unit.
    glBindTexture(GL_TEXTURE_2D, textureId);
    // Tell the texture uniform sampler to use this texture in the shader by binding to
    // texture unit 0.
    glUniform1i(textureULocation, 0);
  }

}
