package com.garnevan.videocast.web;

import android.content.Context;
import android.util.Log;

import com.garnevan.videocast.app.VideoCastApp;
import com.garnevan.videocast.setting.AppPreferences;
import com.garnevan.videocast.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Decides which requests are ads and which are never videos, from the lists shipped in
 * assets/adfilter/: ad_hosts.txt (ad servers; a host matches itself and its subdomains),
 * excluded_urls.txt (parts of addresses that are never videos) and whitelisted_domains.txt (page
 * domains whose mp4 addresses are taken as videos at once). One entry a line; blank lines and
 * lines starting with '#' are skipped.
 */
public class AdFilter {
    @Inject AppPreferences settings;

    private final List<String> adHosts;
    private final List<String> excludedUrls;
    private final List<String> whitelistedDomains;

    public AdFilter(Context context) {
        adHosts = readList(context, "adfilter/ad_hosts.txt");
        excludedUrls = readList(context, "adfilter/excluded_urls.txt");
        whitelistedDomains = readList(context, "adfilter/whitelisted_domains.txt");
        VideoCastApp.getComponent().inject(this);
    }

    private static List<String> readList(Context context, String fileName) {
        List<String> entries = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    entries.add(line);
                }
            }
        } catch (IOException e) {
            Log.e("AdFilter", "Cannot read " + fileName, e);
        } finally {
            AppUtils.closeQuietly(reader);
        }
        return entries;
    }

    /**
     * True when url's host is a listed ad host or one of its subdomains; with ad blocking turned
     * off nothing is an ad.
     */
    public boolean isAdUrl(String url) {
        if (!settings.isUsingAdBlock()) {
            return false;
        }
        String host = AppUtils.getDomain(url);
        if (host == null) {
            return false;
        }
        for (String adHost : adHosts) {
            if (host.equals(adHost) || host.endsWith("." + adHost)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when url contains one of the listed parts, so it is not checked for a video.
     */
    public boolean isExcludedUrl(String url) {
        for (String part : excludedUrls) {
            if (url.contains(part)) {
                return true;
            }
        }
        return false;
    }

    public boolean isWhitelistedDomain(String domain) {
        return whitelistedDomains.contains(domain);
    }
}
