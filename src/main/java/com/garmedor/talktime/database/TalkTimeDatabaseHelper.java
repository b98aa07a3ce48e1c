/*
 * Manages one SQLite file, talktime.db, in the "Databases" directory of the current user storage.
 * getInstance builds a single shared helper under the dbSync lock. Its constructor creates the
 * directory, then either creates the four tables or migrates Message to version 1, and finally
 * closes the connection. Callers then get connections from getReadableDatabase or
 * getWritableDatabase, which open a new connection on each call and store it in the static
 * database field. close and resetHelper release that field, and resetHelper also clears the
 * singleton so the next getInstance runs the constructor again.
 */
package com.garmedor.talktime.database;

import android.common.Guid;
import android.common.log.Logger;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import java.io.File;

public class TalkTimeDatabaseHelper {

    /**
     * Static connection shared by every instance; each getReadableDatabase or getWritableDatabase
     * call overwrites it, and close and resetHelper null it.
     */
    private static SQLiteDatabase database;
    private static TalkTimeDatabaseHelper helper;

    /**
     * Double-checked lazy creation: the outer null test skips the lock once built, and the inner
     * test stops two threads that both passed the first check from building two helpers. The
     * constructor receives the application context of the argument.
     */
    public static TalkTimeDatabaseHelper getInstance(Context applicationContext) {
        if (helper == null) {
            synchronized (dbSync) {
                if (helper == null) {
                    helper = new TalkTimeDatabaseHelper(applicationContext.getApplicationContext());
                }
            }
        }

        return helper;
    }

    /**
     * After this, the next getInstance reruns the constructor, so the file is reopened and userId
     * is read again.
     */
    public static void resetHelper(Context context) {
        if (database != null) {
            database.close();

            database = null;
        }
        helper = null;
    }

    /**
     * Starts as Guid.empty and is replaced each time the constructor runs.
     */
    public static Guid userId = Guid.empty;

    /**
     * Resolved again on every call rather than cached, so the path follows whatever storage
     * CollaborationHeart returns at that moment.
     */
    private String getDataBaseFilePath() {
        DATABASE_FILE_PATH = CollaborationHeart.getUserStorage().getInternalPath("Databases");
        return DATABASE_FILE_PATH;
    }

