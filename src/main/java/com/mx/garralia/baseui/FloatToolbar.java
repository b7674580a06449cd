/*
 * A floating toolbar whose buttons each sit alone in a horizontal LinearLayout container, so a
 * button's position is its container's child index. addButton appends equal-width containers,
 * setButton restyles one that exists, and setButtonState passes a state to the base class's
 * applyButtonState. Positions 2 and 3 toggle together as navigation, and 5 as options. A Handler
 * drives auto-hide with messages delayed 3 s, and on skin_broadcast every button background is
 * reloaded.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mx.garralia.AppConfig;
import com.mx.garralia.appendix.R;
import com.mx.braretro.CommandHandler;
import com.mx.braretro.MxToolBar;
import com.mx.braretro.ThemeManager;

public class FloatToolbar extends MxToolBar {
	/**
	 * Only the first callback passed to addButton is stored here; each button's click listener
	 * keeps its own.
	 */
	private CommandHandler callback = null;

	public FloatToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Auto-hide messages must be posted and removed through this same handler for removeMessages
	 * to find them.
	 */
	Handler handler = new ToolbarAutoHideHandler(this);

	public final void setNavEnabled(boolean enabled) {
		// State 1 enables and 0 disables positions 2 and 3; an empty toolbar is skipped, since
		// setButtonState would reject those indexes.
		if (getChildCount() == 0) {
			return;
		}

		if (enabled) {
			setButtonState(2, 1);
			setButtonState(3, 1);
		} else {
			setButtonState(2, 0);
			setButtonState(3, 0);
		}
	}

	public final void setOptionEnabled(boolean enabled) {
		if (getChildCount() == 0) {
			return;
		}

		if (enabled)
			setButtonState(5, 1);
		else
			setButtonState(5, 0);
	}

	/**
	 * Each call queues another AUTO_HIDE message; earlier ones stay pending.
	 */
	public final void scheduleHide() {
		handler.sendMessageDelayed(handler.obtainMessage(ToolbarAutoHideHandler.AUTO_HIDE), 3000L);
	}

	/**
	 * Acts only while the toolbar is INVISIBLE, and then makes it visible. True schedules a hide
	 * in 3 s; false cancels pending AUTO_HIDE and RESTART_AUTO_HIDE_TASK messages.
	 */
	public final void setAutoHide(boolean autoHide) {
		if (getVisibility() != View.INVISIBLE) {
			return;
		}

		if (autoHide) {
			handler.sendMessageDelayed(handler.obtainMessage(ToolbarAutoHideHandler.AUTO_HIDE),
					3000L);
		} else {
			handler.removeMessages(ToolbarAutoHideHandler.AUTO_HIDE);
			handler.removeMessages(ToolbarAutoHideHandler.RESTART_AUTO_HIDE_TASK);
		}

		setVisibility(View.VISIBLE);
	}

	@Override
	protected final void initButtons() {
	}

	@Override
	public final void setButton(int position, int command, int iconResId,
			int bgResId, CommandHandler callback) {

		// Positions past the last container are ignored without error, whatever the debug setting.
		if (getChildCount() <= position) {
			return;
		}

		LinearLayout container = (LinearLayout) getChildAt(position);

		ImageButton button = (ImageButton) container.getChildAt(0);

		if (button == null) {
			throw new IllegalStateException("invalid button index:" + position);
		}

		button.setImageDrawable(ThemeManager.getInstance().getDrawable(iconResId));
		button.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(bgResId));
		button.setOnClickListener(new ToolbarCommandClickListener(this, callback, command));

		// Set on the base class to record that a button was configured through this path.
		buttonsConfigured = true;
	}

	@Override
	public final void addButton(int command, int iconResId, int bgResId, CommandHandler callback) {
		if (this.callback == null) {
			this.callback = callback;
		}

		// Width 0 with weight 1 gives every container an equal share of the toolbar width.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1;
		layoutParams.gravity = Gravity.CENTER;

		LinearLayout container = new LinearLayout(getContext());
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.CENTER);
		ImageButton newButton = new ImageButton(getContext());
		newButton.setImageDrawable(ThemeManager.getInstance().getDrawable(iconResId));
		newButton.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(bgResId));
		newButton.setOnClickListener(new ToolbarItemClickListener(this, callback, command));

		container.addView(newButton, buttonLayoutParams);

		addView(container, layoutParams);
	}

	@Override
	public final void setButtonState(int index, int state) {
		// Out-of-range indexes throw only when AppConfig's debugMode is on; otherwise the call
		// does nothing.
		if (index < 0 || index >= getChildCount()) {
			if (AppConfig.getInstance().debugMode) {
				throw new IllegalStateException("invalid button index:" + index);
			} else {
				return;
			}
		}

		LinearLayout container = (LinearLayout) getChildAt(index);
		ImageButton button = (ImageButton) container.getChildAt(0);

		if (button == null) {
			throw new IllegalStateException("invalid button index:" + index);
		}

		super.applyButtonState(button, state);
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		if (intent.getAction().equals("skin_broadcast")) {
			// Direct ImageView children get the float button background; any other child is
			// treated as a container, and its ImageView children, including the ImageButtons added
			// here, get it instead.
			for (int i = 0; i < getChildCount(); ++i) {
				View view = getChildAt(i);
				if (view instanceof ImageView) {
					view.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.tb_float_btn_bg));
				} else {
					ViewGroup linearLayout = (ViewGroup) view;
					for (int j = 0; j < linearLayout.getChildCount(); ++j) {
						if (linearLayout.getChildAt(j) instanceof ImageView) {
							linearLayout.getChildAt(j).setBackgroundDrawable(
									ThemeManager.getInstance().getDrawable(R.drawable.tb_float_btn_bg));
						}
					}

				}

			}

		}
	}
}
