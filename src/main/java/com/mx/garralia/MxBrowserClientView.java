/*
 * Base client view for one browser page. It keeps the current URL and load progress, leaves the
 * real loading to a subclass through doLoadUrl, and reports page start, progress and finish to its
 * BrowserContext listener. Progress and finish are posted to the UI thread as runnables, while
 * page start is reported straight away on the calling thread. Links opened elsewhere do not touch
 * this view: they go out as an Intent addressed to MxBrowserActivity. The bottom and float
 * toolbars are filled from fixed item lists, and their item states are refreshed from history,
 * zoom support, full-screen mode and the toolbar-style preference after activation, on resume and
 * on a screen-size change.
 */
package com.mx.garralia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;

import com.mx.garralia.appendix.R;
import com.mx.garralia.baseui.FloatToolbar;
import com.mx.garralia.util.QueryParser;
import com.mx.garralia.preferences.AppPreferences;
import com.mx.braretro.ClientViewCallbacks;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;
import com.mx.braretro.MxContextMenu;
import com.mx.braretro.MxMenuItem;
import com.mx.braretro.MxToolBar;

import java.util.Hashtable;

public abstract class MxBrowserClientView extends MxClientView implements ViewHost, ClientViewCallbacks {

    private static final String      LOGTAG            = "MxBrowserClientView";

    /**
     * Static, so it is shared by every instance in the process: only the first view constructed
     * calls setupBottomToolbar from its constructor. Later rebuilds happen in
     * updateBottomToolbarStatus when the toolbar reports needsRebuild.
     */
    private static boolean           mToolbarInit      = false;

    /**
     * Each constant is a single bit, so they can be combined with | into the constructor's flag
     * argument, which is stored in the inherited mFlags.
     */
    public static final int          FLAG_SUPPORT_GATE           = 1 << 1;
    public static final int          FLAG_SUPPORT_COPY           = 1 << 2;
    public static final int          FLAG_SUPPORT_AS_BOOKMARK    = 1 << 3;
    public static final int          FLAG_SUPPORT_REFERSH        = 1 << 4;

    /**
     * loadUrl records mUrl before calling this, so getUrl already returns the new address while a
     * subclass is loading it.
     */
    protected abstract void doLoadUrl(String url);

    boolean                          mOffline            = false;
    protected String                         mUrl                = null;

    /**
     * Set to 0 by notifyLoadStart, to the reported value by notifyUpdateProgress and to 100 by
     * notifyLoadFinish, and read back through getLoadingProgress.
     */
    public int                               mLoadingProgress    = 0;

    BrowserContext                           mListener           = null;
    String                                   mAppId                  = null;


    /**
     * Everything after the first '?' is handed to QueryParser, and a URI without '?' hands it an
     * empty query. For example "a/b?x=1&y=2" passes "x=1&y=2". A null sUri throws
     * NullPointerException from indexOf.
     */
    public Hashtable<String, String> getQueryData(String sUri) {
        Hashtable<String, String> res = new Hashtable<String, String>();
        int n = sUri.indexOf('?');
        String query = (n >= 0) ? sUri.substring(n + 1) : "";
        QueryParser.parseQuery(query, res);
        return res;
    }

    public BrowserContext getClientViewListener() {
        return mListener;
    }

    public MxBrowserClientView(MxActivity<?> activity, BrowserContext listener) {
        this(activity, listener, 0);
    }

