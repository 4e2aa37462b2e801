/*
 * Contract for objects that advance their state by an elapsed time in milliseconds.
 */
package com.beldaria.glutils.models;

public interface Updatable {
    void update(int deltaTimeMS);
}
