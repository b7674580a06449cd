package com.mx.cyvonor;

/**
 * A script that a page runs: "javascript:" code and the name it goes by.
 */
public interface JsInterface$JsCode {
    String getJsCode();

    String getObjectName();
}
