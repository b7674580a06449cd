package com.mx.cyvonor;

/**
 * An object that pages reach from JavaScript under its name.
 */
public interface JsInterface$JsObject {
    String getObjectName();
}
