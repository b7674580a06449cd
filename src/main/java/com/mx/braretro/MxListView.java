/*
 * List view that paints a tiled skin background chosen by night mode and repaints it when the
 * "skin_broadcast" action arrives. Context menu callbacks go to an optional listener, and long
 * clicks to a ListLongClickListener bound to this list.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.mx.garralia.appendix.R;
import com.mx.garralia.preferences.AppPreferences;

public class MxListView extends ListView implements ActionReceiver, ClientViewCallbacks {

    private ClientViewCallbacks menuListener;
    public final void setMenuListener(ClientViewCallbacks menuListener) {
        this.menuListener = menuListener;
    }

    public MxListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MxListView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // The transparent cache hint keeps the tiled background visible while scrolling, and a
        // zero divider height removes row separators.
        this.setCacheColorHint(Color.TRANSPARENT);
        this.setDividerHeight(0);
        setLongClickable(true);
        setOnLongClickListener(new ListLongClickListener(this));
        updateBackground();
        // Each list registers for the skin action when it is constructed.
        BroadcastCenter.getInstance().register("skin_broadcast", this);
    }

    @Override
    public boolean onCreateMxContextMenu(MxContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Without a listener this returns false, so no menu is built for the list.
        return menuListener != null ? menuListener.onCreateMxContextMenu(menu, v, menuInfo) : false;
    }

    @Override
    public void onMxMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
        if (menuListener != null) menuListener.onMxMenuItemClick(item,menuInfo);
    }

    private void updateBackground() {
        int backgroundId;
        if (AppPreferences.getInstance().nightMode) {
            backgroundId = R.drawable.list_bg_night;
        } else {
            backgroundId = R.drawable.list_bg;
        }
        ThemeManager manager = ThemeManager.getInstance();
        Resources skinResources = manager.getSkinResources();
        int id = manager.getSkinResourceId(backgroundId);
        // A skin resource id of 0 means the skin has no matching image, and the current background
        // is kept.
        if (id != 0) {
            Bitmap background = BitmapFactory.decodeResource(skinResources, id);
            BitmapDrawable drawable = new BitmapDrawable(background);
            // Repeating on both axes tiles the decoded image over the whole list.
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            drawable.setDither(true);
            setBackgroundDrawable(drawable);
        }
        // Notifying the adapter makes the rows redraw against the new background.
        if (getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onReceiveAction(Context context, Intent intent) {
        if (intent.getAction().equals("skin_broadcast")) {
            updateBackground();
        }
    }

    public final void registerSkinListener() {
        BroadcastCenter.getInstance().register(this);
    }
}
