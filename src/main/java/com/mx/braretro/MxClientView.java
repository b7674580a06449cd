/*
 * Base client view: a FrameLayout tied to its MxActivity that hands back and forward navigation to
 * the activity view manager's history, and hands toasts and skin lookup to the activity. Attaching
 * to and detaching from the window drive the onActive and onDeActive hooks, and views nested
 * inside another ClientView skip activation. clientSnapshot draws the view into a Picture or a
 * Bitmap depending on the SDK level.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.mx.garralia.AppConfig;

public abstract class MxClientView extends FrameLayout implements ClientView{

    public static final String TAG = "clientView";

    String mGroupId = null;

    @Override
    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    public String getGroupId() {
        return mGroupId;
    }

    MxActivity mActivity = null;

    /**
     * The activity doubles as the view's context.
     */
    public MxClientView(MxActivity act) {
        super(act);
        mActivity = act;
        // Both constructors add one to sInstanceCount and finalize subtracts one, so the count
        // falls only after garbage collection.
        sInstanceCount += 1;
    }

    public MxClientView(Context context, MxActivity act) {
        super(context);
        mActivity = act;
        sInstanceCount += 1;
    }

    public void cleanData() {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void saveState(Bundle bundle) { }

    @Override
    public boolean restore(Bundle bundle) {
        return true;
    }

    public ThemeManager getSkinResource() {
        return getActivity().getSkinResource();
    }

    public MxActivity getActivity() {
        return mActivity;
    }

    public void showToastMessage(String msg) {
        mActivity.showToastMessage(msg);
    }

    @Override
    public boolean canForward() {
        return mActivity.getViewManager().getHistory().canForward();
    }

    @Override
    public boolean canGoBack() {
        return mActivity.getViewManager().getHistory().canGoBack();
    }

    @Override
    public void goBack() {
        mActivity.getViewManager().getHistory().goBack();
    }

    @Override
    public void goForward() {
        ClientViewHistory history = mActivity.getViewManager().getHistory();
        if(history.canForward()) {
            // Reads and pre-increments the history index directly before switching with direction
            // 1. Example: at index 2, src is widgets[2], the index becomes 3, and target is
            // widgets[3].
            ClientView src = history.widgets.get(history.index);
            ClientView target = history.widgets.get(++history.index);
            ViewManager.switchView(history.owner,src,target,1);
        }
    }

    public boolean isActive(){
        return mActivity.getViewManager().isWidgetActive(this);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        sInstanceCount -= 1;
    }

    @Override
    protected final void onAttachedToWindow() {
        // Walks up the parent chain. If any ancestor is a ClientView, only the superclass runs, so
        // nested views get neither onActive nor the activation message.
        ViewParent parent = this.getParent();
        while (parent != null) {
            if (parent != null && parent instanceof ClientView) {
                super.onAttachedToWindow();
                return;
            }
            parent = parent.getParent();
        }
        // For a top-level view, onActive runs before the superclass attach, and afterwards the
        // activity's handler is told through MSG_CLIENT_VIEW_ACTIVITY.
        onActive();
        super.onAttachedToWindow();
        mActivity.getNotifyHandler().obtainMessage(MxActivity.MSG_CLIENT_VIEW_ACTIVITY).sendToTarget();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // onDeActive runs on every detach, nested or not.
        onDeActive();
    }

    public void setContentView(View view) {
        this.removeAllViews();
        this.addView(view);
    }

    
    @Override
    public void afterActive() {
    }
    @Override
    public void onActive() {
    }

    public void onDeActive() {
    }

    @Override
    public void onScreenSizeChange() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public boolean handleCommand(int action, View caller){
    	return false;
    }

    @Override
    public void onClientViewResult(Intent data, int requestCode, int resultCode) { }
    
    @Override
    public void destory() {

    }

    public static int sInstanceCount = 0;

    @Override
    public Object clientSnapshot(boolean isFullscreen) {
        Object widgetSnapshot = null;
        // Below ICS the drawing is recorded into a Picture. Otherwise it is drawn into an RGB_565
        // bitmap pre-filled white, because that format has no alpha. Bitmap.createBitmap throws
        // IllegalArgumentException for a zero width or height, so the view must be laid out first.
        if(AppConfig.sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Picture pic = new Picture();
            widgetSnapshot = pic;
            Canvas canvas = pic.beginRecording(getWidth(),getHeight());
            draw(canvas);
            pic.endRecording();
        }else {
            Bitmap bitmap = Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.RGB_565);
            bitmap.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(bitmap);
            int saveCount = canvas.save();
            draw(canvas);
            canvas.restoreToCount(saveCount);
            widgetSnapshot = bitmap;
        }
        return widgetSnapshot;
    }

    public int getFlag(){
        return mFlags;
    }

    public int mFlags = 0;
}
