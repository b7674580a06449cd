/*
 * Receives the old and new screen index; SlidableScreen calls it only when they differ.
 */
package com.mx.garralia.widget;

/**
 * Told when a SlidableScreen settles on another screen.
 */
public interface OnPositionChangedListener {
    void onPositionChanged(int oldPos, int newPos);
}
