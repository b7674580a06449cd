/*
 * Runs the browser's main screen. It assembles a top panel (tab strip, address panel, message
 * bar), a bottom toolbar, and a full-screen sliding drawer with a progress bar around a gesture
 * container that holds the client views. Every URL goes through handleSpecialUrl and then
 * openUrlInTab or openUrlOnNewTab, whether it is typed, clicked, or delivered by an intent or
 * broadcast. Those two methods keep tabPanel indexes in step with the view manager's holder
 * indexes. Numeric command ids from menus, toolbars, gestures and broadcasts all end in
 * handleDefaultCommand. Shared state lives in the AppPreferences singleton and in the history
 * table's status bits, which are rewritten on create and on destroy. Opening any URL depends on
 * the URL patterns registered in onCreateMxActivity.
 */
package com.mx.garralia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.account.AccountActivity;
import com.mx.garralia.addons.AddonChecker;
import com.mx.garralia.appendix.R;
import com.mx.garralia.baseui.AddressPanel;
import com.mx.garralia.baseui.AddressPanelListener;
import com.mx.garralia.baseui.FindDialog;
import com.mx.garralia.baseui.MultiWindows;
import com.mx.garralia.baseui.MultiWindowsListener;
import com.mx.garralia.baseui.PagedMenuView;
import com.mx.garralia.baseui.ProgressTextView;
import com.mx.garralia.baseui.TabPanel;
import com.mx.garralia.baseui.TabPanelListener;
import com.mx.garralia.bookmark.BookmarkActivity;
import com.mx.garralia.bookmark.BookmarkHelper;
import com.mx.garralia.download.DownloadActivity;
import com.mx.garralia.download.DownloadHelper;
import com.mx.garralia.download.DownloadService;
import com.mx.garralia.download.DownloadUtils;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.multiplesdk.MxWebClientViewV8;
import com.mx.garralia.navigation.MxHomeView;
import com.mx.garralia.navigation.QuickDialDb;
import com.mx.garralia.network.NetworkStatus;
import com.mx.garralia.preferences.AppPreferences;
import com.mx.garralia.preferences.BrowserPreferencesPage;
import com.mx.garralia.preferences.ScreenOrientation;
import com.mx.garralia.statistics.StatisticsReporter;
import com.mx.garralia.statistics.VisitStatistics;
import com.mx.garralia.tabsync.TabSyncNetwork;
import com.mx.garralia.utils.MxViewUtils;
import com.mx.garralia.widget.MessageBar;
import com.mx.garralia.widget.MultiDirectionSlidingDrawer;
import com.mx.garralia.widget.ProgressBar;
import com.mx.carmode.CarModeManager;
import com.mx.cloud.CloudManager;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastCenter;
import com.mx.braretro.ClientView;
import com.mx.braretro.ClientViewHolder;
import com.mx.braretro.ClientViewManager;
import com.mx.braretro.MessageBarImpl;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxMenu;
import com.mx.braretro.MxMenuItemImpl;
import com.mx.braretro.MxToolBar;
import com.mx.braretro.TaskDispatcher;
import com.mx.braretro.TouchHandler;
import com.mx.melrolin.FileUtils;
import com.mx.utils.StorageUtils;
import com.mx.melrolin.WebAppNames;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Implements the panel, tab, preread and broadcast callback interfaces itself, so input from the
 * address panel, tab strip, client views and BroadcastCenter all comes back into this one object.
 */
public class MxBrowserActivity extends MxActivity implements AddressPanelListener, TabPanelListener, PrereadNotifier, BrowserContext, ActionReceiver {
	
	/**
	 * Tab strip whose index i always refers to the view manager's holder i. It is created lazily
	 * in initTabPanel and rebuilt from the view manager there.
	 */
	TabPanel tabPanel;
	
	AddressPanel addressPanel;
	/**
	 * Gesture container set in createContainerImpl. It also owns the floating toolbar and, in
	 * floating layouts, the bottom toolbar.
	 */
	GestureOverlay clientViewContainer;
	
	/**
	 * Non-null only while this activity holds a screen-bright lock. It is created by
	 * updateWakeLock or by command 32840, and reset to null on release.
	 */
	private PowerManager.WakeLock wakeLock;
	private MultiWindows multiWindows;
	private TouchHandler touchHandler = null;
	
	MxToolBar bottomToolBar = null;
	LinearLayout topPanel = null;
	private ProgressBar progressBar = null;
	/**
	 * Set by the exit command, or by pressing back on the first local tab. onMxDestroy checks it
	 * and kills the process after its cleanup.
	 */
	private boolean exitFlag = false;
	
	/** 顶部滑动部件 */
	private MultiDirectionSlidingDrawer topSlidingDrawer = null;
	/** 滑动控件内容 */
	private View topSlidingDrawerView = null;
	/** 进度条和地址栏滑动控件内容 */
	private ViewGroup topSlidingDrawerContent = null;
	
	/**
	 * Written only through setBottomVisibleFlag in the shown code.
	 */
	boolean bottomVisibleFlag = false;
	
	Rect tempRect = new Rect();
	/**
	 * URLs of closed tabs, pushed by closeTabAt and popped by the undo command 32799, which treats
	 * an empty popped value as an empty list.
	 */
	private Stack<String> closedUrls = new ClosedUrlStack(this);
	/**
	 * Listener for the multi-window overview, attached each time showMultiWindows builds a new
	 * MultiWindows.
	 */
	private MultiWindowsListener multiWindowsListener = new TabPanelCallback(this);
	/**
	 * Added to AppPreferences in changeLayoutDynamic and removed in onMxDestroy.
	 */
	private ToolbarModeObserver toolbarModeObserver = new ToolbarModeObserver(this);
	/**
	 * Added to AppPreferences in onCreateMxActivity and removed in onMxDestroy.
	 */
	private SettingsObserver settingsObserver = new SettingsObserver(this);
	
	// Helpers used by the listener classes of this activity.
	static void changeLayoutMode(MxBrowserActivity activity, int layoutMode) {
		// These static bridges let the separate listener classes reach private members of the
		// activity.
		activity.applyLayoutMode(layoutMode);
	}
	
	/**
	 * Auto maps to SCREEN_ORIENTATION_USER. Landscape maps to landscape. Every other value,
	 * including any added later, falls through to portrait.
	 */
	static void applyScreenOrientation(MxBrowserActivity activity, ScreenOrientation orientation) {
		if (orientation == ScreenOrientation.Auto) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		} else if (orientation == ScreenOrientation.Landscape) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	static void prereadPage(MxBrowserActivity activity, String url, int index) {
		activity.showPrereadPage(url, index);
	}
	
	// Clears the web caches once the cache directory reaches 20 MB.
	static void trimCache(MxBrowserActivity activity) {
		// The directory size in bytes is divided by 1048576 (one MiB). For example, 21,000,000
		// bytes gives 20 and triggers clearing, while 20,000,000 gives 19 and leaves the cache
		// alone.
		if ((int) StorageUtils.getDirectorySize(activity.getCacheDir()) / 1048576 >= 20) {
			// A throwaway WebView is created only so clearCache(true) can be called, which wipes
			// the shared WebView cache, including its disk files.
			new WebView(activity).clearCache(true);
			WebIconDatabase.getInstance().removeAllIcons();
			// Web storage is cleared only on API level 7 and above.
			if (AppConfig.sdkVersion >= 7) {
				new ClearWebStorageTask(activity).run();
			}
		}
	}
	
	static void applyBrightness(MxBrowserActivity activity, int brightness) {
		// Updates both the in-memory field and the persisted string value, then applies the level
		// to this window at once.
		AppPreferences.getInstance().brightness = brightness;
		AppPreferences.getInstance().put("browser_brightness", String.valueOf(brightness));
		MxViewUtils.setScreenBrightness(brightness, activity.getWindow());
	}
	
	static void closeTopDrawer(MxBrowserActivity activity) {
		activity.setTopDrawerOpen(false);
	}
	
	@Override
	public void onClientViewActivised(ClientView view) {
		// Refreshes the chrome for the newly active view. The title, address text and progress are
		// taken from the view. Loading counts as true only for progress 1..99, so 0 and 100 both
		// show the idle state.
		ViewHost v = (ViewHost) view;
		if ( v != null ){
			tabPanel.setTitle(v.getTitle());
			int loadingProgress = v.getLoadingProgress();
			boolean isLoading = (loadingProgress <=0 || loadingProgress >= 100 ?
					false : true);
			v.getFavicon();
			String url = v.getUrl();
			
			updateAddressText(url);
			
			// The loading buttons and the gesture layer are refreshed only for web views. Progress
			// below is updated for every view type.
			if ( v instanceof MxWebClientView ){
				updateLoadingUi(isLoading);
				
				((GestureOverlay)getClientViewContainer()).updateLayerVisibility();
			}
			updateProgress(loadingProgress);
		}
		
	}
	
	@Override
	public void onClientViewChange(ClientView view){
		// Same refresh as onClientViewActivised, but without the title or loading UI. It also
		// marks a web view as already viewed, which the preread path in handleMessage sets back to
		// false.
		ViewHost v = (ViewHost) view;
		if ( v != null ){
			int progress = v.getLoadingProgress();
			v.getFavicon();
			String url = v.getUrl();
			updateAddressText(url);
			updateProgress(progress);
			
			if ( v instanceof MxWebClientView ){
				((MxWebClientView)v).setHasViewed(true);
			}
		}
	}
	
	@Override
	protected MxMenu createMxMenuImpl(){
		// The menu is a paged view attached to the main frame, and initMainMenu casts back to
		// PagedMenuView on that basis.
		return new PagedMenuView(getMainFrame(), this, this);
	}

	@Override
	protected MessageBarImpl createMessageBarImpl() {
		return new MessageBar(this);
	}
	
	@Override
	public ClientViewManager<ViewHost> createViewManager(){
		// The view manager is handed the gesture container as the parent for client views, so
		// createContainerImpl must already have run.
		return new BrowserViewManager(this, this, getClientViewContainer(), this);
	}

	@Override
	protected void changeLayoutDynamic() {
		// The observer is registered first, so later layout preference changes are applied through
		// it. Layout mode 0 is the docked default that setupUI already builds, so it is not
		// reapplied here.
		AppPreferences.getInstance().addObserver(toolbarModeObserver);
		if ( AppPreferences.getInstance().layoutMode != 0 ){
			applyLayoutMode(AppPreferences.getInstance().layoutMode);
		}
		if ( AppPreferences.getInstance().fullScreenEnabled ){
			fullScreen(true);
		}
	}

	/**
	 * Modes: 1 floats both bars, moving the top panel into the sliding drawer and the toolbar over
	 * the page, and hides the toolbar. 0 docks both bars and shows the bottom area. 2 docks the
	 * top panel but floats the toolbar and hides the bottom area. Any other value changes only the
	 * side toolbar.
	 */
	private void applyLayoutMode(int layoutMode) {
		if ( layoutMode == 1 ){
			updateTopPanelLayout(true);
			updateBottomToolbarLayout(true);
			bottomToolBar.setVisibility(View.INVISIBLE);
		}else if (layoutMode == 0){
			updateTopPanelLayout(false);
			updateBottomToolbarLayout(false);
			showBottomContent();
		}else if ( layoutMode == 2 ){
			updateTopPanelLayout(false);
			updateBottomToolbarLayout(true);
			hideBottomContent();
		}
		ViewHost view = (ViewHost) getViewManager().getActiveView();
		// The page up/down side toolbar depends on the layout, so it is rebuilt after any mode
		// change.
		if ( AppPreferences.getInstance().pageUpDownEnabled && view instanceof MxWebClientView ){
			((MxWebClientView)view).changeSideToolbar();
		}
		
	}
	
	/**
	 * Floating moves topPanel out of the top content view into the drawer content, which is
	 * emptied first. Docking reverses this. A view may have only one parent, so it must be removed
	 * from the old parent before it is added to the new one.
	 */
	private void updateTopPanelLayout(boolean floatFlag){
		if ( floatFlag ){
			getTopContentView().removeView(topPanel);
			FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layout.gravity = Gravity.TOP;
			topSlidingDrawerContent.removeAllViews();
			topSlidingDrawerContent.addView(topPanel);
		}else{
			topSlidingDrawerContent.removeView(topPanel);
			setTopContentView(topPanel);
		}
	}
	
