/*
 * Hands out WebViews from named groups, creating a group on its first request. Each group holds up
 * to 100 entries, and every new view gets the JS objects and the current settings. After that
 * limit, later requests share the group's last view. Each hand-out adds one to an entry's
 * reference count, and views are handed back through releaseWebView with the same group name.
 */
package com.mx.garralia;

import android.content.Context;
import android.webkit.WebView;

import com.mx.garralia.multiplesdk.WebViewFactory;
import com.mx.garralia.preferences.AppPreferences;
import com.mx.cyvonor.JsInterface;

import java.util.HashMap;

public class WebViewManager {
    /**
     * Group name to group; entries are only added here and never removed.
     */
    HashMap<String, WebViewGroup> groups = new HashMap<String, WebViewGroup>();
    Context context = null;

    public WebViewManager(Context context){
        this.context = context;
    }

    public final WebView obtainWebView(String groupName) {
        WebViewGroup group = groups.get(groupName);
        if (group == null) {
            group = new WebViewGroup(this);
            groups.put(groupName, group);
        }

        WebView webView;
        // For example, the 101st request on one group makes no view; it raises the reference count
        // of entry 100 instead.
        if (group.entries.size() < 100) {
            WebViewManager owner = group.manager;
            MxWebView view = WebViewFactory.getInstance().createWebView(owner.context);

            JsInterface.getInstance().installJsObject(view, "guest");
            JsInterface.getInstance().installJsObject(view, "mmbrowser");
            // The "nextpage" object is installed unless next page is disabled while smart page is
            // enabled.
            if((!AppPreferences.getInstance().nextPageEnabled && AppPreferences.getInstance().smartPageEnabled)) {
            } else {
                JsInterface.getInstance().installJsObject(view, "nextpage");
            }
            JsInterface.getInstance().installJsObject(view, "readdetect");

            view.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

            // Binds the view's settings to the preferences and pushes their current values into
            // them right away.
            AppPreferences.getInstance().bindWebSettings(view.getSettings()).update(AppPreferences.getInstance(), null);

            view.resetScrollState();

            final WebViewEntry entry = new WebViewEntry(owner, view);
            group.entries.add(entry);
            // A new entry starts with a count of 1 for this caller.
            entry.refCount++;
            webView = entry.webView;

        } else {
            final WebViewEntry entry = group.entries.get(group.entries.size() - 1);
            entry.refCount++;
            webView = entry.webView;
        }
        return webView;
    }

    public final void releaseWebView(String groupName, WebView webView) {
        WebViewGroup group = groups.get(groupName);
        if (group != null) {
            group.free(webView);
        } else {
            // Releasing into an unknown group is an error rather than a silent no-op.
            throw new IllegalStateException("not found group id [" + groupName + "] on call freeWebview");
        }
    }
}
