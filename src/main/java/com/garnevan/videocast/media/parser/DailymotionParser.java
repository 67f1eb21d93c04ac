package com.garnevan.videocast.media.parser;

import android.os.AsyncTask;
import android.util.Log;

import com.garnevan.videocast.media.VideoItem;
import com.garnevan.videocast.utils.AppUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the streams of a Dailymotion video id from its HLS master manifest, read from the system
 * property "videocast.dailymotion.url" (default https://www.dailymotion.com/cdn/manifest/video/)
 * followed by "{id}.m3u8". The first video is the master manifest itself ("auto"), then one per
 * variant stream, named by its NAME or else its RESOLUTION height. Run with
 * executeOnExecutor(executor, id); the streams, or an empty list when the manifest cannot be read,
 * arrive in onVideosParsed on the main thread.
 */
public abstract class DailymotionParser extends AsyncTask<String, Void, ArrayList<VideoItem>> {
    private static final String HLS_MIME_TYPE = "application/x-mpegURL";
    private static final Pattern NAME = Pattern.compile("NAME=\"([^\"]*)\"");
    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=\\d+x(\\d+)");

    public abstract void onVideosParsed(ArrayList<VideoItem> videos);

    @Override
    protected ArrayList<VideoItem> doInBackground(String... params) {
        ArrayList<VideoItem> videos = new ArrayList<>();
        String manifestUrl = System.getProperty("videocast.dailymotion.url",
                "https://www.dailymotion.com/cdn/manifest/video/") + params[0] + ".m3u8";
        String manifest = AppUtils.downloadPage(manifestUrl);
        if (manifest == null || !manifest.startsWith("#EXTM3U")) {
            return videos;
        }

        VideoItem master = new VideoItem(manifestUrl, manifestUrl, "Dailymotion", "auto");
        master.setMimeType(HLS_MIME_TYPE);
        videos.add(master);

        // Each "#EXT-X-STREAM-INF:" line describes the stream whose address is the next line that
        // is not a tag.
        String streamInfo = null;
        for (String line : manifest.split("\n")) {
            line = line.trim();
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                streamInfo = line;
            } else if (streamInfo != null && !line.isEmpty() && !line.startsWith("#")) {
                try {
                    String url = new URL(new URL(manifestUrl), line).toString();
                    VideoItem video = new VideoItem(url, url, "Dailymotion", streamName(streamInfo));
                    video.setMimeType(HLS_MIME_TYPE);
                    videos.add(video);
                } catch (MalformedURLException e) {
                    Log.e("DailymotionParser", "Bad stream address " + line, e);
                }
                streamInfo = null;
            }
        }
        return videos;
    }

    private static String streamName(String streamInfo) {
        Matcher name = NAME.matcher(streamInfo);
        if (name.find()) {
            return name.group(1);
        }
        Matcher resolution = RESOLUTION.matcher(streamInfo);
        if (resolution.find()) {
            return resolution.group(1) + "p";
        }
        return "HLS";
    }

    @Override
    protected void onPostExecute(ArrayList<VideoItem> videos) {
        onVideosParsed(videos);
    }
}
