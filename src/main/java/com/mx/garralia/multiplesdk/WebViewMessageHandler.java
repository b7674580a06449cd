/*
 * Runs client view actions on the handler's thread, chosen by message.what. Code 102 acts on a
 * link URL according to the context menu id in arg1. Code 103 re-checks the side toolbar's
 * visibility or position. Code 104 switches the toolbar to read mode and posts an event. Unknown
 * codes and menu ids are ignored.
 */
package com.mx.garralia.multiplesdk;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.mx.garralia.EventCenter;
import com.mx.garralia.appendix.R;
import com.mx.garralia.preferences.AppPreferences;
import com.mx.garralia.util.BrowserUtils;

final class WebViewMessageHandler extends Handler {
    final MxWebClientView view;

    WebViewMessageHandler(MxWebClientView clientView) {
        this.view = clientView;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 102:
                // The URL comes from the message's data bundle under "url"; a missing or empty
                // value ends handling before arg1 is looked at.
                String url = (String) message.getData().get("url");
                if (url == null || url.length() == 0) {
                    return;
                }
                switch (message.arg1) {
                    case R.id.open_newtab_context_menu_id:
                        if (!TextUtils.isEmpty(url)) {
                            // The two-argument form; the background choice below adds false as a
                            // third argument.
                            this.view.openNewUrl(url, true);
                            return;
                        }
                        return;
                    case R.id.open_newtab_background_context_menu_id:
                        if (!TextUtils.isEmpty(url)) {
                            this.view.openNewUrl(url, true, false);
                            Toast.makeText(this.view.getActivity(), R.string.open_url_in_background_tip, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        return;
                    case R.id.open_newtab_wap_open:
                        if (!TextUtils.isEmpty(url)) {
                            // Appends the gate mark as it is, with its "&" even where the URL has no query.
                            this.view.openNewUrl(url + MxWebClientView.GATE_MARK, true);
                            return;
                        }
                        return;
                    case R.id.copy_link_context_menu_id:
                        // The copied URL is confirmed by a toast from the activity.
                        BrowserUtils.copyToClipboard(this.view.getContext(), url);
                        this.view.getActivity().showToastMessage(this.view.getResources().getText(R.string.copied_to_clipboard));
                        return;
                    default:
                        return;
                }
            case 103:
                // Outside landscape, only visibility changes: shown in full screen mode,
                // hidden otherwise.
                if (BrowserUtils.getScreenOrientation(this.view.getContext()) != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && this.view.mSideToolbar != null) {
                    if (this.view.getActivity().isFullScreenMode()) {
                        this.view.mSideToolbar.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        // Invisible, so the toolbar keeps its layout space.
                        this.view.mSideToolbar.setVisibility(View.INVISIBLE);
                        return;
                    }
                } else if (AppPreferences.getInstance().sideToolbarEnabled && this.view.mSideToolbar != null) {
                    // Example: toolbar height 120, web view height 800 and saved Y 750 give 870 >
                    // 800, so Y becomes 680 and is stored for the current orientation. A saved Y
                    // of 600 gives 720 and changes nothing.
                    int toolbarHeight = AppPreferences.getInstance().sideToolbarHeight;
                    int height = this.view.mWv.getHeight();
                    int savedY = 0;
                    // Landscape and portrait keep separate saved positions, each with its own
                    // preference field and key.
                    if (BrowserUtils.getScreenOrientation(this.view.getContext()) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        savedY = AppPreferences.getInstance().pageLandscapeUpdownY;
                    } else {
                        savedY = AppPreferences.getInstance().pageUpdownY;
                    }
                    // Keep the side toolbar inside the visible web view area.
                    if (savedY + toolbarHeight > height) {
                        // The corrected Y is kept on the view and also written to the in-memory
                        // preference field and its stored key, so the next read starts from the
                        // corrected value.
                        this.view.saveY = height - toolbarHeight;
                        if (BrowserUtils.getScreenOrientation(this.view.getContext()) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            savedY = this.view.saveY;
                            AppPreferences appPreferences = AppPreferences.getInstance();
                            appPreferences.pageLandscapeUpdownY = savedY;
                            appPreferences.putInt("page_landscape_updown_y", savedY);
                        } else {
                            savedY = this.view.saveY;
                            AppPreferences appPreferences = AppPreferences.getInstance();
                            appPreferences.pageUpdownY = savedY;
                            appPreferences.putInt("page_updown_y", savedY);
                        }
                        // The old page control view, if present, is removed before
                        // setupSideToolbar is called.
                        View pageControl = this.view.findViewById(R.id.page_control);
                        if (pageControl != null) {
                            this.view.removeView(pageControl);
                        }
                        this.view.setupSideToolbar();
                        return;
                    }
                    return;
                } else {
                    return;
                }
            case 104:
                // The event is sent only after the read-mode change.
                this.view.changeToolbarReadmode();
                EventCenter.getInstance().sendEvent(524288);
                return;
            default:
                return;
        }
    }
}
