package com.garnevan.videocast.suggestion.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garnevan.videocast.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The browsing history in history.db: one row per address, holding the last title and visit time.
 * The app shares one instance; close releases the connection and the next call reopens it.
 */
public class DataRepository {

    private static final String DATABASE_NAME = "history.db";
    private static final int DATABASE_VERSION = 1;

    private final HistoryDbHelper dbHelper;

    public DataRepository(Context context) {
        dbHelper = new HistoryDbHelper(context);
    }

    /**
     * Adds the address or, if it is already there, replaces its row with the new title and time.
     */
    public void insert(String url, String title) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("title", title);
        values.put("visit_time", System.currentTimeMillis());

        dbHelper.getWritableDatabase().insertWithOnConflict("table_history", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Up to 5 visited pages whose address or title contains the query, the latest first; a page
     * stored without a title shows its address as the title.
     */
    public List<Suggestion> search(String query) {
        List<Suggestion> results = new ArrayList<>(5);
        String pattern = "%" + query + "%";
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "SELECT url, COALESCE(title, url) FROM table_history WHERE url LIKE ? OR title LIKE ? "
                        + "ORDER BY visit_time DESC LIMIT 5",
                new String[]{pattern, pattern});
        try {
            while (cursor.moveToNext()) {
                results.add(new Suggestion(cursor.getString(0), cursor.getString(1), R.drawable.ic_history));
            }
        }
        finally {
            cursor.close();
        }
        return results;
    }

    public void clearAll() {
        dbHelper.getWritableDatabase().delete("table_history", null, null);
    }

    public void close() {
        dbHelper.close();
    }

    private static class HistoryDbHelper extends SQLiteOpenHelper {

        HistoryDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE table_history"
                    + "(_id INTEGER PRIMARY KEY, "
                    + "url TEXT NOT NULL UNIQUE, "
                    + "title TEXT, "
                    + "visit_time INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS table_history");
            onCreate(db);
        }
    }
}