    /**
     * The bottom toolbar is set up here at most once per process, before mFlags is assigned; the
     * flag value is stored exactly as given.
     */
    public MxBrowserClientView(MxActivity<?> activity, BrowserContext listener, int flag) {
        super(activity);
        mListener = listener;

        if (!mToolbarInit) {
            setupBottomToolbar();
            mToolbarInit = true;
        }

        mFlags = flag;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    @Override
    public String getAppId() {
        return mAppId;
    }

    /**
     * The action is chosen in two steps: new tab or current tab first, then toForeground == false
     * replaces either choice with the background action. So (url, false, false) still ends as
     * OPEN_BG_IN_NEW. The Intent is addressed explicitly to MxBrowserActivity and carries a fixed
     * appid extra rather than this view's mAppId.
     */
    public void openNewUrl(String url, boolean isNewTab, boolean toForeground) {
        Intent it = null;
        
        if ( isNewTab ) {
            it = new Intent("com.mx.garralia.OPEN_IN_NEW");
        } else {
            it = new Intent("com.mx.garralia.OPEN_CURRENT");
        }
        
        if ( !toForeground) {
            it = new Intent("com.mx.garralia.OPEN_BG_IN_NEW");
        }
        
        it.setData(Uri.parse(url));
        it.putExtra("appid", "com.mx.garralia.local");        
        it.setClassName(getActivity(), MxBrowserActivity.class.getName());
        getActivity().startActivity(it);
    }

    /**
     * Defaults to opening in the foreground; the single-argument form below also opens in the
     * current tab.
     */
    public void openNewUrl(String url, boolean isNewTab) {
        openNewUrl(url, isNewTab, true);
    }

    public void openNewUrl(String url) {
        openNewUrl(url, false);
    }

    
    @Override
    public Bitmap getFavicon() {
        return null; 
    }

    @Override
    public String getTitle() {
        return getActivity().getResources().getString(R.string.view_title_default);
    }

    public void loadUrl(String aUrl) {
        mUrl = aUrl;
        doLoadUrl(aUrl);
    }
    
    /**
     * Nothing is stopped here: the listener is only told that loading ended, with true passed when
     * this view is not the active one.
     */
    @Override
    public void stopLoading() {
        BrowserContext listener = getClientViewListener();
        getUrl();
        listener.onLoadEnded(!isActive());    
    }
 
    @Override
    public String getUrl() {
        // Never returns null, so an unset URL, or a null one restored from a Bundle, reads as "".
        return mUrl == null ? "" : mUrl;
    }

    @Override
    public void reload() {
    }

    @Override
    public String toString() {
        return super.toString() + "@" + mUrl;
    }

    @Override
    public boolean isSelectTextMode() {
        return false;
    }

    @Override
    public void cancelSelectTextMode() {
    }

    @Override
    public void selectText() {
    }

    @Override
    public void zoomIn() {
    }

    @Override
    public void zoomOut() {
    }

    public boolean supportZoom() {
        return false;
    }

    /**
     * The field is written on the calling thread, and the rest of the update is queued on the UI
     * thread as a ProgressUpdateRunnable.
     */
    public void notifyUpdateProgress(int progress) {
        mLoadingProgress = progress;        
        getActivity().runOnUiThread(new ProgressUpdateRunnable(this, progress));
    }

    /**
     * Unlike progress and finish, the listener is called directly on the current thread, with
     * !isActive() passed as the background flag.
     */
    protected void notifyLoadStart() {
        mLoadingProgress = 0;
        
        getClientViewListener().onPageStarted(getUrl(), getFavicon(), !isActive());
    }

    /**
     * Progress is forced to 100 before PageFinishRunnable is queued, so getLoadingProgress already
     * reports completion before the runnable runs.
     */
    public void notifyLoadFinish() {
        mLoadingProgress = 100;
        getActivity().runOnUiThread(new PageFinishRunnable(this));
    }

    protected void onLoadFinish() {
    }

    @Override
    public void onScreenSizeChange() {
        updateToolbarStatus();
    }

    /**
     * Float toolbar first, then the bottom toolbar. Each looks up its own view and returns without
     * changes if the view is absent.
     */
    protected void updateToolbarStatus() {
        updateFloatToolbar();
        updateBottomToolbarStatus();
    }
    
    /**
     * Index 0 and 1 are the back and forward items added by setupBottomToolbar, and index 5 is the
     * full-screen item. The toolbar is rebuilt first when it asks for it, so these indices match
     * that layout.
     */
    protected void updateBottomToolbarStatus() {
        View view = getActivity().getMainFrame().findViewById(R.id.mx_tool_bar);
        if ( view != null ) {
            MxToolBar toolbar = (MxToolBar)view;
            if ( toolbar.needsRebuild() ) {
                setupBottomToolbar();
            }
            
            // bottom toolbar item states: 3 = enabled, 2 = disabled
            if (canGoBack()) {
                toolbar.setItemState(0, 3);
            } else {
                toolbar.setItemState(0, 2);
            }
            
            if (canForward()) {
                toolbar.setItemState(1, 3);
            } else {
                toolbar.setItemState(1, 2);
            }
            
            // In full-screen mode item 5 keeps the same command id but takes the close-fullscreen
            // icon.
            if ( getActivity().isFullScreenMode()) {
                toolbar.replaceItem(5, 32795, R.drawable.tb_float_close_fullscreen, R.drawable.tb_btn_bg, getActivity());
            }
        }
    }

    /**
     * Builds six items between beginUpdate and endUpdate: 0 back, 1 forward, 2 and 3 zoom, 4 home
     * or multiwindow, 5 full screen. These are the indices updateFloatToolbar sets states on.
     */
    protected void setupFloatToolbar() {
        MxToolBar toolbar = (MxToolBar) getActivity().findViewById(R.id.float_tool_bar);
        
        toolbar.beginUpdate();
        
        toolbar.clearItems();
        
        toolbar.addItem(32784, R.drawable.tb_float_btn_backward,R.drawable.tb_float_btn_bg, getActivity());
        toolbar.addItem(32785, R.drawable.tb_float_btn_forward,R.drawable.tb_float_btn_bg, getActivity());
        toolbar.addItem(32789, R.drawable.tb_float_zoom_in,R.drawable.tb_float_btn_bg, getActivity());
        toolbar.addItem(32790, R.drawable.tb_float_zoom_out,R.drawable.tb_float_btn_bg, getActivity());
        // Item 4 is picked from toolbarStyle at the time the list is built; style 2 gets the home
        // button.
        if (AppPreferences.getInstance().toolbarStyle == 2) {
            toolbar.addItem(32788, R.drawable.tb_btn_home,R.drawable.tb_float_btn_bg, getActivity());
        } else {
            toolbar.addItem(32848, R.drawable.tb_float_btn_multiwindow,R.drawable.tb_float_btn_bg, getActivity());
        }
        toolbar.addItem(32795, R.drawable.tb_float_btn_fullscreen,R.drawable.tb_float_btn_bg, getActivity());
        
        toolbar.endUpdate();
        
    }
    
    /**
     * Works only when the main frame holds the toolbar view. The item order gives back at 0,
     * forward at 1 and full screen at 5, which are the indices updateBottomToolbarStatus changes.
     */
    protected void setupBottomToolbar() {
        MxToolBar toolbar = (MxToolBar) getActivity().getMainFrame().findViewById(R.id.mx_tool_bar);
        if( toolbar != null ) {
            toolbar.clearItems();
            toolbar.addItem(32784, R.drawable.tb_float_btn_backward,R.drawable.tb_btn_bg, getActivity());
            toolbar.addItem(32785, R.drawable.tb_float_btn_forward,R.drawable.tb_btn_bg, getActivity());
            toolbar.addItem(32788, R.drawable.tb_btn_home,R.drawable.tb_btn_bg, getActivity());
            toolbar.addItem(32835, R.drawable.btn_bottom_refresh,R.drawable.tb_btn_bg, getActivity());
            toolbar.addItem(32816, R.drawable.tb_btn_main_menu, R.drawable.tb_btn_bg, getActivity());
            toolbar.addItem(32795, R.drawable.tb_float_btn_fullscreen,R.drawable.tb_btn_bg, getActivity());
            
            toolbar.endUpdate();
        }
    }
    
    /**
     * There are two state layouts. In normal mode with a toolbar style other than 2, only the zoom
     * items can be enabled. In full-screen mode or with style 2, back and forward follow history,
     * and items 4 and 5 are enabled. In both cases the toolbar is set to auto-hide at the end.
     */
    protected void updateFloatToolbar() {
        
        FloatToolbar toolbar = (FloatToolbar) getActivity().findViewById(R.id.float_tool_bar);
        if ( toolbar == null ) {
            return;
        }
        
        // float toolbar item states: 1 = enabled, 0 = disabled
        if (!getActivity().isFullScreenMode() && AppPreferences.getInstance().toolbarStyle != 2) {
           
            if (toolbar.needsRebuild()) {
                setupFloatToolbar();
            }

            // Zoom items are enabled only when this view's supportZoom (false here, and
            // overridable) and the zoomEnabled preference are both true.
            if ( supportZoom() && AppPreferences.getInstance().zoomEnabled) {
                toolbar.setItemState(2, 1);
                toolbar.setItemState(3, 1);
            } else {
                toolbar.setItemState(2, 0);
                toolbar.setItemState(3, 0);
            }
            
            toolbar.setItemState(0, 0);
            toolbar.setItemState(1, 0);
            
            toolbar.setItemState(4, 0);
            toolbar.setItemState(5, 0);

        } else {
            // Reached in full-screen mode or with toolbar style 2.
            if (toolbar.needsRebuild()) {
                setupFloatToolbar();
            }

            if ( supportZoom() && AppPreferences.getInstance().zoomEnabled) {
                toolbar.setItemState(2, 1);
                toolbar.setItemState(3, 1);
            } else {
                toolbar.setItemState(2, 0);
                toolbar.setItemState(3, 0);
            }
            
            if (canGoBack()) {
                toolbar.setItemState(0, 1);
            } else {
                toolbar.setItemState(0, 0);
            }
            
            if (canForward()) {
                toolbar.setItemState(1, 1);
            } else {
                toolbar.setItemState(1, 0);
            }
            
            toolbar.setItemState(4, 1);
            // The icon is replaced in both directions, so item 5 matches the current full-screen
            // state after every update.
            if ( getActivity().isFullScreenMode()) {
                toolbar.replaceItem(5, 32795, R.drawable.tb_float_close_fullscreen, R.drawable.tb_float_btn_bg,getActivity());
            } else {
                toolbar.replaceItem(5, 32795, R.drawable.tb_float_btn_fullscreen, R.drawable.tb_float_btn_bg,getActivity());
            }
            toolbar.setItemState(5, 1);
   
        }
        
        toolbar.setAutoHide(true);
       
    }

    @Override
    public boolean onCreateMxContextMenu(MxContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        return false;
    }

    /**
     * Every context-menu item is forwarded to the activity as a command by its id, with a null
     * argument.
     */
    @Override
    public void onMxMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
        item.getCommandId();        
        getActivity().handleCommand(item.getCommandId(), null);
    }

