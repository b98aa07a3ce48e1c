/*
 * Keeps response bodies in an SQLite table keyed by cache key, through one shared helper that init
 * creates. Until init runs, get returns null and put and remove do nothing. The static methods are
 * synchronized on the class, so reads and writes from different engine threads take turns.
 */
package android.common.http;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The stored answers of earlier calls, by the items' cache keys. */
public class HttpCacheDb extends SQLiteOpenHelper {
    private static HttpCacheDb instance;

    private final Application app;

    private HttpCacheDb(Application app) {
        super(app, "httpcache.db", null, 1);
        this.app = app;
    }

    public static synchronized void init(Application app) {
        // A call with another Application replaces the helper; a call with the same one keeps it.
        if (instance == null || instance.app != app) {
            instance = new HttpCacheDb(app);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cache (cacheKey TEXT PRIMARY KEY, body TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static synchronized String get(String key) {
        if (instance == null) return null;
        Cursor cursor = instance.getReadableDatabase().query("cache", new String[]{"body"}, "cacheKey = ?",
                new String[]{key}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static synchronized void put(String key, String body) {
        if (instance == null) return;
        ContentValues values = new ContentValues();
        values.put("cacheKey", key);
        values.put("body", body);
        values.put("time", System.currentTimeMillis());
        // CONFLICT_REPLACE overwrites the row of an existing key, so a key holds only the latest
        // body; time records when it was written.
        instance.getWritableDatabase().insertWithOnConflict("cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static synchronized void remove(String key) {
        if (instance == null) return;
        instance.getWritableDatabase().delete("cache", "cacheKey = ?", new String[]{key});
    }
}
