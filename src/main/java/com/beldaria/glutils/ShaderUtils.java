/*
 * Compiles GLSL shaders, links them into a program, loads an asset's bytes into a direct buffer
 * and reads a raw resource as text. The expected order is compileShader for the vertex and
 * fragment sources, then createAndLinkProgram with both handles. Both GL methods need a current
 * GLES context on the calling thread. They either return a nonzero handle or throw
 * RuntimeException after logging the GL info log. loadByteBuffer yields a flipped, native-order
 * buffer that suits Shape3D's ByteBuffer constructor.
 */
package com.beldaria.glutils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

/**
 * 关于资源的辅助类
 */
public class ShaderUtils {
  private static final String TAG = "ShaderUtils";

  /**
   * 编译顶点shader和片元shader
   *
   * @param shaderType   shaderType
   * @param shaderSource shaderSource
   * @return GLES20.glCreateShader的结果
   */
  public static int compileShader(final int shaderType, final String shaderSource) {
    // A zero handle means GL could not create the shader, and it falls straight through to the
    // exception below.
    int shaderHandle = GLES20.glCreateShader(shaderType);

    if (shaderHandle != 0) {
      // 引入源代码到shader中并编译
      GLES20.glShaderSource(shaderHandle, shaderSource);
      GLES20.glCompileShader(shaderHandle);

      // 获取编译信息
      final int[] compileStatus = new int[1];
      GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

      // 分析状态， 如果编译失败则删除shader
      if (compileStatus[0] == 0) {
        Log.e(TAG, "Error compiling shader: " + GLES20.glGetShaderInfoLog(shaderHandle));
        GLES20.glDeleteShader(shaderHandle);
        shaderHandle = 0;
      }
    }

    // A single check covers both a failed create and a failed compile, so callers only ever
    // receive a usable handle.
    if (shaderHandle == 0) {
      throw new RuntimeException("Error creating shader.");
    }
    return shaderHandle;
  }

  /**
   * 构建Program
   *
   * @param vertexShaderHandle   vertexShaderHandle
   * @param fragmentShaderHandle fragmentShaderHandle
   * @param attributes           传入shader中的属性
   * @return 程序handler
   */
  public static int createAndLinkProgram(final int vertexShaderHandle, final int fragmentShaderHandle, final String[] attributes) {
    // 创建一个Program
    int programHandle = GLES20.glCreateProgram();

    // Both shaders must already be compiled. A zero program handle skips to the exception below.
    if (programHandle != 0) {
      // 绑定顶点shader到program
      GLES20.glAttachShader(programHandle, vertexShaderHandle);

      // 绑定片段shader到program
      GLES20.glAttachShader(programHandle, fragmentShaderHandle);

      // 绑定属性参数
      if (attributes != null) {
        final int size = attributes.length;
        // Each name gets its array index as its location, so {"a_Position", "a_TexCoord"} binds
        // locations 0 and 1. Bindings only take effect at link time, so this loop must run before
        // glLinkProgram. With a null array, GL picks the locations itself.
        for (int i = 0; i < size; i++) {
          GLES20.glBindAttribLocation(programHandle, i, attributes[i]);
        }
      }

      // 连接两个着色器在一个Program中
      GLES20.glLinkProgram(programHandle);
      // 获取链接信息
      final int[] linkStatus = new int[1];
      GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);

      // 链接失败删除Program
      if (linkStatus[0] == 0) {
        Log.e(TAG, "Error compiling handle: " + GLES20.glGetProgramInfoLog(programHandle));
        GLES20.glDeleteProgram(programHandle);
        programHandle = 0;

      }
    }
    if (programHandle == 0) {
      throw new RuntimeException("Error creating handle.");
    }
    return programHandle;
  }

  /**
   * Reads an entire asset into a direct buffer in native byte order. It relies on
   * AssetManager.openFd, which only works for assets stored uncompressed in the package.
   */
  public static ByteBuffer loadByteBuffer(final Context context, final String fileName) {
    final AssetManager manager = context.getAssets();
    AssetFileDescriptor afd = null;
    InputStream fis = null;
    FileChannel fc = null;
    try {
      afd = manager.openFd(fileName);
      fis = manager.open(fileName);
      // Any failure to open the asset is rethrown unchecked with the asset name, so the sizing
      // below never sees a null descriptor.
      fc = afd.createInputStream().getChannel();
    } catch (Exception e) {
      // Without the descriptor there is nothing to size or read.
      throw new RuntimeException("Error opening asset " + fileName, e);
    }
    // The buffer capacity is the descriptor's length, so the read loop stops once it has filled
    // the whole asset.
    final ByteBuffer byteBuffer = ByteBuffer.allocateDirect((int) afd.getLength())
        .order(ByteOrder.nativeOrder());
    try {
      // read returns 0 once the buffer is full and -1 at end of stream, and either ends the loop.
      while (fc.read(byteBuffer) > 0) {
        // empty
      }
      // flip sets the limit to the bytes read and the position to 0. The buffer is then ready for
      // readers such as Shape3D.
      byteBuffer.flip();
      fis.close();
      fc.close();
    } catch (IOException e) {
      // A read error is only printed. The buffer is still returned and may be partly filled.
      e.printStackTrace();
    }
    return byteBuffer;
  }

  /**
   * 读取shader脚本
   *
   * @param context    Context
   * @param resourceId resourceId
   * @return 脚本字符串
   */
  public static String readTextFileFromRawResource(final Context context, final int resourceId) {
    // Returns the resource text with a newline after every line. This keeps the source's line
    // structure, which GLSL line-based directives depend on. On an IOException it returns null
    // instead of throwing.
    final InputStream inputStream = context.getResources().openRawResource(resourceId);
    final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
    final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
    final StringBuilder body = new StringBuilder();

    // Closing the reader closes the resource stream under it.
    try (bufferedReader) {
      String nextLine;
      while ((nextLine = bufferedReader.readLine()) != null) {
        body.append(nextLine);
        body.append('\n');
      }
    } catch (IOException e) {
      return null;
    }

    return body.toString();
  }
}
