/*
 * Long-press menu of the download list. The MxListView base calls onCreateMxContextMenu to build
 * the menu from the pressed row's status, then onMxMenuItemClick to run the chosen entry. Both ask
 * the DownloadActivity given through setDownloadActivity for the row's status and hand the action
 * to it, so that activity must be set before the first long press.
 */
package com.mx.garralia.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.mx.braretro.MxContextMenu;
import com.mx.braretro.MxListView;
import com.mx.braretro.MxMenuItem;
import com.mx.garralia.appendix.R;

/**
 * The download list. A long press on a row offers: open and rename for a finished row, retry
 * for a failed one, delete for every row.
 */
public class DownloadsListView extends MxListView {
    /**
     * Passed to DownloadActivity.handleCommand as the command id; ItemClickListener passes the
     * same value when opening a row.
     */
    private static final int MENU_OPEN = 32811;
    private static final int MENU_RENAME = 1;
    private static final int MENU_RETRY = 2;
    private static final int MENU_DELETE = 3;

    private DownloadActivity activity;

    public DownloadsListView(Context context) {
        super(context);
    }

    public DownloadsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDownloadActivity(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateMxContextMenu(MxContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The status is read by position through the activity. For example, 200 gives open and
        // rename, 404 gives retry, and 192 gives only delete.
        int status = activity.getStatus(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        if (DownloadContract.isCompleted(status)) {
            menu.add(getResources().getString(R.string.download_open_file), MENU_OPEN);
            menu.add(getResources().getString(R.string.download_menu_rename), MENU_RENAME);
        } else if (DownloadContract.isFailed(status)) {
            menu.add(getResources().getString(R.string.download_btn_retry), MENU_RETRY);
        }
        // Delete is offered for every status, running downloads included.
        menu.add(getResources().getString(R.string.downloader_dialog_title), MENU_DELETE);
        return true;
    }

    @Override
    public void onMxMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
        // The pressed row's position is recorded on the activity before any action runs.
        activity.selectedPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        // getStatus leaves the cursor on the selected row, which the actions read.
        activity.getStatus(activity.selectedPosition);
        // Only entries added for the row's status can be clicked, so each case matches a status
        // check made when the menu was built.
        switch (item.getItemId()) {
        case MENU_OPEN:
            activity.handleCommand(MENU_OPEN, this);
            break;
        case MENU_RENAME:
            activity.showRenameDialog();
            break;
        case MENU_RETRY:
            activity.restartDownload();
            break;
        case MENU_DELETE:
            activity.showClearDialog();
            break;
        default:
            break;
        }
    }
}
