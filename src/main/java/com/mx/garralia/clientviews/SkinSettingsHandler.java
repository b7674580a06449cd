/*
 * Refreshes the skin list when SkinIconLoaderTask reports a loaded icon with message 1; all other
 * messages are ignored.
 */
package com.mx.garralia.clientviews;

import android.os.Handler;
import android.os.Message;

final class SkinSettingsHandler extends Handler {
	final MxSkinSettingsClientView skinView;

	SkinSettingsHandler(MxSkinSettingsClientView skinView) {
		this.skinView = skinView;
	}

	@Override
	public final void handleMessage(Message message) {
		if (message.what == 1)
			skinView.skinAdapter.notifyDataSetChanged();
	}
}
