/*
 * Root frame that replaces the platform context menu with one MxContextMenu, shown at the last
 * touch-down point. dispatchTouchEvent records that point, and showContextMenuForChild picks who
 * fills the menu: a child that implements ClientViewCallbacks, or else the frame's listener.
 * EditText children and unhandled menus fall back to the platform behaviour.
 */
package com.mx.braretro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.mx.garralia.appendix.R;
import com.mx.melrolin.ReflectException;
import com.mx.melrolin.ReflectUtils;

public class MxMainFrameLayout extends FrameLayout {
    ClientViewCallbacks contextMenuListener;
    public final void setContextMenuListener(ClientViewCallbacks contextMenuListener) {
        this.contextMenuListener = contextMenuListener;
    }

    MxContextMenu contextMenu;
    ContextMenu.ContextMenuInfo contextMenuInfo = null;
    public MxMainFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public MxMainFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public MxMainFrameLayout(Context context) {
        super(context);
    }
    
    /**
     * Coordinates of the latest ACTION_DOWN, relative to this layout. They are used as the menu's
     * offset.
     */
    int lastTouchX = 0;
    int lastTouchY = 0;
    
    @Override
    public boolean showContextMenuForChild(View originalView) {
        contextMenuInfo = null;
        // The menu is created once and reset on each later request, so its items don't pile up.
        if (contextMenu == null) {
            contextMenu = new MxContextMenuImpl(this,this,contextMenuListener,(int)(this.getResources().getDimension(R.dimen.context_menu_width)));
        } else {
            contextMenu.reset();
        }
        // EditText keeps the platform context menu for text editing.
        if(originalView instanceof EditText) {
            return super.showContextMenuForChild(originalView);
        }
        boolean handled = false;
        if (originalView instanceof ClientViewCallbacks) {
            ClientViewCallbacks clientViewCallbacks = (ClientViewCallbacks) originalView;
            contextMenu.setListener(clientViewCallbacks);
            try {
                // getContextMenuInfo is protected on View, so it is called through reflection. If
                // that fails, the info is null.
                contextMenuInfo = (ContextMenu.ContextMenuInfo) ReflectUtils.invokeMethod(View.class, originalView, "getContextMenuInfo", new Class<?>[0], new Object[0]);
            } catch (ReflectException ex) {
                contextMenuInfo = null;
            }
            handled = clientViewCallbacks.onCreateMxContextMenu(contextMenu, originalView, contextMenuInfo);
        } else if (contextMenuListener != null) {
            contextMenu.setListener(contextMenuListener);
            // A child that does not implement ClientViewCallbacks is offered to the frame's
            // listener with no menu info.
            handled = contextMenuListener.onCreateMxContextMenu(contextMenu, originalView, null);
        }
        if (handled) {
            // The menu appears only if the creator reported it handled. Otherwise the superclass
            // handles the request.
            contextMenu.show(Gravity.LEFT|Gravity.TOP, lastTouchX, lastTouchY);
            return true;
        } else {
            return super.showContextMenuForChild(originalView);
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = (int) event.getX();
            lastTouchY = (int) event.getY();
        }
        return super.dispatchTouchEvent(event);
    }
}
