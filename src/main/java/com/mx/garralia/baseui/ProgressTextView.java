/*
 * A LinearLayout holding one TextView that paints load progress across it: after the children are
 * drawn, a themed drawable covers the left part in proportion to progress over a maximum of 100.
 * startAnimation puts a themed animation in the text view's right compound drawable, and
 * stopAnimation removes it, with idle tracking whether it is in place. setTextView must come
 * before the animation methods, which both use the text view. Drawables are reloaded on each
 * skin_broadcast.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.appendix.R;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastCenter;
import com.mx.braretro.ThemeManager;
import com.mx.melrolin.ReflectException;
import com.mx.melrolin.ReflectUtils;

public class ProgressTextView extends LinearLayout implements ActionReceiver {

    private Drawable progressDrawable;
    private AnimationDrawable progressAnimation;

    /**
     * A float, so the percentage below divides without integer truncation.
     */
    private float progress = 0;
    private float maxProgress = 100.0f;
    /**
     * True while no animation is attached; stopAnimation acts only when this is false.
     */
    private boolean idle = true;

    TextView textView = null;

    public ProgressTextView(Context context) {
        super(context);
        init();
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        BroadcastCenter.getInstance().register("skin_broadcast", this);
        loadResources();
    }

    public final void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public final int getMaxProgress() {
        return (int) maxProgress;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        super.dispatchDraw(canvas);

        // Drawn after the children, so the bar lies over the text; for a drawing rect from 0 to
        // 400 and progress 25, percent is 0.25 and the bar ends at 100.
        if (progress > 0) {
            float percent = progress / maxProgress;

            Rect rect = new Rect();
            getDrawingRect(rect);

            int left = rect.left;
            int right = (int) (rect.right * percent) + left;

            progressDrawable.setBounds(rect.left, rect.top, right, rect.bottom);
            progressDrawable.draw(canvas);
        }
    }

    public final void setTextView(TextView textView) {

        // Only one text view is hosted; any child added earlier is removed.
        removeAllViews();

        this.textView = textView;
        this.textView.setSingleLine();
        this.textView.setBackgroundDrawable(null);
        setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        this.textView.setCompoundDrawablePadding(5);
        this.textView.setPadding(0, 0, 0, 0);
        addView(this.textView, params);

        OnTouchListener onTouchListener = null;
        try {
            // View has no getter for its touch listener, so the field is read by reflection; the
            // wrapper gets null when none was set or the read fails.
            onTouchListener = (OnTouchListener) ReflectUtils
                    .getFieldValue(
                            View.class,
                            this.textView, "mOnTouchListener");
        } catch (ReflectException e) {
            // Without the original listener there is nothing to chain to
        }
        this.textView.setOnTouchListener(new ProgressTouchListener(this,
                onTouchListener));

        // The wrapper gets the previous focus listener, or null if there was none.
        OnFocusChangeListener onFocusChangeListener = this.textView.getOnFocusChangeListener();
        this.textView.setOnFocusChangeListener(new ProgressFocusListener(this,
                onFocusChangeListener));
    }

    public final TextView getTextView() {
        return textView;
    }

    public final void startAnimation() {
        // Keeps the left, top and bottom compound drawables and puts the animation in the right
        // slot, sized to its intrinsic bounds.
        Drawable[] drawables = textView.getCompoundDrawables();
        textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0],
                drawables[1], progressAnimation, drawables[3]);
        progressAnimation.start();
        idle = false;

        InputMethodManager inputMethodManager = (InputMethodManager) getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
    }

    public final void stopAnimation() {

        if (!idle) {
            progressAnimation.stop();
            Drawable[] drawables = textView.getCompoundDrawables();
            textView.setCompoundDrawables(drawables[0], drawables[1], null,
                    drawables[3]);
            idle = true;
            // Resets progress without invalidate, so the bar disappears at the next redraw.
            progress = 0;
        }
    }

	private void loadResources() {

		progressDrawable = ThemeManager.getInstance().getDrawable(R.drawable.addr_progress_bg);
		progressAnimation = (AnimationDrawable) ThemeManager.getInstance().getAnimationDrawable(R.anim.addr_progress_anim);
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		if (intent.getAction().equals("skin_broadcast")) {

			// Only the stored drawables change; an animation already on the text view stays until
			// stopAnimation clears the right slot.
			loadResources();

		}
	}
}
