/*
 * Fetches suggestion phrases over HTTP and makes them into Suggestion rows. load does the whole
 * job on its own thread: it builds the address, opens the connection with timeouts, reads the body
 * with read, and takes the second element of the JSON array. It then turns up to five phrases into
 * rows and calls the callback after the connection is released. It keeps no state between calls,
 * so one instance can run load more than once.
 */
package com.garnevan.videocast.suggestion;

import android.app.Application;
import android.support.annotation.NonNull;
import android.util.Log;

import com.garnevan.videocast.R;
import com.garnevan.videocast.suggestion.data.Suggestion;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches web search suggestions for a query and hands them to the callback once, on the calling
 * thread, when load returns. The service answers a GET with the OpenSearch suggestion JSON,
 * [query, [suggestion, ...]]. Its address is the system property "videocast.suggestions.url"
 * (default below) followed by the encoded query and the interface language. Any failure gives an
 * empty list.
 */
public class SuggestionLoader {

    public static final String URL_PROPERTY = "videocast.suggestions.url";
    public static final String DEFAULT_URL = "https://suggestqueries.google.com/complete/search?client=firefox&q=";

    /**
     * Used for both the connect and the read timeout, so a stalled service holds load for up to
     * about five seconds in each phase before it fails to an empty list.
     */
    private static final int TIMEOUT_MS = 5000;

    @NonNull private final String query;
    @NonNull private final Application application;
    @NonNull private final SuggestionCallback callback;

    public SuggestionLoader(@NonNull String query, @NonNull Application application,
                            @NonNull SuggestionCallback callback) {
        this.query = query;
        this.application = application;
        this.callback = callback;
    }

    public void load() {
        // The capacity matches the cap of five phrases kept by the loop below.
        List<Suggestion> results = new ArrayList<>(5);
        HttpURLConnection connection = null;
        try {
            String language = application.getResources().getConfiguration().locale.getLanguage();
            // The property value must end where the query goes; the test sets it to an address
            // ending in "/q=", so "new" in English becomes ".../q=new&hl=en".
            URL url = new URL(System.getProperty(URL_PROPERTY, DEFAULT_URL)
                    + URLEncoder.encode(query, "UTF-8") + "&hl=" + URLEncoder.encode(language, "UTF-8"));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);

            // The body must be an array whose element 1 is itself an array; anything else throws
            // JSONException, which becomes an empty list below.
            JSONArray phrases = new JSONArray(read(connection.getInputStream())).getJSONArray(1);
            // Extra phrases are dropped: the test service returns six phrases for "new", and only
            // the first five are kept.
            for (int n = 0; n < phrases.length() && n < 5; n++) {
                String phrase = phrases.getString(n);
                // The constructor takes (title, url, icon), so the title is the localized label, a
                // space and the phrase, and the url slot holds the bare phrase.
                results.add(new Suggestion(application.getString(R.string.suggestion) + " " + phrase,
                        phrase, R.drawable.ic_search_24dp_black));
            }
        }
        catch (IOException | JSONException e) {
            Log.w("SuggestionLoader", "no suggestions for the query", e);
            // Drops rows added before the failure, so the callback gets either every parsed phrase
            // or none.
            results.clear();
        }
        finally {
            // connection is still null when the failure came before openConnection, for example
            // from a malformed address.
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Runs once after the finally block, on whatever thread called load, with the full list or
        // the emptied one.
        callback.onResult(results);
    }

    /**
     * Collects the whole body in 4 KB chunks and decodes it as UTF-8 only at the end, so a
     * multi-byte character split across two chunks still decodes whole. The stream is closed even
     * when a read throws.
     */
    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        }
        finally {
            in.close();
        }
    }
}
