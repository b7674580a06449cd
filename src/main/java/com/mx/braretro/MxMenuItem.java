/*
 * Defines a menu item by its view id, the same id under the menu-style name, and the command it
 * issues.
 */
package com.mx.braretro;

/**
 * An item of an MxMenu or MxContextMenu. getId() and getItemId() are the item's id (an R.id
 * value for items of menu XML); getCommandId() is the command it sends, the id unless set apart.
 */
public interface MxMenuItem {
    int getId();

    int getItemId();

    int getCommandId();
}
