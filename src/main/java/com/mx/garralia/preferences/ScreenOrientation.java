/*
 * The stored strings "landscape" and "portrait" map to Landscape and Portrait, and anything else
 * maps to Auto.
 */
package com.mx.garralia.preferences;

/**
 * The screen orientation setting (browser_screen_orientation_type).
 */
public enum ScreenOrientation {
    Auto, Landscape, Portrait
}
