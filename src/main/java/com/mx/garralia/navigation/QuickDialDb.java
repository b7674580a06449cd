/*
 * Stores the quick dial shortcuts in the mxquickdial table of the user database from
 * BrowserDatabase, ordered by an integer position column. Inserts shift later positions up and
 * deletes shift them down, so the relative order of the remaining rows is kept. Each row carries a
 * source code: 0 for the built-in defaults, 1 for presets, 2 for dials added or edited by the
 * user, and 6 for rows checked against AddonChecker. Adding or editing a dial finds the row by
 * title and loads its page in a hidden WebView, whose TouchIconChromeClient later writes the
 * downloaded touch icon back through updateById. Most methods are static synchronized, so they run
 * one at a time per process, while getMaxPosition and hasUrl are not locked. A few methods work on
 * the legacy quickdial table instead.
 */
package com.mx.garralia.navigation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.mx.garralia.AppConfig;
import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.QuickDialColumns;
import com.mx.garralia.addons.AddonChecker;
import com.mx.garralia.appendix.R;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.garralia.util.BitmapUtils;
import com.mx.braretro.TaskDispatcher;
import com.mx.melrolin.FileUtils;

import java.util.HashMap;

public final class QuickDialDb {

    /**
     * Sorting by position ascending puts the defaults at -2 and -1 ahead of dials at 0 and above.
     * The caller owns and must close the cursor.
     */
    public static synchronized Cursor queryAll() {
        return BrowserDatabase.getInstance().getUserDatabase().query("mxquickdial",
            QuickDialColumns.projection, null, null, null, null,
            "position ASC");
    }

