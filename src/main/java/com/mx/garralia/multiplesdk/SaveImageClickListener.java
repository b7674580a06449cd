/*
 * Saves an image chosen in a dialog. On API 14 and above, a data:image URL is decoded and written
 * to a file built from the title view and name field, after a check that the file stays inside its
 * folder. In every other case the download URL and the entered name go to the download helper.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.download.DownloadHelper;
import com.mx.melrolin.CharsetConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class SaveImageClickListener implements DialogInterface.OnClickListener {
    final MxWebClientView clientView;
    final String dataUrl;
    final TextView titleView;
    final EditText nameInput;
    final String downloadUrl;

    SaveImageClickListener(MxWebClientView clientView, String dataUrl, TextView titleView, EditText nameInput, String downloadUrl) {
        this.clientView = clientView;
        this.dataUrl = dataUrl;
        this.titleView = titleView;
        this.nameInput = nameInput;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Example: "data:image/png;base64,..." gives the extension "png", the text between the
        // first "/" and the first ";".
        if (AppConfig.sdkVersion >= 14 && this.dataUrl.startsWith("data:image")) {
            int typeStart = this.dataUrl.indexOf("/") + 1;
            int typeEnd = this.dataUrl.indexOf(";");
            String extension = this.dataUrl.substring(typeStart, typeEnd);
            String nameSuffix = this.nameInput.getText().toString() + "." + extension;
            String fileName = this.titleView.getText() + nameSuffix;
            // The path starts at the first "/" of title plus name. Example: title
            // "/sdcard/Download/" and name "cat" give "/sdcard/Download/cat.png", with folder
            // "/sdcard/Download/".
            String filePath = fileName.substring(fileName.indexOf("/"));
            int folderLength = filePath.length() - nameSuffix.length();
            String folder = folderLength > 0 ? filePath.substring(0, folderLength) : "";
            int commaIndex = this.dataUrl.indexOf(',');
            byte[] data = CharsetConverter.decode(this.dataUrl.substring(commaIndex + 1, this.dataUrl.length()));
            try {
                if (!isInsideFolder(folder, filePath)) {
                    return;
                }
                OutputStream stream = new FileOutputStream(filePath);
                try {
                    stream.write(data);
                } finally {
                    stream.close();
                }
                return;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return;
        } else {
            DownloadHelper.startDownload(clientView.getActivity(), downloadUrl, null, downloadUrl, null, -1L, false, false, nameInput.getText().toString());
            return;
        }
    }

    /**
     * Resolves both paths with getCanonicalPath, which collapses "..", and requires the target to
     * start with the base plus a separator. A name such as "../x" resolves outside the folder and
     * returns false, so nothing is written.
     */
    private static boolean isInsideFolder(String folder, String path) throws IOException {
        String base = new File(folder).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }
}