	/**
	 * The floating case removes the toolbar from both possible parents before adding it to the
	 * gesture view, because addView throws IllegalStateException for a view that already has a
	 * parent. The container's own floating toolbar is shown in its place. Docking swaps them back.
	 */
	private void updateBottomToolbarLayout(boolean floatFlag){
		if ( floatFlag ){
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			getBottomContentView().removeView(bottomToolBar);
			param.gravity = Gravity.BOTTOM;
			clientViewContainer.getGestureView().removeView(bottomToolBar);
			clientViewContainer.getGestureView().addView(bottomToolBar, param);
			bottomToolBar.setVisibility(View.INVISIBLE);
			clientViewContainer.toolbar.setVisibility(View.VISIBLE);
		}else {
			clientViewContainer.getGestureView().removeView(bottomToolBar);
			bottomToolBar.setVisibility(View.VISIBLE);
			setBottomContentView(bottomToolBar);
			clientViewContainer.toolbar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void initMainMenu(MxMenu menu) {
		// Each row is {icon, command id, title, minimum SDK level}. Every row has minimum 0, so
		// all entries are added on any device.
		int[][] menuItems = new int[][]{
		{R.drawable.m_menu_account_logouted, 32812, R.string.menu_account, 0},
		{R.drawable.m_menu_bookmarks, 32772, R.string.menu_bookmarks, 0},
		{R.drawable.m_menu_history, 32774, R.string.menu_history, 0},
		{R.drawable.m_menu_settings, 32777, R.string.menu_settings, 0},
		{R.drawable.m_menu_download, 32810, R.string.menu_download, 0},
		{R.drawable.m_menu_exit, 32783, R.string.menu_exit, 0},
		{R.drawable.m_menu_backgroundlight_on, 32840, R.string.menu_screen_always_light, 0},
		{R.drawable.m_menu_ua, 32846, R.string.menu_browse_way_settings, 0},
		{R.drawable.m_menu_savenet_on, 32842, R.string.menu_save_flow_mode_wap, 0},
		{R.drawable.m_menu_tracelessness_on, 32843, R.string.menu_save_history, 0},
		{R.drawable.m_menu_night, 32818, R.string.menu_night_mode, 0},
		{R.drawable.menu_page_updown_on, 32847, R.string.menu_quick_scroll_mode, 0},
		{R.drawable.m_menu_screen_rotation, 32841, R.string.menu_screen_rotation, 0},
		{R.drawable.m_menu_share, 32844, R.string.menu_share_page, 0},
		{R.drawable.m_menu_upgrade, 32778, R.string.menu_upgrade, 0},
		{R.drawable.m_menu_feedback, 32820, R.string.menu_feedback, 0}
		};
		
		for( int i=0;i<menuItems.length;i++){
			// The factory comes from the PagedMenuView built in createMxMenuImpl. The cast fails
			// if another menu type is passed in.
			MxMenuItemImpl factory = (MxMenuItemImpl) ((PagedMenuView) menu).getItemFactory();
			if (AppConfig.sdkVersion >= menuItems[i][3] ) {
				menu.addItem(factory.create(menuItems[i][2], menuItems[i][0], menuItems[i][1]));
			}
		}

		// The debug-only entry sends command 32823, which handleDefaultCommand uses to start the
		// test runner action.
		if ( AppConfig.getInstance().debugMode ){
			menu.addItem("Test", getResources().getDrawable(R.drawable.default_icon), 32823);
		}
		
		// Addon items are appended after the built-ins. The PACKAGE_ADDED broadcast runs the same
		// call again.
		AddonChecker.addMenuItems(menu , "m_menu");
	}

	@Override
	protected void onCreateMxActivity(Bundle savedInstanceState) {
		
		// Hardware acceleration is set directly for API 11 to 13. The reflection block further
		// down sets the same flag again for every level from 11 up.
		if (AppConfig.sdkVersion > 10 && AppConfig.sdkVersion < 14) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		
		StoragePaths.init();
		NetworkStateTracker.getInstance().init(this.getApplicationContext());

		// 注册全局广播信息
		BroadcastCenter.getInstance().register("com.mx.garralia.CONN_MOBILE_ACTIVITY", this);
		BroadcastCenter.getInstance().register("com.mx.garralia.CONN_WIFI_ACTIVITY", this);
		BroadcastCenter.getInstance().register(ConnectivityManager.CONNECTIVITY_ACTION, this);
		BroadcastCenter.getInstance().register("com.mx.garralia.VERSION_UPDATE", this);
		BroadcastCenter.getInstance().register("com.mx.garralia.SHOW_NOTIFYCATION", this);
		BroadcastCenter.getInstance().register("com.mx.intent.broadcast.EXCUTE_COMMAND", this);
		BroadcastCenter.getInstance().register("com.mx.garralia.DOWNLOAD", this);
		BroadcastCenter.getInstance().register("com.mx.garralia.MX_MESSAGE_BAR", this);
		BroadcastCenter.getInstance().register("com.mx.garralia.OPEN_BG_IN_NEW", this);
		BroadcastCenter.getInstance().register("com.mx.garralia.addon.PACKAGE_ADDED", this);
		BroadcastCenter.getInstance().register("com.mx.garralia.addon.PACKAGE_REMOVED", this);
		BroadcastCenter.getInstance().register("com.mx.garralia.FEEDBACK_NEW_REPLY", this);
		// Every action registered here is delivered to onReceiveAction. onMxDestroy unregisters
		// them all at once.
		BroadcastCenter.getInstance().register("skin_broadcast", this);
		
		SQLiteDatabase db = BrowserDatabase.getInstance()
		.getUserDatabase();
		db.beginTransaction();
		try {
		db.execSQL("UPDATE history SET status=0 WHERE (status&2)=2");
		db.execSQL("UPDATE history SET status=2 WHERE (status&1)=1");
		db.setTransactionSuccessful();
		} finally {
		db.endTransaction();
		}
		
		// Favicons are stored in the app-private webIcons directory. onMxDestroy closes the
		// database again.
		WebIconDatabase.getInstance().open(getDir("webIcons", Context.MODE_PRIVATE).getPath());
		
		BookmarkHelper.init();
		AppPreferences.getInstance().addObserver(settingsObserver);
		AppPreferences.getInstance().attach(this);
		GestureManager.load(this);
		// The same gesture listener is passed to the constructor and set again as the touch
		// listener.
		LongPressGestureListener listener = new LongPressGestureListener(this);
		touchHandler = new TouchHandler(this, listener);
		touchHandler.setListener(listener);
		
		// Address-bar suggestions for the default provider key come from UrlSuggestionProvider.
		ProviderManager.getInstance().register(
				"provider://default",new UrlSuggestionProvider(this));
		
		ClientViewRegistry.getInstance().init(this);
		
		ClientViewRegistry registry = ClientViewRegistry.getInstance();
		AppPreferences.getInstance();
		registry.register(AppPreferences.getWebClientViewClassName(), "^https?://.*");
		ClientViewRegistry.getInstance().register("com.mx.garralia.clientviews.MxLocalWebClientView", "^((content)|(file))://.*");
		ClientViewRegistry.getInstance().register("com.mx.garralia.clientviews.BrowserClientViewIndex", "^mx://views$");
		ClientViewRegistry.getInstance().register("com.mx.garralia.navigation.MxHomeView", "mx://home");
		ClientViewRegistry.getInstance().register("com.mx.garralia.navigation.MxHomeView", "mx://blank");
		ClientViewRegistry.getInstance().register("com.mx.garralia.clientviews.MxHistoryClientView", "mx://his");
		ClientViewRegistry.getInstance().register("com.mx.garralia.addons.MxExistsAddonsClientView", "mx://addons/installed");
		ClientViewRegistry.getInstance().register("com.mx.garralia.addons.MxAddonsListClientView", "mx://addons/market");
		ClientViewRegistry.getInstance().register("com.mx.garralia.tabsync.MxSyncTabClientView", "mx://tab");
		ClientViewRegistry.getInstance().register("com.mx.garralia.navigation.MxWebNavigationView", "mx://webnav");
		ClientViewRegistry.getInstance().register("com.mx.garralia.clientviews.DesktopAPPClientView", "mx://apps");
		ClientViewRegistry.getInstance().register("com.mx.garralia.clientviews.MxSkinSettingsClientView", "mx://skin");
		ClientViewRegistry.getInstance().register("com.mx.garralia.clientviews.MxSkinSettingsClientView", "mx://skstore");
		ClientViewRegistry.getInstance().register("com.mx.garralia.navigation.MxHomeView");
		// The flag is read by reflection, so the lookup works whether or not the constant exists
		// at run time. Any failure is only printed.
		if (AppConfig.sdkVersion >= 11){
			try {
				Field f = WindowManager.LayoutParams.class.getField("FLAG_HARDWARE_ACCELERATED");
				if ( f != null ){
					int flag = f.getInt(WindowManager.LayoutParams.class);
					getWindow().setFlags(flag, flag);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Deferred initialisation runs once the main thread's message queue goes idle, after the
		// startup work above.
		IdleInitHandler handler = new IdleInitHandler(this);
		Looper.myQueue().addIdleHandler(handler);
		
		// One-time tablet prompt for screens over 9 inches. It scans installed packages for the
		// tablet edition. The haveCheckedDevice flag is written only when the prompt is shown, so
		// with the tablet package installed the scan repeats on every launch.
		if(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("haveCheckedDevice", false) && FileUtils.getScreenInches(this) > 9.0){
			List<PackageInfo> packagesInfoList = getPackageManager().getInstalledPackages(0);  
	        boolean isInstallPad = false;  
	        for (PackageInfo packagesInfo : packagesInfoList) {  
	             if(packagesInfo.packageName.equals("com.mx.garralia.tablet")){
	            	 isInstallPad = true;
	            	 break;
	             }
	        }  
	        if(!isInstallPad){
	        	PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("haveCheckedDevice", true).commit();
	        	TextView message = new TextView(this);
	    		message.setPadding(15, 15, 15, 15);
	    		message.setText(R.string.install_pad_content);
	    		new AlertDialog.Builder(this)
	    		 .setIcon(R.drawable.icon)
	    		 .setTitle(R.string.install_pad_title)
	    		 .setView(message)
	    	     .setPositiveButton(R.string.install_pad_confirm, new TabletDownloadListener(this))
	    	     .setNegativeButton(R.string.install_pad_cancel, new DismissClickListener(this))
	    		 .create().show();
	        }
		}
		
		if (CarModeManager.isCarAppMode()) {
			setManualFullscreen(true);
			cancelFullScreen();
		}
	}

	/**
	 * Migrates an open-link type of "default" to "current". This happens only when default opening
	 * is enabled and the SDK level is above 7. Otherwise the stored value is left as it is.
	 */
	protected static void applyDefaultOpenLinkType() {
		if ( AppPreferences.getInstance().defaultOpenLinkEnabled ){
			if ( AppPreferences.getInstance().getString("browser_open_link_type", "default").equals("default") ){
				if ( AppConfig.sdkVersion > 7 ) {
					AppPreferences.getInstance().put("browser_open_link_type", "current");
				}
			}
		}
	}

	@Override
	public GestureOverlay createContainerImpl() {
		// The container is kept in a field as well as returned, because layout code reaches its
		// gesture view and floating toolbar directly.
		clientViewContainer = new GestureOverlay(this, new BrowserTouchListener(this));
		return clientViewContainer;
	}

	private final static int DIALOG_TOO_MUCH_WINDOW = 1;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_TOO_MUCH_WINDOW: {
			// The checkbox starts checked. CheckedConfirmListener reads its state when OK is
			// pressed.
			CheckBox checkBox = new CheckBox(this);
			checkBox.setText(R.string.contextmenu_close_others);
			checkBox.setChecked(true);
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle(getText(R.string.dialog_too_many_tabs))
					.setView(checkBox)
					.setPositiveButton(getText(R.string.ok),
							new CheckedConfirmListener(this, checkBox))
					.setNegativeButton(getText(R.string.cancel),
							new IgnoreClickListener(this)).create();

			break;
		}
		case 3: {
			dialog = new AlertDialog.Builder(this).setTitle(
					R.string.update_title).setIcon(R.drawable.icon).setMessage(
							R.string.no_use_message).setPositiveButton(R.string.ok, null).create();
			break;
		}
		case 4: {
			// Build details are concatenated into one line and parsed with Html.fromHtml.
			// LinkMovementMethod makes any links in it tappable.
			String info = " " + AppConfig.versionName + " Build " + AppConfig.versionCode + " Channelid " + AppConfig.channelId
					+ " Revision " + AppConfig.revision + " AD Channelid " + AppConfig.metaChannelId
					+ " Release Date= " + AppConfig.releaseDate;
			
			TextView message = new TextView(getBaseContext());
			message.setMovementMethod(LinkMovementMethod.getInstance());
			message.setText(Html.fromHtml(info));
			
			Log.e("URL", AppConfig.updateUrl);
			
			dialog = new AlertDialog.Builder(this).setTitle(
					R.string.about_title).setIcon(
					R.drawable.icon).setView(message).setPositiveButton(R.string.ok, null).create();
			break;
		}
		case R.string.menu_about: {
			// The version string plus the stored extra_info value fill the about_message format.
			// extra_info defaults to an empty string.
			String version = " " + AppConfig.versionName + " Build " + AppConfig.versionCode;
			String message = getString(
					R.string.about_message,
					version
							+ " "
							+ AppPreferences.getInstance().getString(
									"extra_info", ""));
			dialog = new AlertDialog.Builder(this).setTitle(R.string.about_title)
					.setIcon(R.drawable.icon).setMessage(message).setPositiveButton(R.string.ok, null).
					create();
			break;
		}
		default:
			break;
		}
		return dialog;
		
	}
	
	/**
	 * Rebuilds the tab strip from the view manager, one tab per holder in index order, so after
	 * recreation the titles match the restored holders. The active index is marked current only
	 * when at least one view exists.
	 */
	private void initTabPanel(){
		if ( tabPanel == null ){
			tabPanel = new TabPanel(this, this);
			tabPanel.setCallback(this);
		}
		tabPanel.clear();
		
		int count = getViewManager().getViewCount();
		
		if ( count > 0 ){
			for ( int i = 0 ; i < count ;i++ ){
				ViewHost view = ((ViewHost)getViewManager().getViewHolder(i).getView());
				tabPanel.addTab(view.getTitle(), false);
			}
			tabPanel.setCurrent(getViewManager().getActiveIndex());
		}
	}
	
	/**
	 * Returns the intent's data URI as a string, or null when the intent carries no data.
	 */
	private static String getIntentUrl(Intent intent){
		final Uri data = intent.getData();
		if (data != null) {
			return data.toString();
		}
		return null;
	}
	
	/**
	 * The registry picks the view class by matching the URL against the patterns registered at
	 * creation. A null appId is rejected with NullPointerException before any view is built.
	 */
	private static MxBrowserClientView createClientView(String url , String appId){
		if ( appId == null ){
			throw new NullPointerException("appId");
		}
		MxBrowserClientView clientView = ClientViewRegistry.getInstance().createView(url);
		clientView.setAppId(appId);
		return clientView;
	}
	
	/**
	 * 在标签页面打开URL
	 */
	private void openUrlInTab(String url , TabPosition pos , String appId , boolean load){
		MxBrowserClientView v = null;
		int tabIndex = 0;
		
		// Special URLs are consumed (external app, dialog or command) before any tab is touched,
		// and nothing is opened for them.
		if ( handleSpecialUrl(url) ){
			return ;
		}

		// For CURRENT, the active view is replaced by a new view unless it already shows the same
		// URL, in which case it is reloaded. With no tabs open, the URL goes to a new tab at index
		// 0. The load flag is ignored on this path.
		if ( pos == TabPosition.CURRENT ){
			if ( getViewManager().getViewCount() > 0 ){
				if ( getViewManager().getActiveView() == null
						|| !url.equals(((ViewHost)getViewManager().getActiveView()).getUrl()) ){
					v = createClientView(url , appId);
					getViewManager().replaceActiveView(v);
					v.loadUrl(url);
				}else{
					((ViewHost)getViewManager().getActiveView()).reload();
				}
			}else{
				openUrlOnNewTab(url , true , 0 ,  appId);
			}
			return ;
		}else if ( pos == TabPosition.FIRST ){
			tabIndex = 0;
		}else if ( pos == TabPosition.LEFT ){
			// Insertion index is computed relative to the current tab. With current 3, LEFT gives
			// 2 and RIGHT gives 4. With current 0, LEFT is clamped to 0. LAST appends after the
			// final tab.
			int left = tabPanel.getCurrent() - 1;
			tabIndex = (left >= 0 ? left : 0);
		}else if ( pos == TabPosition.RIGHT ){
			tabIndex = tabPanel.getCurrent() + 1;
		}else if ( pos == TabPosition.LAST ){
			tabIndex = tabPanel.getCount();
		}
		
		openUrlOnNewTab(url, load, tabIndex , appId);
	}

	/**
	 * At most 21 views: with 20 open a new one is still added, and with 21 open the limit dialog
	 * is shown instead. The tab strip entry is added before insertView, so both lists get the same
	 * index. load=true makes the new tab active.
	 */
	private void openUrlOnNewTab(String url, boolean load, int tabIndex ,  String appId ) {
		String title = null;
		if ( getViewManager().getViewCount() > 20 ){
			showDialog(DIALOG_TOO_MUCH_WINDOW);
		}else{
			if ( url != null ){
				// The URL is trimmed here. openUrlInTab passes it through untrimmed.
				url = url.trim();
			}
			MxBrowserClientView v = null;
			v = createClientView(url , appId);
			if ( v != null ){
				title = v.getTitle();
				// An empty title from the fresh view is replaced by the default view title.
				if (TextUtils.isEmpty(title)){
					title = getResources().getString(R.string.view_title_default);
				}
				tabPanel.addTab(title, load ,tabIndex);
				
				ViewHost inserted = (ViewHost) getViewManager().insertView(v, load, tabIndex);
				if ( inserted != null ){
					if ( load ){
						// The gesture layer's animation is stopped before a foreground load
						// begins.
						stopClientViewAnimation();
					}
					v.loadUrl(url);
				}else{
					showDialog(DIALOG_TOO_MUCH_WINDOW);
				}
			}
		}
	}
	
	@Override
	protected void setupUI(){
		changeSkin();
		
		if ( topPanel == null ){
			topPanel = (LinearLayout) View.inflate(this, R.layout.mx_top_panel, null);
		}
		if ( bottomToolBar == null ){
			bottomToolBar = (MxToolBar) View.inflate(this, R.layout.mx_tool_bar, null);
		}
		if ( progressBar == null ){
			progressBar = (ProgressBar) View.inflate(this, R.layout.mx_full_screen_progressbar, null);
		}
		
		if ( topSlidingDrawerView == null ){
			topSlidingDrawerView = View.inflate(this, R.layout.full_screen_top_sliding_drawer, null);
			if ( topSlidingDrawer == null ){
				topSlidingDrawer = (MultiDirectionSlidingDrawer) topSlidingDrawerView.findViewById(R.id.top_sliding_drawer);
				if ( topSlidingDrawer == null ){
					// The drawer layout must contain both ids. A missing one stops startup with
					// IllegalStateException.
					throw new IllegalStateException("can't find top sliding drawer resource");
				}
			}
			if ( topSlidingDrawerContent == null ){
				topSlidingDrawerContent = (ViewGroup) topSlidingDrawerView.findViewById(R.id.top_sliding_drawer_content);
				if ( topSlidingDrawerContent == null ){
					throw new IllegalStateException("not found top sliding drawer contener ");
				}
			}
		}
		
		if ( addressPanel == null ){
			addressPanel = new AddressPanel(this, this, this);
		}
		
		initTabPanel();
		
		topPanel.addView(tabPanel, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						(int)getResources().getDimension(R.dimen.tb_tab_height)));
		topPanel.addView(addressPanel, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 
						(int)getResources().getDimension(R.dimen.address_panel_height)));
		topPanel.addView(getMxMessageBar().getView());
		
		setTopContentView(topPanel);
		
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				(int)getResources().getDimension(R.dimen.full_screen_slding_drawer_height));
		p.gravity = Gravity.TOP;
		getMainFrame().addView(topSlidingDrawerView, p);
		
		FrameLayout.LayoutParams progressLayout = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.full_screen_progress_height));
		progressLayout.gravity = Gravity.TOP;
		getMainFrame().addView(progressBar, progressLayout);
		
		// The bottom toolbar inflated here is the one placed in the bottom content view and used
		// by the layout code from now on.
		bottomToolBar = (MxToolBar) View.inflate(this, R.layout.mx_tool_bar, null);
        setBottomContentView(bottomToolBar);
        
		String appId = null;
		String url = null;
		
		// An initial page is chosen only when no views exist. Restored state already provides
		// tabs.
		if (getViewManager().getViewCount() == 0) {
			Intent intent = getIntent();
			final int flags = intent.getFlags();
			url = getIntentUrl(intent);
			// START_BROWSER marks the launch as local. Otherwise the intent's appid extra is used,
			// falling back to the "others" id when it is empty.
			if ( "com.mx.garralia.START_BROWSER".equals(intent.getAction())){
				appId = "com.mx.garralia.local";
			}else{
				String tempId = intent.getStringExtra("appid");
				appId = TextUtils.isEmpty(tempId) ? "com.mx.garralia.others" : tempId;
			}
			if ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
				url = "mx://home";
			}

			if (!handleIntentAction(intent)) {
				if (TextUtils.isEmpty(url)) {
					boolean hasVisit = false;
					SQLiteDatabase db = BrowserDatabase.getInstance().getUserDatabase();
					Cursor c = db.query("history", QuickDialColumns.historyProjection, "(status&2)=2", null, null, null, "last_visit DESC");
					if ( c.getCount() > 0 ) hasVisit = true;
					c.close();
					
					url = hasVisit ? "mx://his" : AppPreferences.getInstance().homepage;
				}
				
				openUrlInTab(url, TabPosition.FIRST ,  appId , true);
				FileUtils.logTrace("MxBrowserActivity--end");
			}
		}
		
		CloudManager.getInstance().start();
		jp.selvedex.mbg.pioneerkit.i.a(getApplicationContext() , CarModeManager.getInstance(this));
		jp.selvedex.toyota.aamkit.d.a(getApplicationContext() , CarModeManager.getInstance(this));
		
		// The vote prompt is posted 3000 ms later on the notify handler, so it appears after the
		// first page has started.
		if ( VoteDialogActivity.isVoteDue() ){
			getNotifyHandler().postDelayed(new NotifyPostRunnable(this), 3000);
		}
		
	}
	
	@Override
	protected void onMxPause() {
		super.onMxPause();
		ViewHost view = (ViewHost) getViewManager().getActiveView();
		if ( view != null ){
			view.onPause();
			if(view.isSelectTextMode()){
			    view.cancelSelectTextMode();
			}
		}
		
		updateWakeLock();
	}

	@Override
	protected void onMxResume() {
		super.onMxResume();
		ViewHost view = (ViewHost) getViewManager().getActiveView();
		if ( view != null ){
			view.onActive();
			view.onResume();
			view.getView().invalidate();
		}
		
		updateWakeLock();
		if (AppPreferences.getInstance().nightMode) {
			MxViewUtils.setScreenBrightness(AppPreferences.getInstance().brightness,
					getWindow());
		} else {
			MxViewUtils.setScreenBrightness(-1, getWindow());
		}
		if (NetworkStatus.isOnline()){
			TaskDispatcher.getInstance().register(getNotifyHandler());
		}
	}

	/**
	 * Acts only while the wake-lock preference is on. With no lock, it creates a screen-bright
	 * lock tagged with the class name and acquires it. A lock that is held is released and
	 * dropped, so the next call creates a new one.
	 */
	private void updateWakeLock() {
		if ( AppPreferences.getInstance().wakeLockEnabled ){
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass()
						.getCanonicalName());
				wakeLock.acquire();
			} else if (wakeLock.isHeld()) {
				wakeLock.release();
				wakeLock = null;
			}
		}
	}
	
	@Override
	public final void openNewTab() {
		// Records usage code 512, then appends a blank local page as the new active last tab.
		UsageTracker.getInstance().record(512);
		
		openUrlInTab("mx://blank", TabPosition.LAST, "com.mx.garralia.local", true);

	}
	
	@Override
	public final void showTabContextMenu() {
		tabPanel.showContextMenu();
	}

	@Override
	public final boolean closeTabAt(int i) {
		VisitStatistics.getInstance(getApplicationContext()).report();
		GestureOverlay container = (GestureOverlay) getClientViewContainer();
		if ( getViewManager().getViewCount() == 1 ){
			String blankUrl = "mx://blank";
			boolean isBlank = false;
			ViewHost clientView = (ViewHost) getViewManager().getActiveView();
			
			String activeUrl = null;
			if ( clientView != null ){
				activeUrl = clientView.getUrl();
				isBlank = (activeUrl != null && activeUrl.startsWith(blankUrl) ? true : false);
			}
			if ( isBlank ){
				showToastMessage(getString(R.string.cannot_remove_last_homepage));
			}else{
				ViewHost view = (ViewHost) getViewManager().getViewHolder(i).getView();
				closedUrls.push(view.getUrl());
				MxBrowserClientView blankView = createClientView(blankUrl , "com.mx.garralia.local");
				
				container.updateLayerVisibility();
				container.dismissLayer(2000 , 0.3f);
				
				blankView.loadUrl(blankUrl);
				getViewManager().addView(blankView, true);
			}
			
			return false;
		}

		UsageTracker.getInstance().record(16384);

		// The closed tab's URL is pushed before removal, because the holder at index i is gone
		// afterwards.
		if ( closedUrls != null ){
			closedUrls.push(((ViewHost)getViewManager().getViewHolder(i).getView()).getUrl());
		}
		getViewManager().removeViewAt(i);
		
		return true;
	}
	
	/**
     * 关闭位于参数index的标签
     * @param index
     */
	public final void closeTab(int index){
		tabPanel.removeTab(index);
		updateHistoryTabs();
			
	}
	
	/**
	 * 关闭所有标签，保留当前打开的标签
	 */
	public final void closeOtherTabs(){
		// Tabs right of the current one are removed from the end backwards, so earlier indexes do
		// not shift. Then index 0 is closed `current` times, and each removal slides the kept tab
		// left. Example: 5 tabs with current 2 removes 4 and 3, then closes 0 twice, leaving the
		// kept tab at index 0.
		int current = tabPanel.getCurrent();
		int size = tabPanel.getCount();
		
		for(int i = size - 1; i > current; i--){
			tabPanel.removeTab(i);
		}
		for(int i = 0; i < current; i++){
			closeTab(0);
		}
		
		updateHistoryTabs();
	}
	
	/**
     * 切换选中标签
     * @param index
     */
	@Override
	public final void switchToTab(int index){
		// Records usage code 32 and activates the holder at index. The chrome is refreshed through
		// onClientViewActivised.
		UsageTracker.getInstance().record(32);
		getViewManager().setActiveIndex(index);
	}
	
	/**
	 * The blank and home pages show an empty address with the empty-address hint. Every other
	 * value, null included, is passed to setUrl unchanged.
	 */
	private void updateAddressText(String url){
		if(addressPanel == null){
			return;
		}
		
		if(!TextUtils.isEmpty(url) 
				&& (url.equals("mx://blank") || url.equals("mx://home"))){
			addressPanel.setUrl("");
			addressPanel.setHintText(getResources().getString(R.string.address_panel_error_empty));
	    }
		else{
			addressPanel.setUrl(url);
	    }
		
	}

	@Override
	public final void onTabClosed(int index) {
		if ( getViewManager().getActiveView() instanceof MxWebClientView )
			updateLoadingUi(false);
		closeTab(index);
		
	}

	@Override
	public final void handleEditAction() {
		// Routes to command 32835, which reloads the active view.
		handleDefaultCommand(32835, null);
		
	}

	@Override
	public final void stopLoad() {
		// Routes to command 32834, which stops loading the active view.
		handleDefaultCommand(32834, null);
	}

	@Override
	public final void updateAddressPanelMode(CharSequence text) {
		if ( addressPanel.getMode() != 1 ){
			String strUrl = null;
			ViewHost h = (ViewHost) getViewManager().getActiveView();
			if ( h != null ){
				strUrl = h.getUrl();
			}
			if ( strUrl != null && strUrl.startsWith("mx://") ){
				if ( TextUtils.isEmpty(text) ){
					addressPanel.setMode(3);
				}else{
					addressPanel.setMode(0);
				}
			}else{
				if ( TextUtils.isEmpty(text) ){
					addressPanel.setMode(2);
				}else{
					addressPanel.setMode(0);
				}
			}
		}else{
			addressPanel.setMode(0);
		}
	}

	@Override
	public final void onUrlSubmitted(String url, boolean newWindow) {
		if (!TextUtils.isEmpty(url)) {
			url = url.trim();

			StatisticsReporter.getInstance().report(2, 3);
			ViewHost active = null;
			if ( (active = (ViewHost)getViewManager().getActiveView()) != null
					&& active.consumeUrl(url) ){
				return ;
			}
			if ( handleSpecialUrl(url) ){
				return ;
			}
			
			if ( !url.startsWith("mx:") && !url.startsWith("file:") ){
				if (!WebAppNames.urlPattern.matcher(url).matches()
						&& !WebAppNames.hostPattern.matcher(url).matches() ) {
					url = SkinManager.getInstance().toSearchUrl(url);
					// The search engine name is looked up by the stored list position (default 0)
					// and reported as statistic 5.
					int i = PreferenceManager.getDefaultSharedPreferences(this)
							.getInt("search_engine_item_position", 0);
					String engineName = SkinManager.getInstance().getSearchEngines()
							.get(i).name;
					StatisticsReporter.getInstance();
					StatisticsReporter.reportText(5, engineName);
				} else {
					if (TextUtils.isEmpty(Uri.parse(url).getScheme()))
						url = "http://" + url;
				}
			}
				
			UsageTracker.getInstance().record(2048);
			
			// newWindow appends the page as the last tab. Otherwise it replaces or reloads the
			// current one.
			if (!newWindow) {
				openUrlInTab(url , TabPosition.CURRENT , "com.mx.garralia.local" , true);
			} else {
				openUrlInTab(url , TabPosition.LAST ,"com.mx.garralia.local" , true);
			}
		}
	}

	/**
	 * 处理外部intent的activity
	 * @param intent
	 * @return
	 */
	private boolean handleIntentAction(Intent intent){
		// Returns true only for OPEN_URL with a non-empty url, SEARCH, and SHARE, which opens
		// nothing. The caller then skips its own URL handling. Empty actions, unknown actions and
		// OPEN_URL without a url return false.
		boolean result = false;

		String action = intent.getAction();
		if(TextUtils.isEmpty(action)){
			return result;
		}
		
		String appid = intent.getStringExtra("appid");
		boolean newTab = intent.getBooleanExtra("newtab", false);
		if (TextUtils.isEmpty(appid)) {
			appid = "com.mx.garralia.others";
		}
		if (action.equals("com.mx.garralia.OPEN_URL")) {
			String url = intent.getStringExtra("url");
			String mode = intent.getStringExtra("mode");
			if (TextUtils.isEmpty(url)) {
				return result;
			}
			if (mode != null && mode.equals("wap")) {
				url = url + "&_gate_=_mygate_";
			}
			if (newTab) {
				openUrlInTab(url, TabPosition.LAST, appid, true);
			} else {
				openUrlInTab(url, TabPosition.CURRENT, appid, true);
			}
			
			return true;
		} else if (action.equals("com.mx.garralia.SEARCH")) {
			String keywords = intent.getStringExtra("keywords");
			// Keywords go through the current skin's search URL builder unchanged, even when the
			// extra is missing.
			String url = SkinManager.getInstance().toSearchUrl(keywords);
			if (newTab) {
				openUrlInTab(url, TabPosition.LAST, appid, true);
			} else {
				openUrlInTab(url, TabPosition.CURRENT, appid, true);
			}
			
			return true;
		}else if(action.equals("com.mx.garralia.SHARE")){
			return true;
		}
		
		return result;
	}
	
	private boolean handleSpecialUrl(String url){
		boolean handled = false;
		
		if (url.startsWith("mx://")){
			StatisticsReporter.getInstance().report(3, url);
		} else if (url.startsWith("mx:") || url.startsWith("http://jokes.example")) {
			return handled;
		}

		// queryIntentActivities is checked before startActivity, so a missing market or RTSP
		// player yields a toast instead of ActivityNotFoundException. The URL counts as handled
		// either way.
		if (url.startsWith("market://")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
				Toast.makeText(this, getString(R.string.no_market_app), Toast.LENGTH_SHORT).show();
			} else {
				startActivity(intent);
			}
			handled = true;
		} else if (url.startsWith("rtsp://")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
				Toast.makeText(this, getString(R.string.no_rtsp_app), Toast.LENGTH_SHORT).show();
			} else {
				startActivity(intent);
			}
			handled = true;
		} else if (url.equalsIgnoreCase("mx://login")) {
			handleDefaultCommand(32812, null);
			handled = true;
		} else if (url.equalsIgnoreCase("mx://fav")
				|| url.equalsIgnoreCase("about:favorites")) {
			handleDefaultCommand(32772, null);
			handled = true;
		} else if (url.equalsIgnoreCase("http://mm:blank")
				|| url.equalsIgnoreCase("about:blank")) {
			openUrlInTab("mx://nav", TabPosition.LAST, "com.mx.garralia.local", true);
			handled = true;
		} else if (url.equalsIgnoreCase("mx://help")) {
			handleDefaultCommand(32779, null);
			handled = true;
		} else if (url.equalsIgnoreCase("mx://feedback")) {
			handleDefaultCommand(32820, null);
			handled = true;
		} else if (url.equalsIgnoreCase("mx://info")) {
			showDialog(4);
			handled = true;
		} else if (url.startsWith("wtai://wp/")) {
			try {
				if (url.startsWith("wtai://wp/mc;")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("tel:"
									+ url.substring("wtai://wp/mc;".length()))));
					handled = true;
				}
			} catch (ActivityNotFoundException e) {
				e.getMessage();
				e.fillInStackTrace();
			}

		} else if (url.startsWith("tel:")) {
			// tel URLs starting with "*" are not handled here. All other tel URLs open the dialer
			// with the number.
			if (!url.startsWith("tel:*")) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				handled = true;
			}
		} else if (url.startsWith("sms:")) {
			// Splits at the first "?". The header becomes the SENDTO URI, and the text after the
			// first "=" is URL-decoded into sms_body. Example: "sms:123?body=hi%20there" gives URI
			// "sms:123" and body "hi there". Without "?", the body is empty.
			try {
				String schemePart = url;
				String headerPart = null;
				if (schemePart.contains("?")) {
					headerPart = schemePart.substring(0, schemePart.indexOf("?"));
				} else {
					headerPart = schemePart;
				}
				String bodyPart = schemePart.replace(headerPart, "");
				if (bodyPart.contains("=")) {
					bodyPart = bodyPart.substring(bodyPart.indexOf("=") + 1,
							bodyPart.length());
				}
				String msgBody = Uri.decode(bodyPart);
				Uri smsToUri = Uri.parse(headerPart);
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				intent.putExtra("sms_body", msgBody);
				startActivity(intent);
				handled = true;
			} catch (ActivityNotFoundException e) {
				e.getMessage();
				e.fillInStackTrace();
			}
		} else if (url.startsWith("mailto:")) {
			try {
				Uri mailToUri = Uri.parse(url);
				startActivity(new Intent(Intent.ACTION_SENDTO, mailToUri));
				handled = true;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		} else if (url.endsWith(".mp3") || url.endsWith(".wav")
				|| url.endsWith(".mid") || url.endsWith(".amr")
				|| url.startsWith("rtsp:") || url.endsWith(".sdp")
				|| url.endsWith(".m3u8") || url.endsWith(".3gp")
				|| url.endsWith(".mp4") || url.matches("^(https?|mx|file|content)://.*")) {
			// media and regular pages are left to the client views
		} else if (url.startsWith("about:")) {
			// about:last and about:history open history, about:plugins opens installed addons, and
			// about:config opens settings. Other about: URLs stay unhandled.
			if (url.equalsIgnoreCase("about:last") || url.equalsIgnoreCase("about:history")) {
				handleDefaultCommand(32774, null);
				handled = true;
			} else if (url.equalsIgnoreCase("about:plugins")) {
				handleDefaultCommand(32836, null);
				handled = true;
			} else if (url.equalsIgnoreCase("about:config")) {
				handleDefaultCommand(32777, null);
				handled = true;
			}
		} else if (url.indexOf("://") > 0) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				handled = true;
			} catch (ActivityNotFoundException e) {
				e.getMessage();
				e.fillInStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		return handled;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		final String action = intent.getAction();
		final int flags = intent.getFlags();

		final String url = getIntentUrl(intent);
		if (TextUtils.isEmpty(url)
				&& Intent.ACTION_MAIN.equals(action)
				|| ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0)) {
			// nothing to open
		} else {
			final String appId = intent.getStringExtra("appid");
			String tempAppId = TextUtils.isEmpty(appId) ? "com.mx.garralia.others" : appId;
			
			if(handleIntentAction(intent)){
			}else{
				
				if (!TextUtils.isEmpty(url)) {
					String intentType = intent.getType();
					String loadUrl = intentType != null ? url + "?" + intentType : url;
					// Addon pages reuse an existing tab with the same URL instead of opening a
					// duplicate.
					if (loadUrl.equalsIgnoreCase("mx://addons/market") ||
							loadUrl.equalsIgnoreCase("mx://addons/installed")) {
						openUrlIfNotOpened(loadUrl);
					} else {
						if (!TextUtils.isEmpty(action)) {
							if (action.equals("com.mx.garralia.OPEN_CURRENT")) {
								// OPEN_CURRENT replaces the current tab only for a caller-supplied
								// app id. With the default "others" id, it falls through to a new
								// last tab.
								if(!tempAppId.equals("com.mx.garralia.others")) {
									openUrlInTab(loadUrl, TabPosition.CURRENT, tempAppId, true);
									return;
								}
							} else if (action.equals("com.mx.garralia.OPEN_IN_NEW")) {
								// opened in a new tab below
							} else if (action.equals("com.mx.garralia.OPEN_BG_IN_NEW")) {
								// Background open: appended last with load=false, so the current
								// tab stays active.
								openUrlInTab(loadUrl, TabPosition.LAST, tempAppId, false);
								return;
							} else if (action.equals("com.mx.garralia.weather")) {
								openUrlIfNotOpened(loadUrl);
								return;
							} else if (loadUrl != null && loadUrl.equalsIgnoreCase("mx://fav")) {
								handleCommand(32772, null);
								return;
							}else if (action.equals("com.mx.intent.action.PLUGIN")) {
								openUrlInTab(loadUrl, TabPosition.CURRENT, tempAppId, true);
								return;
							}
						}
						
						// Default path, also taken by OPEN_IN_NEW: a new active tab at the end.
						openUrlInTab(loadUrl, TabPosition.LAST, tempAppId, true);
					}
				}
			}
			
		}
	}

	@Override
	public final void onFaviconRetained(ViewHost view) {
		
		// Keeps this page's icon in WebIconDatabase.
		WebIconDatabase.getInstance().retainIconForPageUrl(
				view.getUrl());
	}

	@Override
	public final void onLoadEnded(boolean inBackground) {
		if ( !inBackground ){
			updateLoadingUi(false);
		}
	}

	@Override
	public final void onProgressChanged(int progress, boolean inBackground) {
		if (!inBackground) {
			if (progress == 100) {
				CookieSyncManager.getInstance().sync();
			}
			updateProgress(progress);
		}
	}


	@Override
	public final void onPageStarted(String url, Bitmap favicon, boolean inBackground) {
		if (!inBackground) {
			updateLoadingUi(true);
			updateAddressText(url);
		}
		
		saveFavicon(url, favicon);
		
		if (url.startsWith("mx://account")) {
			Intent intent = new Intent(this, AccountActivity.class);
			intent.putExtra("sns_callback", url);
			startActivity(intent);
			
			closeTab(tabPanel.getCurrent());
		}
	}
	
	/**
	 * Loading sets address mode 1 and makes slot 4 of the floating toolbar and slot 3 of the
	 * bottom toolbar a stop button (32834). In full screen with the drawer closed, the drawer is
	 * swapped for the thin progress bar. Idle sets mode 2 and makes slot 4 home (32788) in layout
	 * mode 2, or multi-window (32848) otherwise. The drawer is shown only in full screen.
	 */
	private void updateLoadingUi(boolean loading){
		if ( loading ){
			addressPanel.setMode(1);
			if (isFullScreenMode() && !topSlidingDrawer.isOpened()) {
				topSlidingDrawerView.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.VISIBLE);
			}
			clientViewContainer.toolbar.setButton(4, 32834,
			        R.drawable.tb_float_btn_stop, R.drawable.tb_float_btn_bg, this);
			clientViewContainer.toolbar.setEnabled(false);
			bottomToolBar.setButton(3, 32834,
                    R.drawable.btn_bottom_stop, R.drawable.tb_btn_bg, this);
			
		}else{
			addressPanel.setMode(2);
			progressBar.setVisibility(View.INVISIBLE);
			
			if (AppPreferences.getInstance().layoutMode == 2) {
				clientViewContainer.toolbar.setButton(4,
						32788, R.drawable.tb_btn_home,
						R.drawable.tb_float_btn_bg, this);
			}else {
				clientViewContainer.toolbar.setButton(4, 32848,
						R.drawable.tb_float_btn_multiwindow, R.drawable.tb_float_btn_bg, this);
			}
			
			if ( isFullScreenMode() ) {
				topSlidingDrawerView.setVisibility(View.VISIBLE);
				clientViewContainer.toolbar.reset();
			} else {
				topSlidingDrawerView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * In full screen the bar hides at progress ≤0 or exactly 100 but still receives the value.
	 * Progress 0..84 stops the layer animation and, for non-web views, fades the tip over 2000 ms
	 * at alpha 0.1. Other values fade it over 4000 ms at 0.8. Example: 50 on a web page only stops
	 * the animation, while 90 starts the 4000 ms fade.
	 */
	private void updateProgress(int progress) {

		if(addressPanel != null){
			addressPanel.setProgress(progress);
		}

		if (isFullScreenMode()) {
			if (progress <= 0 || progress == 100)
				progressBar.setVisibility(View.INVISIBLE);
			progressBar.setProgress(progress);
		}
		if (progress >= 0 && progress < 85) {
			stopClientViewAnimation();
			
			if ( !(getViewManager().getActiveView() instanceof MxWebClientView) ){
				showFadeTip(2000, 0.1f);
			}
		} else {
			showFadeTip(4000, 0.8f);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		getMxMenu().rebuild();
		
		if (getViewManager().getActiveView() != null) {
			if (AppConfig.sdkVersion < 8){
				getViewManager().getActiveView().onConfigurationChanged(newConfig);
			}
		}
		
	}

	@Override
	public final void onPageFavicon(ViewHost view, Bitmap favicon) {
		saveFavicon(view.getUrl(), favicon);
		
		// if url added to bookmark, update its favicon too
		BookmarkHelper.updateFavicon(view.getUrl(), favicon);
	}

	/**
	 * Returns quietly for a null icon or an empty URL. The bitmap is stored as PNG bytes (PNG is
	 * lossless, so the quality argument has no effect). Every history row whose url starts with
	 * the normalised URL is updated, through LIKE with a trailing "%".
	 */
	private static void saveFavicon(String url , Bitmap favicon) {
		if ( favicon == null || TextUtils.isEmpty(url) ) return ;
		
		SQLiteDatabase db = BrowserDatabase.getInstance()
		  .getUserDatabase();
		
		ContentValues values = new ContentValues();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		favicon.compress(Bitmap.CompressFormat.PNG, 100, bos);
		values.put("favicon", bos.toByteArray());
		
		url = WebAppNames.normalizeUrl(url);
		
		db.update("history",
				values,"url LIKE ?",new String[]{url+"%"});
	}

	@Override
	public final void onPageTitleChanged(ViewHost view, String title) {
		int index = getViewManager().indexOf(view);
		if ( index >= 0 && index < getViewManager().getViewCount() ){
			boolean replaced = getViewManager().setViewAt(index, view);
			if ( replaced ){
				tabPanel.updateTitle(title, index);
			}
		}
		
		// Visits go to history and visit statistics only outside traceless mode. The open-tab URL
		// set is resent in either case.
		if(!AppPreferences.getInstance().tracelessEnabled){
			HistoryManager.recordVisit(view.getUrl(), view.getTitle());
			VisitStatistics.getInstance(this.getApplicationContext()).recordVisit(view.getUrl());
		}
		updateHistoryTabs();
	}

	/**
	 * Collects the current view's URL from each holder in tab order and skips holders without a
	 * view. HistoryManager receives the whole list each time.
	 */
	private void updateHistoryTabs(){
		ArrayList<String> urls = new ArrayList<String>();
		for ( int i = 0 ; i < getViewManager().getViewCount() ;i++ ){
			ViewHost vh = (ViewHost) getViewManager().getViewHolder(i).getView();
			if ( vh != null )
				urls.add(vh.getUrl());
		}
		HistoryManager.updateSyncStatus(urls);
	}
	
	@Override
	public final boolean overrideUrlLoading(ViewHost view, String url) {
		boolean handled = true;
		if ( handleUrl(url) ) return handled;
		
		String openLinkType = AppPreferences.getInstance().openLinkType;
		TabPosition openLinkTabPosition = TabPosition.CURRENT;

		if ( openLinkType.equals("new_tab") ){
			((MxBrowserClientView)view).openNewUrl(url, true, false);
		}else if ( openLinkType.equals("new_tab_active") ){
			((MxBrowserClientView)view).openNewUrl(url, true, true);
		}else{
			// With type "default", the web view loads the link itself below SDK level 8, or when
			// default opening is disabled. && binds before ||, so any device below 8 returns
			// false.
			if ( openLinkType.equals("default") ){
				if ( !AppPreferences.getInstance().defaultOpenLinkEnabled && AppConfig.sdkVersion >= 8
						|| AppConfig.sdkVersion < 8 ) {
					return false;
				}
			}else{
				openLinkType.equals("current");
			}

			// A tab strictly between the first and last gets the page pushed as a new view in its
			// own holder. The first and last tabs go through openUrlInTab with CURRENT, which
			// replaces the active view. Example with 4 tabs: indexes 1 and 2 push, while 0 and 3
			// replace.
			int index = getViewManager().indexOf(view);
			if ( index > 0 && index < tabPanel.getCount() -1 ){
				if ( !handleSpecialUrl(url) ){
					ClientViewHolder holder = getViewManager().getViewHolder(index);
					if ( holder == null ){
						throw new IllegalStateException("the index:[" + index + "] specified does not exist");
					}
					MxBrowserClientView v = createClientView(url, "com.mx.garralia.local");
					holder.addView(v, true);
					v.loadUrl(url);
				}
			}else{
				openUrlInTab(url , openLinkTabPosition , "com.mx.garralia.local", false);
			}
		}
		
		return handled;
	}
	
	@Override
	public final boolean handleUrl(String url) {
		if (url.indexOf("portal.example") > 0) {
			AppConfig.getInstance();
			url = AppConfig.replaceTokens(url);
		}
		
		if ( url.startsWith("mx://") ){
			StatisticsReporter.getInstance().report(3, url);
		}
		return handleSpecialUrl(url);
	}
	
	/**
	 * isNextPreread, url and index are passed to PrereadModeListener. The menu path passes false,
	 * null and 0, while onPrereadNextPage passes the page it found.
	 */
	private void showPrereadDialog(boolean isNextPreread,String url,int index ){
		LinearLayout dialogLayout = (LinearLayout) View.inflate(
				this, R.layout.preread_mode_dialog_layout, null);
		

		new AlertDialog.Builder(this)
		.setTitle(R.string.preread_mode_title)
		.setMessage(R.string.preread_mode_dialogmsg)
		.setView(dialogLayout)
		.setPositiveButton(R.string.open,
				  new PrereadModeListener(this,isNextPreread,url,index))
		.setNegativeButton(R.string.cancel,
				  new PrereadOffListener(this)).create()
	    .show();
	}

	/**
	 * The gateway preferences change for every view type, but only a web view reloads in save mode
	 * and shows the toast.
	 */
	final void enableSaveFlowMode() {
		setGatewayEnabled(true);
		ViewHost v = (ViewHost) getViewManager().getActiveView();
		if ( v != null && v instanceof MxWebClientView ){
			((MxWebClientView)v).loadUrlWithSaveMode();
			showToastMessage(getText(R.string.gate_mode_wap).toString());
		}
	}
	
	/**
	 * Each persisted key and its in-memory field are written as a pair, so showMenu, which reads
	 * gatewayEnabled, matches the stored setting.
	 */
	private static void setGatewayEnabled(boolean isEnabled){
		AppPreferences.getInstance().put("use_gateway", isEnabled);
		AppPreferences.getInstance().gatewayEnabled = isEnabled;

		AppPreferences.getInstance().put("support_gate", isEnabled);
		AppPreferences.getInstance().gateSupported = isEnabled;
	}
	
	/**
	 * pref_ua_values and ua_selection_choices are parallel arrays. The stored ua_type preselects
	 * its index, and an unknown or missing value selects the first entry.
	 */
	private void showUserAgentDialog(){
		String[] entryValues = getResources().getStringArray(R.array.pref_ua_values);
		String[] uas = getResources().getStringArray(R.array.ua_selection_choices);
		String current = this.getMxSharedPreferences().getString("ua_type", entryValues[0]);
		int index = 0;
		for ( int i = 0 ; i < entryValues.length ; i++ ){
			if ( current.equals(entryValues[i]) ){
				index = i;
				break;
			}
		}
		new AlertDialog.Builder(this)
			.setTitle(getString(R.string.pref_ua_dialog_title))
			.setSingleChoiceItems(uas, index, new UserAgentListener(this, entryValues))
			.create()
			.show();
	}

	@Override
	public boolean handleDefaultCommand(int command, View view) {
		boolean result = true;
		ViewHost host = null;
		host = (ViewHost) getViewManager().getActiveView();
		switch (command) {
		case 32772:
			startActivity(new Intent(this, BookmarkActivity.class));
			break;
		case 32774:
			openUrlIfNotOpened("mx://his");
			break;
		case 32777:
			startActivity(new Intent(this, BrowserPreferencesPage.class));
			break;
		case 32778: {
			// An update is offered only when the stored new_version is greater than the running
			// versionCode. For example, stored 120 against 118 opens the changelog dialog when a
			// URL is stored. An equal or lower value shows a toast and starts a fresh check.
			if (MxViewUtils.isNetworkAvailable(this)) {
				if (AppPreferences.getInstance().getInt("new_version", 0) <= AppConfig.versionCode) {
					// 无可用更新
					Toast.makeText(this, R.string.browser_update_tip,
							Toast.LENGTH_SHORT).show();
					StoragePaths.getInstance().checkUpdate(AppConfig.updateUrl, false);
				} else {
					String urlString = AppPreferences.getInstance().getString("new_version_url", null);
					if ( urlString != null ){
						showUpdateDialog(AppPreferences.getInstance().getString("new_version_changelog", null),
											urlString);
					}
				}
				
			} else {
				Toast.makeText(this, R.string.network_unavailable,
						Toast.LENGTH_LONG).show();
			}
			
			break;
		}
		case 32779:
			openUrlInTab(AppConfig.getInstance().getHelpUrl(), TabPosition.LAST, "com.mx.garralia.local", true);
			break;
		case 32783:
			// exitFlag is set before confirmExit, so the process is killed in onMxDestroy once the
			// activity finishes.
			exitFlag = true;
			confirmExit();
			break;
		case 32784:
		case 32824:
			stopClientViewAnimation();
			showFadeTip(2500, 0.8f);

			host.goBack();
			break;
		case 32785:
			stopClientViewAnimation();
			showFadeTip(2500, 0.8f);
			host.goForward();

			// After going forward with preread on, the next page of the newly shown web page is
			// prefetched. A non-web view fails the cast, and the exception is only printed.
			if (AppPreferences.getInstance().prereadEnabled) {
				try { 
				String url = ((MxWebClientView) getViewManager().getActiveView()).getNextPageUrl();
				showPrereadPage(url,getViewManager().getActiveIndex());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			break;
		case 32788:
			openUrlIfNotOpened(AppPreferences.getInstance().homepage);

			break;
		case 32789:
			host.zoomIn();
			break;
		case 32790:
			host.zoomOut();
			break;
		case 32795: {
			// Slot 5 always shows the icon for the opposite action: enter full screen while
			// windowed, leave it while in full screen.
			final MxToolBar toolBar = bottomToolBar;
			if (isFullScreenMode()) {
				cancelFullScreen();
				toolBar.setButton(5, 32795,
						R.drawable.tb_float_fullscreen, R.drawable.tb_btn_bg, this);
			} else {
				toolBar.setButton(5, 32795,
						R.drawable.tb_float_close_fullscreen, R.drawable.tb_btn_bg, this);
				UsageTracker.getInstance().record(4096);
				fullScreen(true);
			}
			((MxBrowserClientView) getViewManager().getActiveView())
					.updateToolbarStatus();
			break;
		}
		case 32796:
			setTopDrawerOpen(true);
			break;
		case 32797:
			closeTab(tabPanel.getCurrent());
			break;
		case 32798:
		case R.id.gesture_new_tab:
			openNewTab();
			UsageTracker.getInstance().record(32768);
			UsageTracker.getInstance().record(1);
			break;

		case 32799:
		case R.id.gesture_undo_close_tab: {
			// A reopened tab goes to the right of the current one.
			String url = closedUrls.pop();
			if (!TextUtils.isEmpty(url)) {
				openUrlInTab(url, TabPosition.RIGHT, "com.mx.garralia.local",true);
			} else {
				showToastMessage(getText(R.string.undo_list_empty_tip));
			}
			break;
		}

		case 32800:
		case R.id.gesture_prev_tab: {
			// Moves one tab left, and does nothing at index 0. The usage record is written either
			// way.
			int current = tabPanel.getCurrent();
			if (current > 0) {
				tabPanel.selectTab(current - 1);
			}
			UsageTracker.getInstance().record(16);
			break;
		}

		case 32801:
		case R.id.gesture_next_tab: {
			// Moves one tab right, and does nothing on the last tab.
			int current = tabPanel.getCurrent();
			if (current < tabPanel.getCount() -1 ) {
				tabPanel.selectTab(current+1);
			}
			UsageTracker.getInstance().record(32);
			break;
		}

		case 32802:
		case R.id.menu_tab_page_close_others:
			closeOtherTabs();
			break;
		case 32810:
			startActivity(new Intent(this, DownloadActivity.class));
			break;
		case 32812:
			startActivity(new Intent(this, AccountActivity.class));
			break;
		case 32816:
			showMenu();
			break;
		case 32818: {
			// The brightness dialog is built before night mode flips. Turning night mode on
			// applies the stored brightness and shows the dialog unless the user hid it. Turning
			// it off resets brightness with -1.
			ViewGroup nightModeLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.night_mode, null);
			
			final CheckBox notPromptBox = (CheckBox) nightModeLayout
					.findViewById(R.id.not_prompt);
			
			final SeekBar seekBar = (SeekBar) nightModeLayout
					.findViewById(R.id.seekbar);
			seekBar.setProgress(AppPreferences.getInstance().brightness);
			seekBar.setMax(100);
			seekBar
					.setOnSeekBarChangeListener(new BrightnessSeekListener(this));

			String ok = getString(R.string.adjust_brightness);
			String msg = getString(R.string.brightness_adjust);
			
			Dialog dialog = new AlertDialog.Builder(this).setIcon(
					R.drawable.icon).setTitle(msg).setView(
					nightModeLayout).setPositiveButton(ok,
							new NightModeDialogListener(this,
									seekBar,notPromptBox)).setNegativeButton(
											R.string.close_brightness_adjust_dialog,
											new BrightnessApplyListener(this)).create();
			if (!AppPreferences.getInstance().nightMode){
				toggleNightMode();
				MxViewUtils.setScreenBrightness(AppPreferences.getInstance().brightness,
						getWindow());
				if (!AppPreferences.getInstance().brightnessDialogHidden)
					dialog.show();
			} else {
				toggleNightMode();
				MxViewUtils.setScreenBrightness(-1, getWindow());
			}
			
			break;
		}
		case 32820:
			openUrlInTab(AppConfig.getFeedbackUrl(),TabPosition.LAST , "com.mx.garralia.local", true);
			break;
		case 32823: {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setAction("com.mx.testrunner.TestRunnerActivity");
			startActivity(intent);
			break;
		}
		case 32825: {
			stopClientViewAnimation();
			showFadeTip(2500, 0.8f);
			
			host.goForward();
			break;
		}
		case 32832:
			if ( !openExistingTab("mx://skin") ){
				openUrlInTab("mx://skin", TabPosition.LAST, "com.mx.garralia.local" , true);
			}
			break;
		case 32834: {
			((ViewHost)getViewManager().getActiveView()).stopLoading();
			break;
		}
		case 32835:
			((ViewHost)getViewManager().getActiveView()).reload();
			break;
		case 32836:{
			if ( !openExistingTab("mx://addons/installed") ){
				openUrlInTab("mx://addons/installed", TabPosition.LAST, "com.mx.garralia.local" , true);
			}
			break;
		}
		case 32837:
			showAddressEditor();
			break;
		case 32839: {
			// load_images defaults to true and is flipped and committed. AppPreferences then
			// reloads from shared preferences so its fields follow the new value.
			boolean isShow = getMxSharedPreferences().getBoolean("load_images", true);
			if (isShow) {
				showToastMessage(getText(R.string.not_load_image).toString());
				getMxSharedPreferences().edit().putBoolean("load_images", !isShow).commit();
			} else {
				showToastMessage(getText(R.string.load_image).toString());
				getMxSharedPreferences().edit().putBoolean("load_images", !isShow).commit();
			}
			AppPreferences.getInstance().load(getMxSharedPreferences());
			break;
		}
		case 32840: {
			
			// Acts on the current value, then flips it, persists it as browser_default_wakelock
			// and mirrors it into the in-memory flag.
			boolean isLight = AppPreferences.getInstance().wakeLockEnabled;
			if (isLight) {
				showToastMessage(getText(R.string.already_close).toString());
				if ( wakeLock != null && wakeLock.isHeld() ){
					wakeLock.release();
					wakeLock = null;
				}
			} else {
				showToastMessage(getText(R.string.already_open).toString());
				if ( wakeLock == null ){
					PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
					wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass()
							.getCanonicalName());
					wakeLock.acquire();
				}
			}
			isLight = !isLight;
			getMxSharedPreferences().edit().putBoolean("browser_default_wakelock", isLight)
					.commit();
			AppPreferences.getInstance().wakeLockEnabled = isLight;
			break;
		}
		case 32841:
			if(CarModeManager.isCarAppMode()){
				CarModeManager.showAlertDialog(this);
			}else {
				showOrientationDialog();
			}
			break;
		case 32842: {
			// Turning the save mode off reloads a web page normally. Turning it on requires a
			// stored gate URL, or a toast ends the command. Once the tip has been seen, it enables
			// at once. Otherwise a dialog with a "don't show again" box lets FlowTipListener
			// decide.
			if (AppPreferences.getInstance().gatewayEnabled){
				setGatewayEnabled(false);
				ViewHost v = (ViewHost) getViewManager().getActiveView();
				if ( v != null && v instanceof MxWebClientView ){
					((MxWebClientView)v).loadUrlWithNormalMode();
					showToastMessage(getText(R.string.gate_mode_www).toString());
				}
			}else{
				String gateUrl = getMxSharedPreferences().getString("gate", null);
				if ( gateUrl == null ){
					showToastMessage(getResources().getString(R.string.save_flow_mode_unavailable_reminder)
							);
					break;
				}
				
				boolean tipShown = getMxSharedPreferences().getBoolean("save_flow_mode_is_show_tipmsg", false);
				if ( tipShown ){
					enableSaveFlowMode();
				}else{
					LinearLayout tipLayout = (LinearLayout) LinearLayout.inflate(this, R.layout.menu_tip_dialog_layout, null);
					CheckBox notTipBox = (CheckBox) tipLayout.findViewById(R.id.not_tip);
					new AlertDialog.Builder(this)
					.setTitle(R.string.open_save_flow_mode)
					.setMessage(R.string.save_flow_mode_dialogmsg)
					.setView(tipLayout)
					.setPositiveButton(R.string.ok,
							  new FlowTipListener(this, notTipBox))
					.setNegativeButton(R.string.cancel,
							  new NoOpClickListener(this)).create()
				    .show();
				}
			}
			
			break;
		}
		case 32843: {
			// Flips traceless mode in shared preferences and in memory. This controls history
			// recording in onPageTitleChanged and state saving in onSaveInstanceState.
			boolean isShow = AppPreferences.getInstance().tracelessEnabled;
			if (isShow) {
				showToastMessage(getText(R.string.traceless_close).toString());
				getMxSharedPreferences().edit().putBoolean("traceless", !isShow).commit();
			} else {
				showToastMessage(getText(R.string.traceless_open).toString());
				getMxSharedPreferences().edit().putBoolean("traceless", !isShow).commit();
			}
			isShow = !isShow;
			
			AppPreferences.getInstance().tracelessEnabled = isShow;
			break;
		}
		case 32844:
			shareCurrentPage();
			break;
		case 32845:{
			if (((ViewHost)getViewManager().getActiveView()).getUrl().startsWith("mx://")) {
				showToastMessage(getString(R.string.no_select_text_msg));
			} else {
				((ViewHost)getViewManager().getActiveView()).selectText();
			}
			break;
		}
		case 32846:{
			showUserAgentDialog();
			break;
		}
		case 32847:{
			showPageUpDownDialog();
			break;
		}
		case 32848:{
			showMultiWindows();
			break;
		}
		case 32849:
			showPrereadDialog(false, null, 0);
			break;
		case 32850: {
			// Preread is persisted as off, and message 1001 then reloads AppPreferences on the
			// handler so prereadEnabled follows.
			showToastMessage(getResources().getString(R.string.menu_preread_off_mode_toast).toString());
			AppPreferences.getInstance().put("preread_mode", false);
			getNotifyHandler().sendEmptyMessage(1001);
			break;
		}
		case R.id.addr_function_page_share:
			shareCurrentPage();
			break;
		case R.id.addr_function_page_add_quick_dial:
			addToNavigation();
			break;
		case R.id.addr_function_page_add_bookmark: {
			
			// The new flag tells BookmarkActivity to open its add form, prefilled with the active
			// page's url and title.
			Intent intent = new Intent();
			intent.setClass(this, BookmarkActivity.class);
			intent.putExtra("new", true);
			intent.putExtra("url", host.getUrl());
			intent.putExtra("title", host.getTitle());
			startActivity(intent);
			break;
		}
		case R.id.menu_tab_page_find:
			if (host instanceof MxWebClientView) {
				new FindDialog(this, ((MxWebClientView) host).getWebView()).show();
			}
			break;
		case R.id.menu_tab_page_select_mode:
			((ViewHost)getViewManager().getActiveView()).selectText();
			break;
		case R.id.gesture_close_tab:
			closeTab(tabPanel.getCurrent());
			UsageTracker.getInstance().record(8);
			break;
		case R.id.menu_tab_page_set_homepage: {
			// A null URL is refused. Otherwise the page becomes the homepage, both persisted and
			// in memory.
			String url = ((ViewHost)getViewManager()
                    .getActiveView()).getUrl();
			if (url == null) {
				showToastMessage(getString(R.string.set_homepage_fail));
			} else {
				AppPreferences.getInstance().put("default_homepage_setting", url );
				AppPreferences.getInstance().homepage = url;
				showToastMessage(getString(R.string.set_homepage_success));
			}
			break;
		}
		case R.id.menu_tab_page_add_desktop:
			MxViewUtils.addShortcut(this, ((ViewHost)getViewManager()
					.getActiveView()).getUrl(), ((ViewHost)getViewManager()
                            .getActiveView()).getTitle().toString());
			break;
		case R.id.menu_tab_page_add_quick_dial:{
			addToNavigation();
			break;
		}
		case R.id.menu_tab_page_send_to_pc:{
			TabSyncNetwork.sendToPc(this);
			break;
		}
		case R.id.menu_tab_page_download_from_pc:{
			TabSyncNetwork.downloadFromPc(this);
			break;
		}
		case R.string.menu_about:
			showDialog(R.string.menu_about);
			break;
		default: {
			// Any id not listed goes to addons with the active view's url, title, the view itself
			// and, for web views, its WebView.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("url", host.getUrl());
			map.put("title", host.getTitle());
			map.put("clientview", host);
			if ( host instanceof MxWebClientView ){
				map.put("webview", ((MxWebClientView)host).getWebView());
			}
			AddonChecker.dispatchCommand(this, command, map);
			break;
		}
		}
		return result;
	}

	/**
	 * Acts only in full screen. open=true toggles the drawer, collapsing it if open and opening it
	 * otherwise. open=false closes it only if open.
	 */
	final void setTopDrawerOpen(boolean open){
		if ( isFullScreenMode() ){
			if ( open ){
				if ( topSlidingDrawer.isOpened() ){
					topSlidingDrawer.collapse();
				}else{
					topSlidingDrawer.open();
				}
			}else{
				if ( topSlidingDrawer.isOpened() )
					topSlidingDrawer.close();
			}
		}
	}
	
	/**
	 * showMenu calls this for the same ids every time it opens, choosing icon and text from the
	 * current settings.
	 */
	private void addMenuItem(int id ,int command , int icon , int stringId){
		getMxMenu().addItem(id, command, icon, getResources().getString(stringId));
	}

	/**
	 * Flips night mode, persists it as new_night_mode and broadcasts skin_broadcast. This activity
	 * receives that broadcast too and reapplies its skin.
	 */
	private static void toggleNightMode() {
		AppPreferences.getInstance().nightMode = !AppPreferences.getInstance().nightMode;
		AppPreferences.getInstance().put("new_night_mode", AppPreferences.getInstance().nightMode);
		Intent intent = new Intent("skin_broadcast");
		BroadcastCenter.getInstance().send(intent);
		
	}
	
	/**
	 * Only V8 web views are affected. Drive state STOP pauses the view and PLAY resumes it. Other
	 * states change nothing.
	 */
	private void syncMediaPlaybackState() {
		if (getViewManager().getActiveView() instanceof MxWebClientViewV8) {
			MxWebClientViewV8 clientView = (MxWebClientViewV8) getViewManager().getActiveView();
			switch(CarModeManager.getDriveState()) {
			case STOP:
				clientView.onPause();
				break;
			case PLAY:
				clientView.onResume();
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * The changelog is shown in a scrolling white text view. OK hands the download link to
	 * DownloadConfirmListener.
	 */
	private void showUpdateDialog(String updateString , final String downloadLink) {
		TextView content = new TextView(this);
		content.setText(FileUtils.toDisplayText(updateString));
		content.setMovementMethod(ScrollingMovementMethod.getInstance());
		content.setTextColor(Color.WHITE);
		new AlertDialog.Builder(this)
		.setTitle(R.string.update_title)
		.setIcon(R.drawable.icon)
		.setView(content)
		.setPositiveButton(R.string.ok,
				new DownloadConfirmListener(
				MxBrowserActivity.this, downloadLink))
		.setNegativeButton(R.string.cancel, new DismissClickListener(this))
		.setOnCancelListener(
				new NoOpCancelListener(this)).show();
	}

	@Override
	protected void handTaskExcuteEvent(int taskType, int commandId,
			int state, Object result) {
	}

	@Override 
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			try {
			String url = msg.getData().getString("url");
			int tabGroup = msg.getData().getInt("tabGroup");
			if (url != null && url.length() > 0 && url.startsWith("http")) {
				ClientViewHolder holder = getViewManager().getViewHolder(tabGroup);
				MxBrowserClientView v = createClientView(url, "com.mx.garralia.local");
				if ( holder != null && v != null ){
				if (url != null && url.length() > 0) {
					holder.addView(v);
					if ( v instanceof MxWebClientView ) ((MxWebClientView)v).setHasViewed(false);
					v.loadUrl(url);
					if (getViewManager().getActiveIndex() == tabGroup){
						MxBrowserClientView clientview = (MxBrowserClientView) getViewManager().getActiveView();
						clientview.updateToolbarStatus();
						
						MxToolBar bottomBar = (MxToolBar) getMainFrame().findViewById(R.id.mx_tool_bar);
						if ( bottomBar != null )bottomBar.setButton(1, 32785,
								R.drawable.tb_btn_prereader_forward, R.drawable.tb_btn_bg, this);
						MxToolBar floatToolBar = (MxToolBar) getMainFrame().findViewById(R.id.float_tool_bar);
						if ( floatToolBar != null )floatToolBar.setButton(1, 32785,
								R.drawable.tb_btn_prereader_forward, R.drawable.tb_float_btn_bg, this);
						UsageTracker.getInstance().record(262144);
					   }
					}
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

        case 1001:{
        	AppPreferences.getInstance().load(getMxSharedPreferences());
        	break;
        }
        
        case 1003: {
			if (1 != msg.arg1 && !mFullScreenMode) {
				if(AppPreferences.getInstance().layoutMode == 0){
					showBottomContent();
				}else{
					hideBottomContent();
				}
			} else {
				hideBottomContent();
			}
			break;
		}
        default:
        	break;
		}
		
	}
	
	public final void setBottomVisibleFlag(boolean bottomVisibleFlag) {
		this.bottomVisibleFlag = bottomVisibleFlag;
	}

	@Override
	public final void onClientViewAdded(ViewHost view) {
		((MxBrowserClientView)view).setAppId("com.mx.garralia.local");
		tabPanel.addTab(view.getTitle() , true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		switch(requestCode){
		case 18:
			if(requestCode==resultCode){
				handleCommand(R.id.menu_tab_page_send_to_pc, null);
			}
			break;
		case 19:
			if(requestCode==resultCode){
				handleCommand(R.id.menu_tab_page_download_from_pc, null);
			}
			break;
		default:
			break;
		}
		ViewHost v = (ViewHost) getViewManager().getActiveView();
		v.onClientViewResult(data , resultCode , requestCode);
	}

	@Override
	protected void onMxDestroy() {
		super.onMxDestroy();
		
		SQLiteDatabase db = BrowserDatabase.getInstance()
		.getUserDatabase();
		db.beginTransaction();
		try {
			db.execSQL("UPDATE history SET status=0 WHERE (status&2)=2") ;

			db.execSQL("UPDATE history SET status=0 WHERE (status&1)=1") ;
			db.setTransactionSuccessful();
			} finally {
			db.endTransaction();
			}
		WebIconDatabase.getInstance().close();
		UsageTracker.getInstance();
		UsageTracker.flush();
		
		Intent intent = new Intent("com.mx.garralia.BROWSER_EXIT");
		BroadcastCenter.getInstance().send(intent);
		BroadcastCenter.getInstance().unregister(this);
		AppPreferences.getInstance().deleteObserver(toolbarModeObserver);
		AppPreferences.getInstance().deleteObserver(settingsObserver);
		clientViewContainer.destroy();
		if (exitFlag) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
        jp.selvedex.mbg.pioneerkit.i.b(this.getApplicationContext(), CarModeManager.getInstance(this));
        jp.selvedex.toyota.aamkit.d.b(this.getApplicationContext(), CarModeManager.getInstance(this));
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if ( !AppPreferences.getInstance().tracelessEnabled ){
			getViewManager().saveState(outState);
		}
	}

	/**
	 * Stopping the animation means refreshing the gesture layer's visibility.
	 */
	private void stopClientViewAnimation(){
		((GestureOverlay)getClientViewContainer()).updateLayerVisibility();
	}
	
	/**
	 * Dismisses the gesture layer after `delayed` milliseconds, at the given alpha.
	 */
	private void showFadeTip(final int delayed, float alpha) {
		((GestureOverlay)getClientViewContainer()).dismissLayer(delayed, alpha);
	}
	
	/**
	 * Selects a tab already showing the URL, or else opens it as a new active last tab.
	 */
	public final void openUrlIfNotOpened(String url) {
		if( !openExistingTab(url) ){
			openUrlInTab(url, TabPosition.LAST , "com.mx.garralia.local", true);
		}
	}
	
	private boolean openExistingTab(String url){
		ArrayList views = null;
		
		for ( int i = 0 ; i < getViewManager().getViewCount() ; i++ ){
			views = getViewManager().getViewHolder(i).getViews();
			
			for ( int j = 0 ; j <= 0 ;j++ ){
				String curUrl = ((ViewHost)views.get(j)).getUrl();
				
				if ( !TextUtils.isEmpty(curUrl)
						&& curUrl.endsWith("/") && curUrl.length() > 1 ){
					curUrl = curUrl.substring(0, curUrl.length() - 1);
				}
			
				if ( url != null && url.equals(curUrl) ){
					tabPanel.selectTab(i);
					return true;
				}
			}
		}
		
		return false;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		ViewHost view = (ViewHost) getViewManager().getActiveView();
		
		if ( AppPreferences.getInstance().volumeKeyEnabled
				&& view != null && view instanceof MxWebClientView ){
			if ( event.getAction() == KeyEvent.ACTION_DOWN ){
				switch ( event.getKeyCode() ){
				case KeyEvent.KEYCODE_VOLUME_UP:
					return view.getView().onKeyDown(event.getKeyCode(), event);
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					return view.getView().onKeyDown(event.getKeyCode(), event);
				default:
					break;
				}
			}
			if ( event.getAction() == KeyEvent.ACTION_UP ){
				if ( event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
						|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN ){
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ViewHost view = (ViewHost) getViewManager().getActiveView();
		
		boolean result = true;
		if ( view == null ){
			result = super.onKeyDown(keyCode, event);
		}else{
			if ( (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
					&& AppPreferences.getInstance().firstUseVolume ){
				showPageUpDownDialog();
				AppPreferences.getInstance().firstUseVolume = false;
				AppPreferences.getInstance().put("first_use_volume", false);
			}else if ( keyCode == KeyEvent.KEYCODE_BACK ){
				if ( view.getView().onKeyDown(keyCode, event) )
					result = true;
				else if (((ViewHost)getViewManager().getActiveView()).isSelectTextMode()) {
				    ((ViewHost)getViewManager().getActiveView()).cancelSelectTextMode();
				}
				else if ( view.canGoBack() )
					view.goBack();
				else{
					String appId = view.getAppId();
					if ( appId != null && appId.equals("com.mx.rssreader") ){
						Intent intent = new Intent("com.mx.intent.action.mxrss");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if ( appId != null && appId.equals("com.mx.garralia.local") ){
						int current = getViewManager().getActiveIndex();
						if ( current > 0 ){
							tabPanel.selectTab(current - 1);
						}else{
							exitFlag = true;
							confirmExit();
						}
					} else {
						moveTaskToBack(true);
					}
				}
			}else if( keyCode == KeyEvent.KEYCODE_SEARCH	){
				view.getView().onKeyDown(keyCode, event);
				showAddressEditor();
			}else{
				result = super.onKeyDown(keyCode, event);
			}
		}
		return result;
	}

	/**
	 * Makes the address panel visible, opens the drawer, focuses and selects the address text, and
	 * forces the soft keyboard open.
	 */
	private void showAddressEditor() {
		if (addressPanel.getVisibility() == View.GONE) {
			addressPanel.setVisibility(View.VISIBLE);
		}
		if (!topSlidingDrawer.isOpened()) {
			topSlidingDrawer.open();
		}
		TextView view = ((ProgressTextView) addressPanel.findViewById(R.id.address_editor_with_progress)).getTextView();
		
		view.setCursorVisible(true);
		view.requestFocus();
		if (view instanceof EditText) {
			EditText editTextView = (EditText) view;
			editTextView.selectAll();
		}
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}
	
	
	@Override
	protected void showMenu() {
		if(AppPreferences.getInstance().nightMode){
			addMenuItem(32818,  32818,  R.drawable.m_menu_daytime,  R.string.menu_daytime_mode);
		}else {
			addMenuItem(32818,  32818,  R.drawable.m_menu_night,  R.string.menu_night_mode);
		}
		CloudManager.getInstance();
		addMenuItem(32812,  32812,  CloudManager.isLogin() ? R.drawable.m_menu_account_logouted
				: R.drawable.m_menu_account_logined,  R.string.menu_account);
		
		if (AppPreferences.getInstance().wakeLockEnabled) {
			addMenuItem(32840,  32840,  R.drawable.m_menu_backgroundlight_off,  R.string.menu_screen_normal_sleep);
		}else{
			addMenuItem(32840,  32840,  R.drawable.m_menu_backgroundlight_on,  R.string.menu_screen_always_light);
		}
			
			
		if ( AppPreferences.getInstance().gatewayEnabled){
			addMenuItem(32842,  32842,  R.drawable.m_menu_savenet_off,  R.string.menu_save_flow_mode_www);
		}
		else{
			addMenuItem(32842,  32842,  R.drawable.m_menu_savenet_on,  R.string.menu_save_flow_mode_wap);
		}
			
		
		if (AppPreferences.getInstance().noImageMode){
			addMenuItem(32839,  32839,  R.drawable.m_menu_image_off,  R.string.menu_no_image_mode);
		}else{
			addMenuItem(32839,  32839,  R.drawable.m_menu_image_on,  R.string.menu_logad_image);
		}
			
			
		if (AppPreferences.getInstance().tracelessEnabled){
			addMenuItem(32843,  32843, R.drawable.m_menu_tracelessness_off,  R.string.menu_save_history);
		}else{
			addMenuItem(32843,  32843,  R.drawable.m_menu_tracelessness_on,  R.string.menu_traceless_browse);
		}
		
		if (AppPreferences.getInstance().pageUpDownEnabled || AppPreferences.getInstance().volumeKeyEnabled) {
			addMenuItem(32847, 32847, R.drawable.menu_page_updown_on,
					R.string.menu_quick_scroll_mode);
		} else {
			addMenuItem(32847, 32847, R.drawable.menu_page_updown_off,
					R.string.menu_quick_scroll_mode);
		}
		
		if(!AppPreferences.getInstance().getBoolean("webview_load_mode", false)){
			AppPreferences.getInstance().prereadEnabled = false;
			AppPreferences.getInstance().put("preread_mode", false);
		}
		
		if(AppPreferences.getInstance().prereadEnabled){
		 addMenuItem(32849,  32850,  R.drawable.m_menu_preread_off,  R.string.menu_preread_off_mode);
		}else{
		 addMenuItem(32849,  32849,  R.drawable.m_menu_preread_on,  R.string.menu_preread_on_mode);
		}
		
		super.showMenu();
	}

	@Override
	public void onMenuDismiss() {
		super.onMenuDismiss();
		
		if ((!isFullScreenMode() && AppPreferences.getInstance().layoutMode == 2)
				|| (isFullScreenMode() && AppPreferences.getInstance().layoutMode == 0)) {
			bottomToolBar.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void makeFullScreen(boolean full) {
		super.makeFullScreen(full);
		
		if(((ViewHost)getViewManager().getActiveView()).isSelectTextMode()){
		    ((ViewHost)getViewManager().getActiveView()).cancelSelectTextMode();
		}
		
		if (full) {
			applyLayoutMode(1);
			bottomToolBar.setVisibility(View.INVISIBLE);
			topSlidingDrawerView.setVisibility(View.VISIBLE);
			
			if(addressPanel.getMode() == 1){
				progressBar.setVisibility(View.VISIBLE);
				topSlidingDrawerView.setVisibility(View.INVISIBLE);
			}
		} else {
			progressBar.setVisibility(View.INVISIBLE);
			topSlidingDrawer.hide();
			topSlidingDrawerView.setVisibility(View.INVISIBLE);
			applyLayoutMode(AppPreferences.getInstance().layoutMode);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The touch handler gets the event first, and the activity's default handling runs only
		// when it declines.
		if ( touchHandler.handleTouch(event) ) return true;
		return super.onTouchEvent(event);
	}
	
	private void showPageUpDownDialog(){
		// Clearing the first-use flag stops volume keys from opening this dialog again from
		// onKeyDown.
		if ( AppPreferences.getInstance().firstUseVolume  ){
			AppPreferences.getInstance().firstUseVolume = false;
			AppPreferences.getInstance().put("first_use_volume", false);
		}
		
		ViewHost v = (ViewHost) getViewManager().getActiveView();
		
		LinearLayout updownLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.page_updown_view, null);
		boolean pageUpDownEnabled = AppPreferences.getInstance().pageUpDownEnabled;
		boolean volumeKeyEnabled = AppPreferences.getInstance().volumeKeyEnabled;
		
		CheckBox updownbtn = (CheckBox) updownLayout.findViewById(R.id.updownbtn);
		CheckBox updownvolume = (CheckBox) updownLayout.findViewById(R.id.updownvolume);
		
        updownbtn.setChecked(pageUpDownEnabled);
        updownvolume.setChecked(volumeKeyEnabled);
		
		new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_title_quick_scroll_mode)
		.setView(updownLayout)
		.setPositiveButton(R.string.ok, new PageUpDownOptionListener(this, updownbtn, updownvolume, v))
		.setNegativeButton(R.string.cancel, new NoOpClickListener(this))
		.setOnCancelListener(new NoOpCancelListener(this))
		.show();
	}
	
	@Override
	public void onReceiveAction(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			boolean noConnection = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);	
			((ViewHost)getViewManager().getActiveView()).setoffline(noConnection);
		} else if (action.equals("com.mx.garralia.VERSION_UPDATE")) {
			boolean hasNewVersion = intent.getBooleanExtra("has_new_version", false);
			intent.getStringExtra("notification");
			
			if (hasNewVersion) {
				String changeLog = intent.getStringExtra("changelog");
				String downloadLink = intent.getStringExtra("new_version_url");
				
				if (!TextUtils.isEmpty(changeLog)) {
					showUpdateDialog(changeLog, downloadLink); 
				}
			} else {
				String version = " " + AppConfig.versionName + " Build "
						+ AppConfig.versionCode;
				String msg = getString(
						R.string.about_message,
						version
								+ " "
								+ AppPreferences.getInstance().getString(
										"extra_info", ""));
				msg = getResources().getString(R.string.new_version_message) + "\n" + msg;
				TextView content = new TextView(this);
				content.setText(msg);
				content.setMovementMethod(ScrollingMovementMethod.getInstance());
				content.setTextColor(Color.WHITE);
				new AlertDialog.Builder(this)
				.setTitle(R.string.update_title)
				.setIcon(R.drawable.icon)
				.setView(content)
				.setPositiveButton(R.string.ok, null).show();
			}
		} else if (action.equals("com.mx.garralia.SHOW_NOTIFYCATION")) {
			String msg = intent.getStringExtra("notification");
			TextView content = new TextView(this);
			content.setText(msg);
			content.setMovementMethod(ScrollingMovementMethod.getInstance());
			content.setTextColor(Color.WHITE);
			new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
			.setView(content)
			.setPositiveButton(R.string.ok, null).show();
		} else if (action.equals("com.mx.garralia.CONN_WIFI_ACTIVITY")
				|| action.equals("com.mx.garralia.CONN_MOBILE_ACTIVITY")) {
			// The handler is registered only when the connection is not mobile.
			if (!NetworkStatus.isMobileConnected()) {
				TaskDispatcher.getInstance().register(getNotifyHandler());
			}
		} else if (action.equals("com.mx.intent.broadcast.EXCUTE_COMMAND")) {
			int command = intent.getIntExtra("commandid", -1);
			handleCommand(command, null);
			
			StatisticsReporter.getInstance().reportCount(6, command);
		} else if (intent.getAction().equals("com.mx.garralia.addon.PACKAGE_ADDED")) {
			AddonChecker.addMenuItems(getMxMenu(), "m_menu");
		} else if (intent.getAction().equals("com.mx.garralia.addon.PACKAGE_REMOVED")) {
		} else if (intent.getAction().equals("com.mx.garralia.DOWNLOAD")) {
			String toastMessage = getResources().getString(R.string.start_download_tip);
			Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();
			DownloadHelper.startDownload(this, intent.getStringExtra("url"), null, null, null, 0L, false, false, intent.getStringExtra("filename")+".apk", 3);
		} else if ( intent.getAction().equals("com.mx.garralia.MX_MESSAGE_BAR") ){
			String message = intent.getStringExtra("message");
			String cmdTxt = intent.getStringExtra("cmdtext");
			String pendingAction = intent.getStringExtra("pending_action");
			// The pending action replaces the intent's action, so the message bar's intent carries
			// it. Without one, nothing is shown.
			if (!TextUtils.isEmpty(pendingAction)){
				intent.setAction(pendingAction);
				getMxMessageBar().showMessage(message, cmdTxt, intent);
			}
		}  else if (action.equals("com.mx.garralia.FEEDBACK_NEW_REPLY")) {
			String message = intent.getStringExtra("message");
			String cmdTxt = intent.getStringExtra("cmdtext");
			String pendingAction = intent.getStringExtra("pending_action");
			String feedbackUrl = intent.getStringExtra("url");
			// The intent is retargeted at this activity with the feedback URL as data and the
			// local app id. Firing it from the bar reaches onNewIntent and opens the page.
			intent.setAction(pendingAction);
			intent.setClassName(this, MxBrowserActivity.class.getName());
			intent.setData(Uri.parse(feedbackUrl));
			intent.putExtra("appid", "com.mx.garralia.local");
			intent.putExtra("type", "activity");
			getMxMessageBar().showMessage(message, cmdTxt, intent);
		}  else if ( action.equals("com.mx.garralia.OPEN_BG_IN_NEW") ){
			String url = intent.getStringExtra("url");
			String appId = intent.getStringExtra("appid");
			openUrlInTab(url  , TabPosition.LAST, appId , false);
		} else if("skin_broadcast".equals(intent.getAction())){
			// Reapplies the skin, then fades the gesture layer if it is visible.
			changeSkin();
			GestureOverlay container = (GestureOverlay) getClientViewContainer();
			if ( container.getView().getVisibility() == View.VISIBLE ){
				container.dismissLayer(2000L, 0.2f);
			}
		
		}
	}

	@Override
	public View getSearchComponentView() {
		return addressPanel;
	}
	/**
	 * Prompts unless exit_not_prompt is set. The clear-history and don't-prompt boxes are passed
	 * to PrivacyClearListener. With prompting off, downloads are stopped and the app exits at
	 * once.
	 */
	private void confirmExit(){
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("exit_not_prompt", false)) {
			final SharedPreferences prefService = PreferenceManager.getDefaultSharedPreferences(this);
			LinearLayout exitDialogLayout = new LinearLayout(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(280, ViewGroup.LayoutParams.WRAP_CONTENT);
			exitDialogLayout.setLayoutParams(layoutParams);
			exitDialogLayout.setOrientation(LinearLayout.VERTICAL);
			exitDialogLayout.setPadding(15, 0, 0, 0);
			
			final CheckBox clear = new CheckBox(this);
			clear.setText(R.string.exit_dialog_clear_all_history);
			exitDialogLayout.addView(clear);

			final CheckBox notPrompt = new CheckBox(this);
			notPrompt.setText(R.string.exit_dialog_not_prompt);
			notPrompt.setChecked(prefService.getBoolean("exit_not_prompt", false));
			exitDialogLayout.addView(notPrompt);

			new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(R.string.exit_dialog_title)
			.setView(exitDialogLayout).setPositiveButton(R.string.ok, new PrivacyClearListener(this, prefService, clear, notPrompt))
			.setNegativeButton(R.string.cancel, new IgnoreClickListener(this)).create().show();
		} else {
			stopDownloadService();
			exitApp();
		}
	}
	/**
	 * Reports the exit statistic, then the number of quick-dial rows as text (0 when the query
	 * returns no row), and finishes the activity.
	 */
	final void exitApp() {
		StatisticsReporter.getInstance().report(1, ClientViewManager.statBase + 2);
		StatisticsReporter.getInstance();
		StringBuilder builder = new StringBuilder();
		Cursor cursor = BrowserDatabase.getInstance().getUserDatabase()
				.query("mxquickdial", new String[]{"Count(_id)"}, null, null, null, null, null);
		int quickDialCount = cursor.moveToNext() ? cursor.getInt(cursor.getColumnIndex("Count(_id)")) : 0;
		cursor.close();
		StatisticsReporter.reportText(9, builder.append(quickDialCount).toString());
		finish();
	}

	/**
	 * Stops the download service and pauses every download task.
	 */
	final void stopDownloadService() {
		stopService(new Intent(this, DownloadService.class));
		DownloadUtils.pauseAllTasks(this);
	}
	
	/**
	 * MultiWindows is built lazily and filled with each holder's view and title in tab order, and
	 * the current tab is selected. dismissMultiWindows drops the instance, so each show after a
	 * dismiss starts from a new one.
	 */
	private void showMultiWindows(){
		int count = getViewManager().getViewCount();
		
		if ( multiWindows == null ){
			multiWindows = new MultiWindows(getMainFrame(), (int)getResources().getDimension(R.dimen.mw_height));
			multiWindows.setListener(multiWindowsListener);
		}
		
		for ( int i = 0 ; i < count ; i++ ){
			multiWindows.addWindow(
					getViewManager().getViewHolder(i).getView(),
					((ViewHost)getViewManager().getViewHolder(i).getView()).getTitle());
		}
		multiWindows.selectWindow(tabPanel.getCurrent());
		
		if ( multiWindows != null )
			multiWindows.show();
	}
	
	/**
	 * The listener is detached before the reference is dropped, so a dismissed overview sends no
	 * further callbacks.
	 */
	public final void dismissMultiWindows(){
		if ( multiWindows != null ){
			multiWindows.dismiss();
			multiWindows.setListener(null);
			multiWindows = null;
		}
	}
	
	/**
	 * browser_screen_orientation_choices and _values are parallel arrays. An unknown stored value
	 * preselects the first entry.
	 */
	private void showOrientationDialog(){
		String[] screenNames = getResources().getStringArray(R.array.browser_screen_orientation_choices);
		String[] screenValues = getResources().getStringArray(R.array.browser_screen_orientation_values);
		String currentValue = this.getMxSharedPreferences().getString("browser_screen_orientation_type", screenValues[0]);
		int selectedItem = 0;
		for ( int i = 0 ; i < screenValues.length ; i++ ){
			if ( currentValue.equals(screenValues[i]) ){
				selectedItem = i;
				break;
			}
		}
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.browser_screen_orientation_title))
		.setSingleChoiceItems(screenNames, selectedItem, new OrientationChoiceListener(this, screenValues))
		.create()
		.show();
	}
	
	private void shareCurrentPage(){
		if (CarModeManager.carAppMode) {
			CarModeManager.showAlertDialog(this);
		} else {
		String url = ((ViewHost)getViewManager().getActiveView()).getUrl();
		if ( url != null && url.startsWith("mx://") ){
			showToastMessage(getString(R.string.no_share_page_msg));
		}else{
			MxViewUtils.sharePage(this, ((ViewHost)getViewManager().getActiveView()).getTitle(), url);
		}
		}
	}
	
	/**
	 * The home view and pages without a URL cannot be added to quick dial.
	 */
	private void addToNavigation(){
		if ( getViewManager().getActiveView() instanceof MxHomeView ){
			Toast.makeText(this, getResources().getString(R.string.toast_nav_cannot_add_to_nav), Toast.LENGTH_SHORT).show();
		}else{
			if ( ((ViewHost)getViewManager().getActiveView()).getUrl() != null ){
				QuickDialDb.addQuickDial(this,
						((ViewHost)getViewManager().getActiveView()).getTitle()
						, ((ViewHost)getViewManager().getActiveView()).getUrl());
			}
		}
	}
	
	@Override
	public final void onPrereadNextPage(String url, int index) {
		if(!AppPreferences.getInstance().prereadTipShown && !AppPreferences.getInstance().prereadEnabled){
			AppPreferences.getInstance().put("preread_mode_tip", true);
			getNotifyHandler().sendEmptyMessage(1001);
			
			showPrereadDialog(true,url,index);
		}

		else if(AppPreferences.getInstance().prereadEnabled){
			showPrereadPage(url,index);			
		}

	}
	/**
	 * Prefetches only when index is the active tab and that view cannot go forward yet. Message
	 * 1000 is posted after 300 ms.
	 */
	private void showPrereadPage(String url ,int index){
		if(getViewManager().getActiveIndex() == index
				&& !getViewManager().getActiveView().canForward() ){
			Message msg = new Message();
			msg.what = 1000;
			Bundle data = new Bundle();
			data.putString("url", url);
			data.putInt("tabGroup", index);
			msg.setData(data);
			getNotifyHandler().sendMessageDelayed(msg, 300);
		}
	}

	@Override
	public void onCarCertifiedResult(boolean result) {
	}

	@Override
	public void onReceiveCarDriveStopping(boolean drivingStopped) {
		syncMediaPlaybackState();
	}

	@Override
	public void onReceiveCarParkingSwitch(boolean carParked) {
		syncMediaPlaybackState();
	}
	
	@Override
	public void onStartCarAppMode() {
		super.onStartCarAppMode();
		syncMediaPlaybackState();
	}
	
	@Override
	public void onStopCarAppMode() {
		super.onStopCarAppMode();
		syncMediaPlaybackState();
	}
}