    /**
     * Inserts a row at the given position and returns its row id, or -1 on failure. The position
     * shift and the insert share one transaction, so a failed insert also undoes the shift.
     */
    public static synchronized long insertItem(String mainTitle, String mainUrl,
                                               String iconUrl, byte[] icon, int source, int position) {
        SQLiteDatabase db = BrowserDatabase.getInstance().getUserDatabase();
        try {
            db.beginTransaction();
            // Makes room first. With rows at 0, 1 and 2 and position 1, the old rows move to 0, 2
            // and 3 and the new row takes 1.
            db.execSQL("UPDATE mxquickdial SET position=position+1 WHERE position>="
                + position);

            ContentValues cv = new ContentValues();

            // Each text value is trimmed and then normalized. A null value is passed to
            // FileUtils.normalize unchanged.
            if (mainTitle != null) {
                mainTitle = mainTitle.trim();
            }
            cv.put("title", FileUtils.normalize(mainTitle));

            if (mainUrl != null) {
                mainUrl = mainUrl.trim();
            }
            cv.put("url", FileUtils.normalize(mainUrl));

            if (iconUrl != null) {
                iconUrl = iconUrl.trim();
            }
            cv.put("icon_url", FileUtils.normalize(iconUrl));

            cv.put("icon", icon);

            cv.put("source", source);
            cv.put("position", position);

            // Only a real row id commits. On -1, endTransaction in the finally block rolls back
            // the position shift.
            long result = db.insert("mxquickdial", null, cv);
            if (result != -1)
                db.setTransactionSuccessful();
            return result;
        } catch (IllegalStateException isex) {
            isex.printStackTrace();
            return -1;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Appends a user dial (source 2) after the current last position unless the exact url is
     * already stored, in which case it shows a toast and returns -1.
     */
    public static synchronized long addQuickDial(final Context context,
                                                 final String mainTitle, final String mainUrl) {
        long result = -1;
        if (hasUrl(mainUrl)) {
            Toast.makeText(context,
                context.getText(R.string.quick_dial_url_had_exist),
                Toast.LENGTH_SHORT).show();
        } else {
            // Position is max plus one. If only the defaults at -2 and -1 exist, the max is -1 and
            // the new dial gets 0.
            result = insertItem(mainTitle, mainUrl, null, null, 2,
                getMaxPosition() + 1);
            // The title is trimmed and normalized in the same way insertItem stores it, so the
            // title lookup in fetchIcon can match the new row.
            fetchIcon(context, mainTitle == null ? null : FileUtils.normalize(mainTitle.trim()), mainUrl);
           // The success toast appears only when the insert returned a row id.
           if (result != -1) {
		   	Toast.makeText(context, context.getText(R.string.quick_dial_add_success), Toast.LENGTH_SHORT).show();

           }
        }
        

        return result;
    }

    /**
     * Appends a source 6 dial whose icon comes from a drawable. Any exception, including a cast
     * error when the drawable is not a BitmapDrawable, is caught and gives -1.
     */
    public static synchronized long insertWithIcon(final String mainTitle,
                                                    final String mainUrl,
                                                    final Drawable iconDrawable) {
        long result = -1;
        try {
            // Read before insertItem, so the new row goes one past the current maximum.
            int index = getMaxPosition();
            byte[] iconArr = null;
            if (iconDrawable != null) {
                // The bitmap is turned into bytes by BackgroundHelper.toBytes and stored in the
                // icon column.
                iconArr = BackgroundHelper.toBytes(((BitmapDrawable) iconDrawable)
                    .getBitmap());
            }
            result = insertItem(mainTitle, mainUrl, null, iconArr, 6 ,
                index + 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Returns 0 if the table is empty, the max position otherwise.
     */
    public static int getMaxPosition() {
        int index = 0;
        Cursor c = BrowserDatabase
            .getInstance()
            .getUserDatabase()
            .query("mxquickdial", new String[] { "Max(position)" }, null, null,
                null, null, null);
        // Max over an empty table still returns one row holding NULL, and getInt reads that NULL
        // as 0. When all positions are negative, the result is negative, for example -1.
        if (c.moveToFirst()) {
            index = c.getInt(c.getColumnIndex("Max(position)"));
        }
        c.close();
        return index;
    }

    /**
     * Compares the url for exact equality, without trimming or normalizing it. A query error is
     * logged and treated as not found.
     */
    public static boolean hasUrl(String url) {
        // A null or empty url returns false without querying.
        if (url == null || "".equals(url))
            return false;
            
        SQLiteDatabase db = BrowserDatabase.getInstance().getUserDatabase();
        boolean exists = false;
        Cursor c = null;
        try {
            c = db.query("mxquickdial", QuickDialColumns.projection,
                "url =?", new String[] { url }, null,
                null, null);
            exists = c.getCount() > 0;
            Log.i("isexit", "url: " + url + " count: " + c.getCount());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return exists;
    }

    /**
     * Deletes the row with the given _id and closes the gap in positions. It returns the number of
     * deleted rows, which is 0 for an unknown id.
     */
    public static synchronized int deleteById(int id) {
        int result;
        final SQLiteDatabase db = BrowserDatabase.getInstance()
            .getUserDatabase();
        // -100 marks a missing row, and the check below then skips the shift.
        int position = -100;
        Cursor cc = db.query("mxquickdial", QuickDialColumns.projection,
            "_id=" + id, null, null, null, null);
        if (cc.moveToNext()) {
            position = cc.getInt(cc.getColumnIndex("position"));
        }
        cc.close();

        // Rows at position -1 or higher shift down, including the deleted row itself just before
        // it goes. A row at -2 gets no shift.
        if (position >= -1) {
            db.execSQL("UPDATE mxquickdial SET position=position-1 WHERE position>="
                + position);
        }
        // Runs after the shift and outside any transaction.
        result = db.delete("mxquickdial", "_id = " + id,
            null);

        return result;
    }

    /**
     * Works like deleteById but matches the url as a bound argument. Only the first match sets the
     * shift, while every row with that url is deleted.
     */
    public static synchronized int deleteByUrl(String url) {
        int result;
        final SQLiteDatabase db = BrowserDatabase.getInstance()
            .getUserDatabase();
        int position = -100;
        Cursor cc = db.query("mxquickdial", QuickDialColumns.projection,
            "url=?", new String[]{url}, null,
            null, null);
        if (cc.moveToNext()) {
            position = cc.getInt(cc.getColumnIndex("position"));
        }
        cc.close();

        if (position >= -1) {
            db.execSQL("UPDATE mxquickdial SET position=position-1 WHERE position>="
                + position);
        }
        result = db.delete("mxquickdial", "url = ?", new String[]{url});

        return result;
    }

    /**
     * Changes only the title and url. Icon, source and position stay as they were.
     */
    public static synchronized void updateTitleAndUrl(String title, String url,
                                                       int id) {
        final SQLiteDatabase db = BrowserDatabase.getInstance()
            .getUserDatabase();

        ContentValues cv = new ContentValues();
        cv.put("title", FileUtils.normalize(title));
        cv.put("url", FileUtils.normalize(url));

        db.update("mxquickdial", cv, "_id = " + id,
            null);
    }

    /**
     * Writes each id's values to the legacy quickdial table. Each update names its own _id, so the
     * HashMap's iteration order does not matter.
     */
    private static synchronized void updatePositions(final SQLiteDatabase db,
                                              HashMap<Integer, ContentValues> values) {
        for (int key : values.keySet()) {
            ContentValues cv = values.get(key);
            Log.i("QuickDialDbWrapper",
                "id: " + key + " position: "
                    + cv.getAsInteger("position"));
            db.update("quickdial", cv, "_id = " + key,
                null);
        }
    }

    /**
     * Writes the values as given, without normalizing them. TouchIconChromeClient uses this to
     * store downloaded icon bytes.
     */
    public static synchronized void updateById(ContentValues values, int id) {
        BrowserDatabase
            .getInstance()
            .getUserDatabase()
            .update("mxquickdial", values, "_id = " + id,
                null);
    }

    /**
     * Edits a dial as a user dial. The icon is cleared first, and then a new fetch by title is
     * started.
     */
    public static synchronized void updateQuickDial(final Context context, String title, String url,
                                                     int id) {
        final SQLiteDatabase db = BrowserDatabase.getInstance()
            .getUserDatabase();

        ContentValues cv = new ContentValues();
        cv.put("title", FileUtils.normalize(title));
        cv.put("url", FileUtils.normalize(url));
        // Clearing the icon also lets queryNullIcons and refreshIcons pick the row up again.
        cv.put("icon", (byte[]) null);
        cv.put("source", 2);

        db.update("mxquickdial", cv, "_id = " + id,
            null);

        fetchIcon(context, title, url);
    }

    /**
     * Counts source 1 rows. QuickDialManager.load inserts its XML entries as source 1 only when
     * this returns 0. Errors give 0.
     */
    public static synchronized int countPresetDials() {
        int quickDialCount = 0;
        Cursor c = null;
        SQLiteDatabase database = BrowserDatabase.getInstance()
            .getUserDatabase();
        try {
            c = database.query("mxquickdial", QuickDialColumns.projection,
                "source = 1", null, null, null, null);
            if (c != null)
                quickDialCount = c.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return quickDialCount;
    }

    /**
     * Loads the url in a new, hidden WebView whose chrome client stores the
     * received touch icon for the quick dial with the given title.
     */
    private static void fetchIcon(final Context context, final String title,
                                  final String url) {
        // Does nothing unless AppConfig.sdkVersion is at least 7. The row is found by title, so with
        // duplicate titles the first match receives the icon. The hidden view loads the page, and
        // its chrome client writes the touch icon to that row id.
        if (AppConfig.sdkVersion >= Build.VERSION_CODES.ECLAIR_MR1) {
            try {
                SQLiteDatabase database = BrowserDatabase.getInstance()
                    .getUserDatabase();
                String where = "title = ?";
                final Cursor cursor = database.query("mxquickdial",
                    new String[] { "_id" }, where, new String[] { title },
                    null, null, null);
                if (cursor.moveToFirst()) {
                    int indexOf_id = cursor.getColumnIndex("_id");
                    int _id = cursor.getInt(indexOf_id);

                    // The view is never attached to a layout. It exists only so that loading the
                    // page can trigger the touch icon callback.
                    WebView view = new WebView(context);
                    // Keeps redirects and link loads inside the same hidden view, so the touch
                    // icon can still arrive from the final page.
                    UrlLoadingWebViewClient webViewClient = new UrlLoadingWebViewClient(view);
                    TouchIconChromeClient chromeClient = new TouchIconChromeClient(_id);
                    view.setWebViewClient(webViewClient);
                    view.setWebChromeClient(chromeClient);
                    view.loadUrl(url);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Removes the quick dials of source 6 whose url no longer resolves to an
     * addon.
     */
    public static synchronized void removeStaleEntries() {
        // Removes, in position order, every source 6 dial whose url AddonChecker.findAddon does
        // not resolve.
        SQLiteDatabase database = BrowserDatabase.getInstance()
            .getUserDatabase();
        Cursor cursor = database.query("mxquickdial", QuickDialColumns.projection,
            "source=?", new String[]{ "6" }, null, null,
            "position ASC");
        try {
            int urlColmn = cursor.getColumnIndexOrThrow(
                "url");
            int idColumn = cursor.getColumnIndexOrThrow(
                "_id");
            while (cursor.moveToNext()) {
                int id;
                if (AddonChecker.findAddon(cursor.getString(urlColmn)) == null) {
                    id = cursor.getInt(idColumn);
                    // deleteById is synchronized on the same class, so calling it from this thread
                    // re-enters the lock without blocking. It also shifts the positions of the
                    // rows after the deleted one.
                    deleteById(id);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    /**
     * Resets the quick dial with the given url to source 6 without an icon,
     * using the url as its title.
     * @return True if a quick dial with the given url exists.
     */
    public static synchronized boolean refreshIfExists(String url) {
        SQLiteDatabase database = BrowserDatabase.getInstance()
            .getUserDatabase();
        // The update below is applied to every row with this url. The position is left unchanged.
        Cursor cursor = database.query("mxquickdial", QuickDialColumns.projection,
            "url=?", new String[]{ url },
            null, null, null);
        boolean success;
        if (cursor.moveToNext()) {
            ContentValues cv = new ContentValues();
            cv.put("title", FileUtils.normalize(url));
            cv.put("icon", (byte[])null);
            cv.put("source", 6);
            database.update("mxquickdial", cv,
                "url = ?", new String[]{ url });
            success = true;
        } else {
            success = false;
        }
        cursor.close();
        return success;
    }

    /**
     * Renumbers the legacy quickdial rows from 0 in ascending _id order. For example, ids 3, 7 and
     * 9 get positions 0, 1 and 2. An empty table leads to no updates.
     */
    public static synchronized void resetPositions(final SQLiteDatabase db) {
        Log.i("QuickDialDbWrapper", "resetQuickDialPositon is working");
        HashMap<Integer, ContentValues> positions = new HashMap<Integer, ContentValues>();

        final Cursor cursor = db.query("quickdial",
            QuickDialColumns.legacyProjection, null, null, null,
            null, "_id ASC");

        // Skipping an empty cursor avoids the moveToFirst and column lookup. updatePositions then
        // gets an empty map.
        if (cursor.getCount() != 0) {
            int idColmn = cursor.getColumnIndexOrThrow("_id");
            cursor.moveToFirst();
            int positon = 0;

            while (!cursor.isAfterLast()) {
                int idPri = cursor.getInt(idColmn);

                ContentValues cv = new ContentValues();
                cv.put("position", positon);
                positions.put(idPri, cv);

                positon++;

                cursor.moveToNext();
            }
        }
        cursor.close();
        updatePositions(db, positions);
    }

    /**
     * Inserts the default Quickdial entries into the specified database.
     */
    public static synchronized void insertDefaults(
        final Context context, final SQLiteDatabase database)
    {
        // Builds the two default rows with source 0. Each one stores an icon that
        // BitmapUtils.transform has made from a bundled drawable.
        ContentValues webNav = new ContentValues();
        webNav.put("title",
                   context.getResources().getString(
                       R.string.nav_category_web_title));
        webNav.put("url", "mx://webnav");
        webNav.put("icon_url", "mx://webnav");

        Bitmap defaultIcon = BitmapUtils.transform(
            ((BitmapDrawable)context.getResources().getDrawable(
                R.drawable.qd_web_nav)).getBitmap());
        byte[] imgBytes = BackgroundHelper.toBytes(defaultIcon);
        webNav.put("icon", imgBytes);
        webNav.put("source", 0);
        // Negative positions keep the defaults ahead of user dials, which start at 0. With -2 for
        // the app center row, it sorts before web navigation.
        webNav.put("position", -1);
        System.out.println("insertDefaultQuickdial...");

        ContentValues webApp = new ContentValues();
        webApp.put("title",
                   context.getResources().getString(
                       R.string.home_add_app_center));
        String appCenterUrl = "http://mm.vendor.example/webapp/";
        webApp.put("url", appCenterUrl);

        webApp.put("icon_url", appCenterUrl);

        Bitmap appCenterDefaultBitmap = BitmapUtils.transform(
            ((BitmapDrawable)context.getResources().getDrawable(
                R.drawable.qd_appcenter_nav)).getBitmap());
        byte[] defaultAppcenter = BackgroundHelper.
            toBytes(appCenterDefaultBitmap);
        webApp.put("icon", defaultAppcenter);
        webApp.put("source", 0);
        webApp.put("position", -2);

        // These rows are written directly, without the shift done by insertItem, on the database
        // handle passed in rather than the one from BrowserDatabase.
        database.insert("mxquickdial", null, webApp);
        database.insert("mxquickdial", null, webNav);
    }

    /**
     * Schedules a background task that copies the entries of the legacy
     * quickdial table into mxquickdial.
     */
    public static synchronized void scheduleMigration(final SQLiteDatabase database) {
        TaskDispatcher.getInstance().submit(new QuickDialMigrationTask(database));
    }

    /**
     * Sets the icon on every row whose url matches exactly. Both values are bound as arguments.
     */
    public static synchronized void updateIcon(String url, byte[] buf) {
        BrowserDatabase.getInstance().getUserDatabase().execSQL(
            "update mxquickdial set icon=? where url=?",
            new Object[] { buf, url});
    }

    /**
     * Returns every column of every row in storage order, or null if the query throws. The caller
     * must close a non-null cursor.
     */
    public static synchronized Cursor selectAll() {
        Cursor result = null;
        SQLiteDatabase database = BrowserDatabase.getInstance()
            .getUserDatabase();
        try {
            result = database.rawQuery("select * from mxquickdial",
                null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null if the query throws. QuickDialManager.refreshIcons reads this cursor to choose
     * which icons to fetch.
     */
    public static synchronized Cursor queryNullIcons() {
        Cursor result = null;
        SQLiteDatabase database = BrowserDatabase.getInstance()
            .getUserDatabase();
        try {
            result = database.query("mxquickdial", QuickDialColumns.projection,
                "icon is null", null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
