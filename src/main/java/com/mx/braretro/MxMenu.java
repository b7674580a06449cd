/*
 * Defines an activity's main menu popup: showing and dismissing it, rebuilding it after
 * configuration changes, and adding items as objects, by title and icon, or by id with update.
 */
package com.mx.braretro;

import android.graphics.drawable.Drawable;

/**
 * The main menu of an MxActivity.
 */
public interface MxMenu {
    void show();

    boolean isShowing();

    void dismiss();

    /** Builds the popup anew when next shown (after a configuration change). */
    void rebuild();

    void addItem(MxMenuItem item);

    void addItem(String title, Drawable icon, int command);

    /** Adds the item, or updates the one with that id. */
    void addItem(int id, int command, int iconRes, String title);
}
