/*
 * Contract for objects that issue their own GL draw calls.
 */
package com.beldaria.glutils.models;

public interface Drawable {
    void onDraw();
}
