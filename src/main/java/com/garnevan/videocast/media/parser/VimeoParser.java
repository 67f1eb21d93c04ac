package com.garnevan.videocast.media.parser;

import android.os.AsyncTask;
import android.util.Log;

import com.garnevan.videocast.media.VideoItem;
import com.garnevan.videocast.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the streams of a Vimeo player address ("…player.vimeo.com/video/{id}…") in the player
 * config JSON of that id: each progressive file and the HLS stream of the default CDN. The config
 * is read from the system property "videocast.vimeo.url" (default https://player.vimeo.com/video/)
 * followed by "{id}/config". Run with executeOnExecutor(executor, address); the streams, or an
 * empty list when none are read, arrive in onVideosParsed on the main thread.
 */
public abstract class VimeoParser extends AsyncTask<String, Void, ArrayList<VideoItem>> {
    private static final Pattern VIDEO_ID = Pattern.compile("player\\.vimeo\\.com/video/(\\d+)");

    public abstract void onVideosParsed(ArrayList<VideoItem> videos);

    @Override
    protected ArrayList<VideoItem> doInBackground(String... params) {
        ArrayList<VideoItem> videos = new ArrayList<>();
        Matcher matcher = VIDEO_ID.matcher(params[0]);
        if (!matcher.find()) {
            return videos;
        }
        String configUrl = System.getProperty("videocast.vimeo.url", "https://player.vimeo.com/video/")
                + matcher.group(1) + "/config";
        String config = AppUtils.downloadPage(configUrl);
        if (config == null) {
            return videos;
        }

        try {
            JSONObject files = new JSONObject(config).getJSONObject("request").getJSONObject("files");

            JSONArray progressive = files.optJSONArray("progressive");
            if (progressive != null) {
                for (int i = 0; i < progressive.length(); i++) {
                    JSONObject file = progressive.getJSONObject(i);
                    String url = file.getString("url");
                    VideoItem video = new VideoItem(url, url, "Vimeo", file.optString("quality", "mp4"));
                    video.setMimeType(file.optString("mime", "video/mp4"));
                    videos.add(video);
                }
            }

            JSONObject hls = files.optJSONObject("hls");
            if (hls != null) {
                JSONObject cdn = hls.getJSONObject("cdns").optJSONObject(hls.optString("default_cdn"));
                if (cdn != null) {
                    String url = cdn.getString("url");
                    VideoItem video = new VideoItem(url, url, "Vimeo", "HLS");
                    video.setMimeType("application/x-mpegURL");
                    videos.add(video);
                }
            }
        } catch (JSONException e) {
            Log.e("VimeoParser", "Cannot read the player config of " + configUrl, e);
        }
        return videos;
    }

    @Override
    protected void onPostExecute(ArrayList<VideoItem> videos) {
        onVideosParsed(videos);
    }
}
