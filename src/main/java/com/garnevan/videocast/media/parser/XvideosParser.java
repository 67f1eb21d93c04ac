package com.garnevan.videocast.media.parser;

import android.os.AsyncTask;

import com.garnevan.videocast.media.VideoItem;
import com.garnevan.videocast.utils.AppUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the streams of an Xvideos video page from its player calls
 * html5player.setVideoUrlLow('…'), setVideoUrlHigh('…') and setVideoHLS('…'), in page order:
 * "Low" and "High" are mp4 files, "HLS" a stream. Run with executeOnExecutor(executor,
 * pageAddress); the streams, or an empty list when the page cannot be read, arrive in
 * onVideosParsed on the main thread.
 */
public abstract class XvideosParser extends AsyncTask<String, Void, ArrayList<VideoItem>> {
    private static final Pattern PLAYER_CALL =
            Pattern.compile("html5player\\.setVideo(UrlLow|UrlHigh|HLS)\\('([^']+)'\\)");

    public abstract void onVideosParsed(ArrayList<VideoItem> videos);

    @Override
    protected ArrayList<VideoItem> doInBackground(String... params) {
        ArrayList<VideoItem> videos = new ArrayList<>();
        String page = AppUtils.downloadPage(params[0]);
        if (page == null) {
            return videos;
        }

        Matcher matcher = PLAYER_CALL.matcher(page);
        while (matcher.find()) {
            String kind = matcher.group(1);
            String url = matcher.group(2);
            VideoItem video;
            if (kind.equals("HLS")) {
                video = new VideoItem(url, url, "Xvideos", "HLS");
                video.setMimeType("application/x-mpegURL");
            } else {
                video = new VideoItem(url, url, "Xvideos", kind.equals("UrlLow") ? "Low" : "High");
                video.setMimeType("video/mp4");
            }
            videos.add(video);
        }
        return videos;
    }

    @Override
    protected void onPostExecute(ArrayList<VideoItem> videos) {
        onVideosParsed(videos);
    }
}
