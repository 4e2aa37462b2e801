/*
 * Callback interface carrying a boolean visibility change and a parameterless countdown
 * notification.
 */
package com.beldaria.glutils.models;

public interface OnMessageListener {
    void onMenuVisible(boolean isVisible);

    void onShowTruckCountdown();
}
