package com.mx.garralia.tabsync;

import android.content.Intent;
import android.net.Uri;

import com.mx.account.AccountManager;
import com.mx.braretro.MxActivity;
import com.mx.garralia.AppConfig;
import com.mx.garralia.ViewHost;
import com.mx.garralia.account.AccountActivity;
import com.mx.garralia.util.BackgroundHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Transport and files of tab sync: the HTTP calls (post also serves the sign-in and bookmark sync
 * calls), the zip of the encrypted tab list, and the two menu commands (send the open tabs to the
 * computer, show the computer's tabs).
 */
public final class TabSyncNetwork {

	/** Key of the AES encryption of the tab list (CipherUtil). */
	public static final String cipherKey = "mx-tab-sync-aes";

	/** Form field the zipped, encoded tab list is posted in. */
	public static final String uploadPrefix = "file=";

	/** Where the files of a transfer are kept (AppConfig.tempDir, see ensureCacheDir). */
	public static String cacheDir = AppConfig.tempDir;

	/** Follows AppConfig.tempDir, which is set at start, and makes sure it exists. */
	static void ensureCacheDir() {
		// Re-read on each call because the field's initial copy was taken when the class loaded;
		// mkdirs does nothing when the folder already exists.
		cacheDir = AppConfig.tempDir;
		new File(cacheDir).mkdirs();
	}

	/** POSTs body; kind 1 is a JSON call, 2 a block upload. The answer, or null on failure. */
	public static String post(URL url, byte[] body, int kind) {
		try {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(20000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			// Only kind 2 is sent form-encoded; kind 1 and any other value go out as JSON.
			connection.setRequestProperty("Content-Type", kind == 2
					? "application/x-www-form-urlencoded" : "application/json");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			// Any status other than 200, including other 2xx codes, returns null, the same as a
			// network failure, so callers cannot tell the two apart.
			if (connection.getResponseCode() != 200) {
				return null;
			}
			// readStream decodes the whole body as UTF-8 and closes the input stream.
			return BackgroundHelper.readStream(connection.getInputStream());
		} catch (IOException e) {
			return null;
		}
	}

	/** Zips cacheDir/srcName as cacheDir/zipName. */
	public static File zipFile(String srcName, String zipName) throws IOException {
		// An existing zip of the same name is overwritten.
		File zip = new File(cacheDir, zipName);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// The entry keeps the source file name; unzipTo reads back only the first entry.
		out.putNextEntry(new ZipEntry(srcName));
		FileInputStream in = new FileInputStream(new File(cacheDir, srcName));
		out.write(BackgroundHelper.readAll(in));
		out.closeEntry();
		out.close();
		return zip;
	}

	public static String endUpload(String sessionId) {
		try {
			// The body is empty and sent with the JSON content type. The session id is appended to
			// the URL with no separator, and the reply text or null goes back to the caller.
			return post(new URL(TabSyncManager.endUpUrl + sessionId), new byte[0], 1);
		} catch (IOException e) {
			return null;
		}
	}

	/** Saves the answer of a GET of url as cacheDir/fileName. */
	public static void downloadToFile(URL url, String fileName) {
		try {
			ensureCacheDir();
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(20000);
			// On an HTTP error status getInputStream throws IOException, so nothing is written.
			byte[] data = BackgroundHelper.readAll(connection.getInputStream());
			FileOutputStream out = new FileOutputStream(new File(cacheDir, fileName));
			out.write(data);
			out.close();
		} catch (IOException e) {
			// Failures are only printed; the caller gets no signal and must check for the file
			// itself.
			e.printStackTrace();
		}
	}

	/** Unzips the first entry of cacheDir/zipName into AppConfig.dataDir/outName. */
	public static void unzipTo(String zipName, String outName) {
		File zip = new File(cacheDir, zipName);
		try {
			ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
			// An empty zip writes nothing.
			if (in.getNextEntry() != null) {
				byte[] data = BackgroundHelper.readAll(in);
				// The target is the data folder, not cacheDir, so the extracted file outlives the
				// temporary zip.
				FileOutputStream out = new FileOutputStream(new File(AppConfig.dataDir, outName));
				out.write(data);
				out.close();
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The zip is deleted whether or not extraction succeeded.
		zip.delete();
	}

	public static void endDownload(String sessionId) {
		try {
			// The reply is ignored; post already turns network errors into null, so only a
			// malformed URL reaches this catch.
			post(new URL(TabSyncManager.endDownUrl + sessionId), new byte[0], 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads the titles and URLs of the open web tabs; a guest is sent to the login first (result
	 * 18 repeats the command).
	 */
	public static void sendToPc(MxActivity<?> activity) {
		// Guests go to the account screen with callback "send_to_pc"; request code 18 lets the
		// caller rerun this after login.
		if (AccountManager.getInstance().isGuest()) {
			Intent intent = new Intent(activity, AccountActivity.class);
			intent.putExtra("callback", "send_to_pc");
			activity.startActivityForResult(intent, 18);
			return;
		}
		JSONArray values = new JSONArray();
		try {
			// Views are walked in holder order, so the list keeps tab order; views that are not
			// ViewHost are skipped.
			for (int i = 0; i < activity.getViewManager().getViewCount(); i++) {
				Object view = activity.getViewManager().getViewHolder(i).getView();
				if (view instanceof ViewHost) {
					String url = ((ViewHost) view).getUrl();
					if (url != null && url.startsWith("http")) {
						JSONArray item = new JSONArray();
						item.put(URLEncoder.encode(String.valueOf(((ViewHost) view).getTitle()), "utf-8"));
						item.put(URLEncoder.encode(url, "utf-8"));
						values.put(item);
					}
				}
			}
			// The payload is {"values":[[title,url],...]}; an empty array is still sent when no
			// tab qualifies.
			TabSyncManager.getInstance().uploadTabs(activity,
					new JSONObject().put("values", values).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Shows the computer's tabs: reloads mx://tab when it is the current view, else opens it. */
	public static void downloadFromPc(MxActivity<?> activity) {
		Object active = activity.getViewManager().getActiveView();
		// If the tab page is already in front, it is refreshed instead of opening a second copy.
		if (active instanceof ViewHost && "mx://tab".equals(((ViewHost) active).getUrl())) {
			((ViewHost) active).reload();
			return;
		}
		// Otherwise the browser activity is started explicitly with the OPEN_IN_NEW action and the
		// local app id.
		Intent intent = new Intent("com.mx.garralia.OPEN_IN_NEW", Uri.parse("mx://tab"));
		intent.putExtra("appid", "com.mx.garralia.local");
		intent.setClassName(activity, "com.mx.garralia.MxBrowserActivity");
		activity.startActivity(intent);
	}
}
