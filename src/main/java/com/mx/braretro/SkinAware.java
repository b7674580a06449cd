/*
 * Defines anything that draws with the current skin's ThemeManager.
 */
package com.mx.braretro;

/**
 * Something that draws with the current skin.
 */
public interface SkinAware {
    ThemeManager getSkinResource();
}
