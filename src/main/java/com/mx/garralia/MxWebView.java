/*
 * WebView subclass that hides the built-in zoom controls when it is built, passes a next-page link
 * found in the page on to its parent on the UI thread, and sends page-position broadcasts on
 * scrolling when either page up/down preference is on. The zoom controls are reached by
 * reflection: the controller through getZoomButtonsController, and on SDK 4 and below the overview
 * button field, plus the fit-page button field on SDK 3 and below. The fields atBottom, lowerZone
 * and topEligible hold scroll state between events, so the not-bottom, top and not-top broadcasts
 * go out once per crossing instead of on every scroll.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ZoomButtonsController;

import com.mx.garralia.preferences.AppPreferences;
import com.mx.braretro.BroadcastCenter;
import com.mx.cyvonor.JsObjNextPage;
import com.mx.melrolin.ReflectException;
import com.mx.melrolin.ReflectUtils;

/**
 * MxWebView 为 WebView 类包装
 */
public class MxWebView extends WebView implements JsObjNextPage.NextPageListener {

    public MxWebView(Context context) {
        super(context);
        initZoomControls();
    }

    public MxWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initZoomControls();
    }

    /**
     * Removing the zoom listener, then hiding and disabling the controls, leaves no usable zoom
     * buttons. A failed lookup returns null and that step is skipped.
     */
    private void initZoomControls() {
        ZoomButtonsController zoomCtl = findZoomController();

        if (zoomCtl != null) {
            zoomCtl.setOnZoomListener(null);
            zoomCtl.getZoomControls().setVisibility(View.GONE);
            zoomCtl.getZoomControls().setEnabled(false);
        }

        if (AppConfig.sdkVersion <= 4) {
            hideZoomButton("mZoomOverviewButton");
            if (AppConfig.sdkVersion <= 3) {
                hideZoomButton("mZoomFitPageButton");
            }
        }
    }
    
    /**
     * If the reflective read fails, image stays null and nothing happens. Otherwise the button is
     * disabled and its drawable and background are made fully transparent (alpha 0); the button is
     * not removed.
     */
    private void hideZoomButton(String name) {
        ImageView image = null;
        try {
            image = (ImageView) ReflectUtils.getFieldValue(WebView.class, MxWebView.this, name);
        } catch (ReflectException e) {
            image = null;
        }

        if (image != null) {
            image.setEnabled(false);
            if (image.getDrawable() != null)
                image.getDrawable().setAlpha(0);
            if (image.getBackground() != null)
                image.getBackground().setAlpha(0);
        }
    }

    /**
     * Every exception from the reflective call is swallowed, so callers get null when the method
     * is missing or fails.
     */
    private ZoomButtonsController findZoomController() {
        ZoomButtonsController zoomCtl = null;

        try {
            zoomCtl = (ZoomButtonsController) ReflectUtils.invokeMethod(WebView.class, MxWebView.this,
                    "getZoomButtonsController", new Class[] {}, new Object[] {});
        } catch (ReflectException e) {
        } catch (Exception e) {
        }

        return zoomCtl;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    

    public void resetScrollState() {
    }

    /**
     * The page's "nextpage" object reports here (JavaScript thread); the link goes on, on the UI
     * thread, to the client view that holds this view.
     */
    @Override
    public void onFoundNextPage(final String url) {
        // The parent is checked when the runnable runs, not when the link is reported; a parent
        // that is not a NextPageListener never receives the link.
        post(new Runnable() {
            @Override
            public void run() {
                if (getParent() instanceof JsObjNextPage.NextPageListener) {
                    ((JsObjNextPage.NextPageListener) getParent()).onFoundNextPage(url);
                }
            }
        });
    }

    //Used for '[Page Bottoming / Return to the Top]' function
    private int atBottom = 0; // Monitor whether at the bottom
    /**
     * Starts at 1, so the first scroll at or beyond 200 pixels sends NOTTOP even when no top
     * broadcast was sent before it.
     */
    private int lowerZone = 1; // Monitor whether in the below area
    private boolean topEligible = true;  // Monitor whether meet the conditions of the page top.
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // In pagechange events, determine whether the current page is at the
        // bottom, if so, send a broadcast.
        AppPreferences preferences = AppPreferences.getInstance();
        boolean pageUpDown = preferences.pageUpDownEnabled;
        boolean pageUpDownBottom = preferences.pageUpDownBottomEnabled;
        if (pageUpDown || pageUpDownBottom) {
            // Content pixels still below the visible area: content height scaled by zoom, minus
            // the view's bottom edge. Example: 2000 content pixels at scale 1.5 give 3000; with a
            // height of 800 and scrollY of 2200 the result is 0, so the page counts as at the
            // bottom. The int cast truncates, and only an exact 0 counts.
            int contentScrollY = (int) (getContentHeight() * getScale() - (getHeight() + getScrollY()));
            // Current page view is at the bottom
            if (contentScrollY == 0) {
                // This broadcast is sent on every scroll event while the result is 0; only the
                // not-bottom broadcast below is limited to one send, through atBottom.
                Intent intentPageTop = new Intent("com.mx.garralia.PAGE_UPDOWN_GOTOP");
                BroadcastCenter.getInstance().send(intentPageTop);
                atBottom = 1;
            } else if (atBottom == 1) {
                // Sent once, on the first scroll away from the bottom, because atBottom is reset
                // to 0 right after.
                Intent intentNotBottom = new Intent("com.mx.garralia.PAGE_UPDOWN_NOTBOTTON");
                BroadcastCenter.getInstance().send(intentNotBottom);
                atBottom = 0;
            }

            // Page is within 200px of the top
            int scrollY = getScrollY();
            // topEligible is cleared after sending, so this goes out once each time the page
            // enters the top 200 pixels. It is set again only after the page leaves that zone.
            if (scrollY < 200 && topEligible) {
                Intent intentPageBottom = new Intent("com.mx.garralia.PAGE_UPDOWN_GOBOTTON");
                BroadcastCenter.getInstance().send(intentPageBottom);
                lowerZone = 1;
                topEligible = false;
            }
            
            //leaving the top zone
            if (scrollY >= 200 && lowerZone==1) {
                // Clearing lowerZone stops this broadcast from repeating while the page stays past
                // 200 pixels. Setting topEligible again lets the top broadcast fire on the next
                // return.
                Intent intentNotTop = new Intent("com.mx.garralia.PAGE_UPDOWN_NOTTOP");
                BroadcastCenter.getInstance().send(intentNotTop);
                lowerZone = 0;
                topEligible = true;
            } 
        }
        
    }
}
