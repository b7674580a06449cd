/*
 * Only two constants exist; STOP comes first, so its ordinal is 0.
 */
package com.mx.media;

/**
 * Whether page media may play: STOP while the car is driving in car app mode, PLAY otherwise.
 */
public enum PlayState {
    STOP, PLAY
}
