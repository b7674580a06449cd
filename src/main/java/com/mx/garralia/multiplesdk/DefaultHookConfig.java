package com.mx.garralia.multiplesdk;

/**
 * The hooks of API 8 and above: none beyond the platform's own web view.
 */
public class DefaultHookConfig implements HookConfig {
}
