/*
 * Runs one bookmark sync pass off the UI thread. doInBackground loads the account identity and the
 * stored version, asks the server for its version, and then either downloads the server tree
 * (importBookmarks) or uploads the local one (uploadBookmarks). The three methods pass data
 * through the owner's fields (userId, hashKey, deviceId, versionPrefs, localVersion,
 * serverVersion), so doInBackground must fill them before either path runs. Progress and results
 * go out through sendStatus, and every caught failure sends 104 followed by 108.
 */
package com.mx.garralia.bookmark;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.Stack;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import com.mx.account.AccountManager;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.garralia.network.NetworkClient;
import com.mx.garralia.preferences.AppPreferences;
import com.mx.braretro.BackgroundTask;

final class BookmarkSyncTask extends BackgroundTask
{
	/**
	 * Shared state for all three methods; writeFavorites also reads it, including the
	 * favoritesWriter opened in uploadBookmarks.
	 */
	final BookmarkSyncState owner;
	
	BookmarkSyncTask(BookmarkSyncState ownerstate, Handler uiThreadHandler)
	{
		super(uiThreadHandler, 8388631);
		owner = ownerstate;
	}

	@Override
	protected final void doInBackground()
	{
		try
		{
			owner.userId = AccountManager.getAccount().userId;
			owner.hashKey = AccountManager.getInstance().getHashKey();
			owner.deviceId = AccountManager.getAccount().deviceId;
			// The version is kept in a preferences file per user id, so each account has its own
			// counter; a missing value reads as "0".
			owner.versionPrefs = owner.context.getSharedPreferences("version" + owner.userId, Context.MODE_PRIVATE);
			owner.localVersion = owner.versionPrefs.getString("version", "0");
			Log.v("BookmarkSync", "uid:" + owner.userId + " device:" + owner.deviceId + " version:" + owner.localVersion);
			JSONObject request = new JSONObject();
			request.put("app", "mxa");
			request.put("device", owner.deviceId);
			String versionUrl = AccountManager.getInstance().getServerUrl() + "/v1/ver/" + owner.userId;
			// This request carries only app and device, while pre_dl and pre_up also send
			// hash_key.
			JSONObject response = new JSONObject(BookmarkSyncState.postData(new URL(versionUrl), request.toString().getBytes()));
			owner.serverVersion = response.getString("version");
			Log.v("BookmarkSync", "versionget:" + owner.serverVersion + ";version = " + owner.localVersion);
			// Both versions are parsed as ints, and non-numeric text throws into the catch below.
			// Example: server "5" and local "3" imports; "0" and "0" uploads; equal values with
			// the "sync" preference false do nothing; equal values with "sync" true, or a local
			// version above the server's, upload.
			if(Integer.parseInt(owner.serverVersion) > Integer.parseInt(owner.localVersion))
			{
				sendStatus(107);
				importBookmarks();
			} else
			if(Integer.parseInt(owner.serverVersion) == 0 && Integer.parseInt(owner.localVersion) == 0)
			{
				// Clearing the flag means a later importBookmarks takes the delete-and-replace
				// path instead of the merge path.
				BookmarkStore.getInstance(owner.context).clearFirstImport();
				sendStatus(106);
				uploadBookmarks();
			} else
			if(Integer.parseInt(owner.serverVersion) == Integer.parseInt(owner.localVersion) && !AppPreferences.getInstance().getBoolean("sync", true))
			{
				Log.i("BookmarkSync", "no sync");
				sendStatus(102);
			} else
			{
				sendStatus(106);
				uploadBookmarks();
			}
		}
		catch(Exception exception)
		{
			sendStatus(104);
			sendStatus(108);
			exception.printStackTrace();
		}
	}

