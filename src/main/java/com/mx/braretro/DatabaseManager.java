/*
 * Keeps registrations and open handles in two maps under the instance lock. openDatabase returns a
 * cached open handle. Otherwise it opens a new one, either plainly or through an SQLiteOpenHelper
 * whose create and upgrade calls go to the registered listener. Registering a new version closes
 * the cached handle so that the next open upgrades.
 */
package com.mx.braretro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the app's named SQLite databases. A database registered with a version and a listener is
 * created through the listener on first open and upgraded through it when the registered version
 * rises; one open database is kept per name.
 */
public class DatabaseManager {
    private static DatabaseManager instance;

    private final Map<String, Registration> registrations = new HashMap<String, Registration>();
    /**
     * Open handles by name. The map is emptied when another application context asks.
     */
    private final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();
    private Context owner;

    private static final class Registration {
        final int version;
        final DatabaseListener listener;

        Registration(int version, DatabaseListener listener) {
            this.version = version;
            this.listener = listener;
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    /**
     * A database open under that name with another version is closed, so that the next open
     * upgrades it.
     */
    public synchronized void registerDatabase(String name, int version, DatabaseListener listener) {
        Registration old = registrations.put(name, new Registration(version, listener));
        // Registering again with the same version keeps the open database. Only a version change
        // closes it, so the helper's next open can run onUpgrade.
        if (old != null && old.version != version) {
            SQLiteDatabase db = databases.remove(name);
            if (db != null) {
                db.close();
            }
        }
    }

    /** An unregistered name is opened as it is, created empty when missing. */
    public synchronized SQLiteDatabase openDatabase(Context context, final String name) {
        if (owner != context.getApplicationContext()) {
            // Another application (a new process) has databases of its own.
            owner = context.getApplicationContext();
            databases.clear();
        }
        SQLiteDatabase db = databases.get(name);
        // A cached handle that has been closed is replaced with a new one instead of being
        // returned.
        if (db != null && db.isOpen()) {
            return db;
        }
        final Registration registration = registrations.get(name);
        if (registration == null) {
            // For unregistered names no version is checked and no listener is called.
            db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        } else {
            // getWritableDatabase runs onCreate or onUpgrade as needed. For example, registered
            // version 3 over a file at version 2 calls onUpgrade(name, db, 2, 3).
            db = new SQLiteOpenHelper(context, name, null, registration.version) {
                @Override
                public void onCreate(SQLiteDatabase database) {
                    registration.listener.onCreate(name, database);
                }

                @Override
                public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
                    registration.listener.onUpgrade(name, database, oldVersion, newVersion);
                }
            }.getWritableDatabase();
        }
        // Replaces any closed handle kept under that name.
        databases.put(name, db);
        return db;
    }
}
