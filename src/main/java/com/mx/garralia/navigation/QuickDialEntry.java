/*
 * Holds one preset's fields; any attribute missing from the item tag stays null.
 */
package com.mx.garralia.navigation;

/**
 * One preset quick dial read from the quick-dial XML by QuickDialXmlHandler.
 */
final class QuickDialEntry {
    String title;
    String url;
    String iconUrl;
}
