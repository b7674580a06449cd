/*
 * Callback interface through which the address bar's own listeners forward submitted addresses,
 * text changes, the reload action and stop requests to the browser.
 */
package com.mx.garralia.baseui;

/**
 * Receives what the address bar asks for: open the typed address, follow the text, reload and stop.
 */
public interface AddressPanelListener {

    public void onUrlSubmitted(String url, boolean newWindow);

    public void updateAddressPanelMode(CharSequence text);

    public void handleEditAction();

    public void stopLoad();
}
