/*
 * Callbacks that SQLiteOpenHelper work is routed to. The database name is passed so one listener
 * can serve several databases.
 */
package com.mx.braretro;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates and upgrades the databases registered with DatabaseManager.
 */
public interface DatabaseListener {
    void onCreate(String dbName, SQLiteDatabase db);

    void onUpgrade(String dbName, SQLiteDatabase db, int oldVersion, int newVersion);
}
