/*
 * Pairs a stored quick dial's row id with the icon url still to be fetched for it.
 */
package com.mx.garralia.navigation;

/**
 * A quick dial row whose icon is still missing, with the address its icon is fetched from.
 */
final class IconRecord {
    final long id;
    final String iconUrl;

    IconRecord(final long id, final String iconUrl) {
        this.id = id;
        this.iconUrl = iconUrl;
    }
}
