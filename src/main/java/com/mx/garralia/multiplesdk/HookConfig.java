package com.mx.garralia.multiplesdk;

/**
 * Web view hooks of an SDK level; WebViewFactory hands out the one for the running platform.
 */
public interface HookConfig {
}
