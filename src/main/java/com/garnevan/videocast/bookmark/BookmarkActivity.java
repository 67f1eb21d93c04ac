/*
 * Opens its own BookmarkManager on create and shows the manager's getAll cursor through a
 * SimpleCursorAdapter. In onDestroy it detaches the cursor and then closes the manager. The list
 * and the delete button both work on that one adapter: a tap reads the address from the cursor row
 * at the tapped position, and a delete swaps in a fresh cursor.
 */
package com.garnevan.videocast.bookmark;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.garnevan.videocast.BaseActivity;
import com.garnevan.videocast.R;
import com.garnevan.videocast.bookmark.db.BookmarkManager;

/**
 * Lists the stored bookmarks, title over address. A tap returns the bookmark's address to the
 * caller with RESULT_OK; "delete all" empties the table and the list.
 */
public class BookmarkActivity extends BaseActivity {

    private BookmarkManager bookmarkManager;
    private SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);

        bookmarkManager = new BookmarkManager(this);
        // CursorAdapter needs an _id column in the cursor. Flags 0 means the adapter neither
        // requeries nor watches the cursor, so the list changes only when changeCursor is called.
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2,
                bookmarkManager.getAll(),
                new String[]{"web_title", "web_url"},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);

        ListView list = (ListView) findViewById(R.id.bookmark_list);
        // Shown in place of the list whenever the adapter has no rows, as after delete all.
        list.setEmptyView(findViewById(R.id.bookmark_empty));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = (Cursor) adapter.getItem(position);
                Intent result = new Intent();
                result.putExtra("bookmark_action", "open_bookmark");
                result.putExtra("result_url", cursor.getString(cursor.getColumnIndexOrThrow("web_url")));
                setResult(RESULT_OK, result);
                finish();
            }
        });

        Button deleteAll = (Button) findViewById(R.id.bookmark_delete_all);
        deleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookmarkManager.deleteAll();
                // changeCursor closes the old cursor.
                adapter.changeCursor(bookmarkManager.getAll());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The cursor is closed before the manager, so nothing still reads from it once the manager
        // closes.
        adapter.changeCursor(null);
        bookmarkManager.close();
        super.onDestroy();
    }
}
