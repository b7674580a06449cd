/*
 * Builds the main page's outer container. A GestureTouchView wraps the current client view, with a
 * floating toolbar pinned at the bottom, an optional add-on view on top, and a cover layer in the
 * activity's main content frame. Skin broadcasts, add-on changes and preference changes arrive
 * through receivers and observers registered in the constructor, which destroy removes.
 * updateLayerVisibility shows the cover and dismissLayer fades it, and both hand off to
 * HideLayerTask on the handler; the shared animating flag keeps a second fade from starting while
 * one runs.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mx.garralia.addons.Addon;
import com.mx.garralia.addons.AddonManager;
import com.mx.garralia.addons.AddonRegistry;
import com.mx.garralia.addons.AddonView;
import com.mx.garralia.appendix.R;
import com.mx.garralia.baseui.FloatToolbar;
import com.mx.garralia.preferences.AppPreferences;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastCenter;
import com.mx.braretro.ClientView;
import com.mx.braretro.ClientViewContainer;
import com.mx.braretro.MxActivity;
import com.mx.braretro.ThemeManager;
import com.mx.braretro.TouchInterceptor;
import com.mx.melrolin.ReflectUtils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 管理主页面最外层的view容器、遮盖层及工具栏
 */
public final class GestureOverlay implements ActionReceiver, ClientViewContainer, Observer {
	MxBrowserActivity activity;
	MxGestureView gestureView = null;
	public FloatToolbar toolbar;
	Drawable backgroundDrawable = null;
	/**
	 * Copied from preferences at construction and kept current by FloatToolbarObserver;
	 * GestureTouchView checks it before passing touches to the scroll detector.
	 */
	boolean gestureEnabled = false;
	/**
	 * True while a fade of the cover runs; dismissLayer sets it, and HideLayerTask or
	 * updateLayerVisibility clears it.
	 */
	boolean animating = false;
	private Handler handler = new Handler();
	/**
	 * One shared task object, so removeCallbacks can cancel whichever hide is pending.
	 */
	private Runnable hideTask = new HideLayerTask(this);
	private AddonView addonView = null;
	/**
	 * Starts false, so the refreshAddonView call in the constructor does nothing until
	 * setAddonViewEnabled(true).
	 */
	private boolean addonViewEnabled;
	private AddonGestureListener addonListener;
	private FloatToolbarObserver toolbarObserver;

