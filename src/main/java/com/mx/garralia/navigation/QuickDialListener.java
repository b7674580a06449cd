/*
 * A single callback; MxHomeView answers it by re-querying its grid on the UI thread.
 */
package com.mx.garralia.navigation;

/**
 * Told by QuickDialManager when the stored quick dials or their icons have changed.
 */
public interface QuickDialListener {
    void updateQuickDial();
}
