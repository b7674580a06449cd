package com.mx.garralia.navigation;

import android.content.Context;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.mx.garralia.appendix.R;
import com.mx.braretro.ClientViewCallbacks;
import com.mx.braretro.MxContextMenu;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.MxMenuItem;

/// Subclass of WebView used to show a web page in the navigation view.
final class NavWebView extends WebView implements
    View.OnLongClickListener, ClientViewCallbacks
{
    /// Reference to the navigation page, which we can use to implement
    /// several of the required methods.
    final MxWebNavigationView navigationView;
    
    /**
     * Keeps the navigation page so the menu and touch handlers can reach its activity and open
     * urls.
     */
    public NavWebView(
        final MxWebNavigationView parent, final Context context)
    {
        super(context);
        navigationView = parent;
    }
    
    /// Override of OnLongClickListener.onLongClick().
    /// Consumes every long click.
    @Override
    public final boolean onLongClick(final View view)
    {
        // Returning true marks every long click as handled, so no other long-click handling runs
        // for this view.
        return true;
    }
    
    /// Override of View.getContextMenuInfo().
    /// Returns the extended info structure for a context menu.
    @Override
    protected final ContextMenu.ContextMenuInfo getContextMenuInfo() {
        /// Create our extended info object.
        HitTestResultInfo info = new HitTestResultInfo(this);
        
        /// Obtain the hit test info at the time this is called.
        info.hitTestResult = getHitTestResult();
        
        /// Return the extended menu info.
        return info;
    }
    
    /// Override of View.dispatchTouchEvent().
    /// Lets the activity handle touch events first.
    @Override
    public final boolean dispatchTouchEvent(final MotionEvent ev) {
        // The activity sees each touch first; the web view gets the event only when the activity
        // returns false, and true is reported either way.
        if (navigationView.getActivity().onTouchEvent(ev)==false)
                return super.dispatchTouchEvent(ev);
        return true;
    }
    
    /// Override of ClientViewCallbacks.onCreateMxContextMenu().
    @Override
    public final boolean onCreateMxContextMenu(
        final MxContextMenu menu, final View view,
        final ContextMenu.ContextMenuInfo menuInfo)
    {
        MxMenuInflater menuInflater =
            new MxMenuInflater(navigationView.getActivity());
        
        /// Obtain the hit test information from the menuInfo.
        HitTestResultInfo contentInfo = (HitTestResultInfo)menuInfo;
        
        /// The hit test may not have produced a result.
        HitTestResult hitInfo = contentInfo.hitTestResult;
        // With no hit test result the menu is left empty, but the call still reports success.
        if (hitInfo == null) {
            return true;
        }
        
        int type = hitInfo.getType();
        // Only links get menu items; every other hit type leaves the menu empty.
        if (type == HitTestResult.SRC_ANCHOR_TYPE) {
            menuInflater.inflate(R.xml.nav_web_contextmenu_link, menu);
        }
        
        return true;
    }
    
    /// Override of ClientViewCallbacks.onMxMenuItemClick().
    @Override
    public final void onMxMenuItemClick(
        MxMenuItem menuItem, ContextMenu.ContextMenuInfo info)
    {
        // Null info or a null hit result leaves extra null, so every case below does nothing.
        HitTestResultInfo contentInfo = (HitTestResultInfo)info;
        HitTestResult hitInfo =
            (contentInfo == null) ? null : contentInfo.hitTestResult;
        String extra = (hitInfo == null) ? null : hitInfo.getExtra();
         
        switch(menuItem.getItemId()) {
        case R.id.open_newtab_context_menu_id: {
            if (TextUtils.isEmpty(extra) == false) {
                navigationView.openNewUrl(extra, true);
            }
            break;
        }
        case R.id.open_newtab_background_context_menu_id: {
            if (TextUtils.isEmpty(extra) == false) {
                navigationView.openNewUrl(extra, true, false);
                Toast.makeText(
                    navigationView.getActivity(),
                    R.string.open_url_in_background_tip, Toast.LENGTH_SHORT).
                    show();
            }
            break;
        }
        case R.id.open_newtab_wap_open: {
            if (TextUtils.isEmpty(extra) == false) {
                navigationView.openNewUrl(extra + "&_gate_=_mygate_", true);
            }
            break;
        }
        case R.id.add_quick_open: {
            // The link serves as both title and url; addQuickDial itself shows a toast when the
            // url is already present.
            if (TextUtils.isEmpty(extra) == false)
                QuickDialDb.addQuickDial(getContext(),
                                         extra, extra);
            break;
        }
        default:
            break;
        }
    }
}
