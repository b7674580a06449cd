/*
 * Holds the sync endpoint URLs and runs the network steps of tab sync. checkVersion and uploadTabs
 * start background tasks, while uploadTabData and downloadTabs run the multi-request exchanges.
 * Each exchange is a "pre" request that returns a session id, then block transfers, then an end
 * call. Progress and results reach the list view through broadcastState. The URL fields are static
 * and rebuilt from the account's user key and server domain on every getInstance call.
 */
package com.mx.garralia.tabsync;

import android.content.Context;
import android.content.Intent;

import com.mx.account.AccountManager;
import com.mx.garralia.bookmark.HashUtil;
import com.mx.braretro.BroadcastCenter;
import com.mx.melrolin.CharsetConverter;
import com.mx.melrolin.CipherUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class TabSyncManager {
	
	/** 用户密钥 */
	private static String userKey;
	
	/** 同步版本请求URL */
	public static String verUrl;
	
	/** 请求上传文件URL  */
	public static String preUpUrl;	
	
	/** 上传文件块URL  */
	public static String upBlockUrl;
	
	/** 结束上传文件URL  */
	public static String endUpUrl;
	
	/** 请求下载文件URL  */
	public static String preDownUrl;	
	
	/** 下载文件块URL  */
	public static String downBlockUrl;
	
	/** 结束下载生成文件URL  */
	public static String endDownUrl;
	
	/** 实例 */
	private static TabSyncManager instance = null;
	
	/** 同步标签的json文件 */		
	public static String tabJsonFileName = "sync_tab.json";
	
	/** 同步标签的zip文件 */		
	public static String tabZipFileName = "sync_tab.zip";

	/**
	 * 获取实例
	 */
	public static TabSyncManager getInstance() {
		// The instance is created on first use, but the fields below are recomputed on every call.
		if (instance == null)
			instance = new TabSyncManager();
		
		userKey = AccountManager.getInstance().getUserKey();
		
		// Every endpoint shares this path, which carries the current user key. The block and end
		// URLs end in "/" so that a session id can be appended.
		String urlparam = "/v3/APP_ID_PLACEHOLDER/" + userKey + "/QURET05fREFUQQ";
		String serverAddr = AccountManager.getInstance().getServerDomain();
		verUrl = "http://addons.sync.vendor.example." + serverAddr+ urlparam + "/ver";
		preUpUrl = "http://addons.sync.vendor.example." + serverAddr + urlparam + "/pre_up";
		upBlockUrl = "http://addons.sync.vendor.example." + serverAddr + urlparam + "/up_blk/";
		endUpUrl = "http://addons.sync.vendor.example." + serverAddr + urlparam + "/end_up/";
		preDownUrl = "http://addons.sync.vendor.example." + serverAddr + urlparam + "/pre_dl";
		downBlockUrl = "http://addons.sync.vendor.example." + serverAddr + urlparam + "/dl_blk/";
		endDownUrl = "http://addons.sync.vendor.example." + serverAddr + urlparam + "/end_dl/";
		return instance;
	}
	
	/**
	 * Sends the state and progress pair that MxSyncTabClientView.onReceiveAction switches on.
	 */
	static void broadcastState(int state, int process) {
		Intent intent = new Intent();
		intent.setAction("com.mx.garralia.sync.tabsync");
		intent.putExtra("state", state);
		intent.putExtra("process", process);
		BroadcastCenter.getInstance().sendBroadcast(intent);
	}
	
	/**
	 * 获取服务器上的标签版本并下载标签
	 * 
	 * @param context : 上下文
	 */
	public synchronized void checkVersion(Context context) {
		// The task's result reaches the view only through the broadcast sent in
		// TabSyncTask.onPostExecute.
		TabSyncTask task = new TabSyncTask(context);
		task.execute(new Integer[0]);
	}
	
	/**
	 * 上传标签
	 * 
	 * @param context : 上下文
	 * @param tabList : 标签数据
	 */
	public synchronized void uploadTabs(Context context, String tabList) {
		TabUploadTask task = new TabUploadTask(this, context, tabList);
		task.execute(new Integer[0]);
	}	
	
	/**
	 * Returns 3 only when every step succeeds; any null reply, missing field or exception leaves
	 * the initial 4. The JSON is encrypted to a cache file, zipped, encoded and URL-encoded, then
	 * prefixed with uploadPrefix. The file is announced through pre_up, sent as one block, and the
	 * upload is closed with endUpload.
	 */
	static int uploadTabData(int version, String tab_info) {
		int ret = 4;
		FileInputStream in;
		byte[] buffer;
		// The size and MD5 hash describe the plain JSON bytes, not the uploaded payload. The block
		// range is built from this size: a 500-byte JSON gives "?begin=0&end=499".
		long file_size = tab_info.getBytes().length;
		String filehash = HashUtil
				.md5(tab_info.getBytes());
		try {
			// 加密json字符串
			byte[] encodeOut = CipherUtil.encrypt(tab_info, TabSyncNetwork.cipherKey);
			File tmpFile = new File(TabSyncNetwork.cacheDir, tabJsonFileName);
			FileOutputStream out = new FileOutputStream(tmpFile);
			out.write(encodeOut);
			out.flush();
			out.close();
			// 压缩json
			File encodeFile = TabSyncNetwork.zipFile(
					tabJsonFileName, tabZipFileName);
			in = new FileInputStream(encodeFile);
			buffer = new byte[(int) encodeFile.length()];
			in.read(buffer, 0, (int) encodeFile.length());
			byte[] encodedZip = CharsetConverter
					.encode(buffer);
			String encStr = URLEncoder.encode(new String(encodedZip),
					("UTF-8"));
			// The posted body is the uploadPrefix bytes followed directly by the URL-encoded
			// string's bytes.
			int idLen = TabSyncNetwork.uploadPrefix
					.getBytes().length;
			int jsonLen = encStr.getBytes().length;
			byte[] dstArray = new byte[idLen + jsonLen];
			System.arraycopy(TabSyncNetwork.uploadPrefix.getBytes(), 0, dstArray, 0, idLen);
			System.arraycopy(encStr.getBytes(), 0, dstArray, idLen, jsonLen);
			in.close();
			encodeFile.delete();
			String jsonStr = TabSyncRequests.buildFileRequest(filehash,
					file_size, version);
			URL url = new URL(preUpUrl);
			String response = TabSyncNetwork.post(url,
					jsonStr.getBytes(), 1);
			if (response == null)
				return ret;
			// An empty reply skips every remaining step, so the result stays 4.
			if (response.length() > 0) {
				JSONObject obj = new JSONObject(response);
				String session_id = obj.getString("session_id");
				url = new URL(upBlockUrl + session_id + "?begin=0&end="
						+ (file_size - 1));
				response = TabSyncNetwork.post(url, dstArray, 2);
				if (response == null)
					return ret;
				JSONObject jResponse = new JSONObject(response);
				// The block upload counts as accepted only when "result" is absent or null.
				// Success then also needs a non-null "version" in the endUpload reply.
				if (jResponse.isNull("result")) {
					response = TabSyncNetwork.endUpload(session_id);
					if (response == null) {
						return ret;
					}
					JSONObject jRet = new JSONObject(response);
					if (!jRet.isNull("version")) {
						ret = 3;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}
	
	/**
	 * 下载标签数据
	 * 
	 * @param version : 标签版本
	 * @return 1:成功; 2:失败
	 */
	static int downloadTabs(int version) {
		JSONObject preDownload;
		String json = TabSyncRequests.buildVersionRequest(version);
		try {
			URL url = new URL(preDownUrl);
			String response = TabSyncNetwork.post(url,
					json.getBytes(), 1);
			broadcastState(6, 60);
			// A null or empty pre-download reply, or a JSON or URL error, falls through to 2.
			if (response!=null && response.length() > 0) {
				broadcastState(6, 70);
				preDownload = new JSONObject(response);
				String session_id = preDownload
						.getString("session_id");// 获得session_id
				long file_size = preDownload.getInt("file_size");
				long blk_size = preDownload.getInt("max_block_size");
				// blk_num is the index of the last block. With file_size 2500 and blk_size 1000 it
				// is 2, giving ranges 0-999, 1000-1999 and 2000-2499. With file_size 1000 it is 0,
				// and the last-block branch gives 0-999.
				int blk_num = (int) ((file_size - 1) / blk_size);
				String[] urlArray = new String[blk_num + 1];

				for (int i = 0; i < blk_num + 1; i++) {
					// A file smaller than one block gets a single range 0..file_size-1, and the
					// loop stops there.
					if (file_size < blk_size) {
						urlArray[i] = downBlockUrl + session_id + "?begin=0&end="
								+ String.valueOf(file_size - 1);
						break;
					}
					if (i < blk_num)
						urlArray[i] = downBlockUrl + session_id + "?begin="
								+ (blk_size * i) + "&end="
								+ String.valueOf(blk_size * i + blk_size - 1);
					else if (i == blk_num)
						urlArray[i] = downBlockUrl + session_id + "?begin="
								+ (blk_size * i) + "&end="
								+ String.valueOf(file_size - 1);
				}
				broadcastState(6, 30);
				for (int i = 0; i < urlArray.length; i++) {
					url = new URL(urlArray[i]);
					// Each block is saved as sync_<i>.zip; all blocks are fetched before any is
					// unpacked.
					TabSyncNetwork.downloadToFile(url, "sync_" + i + ".zip");
				}
				broadcastState(6, 70);
				for (int i = 0; i < urlArray.length; i++) {
					// The blocks are unpacked in index order into tabJsonFileName, the file name
					// MxSyncTabClientView.showData later reads.
					TabSyncNetwork.unzipTo("sync_" + i + ".zip",
							tabJsonFileName);
				}
				broadcastState(6, 80);
				TabSyncNetwork.endDownload(session_id);
				broadcastState(6, 90);
				return 1;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return 2;
	}
}
