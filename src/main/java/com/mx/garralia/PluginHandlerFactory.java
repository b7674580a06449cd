/*
 * HandlerFactory that builds view handlers by class name. The named class is loaded with the
 * activity's class loader and constructed with the activity passed as both MxActivity and
 * BrowserContext.
 */
package com.mx.garralia;

import com.mx.braretro.HandlerCallback;
import com.mx.braretro.HandlerFactory;
import com.mx.braretro.HandlerHost;
import com.mx.braretro.MxActivity;
import com.mx.braretro.ViewHandler;

final class PluginHandlerFactory extends HandlerFactory {
    final MxBrowserActivity activity;

    PluginHandlerFactory(MxBrowserActivity mxBrowserActivity, MxActivity mxActivity, HandlerHost host, HandlerCallback callback) {
        super(mxActivity, host, callback);
        activity = mxBrowserActivity;
    }

    @Override
    public final ViewHandler createHandler(String className) {
        return loadHandler(className);
    }

    // instantiates the named class through its (MxActivity, BrowserContext) constructor
    private ViewHost loadHandler(String className) {
        ViewHost handler = null;
        try {
            // The class must be a ViewHost with a public (MxActivity, BrowserContext) constructor.
            // A missing class or constructor, a wrong type or a throwing constructor is caught,
            // printed and turned into null, so createHandler can return null.
            handler = (ViewHost) activity.getClassLoader().loadClass(className).getConstructor(MxActivity.class, BrowserContext.class).newInstance(activity, activity);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
        return handler;
    }
}
