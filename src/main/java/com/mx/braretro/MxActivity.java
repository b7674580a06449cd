/*
 * Base activity that lays out a main frame with top, main and bottom panels and sends menu
 * commands, key events and configuration changes to the current client view. onCreate runs its
 * steps in a fixed order. It first initializes the application, then builds the frame with its
 * menu and container, and then creates the view manager and restores it from the saved bundle.
 * Next come the subclass hooks onCreateMxActivity, setupUI and changeLayoutDynamic, and last the
 * brightness and orientation from the preferences. fullScreen and cancelFullScreen share
 * mFullScreenMode and mManualFullscreen, and onConfigurationChanged reads both. Resume and pause
 * register with the car mode manager and drive the onMxResume and onMxPause hooks.
 */
package com.mx.braretro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowser;
import com.mx.garralia.appendix.R;
import com.mx.garralia.baseui.MenuDismissListener;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.garralia.preferences.AppPreferences;
import com.mx.garralia.preferences.ScreenOrientation;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.carmode.CarModeManager;
import com.mx.carmode.CarStateListener;
import com.mx.trace.ExceptionHandler;

/**
 * T is the client view type held by the view manager. getCurrent returns it, and commands, back
 * presses and screen size changes are routed to it.
 */
public abstract class MxActivity<T extends ClientView> extends Activity implements CarStateListener, MenuDismissListener, SkinAware, ClientViewHost<T>, CommandHandler, ClientViewCallbacks {

    private static final String LOG_TAG = "MxActivity";
    /**
     * Called from setupMainFrame just after createMxMenuImpl. It receives null unless that factory
     * is overridden.
     */
    protected abstract void initMainMenu(MxMenu menu);
    /**
     * Called in onCreate after onCreateMxActivity, when the frame, container and view manager
     * already exist.
     */
    protected abstract void setupUI();
    /**
     * Called in onCreate after the view manager has restored its state and before setupUI.
     */
    protected abstract void onCreateMxActivity(Bundle savedInstanceState);
    /**
     * MxClientView sends this code to mNotifyHandler when a client view that is not nested in
     * another ClientView attaches to the window.
     */
    public static final int MSG_CLIENT_VIEW_ACTIVITY = 1002;
    public static final int MSG_INPUT_METHOD = 1003;
    private ClientViewContainer mClientViewContainer;
    /**
     * Set in onCreate. getViewManager also creates it lazily if something asks before then.
     */
    ViewManager<T> mViewManager = null;
    /**
     * The savedInstanceState from onCreate. It is null on a fresh launch and is passed to the view
     * manager's restoreState.
     */
    Bundle mBundle = null;
    /**
     * False when full screen was entered automatically on rotation to landscape. Only then does
     * rotating back to portrait cancel it.
     */
    private boolean mManualFullscreen = true; //是否手动全屏

    public static final int FLAG_KEYBOARD_SHOWN = 0x1;

    public Handler getNotifyHandler() {
        return mNotifyHandler;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    private MxMainFrameLayout mMainFrame;
    /**
     * fullScreen and cancelFullScreen check this first, so each one does its work only on an
     * actual change.
     */
    public boolean mFullScreenMode = false;
    private MxMenu mMenu = null;
    private MessageBar mMesageBar = null;
    /**
     * MxActivity当前是否处于暂停状态
     */
    public boolean mActivityInPause = true;

    /**
     * Shared by every panel and container addView in this class, so added views fill their parent
     * in both directions.
     */
    public static final ViewGroup.LayoutParams PANEL_LAYOUT_PARAMS = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    private FrameLayout mTopContent = null;
    private FrameLayout mBottomContent = null;

    public Activity mActivity = this;

    public void activeClientView(String groupId,Bundle bundle){

    }

    public void activeClientView(T widget){
        mViewManager.showClientView(widget);
    }

    /**
     * Bound to this activity when the object is constructed. sendMessage, sendMessageDelayed and
     * removeMessage all use this handler.
     */
    Handler mNotifyHandler = new MxNotifyHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBundle = savedInstanceState;
        initApplication();
        // Must come before setupMainFrame, because Android rejects window features requested after
        // content has been added with addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExceptionHandler.register(this);
        //create frame layout
        setupMainFrame();
        //create view manager
        mViewManager = createViewManager();
        getViewManager().restoreState(getBundle());
        //intit subclass
        onCreateMxActivity(savedInstanceState);
        
        // -- call subclass UI generate function
        setupUI();
        
        changeLayoutDynamic();
        
        // The stored brightness preference is applied only in night mode.
        if (AppPreferences.getInstance().nightMode) {
            BackgroundHelper.applyBrightness(AppPreferences.getInstance().brightness, getWindow());
        } else {
            BackgroundHelper.applyBrightness(-1, getWindow());
        }
        setScreenOrientation(AppPreferences.getInstance().screenOrientation);
    }

