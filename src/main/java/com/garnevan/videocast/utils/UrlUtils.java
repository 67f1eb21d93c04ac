package com.garnevan.videocast.utils;

import android.support.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

public final class UrlUtils {
    /**
     * Text that starts with one of these schemes is loaded as it is.
     */
    private static final Pattern SCHEME = Pattern.compile(
            "^(https?|file|about|javascript|data|content|ftp|mailto|intent):.*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * A host (localhost, an IPv4 address or a dotted name ending in a top-level domain of letters)
     * with an optional port and path, and no spaces: "example.com", "10.0.2.2:8080/a?b=c".
     */
    private static final Pattern HOST_ADDRESS = Pattern.compile(
            "^(localhost|\\d{1,3}(\\.\\d{1,3}){3}|([a-z0-9-]+\\.)+[a-z]{2,})(:\\d+)?([/?#]\\S*)?$",
            Pattern.CASE_INSENSITIVE);

    private UrlUtils() {
    }

    /**
     * Turns typed text into the address to load. An address is kept, with "http://" added when it
     * has no scheme. Any other text, when canBeSearch is set, becomes searchTemplate with its "%s"
     * replaced by the URL-encoded text; without canBeSearch it is taken as an address as well.
     * Empty text is returned empty.
     */
    public static String normalizeUrl(@NonNull String input, boolean canBeSearch, @NonNull String searchTemplate) {
        String text = input.trim();
        if (text.isEmpty() || SCHEME.matcher(text).matches()) {
            return text;
        }
        if (HOST_ADDRESS.matcher(text).matches() || !canBeSearch) {
            return "http://" + text;
        }
        try {
            return searchTemplate.replace("%s", URLEncoder.encode(text, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new AssertionError(e);
        }
    }
}
