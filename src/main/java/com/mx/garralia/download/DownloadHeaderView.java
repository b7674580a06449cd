package com.mx.garralia.download;

import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;

/**
 * Client view that holds the download activity's content view.
 */
final class DownloadHeaderView extends MxClientView {

	
    /**
     * createContentView runs here, so the activity must be able to build its view when this is
     * constructed.
     */
    public DownloadHeaderView(DownloadActivity activity, MxActivity mxActivity) {
        super(mxActivity);
    	this.activity = activity;
        addView(activity.createContentView());
    }
    
    final DownloadActivity activity;
}