    //供子类动态调整布局
    protected void changeLayoutDynamic(){

    }

    //该方法用于为View Manager指定一个自定义的实现
    public ViewManager<T> createViewManager() {
        // Must run after setupMainFrame. Earlier, mClientViewContainer is still null.
        return new ViewManager<T>(this, mClientViewContainer, this);
    }

    /**
     * The application object must be an MxBrowser, otherwise the cast throws ClassCastException.
     */
    private void initApplication() {
        ((MxBrowser) getApplication()).init();
    }

    public MxMainFrameLayout getMainFrame() {
        return mMainFrame;
    }

    public void hideTopContent() {
        mTopContent.setVisibility(View.GONE);
    }

    public void resetTopPanel() {
        mTopContent.removeAllViews();
    }

    public void resetBottomPanel() {
    	// Looks up bottom_content again. This is the same panel that mBottomContent holds.
    	FrameLayout bottomLayout = (FrameLayout)mMainFrame.findViewById(R.id.bottom_content);
    	bottomLayout.removeAllViews();
    }

    public void showTopContent() {
        mTopContent.setVisibility(View.VISIBLE);
    }

    public void hideBottomContent() {
        mBottomContent.setVisibility(View.GONE);
    }

    public boolean isBottomVisible() {
        return mBottomContent.getVisibility() == View.VISIBLE;
    }

    public void showBottomContent() {
        mBottomContent.setVisibility(View.VISIBLE);
    }

    public ClientViewContainer getClientViewContainer() {
        return mClientViewContainer;
    }

    /**
     * The manual flag is stored even when already full screen, so a later call can change how
     * portrait rotation treats the current state.
     */
    public void fullScreen(boolean manual) {
    	mManualFullscreen = manual;
        if (!mFullScreenMode) {
            makeFullScreen(true);
            mFullScreenMode = true;
            if (getViewManager().getCurrent() != null) {
            	getViewManager().getCurrent().onScreenSizeChange();
            }
        }
    }

