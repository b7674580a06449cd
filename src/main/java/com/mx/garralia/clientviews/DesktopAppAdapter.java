/*
 * Supplies the grid of launchable apps for the desktop view, reading the shared appList of the
 * owning view and showing a placeholder until an icon is ready. Each cell gets its icon and label
 * from DesktopAppIconLoader, which either returns a cached AppIcon or starts a background load and
 * returns null.
 */
package com.mx.garralia.clientviews;

import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.appendix.R;

public final class DesktopAppAdapter
extends BaseAdapter {
    final DesktopAPPClientView view;
    private DesktopAppIconLoader iconLoader;
    /**
     * Reused across getView calls; it always holds the holder of the cell being bound at the
     * moment.
     */
    private DesktopAppViewHolder holder;

    public DesktopAppAdapter(DesktopAPPClientView view) {
        this.view = view;
        iconLoader = new DesktopAppIconLoader(view);
    }

    @Override
    public final int getCount() {
        return this.view.appList.size();
    }

    @Override
    public final Object getItem(int position) {
    	return this.view.appList.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The row's position doubles as its id, so ids shift when appList changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell already carries its holder as a tag, so the child lookups only run for
        // newly inflated cells.
        if (null == convertView) {
            convertView = this.view.inflater.inflate(R.layout.desktop_grid_item, null);
            holder = new DesktopAppViewHolder(this.view);
            holder.title = (TextView) convertView.findViewById(R.id.item_title);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
            convertView.setTag(holder);
        } else {
            holder = (DesktopAppViewHolder) convertView.getTag();
        }
        ResolveInfo info = this.view.appList.get(position);
        String className = info.activityInfo.name;
        // Both views are tagged with the activity class name, the same key the icon loader caches
        // icons under.
        holder.icon.setTag(className);
        holder.title.setTag(className);
        AppIcon icon = this.iconLoader.getAppIcon(position, className);
        // A null icon means the load is still pending; the image is cleared so a recycled cell
        // does not keep another app's icon, and the label shows the loading string.
        if (icon == null) {
            holder.icon.setImageDrawable(null);
            holder.title.setText(this.view.activity.getResources().getString(R.string.desktop_app_loading));
        } else {
            holder.icon.setImageDrawable(icon.drawable);
            holder.title.setText(icon.title);
        }
        return convertView;
    }

}