	/**
	 * Downloads the server tree in two steps: pre_dl returns a session id, and dl_blk streams the
	 * deflate-compressed XML. All existing bookmark rows are deleted before parsing, so the table
	 * holds only what was parsed; on a first import they are kept and the parsed rows are added.
	 * On success the server version becomes the local one and the "sync" preference is cleared.
	 */
	private void importBookmarks()
	{
		try
		{
			JSONObject request = new JSONObject();
			request.put("app", "mxa");
			request.put("device", owner.deviceId);
			request.put("hash_key", owner.hashKey);
			String preDownloadUrl = AccountManager.getInstance().getServerUrl() + "/v1/pre_dl/" + owner.userId;
			// The session id returned here is part of the dl_blk URL, so the two requests must run
			// in this order.
			JSONObject response = new JSONObject(BookmarkSyncState.postData(new URL(preDownloadUrl), request.toString().getBytes()));
			String sessionId = response.getString("session_id");
			Log.v("BookmarkSync", "session_id:" + sessionId);
			String downloadUrl = AccountManager.getInstance().getServerUrl() + "/v1/dl_blk/" + owner.userId + "/" + sessionId;
			// The body is inflated on the fly, and the pull parser reads the XML straight from it
			// without buffering the whole download.
			InflaterInputStream xmlStream = new InflaterInputStream(NetworkClient.get(downloadUrl).getEntity().getContent());
			// One array is reused for every chunk: at 100 rows it is bulk-inserted and refilled
			// from index 0, and the final insert sends only the first batchSize entries.
			ContentValues[] batch = new ContentValues[100];
			Stack<Integer> openFolders = new Stack<Integer>();
			int batchSize = 0;
			// skippedDepth counts nesting inside skipped folders. inFavorites is nonzero only between
			// the favorites tags, so f and e outside them are ignored. level is the level of
			// the next row.
			int skippedDepth = 0;
			int inFavorites = 0;
			int level = 1;
			// In replace mode the ids restart at 1 because the table was just emptied. In merge
			// mode they continue after the current maximum, so a maximum id of 40 gives the first
			// parsed row id 41.
			owner.nextBookmarkId = 1;
			boolean firstImport = BookmarkStore.getInstance(owner.context).isFirstImport();
			ContentResolver resolver = owner.context.getContentResolver();
			if(!firstImport)
				resolver.delete(BookmarkProvider.CONTENT_URI, null, null);
			if(firstImport)
			{
				Log.i("tag", "firstTimeToImport");
				BookmarkStore.getInstance(owner.context).clearFirstImport();
				owner.nextBookmarkId = (int)BookmarkHelper.getMaxId() + 1;
			}
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(xmlStream, "utf-8");
			for(int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
				switch(event)
				{
				default:
					break;

				case XmlPullParser.START_TAG:
					if("favorites".equals(parser.getName()))
						inFavorites = 1;
					else
					if(inFavorites != 0 && "f".equals(parser.getName()))
						// folders marked with "r" are skipped together with everything inside them
						if(parser.getAttributeValue(null, "r") != null)
							skippedDepth++;
						else
						if(skippedDepth > 0)
							skippedDepth++;
						else
						{
							// A folder row takes the id on top of the stack as its parent, or 0 at
							// the top level. Pushing its own id and raising level makes the rows
							// inside it point to it one level deeper. Example: a top-level folder
							// gets id 1, level 1 and parent 0, and a bookmark inside it gets
							// parent 1 and level 2.
							batch[batchSize] = new ContentValues();
							batch[batchSize].put("_id", owner.nextBookmarkId);
							if(openFolders.empty())
								batch[batchSize].put("parent", 0);
							else
								batch[batchSize].put("parent", openFolders.peek());
							// The parser's attribute text is further unescaped for these five
							// entities. A missing t attribute throws, which ends the import
							// through the catch block.
							batch[batchSize].put("title", parser.getAttributeValue(null, "t").replace("&amp;", "&").replace("&gt;", ">").replace("&lt;", "<").replace("&apos;", "'").replace("&quot;", "\""));
							batch[batchSize].put("position", 0);
							batch[batchSize].put("level", level);
							if(parser.getAttributeValue(null, "i") != null)
								batch[batchSize].put("src", Integer.parseInt(parser.getAttributeValue(null, "i")));
							else
								batch[batchSize].put("src", 0);
							batch[batchSize].put("type", 1);
							// The server can send ct as the literal text "null", which is stored
							// as 0 like a missing value.
							if(parser.getAttributeValue(null, "ct") != null && !"null".equals(parser.getAttributeValue(null, "ct")))
							{
								batch[batchSize].put("last_modify", Long.parseLong(parser.getAttributeValue(null, "ct")));
							} else
							{
								batch[batchSize].put("last_modify", 0);
							}
							openFolders.push(owner.nextBookmarkId);
							batchSize++;
							owner.nextBookmarkId++;
							level++;
							if(batchSize == 100)
							{
								owner.context.getContentResolver().bulkInsert(BookmarkProvider.CONTENT_URI, batch);
								batchSize = 0;
							}
						}
					else
					if(inFavorites != 0 && "e".equals(parser.getName()))
						if(skippedDepth == 0)
						{
							// Entry rows are never pushed onto the stack and do not change level,
							// so siblings that follow keep the same parent and level.
							batch[batchSize] = new ContentValues();
							batch[batchSize].put("_id", owner.nextBookmarkId);
							if(openFolders.empty())
								batch[batchSize].put("parent", 0);
							else
								batch[batchSize].put("parent", openFolders.peek());
							batch[batchSize].put("title", parser.getAttributeValue(null, "t").replace("&amp;", "&").replace("&gt;", ">").replace("&lt;", "<").replace("&apos;", "'").replace("&quot;", "\""));
							batch[batchSize].put("url", parser.getAttributeValue(null, "u").replace("&amp;", "&").replace("&gt;", ">").replace("&lt;", "<").replace("&apos;", "'").replace("&quot;", "\""));
							batch[batchSize].put("position", 0);
							batch[batchSize].put("level", level);
							if(parser.getAttributeValue(null, "v") != null)
								batch[batchSize].put("visits", Integer.parseInt(parser.getAttributeValue(null, "v")));
							else
								batch[batchSize].put("visits", 0);
							if(parser.getAttributeValue(null, "i") != null)
								batch[batchSize].put("src", Integer.parseInt(parser.getAttributeValue(null, "i")));
							else
								batch[batchSize].put("src", 0);
							batch[batchSize].put("type", 0);
							if(parser.getAttributeValue(null, "ct") != null && !"null".equals(parser.getAttributeValue(null, "ct")))
							{
								batch[batchSize].put("last_modify", Long.parseLong(parser.getAttributeValue(null, "ct")));
							} else
							{
								batch[batchSize].put("last_modify", 0);
							}
							batchSize++;
							owner.nextBookmarkId++;
							if(batchSize == 100)
							{
								owner.context.getContentResolver().bulkInsert(BookmarkProvider.CONTENT_URI, batch);
								batchSize = 0;
							}
						}
					break;

				case XmlPullParser.END_TAG:
					if("favorites".equals(parser.getName()))
					{
						inFavorites = 0;
					} else
					if(inFavorites != 0 && "f".equals(parser.getName()))
					{
						// This mirrors the start-tag branch: a closing f inside a skipped folder
						// only unwinds skippedDepth, and otherwise it pops the folder and restores
						// level for the rows that follow.
						if(skippedDepth > 0)
							skippedDepth--;
						else
						{
							level--;
							openFolders.pop();
						}
					}
					break;
				}

			Log.v("BookmarkSync", "inserted:" + batchSize);
			// only the entries collected since the last full batch remain to be inserted
			resolver.bulkInsert(BookmarkProvider.CONTENT_URI, Arrays.copyOf(batch, batchSize));
			owner.versionPrefs = owner.context.getSharedPreferences("version" + owner.userId, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = owner.versionPrefs.edit();
			// commit writes synchronously and returns whether the write succeeded; the result is
			// only logged.
			boolean committed = editor.putString("version", owner.serverVersion).commit();
			Log.v("BookmarkSync", committed + ":" + owner.serverVersion);
			// After a first import the local tree is uploaded at once, which raises the stored
			// version by one again and reports the result.
			if(firstImport)
			{
				// The return skips the status calls below because uploadBookmarks sends its own
				// final statuses.
				uploadBookmarks();
				return;
			}
			sendStatus(104);
			sendStatus(105);
			// With "sync" false, a later pass whose versions match ends in status 102 without
			// uploading.
			AppPreferences.getInstance().putBoolean("sync", false);
		}
		catch(Exception exception)
		{
			Log.v("BookmarkSync", "dl error");
			exception.printStackTrace();
			sendStatus(104);
			sendStatus(108);
		}
	}

	private void uploadBookmarks()
	{
		try
		{
			// The header embeds the local version in the v attribute. writeFavorites writes the
			// tree body through owner.favoritesWriter, so the writer must be open before that call
			// and closed only after the closing tags.
			owner.favoritesFile = new File(BookmarkSyncState.getSyncDirectory(), "favorites.xml");
			owner.favoritesWriter = new FileWriter(owner.favoritesFile);
			owner.favoritesWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			owner.favoritesWriter.write(String.format("<m2fav v=\"%s\" b=\"1\" fr=\"\">\n", owner.localVersion));
			owner.favoritesWriter.write("<favorites>\n");
			BookmarkSyncState.writeFavorites(owner);
			owner.favoritesWriter.write("</favorites>\n");
			owner.favoritesWriter.write("</m2fav>\n");
			owner.favoritesWriter.flush();
			owner.favoritesWriter.close();
			sendStatus(101);
			owner.favoritesFile = new File(BookmarkSyncState.getSyncDirectory(), "favorites.xml");
			File zipFile = new File(BookmarkSyncState.getSyncDirectory(), "favorites.zip");
			// The XML is deflated in 1024-byte chunks into favorites.zip, which is the body sent
			// to up_blk.
			DeflaterOutputStream zipOut = new DeflaterOutputStream(new FileOutputStream(zipFile));
			FileInputStream xmlIn = new FileInputStream(owner.favoritesFile);
			byte[] buffer = new byte[1024];
			do
			{
				int count = xmlIn.read(buffer);
				if(count == -1)
					break;
				zipOut.write(buffer, 0, count);
			} while(true);
			xmlIn.close();
			zipOut.close();
			// Each byte (0 to 255) is stored as a char and later cast back, so xmlBytes holds the
			// file's exact bytes and the MD5 covers the file as written.
			InputStream md5In = new FileInputStream(owner.favoritesFile);
			StringBuffer xmlChars = new StringBuffer();
			do
			{
				int xmlChar = md5In.read();
				if(xmlChar != -1)
				{
					xmlChars.append((char)xmlChar);
				} else
				{
					md5In.close();
					// An empty file is only logged, and the upload still goes ahead.
					if(xmlChars.length() == 0)
					{
						Log.v("BookmarkSync", "b:null md5");
					}
					byte[] xmlBytes = new byte[xmlChars.length()];
					int i;
					for(i = 0; i < xmlChars.length(); i++)
						xmlBytes[i] = (byte)xmlChars.charAt(i);

					JSONObject request = new JSONObject();
					request.put("app", "mxa");
					request.put("device", owner.deviceId);
					request.put("hash_key", owner.hashKey);
					// The request sends the XML's MD5 together with both the compressed and
					// uncompressed sizes.
					request.put("file_key", HashUtil.md5(xmlBytes));
					owner.favoritesFile = new File(BookmarkSyncState.getSyncDirectory(), "favorites.xml");
					File uploadZip = new File(BookmarkSyncState.getSyncDirectory(), "favorites.zip");
					request.put("zip_file_size", uploadZip.length());
					request.put("file_size", owner.favoritesFile.length());
					// The logged copy has hash_key removed, so the key does not reach the log.
					JSONObject loggedjson = new JSONObject(request.toString());
					loggedjson.remove("hash_key");
					Log.e("BookmarkSync", "jo=" + loggedjson.toString());
					String preUploadUrl = AccountManager.getInstance().getServerUrl() + "/v1/pre_up/" + owner.userId;
					JSONObject response = new JSONObject(BookmarkSyncState.postData(new URL(preUploadUrl), request.toString().getBytes()));
					String sessionId = response.getString("session_id");
					Log.v("BookmarkSync", "session_id:" + sessionId);
					String uploadUrl = AccountManager.getInstance().getServerUrl() + "/v1/up_blk/" + owner.userId + "/" + sessionId;
					URL url = new URL(uploadUrl);
					HttpURLConnection connection;
					if(BackgroundHelper.useWapProxy())
					{
						// route the upload through the carrier's WAP gateway
						Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
						connection = (HttpURLConnection)url.openConnection(proxy);
					} else
					{
						connection = (HttpURLConnection)url.openConnection();
					}
					// Connecting times out after 20000 ms, that is 20 seconds.
					connection.setConnectTimeout(20000);
					connection.setDoInput(true);
					connection.setDoOutput(true);
					connection.setUseCaches(false);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type", "text/xml");
					connection.setRequestProperty("Charset", "UTF-8");
					DataOutputStream out = new DataOutputStream(connection.getOutputStream());
					FileInputStream zipIn = new FileInputStream(uploadZip);
					// The whole zip is read into memory, with its length cast to int, and written
					// as a single body.
					byte[] zipBytes = new byte[(int)uploadZip.length()];
					zipIn.read(zipBytes, 0, (int)uploadZip.length());
					zipIn.close();
					out.write(zipBytes);
					out.flush();
					out.close();
					InputStream answerIn = connection.getInputStream();
					StringBuffer answerChars = new StringBuffer();
					do
					{
						int answerChar = answerIn.read();
						if(answerChar == -1)
							break;
						answerChars.append((char)answerChar);
					} while(true);
					answerIn.close();
					if(answerChars.length() == 0)
					{
						Log.v("BookmarkSync", "b:null up");
					}
					byte[] answerBytes = new byte[answerChars.length()];
					int j;
					for(j = 0; j < answerChars.length(); j++)
						answerBytes[j] = (byte)answerChars.charAt(j);

					// The reply is only logged, not parsed: any response that does not throw
					// counts as success.
					final String readStr = new String(answerBytes); 
		            
		            Log.v("BookmarkSync", "received results from server : " + readStr);
					owner.versionPrefs = owner.context.getSharedPreferences("version" + owner.userId, Context.MODE_PRIVATE);
					owner.localVersion = owner.versionPrefs.getString("version", "0");
					// The stored version is read again and raised by one, so "7" becomes "8";
					// after a 0/0 pass it becomes 1.
					int newVersion = Integer.parseInt(owner.localVersion) + 1;
					SharedPreferences.Editor editor = owner.versionPrefs.edit();
					boolean committed = editor.putString("version", String.valueOf(newVersion)).commit();
					Log.v("BookmarkSync", committed + ":" + newVersion);
					// This leaves the outer read loop, which reaches this branch only once, at end
					// of file.
					break;
				}
			} while(true);
			sendStatus(104);
			sendStatus(105);
			AppPreferences.getInstance().putBoolean("sync", false);
		}
		catch(Exception exception)
		{
			Log.v("BookmarkSync", "upload error");
			sendStatus(104);
			sendStatus(108);
			exception.printStackTrace();
		} 
	}

}
