/*
 * Shows the download task list and lets the user clear, pause or resume all, open, rename, restart
 * and add tasks. One managed cursor over the download content provider is created in
 * createContentView, sorted newest first, and shared by most methods. List-wide operations walk it
 * from the first row, but openFile, unhideDownload and controlDownload read whatever row it was
 * last moved to, so callers must position it first. reloadList requeries the cursor, recomputes
 * the active-task flag, updates the toolbar and fetches the notifier, so it must run before
 * clearAllDownloads or toggleAllDownloads depend on that state. Toolbar and dialog buttons route
 * back into handleCommand by command id.
 */
package com.mx.garralia.download;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.appendix.R;
import com.mx.garralia.preferences.AppPreferences;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.carmode.CarModeManager;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastCenter;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;
import com.mx.braretro.MxMenu;
import com.mx.braretro.MxToolBar;
import com.mx.braretro.ThemeManager;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadActivity extends MxActivity<MxClientView> implements ActionReceiver {
    /**
     * Fetched in reloadList, not at construction, and used by clearAllDownloads to cancel a task's
     * notification by its row id.
     */
    DownloadNotifier notifier;
    
    private DownloadsListView listView;

    /**
     * 用来保存ListView中的Cursor
     */
    public Cursor downloadCursor;

    /**
     * Read once from getManualFullscreen() when the instance is built; the setManualFullscreen
     * call in onMxResume does not change this value.
     */
    private boolean fullscreenRequested = getManualFullscreen();

    MxToolBar toolBar;
    private DownloadListAdapter adapter;
    
    /**
     * Column indices cached in createContentView when the cursor exists; they stay 0 if the query
     * returned null.
     */
    int statusColumn;

    int idColumn;

    /**
     * Row position that deleteCurrentFile, restartDownload and showRenameDialog move the shared
     * cursor to before reading it.
     */
    int selectedPosition;

    private int titleColumn;

    /**
     * True only when reloadList found a row with status 192 and control 0; toggleAllDownloads uses
     * it to choose between its two branches, so it is only as fresh as the last reload.
     */
    private boolean hasActiveDownloads = false;

    /**
     * Set while the new-task view is pushed; while it is set, reloadList leaves toolbar slot 4
     * alone.
     */
    private boolean newTaskPanelShown = false;

    // 删除全部下载记录，可选同时删除已下载的文件
    final void clearAllDownloads(Boolean deleteFiles) {
        // Walks every row of the shared cursor, leaving it after the last row; an empty cursor
        // does nothing.
        if (downloadCursor.moveToFirst()) {
            while (!downloadCursor.isAfterLast()) {
                // Files are removed before their rows, because the path in _data is only available
                // from the row.
                if (deleteFiles) {
                    String filename = downloadCursor.getString(downloadCursor.getColumnIndex("_data"));
                    if (filename != null) {
                        File file = new File(filename);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
                int id = downloadCursor.getInt(downloadCursor.getColumnIndex("_id"));
                // The notification id is the row id, so each task's notification is cancelled with
                // its record.
                notifier.manager.cancel(id);
                getContentResolver().delete(
                        ContentUris.withAppendedId(DownloadContract.CONTENT_URI, downloadCursor.getInt(idColumn)),
                        null, null);
                downloadCursor.moveToNext();
            }
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Inherited Functions
    // ///////////////////////////////////////////////////////////////////////////
    @Override
    protected void initMainMenu(MxMenu menu) {
    }

    /**
     * Registers this activity for the skin broadcast that onReceiveAction handles, and records one
     * statistics event per creation.
     */
    @Override
    protected void onCreateMxActivity(Bundle savedInstanceState) {
        BroadcastCenter.getInstance().register("skin_broadcast", this);

        StatisticsManager.getInstance(getApplicationContext()).record("downloadActivity");
    }

    @Override
    protected void onMxResume() {
        super.onMxResume();
        // In car app mode the manual-fullscreen flag is set first, and then cancelFullScreen is
        // called.
        if (CarModeManager.isCarAppMode()) {
            setManualFullscreen(true);
            cancelFullScreen();
        }
    }

    @Override
    protected void setupUI() {
    		// The top panel is inflated without a parent and then handed to setTopContentView.
    		LinearLayout topPanel = (LinearLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.top_panel,null);
    		TextView title = (TextView) topPanel.findViewById(R.id.title);
    		title.setText(getText(R.string.downloader_top_panel_title).toString());
    		setTopContentView(topPanel);
    		
    		// The header view is pushed first, so it is the base view of the view manager's stack
    		// that goBackOrFinish pops back to.
    		DownloadHeaderView header = new DownloadHeaderView(this, this);
    		getViewManager().pushView(header);
    		
        // Every button passes this activity as its handler, so each press reaches handleCommand
        // with the id given here.
        toolBar = (MxToolBar) View.inflate(DownloadActivity.this, R.layout.mx_tool_bar, null);
        toolBar.addButton(32769, R.drawable.tb_btn_return, R.drawable.tb_btn_bg, this);
        toolBar.addButton(32770, R.drawable.tb_btn_clean, R.drawable.tb_btn_bg, this);
        toolBar.addButton(32770, R.drawable.tb_btn_clean, R.drawable.tb_btn_bg, this);
        // 恢复/暂停所有任务
        toolBar.addButton(32771, R.drawable.c_menu_download_start, R.drawable.tb_btn_bg, this);
        toolBar.addButton(32770, R.drawable.tb_btn_clean, R.drawable.tb_btn_bg, this);
        // 增加下载
        toolBar.addButton(32772, R.drawable.tb_btn_new_task, R.drawable.tb_btn_bg, this);

        // Slots 1 and 2 start in state 0; slots 4 and 5 are switched later by reloadList and
        // updateToolBar.
        toolBar.setButtonState(1, 0);
        toolBar.setButtonState(2, 0);

        // reloadList below writes toolbar state, so it must come after the toolbar has been
        // created and installed.
        setBottomContentView(toolBar);
        // 更新下载列表
        reloadList();
        
        changeSkin();
    }

    /**
     * Builds the list page and its data source; the list shows its empty view when the query
     * yields no rows.
     */
    public final ViewGroup createContentView() {
    		listView = new DownloadsListView(DownloadActivity.this);
    		LinearLayout listWrapper = (LinearLayout) LayoutInflater.from(DownloadActivity.this).inflate(R.layout.browser_downloads_page, null);
        listView = (DownloadsListView) listWrapper.findViewById(R.id.downloader_list);
        TextView emptyView = (TextView)listWrapper.findViewById(R.id.downloader_empty);
        listView.setEmptyView(emptyView);
        listView.setDownloadActivity(this);
        // managedQuery ties the cursor to the activity lifecycle; "_id desc" puts the newest task
        // at position 0, which is the position findPositionById and selection use.
        downloadCursor = managedQuery(DownloadContract.CONTENT_URI, new String[] { "_id", "title", "status",
            "total_bytes", "current_bytes", "_data", "description", "mimetype", "lastmod",
            "visibility", "control", "supportrange", "last_second_total_bytes" }, null, null, "_id desc");

        // only attach everything to the listbox if we can access
        // the download database. Otherwise, just show it empty
        if (downloadCursor != null) {
            // getColumnIndexOrThrow fails at once if the provider lacks a column, rather than
            // returning -1 and failing later on a read.
            statusColumn = downloadCursor.getColumnIndexOrThrow("status");
            idColumn = downloadCursor.getColumnIndexOrThrow("_id");
            titleColumn = downloadCursor.getColumnIndexOrThrow("title");

            adapter = new DownloadListAdapter(this, downloadCursor);
            listView.setAdapter(adapter);
            listView.setOnCreateContextMenuListener(this);

            listView.setOnItemClickListener(new ItemClickListener(this));
            // When the activity was opened with a task URI, the id at the end of the URI picks the
            // row to scroll to; for example .../5 scrolls to the row whose _id is 5.
            Intent intent = getIntent();
            if (intent != null && intent.getData() != null) {
                // findPositionById may also show an error dialog for that task, so opening a
                // failed task from outside explains the failure.
                int position = findPositionById(ContentUris.parseId(intent.getData()));
                if (position >= 0)
                    listView.setSelection(position);
            }
        }
        return listWrapper;
    }

    /**
     * Leaves the cursor on the matched row, or after the last row when the id is absent, in which
     * case -1 is returned and no dialog is shown. A match whose status is an error also pops a
     * dialog; status 492 gets the file-error dialog, whose retry button starts the task over.
     */
    final int findPositionById(long id) {
        // Scans linearly from the first row, so the cost grows with the number of tasks.
        downloadCursor.moveToFirst();
        int position = -1;
        while (!downloadCursor.isAfterLast()) {
            long _id = downloadCursor.getLong(idColumn);
            if (id == _id) {
                position = downloadCursor.getPosition();
                break;
            }
            downloadCursor.moveToNext();
        }
        // With no match the loop ends past the last row, where no column can be read, so it
        // returns -1 before the status check.
        if (downloadCursor.isAfterLast()) {
            return position;
        }
        int status = downloadCursor.getInt(statusColumn);
        if (DownloadContract.isStatusError(status)) {
            // Status 492 gets its own dialog with a retry action; any other error status gets a
            // generic dialog whose text comes from DownloadListAdapter.getErrorStringRes.
            if (status == 492) {
                String title = downloadCursor.getString(titleColumn);
                if (title == null || title.length() == 0) {
                    title = getString(R.string.download_unknown_filename);
                }
                String msg = getString(R.string.download_file_error_dlg_msg, title);
                (new AlertDialog.Builder(this))
                    .setTitle(R.string.download_file_error_dlg_title)
                    .setIcon(android.R.drawable.ic_popup_disk_full)
                    .setMessage(msg)
                    .setPositiveButton(R.string.ok, null)
                    .setNegativeButton(R.string.retry, new RetryTaskListener(DownloadActivity.this, id))
                    .show();
            } else {
                new AlertDialog.Builder(this).setTitle(R.string.download_failed_generic_dlg_title)
                        .setIcon(R.drawable.ic_dialog_browser_security_bad).setMessage(DownloadListAdapter.getErrorStringRes(status))
                        .setPositiveButton(R.string.ok, null).show();
            }
        }
        return position;
    }

    /**
     * Dispatches toolbar and panel button ids; it always returns false, whichever id arrives,
     * including unknown ones.
     */
    @Override
    public boolean handleCommand(int cmdId, View v) {
        switch (cmdId) {
        case 32769: {
            goBackOrFinish();
            break;
        }
        case 32770: {
            // The clear-all dialog opens only when there is at least one task; its checkbox starts
            // unchecked, so by default only records are removed.
            if (downloadCursor != null && downloadCursor.getCount() != 0) {
                CheckBox checkBox = new CheckBox(DownloadActivity.this);
                checkBox.setText(R.string.download_delete_file);
                checkBox.setChecked(false);
                checkBox.setWidth(260);
                (new AlertDialog.Builder(DownloadActivity.this))
                    .setIcon(R.drawable.icon)
                    .setTitle(R.string.downloader_btn_bottom_button)
                    .setView(checkBox)
                    .setPositiveButton(R.string.ok, new ClearAllConfirmListener(this, checkBox))
                    .setNegativeButton(R.string.cancel, new CancelListener(DownloadActivity.this)).create().show();
            }
            break;
        }
        case 32771: {
            // 将下载设置标志，全部开始/取消
            toggleAllDownloads();
            break;
        }
        // Opens whichever row the shared cursor currently points at.
        case 32811: {
            openFile();
            break;
        }
        case 32772: {
        	// The new-task view must be pushed before its buttons are looked up, since
        	// findViewById only finds views that are already in the hierarchy.
        	DownloadContentView contentView = new DownloadContentView(DownloadActivity.this,DownloadActivity.this,DownloadActivity.this);
        	getViewManager().pushView(contentView);
        	bindClickEvent(R.id.downloader_new_task_cancel,findViewById(R.id.downloader_new_task_cancel),32778,DownloadActivity.this);
        	bindClickEvent(R.id.downloader_new_task_confirm,findViewById(R.id.downloader_new_task_confirm),32779,DownloadActivity.this);
        	
            newTaskPanelShown = true;
            // Hides toolbar slots 4 and 5 while the panel is showing.
            updateToolBar(true);
            break;
        }
        case 32779: {
            newTaskPanelShown = false;
            String url = ((EditText) findViewById(R.id.downloader_url_edit)).getText().toString();
            if (url.length() > 7 && URLUtil.isNetworkUrl(url)) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(((EditText) findViewById(R.id.downloader_url_edit)).getWindowToken(), 0);

                // The panel is popped and the list reloaded before the thread starts, so the new
                // task shows on a later refresh.
                goBackOrFinish();
                // Any exception from creating or starting the thread is only printed; the user
                // sees no message.
                try {
                    new DownloadThread(DownloadActivity.this, url).start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            } else {
                Toast.makeText(this,
                        getResources().getString(R.string.downloader_bad_url), Toast.LENGTH_SHORT).show();
            }
            break;
        }
        // 新建任务视图中的取消按钮，返回列表视图
        case 32778: {
            newTaskPanelShown = false;
            goBackOrFinish();
            break;
        }
        default: {
            break;
        }
        }
        return false;
    }

    /**
     * Pops the current pushed view when it can go back, and otherwise closes the activity; the
     * flag reset, toolbar restore and reload then run in both cases.
     */
    private void goBackOrFinish() {
        if (getViewManager().getCurrentView().canGoBack()) {
            getViewManager().getCurrentView().goBack();
        } else {
            finish();
        }
        newTaskPanelShown = false;
        // Restores slot 5 only; slot 4 is recomputed by the reloadList call that follows.
        updateToolBar(false);
        reloadList();
    }

    // 弹出 文件删除选择框
    public final void showClearDialog() {
        // Unlike the clear-all dialog, this checkbox starts checked, so deleting a single task
        // removes its file unless the user unticks it.
        CheckBox cb = new CheckBox(DownloadActivity.this);
        cb.setText(R.string.download_delete_file);
        cb.setChecked(true);
        cb.setWidth(260);
        new AlertDialog.Builder(DownloadActivity.this).setIcon(R.drawable.icon)
            .setTitle(R.string.downloader_dialog_title)
            .setView(cb)
            .setPositiveButton(R.string.ok, new DeleteConfirmListener(this, cb))
            .setNegativeButton(R.string.cancel, new DismissListener(this)).create().show();
    }

    /**
     * Moves the shared cursor to selectedPosition as a side effect; callers rely on that position
     * afterwards.
     */
    final void deleteCurrentFile() {
        downloadCursor.moveToPosition(this.selectedPosition);
        String filename = downloadCursor.getString(downloadCursor.getColumnIndex("_data"));
        if (filename != null) {
            File file = new File(filename);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    // 打开下载条目文件
    public final void openFile() {
        // Reads the cursor's current row, so it must already be on the task to open.
        int c_filename = downloadCursor.getColumnIndexOrThrow("_data");
        String filename = downloadCursor.getString(c_filename);
        File file= new File(filename);
        if(!file.exists())
        {
        	Toast.makeText(this, R.string.download_open_file_not_exists, Toast.LENGTH_LONG).show();
        	return;
        }
        int c_mimetype = downloadCursor.getColumnIndexOrThrow("mimetype");
        String mimetype = downloadCursor.getString(c_mimetype);

        Uri path = Uri.parse(filename);
        if (path.getScheme() == null) {
            path = Uri.fromFile(new File(filename));
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, mimetype);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // HTML files are sent to this app's own browser activity rather than to an outside viewer.
        if (mimetype != null && mimetype.equals("text/html")) {
            intent.setClass(getApplicationContext(), MxBrowserActivity.class);
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            new AlertDialog.Builder(this).setTitle(R.string.download_open_file)
                .setIcon(R.drawable.download_state_failed)
                .setMessage(R.string.download_no_application)
                .setPositiveButton(R.string.ok, null)
                .show();
        }
    }

    /**
     * Makes the current download visible in the DB again if it has completed
     * and is hidden.
     */
    public final void unhideDownload() {
        // Reads the current cursor row, so the cursor must be positioned on the task first.
        int status = downloadCursor.getInt(statusColumn);
        int c_visibility = downloadCursor.getColumnIndexOrThrow("visibility");
        int visibility = downloadCursor.getInt(c_visibility);
        // Only visibility values 1 and 3 are reset to 0; any other value, and any task that has
        // not completed, is left as is.
        if (DownloadContract.isStatusCompleted(status)
                && (visibility == 1 || visibility == 3)) {
            ContentValues values = new ContentValues();
            values.put("visibility", 0);
            Uri downloadUri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, downloadCursor.getLong(idColumn));
            this.getContentResolver().update(downloadUri, values, null, null);
        }
    }

    /**
     * deleteCurrentFile moves the cursor to selectedPosition first, so the id read afterwards
     * belongs to the same row whose file was deleted.
     */
    final void restartDownload() {
        deleteCurrentFile();
        // Same reset as retryTask: byte count 0, status 190, control 0.
        ContentValues values = new ContentValues();
        values.put("current_bytes", 0);
        values.put("status", 190);
        values.put("control", 0);

        Uri downloadUri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, downloadCursor.getInt(idColumn));
        this.getContentResolver().update(downloadUri, values, null, null);
    }

    /**
     * Passes the current row's id, control, range flag and path to DownloadUtils.updateTaskState,
     * which decides what to do with them; the cursor must already be on the task.
     */
    final void controlDownload() {
        int id = downloadCursor.getInt(downloadCursor.getColumnIndexOrThrow("_id"));
        int control = downloadCursor.getInt(downloadCursor.getColumnIndexOrThrow("control"));
        // 下载状态，目前没有用到
        downloadCursor.getInt(downloadCursor.getColumnIndexOrThrow("status"));
        int supportRange = downloadCursor.getInt(downloadCursor.getColumnIndexOrThrow("supportrange"));
        String path = downloadCursor.getString(downloadCursor.getColumnIndexOrThrow("_data"));
        DownloadUtils.updateTaskState(getBaseContext(), id, control, supportRange, path);
    }

    // /////////////////////////////////////////////////////////////////////////
    // Support the selection task
    // /////////////////////////////////////////////////////////////////////////

    public final int getStatus(int position) {
        downloadCursor.moveToPosition(position);
        return downloadCursor.getInt(downloadCursor.getColumnIndex("status"));
    }

    /**
     * Like getStatus, this leaves the cursor on the given row.
     */
    public final int getControl(int position) {
        downloadCursor.moveToPosition(position);
        return downloadCursor.getInt(downloadCursor.getColumnIndex("control"));
    }

    // /////////////////////////////////////////////////////////////////////////
    // private function
    // /////////////////////////////////////////////////////////////////////////

    private void reloadList() {
        // The flag is cleared first, so a null or empty cursor leaves it false.
        hasActiveDownloads = false;
        if (downloadCursor != null) {
            // requery refreshes the managed cursor's rows, and the adapter is told so the list
            // redraws.
            downloadCursor.requery();
            adapter.notifyDataSetChanged();
            // Stops at the first row with status 192 and control 0; for example, statuses [190,
            // 192 with control 1, 192 with control 0] set the flag on the third row.
            if (downloadCursor.moveToFirst()) {
                while (!downloadCursor.isAfterLast()) {
                    if (192 == downloadCursor.getInt(downloadCursor.getColumnIndex("status"))) {
                        int control = downloadCursor.getInt(downloadCursor.getColumnIndex("control"));
                        if (control == 0) {
                            hasActiveDownloads = true;
                            break;
                        }
                    }

                    downloadCursor.moveToNext();
                }
            }
        }
        // While the new-task panel is up, slot 4 stays in the state updateToolBar gave it;
        // otherwise it is off for an empty list and on in every other case.
        if (!newTaskPanelShown) {
            if (downloadCursor != null && downloadCursor.getCount() == 0) {
                toolBar.setButtonState(4, 0);
            } else {
                toolBar.setButtonState(4, 1);
            }
        }
        // The notifier is fetched here, so clearAllDownloads needs at least one reload to have run
        // first.
        notifier = DownloadNotifier.getInstance(this);
    }

    /**
     * The file-error dialog's retry: the task's partial file is deleted and the task starts
     * again from the first byte.
     */
    final void retryTask(long id) {
        // Queries its own cursor by id rather than using the shared one, so it works whatever row
        // the list cursor is on.
        Uri uri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
        Cursor cursor = getContentResolver().query(uri, new String[] { "_data" }, null, null, null);
        // The file is deleted only when the row exists and has a path; the temporary cursor is
        // closed in every case before the row is updated.
        if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
            new File(cursor.getString(0)).delete();
        }
        if (cursor != null) {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("current_bytes", 0);
        values.put("status", 190);
        values.put("control", 0);
        getContentResolver().update(uri, values, null, null);
    }

    /**
     * true hides slots 4 and 5 for the new-task panel; false shows slot 5 again and leaves slot 4
     * to reloadList.
     */
    private void updateToolBar(boolean show) {
        if (show) {
            toolBar.setButtonState(4, 0);
            toolBar.setButtonState(5, 0);
        } else {
            toolBar.setButtonState(5, 1 );
        }
    }

    /**
     * With an active task, every row with status 192 gets control 1; otherwise every row whose
     * status is neither 200 nor 192 gets control 0.
     */
    private void toggleAllDownloads() {
        // Decided by the flag from the last reloadList, not by a fresh scan; this method does not
        // reload afterwards.
        if (hasActiveDownloads) {
            if (downloadCursor != null) {
                if (downloadCursor.moveToFirst()) {
                    while (!downloadCursor.isAfterLast()) {
                        if (192 == downloadCursor.getInt(downloadCursor.getColumnIndex("status"))) {
                            int _id = downloadCursor.getInt(downloadCursor.getColumnIndex("_id"));
                            DownloadUtils.setControl(this, _id, 1);
                        }
                        downloadCursor.moveToNext();
                    }
                }
            }
        } else {
            if (downloadCursor != null) {
                if (downloadCursor.moveToFirst()) {
                    while (!downloadCursor.isAfterLast()) {
                        if (200 != downloadCursor.getInt(downloadCursor.getColumnIndex("status"))
                                && 192 != downloadCursor.getInt(downloadCursor.getColumnIndex("status"))) {
                            int _id = downloadCursor.getInt(idColumn);
                            DownloadUtils.setControl(this, _id, 0);
                        }
                        downloadCursor.moveToNext();
                    }
                }
            }
        }

    }

    /**
     * mActivityInPause is inherited; while paused the reload is skipped, and it runs on the next
     * call after the activity is no longer paused.
     */
    public final void refreshIfVisible() {
        if (!mActivityInPause) {
            this.reloadList();
        }
    }

    /**
     * 获取url的信息
     * 
     * @param url
     */
    public final void fetchFileInfo(final String url) {
        HttpURLConnection conn = null;

        String mimetype = null;
        String attachment = null;
        String useragent = null;
        long contentLength = 0;

        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestProperty("User-Agent", "Maxthon");
            int responseCode = conn.getResponseCode();
            // Error responses end the method without starting a download.
            if (responseCode >= 400) {
                return;
            }

            // Header index 0 in HttpURLConnection is the status line, which has no key, so the
            // scan starts at 1 and ends at the first null key.
            for (int i = 1;; i++) {
                String key = conn.getHeaderFieldKey(i);
                if (key == null) {
                    break;
                }

                // Keys are compared case-sensitively against lowercase names, so a header such as
                // "Content-Length" is not matched and its value stays at its default.
                if (key.equals("content-length")) {
                    contentLength = Long.parseLong(conn.getHeaderField(key));
                } else if (key.equals("content-type")) {
                    mimetype = conn.getHeaderField(key);
                } else if (key.equals("content-disposition")) {
                    attachment = conn.getHeaderField(key);
                } else if (key.equals("user-agent")) {
                    useragent = conn.getHeaderField(key);
                } else if (key.equals("content-encoding")) {
                    conn.getHeaderField(key);
                } else if (key.equals("transfer-encoding")) {
                    conn.getHeaderField(key);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        String filemime = "";
        // Without a content type, the type is guessed from the URL alone.
        if (mimetype != null) {
            filemime = DownloadHelper.remapMimeType(url, mimetype);
            // Generic types are replaced by a type derived from the URL when one exists; for
            // example an octet-stream response keeps octet-stream only if the URL gives no better
            // type.
            if (filemime.equals("text/plain") || filemime.equals("application/octet-stream")) {
                String tmpmime = DownloadHelper.getMimeTypeFromUrl(url);
                if (tmpmime != null) {
                    filemime = tmpmime;
                }
            } else if (filemime.equals("text/vnd.wap.wml")) {
                filemime = "text/plain";
            } else if (filemime.equals("application/vnd.wap.xhtml+xml")) {
                filemime = "application/xhtml+xml";
            }
        } else {
            filemime = DownloadHelper.guessMimeType(url, null);
        }

        // contentLength stays 0 when the header was absent or unreadable.
        DownloadHelper.startDownload(this, url, useragent, attachment, filemime, contentLength);
    }

    public final void showRenameDialog() {
        // Repositions the shared cursor on the selected row before reading its path and title.
        downloadCursor.moveToPosition(selectedPosition);
        String filename = downloadCursor.getString(downloadCursor.getColumnIndex("_data"));
        // Keeps everything up to and including the last separator; "/dl/song.mp3" gives "/dl/",
        // and a path with no separator gives "" because lastIndexOf returns -1.
        String directory = filename.substring(0, filename.lastIndexOf(File.separator) + 1);
        String title = downloadCursor.getString(downloadCursor.getColumnIndex("title"));

        View layout = LayoutInflater.from(DownloadActivity.this).inflate(R.layout.download_rename_dialog, null); 
        final EditText nameInput = (EditText) layout.findViewById(R.id.download_rename); 
        // The input is prefilled with the task title, not the file name from _data.
        nameInput.setText(title);
        (new AlertDialog.Builder(DownloadActivity.this))
            .setIcon(R.drawable.icon)
            .setTitle(R.string.download_menu_rename)
            .setView(layout)
            .setPositiveButton(R.string.ok, new RenameTaskListener(this, nameInput, directory, filename))
            .setNegativeButton(R.string.cancel, new NeutralListener(this))
            .create()
            .show();
    }

    /**
     * Moves the file with File.renameTo; the result is not returned to the caller.
     */
    public static void renameFile(String oldfilename, String newfilename) {
        File file = new File(oldfilename);
        File newfile = new File(newfilename);
        file.renameTo(newfile);
    }
    
    @Override
    protected void changeSkin() {
    	super.changeSkin();
    	// Night mode takes the background from the app's own resources; otherwise it comes from
    	// the current skin's resources through ThemeManager.
    	if(AppPreferences.getInstance().nightMode){
    		BackgroundHelper.setBackground(getResources(),R.drawable.list_bg_night, getMainFrame().findViewById(R.id.main_content));
		}else{
	    	BackgroundHelper.setBackground(ThemeManager.getInstance().getSkinResources(),ThemeManager.getInstance().getSkinResourceId(R.drawable.list_bg), getMainFrame().findViewById(R.id.main_content));
		}
    }

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		// Only the skin action registered in onCreateMxActivity triggers a background refresh;
		// other actions are ignored.
		if ("skin_broadcast".equals(intent.getAction())) {
			changeSkin();
		}
	}
}
