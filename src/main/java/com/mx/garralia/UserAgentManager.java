/*
 * Keeps an in-memory map from host to the first user agent offered for it. resolveUserAgent fills
 * the map, getUserAgentForUrl reads it back, and applyUserAgent sets an agent on a WebView only
 * when it differs from the current one. The map lasts only as long as the singleton.
 */
package com.mx.garralia;

import android.net.Uri;
import android.webkit.WebView;

import java.util.HashMap;

/**
 * Keeps, per host, the user agent a site was first served with, so the site keeps getting it while
 * the browser uses its own agent; with a custom agent chosen in the settings nothing is changed.
 */
public final class UserAgentManager {
    private static UserAgentManager instance;
    private final HashMap<String, String> hostAgents = new HashMap<String, String>();

    public static UserAgentManager getInstance() {
        if (instance == null) {
            instance = new UserAgentManager();
        }
        return instance;
    }

    public String getUserAgentForUrl(String url) {
        return hostAgents.get(hostOf(url));
    }

    /**
     * A given agent is kept for the url's host unless the host has one already, and returned;
     * without one (a custom agent) null, which leaves the view's agent as it is.
     */
    public String resolveUserAgent(String url, String defaultUa) {
        if (defaultUa == null) {
            return null;
        }
        String host = hostOf(url);
        // Only the first agent per host is kept; a later, different defaultUa is returned but not
        // stored. URLs without a host, such as about:blank, are never stored.
        if (host != null && !hostAgents.containsKey(host)) {
            hostAgents.put(host, defaultUa);
        }
        return defaultUa;
    }

    public static void applyUserAgent(WebView view, String userAgent) {
        // Equal strings skip the setUserAgentString call.
        if (userAgent != null && !userAgent.equals(view.getSettings().getUserAgentString())) {
            view.getSettings().setUserAgentString(userAgent);
        }
    }

    private static String hostOf(String url) {
        return url == null ? null : Uri.parse(url).getHost();
    }
}
