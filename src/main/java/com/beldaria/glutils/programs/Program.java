/*
 * Compiles vertex and fragment shader sources and links them, with the given attribute names, into
 * the program stored in handle. Subclasses read their uniform and attribute locations from handle
 * once this constructor returns.
 */
package com.beldaria.glutils.programs;

import static android.opengl.GLES20.GL_FRAGMENT_SHADER;
import static android.opengl.GLES20.GL_VERTEX_SHADER;
import static com.beldaria.glutils.ShaderUtils.compileShader;
import static com.beldaria.glutils.ShaderUtils.createAndLinkProgram;

public abstract class Program {
  public int handle;
  final int vertexShaderHandle;
  final int fragmentShaderHandle;

  public Program(final String vertexShader, final String fragmentShader,
                 final String[] attributes) {
    vertexShaderHandle = compileShader(GL_VERTEX_SHADER, vertexShader);
    fragmentShaderHandle = compileShader(GL_FRAGMENT_SHADER, fragmentShader);
    handle = createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle, attributes);
  }
}
