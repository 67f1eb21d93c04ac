/*
 * Creates and versions the SQLite database behind the bookmark store: one table keyed by _id, with
 * required URL and title text and an optional thumbnail blob.
 */
package com.garnevan.videocast.bookmark.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookmarkDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "bookmarks.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Package-private, so only code in this package, such as BookmarkManager, builds the helper.
     */
    BookmarkDbHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String bookmarkTableSql = "CREATE TABLE table_bookmark" +
                "(_id INTEGER PRIMARY KEY, " +
                "web_url TEXT NOT NULL, " +
                "web_title TEXT NOT NULL, " +
                "web_thumbnail BLOB)";

        sqLiteDatabase.execSQL(bookmarkTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION drops the table and rebuilds it empty, so every stored bookmark
        // is lost.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS table_bookmark");
        onCreate(sqLiteDatabase);
    }
}
