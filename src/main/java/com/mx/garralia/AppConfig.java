/*
 * Holds app-wide configuration in static fields. Device and build facts are read at class load.
 * Install values such as channel, revision, version, device id and locale, along with the server
 * URLs, are filled in by init. Storage directories are chosen by whether external storage is
 * mounted. getInstance returns the single AppConfig object, and init must be called on it with a
 * Context before the URL and path fields hold their final values or the Context-based methods
 * work. The feedback getters read deviceId and language at call time.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mx.melrolin.ReflectException;
import com.mx.melrolin.ReflectUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.UUID;

public final class AppConfig {

	/**
	 * Computed at class load, before any init call; it stays 0 when neither SDK field can be read
	 * or parsed.
	 */
	public final static int sdkVersion = readSdkVersion();
	public final static String androidRelease = Build.VERSION.RELEASE;
	public final static String manufacturer = readManufacturer();
	/**
	 * Keeps this default until init replaces it; replaceTokens puts it into the %channelid%
	 * placeholder.
	 */
	public static String channelId = "UNKNOWN";
	public static String metaChannelId = "UNKNOWN";
	public static String releaseDate= "UNKNOWN";
	public static int revision = 0;
	public static int versionCode = 0;
	public static String versionName;
	public static String deviceId;
	public static String packageName;
	public final static String model = Build.MODEL;
	public static final String osVersion = Build.VERSION.RELEASE;
	/**
	 * Set by init from the resource configuration's locale; language also decides between the
	 * domestic and the international update URL.
	 */
	public static String language;
	public static String country;
	/** 联网升级URL */
	public static String updateUrl = "http://mm.browser-cn.example/browser/update.jsp?source_type=mobile&channelid=%channelid%&revision=%revision%&version_code=%version_code%&language=%language%&country=%country%&update_version=1&imei=%imei%";
	/**
	 * Swapped into updateUrl by init when the language is anything but "zh"; it carries the same
	 * placeholders.
	 */
	public static String updateUrlIntl = "http://mm.browser-intl.example/browser/update.jsp?source_type=mobile&channelid=%channelid%&revision=%revision%&version_code=%version_code%&language=%language%&country=%country%&update_version=1&imei=%imei%";
	/**
	 * Filled lazily by getHelpUrl and then reused, so a later change to the "help" preference is
	 * not picked up.
	 */
	private static String helpUrl = null;
	/** 意见反馈（提交） */
	public static String feedbackUrl = "http://mm.browser-cn.example/feedback/feedback.php";
	/** 错误报告 */
	public static String bugReportUrl = "http://mm.browser-cn.example/bugcollect/bugreport.php";
	public static String filesDir = "";
	/**
	 * Relative until init prefixes it with the app's files directory.
	 */
	public static String bannersDir = "/banners/";
	/** 联网投票（获取） */
	public static String voteGetUrl = "http://mm.browser-cn.example/browser/vote.php?imei=%imei%";
	/** 联网投票（提交） */
	public static String voteSubmitUrl = "http://mm.browser-cn.example/browser/vote.php?imei=%imei%&status=%status%";
	/**
	 * 默认的本地数据路径
	 */
	public static String dataDir = "/sdcard/MxBrowser/Data/";
	public static String skinDir = "/sdcard/MxBrowser/Data/Skin/";
	public static String downloadDir = "/sdcard/MxBrowser/Downloads/";
	public static String tempDir = "/sdcard/MxBrowser/Temp/";
	public static String statisticDir = "/sdcard/MxBrowser/Data/Statistic/";
	public static String crawlerDir = "/sdcard/MxBrowser/Data/Crawler/";
	public static String statisticsUiDir = "/sdcard/MxBrowser/Data/StatisticsUi/";
	public static String diySkinNoMediaDir = "/sdcard/MxBrowser/diySKin/.nomedia/";
	/** Path prefix of cached icons; the rest of the file name is the encoded icon URL. */
	public static String iconCachePrefix = "/sdcard/MxBrowser/Temp/icon_";
	public boolean stateFlag = false;
	public boolean debugMode = false;
	private Context context = null;
	private static AppConfig instance = null;

	/**
	 * Creates the object on first call; no Context is attached until init runs.
	 */
	public static AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	public final void init(Context context) {
		this.context = context;
		// versionCode serves as the done-marker. It is set partway through, so once it is nonzero
		// later calls skip all setup; if the package reports version code 0, setup runs again on
		// each call.
		if(versionCode == 0){
			try {
				String channel = PreferenceManager.getDefaultSharedPreferences(this.context).getString("channelId", "");
				// A stored channel wins. An empty one, or the fixed default that readChannelId
				// returns on lookup failure, is read again from the manifest and saved, so a later
				// successful read replaces the default.
				if (channel == null || channel.trim().equals("") || channel.trim().equals("maxthon")) {
					channel = this.readChannelId("channelId");
					PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("channelId", channel).commit();
				}
	
				channelId = channel;
				// The "_channelid" metadata is read fresh on each setup and is never stored in
				// preferences.
				metaChannelId = this.readChannelId("_channelid");
				releaseDate = this.readMetaDataOrEmpty("releaseDate");
				revision = this.readRevision();
				versionName = readVersionName(this.context);
				TelephonyManager telephony = (TelephonyManager)this.context.getSystemService("phone");
				String id = telephony.getDeviceId();
				// Without a telephony id, the Wi-Fi MAC with its colons removed is used, or "0" if
				// it can't be read.
				if (id == null) {
					id = this.readWifiMac();
				}
				
				deviceId = id;
				
				versionCode = this.readVersionCode();
				packageName = this.context.getPackageName();
				filesDir = this.context.getFilesDir().getAbsolutePath();
				language = this.getLanguageCode();
				country = this.getCountryCode();
				// Only the language chooses the template; the country only fills %country%.
				if(language != null && !language.equals("zh"))
					updateUrl = updateUrlIntl;
				// Must come after deviceId, versionCode, language and country are set above,
				// because replaceTokens reads those static fields.
				updateUrl = replaceTokens(updateUrl);
				// The vote URLs carry only %imei%, so they get that single substitution.
				voteGetUrl = voteGetUrl.replaceAll("%imei%", deviceId);
				voteSubmitUrl = voteSubmitUrl.replaceAll("%imei%", deviceId);

				bannersDir = this.context.getFilesDir().getAbsolutePath() + bannersDir;
				ensureDir(bannersDir);	
				// The default prefix is replaced by a directory under the files dir that ends in
				// "/", and that directory is created.
				iconCachePrefix = filesDir + "/icons/";
				ensureDir(iconCachePrefix);
				// Without mounted external storage, the directories move to internal storage.
				// dataDir, downloadDir and tempDir then come from system calls and are not passed to
				// ensureDir; downloadDir is the app's own "download" folder, ending in "/" as on
				// external storage.
				if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					dataDir = this.context.getDir("data", Context.MODE_PRIVATE).getAbsolutePath();
					downloadDir = this.context.getDir("download", Context.MODE_PRIVATE).getAbsolutePath() + "/";
					tempDir = this.context.getCacheDir().getAbsolutePath();

					skinDir = "/data/data/" + this.context.getPackageName() + "/files/Skin/";
					ensureDir(skinDir);
					statisticDir = "/data/data/" + this.context.getPackageName() + "/Data/Statistic/";
					ensureDir(statisticDir);
					statisticsUiDir = "/data/data/" + this.context.getPackageName() + "/Data/StatisticsUi/";
					ensureDir(statisticsUiDir);
					crawlerDir = "/data/data/" + this.context.getPackageName() + "/Data/Crawler/";
					ensureDir(crawlerDir);
				}else {
					dataDir = "/sdcard/MxBrowser/Data/";
					ensureDir(dataDir);
					downloadDir = "/sdcard/MxBrowser/Downloads/";
					ensureDir(downloadDir);
					tempDir = "/sdcard/MxBrowser/Temp/";
					ensureDir(tempDir);

					skinDir = "/sdcard/MxBrowser/Data/Skin/";
					ensureDir(skinDir);
					statisticDir = "/sdcard/MxBrowser/Data/Statistic/";
					ensureDir(statisticDir);
					statisticsUiDir = "/sdcard/MxBrowser/Data/StatisticsUi/";
					ensureDir(statisticsUiDir);
					crawlerDir = "/sdcard/MxBrowser/Data/Crawler/";
					ensureDir(crawlerDir);
					
					//避免Skin被扫描
					ensureDir(skinDir + ".nomedia/");
					ensureDir(tempDir + ".nomedia/");
					ensureDir(diySkinNoMediaDir);
				}
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public final String getHelpUrl(){
		// The default follows the JVM's default locale, choosing the Chinese page when its
		// language contains "zh"; a stored "help" preference overrides it.
		if(helpUrl == null){
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			String defaultUrl = "http://mm.browser-cn.example/browser/help/help_en.html";
			if(Locale.getDefault().getLanguage().contains("zh")){
				defaultUrl = "http://mm.browser-cn.example/browser/help/help_zh.html";
			}
			helpUrl = pref.getString("help", defaultUrl);
		}
		return helpUrl;
	}

	public static String normalizeUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return "mx://home";
		} else if (!url.startsWith("http://") && !url.startsWith("mx://") && !url.startsWith("https://") && !url.startsWith("ftp://") && !url.startsWith("mms://") && !url.startsWith("stp://") && !url.startsWith("about:")) {
			return "http://" + url;
		} else {
			return url;
		}
	}

	/**
	 * All three navigation paths are built from the package name under the fixed app data root,
	 * not from getFilesDir.
	 */
	public final String getNavCreatePath() {
		return "/data/data/" + this.context.getPackageName() + "/files/create_web_nav.html";
	}

	public final String getNavLoadPath() {
		return "/data/data/" + this.context.getPackageName() + "/files/load_web_nav.html";
	}

	public final String getNavPath() {
		
		return "/data/data/" + this.context.getPackageName() + "/files/newnavigation.html";
	}

	/**
	 * Each %name% token is replaced with the current static value by regular expression.
	 * Afterwards any leftover "=%word%" pair, for example "&x=%y%", collapses to a single
	 * full-width equals sign, which drops the unknown token. %devices% gets the manufacturer read
	 * at class load.
	 */
	public static String replaceTokens(String url) {
		String result = url.replaceAll("%channelid%", channelId).replaceAll("%revision%", String.valueOf(revision));
		result = result.replaceAll("%version_code%", String.valueOf(versionCode));
		result = result.replaceAll("%language%", String.valueOf(language));
		result = result.replaceAll("%country%", country);
		result = result.replaceAll("%devices%", manufacturer);
		result = result.replaceAll("%imei%", deviceId);
		result = result.replaceAll("%lan%", language);
		result = result.replaceAll("=%[\\w]+%", "＝");
		return result;
	}

	public final SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this.context);
	}

	/**
	 * Creates the directory together with any missing parents; an existing path is left as it is.
	 */
	private static void ensureDir(String path){
		File dir = new File(path);
		if(!dir.exists()){
			dir.mkdirs();
		}
	}
	
	/**
	 * Returns "" when the package lookup fails; otherwise the Bundle's value for the key is passed
	 * through.
	 */
	private String readMetaDataOrEmpty(String key) {
		String value = "";
		try {
			value = this.readMetaData(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	public final String getLanguageCode() {
		return this.context.getResources().getConfiguration().locale.getLanguage();
	}
	
	public final String getCountryCode() {
		return this.context.getResources().getConfiguration().locale.getCountry();
	}

	/**
	 * Cuts a leading "max" off the metadata value, and returns the fixed default channel when the
	 * package lookup fails.
	 */
	private String readChannelId(String key) {
		String value = null;
		try {
			value = this.readMetaData(key);
			if (value != null && value.startsWith("max")) {
				value = value.substring(3);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			value = "maxthon";
		}
		return value;
	}

	private String readMetaData(String key) throws PackageManager.NameNotFoundException {
		ApplicationInfo ai = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
		Bundle bundle = ai.metaData;
		return bundle.getString(key);
	}

	/**
	 * Reads the integer metadata "revision"; any failure, including a missing metadata bundle,
	 * leaves 0.
	 */
	private int readRevision() {
		int value = 0;
		try {
			ApplicationInfo ai = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			value = bundle.getInt("revision");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Gives 0 on any failure, which lets init run its setup again on a later call.
	 */
	private int readVersionCode() {
		int value = 0;
		try {
			value = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public final String getVersionName() {
		return readVersionName(this.context);
	}
	
	/**
	 * Static so it works without init; falls back to "1.0" when the package info can't be read.
	 */
	public static String readVersionName(Context context) {
		String versionName = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionName = "1.0";
		}
		return versionName;
	}
	
	/**
	 * A path relative to the update server (the server this build talks to); an absolute URL is
	 * returned as it is.
	 */
	public final String getAbsoluteUrl(String path) {
		// Follows java.net.URL resolution against updateUrl: a path without a leading "/" lands
		// beside the update page, and one with "/" replaces the whole path. Before init, updateUrl
		// is still the unfilled domestic template.
		try {
			return new URL(new URL(updateUrl), path).toString();
		} catch (MalformedURLException e) {
			return path;
		}
	}

	public static String getSystemLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public final String getNetworkExtraInfo() {
		ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService("connectivity");
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Extra info of the active network, or null when no network is active.
		return info != null ? info.getExtraInfo() : null;
	}

	public final boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService("connectivity");
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	/**
	 * Prefers deviceId. Without one, a random UUID is made once and stored under "DEVICE_GUID", so
	 * later calls and restarts return the same value.
	 */
	public final String getDeviceGuid(){
		String deviceGuid = "";
		if(TextUtils.isEmpty(deviceId)) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			String guid = pref.getString("DEVICE_GUID", null);
			if(TextUtils.isEmpty(guid)) {
				deviceGuid = UUID.randomUUID().toString();
				pref.edit().putString("DEVICE_GUID", deviceGuid).commit();
			} else {
				deviceGuid = guid;
			}
		}else{
			deviceGuid = deviceId;
		}
		return deviceGuid;
	}
	
	private String readWifiMac() {
		WifiInfo wifinfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		String value = "0";
		try {
			value = wifinfo.getMacAddress().replace(":", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Reads Build.MANUFACTURER through reflection and gives "UNKNOWN" if the field can't be read
	 * or is null.
	 */
	private static String readManufacturer(){
		String manufacturer = null;
		try {
			Class<?> buildClz = Class.forName("android.os.Build");
			manufacturer = (String) ReflectUtils.getStaticFieldValue(buildClz, "MANUFACTURER");
		} catch (ClassNotFoundException e) {
		} catch (ReflectException ex) {
		}
		return manufacturer == null ? "UNKNOWN" : manufacturer;
	}
	
	/**
	 * Tries the string field SDK first, then SDK_INT. The value's text is parsed, so a String "8"
	 * and an Integer 8 both give 8.
	 */
	private static int readSdkVersion(){
		Object res = null;
		try {
			Class<?> versionClz = Class.forName("android.os.Build$VERSION");
			res = ReflectUtils.getStaticFieldValue(versionClz, "SDK");
			if(res == null){
				res = ReflectUtils.getStaticFieldValue(versionClz, "SDK_INT");
			}
		} catch (ClassNotFoundException e) {
		} catch (ReflectException ex) {
		}
		int version = 0;
		try {
			version = res != null ? Integer.parseInt(res.toString()) : 0;
		} catch (NumberFormatException ex) {
		}
		return version;
	}
	
	
	/**
	 * The three feedback URLs share feedbackUrl and differ only in the action parameter.
	 */
	public static String getFeedbackUrl(){
		return feedbackUrl + "?deviceid=" + deviceId + "&lang=" + language;
	}
	
	public static String getFeedbackCheckUrl(){
		return feedbackUrl + "?deviceid=" + deviceId + "&action=check&lang=" + language;
	}
	
	public static String getFeedbackGetUrl(){
		return feedbackUrl + "?deviceid=" + deviceId + "&action=get&lang=" + language;
	}
}
