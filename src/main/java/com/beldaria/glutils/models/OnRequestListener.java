/*
 * Callback interface with a single parameterless frame request.
 */
package com.beldaria.glutils.models;

public interface OnRequestListener {
    void renderFrame();
}
