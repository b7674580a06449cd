/*
 * Exposes to page JavaScript, under the object name mmbrowser, the device id and a call that
 * installs a web app. The install copies the app from a URI into its own folder under
 * /sdcard/webapp, reloads the add-ons and shows a toast if the copy succeeded. The Context given
 * to the constructor is used only for that toast.
 */
package com.mx.cyvonor;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.mx.garralia.AppConfig;
import com.mx.garralia.addons.AddonManager;
import com.mx.garralia.util.QueryParser;
import com.mx.melrolin.FileUtils;
import com.mx.melrolin.WebAppNames;

import java.io.File;
import java.io.IOException;

public class JsObjMxBrowser implements JsInterface.JsObject {
    private Context mContext = null;
    public JsObjMxBrowser(Context context) {
        mContext = context;
    }
    
    @Override
    public String getObjectName() {
        return "mmbrowser";
    }
    
    @JavascriptInterface
    public String getDeviceId() {
        return AppConfig.getInstance().getDeviceGuid();
    }
    
    @JavascriptInterface
    public void installWebApp(String uri) {
        String dstPkgName = WebAppNames.getNameFromUrl(uri);
        // The folder name comes from the URI, so it must resolve strictly inside the web-app
        // folder before anything is written; an empty name or one like ../x is refused.
        if (!isInsideWebAppDir(dstPkgName)) {
            return;
        }
        boolean copied = QueryParser.copyFile(uri, "/sdcard/webapp/" + dstPkgName);
        FileUtils.ensureDirectory("/sdcard/webapp/" + dstPkgName);
        AddonManager.getInstance().reloadAddons();
        Log.i("test",uri);
        if (copied) {
            Toast.makeText(mContext, "webapp installed", Toast.LENGTH_LONG).show();
        }
    }

    private static boolean isInsideWebAppDir(String name) {
        if (name == null || name.length() == 0) {
            return false;
        }
        try {
            File base = new File("/sdcard/webapp").getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            // The added separator makes a sibling such as /sdcard/webapp2 fail the prefix test,
            // and a name that resolves to the base folder itself fails too.
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            // Any failure to resolve a path counts as outside.
            return false;
        }
    }
}
