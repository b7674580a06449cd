/*
 * Routes every message of the activity's notify handler, sending task reports and all other
 * messages to separate activity methods.
 */
package com.mx.braretro;

import android.os.Handler;
import android.os.Message;

/**
 * The notify handler of an MxActivity, on the UI thread. Messages of BackgroundTasks (task ids
 * carry bit 0x800000) go to handTaskExcuteEvent; every other message goes to handleMessage, and
 * MSG_CLIENT_VIEW_ACTIVITY first runs afterActive and onClientViewActivised for the current view.
 */
final class MxNotifyHandler extends Handler {
    static final int TASK_ID_FLAG = 0x800000;

    private final MxActivity activity;

    MxNotifyHandler(MxActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        // Any what with the 0x800000 bit set, such as 0x800005, is a task report and stops here;
        // the activity's handleMessage never sees it.
        if ((msg.what & TASK_ID_FLAG) != 0) {
            activity.handTaskExcuteEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
            return;
        }
        // The current view's afterActive and onClientViewActivised run before the activity's own
        // handleMessage gets the same message; nothing extra runs when there is no current view.
        if (msg.what == MxActivity.MSG_CLIENT_VIEW_ACTIVITY) {
            ClientView current = activity.getViewManager().getCurrent();
            if (current != null) {
                current.afterActive();
                activity.onClientViewActivised(current);
            }
        }
        activity.handleMessage(msg);
    }
}
