/*
 * Singleton that registers two SQLite databases with DatabaseManager and builds their schemas: a
 * per-account user database whose name starts with "mxbrowser_" (bookmarks, history, quick dial,
 * feedback) and the shared "mxcommon.db" (statistics and DIY skin tables). init must run first,
 * because it stores the Context used by every open call and by the quick dial defaults, and it
 * subscribes to the account switch broadcast. After a switch, the new name is registered and
 * getUserDatabase opens it from then on. onCreate and onUpgrade act through the DatabaseListener
 * registration and pick their schema by database name.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.mx.account.AccountManager;
import com.mx.garralia.appendix.R;
import com.mx.garralia.navigation.QuickDialDb;
import com.mx.garralia.skin.skincenter.SkinDbHelper;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastCenter;
import com.mx.braretro.DatabaseListener;
import com.mx.braretro.DatabaseManager;

public final class BrowserDatabase implements DatabaseListener, ActionReceiver {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static BrowserDatabase instance;
    /**
     * Name of the user database until init replaces it with the account's name.
     */
    private String dbName = "mxbrowser_default.db";
    /**
     * Null until init; every open call passes it to DatabaseManager.
     */
    private Context context = null;

    public static BrowserDatabase getInstance() {
        if (instance == null) {
            instance = new BrowserDatabase();
        }
        return instance;
    }

    @Override
    public void onCreate(String dbName, SQLiteDatabase db) {
        // Any name with this prefix gets the user schema, so the default database and each account
        // database share one layout. bookmark and history use plain CREATE TABLE, so this branch
        // needs a database that does not have them yet.
        if (dbName.startsWith("mxbrowser_")) {
            // user db
            db.execSQL("CREATE TABLE bookmark (_id INTEGER PRIMARY KEY, parent INTEGER, guid VARCHAR[40], title TEXT, url TEXT, position INTEGER DEFAULT 0, level INTEGER DEFAULT 0, visits INTEGER DEFAULT 0, src INTEGER DEFAULT 0, type INTEGER DEFAulT 0, last_modify LONG, favicon BLOB DEFAULT NULL);");
            db.execSQL("CREATE INDEX  IF NOT EXISTS bmIdxPid ON bookmark(parent)");
            db.execSQL("CREATE INDEX  IF NOT EXISTS bmIdxGuid ON bookmark(guid)");
            db.execSQL("CREATE INDEX IF NOT EXISTS bmIdxUrl ON bookmark (url)");
            db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY,title TEXT,url TEXT,visits INTEGER,last_visit LONG,status INTEGER DEFAULT 0, favicon BLOB DEFAULT NULL );");

            db.execSQL("CREATE TABLE IF NOT EXISTS mxquickdial (_id INTEGER PRIMARY KEY,title TEXT,url TEXT,source INTEGER DEFAULT 1,position INTEGER,icon_url TEXT,icon BLOB DEFAULT NULL);");
            // Seeding uses the context field, which only init sets.
            QuickDialDb.insertDefaults(context, db);

            db.execSQL("CREATE TABLE IF NOT EXISTS feedback (_id INTEGER PRIMARY KEY,msg_id TEXT,reply_Date TEXT,feedback_content TEXT,reply_content TEXT);");

            // copy old data to new database
            new LegacyBookmarkMigrator(context, db).migrate();
        } else if (dbName.equals("mxcommon.db")) {
            //统计事件表
            db.execSQL(" create table IF NOT EXISTS statisticswebsort (_id integer primary key ,eventtype integer ,eventsort text,eventcontent text,eventcount integer,timestamp long );");
            db.execSQL(" create table IF NOT EXISTS statisticswebcount (_id integer primary key ,eventtype integer ,eventcontent text,eventcount integer,timestamp long );");
            //用户点击事件表
            db.execSQL("CREATE TABLE IF NOT EXISTS statisticsui (_id INTEGER PRIMARY KEY,buttonname INTEGER, buttontype INTEGER, tapcount INTEGER, timestamp LONG );");
            //事件统计表
            db.execSQL(" create table IF NOT EXISTS statisticsue (_id integer primary key ,eventtype integer ,eventcontent text,timestamp long );");

            db.execSQL("CREATE TABLE IF NOT EXISTS statistics (_id INTEGER PRIMARY KEY,time LONG,login_state INTEGER,type_name TEXT,type_action TEXT,data TEXT);");
            db.execSQL("create table if NOT EXISTS statisticsposition (_id INTEGER PRIMARY KEY, biz_type INTEGER , mx_position TEXT , url_content TEXT , start_timestamp LONG , end_timestamp LONG , _count INTEGER );");

            // Created last and seeded with the built-in skin row, the same as the version-104
            // upgrade step does.
            createDiySkinTable(db);
        }
    }

    /**
     * Shared by onCreate and the version-104 upgrade step; it uses plain CREATE TABLE, so it must
     * run only where diyskin does not exist yet.
     */
    private static void createDiySkinTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE diyskin (_id INTEGER PRIMARY KEY,name TEXT,path TEXT,thumbnailPath TEXT,source INTEGER,isSelected INTEGER DEFAULT 0,downloadState INTEGER DEFAULT 0,url TEXT,thumbnailUrl TEXT,_count INTEGER);");
        // Seeds one row named "defalut_skin_pic", passing the raw thumbnail resource id as a
        // decimal string.
        SkinDbHelper.insertSkin(db, "defalut_skin_pic", null, String.valueOf(R.raw.diy_skin_thumbnail), null, null, 1, true, 0);
    }

    /**
     * Steps are cumulative and not else-linked. A common database at version 101 runs the 102,
     * 103, 104 and 105 steps in order, and each builds on the state the earlier ones left. The
     * last step for each name matches the version init registers: 105 for common and 102 for user.
     */
    @Override
    public void onUpgrade(String dbName, SQLiteDatabase db, int oldVersion, int newVersion) {
        if (dbName.equals("mxcommon.db")) {
            // common db.
            if (oldVersion < 101) {
                // create ui table.
                db.execSQL("CREATE TABLE IF NOT EXISTS statisticsui (_id INTEGER PRIMARY KEY,buttonname INTEGER, buttontype INTEGER, tapcount INTEGER, timestamp LONG );");
                // UE event.
                db.execSQL(" create table IF NOT EXISTS statisticsue (_id integer primary key ,eventtype integer ,eventcontent text,timestamp long );");
            }

            if (oldVersion < 102) {
                db.execSQL(" create table IF NOT EXISTS statisticswebcount (_id integer primary key ,eventtype integer ,eventcontent text,eventcount integer,timestamp long );");
            }

            if (oldVersion < 103) {
                db.execSQL(" create table IF NOT EXISTS statisticswebsort (_id integer primary key ,eventtype integer ,eventsort text,eventcontent text,eventcount integer,timestamp long );");
            }

            if (oldVersion < 104) {
                // The only place diyskin is added to an existing common database; this relies on
                // the table being absent below version 104.
                createDiySkinTable(db);
            }

            if (oldVersion < 105) {
                db.execSQL("create table if NOT EXISTS statisticsposition (_id INTEGER PRIMARY KEY, biz_type INTEGER , mx_position TEXT , url_content TEXT , start_timestamp LONG , end_timestamp LONG , _count INTEGER );");
            }
        } else if (dbName.startsWith("mxbrowser_")) {
            // user db.
            if (oldVersion < 101) {
                // Applies to user databases below version 101; quick dial table creation and
                // default rows follow in the 102 step.
                QuickDialDb.resetPositions(db);
            }

            if (oldVersion < 102) {
                db.execSQL("CREATE TABLE IF NOT EXISTS mxquickdial (_id INTEGER PRIMARY KEY,title TEXT,url TEXT,source INTEGER DEFAULT 1,position INTEGER,icon_url TEXT,icon BLOB DEFAULT NULL);");
                // Like onCreate, this relies on the context set by init for the default rows.
                QuickDialDb.insertDefaults(context, db);
                QuickDialDb.scheduleMigration(db);
            }
        }
    }

    /**
     * Must run before any open call, because both the context and the user database name come from
     * here. The numbers 102 and 105 are the versions that the onUpgrade step checks lead up to.
     */
    public void init(Context context) {
        this.context = context;
        // Subscribes before anything is opened, so switch broadcasts delivered after init reach
        // onReceiveAction.
        BroadcastCenter.getInstance().register(AccountManager.getInstance().getUserSwitchAction(), this);
        dbName = AccountManager.getInstance().getDbName();
        DatabaseManager.getInstance().registerDatabase(this.dbName, 102, this);
        DatabaseManager.getInstance().registerDatabase("mxcommon.db", 105, this);
    }

    /**
     * Opens any registered database by name, for example mxcommon.db, with the stored context.
     */
    public SQLiteDatabase getDatabase(String name) {
        return DatabaseManager.getInstance().openDatabase(this.context, name);
    }

    /**
     * Only the user-switch action is handled. A missing or empty name extra keeps the current
     * database. Otherwise the new name is registered at version 102 with this singleton as
     * listener and becomes what getUserDatabase opens.
     */
    @Override
    public void onReceiveAction(Context context, Intent intent) {
        if (intent.getAction().equals(AccountManager.getInstance().getUserSwitchAction())) {
            String newUser = intent.getStringExtra(AccountManager.getInstance().getDbNameExtraKey());
            if (!(newUser == null || newUser.equals(""))) {
                DatabaseManager.getInstance().registerDatabase(newUser, 102, getInstance());
                this.dbName = newUser;
            }
        }
    }

    /**
     * Opens whichever account database is current: the name from init, or the latest one from a
     * switch broadcast.
     */
    public SQLiteDatabase getUserDatabase() {
        return DatabaseManager.getInstance().openDatabase(this.context, this.dbName);
    }

    /**
     * Always the default user database, whatever account is signed in.
     */
    public SQLiteDatabase getDefaultDatabase() {
        return DatabaseManager.getInstance().openDatabase(context, "mxbrowser_default.db");
    }
}
