/*
 * Component whose value is the name of a View class inside the addon package. attach loads that
 * class through the package's own class loader and keeps a single instance.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.view.View;

/**
 * A "main_view" component: the value names a View class of the addon package, built with the
 * package's context on attach().
 */
public class AddonView extends AddonComponent {
	private View view;

	AddonView(Addon addon, String type, String value) {
		super(addon, type, value);
	}

	public void attach() {
		// The view is built at most once, and later calls keep the first instance.
		if (view != null) {
			return;
		}
		try {
			// CONTEXT_INCLUDE_CODE gives a context whose class loader sees the addon's code, and
			// AddonManager.init must have run first.
			Context context = AddonManager.getInstance().getContext().createPackageContext(addon.id,
					Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			// The class needs a public constructor that takes one Context. Any failure is printed
			// and leaves getView returning null.
			view = (View) context.getClassLoader().loadClass(value)
					.getConstructor(Context.class).newInstance(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public View getView() {
		return view;
	}
}