    @SuppressWarnings("deprecation")
    protected void makeFullScreen(boolean full) {
        // The full-screen flag is toggled on a copy of the window attributes and written back, and
        // the top and bottom panels are hidden or shown with it.
        if (full) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
        	hideTopContent();
            hideBottomContent();
        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(lp);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); 
            showTopContent();
            showBottomContent();
        }
        
    }

    public void cancelFullScreen() {
        if (mFullScreenMode) {
            makeFullScreen(false);
            mFullScreenMode = false;
            if (getViewManager().getCurrent() != null) {
            	getViewManager().getCurrent().onScreenSizeChange();
            }
        }
    }

    /**
     * The frame must be added to the window before findViewById on the activity can find
     * main_root.
     */
    protected void setupMainFrame() {
        mMainFrame = (MxMainFrameLayout) View.inflate(this, R.layout.main_frame,
                null);
        mTopContent = (FrameLayout) mMainFrame.findViewById(R.id.top_content);
        mBottomContent = (FrameLayout) mMainFrame
                .findViewById(R.id.bottom_content);
        mMainFrame.setContextMenuListener(this);
        addContentView(mMainFrame, PANEL_LAYOUT_PARAMS);
        FrameLayout topContent = (FrameLayout) mMainFrame.findViewById(R.id.top_content);
        topContent.setFocusableInTouchMode(true);

        // The menu and message bar are created before initMainMenu so the hook gets the menu that
        // showMenu will use.
        mMenu = createMxMenuImpl();
        mMesageBar = createMessageBarImpl();
        initMainMenu(mMenu);

        FrameLayout mainContent = (FrameLayout) mMainFrame
                .findViewById(R.id.main_content);
        mainContent.setFocusableInTouchMode(true);
        mClientViewContainer = createContainerImpl();
        // A container whose view is main_content itself is not added to main_content again.
        if (mClientViewContainer != null && mClientViewContainer.getView() != mainContent){
            mainContent.addView(mClientViewContainer.getView(),
                    PANEL_LAYOUT_PARAMS);
		}

        View mainRoot = findViewById(R.id.main_root);
        mainRoot.getViewTreeObserver().addOnGlobalLayoutListener(
                new GlobalLayoutListener(this, mainRoot));
    }

    /**
	 * 设置相应View的监听器
	 *
	 * mark用于标识相应View的ID
	 * v要设置监听器的View
	 * command 监听器动作
	 * listener处理事件回调
	 */
	public static void bindClickEvent(int mark, View v,int command,CommandHandler listener){
		// ClickListener keeps the command, the handler, the view and the mark.
		v.setOnClickListener(new ClickListener(command,listener,v,mark));
	}
	/**
	 * The action is passed on as the mark, with command 0.
	 */
	public static void bindTouchEvent(int action, View v,CommandHandler listener){
		bindClickEvent(action,v,0,listener);
	}
	

    public void setTopContentView(int resid) {
        // Inflates into the panel without clearing it, so repeated calls stack layouts. The View
        // overload replaces the contents instead.
        View.inflate(this, resid, mTopContent);
    }

    public void setBottomContentView(int resid) {
        View.inflate(this, resid, mBottomContent);
    }

    public FrameLayout getTopContentView() {
        return mTopContent;
    }

    public FrameLayout getBottomContentView() {
        return mBottomContent;
    }

    public void setTopContentView(View view) {
        mTopContent.removeAllViews();
        mTopContent.addView(view, PANEL_LAYOUT_PARAMS);
    }

    public void setBottomContentView(View view) {
        mBottomContent.removeAllViews();
        mBottomContent.addView(view, PANEL_LAYOUT_PARAMS);
    }

    /**
     * Called from setupMainFrame after mMainFrame is inflated. The default wraps the main_content
     * panel.
     */
    public ClientViewContainer createContainerImpl() {
        FrameLayout mainContent = (FrameLayout) mMainFrame.findViewById(R.id.main_content);
        return new FrameClientViewContainer(mainContent);
    }

    /**
     * With a null menu, showMenu does nothing, and isMenuShowing would dereference null.
     */
    protected MxMenu createMxMenuImpl() {
        return null;
    }

    /**
     * With a null message bar, getMxMessageBar throws IllegalStateException.
     */
    protected MessageBar createMessageBarImpl() {
        return null;
    }

    protected void showMenu() {
        if (mMenu != null) {
        // 目的是为了4.0上出现菜单的时候隐藏键盘
            if (AppConfig.sdkVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                InputMethodManager manager =(InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                View v = this.getCurrentFocus();
                // The keyboard is hidden only when the input method is active and a focused view
                // with a window token exists.
                if ((manager != null) && manager.isActive() && (v != null) && (v.getWindowToken() != null)) {
                    manager.hideSoftInputFromWindow(v.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
            mMenu.show();
        }
    }

    protected boolean isMenuShowing() {
        return mMenu.isShowing();
    }

    public MxMenu getMxMenu() {
        return mMenu;
    }

    public MessageBar getMxMessageBar(){
        if(mMesageBar == null){
            throw  new IllegalStateException("Message bar is not init.");
        }
        return mMesageBar;
    }

    public boolean isFullScreenMode() {
        return mFullScreenMode;
    }

    @Override
    public void onMxMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
        // Menu item clicks are routed through handleCommand with no source view.
        this.handleCommand(item.getCommandId(), null);
    }

    @Override
    public boolean onCreateMxContextMenu(MxContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens the menu on key up, and the event is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP)
            showMenu();
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CarModeManager.getInstance(this);
        CarModeManager.addListener(this);

        // While car mode is active, landscape overrides the saved orientation preference.
        if( CarModeManager.isCarAppMode() ) {
            setScreenOrientation( ScreenOrientation.Landscape );
        }else {
            setScreenOrientation(AppPreferences.getInstance().screenOrientation);
        }

        // The paused flag is cleared before onMxResume so the hook sees the activity as running.
        mActivityInPause = false;
        onMxResume();

        CarModeManager.showNoParkingDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CarModeManager.getInstance(this);
        CarModeManager.removeListener(this);

        if (!mActivityInPause) {
            mActivityInPause = true;
            onMxPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown dismisses the menu, flushes statistics, destroys the view manager and then
        // calls the onMxDestroy hook.
        super.onDestroy();
        if(mMenu != null) {
            mMenu.dismiss();
        }

        StatisticsManager.getInstance(getApplicationContext()).flush();
        mViewManager.destroy();
        onMxDestroy();
    }


    protected void onMxDestroy() {

    }

    protected void onMxPause() {

    }

    protected void onMxResume() {

    }

    public ViewManager<T> getViewManager() {
    	if (mViewManager == null) 
    		mViewManager = createViewManager();
        return mViewManager;
    }

    //get the current skin resource instance.
    public ThemeManager getSkinResource() {
        return ThemeManager.getInstance();
    }

    //@see android.app.Activity#getSharedPreferences(String, int)
    public SharedPreferences getMxSharedPreferences() {
        // Returns the default shared preferences of this activity's context.
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    protected void handTaskExcuteEvent(int id, int state, int process,
            Object result) {

    }
    
    protected void handleMessage(Message msg) {

    }
    
    public void sendMessage(int what) {
        // Obtaining the message from mNotifyHandler makes the handler its target.
        Message msg = mNotifyHandler.obtainMessage(what);
        mNotifyHandler.sendMessage(msg);
    }

    public void sendMessageDelayed(int what, long delay) {
        Message msg = mNotifyHandler.obtainMessage(what);
        mNotifyHandler.sendMessageDelayed(msg, delay);
    }

    public void removeMessage(int what) {
        // Removes every pending message with this code, including delayed ones.
        mNotifyHandler.removeMessages(what);
    }

    @Override
    public boolean handleCommand(int id, View view) {
        T widget = getViewManager().getCurrent();
        if (widget != null) {
            if (!widget.handleCommand(id, view))
                return handleDefaultCommand(id, view);
            else 
            	return true;
        } else 
            return handleDefaultCommand(id, view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
        boolean isCarMode = CarModeManager.isCarAppMode();
    	// Outside car mode, turning to landscape dismisses the menu and, if the hardware keyboard
    	// is hidden, enters full screen marked as not manual. Turning back to portrait cancels it.
    	// Full screen entered with fullScreen(true) survives the rotation, and changeSkin runs in
    	// every case.
    	if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !isCarMode) {
            if (mMenu != null) mMenu.dismiss();

    			if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
        			if (!isFullScreenMode()) {
        				fullScreen(false);
        			}
        		}
		}else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
				&& !isCarMode) {
			if (mManualFullscreen == false) {
				cancelFullScreen();
			}
    	}

        changeSkin();
    }

    @Override
    public void onMenuDismiss() {

    }

    public void showToastMessage(CharSequence msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClientViewChange(T newView) { }

    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back goes to the client view's history when it can go back and is consumed. Otherwise
        // the superclass handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && getViewManager().getCurrent() != null && getViewManager().getCurrent().canGoBack() ) {
            getViewManager().getCurrent().goBack();
            ret = true;
        }else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    public void onClientViewActivised(T widget) {
    }
    
    /**
     * Subclasses override this for commands that no client view handles. The default reports the
     * command as unhandled.
     */
    public boolean handleDefaultCommand(int action, View caller) {

    	return false;
	}
    public View getSearchComponentView() {
    	return null;
    }
    /**
     * Auto maps to the user's rotation setting. Any value other than Auto or Landscape falls to
     * portrait.
     */
    private void setScreenOrientation(ScreenOrientation orientation) {
        if (orientation == ScreenOrientation.Auto) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else if (orientation == ScreenOrientation.Landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    
    protected void changeSkin() {
        // A skin background goes on the frame, and the panels' own backgrounds are cleared so it
        // shows through them. Without a skin, all three views are painted white.
        if (ThemeManager.getInstance().hasSkinBackground()) {
        	Drawable skinContent = ThemeManager.getInstance().getSkinBackground();
        	mTopContent.setBackgroundDrawable(null);
        	mBottomContent.setBackgroundDrawable(null);
        	mMainFrame.setBackgroundDrawable(skinContent);
        } else {
        	mMainFrame.setBackgroundResource(R.drawable.white);
        	mTopContent.setBackgroundResource(R.drawable.white);
        	mBottomContent.setBackgroundResource(R.drawable.white);
        }
    }

    public void setManualFullscreen(Boolean manual) {
    	// The Boolean is unboxed, so a null argument throws NullPointerException.
    	mManualFullscreen = manual;
    }
    
    public Boolean getManualFullscreen() {
    	return mManualFullscreen;
    }

    public void onCarCertifiedResult(boolean blIsCertified) {

    }

    @Override
    public void onReceiveCarDriveStopping(boolean blIsStopped) {

    }

    @Override
    public void onReceiveCarParkingSwitch(boolean blIsOnParking) {

    }

    @Override
    public void onStartCarAppMode() {
        setScreenOrientation(ScreenOrientation.Landscape);
    }

    @Override
    public void onStopCarAppMode() {
        // Switches to Auto regardless of the saved preference. onResume applies the preference
        // again next time.
        setScreenOrientation(ScreenOrientation.Auto);
    }
}