	public GestureOverlay(MxBrowserActivity activity, TouchInterceptor interceptor) {
		this.activity = activity;
		BroadcastCenter.getInstance().registerReceiver("skin_broadcast", this);
		// Runs before gestureView exists, with a null intent, so no layer work happens and only
		// the skin drawable is loaded.
		handleSkinChange(null);
		this.gestureEnabled = AppPreferences.getInstance().gestureEnabled;

		addonListener = new AddonGestureListener(this);
		AddonManager.getInstance().addObserver(addonListener);
		MxGestureView view = new GestureTouchView(this, activity);
		gestureView = view;
		refreshAddonView();
		view.setTouchInterceptor(interceptor);
		view.setGestureListener(new OverlayGestureListener(this));

		FloatToolbar toolbarView = (FloatToolbar) View.inflate(activity, R.layout.mx_float_toolbar, null);
		BroadcastCenter.getInstance().registerReceiver("skin_broadcast", toolbarView);
		toolbarObserver = new FloatToolbarObserver(this, toolbarView);
		AppPreferences.getInstance().addObserver(toolbarObserver);
		this.toolbar = toolbarView;
		// The toolbar starts hidden; setContent later adds it at the bottom of the gesture view.
		toolbar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Takes the overlay and its toolbar off the app-wide receivers and observers; the activity
	 * calls it as it is destroyed.
	 */
	public final void destroy() {
		BroadcastCenter.getInstance().unregisterReceiver(this);
		BroadcastCenter.getInstance().unregisterReceiver(toolbar);
		AddonManager.getInstance().deleteObserver(addonListener);
		AppPreferences.getInstance().deleteObserver(toolbarObserver);
	}

	final void refreshAddonView(){
		// Only the first add-on registered for the gesture main view is used; when there is none,
		// the target view is cleared.
		if (addonViewEnabled) {
			ArrayList addonEntries = AddonRegistry.getInstance().getAddons("com.mx.app.gesture", "main_view");
			AddonView viewEntry = null;
			if (addonEntries != null && addonEntries.size() > 0) {
				viewEntry = (AddonView) addonEntries.get(0);
			}
			addonView = viewEntry;
			if (addonView != null) {
				addonView.attach();
				gestureView.setTargetView(addonView.getView());
			} else {
				gestureView.setTargetView(null);
				addonView = null;
			}
		}
	}

	@Override
	public final void onReceiveAction(Context context, Intent intent) {
		if (intent.getAction().equals("skin_broadcast")) {
			handleSkinChange(intent);
		}
	}
	
	public final void setPaintColor(int color){
		gestureView.setPaintColor(color);
	}

	public final void setAddonViewEnabled(boolean enabled){
		this.addonViewEnabled = enabled;
		gestureView.setGestureEnabled(enabled);
		refreshAddonView();
	}
	
	private void handleSkinChange(Intent intent) {
		if (intent != null) {
			// On a real skin broadcast with the layer on, the cover is shown and then faded from
			// 0.8 alpha over 2000 ms.
			if (AppPreferences.getInstance().layerEnabled) {
				this.updateLayerVisibility();
				this.dismissLayer(2000L, 0.8F);
			} else {
				this.dismissLayer(2000L, 0.1F);
			}
		}

		this.backgroundDrawable = ThemeManager.getInstance().getDrawable(R.drawable.bounds);
		if (this.gestureView != null) {
			this.gestureView.invalidate();
		}
	}

	/**
	 * Rebuilds the children on each call in a fixed order: client view, toolbar at the bottom,
	 * then the add-on view at full size, so later children draw above earlier ones.
	 */
	@Override
	public final void setContent(ClientView clientView) {
		this.gestureView.removeAllViews();
		this.gestureView.addView(clientView.getView(), MxActivity.PANEL_LAYOUT_PARAMS);
		clientView.getView().requestFocus();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		
		this.gestureView.addView(toolbar, params);
		if (addonView != null) {
			View featureView = addonView.getView();
			if (featureView != null) {
				gestureView.addView(featureView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
		}
		this.ensureLayer();
	}

	@Override
	public final View getView() {
		return this.gestureView;
	}

	/**
	 * The cover is found by the fixed id 100 inside the main content frame; it is created once, in
	 * the night-mode colour, and starts invisible.
	 */
	private void ensureLayer() {
		FrameLayout content = (FrameLayout) this.activity.getMainFrame().findViewById(R.id.main_content);
		View existing = content.findViewById(100);
		if (existing == null) {
			LinearLayout cover = new LinearLayout(this.activity);
			cover.setBackgroundColor(this.activity.getResources().getColor(R.color.night_mode_bg));
			cover.setId(100);
			content.addView(cover, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			cover.setVisibility(View.INVISIBLE);
			Log.i("layer", "Cover layer added");
		}
	}

	public final View getLayerView() {
		this.ensureLayer();
		return this.activity.getMainFrame().findViewById(100);
	}

	public final void updateLayerVisibility() {
		View layer = this.getLayerView();
		if (layer != null && AppPreferences.getInstance().layerEnabled) {
			// A running fade is cancelled through reflection before the cover is shown, and any
			// pending hide is dropped.
			if (layer.getAnimation() != null && this.animating) {
				try {
					ReflectUtils.invokeNoArgMethod(Animation.class, layer.getAnimation(), "cancel");
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}

			layer.setVisibility(View.VISIBLE);
			this.handler.removeCallbacks(this.hideTask);
			this.animating = false;
			Log.i("layer", "show layer :" + layer);
		}else {
			View hiddenLayer = this.getLayerView();
			if (hiddenLayer.getVisibility() != View.INVISIBLE) {
				if (hiddenLayer.getAnimation() != null && this.animating) {
					try {
						ReflectUtils.invokeNoArgMethod(Animation.class, hiddenLayer.getAnimation(), "cancel");
					}catch(Exception ex) {
						ex.printStackTrace();
					}
				}

				// Hiding goes through the handler, so it happens after the current call returns.
				this.handler.post(this.hideTask);
				Log.i("layer", "hide layer :" + hiddenLayer);
			}
		}
	}

	public final void dismissLayer(long duration, float fromAlpha) {
		View layer = this.getLayerView();
		// A fade starts only when none is running, the cover isn't invisible and the layer
		// preference is on. For example, dismissLayer(2000L, 0.8F) fades from 0.8 to 0 and hides
		// the cover after 2 s.
		if (layer != null && !this.animating && layer.getVisibility() != View.INVISIBLE) {
			if (AppPreferences.getInstance().layerEnabled) {
				this.animating = true;
				AlphaAnimation animation = new AlphaAnimation(fromAlpha, 0.0F);
				animation.setDuration(duration);
				layer.startAnimation(animation);
				// Removing first keeps an earlier scheduled hide from cutting this fade short.
				this.handler.removeCallbacks(this.hideTask);
				this.gestureView.invalidate();
				this.handler.postDelayed(this.hideTask, duration);
				Log.i("layer", "dismiss layer :" + layer);
			}

		}
	}

	public final void handleTouch(MotionEvent event) {
		this.gestureView.handleEvent(event);
	}

	public final ViewGroup getGestureView() {
		return this.gestureView;
	}

	@Override
	public final void update(Observable observable, Object data) {
		Addon addon = (Addon) data;
		if (addon.getId().equals("")) {
			;
		}
	}

	
}
