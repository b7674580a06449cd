/*
 * Pair that a background load fills in and the grid cache keeps.
 */
package com.mx.garralia.clientviews;

import android.graphics.drawable.Drawable;

/**
 * The loaded icon and label of one app.
 */
final class AppIcon {
	Drawable drawable;
	CharSequence title;
}
