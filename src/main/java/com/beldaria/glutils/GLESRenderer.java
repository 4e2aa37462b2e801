/*
 * Base renderer that keeps the model it was built with and returns it as its own type M.
 */
package com.beldaria.glutils;

import android.opengl.GLSurfaceView;

public abstract class GLESRenderer<M extends GLESModel> implements GLSurfaceView.Renderer {

    protected M model;

    public GLESRenderer(M model) {
        this.model = model;
    }

    public M getModel() {
        return model;
    }
}
