/*
 * Holds 3D vertex positions, and optionally 2D texture coordinates, in float buffers. It draws
 * them with one of five program types. Every onDraw follows the same sequence: use the program,
 * bind attributes, set the program's uniforms, then glDrawArrays over all vertices.
 * SingleColorProgram and DotProgram bind only positions. Texture, universe-texture and Phong
 * programs also bind texture coordinates, so they need a shape built with non-null textureCoords.
 */
package com.beldaria.glutils.models;

import android.opengl.GLES20;

import com.beldaria.glutils.programs.DotProgram;
import com.beldaria.glutils.programs.MultiTexturePhongProgram;
import com.beldaria.glutils.programs.SingleColorProgram;
import com.beldaria.glutils.programs.TextureProgram;
import com.beldaria.glutils.programs.UniverseTextureProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Shape3D {
    private final int NR_VERTEXES;
    private final int GL_DRAW_MODE;
    private final FloatBuffer mVertexes;
    private final FloatBuffer mTextureCoords;
    private static final int BYTES_PER_FLOAT = 4;
    /**
     * Positions are three floats per vertex, while texture coordinates stay at two.
     */
    private static final int FLOAT_PER_VERTEX = 3;
    public static final float[] DEFAULT_MVP = {
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };

    public static final float[] DEFAULT_COLOR = {
            1, 1, 1, 1
    };

    public Shape3D(final float[] vertexes, int GL_DRAW_MODE, float[] textureCoords) {
        this.GL_DRAW_MODE = GL_DRAW_MODE;
        // For example, 90 floats give 30 vertices.
        NR_VERTEXES = vertexes.length / FLOAT_PER_VERTEX;

        mVertexes = ByteBuffer.allocateDirect(vertexes.length * BYTES_PER_FLOAT)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mVertexes.put(vertexes).position(0);
        if (textureCoords != null) {
            mTextureCoords = ByteBuffer.allocateDirect(textureCoords.length * BYTES_PER_FLOAT)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            mTextureCoords.put(textureCoords).position(0);
        } else {
            mTextureCoords = null;
        }
    }

    public Shape3D(final ByteBuffer vertexBuffer, int GL_DRAW_MODE, float[] textureCoords) {
        this.GL_DRAW_MODE = GL_DRAW_MODE;
        // The vertex count comes from the bytes remaining, at 12 bytes per vertex. A buffer with
        // position 0 and limit 360 therefore gives 30 vertices.
        NR_VERTEXES = (vertexBuffer.limit() - vertexBuffer.position()) / (FLOAT_PER_VERTEX * BYTES_PER_FLOAT);
        // The float view starts at the byte buffer's current position and uses its byte order. The
        // source buffer should therefore be native order, as loadByteBuffer returns. Later
        // position(0) calls are relative to this view's start.
        mVertexes = vertexBuffer.asFloatBuffer();

        if (textureCoords != null) {
            mTextureCoords = ByteBuffer.allocateDirect(textureCoords.length * BYTES_PER_FLOAT)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            mTextureCoords.put(textureCoords).position(0);
        } else {
            mTextureCoords = null;
        }
    }

    /**
     * Only positions are bound here. A shape without texture coordinates can therefore be drawn
     * with this program.
     */
    private void bindAttributes(SingleColorProgram program) {
        // 传入顶点坐标
        mVertexes.position(0);
        GLES20.glVertexAttribPointer(program.positionALocation, FLOAT_PER_VERTEX, GLES20.GL_FLOAT, false, 0, mVertexes);
        GLES20.glEnableVertexAttribArray(program.positionALocation);
    }

    private void bindAttributes(TextureProgram program) {
        // 传入顶点坐标
        mVertexes.position(0);
        GLES20.glVertexAttribPointer(program.positionALocation, FLOAT_PER_VERTEX, GLES20.GL_FLOAT, false, 0, mVertexes);
        GLES20.glEnableVertexAttribArray(program.positionALocation);

        // 传入纹理坐标
        mTextureCoords.position(0);
        GLES20.glVertexAttribPointer(program.textureCoordALocation, 2, GLES20.GL_FLOAT, false, 0, mTextureCoords);
        GLES20.glEnableVertexAttribArray(program.textureCoordALocation);
    }

    private void bindAttributes(UniverseTextureProgram program) {
        // 传入顶点坐标
        mVertexes.position(0);
        GLES20.glVertexAttribPointer(program.positionALocation, FLOAT_PER_VERTEX, GLES20.GL_FLOAT, false, 0, mVertexes);
        GLES20.glEnableVertexAttribArray(program.positionALocation);

        // 传入纹理坐标
        mTextureCoords.position(0);
        GLES20.glVertexAttribPointer(program.textureCoordALocation, 2, GLES20.GL_FLOAT, false, 0, mTextureCoords);
        GLES20.glEnableVertexAttribArray(program.textureCoordALocation);
    }

    private void bindAttributes(MultiTexturePhongProgram program) {
        // 传入顶点坐标
        mVertexes.position(0);
        GLES20.glVertexAttribPointer(program.positionALocation, FLOAT_PER_VERTEX, GLES20.GL_FLOAT, false, 0, mVertexes);
        GLES20.glEnableVertexAttribArray(program.positionALocation);

        // 传入纹理坐标
        mTextureCoords.position(0);
        GLES20.glVertexAttribPointer(program.textureCoordALocation, 2, GLES20.GL_FLOAT, false, 0, mTextureCoords);
        GLES20.glEnableVertexAttribArray(program.textureCoordALocation);
    }


    /**
     * Binds positions alone, as the single-colour path does. Point size is passed as a uniform
     * instead.
     */
    private void bindAttributes(DotProgram program) {
        // 传入顶点坐标
        mVertexes.position(0);
        GLES20.glVertexAttribPointer(program.positionALocation, FLOAT_PER_VERTEX, GLES20.GL_FLOAT, false, 0, mVertexes);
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
     * The point size goes to the program together with MVP and colour. This overload is meant for
     * draw modes such as GL_POINTS, where that size applies.
     */
    public void onDraw(DotProgram program, float[] MVP, float[] color, float pointSize) {
        GLES20.glUseProgram(program.handle);
        bindAttributes(program);
        program.setUniforms(MVP, color, pointSize);
        GLES20.glDrawArrays(GL_DRAW_MODE, 0, NR_VERTEXES);
    }

    public void onDraw(TextureProgram program, float[] MVP, int textureId) {
        GLES20.glUseProgram(program.handle);
        bindAttributes(program);
        program.setUniforms(MVP, textureId);
        GLES20.glDrawArrays(GL_DRAW_MODE, 0, NR_VERTEXES);
    }

    public void onDraw(UniverseTextureProgram program, float[] MVP, int textureId) {
        GLES20.glUseProgram(program.handle);
        bindAttributes(program);
        program.setUniforms(MVP, textureId);
        GLES20.glDrawArrays(GL_DRAW_MODE, 0, NR_VERTEXES);
    }

    /**
     * The model matrix, normal matrix and light position are passed alongside MVP, and four
     * texture ids go to the program's setUniforms.
     */
    public void onDraw(MultiTexturePhongProgram program, float[] MVP, float[] M, float[] normal,
                       float[] lightPos, int textureId, int textureId1, int textureId2, int textureId3) {
        GLES20.glUseProgram(program.handle);
        bindAttributes(program);
        program.setUniforms(MVP, M, normal, lightPos, textureId, textureId1, textureId2, textureId3);
        GLES20.glDrawArrays(GL_DRAW_MODE, 0, NR_VERTEXES);
    }

    /**
     * Same as the overload above, plus an alpha value forwarded to the program.
     */
    public void onDraw(MultiTexturePhongProgram program, float[] MVP, float[] M, float[] normal,
                       float[] lightPos, int textureId, int textureId1, int textureId2,
                       int textureId3, float alpha) {
        GLES20.glUseProgram(program.handle);
        bindAttributes(program);
        program.setUniforms(MVP, M, normal, lightPos, textureId, textureId1, textureId2, textureId3, alpha);
        GLES20.glDrawArrays(GL_DRAW_MODE, 0, NR_VERTEXES);
    }
}
