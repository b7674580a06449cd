/*
 * Shows open browser windows as thumbnails in a Gallery inside a popup at the bottom of a given
 * view. Windows and their titles go into an adapter and a parallel title list. show opens the
 * popup only when there is an entry, and dismiss closes it and empties both lists, so windows are
 * re-added before each showing. Each thumbnail is a MultiWindowItemView drawing a half-scale
 * snapshot of its ClientWindow.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.mx.garralia.AppConfig;
import com.mx.garralia.appendix.R;
import com.mx.braretro.ClientWindow;

import java.util.ArrayList;

public final class MultiWindows {
    private ViewGroup anchor;
    private MultiWindowsContainer container;
    private Gallery gallery;
    private PopupWindow popup;
    MultiWindowsAdapter adapter;
    /**
     * Kept index-aligned with the adapter by addWindow and removeWindow.
     */
    ArrayList<String> titles = new ArrayList<String>();
    private View rootView;
    private Context context;

    /**
     * The second argument is true when no window remains after removal (the count holds the add
     * entry too). Titles are
     * trimmed only when a listener is set.
     */
    static void removeWindow(MultiWindows windows, int index) {
        windows.adapter.remove(windows.adapter.getItem(index));
        if (windows.listener != null) {
            windows.listener.onTabClosed(index, windows.adapter.getCount() == 1);
            if (windows.titles != null && windows.titles.size() > index && index >= 0) {
                windows.titles.remove(index);
            }
        }
    }
    
    public static class MultiWindowItemView extends ImageView {
    	/**
    	 * A Picture below SDK 14, drawn by onDraw; from SDK 14 on, a Bitmap that is copied into
    	 * the image.
    	 */
    	private Object snapshot;
    	private ClientWindow window;
    	
        public MultiWindowItemView(Context context) {
            this(context, null);
        }

        public MultiWindowItemView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public MultiWindowItemView(Context context, AttributeSet attrs,
                int defStyle) {
            super(context, attrs, defStyle);
        }

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (window != null) {
				canvas.save();
				// Below SDK 14 the Picture is drawn at half size over the image; save and restore
				// keep the scale from affecting later drawing.
				if (AppConfig.sdkVersion < 14) {
					canvas.scale((float)0.5, (float)0.5);
					canvas.drawPicture((Picture) snapshot);
				}
				canvas.restore();
			}
		}
		
		public final void setWindow(ClientWindow window) {
			this.window = window;			
			if (this.window != null) {
				// Takes a region twice the item size from the snapshot's top-left corner and
				// halves it, so a 100×150 item takes 200×300 pixels and shows them at 100×150.
				if (AppConfig.sdkVersion >= 14) {
					final int destWidth = getResources().getDimensionPixelSize(
							R.dimen.multiwindow_item_width);
					final int destHeight = getResources().getDimensionPixelSize(
							R.dimen.multiwindow_item_height);
					Bitmap bmp = null;
					Matrix matrix = new Matrix();
					matrix.postScale((float) 0.5, (float) 0.5);
					// Any failure, such as a snapshot smaller than that region, is printed and
					// leaves the image unchanged.
					try {
						snapshot = this.window.clientSnapshot(false);
						bmp = Bitmap.createBitmap(((Bitmap) snapshot), 0, 0,
								destWidth * 2, destHeight * 2, matrix, true);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					if (bmp != null) {
						setImageBitmap(bmp);
					}
				} else {
					snapshot = this.window.clientSnapshot(false);
				}
			}
		}
    }

    public MultiWindows(ViewGroup anchor, int itemHeight) {
    	context = anchor.getContext();
        rootView = View.inflate(context,	R.layout.multiwindow, null);
        this.anchor = anchor;
        container = new MultiWindowsContainer(this, context);
        // Full width, itemHeight tall and focusable, so it takes input while open.
        popup = new PopupWindow(container, ViewGroup.LayoutParams.FILL_PARENT, itemHeight, true);
        gallery = (Gallery) rootView.findViewById(R.id.gallery);

        adapter = new MultiWindowsAdapter(this, context);
        gallery.setAdapter(adapter);
        gallery.setOnItemSelectedListener(new MultiWindowsSelectionListener(this));
        gallery.setOnItemClickListener(new MultiWindowsItemClickListener(this));
        
        container.removeAllViews();
        container.addView(rootView);
    }
    
    MultiWindowsListener listener;
    
    public final void addWindow(ClientWindow window, String title) {
    	adapter.add(window);
    	titles.add(title);
    }
    
    public final void setListener(MultiWindowsListener listener) {
    	this.listener = listener;
    }

    public final void selectWindow(int index) {
        if (gallery != null) {
            gallery.setSelection(index, true);
        }
    }
    
    public final void dismiss() {
        // Clears the adapter and titles only when the popup was open; windows added while it is
        // closed are kept.
        if (popup.isShowing()) {
            popup.dismiss();
            adapter.clear();
            titles.clear();
        }
    }

    public final void show() {
        if (adapter.getCount() > 0 && !popup.isShowing()) {
        	
        	// Refreshes the gallery with windows added since the last showing.
        	adapter.notifyDataSetChanged();
            popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }

    }
}
