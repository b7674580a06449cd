/*
 * Declares an empty package-private interface with no methods or constants.
 */
package com.mx.garralia.navigation;

interface CategoryExpandCallback {
}