    public TalkTimeDatabaseHelper(Context applicationContext) {
        try {
            userId = DirectoryConfiguration.getUserId(applicationContext);

            File file = new File(getDataBaseFilePath());
            if (!file.exists()) {
                file.mkdirs();
            }
            String databseFilePath = getDataBaseFilePath() + File.separator + "talktime.db";
            File dbFile = new File(databseFilePath);
            if (dbFile.exists())// 数据库已生成
            {
                database = SQLiteDatabase.openDatabase(databseFilePath, null, SQLiteDatabase.OPEN_READWRITE
                        | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                // needUpgrade(1) is true when the stored version is below 1. For example, a file
                // at version 0 runs onUpgrade(db, 0, 1), and the version is stamped only if the
                // migration reported success, so a failed migration is tried again on the next
                // construction.
                if (database.needUpgrade(1)) {
                    boolean needUpgrade = onUpgrade(database, database.getVersion(), 1);
                    if (needUpgrade) {
                        database.setVersion(1);
                    }
                }

            }
            else {
                // CREATE_IF_NECESSARY is needed only here because the file is absent. Stamping
                // version 1 right after creating the tables keeps later constructions from running
                // the migration.
                database = SQLiteDatabase.openDatabase(databseFilePath, null, SQLiteDatabase.OPEN_READWRITE
                        | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

                createTables();
                database.setVersion(1);

            }

            Log.e("", "database.getVersion():" + database.getVersion());

        } catch (SQLiteException e) {
            Logger.error("TalkTimeDatabaseHelper", "Failed to open or create database", e);
            e.printStackTrace();
        } finally {
            // Runs on success too, so the constructor always leaves the connection closed; the
            // field still refers to the closed object until a getter replaces it.
            if (database != null) {
                database.close();
            }
        }
    }

    private void createTables() {
        database.execSQL(CREATE_USER_TALK);
        database.execSQL(CREATE_MESSAGE);
        database.execSQL(CREATE_TALK);
        database.execSQL(CREATE_TALK_PARTICIPANT);
    }

    /**
     * Rebuilds Message inside one transaction: rename it to _temp_table, create the new schema,
     * copy the rows, then drop the temporary table. If any step throws, endTransaction rolls
     * everything back and false is returned. The query on Message throws when that table does not
     * exist, which ends the same way. The version arguments are not used.
     */
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        try {
            db.beginTransaction();
            Cursor cursor = db.query("Message", null, null, null, null, null, null);
            cursor.getCount();
            cursor.close();
            db.execSQL(CREATE_TEMP_MESSAGE);
            db.execSQL(CREATE_MESSAGE);
            // select * plus four constants must fill all fourteen new columns, so the old table
            // has to hold exactly the ten columns Id through OrderId in that order. Each copied
            // row gets broadcast 1 and empty expand1 to expand3.
            db.execSQL(COPY_MESSAGE_DATA);
            db.execSQL(DROP_TEMP_MESSAGE);

            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Commits only if setTransactionSuccessful was reached; otherwise it rolls back.
            db.endTransaction();

        }

    }
    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;

        }

    }
    /**
     * If opening fails, the error is logged and whatever the shared field held before is returned,
     * which may be null or a closed connection.
     */
    public synchronized SQLiteDatabase getReadableDatabase() {
        try {
            String databseFilePath = getDataBaseFilePath() + File.separator + "talktime.db";
            database = SQLiteDatabase.openDatabase(databseFilePath, null, SQLiteDatabase.OPEN_READONLY
                     | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            if (mainTmpDirSet == false) {
                // set temptable dir
                String cmpPath = CollaborationHeart.getUserStorage().getInternalPath("cmp");
                File file = new File(cmpPath);
                file.mkdir();
                database.execSQL("PRAGMA temp_store_directory = '" + cmpPath + "'");
                mainTmpDirSet = true;
            }
        } catch (Exception e) {
            Logger.error("TalkTimeDbHelper", "Failed to open or create database", e);
        }
        return database;
    }

    /**
     * writable starts as the current field, so on failure the previous connection, possibly null
     * or closed, is returned instead of a new one.
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase writable = database;
        try {
            String databseFilePath = getDataBaseFilePath() + File.separator + "talktime.db";
            writable = SQLiteDatabase.openDatabase(databseFilePath, null, SQLiteDatabase.OPEN_READWRITE
                    | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            database = writable;

            if (mainTmpDirSet == false) {
                // set temptable dir
                String cmpPath = CollaborationHeart.getUserStorage().getInternalPath("cmp");
                File file = new File(cmpPath);
                file.mkdir();
                writable.execSQL("PRAGMA temp_store_directory = '" + cmpPath + "'");
                mainTmpDirSet = true;
            }
        } catch (Exception e) {
            Logger.error("TalkTimeDbHelper", "Failed to open or create database", e);
        }
        return writable;
    }

    /**
     * UserTalk has one row per (TalkId, UserId) pair, enforced by the composite key.
     */
    private static final String CREATE_USER_TALK = "CREATE TABLE UserTalk(" + "UserId TEXT ," + "TalkId TEXT ,"
            + "NeedNotification INTEGER ," + "Top INTEGER ," + " Image TEXT," + " TimeStamp TEXT,  "
            + "PRIMARY KEY (TalkId, UserId));";

    /**
     * OrderId INTEGER PRIMARY KEY aliases SQLite's rowid, so it is assigned automatically when
     * inserted as null. The column order here must match the migration copy in COPY_MESSAGE_DATA.
     */
    private static final String CREATE_MESSAGE = "CREATE TABLE Message(" + "Id TEXT," + "TalkId TEXT ,"
            + "CreatorUserId TEXT ," + "Type INTEGER ," + "Text TEXT ," + "AttachmentsJson TEXT ," + "CreatedDate DATE, "
            + "SendStatus INTEGER, " + "Read INTEGER, " + "OrderId INTEGER PRIMARY KEY, " + "broadcast INTEGER, "
            + "expand1 TEXT, " + "expand2 TEXT, " + "expand3 TEXT" + "); ";

    private static final String CREATE_TALK = "CREATE TABLE Talk(" + "Id TEXT PRIMARY KEY," + "Name TEXT ,"
            + "Type INTEGER ," + "Image TEXT ," + "CreatedDate TEXT, " + "UnReadCount INTEGER, "
            + "LastMessageText TEXT, " + "LastMessageDate TEXT, " + "IsComposing INTEGER, " + "SendStatus INTEGER, "
            + "IsTop INTEGER);";
    private static final String CREATE_TALK_PARTICIPANT = "CREATE TABLE TalkParticipant(" + "TalkId TEXT ,"
            + "UserId TEXT ," + "Role INTEGER , PRIMARY KEY (TalkId, UserId));";

    private static boolean mainTmpDirSet = false;
    public static final Object dbSync = new Object();
    private static final String CREATE_TEMP_MESSAGE = "alter table Message rename to _temp_table";
    private static final String COPY_MESSAGE_DATA = "insert into Message select *,1,'','','' from _temp_table";

    private static final String DROP_TEMP_MESSAGE = "drop table _temp_table";

    private String DATABASE_FILE_PATH;
}