    @Override
    public void afterActive() {
        super.afterActive();

        updateToolbarStatus();
    }

    @Override
    public void setoffline(boolean flag) {
        mOffline = flag;
    }

    public boolean offline() {
        return false;
    }

    @Override
    public int getLoadingProgress() {
        return mLoadingProgress;
    }

    /**
     * Same toolbar refresh as afterActive and onScreenSizeChange.
     */
    @Override
    public void onResume() {
        updateToolbarStatus();
    }

    @Override
    public void onPause() {
    }


    /**
     * Each activation asks ProviderManager to open the default provider.
     */
    @Override
    public void onActive() {
        super.onActive();

        ProviderManager.getInstance().openProvider("provider://default");
    }

	@Override
	public boolean consumeUrl(CharSequence url) {
		return false;
    }
    
    /**
     * The URL is written under the "url" key, which restore reads back, before the superclass
     * saves its own state.
     */
    @Override
    public void saveState(Bundle outstate) {
        outstate.putString("url", mUrl);
        super.saveState(outstate);
    }

    /**
     * Only the URL is read back, and true is always returned; a missing key gives null, which
     * getUrl turns into "".
     */
    @Override
    public boolean restore(Bundle instate) {
        mUrl = instate.getString("url");
        return true;
    }

    /**
     * This view is first pushed onto the history the view manager keeps for it, and only then is
     * vh pushed onto the view manager.
     */
    public void redirect(ViewHost vh) {
        getActivity().getViewManager()
                    .getHistory(this)
                    .push(this);

        getActivity().getViewManager()
                    .push(vh);
    }

    public int getMxScrollX() {
        return getScrollX();
    }

    public int getMxScrollY() {
        return getScrollY();
    }
    
    /**
     * Starts as true; it is only stored here and read back through canPerformGesture.
     */
    private boolean mCanPerformGesture = true;
    public void setCanPerformGesture(boolean canPerformGesture) {
        mCanPerformGesture = canPerformGesture;
    }
    
    public boolean canPerformGesture() {
        return mCanPerformGesture;
    }
}
