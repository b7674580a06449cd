/*
 * Horizontal tab strip: a weighted scroll area holding one cell per tab, followed by a fixed add
 * button. Cells are addressed by their index in the tabs row, and current tracks the highlighted
 * one; addTab and removeTab shift it so it keeps pointing at the same tab. The panel is the click,
 * long-click and menu callback for every cell and button. Among the methods that change indexes,
 * only selectTab and removeTab tell TabPanelListener, while setCurrent, addTab and clear only
 * change the strip.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.text.TextUtils;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.appendix.R;
import com.mx.braretro.ClientViewCallbacks;
import com.mx.braretro.CommandHandler;
import com.mx.braretro.MxContextMenu;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.MxMenuItem;

/**
 * The tab strip: one cell per tab (title and close button) in a scrolling row, then an add button.
 * A tap selects, a long press selects and opens the tab menu, whose items go to the callback.
 */
public class TabPanel extends LinearLayout implements ClientViewCallbacks, View.OnClickListener,
        View.OnLongClickListener {
    private final TabPanelListener listener;
    private CommandHandler callback;
    private final LinearLayout tabs;
    private final TextView addButton;
    /**
     * Index of the highlighted cell, or -1 when there is none.
     */
    private int current = -1;

    public TabPanel(Context context, TabPanelListener listener) {
        super(context);
        this.listener = listener;
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        tabs = new LinearLayout(context);
        scroll.addView(tabs, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Zero width with weight 1 lets the scroll area take all the space the add button leaves.
        addView(scroll, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        addButton = newButton(R.string.tab_add);
        addView(addButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private TextView newButton(int text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setMinWidth(getResources().getDimensionPixelSize(R.dimen.tb_tab_button_width));
        button.setBackgroundResource(R.drawable.tab_btn_bg);
        // Every button, the add button and each close button alike, is routed to this panel's
        // onClick.
        button.setOnClickListener(this);
        return button;
    }

    public final void setCallback(CommandHandler callback) {
        this.callback = callback;
    }

    public final void clear() {
        // Cells are removed without asking the listener, unlike in removeTab.
        tabs.removeAllViews();
        current = -1;
    }

    public final void addTab(String title, boolean select) {
        addTab(title, select, getCount());
    }

    /**
     * Inserts a cell and marks it current when select is true; the caller shows the view.
     */
    public final void addTab(String title, boolean select, int index) {
        // Out-of-range indexes are clamped: -3 inserts first and 99 appends.
        index = Math.max(0, Math.min(index, getCount()));
        LinearLayout tab = new LinearLayout(getContext());
        tab.setGravity(Gravity.CENTER_VERTICAL);
        TextView titleView = new TextView(getContext());
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        tab.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        tab.addView(newButton(R.string.tab_close), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        tab.setOnClickListener(this);
        tab.setOnLongClickListener(this);
        tabs.addView(tab, index, new LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.tb_tab_width), LayoutParams.MATCH_PARENT));
        updateTitle(title, index);
        // A cell inserted at or before the current one pushes it right, so the same tab stays
        // current: with current 1, inserting at 0 makes it 2.
        if (index <= current) {
            current++;
        }
        // Without select this only repaints; with current -1, no cell is highlighted.
        setCurrent(select ? index : current);
    }

    public final void setCurrent(int index) {
        current = index;
        // Any index outside the row, -1 included, leaves every cell plain, and the listener is not
        // told.
        for (int i = 0; i < getCount(); i++) {
            tabs.getChildAt(i).setBackgroundResource(i == index ? R.drawable.tab_bg_current
                    : R.drawable.tab_bg_normal);
        }
    }

    public final int getCurrent() {
        return current;
    }

    public final int getCurrentIndex() {
        return getCurrent();
    }

    public final int getCount() {
        return tabs.getChildCount();
    }

    /**
     * Closes the tab through the listener; the cell goes only when the listener closed it. The
     * tab after it (or the new last one) becomes current.
     */
    public final void removeTab(int index) {
        // The listener decides whether the tab closes; a false answer keeps the cell and the
        // current index.
        if (index < 0 || index >= getCount() || !listener.closeTabAt(index)) {
            return;
        }
        tabs.removeViewAt(index);
        // With tabs A, B and C and current 1, removing 0 gives current 0, still B; removing 1
        // keeps 1, which is now C; removing the current last tab steps back one.
        if (index < current || current >= getCount()) {
            current--;
        }
        // switchToTab is called even when the current tab has not changed; once the last tab is
        // gone, current is -1 and nothing is called.
        selectTab(current);
    }

    public final void updateTitle(String title, int index) {
        // Index -1, which setTitle passes when no tab is current, is ignored; child 0 of a cell is
        // the title view built in addTab.
        if (index >= 0 && index < getCount()) {
            ((TextView) ((ViewGroup) tabs.getChildAt(index)).getChildAt(0)).setText(title);
        }
    }

    public final void setTitle(String title) {
        updateTitle(title, current);
    }

    public final void selectTab(int index) {
        if (index >= 0 && index < getCount()) {
            setCurrent(index);
            listener.switchToTab(index);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == addButton) {
            listener.openNewTab();
        } else if (view.getParent() == tabs) {
            selectTab(tabs.indexOfChild(view));
        } else {
            // Only the listener hears of the close; the cell stays until removeTab runs.
            listener.onTabClosed(tabs.indexOfChild((View) view.getParent()));
        }
    }

    @Override
    public boolean onLongClick(View view) {
        selectTab(tabs.indexOfChild(view));
        listener.showTabContextMenu();
        // Returning true consumes the long press, so no click selects the tab a second time.
        return true;
    }

    @Override
    public boolean onCreateMxContextMenu(MxContextMenu menu, View v, ContextMenuInfo menuInfo) {
        // The menu is inflated from XML each time it is created.
        new MxMenuInflater(getContext()).inflate(R.xml.tab_context_menu, menu);
        return true;
    }

    @Override
    public void onMxMenuItemClick(MxMenuItem item, ContextMenuInfo menuInfo) {
        // Without a callback, menu items do nothing.
        if (callback != null) {
            callback.handleCommand(item.getId(), this);
        }
    }
}
