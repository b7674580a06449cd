/*
 * Horizontal bar of ImageButtons, each bound to a command and a CommandHandler. Icons and
 * backgrounds come from ThemeManager, and their resource ids are kept in the button's tag so a
 * skin broadcast can load them again. The add, replace and state variants all forward to
 * addButton, setButton and setButtonState. The buttonsConfigured flag is cleared by every
 * structural change and set only by endUpdate. needsRebuild exposes it, so the owner knows whether
 * to lay the buttons out again.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * A bar of image buttons; a click sends the button's command to its handler. Buttons are
 * addressed by index. State values: bit 1 set (1, 3) is enabled, clear (0, 2) is disabled.
 * needsRebuild() tells that the buttons were cleared, reset, replaced or added outside a build
 * (beginUpdate ... endUpdate), so the owner should lay them out again.
 */
public class MxToolBar extends LinearLayout implements ActionReceiver {
    /**
     * True only from endUpdate until the next add, setButton, clearItems, reset or beginUpdate.
     */
    protected boolean buttonsConfigured = false;

    public MxToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initButtons runs from the constructor, so an override runs before the subclass's own
        // field initialisers.
        initButtons();
    }

    protected void initButtons() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    private ImageButton newButton(int command, int iconRes, int bgRes, CommandHandler handler) {
        ImageButton button = new ImageButton(getContext());
        // New buttons get the same binding as setButton applies to existing ones, so both paths
        // keep the tag and listener in step.
        bind(button, command, iconRes, bgRes, handler);
        return button;
    }

    private void bind(ImageButton button, final int command, int iconRes, int bgRes, final CommandHandler handler) {
        button.setImageDrawable(ThemeManager.getInstance().getDrawable(iconRes));
        button.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(bgRes));
        // The tag stores {iconRes, bgRes}; onReceiveAction reads index 0 as the icon and index 1
        // as the background, so the order matters.
        button.setTag(new int[] {iconRes, bgRes});
        // Replaces any earlier listener, so a rebound button sends only its new command; handler
        // must not be null, because it is called on each click.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.handleCommand(command, v);
            }
        });
    }

    /** Adds a button at the end, sharing the width equally with the others. */
    public void addButton(int command, int iconRes, int bgRes, CommandHandler handler) {
        addButton(getChildCount(), command, iconRes, bgRes, handler);
    }

    /** Adds a button at position (clipped to the button count). */
    public void addButton(int position, int command, int iconRes, int bgRes, CommandHandler handler) {
        // A position past the end appends: with 3 buttons, position 7 inserts at 3. Width 0 with
        // weight 1 gives every such button an equal share of the bar.
        addView(newButton(command, iconRes, bgRes, handler), Math.min(position, getChildCount()),
                new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Even inside beginUpdate and endUpdate this clears the flag; endUpdate sets it again at
        // the end of the batch.
        buttonsConfigured = false;
    }

    /** Adds a button at the end widthPx wide with that layout weight. */
    public void addButton(int command, int iconRes, int bgRes, CommandHandler handler, float weight, int widthPx) {
        // Here the width is widthPx plus a share of any spare space in proportion to weight,
        // unlike the equal-share overloads.
        addView(newButton(command, iconRes, bgRes, handler), new LayoutParams(widthPx, LayoutParams.WRAP_CONTENT, weight));
        buttonsConfigured = false;
    }

    public void addItem(int command, int iconRes, int bgRes, CommandHandler handler) {
        addButton(command, iconRes, bgRes, handler);
    }

    /** Gives the button at index another command and look; an index past the buttons is ignored. */
    public void setButton(int index, int command, int iconRes, int bgRes, CommandHandler handler) {
        // An index outside 0 to count-1 is ignored and leaves the flag as it was.
        if (index >= 0 && index < getChildCount()) {
            bind((ImageButton) getChildAt(index), command, iconRes, bgRes, handler);
            buttonsConfigured = false;
        }
    }

    public void replaceItem(int index, int command, int iconRes, int bgRes, CommandHandler handler) {
        setButton(index, command, iconRes, bgRes, handler);
    }

    public void setButtonState(int index, int state) {
        if (index >= 0 && index < getChildCount()) {
            applyButtonState((ImageButton) getChildAt(index), state);
        }
    }

    public void setItemState(int index, int state) {
        setButtonState(index, state);
    }

    public void setState(int index, int state) {
        setButtonState(index, state);
    }

    /** A disabled button takes no clicks and shows its icon faded. */
    protected void applyButtonState(ImageButton button, int state) {
        // Only the lowest bit is read: state 2 gives 2 & 1 = 0, disabled; state 3 gives 1,
        // enabled.
        boolean enabled = (state & 1) != 0;
        button.setEnabled(enabled);
        // Alpha on a 0 to 255 scale: 255 is fully opaque, and 80 leaves the icon visibly faded.
        button.setImageAlpha(enabled ? 255 : 80);
    }

    public void beginUpdate() {
        // Starts a batch; needsRebuild reports true until endUpdate.
        buttonsConfigured = false;
    }

    public void endUpdate() {
        // Marks the buttons as laid out and asks for a new layout pass, so the batch of changes
        // shows together.
        buttonsConfigured = true;
        requestLayout();
    }

    public void clearItems() {
        // Removing the views also drops their listeners, so earlier handlers get no more commands
        // from them.
        removeAllViews();
        buttonsConfigured = false;
    }

    /** The buttons are laid out again by their owner on its next update. */
    public void reset() {
        buttonsConfigured = false;
    }

    public boolean needsRebuild() {
        return !buttonsConfigured;
    }

    /** On "skin_broadcast" the buttons take the new skin's drawables. */
    @Override
    public void onReceiveAction(Context context, Intent intent) {
        if ("skin_broadcast".equals(intent.getAction())) {
            // Only ImageButtons carrying the int[] tag from bind are reskinned; any other child
            // view is left alone.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof ImageButton && child.getTag() instanceof int[]) {
                    int[] res = (int[]) child.getTag();
                    ((ImageButton) child).setImageDrawable(ThemeManager.getInstance().getDrawable(res[0]));
                    child.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(res[1]));
                }
            }
        }
    }
}
