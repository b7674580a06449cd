package com.mx.garralia.bookmark;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.Stack;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import com.mx.account.AccountManager;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.garralia.network.NetworkClient;
import com.mx.garralia.preferences.AppPreferences;
import com.mx.braretro.BackgroundTask;

/**
 * Background sync of the bookmark tree with the account server. Results are reported only through
 * sendStatus, and every failure path sends 104 followed by 108.
 */
final class BookmarkSyncTask extends BackgroundTask
{
	final BookmarkSyncState owner;
	
	BookmarkSyncTask(BookmarkSyncState ownerstate, Handler uiThreadHandler)
	{
		super(uiThreadHandler, 8388631);
		owner = ownerstate;
	}

	/**
	 * Compares the server version with the one stored for this user and picks a direction. If the
	 * server is newer, the tree is downloaded. If both are 0, nothing was ever synced, so the
	 * local tree is uploaded. If they are equal and the "sync" preference is false, nothing is
	 * done. Any other case uploads. Both versions must be decimal integer strings; otherwise
	 * parseInt throws and the catch reports failure.
	 */
	@Override
	protected final void doInBackground()
	{
		try
		{
			AccountManager accountmanager = AccountManager.getInstance();
			owner.userId = accountmanager.getAccount().userId;
			AccountManager accountmanager1 = AccountManager.getInstance();
			owner.hashKey = accountmanager1.getHashKey();
			AccountManager accountmanager2 = AccountManager.getInstance();
			owner.deviceId = accountmanager2.getAccount().deviceId;
			// The preferences file name includes the user id, so each account keeps its own
			// version.
			owner.versionPrefs = owner.context.getSharedPreferences((new StringBuilder("version")).append(owner.userId).toString(), Context.MODE_PRIVATE);
			owner.localVersion = owner.versionPrefs.getString("version", "0");
			Log.v("BookmarkSync", (new StringBuilder("uid:")).append(owner.userId).append(" device:").append(owner.deviceId).append(" version:").append(owner.localVersion).toString());
			JSONObject jsonobject = new JSONObject();
			jsonobject.put("app", "mxa");
			jsonobject.put("device", owner.deviceId);
			AccountManager accountmanager3 = AccountManager.getInstance();
			String s2 = (new StringBuilder(String.valueOf(accountmanager3.getServerUrl()))).append("/v1/ver/").append(owner.userId).toString();
			JSONObject jsonobject1 = new JSONObject(BookmarkSyncState.postData(new URL(s2), jsonobject.toString().getBytes()));
			owner.serverVersion = jsonobject1.getString("version");
			Log.v("BookmarkSync", (new StringBuilder("versionget:")).append(owner.serverVersion).append(";version = ").append(owner.localVersion).toString());
			if(Integer.parseInt(owner.serverVersion) > Integer.parseInt(owner.localVersion))
			{
				sendStatus(107);
				importBookmarks();
			} else
			if(Integer.parseInt(owner.serverVersion) == 0 && Integer.parseInt(owner.localVersion) == 0)
			{
				// Clearing the first-import flag here keeps a later download from being treated as
				// a first import.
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
			JSONObject jsonobject = new JSONObject();
			jsonobject.put("app", "mxa");
			jsonobject.put("device", owner.deviceId);
			jsonobject.put("hash_key", owner.hashKey);
			AccountManager accountmanager = AccountManager.getInstance();
			String s2 = (new StringBuilder(String.valueOf(accountmanager.getServerUrl()))).append("/v1/pre_dl/").append(owner.userId).toString();
			String s = BookmarkSyncState.postData(new URL(s2), jsonobject.toString().getBytes());
			JSONObject jsonobject1 = new JSONObject(s);
			String s4 = jsonobject1.getString("session_id");
			Log.v("BookmarkSync", (new StringBuilder("session_id:")).append(s4).toString());
			AccountManager accountmanager1 = AccountManager.getInstance();
			String s6 = (new StringBuilder(String.valueOf(accountmanager1.getServerUrl()))).append("/v1/dl_blk/").append(owner.userId).append("/").append(s4).toString();
			NetworkClient networkclient = new NetworkClient();
			HttpResponse httpresponse = NetworkClient.get(s6);
			HttpEntity httpentity = httpresponse.getEntity();
			// The body is inflated while it is parsed rather than buffered first.
			InflaterInputStream inflaterinputstream = new InflaterInputStream(httpentity.getContent());
			// Rows are collected in this reused batch of 100 and written with bulkInsert whenever
			// it fills; the remainder is written after parsing.
			ContentValues acontentvalues[] = new ContentValues[100];
			// Holds the ids of the open kept folders. Its top is the parent of the next row, and
			// the parent is 0 when it is empty.
			Stack stack = new Stack();
			int i = 0;
			// titlefolder counts nesting inside skipped folders. intlayer is nonzero only between
			// the favorites tags, so f and e outside them are ignored. intlayer2 is the level of
			// the next row.
			int titlefolder = 0;
			int intlayer = 0;
			// Example with nextBookmarkId 1: <f t="A"><e t="B" u="x"/></f> gives folder A id 1,
			// parent 0, level 1, and entry B id 2, parent 1, level 2.
			int intlayer2 = 1;
			owner.nextBookmarkId = 1;
			boolean flag = BookmarkStore.getInstance(owner.context).isFirstImport();
			ContentResolver contentresolver = owner.context.getContentResolver();
			Uri uri = Uri.parse("content://com.mx.garralia.appendix.browserprovider/bookmark");
			if(!flag)
				contentresolver.delete(uri, null, null);
			if(flag)
			{
				Log.i("tag", "firstTimeToImport");
				BookmarkStore.getInstance(owner.context).clearFirstImport();
				// On a first import, ids continue after the current maximum instead of starting at
				// 1; a maximum of 40 gives 41 as the first id.
				int k = (int)BookmarkHelper.getMaxId() + 1;
				owner.nextBookmarkId = k;
			}
			XmlPullParserFactory xmlpullparserfactory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlpullparser = xmlpullparserfactory.newPullParser();
			xmlpullparser.setInput(inflaterinputstream, "utf-8");
			for(int i1 = xmlpullparser.getEventType(); i1 != XmlPullParser.END_DOCUMENT; i1 = xmlpullparser.next())
				switch(i1)
				{
				default:
					break;

				case XmlPullParser.START_TAG:
					// Inside a skipped folder, nested folders only raise the count, so their end
					// tags can unwind it exactly.
					if("favorites".equals(xmlpullparser.getName()))
						intlayer = 1;
					else
					if(intlayer != 0 && "f".equals(xmlpullparser.getName()))
						// folders marked with "r" are skipped together with everything inside them
						if(xmlpullparser.getAttributeValue(null, "r") != null)
							titlefolder++;
						else
						if(titlefolder > 0)
							titlefolder++;
						else
						{
							acontentvalues[i] = new ContentValues();
							acontentvalues[i].put("_id", owner.nextBookmarkId);
							if(stack.empty())
								acontentvalues[i].put("parent", 0);
							else
								acontentvalues[i].put("parent", (Integer)stack.peek());
							// A missing "t" attribute throws here and aborts the whole import.
							acontentvalues[i].put("title", xmlpullparser.getAttributeValue(null, "t").replace("&amp;", "&").replace("&gt;", ">").replace("&lt;", "<").replace("&apos;", "'").replace("&quot;", "\""));
							acontentvalues[i].put("position", Integer.valueOf(0));
							acontentvalues[i].put("level", Integer.valueOf(intlayer2));
							if(xmlpullparser.getAttributeValue(null, "i") != null)
								acontentvalues[i].put("src", Integer.valueOf(Integer.parseInt(xmlpullparser.getAttributeValue(null, "i"))));
							else
								acontentvalues[i].put("src", Integer.valueOf(0));
							acontentvalues[i].put("type", Integer.valueOf(1));
							// A missing "ct" and the literal text "null" both store 0.
							if(xmlpullparser.getAttributeValue(null, "ct") != null && !"null".equals(xmlpullparser.getAttributeValue(null, "ct")))
							{
								long l3 = Long.parseLong(xmlpullparser.getAttributeValue(null, "ct"));
								acontentvalues[i].put("last_modify", Long.valueOf(l3));
							} else
							{
								acontentvalues[i].put("last_modify", Integer.valueOf(0));
							}
							// Only kept folders are pushed, so the matching end tag pops the right
							// id and restores the level.
							stack.push(owner.nextBookmarkId);
							i++;
							owner.nextBookmarkId++;
							intlayer2++;
							if(i == 100)
							{
								ContentResolver contentresolver1 = owner.context.getContentResolver();
								Uri uri1 = Uri.parse("content://com.mx.garralia.appendix.browserprovider/bookmark");
								contentresolver1.bulkInsert(uri1, acontentvalues);
								i = 0;
							}
						}
					else
					if(intlayer != 0 && "e".equals(xmlpullparser.getName()))
						if(titlefolder == 0)
						{
							// Entries are kept only outside skipped folders. They are not pushed
							// and do not change the level; "t" and "u" are both required.
							acontentvalues[i] = new ContentValues();
							acontentvalues[i].put("_id", owner.nextBookmarkId);
							if(stack.empty())
								acontentvalues[i].put("parent", 0);
							else
								acontentvalues[i].put("parent", (Integer)stack.peek());
							acontentvalues[i].put("title", xmlpullparser.getAttributeValue(null, "t").replace("&amp;", "&").replace("&gt;", ">").replace("&lt;", "<").replace("&apos;", "'").replace("&quot;", "\""));
							acontentvalues[i].put("url", xmlpullparser.getAttributeValue(null, "u").replace("&amp;", "&").replace("&gt;", ">").replace("&lt;", "<").replace("&apos;", "'").replace("&quot;", "\""));
							acontentvalues[i].put("position", Integer.valueOf(0));
							acontentvalues[i].put("level", Integer.valueOf(intlayer2));
							if(xmlpullparser.getAttributeValue(null, "v") != null)
								acontentvalues[i].put("visits", Integer.valueOf(Integer.parseInt(xmlpullparser.getAttributeValue(null, "v"))));
							else
								acontentvalues[i].put("visits", Integer.valueOf(0));
							if(xmlpullparser.getAttributeValue(null, "i") != null)
								acontentvalues[i].put("src", Integer.valueOf(Integer.parseInt(xmlpullparser.getAttributeValue(null, "i"))));
							else
								acontentvalues[i].put("src", Integer.valueOf(0));
							acontentvalues[i].put("type", Integer.valueOf(0));
							if(xmlpullparser.getAttributeValue(null, "ct") != null && !"null".equals(xmlpullparser.getAttributeValue(null, "ct")))
							{
								long l4 = Long.parseLong(xmlpullparser.getAttributeValue(null, "ct"));
								acontentvalues[i].put("last_modify", Long.valueOf(l4));
							} else
							{
								acontentvalues[i].put("last_modify", Integer.valueOf(0));
							}
							i++;
							owner.nextBookmarkId++;
							if(i == 100)
							{
								ContentResolver contentresolver2 = owner.context.getContentResolver();
								Uri uri2 = Uri.parse("content://com.mx.garralia.appendix.browserprovider/bookmark");
								contentresolver2.bulkInsert(uri2, acontentvalues);
								i = 0;
							}
						}
					break;

				case XmlPullParser.END_TAG:
					if("favorites".equals(xmlpullparser.getName()))
					{
						intlayer = 0;
					} else
					if(intlayer != 0 && "f".equals(xmlpullparser.getName()))
					{
						// A skipped folder's end tag only unwinds the count, because nothing was
						// pushed for it.
						if(titlefolder > 0)
							titlefolder--;
						else
						{
							intlayer2--;
							stack.pop();
						}
					}
					break;
				}

			Log.v("BookmarkSync", (new StringBuilder("inserted:")).append(i).toString());
			ContentResolver contentresolver3 = owner.context.getContentResolver();
			Uri uri3 = Uri.parse("content://com.mx.garralia.appendix.browserprovider/bookmark");
			// only the entries collected since the last full batch remain to be inserted
			contentresolver3.bulkInsert(uri3, Arrays.copyOf(acontentvalues, i));
			owner.versionPrefs = owner.context.getSharedPreferences((new StringBuilder("version")).append(owner.userId).toString(), Context.MODE_PRIVATE);
			android.content.SharedPreferences.Editor editor = owner.versionPrefs.edit();
			// The version is stored only after every row is inserted, so a failure during download
			// leaves the old version and the next run downloads again.
			boolean s8 = editor.putString("version", owner.serverVersion).commit();
			String s10 = (new StringBuilder(String.valueOf(s8))).append(":").append(owner.serverVersion).toString();
			Log.v("BookmarkSync", s10);
			// After a first import the local tree is uploaded at once, which raises the stored
			// version by one again and reports the result.
			if(flag)
			{
				uploadBookmarks();
				return;
			}
			sendStatus(104);
			sendStatus(105);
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

	/**
	 * Writes favorites.xml with the local version in its header, then deflates it to
	 * favorites.zip. It sends pre_up with the MD5 of the XML and both file sizes, posts the zip to
	 * up_blk under the returned session id, and finally raises the local version by one.
	 */
	private void uploadBookmarks()
	{
		try
		{
			owner.favoritesFile = new File(BookmarkSyncState.getSyncDirectory(), "favorites.xml");
			owner.favoritesWriter = new FileWriter(owner.favoritesFile);
			owner.favoritesWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			owner.favoritesWriter.write(String.format("<m2fav v=\"%s\" b=\"1\" fr=\"\">\n", new Object[] {
				owner.localVersion
			}));
			owner.favoritesWriter.write("<favorites>\n");
			BookmarkSyncState.writeFavorites(owner);
			owner.favoritesWriter.write("</favorites>\n");
			owner.favoritesWriter.write("</m2fav>\n");
			owner.favoritesWriter.flush();
			owner.favoritesWriter.close();
			sendStatus(101);
			owner.favoritesFile = new File(BookmarkSyncState.getSyncDirectory(), "favorites.xml");
			File file = new File(BookmarkSyncState.getSyncDirectory(), "favorites.zip");
			FileOutputStream fileoutputstream = new FileOutputStream(file);
			DeflaterOutputStream deflateroutputstream = new DeflaterOutputStream(fileoutputstream);
			FileInputStream fileinputstream = new FileInputStream(owner.favoritesFile);
			byte abyte0[] = new byte[1024];
			do
			{
				int j = fileinputstream.read(abyte0);
				if(j == -1)
					break;
				deflateroutputstream.write(abyte0, 0, j);
			} while(true);
			fileinputstream.close();
			// Closing finishes the compressed stream and closes the file; without this the zip
			// length read below would be short.
			deflateroutputstream.close();
			InputStream inputstream1 = new FileInputStream(owner.favoritesFile);
			StringBuffer stringbuffer1 = new StringBuffer();
			// Each byte read is 0 to 255 and survives the char round trip, so the MD5 covers
			// exactly the bytes in the file.
			do
			{
				int l1 = inputstream1.read();
				if(l1 != -1)
				{
					stringbuffer1.append((char)l1);
				} else
				{
					inputstream1.close();
					if(stringbuffer1.length() == 0)
					{
						Log.v("BookmarkSync", "b:null md5");
					}
					byte[] abyte1 = new byte[stringbuffer1.length()];
					int i;
					for(i = 0; i < stringbuffer1.length(); i++)
						abyte1[i] = (byte)stringbuffer1.charAt(i);

					JSONObject jsonobject = new JSONObject();
					jsonobject.put("app", "mxa");
					jsonobject.put("device", owner.deviceId);
					jsonobject.put("hash_key", owner.hashKey);
					String s4 = HashUtil.md5(abyte1);
					jsonobject.put("file_key", s4);
					owner.favoritesFile = new File(BookmarkSyncState.getSyncDirectory(), "favorites.xml");
					File file2 = new File(BookmarkSyncState.getSyncDirectory(), "favorites.zip");
					long k = file2.length();
					jsonobject.put("zip_file_size", k);
					long i1 = owner.favoritesFile.length();
					jsonobject.put("file_size", i1);
					// The logged copy drops hash_key so it does not reach the log.
					JSONObject loggedjson = new JSONObject(jsonobject.toString());
					loggedjson.remove("hash_key");
					String s5 = (new StringBuilder("jo=")).append(loggedjson.toString()).toString();
					Log.e("BookmarkSync", s5);
					AccountManager accountmanager = AccountManager.getInstance();
					String s7 = (new StringBuilder(String.valueOf(accountmanager.getServerUrl()))).append("/v1/pre_up/").append(owner.userId).toString();
					String s6 = BookmarkSyncState.postData(new URL(s7), jsonobject.toString().getBytes());
					JSONObject jsonobject1 = new JSONObject(s6);
					String s8 = jsonobject1.getString("session_id");
					Log.v("BookmarkSync", (new StringBuilder("session_id:")).append(s8).toString());
					AccountManager accountmanager1 = AccountManager.getInstance();
					String s10 = (new StringBuilder(String.valueOf(accountmanager1.getServerUrl()))).append("/v1/up_blk/").append(owner.userId).append("/").append(s8).toString();
					URL url = new URL(s10);
					HttpURLConnection httpurlconnection;
					if(BackgroundHelper.useWapProxy())
					{
						// route the upload through the carrier's WAP gateway
						Proxy proxy = new Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
						httpurlconnection = (HttpURLConnection)url.openConnection(proxy);
					} else
					{
						httpurlconnection = (HttpURLConnection)url.openConnection();
					}
					// 20000 ms is a 20-second connect timeout; no read timeout is set.
					httpurlconnection.setConnectTimeout(20000);
					httpurlconnection.setDoInput(true);
					httpurlconnection.setDoOutput(true);
					httpurlconnection.setUseCaches(false);
					httpurlconnection.setRequestMethod("POST");
					httpurlconnection.setRequestProperty("Content-Type", "text/xml");
					httpurlconnection.setRequestProperty("Charset", "UTF-8");
					OutputStream outputstream = httpurlconnection.getOutputStream();
					DataOutputStream dataoutputstream = new DataOutputStream(outputstream);
					FileInputStream fileinputstream1 = new FileInputStream(file2);
					// The whole zip is sent in a single write, so its length must fit in an int.
					byte[] abyte2 = new byte[(int)file2.length()];
					fileinputstream1.read(abyte2, 0, (int)file2.length());
					fileinputstream1.close();
					dataoutputstream.write(abyte2);
					dataoutputstream.flush();
					dataoutputstream.close();
					InputStream inputstream2 = httpurlconnection.getInputStream();
					StringBuffer stringbuffer2 = new StringBuffer();
					do
					{
						int j1 = inputstream2.read();
						if(j1 == -1)
							break;
						stringbuffer2.append((char)j1);
					} while(true);
					inputstream2.close();
					if(stringbuffer2.length() == 0)
					{
						Log.v("BookmarkSync", "b:null up");
					}
					byte[] abyte3 = new byte[stringbuffer2.length()];
					int l2;
					for(l2 = 0; l2 < stringbuffer2.length(); l2++)
						abyte3[l2] = (byte)stringbuffer2.charAt(l2);

					final String readStr = new String(abyte3); 
		            
		            Log.v("BookmarkSync", "received results from server : " + readStr);
					// The version is read again because importBookmarks may have just stored the
					// server version; a stored "7" becomes "8". The bump does not depend on the
					// response text.
					owner.versionPrefs = owner.context.getSharedPreferences((new StringBuilder("version")).append(owner.userId).toString(), Context.MODE_PRIVATE);
					owner.localVersion = owner.versionPrefs.getString("version", "0");
					int k1 = Integer.parseInt(owner.localVersion);
					int i2 = k1 + 1;
					android.content.SharedPreferences.Editor editor = owner.versionPrefs.edit();
					String s11 = (new StringBuilder()).append(i2).toString();
					boolean s12 = editor.putString("version", s11).commit();
					String s13 = (new StringBuilder(String.valueOf(s12))).append(":").append(i2).toString();
					Log.v("BookmarkSync", s13);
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
