/*
 * Posts download notifications for DownloadService. The service calls update on every progress
 * tick and again on finish or pause, and update decides whether to post, skip or cancel. A single
 * instance is kept per process and holds the application context rather than the caller's. The
 * shownProgress map is shared across download threads and is guarded because update and reset are
 * synchronized.
 */
package com.mx.garralia.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.Formatter;

import com.mx.garralia.appendix.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The downloads' notifications; a row's notification id is its _id. A running row shows its
 * progress; a finished or failed row whose visibility is 1 or 3 shows a notification that opens
 * the download screen on that row.
 */
public final class DownloadNotifier {
    private static final String CHANNEL = "downloads";
    /**
     * Created lazily by getInstance; reset only clears state once the instance exists.
     */
    private static DownloadNotifier instance;

    private final Context context;
    NotificationManager manager;
    /** Last percent shown per running row. */
    private final Map<Long, Integer> shownProgress = new HashMap<Long, Integer>();

    private DownloadNotifier(Context context) {
        this.context = context.getApplicationContext();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and later a channel must exist before anything is posted, so it is
            // created once here; low importance keeps the frequent progress updates silent.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.downloader_top_panel_title), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public static synchronized DownloadNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadNotifier(context);
        }
        return instance;
    }

    /**
     * Builds the instance early so the channel exists before the first download posts.
     */
    public static void register(Context context) {
        getInstance(context);
    }

    /** Forgets the progress shown, so the next update of each row is posted again. */
    public static synchronized void reset() {
        if (instance != null) {
            instance.shownProgress.clear();
        }
    }

    synchronized void update(long id, String title, int status, long currentBytes, long totalBytes, int visibility) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, CHANNEL)
                : new Notification.Builder(context);
        builder.setContentTitle(title);
        Intent intent = new Intent().setClassName(context, "com.mx.garralia.download.DownloadActivity")
                .setData(ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the row id as the request code gives each row its own PendingIntent, so
        // FLAG_UPDATE_CURRENT never overwrites another row's target.
        builder.setContentIntent(PendingIntent.getActivity(context, (int) id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (status == 192) {
            // For example 512 of 2048 bytes gives 25. An unknown size (0) gives 0 and an
            // indeterminate bar.
            int percent = totalBytes > 0 ? (int) (currentBytes * 100 / totalBytes) : 0;
            // put records the new percent and returns the old one, so an unchanged percent skips
            // the post: the service ticks every 500 ms, but the notification changes at most once
            // per percent.
            Integer shown = shownProgress.put(id, percent);
            if (shown != null && shown.intValue() == percent) {
                return;
            }
            builder.setSmallIcon(android.R.drawable.stat_sys_download).setOngoing(true)
                    .setProgress(100, percent, totalBytes <= 0);
        } else {
            // Any other status ends the progress notification; a pause (193) or a network error
            // (700) then returns with nothing shown.
            shownProgress.remove(id);
            manager.cancel((int) id);
            if (!DownloadContract.isStatusCompleted(status) || (visibility != 1 && visibility != 3)) {
                return;
            }
            builder.setAutoCancel(true);
            if (DownloadContract.isCompleted(status)) {
                builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setContentText(
                        context.getString(R.string.download_success, Formatter.formatFileSize(context, totalBytes)));
            } else {
                builder.setSmallIcon(android.R.drawable.stat_notify_error)
                        .setContentText(context.getString(R.string.download_error));
            }
        }
        manager.notify((int) id, builder.build());
    }
}
