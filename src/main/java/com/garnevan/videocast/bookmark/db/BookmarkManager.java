/*
 * Reads and writes bookmark rows through BookmarkDbHelper. Each method asks the helper for a
 * database. Queries return raw Cursors over table_bookmark, which the caller must close. insert,
 * update and the deletes map a Bookmark's URL, title and thumbnail onto the table's columns.
 * update finds the row by URL first and then rewrites that row by _id.
 */
package com.garnevan.videocast.bookmark.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garnevan.videocast.bookmark.Bookmark;

public class BookmarkManager {

    private BookmarkDbHelper dbHelper;

    public BookmarkManager(Context context){
        dbHelper = new BookmarkDbHelper(context);
    }

    public Cursor getAll() throws SQLException {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();

        return sqLiteDatabase.rawQuery("SELECT * FROM table_bookmark", null);
    }

    public Cursor getByUrl(String url) throws SQLException{
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();

        // The URL is bound as a ? argument, so its text is never parsed as SQL.
        return sqLiteDatabase.rawQuery("SELECT * FROM table_bookmark WHERE web_url=?", new String[]{url});
    }

    public void insert(Bookmark bookmark) throws SQLException {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("web_url", bookmark.getUrl());
        contentValues.put("web_title", bookmark.getTitle());
        contentValues.put("web_thumbnail", bookmark.getThumbnail());

        sqLiteDatabase.insert("table_bookmark", null, contentValues);
        // The database is closed after each insert; the next call reopens it through the helper.
        sqLiteDatabase.close();
    }

    public void deleteAll() throws SQLException {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

        // A null where clause deletes every row.
        sqLiteDatabase.delete("table_bookmark", null, null);
    }

    public void update(Bookmark bookmark) throws SQLException{

        Cursor cursor = getByUrl(bookmark.getUrl());
        if (cursor == null){
            return;
        }
        cursor.moveToFirst();
        // Column 0 is _id, because SELECT * returns columns in the order BookmarkDbHelper created
        // them. If several rows share the URL, only the first one returned is updated.
        long id = cursor.getLong(0);
        cursor.close();

        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("web_url", bookmark.getUrl());
        contentValues.put("web_title", bookmark.getTitle());
        contentValues.put("web_thumbnail", bookmark.getThumbnail());

        sqLiteDatabase.update("table_bookmark", contentValues,
                "_id= " + id, null);
    }

    public void deleteByUrl(String url) throws SQLException {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        String[] whereArgs = new String[]{url};

        sqLiteDatabase.delete("table_bookmark", "table_bookmark.web_url = ?", whereArgs);
    }

    public void close(){
        dbHelper.close();
    }
}
