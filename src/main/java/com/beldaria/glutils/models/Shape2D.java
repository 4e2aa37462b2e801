/*
 * Holds 2D vertex positions, and optionally 2D texture coordinates, in direct native-order float
 * buffers. It draws them with a SingleColorProgram or a TextureProgram. Each onDraw selects the
 * program, points its attributes at the buffers, sets uniforms, then calls glDrawArrays over every
 * vertex. The draw mode and vertex count are fixed at construction, and vertices are read as two
 * floats each.
 */
package com.beldaria.glutils.models;

import android.opengl.GLES20;

import com.beldaria.glutils.programs.SingleColorProgram;
import com.beldaria.glutils.programs.TextureProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Shape2D {
    private final int NR_VERTEXES;
    private final int GL_DRAW_MODE;
    private final FloatBuffer mVertexes;
    private final FloatBuffer mTextureCoords;
    private static final int mBytesPerFloat = 4;
    /**
     * Identity matrix used when a caller passes no MVP. Geometry is then drawn straight in clip
     * coordinates.
     */
    public static final float[] DEFAULT_MVP = {
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };

    /**
     * Opaque white, used when no colour is given.
     */
    public static final float[] DEFAULT_COLOR = {
            1, 1, 1, 1
    };

    public Shape2D(final float[] vertexes, int GL_DRAW_MODE) {
        this.GL_DRAW_MODE = GL_DRAW_MODE;
        // Two floats per vertex, so a 12-float array such as Particle's gives 6 vertices. An odd
        // trailing float is ignored by the integer division.
        NR_VERTEXES = vertexes.length / 2;

        // GL reads client-side attribute arrays directly, which is why the buffer is direct and in
        // native byte order.
        mVertexes = ByteBuffer.allocateDirect(vertexes.length * mBytesPerFloat)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mVertexes.put(vertexes).position(0);
        // A shape built this way has no texture coordinates. It can only be drawn with
        // SingleColorProgram, because the TextureProgram path positions this buffer.
        mTextureCoords = null;
    }

    public Shape2D(final float[] vertexes, final float[] textureCoords, int GL_DRAW_MODE) {
        this.GL_DRAW_MODE = GL_DRAW_MODE;
        NR_VERTEXES = vertexes.length / 2;

        mVertexes = ByteBuffer.allocateDirect(vertexes.length * mBytesPerFloat)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mVertexes.put(vertexes).position(0);
        mTextureCoords = ByteBuffer.allocateDirect(textureCoords.length * mBytesPerFloat)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mTextureCoords.put(textureCoords).position(0);
    }

    private void bindAttributes(SingleColorProgram program) {
        // 传入顶点坐标
        mVertexes.position(0);
        GLES20.glVertexAttribPointer(program.positionALocation, 2, GLES20.GL_FLOAT, false, 0, mVertexes);
        GLES20.glEnableVertexAttribArray(program.positionALocation);
    }

    public void onDraw(SingleColorProgram program, float[] MVP, float[] color) {
        GLES20.glUseProgram(program.handle);
        bindAttributes(program);
        program.setUniforms(MVP, color);
        GLES20.glDrawArrays(GL_DRAW_MODE, 0, NR_VERTEXES);
    }

    public void onDraw(SingleColorProgram program) {
        onDraw(program, DEFAULT_MVP, DEFAULT_COLOR);
    }

    public void onDraw(SingleColorProgram program, float[] MVP) {
        onDraw(program, MVP, DEFAULT_COLOR);
    }

    /**
     * Requires the constructor that takes texture coordinates.
     */
    public void onDraw(TextureProgram program, float[] MVP, int textureId) {
        GLES20.glUseProgram(program.handle);
        bindAttributes(program);
        program.setUniforms(MVP, textureId);
        GLES20.glDrawArrays(GL_DRAW_MODE, 0, NR_VERTEXES);
    }

    private void bindAttributes(TextureProgram program) {
        // 传入顶点坐标
        mVertexes.position(0);
        GLES20.glVertexAttribPointer(program.positionALocation, 2, GLES20.GL_FLOAT, false, 0, mVertexes);
        GLES20.glEnableVertexAttribArray(program.positionALocation);

        // 传入纹理坐标
        mTextureCoords.position(0);
        // Texture coordinates are read as two floats per vertex, tightly packed.
        GLES20.glVertexAttribPointer(program.textureCoordALocation, 2, GLES20.GL_FLOAT, false, 0, mTextureCoords);
        GLES20.glEnableVertexAttribArray(program.textureCoordALocation);
    }
}
