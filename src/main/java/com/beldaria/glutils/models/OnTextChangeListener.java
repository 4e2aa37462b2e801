/*
 * Callback interface with a single parameterless change notification.
 */
package com.beldaria.glutils.models;

public interface OnTextChangeListener {
    void onTextChange();
}
