/*
 * Static helpers for a casting browser: they build Cast media and queue items, find the remote
 * client of the connected Cast session, theme and size dialogs, show toasts, use the clipboard and
 * cache, fetch pages and titles over HTTP, read bookmarks from cursors and pull parts out of URLs.
 * Dialogs and tinted icons share one setting, the theme value read from the default
 * SharedPreferences on each call, where 1 selects the dark variant. The only other shared state is
 * the two compiled regex patterns, which are set once at class load and only read afterwards.
 */
package com.garnevan.videocast.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.firebase.crash.FirebaseCrash;
import com.garnevan.videocast.R;
import com.garnevan.videocast.app.VideoCastApp;
import com.garnevan.videocast.bookmark.Bookmark;
import com.garnevan.videocast.bookmark.db.BookmarkManager;
import com.garnevan.videocast.common.Constants;
import com.garnevan.videocast.media.VideoItem;
import com.garnevan.videocast.suggestion.data.Suggestion;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * A static block to initialize the regexp {@link Pattern} instance.
     */
    static {
        // Assigning titlePattern here, above its declaration, is legal because the field appears
        // only on the left of an assignment; it gets its value once, when the class initializes.
        final int flags = Pattern.DOTALL | Pattern.CASE_INSENSITIVE;
        // DOTALL lets a title span line breaks. The reluctant (.*?) stops at the first "</title>",
        // so a page with several title tags yields the first one's text.
        titlePattern = Pattern.compile("\\<title>(.*?)\\</title>", flags);
    }

    /**
     * Pattern to extract the title from an HTML page
     */
    private static final Pattern titlePattern;

    /**
     * Copies the window's current attributes so that the call changes only width and height. Width
     * is 280dp in pixels: at density 2.0 that is 560px. A windowType of 0 keeps the default type;
     * any other value is passed to setType.
     */
    public static AlertDialog createDialog(Context context, AlertDialog.Builder builder, int windowType) {
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(wl);

        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280,
                context.getResources().getDisplayMetrics());
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        if (windowType != 0) window.setType(windowType);
        return dialog;
    }

    /**
     * Fills the metrics of the default display; setDialogSize uses widthPixels from it.
     */
    public static DisplayMetrics getScreenMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        return dm;
    }

    /**
     * Builds and returns the {@link com.google.android.gms.cast.MediaInfo} from the
     * video item {@code item}.
     */
    public static MediaInfo buildMediaInfo(VideoItem item) {
        // If the item has no mime type, it is set to video/mp4 on the caller's own item, and the
        // built MediaInfo uses that type. The item URL becomes the content id and is also stored
        // under "queue_item_sig" in both the metadata and the custom data.
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        movieMetadata.putString(MediaMetadata.KEY_TITLE, item.getDescription());
        movieMetadata.putString("queue_item_sig", item.getUrl());

        if (item.getMimeType() == null) {
            item.setMimeType("video/mp4");
        }
        JSONObject customData = null;
        try {
            // The object is created before put, so if put fails the custom data is an empty
            // object, not null.
            customData = new JSONObject();
            customData.put("queue_item_sig", item.getUrl());

        } catch (JSONException e) {
            Log.e("CastManager", "Failed to add description to the json object", e);
        }

        return new MediaInfo.Builder(item.getUrl())
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType(item.getMimeType())
                .setStreamDuration(item.getDuration()).setMetadata(movieMetadata).setCustomData(customData)
                .build();
    }

    /**
     * The copy keeps the source item's settings but carries no item ID, so it can go into a new
     * queue array.
     */
    public static MediaQueueItem copyQueueItem(MediaQueueItem queueItem) {
        return new MediaQueueItem.Builder(queueItem).clearItemId().build();
    }

    /**
     * Returns null when there is no current session or it isn't connected, so callers must check
     * for null.
     */
    public static RemoteMediaClient getRemoteMediaClient() {
        CastSession castSession = CastContext.getSharedInstance(VideoCastApp.getInstance()
                .getApplicationContext()).getSessionManager().
                getCurrentCastSession();
        if (castSession != null && castSession.isConnected()) {
            return castSession.getRemoteMediaClient();
        }
        return null;
    }

    /**
     * Scans headers by index until it finds a Content-Type key or runs past the last header.
     * Returns null when there is no such header, and callers read null as "no type known". Reading
     * header fields makes the connection connect.
     */
    private static ContentType getContentType(URLConnection urlc) {
        ContentType contentType = null;
        int i = 0;
        String key;
        String value;
        boolean haveMoreHeaders;
        do {
            key = urlc.getHeaderFieldKey(i);
            value = urlc.getHeaderField(i);
            if (key != null && key.equalsIgnoreCase("Content-Type")) {
                contentType = new ContentType(value);
                break;
            }
            // Stops after the first index where both the key and the value are null. On many HTTP
            // implementations index 0 is the status line, whose key is null but whose value is
            // not, so the loop goes on past it. Header names match in any case.
            haveMoreHeaders = key != null || value != null;
            i++;
        } while (haveMoreHeaders);
        return contentType;

    }

    /**
     * Returns null when the type, its charset or platform support for that charset is missing;
     * fetchPageTitle then falls back to the default charset.
     */
    private static Charset getCharset(ContentType contentType) {
        if (contentType != null && contentType.charset != null
                && Charset.isSupported(contentType.charset)) {
            return Charset.forName(contentType.charset);
        } else {
            return null;
        }
    }

    public static void saveViewThumbnail(final Context context, final View view) {
        // Drawn on the UI thread half a second later, so the view has likely finished layout.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    view.setDrawingCacheEnabled(true);
                    // The height is three quarters of the width, so a view 1080px wide gives a
                    // 1080x810 bitmap. A zero width makes createBitmap throw, and the catch below
                    // handles it.
                    Bitmap bitmap = Bitmap.createBitmap(view
                            .getWidth(), view.getWidth() * 3 / 4, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);

                    view.draw(canvas);
                    view.destroyDrawingCache();

                    // MODE_PRIVATE replaces this app-private file on each save.
                    FileOutputStream out = context.openFileOutput("home_page_thumb.png",
                            Context.MODE_PRIVATE);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    bitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    /**
     * Trims the text before copying. Null copies nothing and shows the failure toast instead.
     */
    public static void copyToClipboard(Context context, String text) {
        if (text != null) {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(
                    Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(null, text.trim());
            clipboardManager.setPrimaryClip(clipData);
            showLongToast(context, R.string.toast_copy_successful);
        } else {
            showLongToast(context, R.string.toast_copy_fail);
        }
    }

    /**
     * Loads the drawable {@code id} tinted with the icon color of the current app theme.
     */
    @NonNull
    public static Drawable getTintedDrawable(@NonNull Context context, @DrawableRes int id) {
        int color = getAppTheme() == 1 ? getDarkIconColor(context) : getLightIconColor(context);
        Drawable drawable = loadDrawable(context, id);
        // mutate() keeps the filter off the constant state that other drawables loaded from the
        // same resource share. SRC_IN paints the color over the icon's shape and keeps its alpha.
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    @NonNull
    private static Drawable loadDrawable(@NonNull Context context, int id) {
        Drawable drawable = AppCompatDrawableManager.get().getDrawable(context, id);
        // Before Lollipop the drawable is wrapped with DrawableCompat and mutated; on later
        // versions it is returned as loaded.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }
        return drawable;
    }

    public static void setDialogSize(@NonNull Context context, @NonNull AlertDialog dialog) {
        if (dialog.getWindow() != null) {
            int dialogMaxWidth = getDimensionPixels(context, R.dimen.dialog_max_size);
            int dialogPadding = getDimensionPixels(context, R.dimen.dialog_padding);
            int screenWidth = getScreenMetrics(context).widthPixels;
            // Width is the smaller of the max size and the screen width minus padding on both
            // sides. With a 900px max and 24px padding, a 1080px screen gives 900 and a 720px
            // screen gives 672.
            int dialogWidth = dialogMaxWidth > screenWidth - dialogPadding * 2 ?
                    screenWidth - dialogPadding * 2 : dialogMaxWidth;
            dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @ColorInt
    public static int getLightIconColor(@NonNull Context context) {
        return ContextCompat.getColor(context, R.color.icon_light_theme);
    }

    @ColorInt
    public static int getDarkIconColor(@NonNull Context context) {
        return ContextCompat.getColor(context, R.color.icon_dark_theme);
    }

    /**
     * deleteRecursively also removes the cache directory itself. Any exception is swallowed, so a
     * partial delete is silent.
     */
    public static void clearCache(@NonNull Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteRecursively(dir);
            }
        } catch (Exception ignore) {
        }
    }

    public static int getDimensionPixels(@NonNull Context context, @DimenRes int dimension) {
        // Rounds the pixel size to the nearest integer, for example 10.5 to 11.
        return Math.round(context.getResources().getDimension(dimension));
    }

    public static void closeQuietly(@Nullable Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth first: children are deleted before their directory. The first failure returns false
     * and leaves the remaining entries in place. A plain file is deleted directly.
     */
    private static boolean deleteRecursively(@Nullable File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = deleteRecursively(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
        }
        return dir != null && dir.delete();
    }

    /**
     * Null or an empty list gives null, not an empty array; each element is copied with its ID
     * cleared.
     */
    public static MediaQueueItem[] copyQueueItems(List<MediaQueueItem> queueItems) {
        MediaQueueItem[] queueList = null;
        if (queueItems != null && !queueItems.isEmpty()) {
            queueList = new MediaQueueItem[queueItems.size()];
            for (int i = 0; i < queueItems.size(); i++) {
                queueList[i] = copyQueueItem(queueItems.get(i));
            }
        }
        return queueList;
    }

    /**
     * The old items are copied with IDs cleared and newItem is added last without copying. Two old
     * items give an array of three, with newItem at index 2. With no old items the result holds
     * only newItem.
     */
    public static MediaQueueItem[] buildQueueItems(List<MediaQueueItem> oldQueueItems, MediaQueueItem newItem) {
        MediaQueueItem[] queueItems;
        if (oldQueueItems != null && !oldQueueItems.isEmpty()) {
            queueItems = new MediaQueueItem[oldQueueItems.size() + 1];
            for (int i = 0; i < oldQueueItems.size(); i++) {
                queueItems[i] = copyQueueItem(oldQueueItems.get(i));
            }
            queueItems[oldQueueItems.size()] = newItem;
        } else {
            queueItems = new MediaQueueItem[]{newItem};
        }
        return queueItems;
    }

    public static AlertDialog.Builder getDialogBuilder(Context context) {
        int theme;
        // Theme value 1 picks the dark dialog style; any other value picks the light one.
        if (getAppTheme() == 1) {
            theme = R.style.DialogDarkTheme;
        } else {
            theme = R.style.DialogLightTheme;
        }
        // From Lollipop on, the theme goes to the builder; earlier versions get it through a
        // themed context wrapper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new AlertDialog.Builder(context, theme);
        } else {
            return new AlertDialog.Builder(new ContextThemeWrapper(context, theme));
        }
    }

    private static int getAppTheme() {
        Context context = VideoCastApp.getInstance().getApplicationContext();
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        int theme;
        // Defaults to 0 when no value is stored.
        try {
            theme = sharedPreferences.getInt(context.getString(
                    R.string.prefs_app_theme_key), 0);
        } catch (Exception e) {
            /** work around to load old prefs */
            theme = Integer.parseInt(sharedPreferences.getString(context.getString(
                    R.string.prefs_app_theme_key), "0"));
        }
        return theme;
    }

    /**
     * Returns the whole body, with each line ending in "\n" whatever line endings the server sent,
     * or null if any step fails, including error responses where getInputStream throws. The reader
     * uses the platform default charset.
     */
    public static String downloadPage(String address) {
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        String result = null;
        try {
            URL url = new URL(address);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; " +
                    "Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");
            conn.connect();

            InputStream stream = conn.getInputStream();
            StringBuilder sb = new StringBuilder();
            String line;
            reader = new BufferedReader(new InputStreamReader(stream));
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }

            result = sb.toString();
        } catch (Exception e) {
            FirebaseCrash.report(new Exception("Error get page response"));
        } finally {
            if (null != conn) {
                conn.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    FirebaseCrash.report(new Exception("Error closing stream"));
                }
            }
        }
        return result;
    }

    /**
     * Returns null on any failure, for a non-HTML content type or when no title tag is found.
     */
    public static String fetchPageTitle(String url) {
        String title = null;
        try {
            URLConnection connection;
            connection = new URL(url).openConnection();

            ContentType contentType = getContentType(connection);
            // Reads on when the server sent no Content-Type or its part before ';' is exactly
            // "text/html", compared case-sensitively.
            if (contentType == null || contentType.mimeType.equals("text/html")) {
                Charset charset = getCharset(contentType);
                if (charset == null) {
                    charset = Charset.defaultCharset();
                }

                InputStream is = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset));

                char[] buf = new char[1024];
                int MAX_CHARS = 1024 * 8;
                int readSoFar = 0;
                int n;
                StringBuilder sbd = new StringBuilder();
                try {
                    // The limit is checked before each read of at most 1024 chars, so reading
                    // stops once 8192 or more have been read. Only the head of the page is
                    // searched, and a title after that point is missed.
                    while (readSoFar < MAX_CHARS && (n = reader.read(buf, 0, buf.length)) != -1) {
                        sbd.append(buf, 0, n);
                        readSoFar += n;
                    }
                } finally {
                    reader.close();
                }

                Matcher match = titlePattern.matcher(sbd);
                if (match.find()) {
                    // Runs of whitespace and angle brackets become one space, so "Foo\n   Bar"
                    // becomes "Foo Bar". URL decoding then turns "+" into a space, and a bad "%"
                    // sequence throws, which makes the result null.
                    String prepTitle = match.group(1).
                            replaceAll("[\\s\\<>]+", " ").trim();
                    title = URLDecoder.decode(prepTitle, "UTF-8");
                }
            }
        } catch (Exception e) {
            title = null;
        }
        return title;
    }

    /**
     * Uses the first firstTrim and the first lastTrim after it: ("a[b]c", "[", "]") gives "b", and
     * ("a[]c", "[", "]") gives an empty string.
     */
    public static String substringBetween(String fullString, String firstTrim, String lastTrim) {
        String result = null;
        if (fullString != null && fullString.contains(firstTrim) && fullString.contains(lastTrim)) {
            int fPos = fullString.indexOf(firstTrim);
            // The search for lastTrim starts after firstTrim; with no lastTrim there the result is
            // null. Null delimiters throw a NullPointerException from contains.
            int lPos = fullString.indexOf(lastTrim, fPos + firstTrim.length());
            if (lPos >= 0) {
                result = fullString.substring(fPos + firstTrim.length(), lPos);
            }
        }
        return result;
    }

    public static String extractSearchQuery(String inputUrl) {
        String query = inputUrl;
        try {
            String decodedUrl = URLDecoder.decode(inputUrl, "UTF-8").replaceAll("%20", " ");
            // Without "q=" the input is returned. A decoding failure keeps the raw input.
            if (!decodedUrl.contains("q=")) return query;
            // Takes the first "q=" anywhere in the decoded URL, including inside a longer
            // parameter name.
            query = decodedUrl.substring(decodedUrl.indexOf("q=") + 2);
            if (query.contains("&")) {
                query = query.substring(0, query.indexOf("&"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return query;
    }

    /**
     * Splits a Content-Type header value. "text/html; charset=UTF-8" gives mimeType "text/html"
     * and charset "UTF-8". A value without ';' is all mimeType, with a null charset. Text before
     * ';' is not trimmed, so "text/html ;x" gives "text/html ".
     */
    private static final class ContentType {
        private static final Pattern charsetPattern =
                Pattern.compile("charset=([-_a-zA-Z0-9]+)", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        private String mimeType;
        private String charset;

        private ContentType(String headerValue) {
            if (headerValue == null) {
                throw new IllegalArgumentException("ContentType must be constructed with " +
                        "a not-null headerValue");
            }
            int n = headerValue.indexOf(";");
            if (n != -1) {
                mimeType = headerValue.substring(0, n);
                Matcher matcher = charsetPattern.matcher(headerValue);
                if (matcher.find()) {
                    charset = matcher.group(1);
                }
            } else {
                mimeType = headerValue;
            }
        }
    }

    /**
     * Returns null when the bytes cannot be decoded into a bitmap.
     */
    private static Bitmap decodeBitmap(final byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static void showLongToast(Context context, int message) {
        showToast(context, message, "", Toast.LENGTH_LONG);
    }

    public static void showToast(int message) {
        showToast(message, "", Toast.LENGTH_LONG);
    }

    public static void showToast(int message, int duration) {
        showToast(message, "", duration);
    }

    public static void showToast(int message, final String arg) {
        showToast(message, arg, Toast.LENGTH_LONG);
    }

    /**
     * Posts to the main looper, so it can be called from any thread. The toast uses the
     * application context and appears after the current main-thread work.
     */
    public static void showToast(final int message, final String arg, final int duration) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppUtils.showToast(VideoCastApp.getInstance().getApplicationContext(), message, arg, duration);
            }
        });
    }


    /**
     * Short toast at top center, 30px down. Being static synchronized, it locks on the AppUtils
     * class, like the four-argument overload.
     */
    public static synchronized void showToast(Context context, int message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 30);
        toast.show();
    }

    public static void showToast(Context context, int message, int length) {
        showToast(context, message, "", length);
    }

    public static void showToast(Context context, int message, String arg) {
        showToast(context, message, arg, Toast.LENGTH_LONG);
    }

    /**
     * Shows the string resource {@code message} formatted with {@code arg}.
     */
    public static synchronized void showToast(final Context context, final int message,
                                              final String arg, final int length) {
        // The message resource is formatted with arg; overloads with no argument pass "", which
        // strings without placeholders ignore.
        Toast.makeText(context, context.getString(message, arg), length).show();
    }

    /**
     * Reads columns 1 and 2 as strings and column 3 as image bytes; column 0 is not read. An empty
     * cursor gives an empty list. The cursor is not closed here, so the caller still owns it.
     */
    public static ArrayList<Bookmark> parseBookmarks(Cursor cursor) {
        ArrayList<Bookmark> bookmarks = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                bookmarks.add(new Bookmark(cursor.getString(1),
                        cursor.getString(2), decodeBitmap(cursor.getBlob(3))));
            } while (cursor.moveToNext());
        }
        return bookmarks;
    }

    /**
     * Uses the same columns 1 and 2 as parseBookmarks, each with a star icon. It closes both the
     * cursor and the manager before returning, so the list is the only thing callers get back.
     */
    public static ArrayList<Suggestion> loadBookmarkItems(Context context) {
        BookmarkManager bookmarkManager = new BookmarkManager(context);
        Cursor bookmarkCursor = bookmarkManager.getAll();
        ArrayList<Suggestion> bookmarkItems = new ArrayList<>();
        if (bookmarkCursor.moveToFirst()) {
            do {
                bookmarkItems.add(new Suggestion(bookmarkCursor.getString(1),
                        bookmarkCursor.getString(2), R.drawable.ic_star_black));
            } while (bookmarkCursor.moveToNext());
        }
        bookmarkCursor.close();
        bookmarkManager.close();
        return bookmarkItems;
    }

    public static String getDomain(String url) {
        String host = null;
        try {
            // process the url, so that it can be parsed as java.net.URI object
            String urlToProcess = url.toLowerCase(Constants.VALID_LOCALE);
            // cut off the path after the domain name
            int nextSlash = urlToProcess.indexOf('/', 8);
            if (nextSlash != -1) {
                urlToProcess = urlToProcess.substring(0, nextSlash);
            }

            // find domain name accroding to java.net.URI class
            URI uri = new URI(urlToProcess);
            host = uri.getHost();

            // get domain name within this web site
            if (host == null) {
                host = urlToProcess;
            }
            // skip prefix "www."
            else if (host.startsWith("www.")) {
                host = host.substring(4);
            }

        } catch (Exception ignored) {
            // A null url or a string the URI class rejects gives null.
            host = null;
        }
        return host;
    }

}
