/*
 * Client view for the download screen. It inflates the new-task layout and adds it as its only
 * child, after painting its own background. In night mode the background is a fixed drawable from
 * the app's resources; otherwise it is the list background resolved through the current skin's
 * resources from ThemeManager.
 */
package com.mx.garralia.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.mx.garralia.appendix.R;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.garralia.preferences.AppPreferences;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;
import com.mx.braretro.ThemeManager;

final class DownloadContentView extends MxClientView {

	final DownloadActivity owner;
	
    public DownloadContentView(DownloadActivity owner, Context context, MxActivity mxActivity) {
    	super(context, mxActivity);

        this.owner = owner;
        // Inflating with a null parent drops the layout root's own layout_ attributes, so addView
        // gives it default parameters.
        View content = ((LayoutInflater) mxActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.download_new_task_view, null);
        if (AppPreferences.getInstance().nightMode) {
            BackgroundHelper.setBackground(getResources(),
                    R.drawable.list_bg_night, this);
        } else {
            BackgroundHelper.setBackground(ThemeManager.getInstance()
                    .getSkinResources(), ThemeManager.getInstance().getSkinResourceId(
                    R.drawable.list_bg), this);
        }
        addView(content);
    }
}
