package com.mx.garralia.navigation;

import android.content.ContentValues;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.mx.braretro.BackgroundTask;
import com.mx.braretro.TaskDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/// Web chrome client responsible for handling a touch icon update.
/// This class contains a bit of logic for actually downloading the icon and
/// forwarding the data to the quick dial database.
final class TouchIconChromeClient extends WebChromeClient {
    /**
     * Id of the mxquickdial row that receives the downloaded icon.
     */
    final int quickDialId;
    
    TouchIconChromeClient(final int id) {
        quickDialId = id;
    }
    
    /// Overrides the WebChromeClient.onReceivedTouchIconUrl() to capture the
    /// touch icon event.  We respond to this by downloading the touch icon
    /// and saving it to our database.
    @Override
    public final void onReceivedTouchIconUrl(
        final WebView view, final String url,
        final boolean precomposed)
    {
        // The web view calls this on the main thread, where network access throws, so there the
        // call is handed to a worker; elsewhere the download runs inside the callback. Any failure
        // leaves the stored icon as it was.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            TaskDispatcher.getInstance().submit(new BackgroundTask(8388639) {
                @Override
                protected void execute() {
                    onReceivedTouchIconUrl(view, url, precomposed);
                }
            });
            return;
        }
        try {
            HttpURLConnection con =
                (HttpURLConnection)(new URL(url).openConnection());
            con.setRequestMethod("GET");
            // 20 000 ms applies to connecting only.
            con.setConnectTimeout(20000);
            InputStream is = con.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Reads the whole body into memory in 1024-byte chunks until read returns -1.
            while (true) {
                int count = is.read(buf);
                if (count==-1) {
                    break;
                } else {
                    bos.write(buf, 0, count);
                }
            }
            is.close();
            byte[] icon = bos.toByteArray();
            bos.close();
            
            ContentValues cv = new ContentValues();
            cv.put("icon", icon);
            // The raw downloaded bytes are stored unchanged as the icon.
            QuickDialDb.updateById(cv, quickDialId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called after the download whether it succeeded or not.
        super.onReceivedTouchIconUrl(view, url, precomposed);
    }
}
