/*
 * Watches a WebView's resource requests and navigations to find playable video streams and report
 * them to the hosting screen. It also answers requests that the ad filter flags with an empty
 * body. shouldInterceptRequest routes each URL by pattern: YouTube URLs set a video id and start
 * extraction, site-specific URLs go to background parsers, and other likely media get a
 * Content-Type check, sometimes after a duration probe that feeds the same check. Videos reach the
 * listener through addMedia or the parser callbacks. onPageStarted resets the per-page state the
 * routing reads, and the context passed in must implement PageListener.
 */
package com.garnevan.videocast.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.garnevan.videocast.R;
import com.garnevan.videocast.app.VideoCastApp;
import com.garnevan.videocast.cast.CastManager;
import com.garnevan.videocast.media.VideoItem;
import com.garnevan.videocast.media.parser.DailymotionParser;
import com.garnevan.videocast.media.parser.VimeoParser;
import com.garnevan.videocast.media.parser.XvideosParser;
import com.garnevan.videocast.setting.AppPreferences;
import com.garnevan.videocast.utils.AppUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class SniffingWebViewClient extends WebViewClient {
  @Inject AppPreferences settings;
  @Inject CastManager cast;

  private Context context;
  private AdFilter adFilter;
  private PageListener listener;
  /**
   * Set when a YouTube id is seen in a request. While it is non-null, the videoplayback branch and
   * the catch-all branch are skipped. It is cleared on each page start.
   */
  private String youtubeVideoId;
  /**
   * URLs already routed on the current page, so a repeated request does not start another parser
   * or probe.
   */
  private List<String> seenUrls;
  /**
   * Videos reported through addMedia since the last page start. Only an item arriving while this
   * is zero keeps its selection.
   */
  private int pageVideoCount;
  /**
   * Domain of the current page, set on page start and on each navigation that is not blocked. It
   * decides which catch-all rules apply in shouldInterceptRequest.
   */
  private String pageDomain;

  public interface PageListener {
    void onPageLoadStarted(String url);

    void onPageLoadFinished(String url);

    void onVideoFound(VideoItem video);
  }

  /**
   * The cast to PageListener throws ClassCastException unless the context implements it. Injection
   * runs last, so settings and cast are still null while the earlier lines run.
   */
  SniffingWebViewClient(Context context) {
    this.context = context;
    youtubeVideoId = null;
    adFilter = new AdFilter(context);
    listener = (PageListener) context;
    // the engine adds from its request thread while a new page clears it on the main one
    seenUrls = Collections.synchronizedList(new ArrayList<String>());
    VideoCastApp.getComponent().inject(this);
  }

  /**
   * Builds a watch URL from the current id and hands it to the extractor on its own task. The
   * callback only logs the format list and the URL stored under key 22.
   */
  private void extractYoutubeUrl() {
    Log.e("APP-TAG", "getYoutubeUrl");

    String videoUrl = "http://youtube.com/watch?v=" + youtubeVideoId;

    YouTubeExtractor youtubeExtractor = new YouTubeExtractor(context) {
      @Override
      protected void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta) {
        if (ytFiles != null) {
          Log.e("APP-TAG", ytFiles.toString());
          YtFile ytFile = ytFiles.get(22);
          if (ytFile != null) {
            Log.e("APP-TAG", ytFile.getUrl());
          }
        }
      }
    };

    youtubeExtractor.extract(videoUrl, true, true);
  }

  /**
   * The connection runs on its own thread because connect blocks. The URL read back after
   * connecting is the one reached after any followed redirects, and it replaces the item's URL. An
   * item passes when its MIME type maps to no extension, or to mp4 or m3u8. For example, video/mp4
   * passes, while text/html maps to html and is dropped. Any exception drops the URL after
   * printing the stack trace.
   */
  private void checkMediaUrl(final VideoItem video) {
    // checking Content-Type http header field
    // to ensure that requested content is actually a media file, not htm, css, js
    // and to find correct mime-type of video
    new Thread(new Runnable() {
      @Override
      public void run() {
        HttpURLConnection connection = null;
        String url = video.getPath();
        try {
          connection = (HttpURLConnection) new URL(url).openConnection();
          connection.connect();
          String mimeType = connection.getContentType();
          String finalUrl = connection.getURL().toString();

          // ignore youtube media, youtube videos are handled separately
          if (finalUrl.contains("source=youtube")) return;

          String fileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);

          if (TextUtils.isEmpty(fileExtension) || fileExtension.equals("mp4") || fileExtension
              .equals("m3u8")) {
            video.setMimeType(mimeType);
            video.setUrl(finalUrl);
            video.setSelected(true);

            addMedia(video);
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          if (connection != null) {
            connection.disconnect();
          }
        }
      }
    }).start();
  }

  /**
   * Prepares a MediaPlayer synchronously on a background thread. The prepared callback reads the
   * duration, releases the player and forwards the URL to checkMediaUrl. If the source cannot be
   * set or prepared, the player is released and the URL is dropped.
   */
  private void probeDuration(final String url) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        MediaPlayer mp = new MediaPlayer();
        try {
          mp.setDataSource(context, Uri.parse(url));
          mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
              int duration = mp.getDuration();
              mp.release();

              // consider as media only those with no media information (the player gives -1
              // when it cannot tell the length) or longer than 2 minutes
              boolean isMedia = duration <= 0 || duration > 120 * 1000;
              checkMediaUrl(new VideoItem(url, duration, isMedia));
            }
          });
          mp.prepare();
        } catch (Exception e) {
          mp.release();
        }
      }
    }).start();
  }

  /**
   * Synchronized because several checkMediaUrl threads can finish at once. An item that arrives
   * selected stays selected only if it is the first on the page, and every unselected item shows
   * the toast. A page yielding three streams therefore selects the first, and the second and third
   * each show a toast.
   */
  private synchronized void addMedia(VideoItem videoItem) {
    if (videoItem.isSelected()) {
      videoItem.setSelected(pageVideoCount == 0);
    }
    if (!videoItem.isSelected()) {
      AppUtils.showToast(R.string.toast_added_new_video, Toast.LENGTH_SHORT);
    }
    Log.v("APP-TAG", "Url: " + videoItem.getUrl());
    listener.onVideoFound(videoItem);
    pageVideoCount++;
  }

  /**
   * Parses on the shared AsyncTask pool. Each video is selected only while the cast manager
   * reports no selection. The toast count leaves out one video: one video shows the single toast,
   * and three videos show 2.
   */
  private void addVimeoVideos(String url) {
    VimeoParser parser = new VimeoParser() {
      @Override
      public void onVideosParsed(ArrayList<VideoItem> videos) {
        int count = videos.size();
        for (int i = 0; i < count; i++) {
          VideoItem videoItem = videos.get(i);
          videoItem.setSelected(cast.getSelectedCount() == 0);
          listener.onVideoFound(videoItem);
        }

        if (count == 1) {
          AppUtils.showToast(R.string.toast_added_new_video);
        } else if (count > 1) {
          AppUtils.showToast(R.string.toast_added_new_videos, String.valueOf(count - 1));
        }
      }
    };

    parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
  }

  /**
   * The callback clears the cast selection first, so the first parsed video becomes the only
   * selected one. Two entries give the single-video toast, four entries show 3, and one entry
   * shows no toast.
   */
  private void addDailymotionVideos(String manifestUrl) {
    DailymotionParser parser = new DailymotionParser() {
      @Override
      public void onVideosParsed(ArrayList<VideoItem> videos) {
        cast.clearSelection();
        int count = videos.size();
        for (int i = 0; i < count; i++) {
          VideoItem videoItem = videos.get(i);
          videoItem.setSelected(i == 0);
          listener.onVideoFound(videoItem);
        }

        if (count == 2) {
          AppUtils.showToast(R.string.toast_added_new_video);
        } else if (count > 2) {
          AppUtils.showToast(R.string.toast_added_new_videos, String.valueOf(count - 1));
        }
      }
    };

    parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, manifestUrl);
  }

  /**
   * Selects each parsed entry whose MIME type is application/x-mpegURL and leaves the rest
   * unselected. Toasts follow the same two-or-more rule as the manifest parser.
   */
  private void addXvideosVideos(String url) {
    XvideosParser parser = new XvideosParser() {
      @Override
      public void onVideosParsed(ArrayList<VideoItem> videos) {
        int count = videos.size();
        for (int i = 0; i < count; i++) {
          VideoItem videoItem = videos.get(i);
          videoItem.setSelected(videoItem.getMimeType().equals("application/x-mpegURL"));
          listener.onVideoFound(videoItem);
        }

        if (count == 2) {
          AppUtils.showToast(R.string.toast_added_new_video);
        } else if (count > 2) {
          AppUtils.showToast(R.string.toast_added_new_videos, String.valueOf(count - 1));
        }
      }
    };

    parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    listener.onPageLoadFinished(url);
    super.onPageFinished(view, url);
  }

  /**
   * Clearing seenUrls lets URLs seen on an earlier page be routed again on this one.
   */
  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    pageDomain = AppUtils.getDomain(url);
    youtubeVideoId = null;
    seenUrls.clear();

    listener.onPageLoadStarted(url);
    // Until this reset, addMedia would treat the new page's first video as a later one and leave
    // it unselected.
    pageVideoCount = 0;

    super.onPageStarted(view, url, favicon);

  }

  /**
   * The request object is reduced to its URL string, so both API levels share one routing method.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
    return shouldInterceptRequest(view, request.getUrl().toString());
  }

  /**
   * Called on a WebView background thread for each resource. Returning the default null response
   * lets the engine load normally.
   */
  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

    WebResourceResponse response;
    // block requests with url in ad filter
    if (adFilter.isAdUrl(url)) {
      // An empty text/plain body answers the ad request, so the page gets a reply with no content.
      String responseType = "text/plain";
      InputStream inputStream = new ByteArrayInputStream("".getBytes());
      response = new WebResourceResponse(responseType, "UTF-8", inputStream);
    } else {
      Log.e("APP-TAG", "URL: " + url);
      Log.e("APP-TAG", "Domain: " + pageDomain);

      response = super.shouldInterceptRequest(view, url);

      // A YouTube URL with a "?v=" query gives the id; all text after it is taken, including
      // later parameters.
      if (url.contains("youtube.com") && url.contains("?v=")) {
        youtubeVideoId = url.substring(url.indexOf("?v=") + "?v=".length());
        Log.e("APP-TAG", youtubeVideoId);

        extractYoutubeUrl();
      } else if (url.contains("youtube.com") && url.contains("video_id")) {
        Log.e("APP-TAG", url);
        // The +1 skips the separator after video_id. For a URL ending in video_id=abc, the
        // substring starts at 'a' and gives abc.
        int videoIdIndex = url.indexOf("video_id") + "video_id".length() + 1;
        // Takes the 11 characters after "video_id=", or what there is of them.
        youtubeVideoId = url.substring(videoIdIndex, Math.min(videoIdIndex + 11, url.length()));
        Log.e("APP-TAG", youtubeVideoId);

        extractYoutubeUrl();
      } else if ((url.contains("videoplayback") || url.contains("lh3.googleusercontent.com")) && youtubeVideoId
          == null) {
        // Stream requests are checked directly only while no YouTube id is known for the page.
        checkMediaUrl(new VideoItem(url));
      } else if (url.contains("player.vimeo.com/video")) {
        // Every matching request starts a new parser; these URLs are not recorded in seenUrls.
        addVimeoVideos(url);
      } else {
        if (url.contains("dailymotion.com/cdn/manifest/video/")) {
          // get master.m3u8 link from url
          String manifestUrl = AppUtils.substringBetween(url, "dailymotion.com/cdn/manifest/video/", ".m3u8");
          if (!seenUrls.contains(manifestUrl)) {
            seenUrls.add(manifestUrl);
            addDailymotionVideos(manifestUrl);
          }
        }
        // Every matching request starts a parser, with no seenUrls check.
        if (url.contains("http://www.xvideos.com/video")) {
          addXvideosVideos(url);
        } else if (youtubeVideoId == null && !"vimeo.com".equals(pageDomain) && !"youtube.com".equals(pageDomain) && !"m.youtube.com".equals(pageDomain) && !"dailymotion.com".equals
            (pageDomain) && !url.contains("videoplayback") && !url.contains("lh3.googleusercontent.com") && !url.contains(".html")
            && !url.contains(".json") && !url.contains(".php") && !url.contains(".png") && !url.contains(".gif") && !url.contains(".jpg")
            && !url.contains(".css") && !url.contains(".ico") && !url.contains(".js") && !url
            .endsWith(".ts") && !seenUrls.contains(url) && !adFilter.isExcludedUrl(url)) {
          // catch-all for other video sites; domains handled above are skipped
          // to avoid extra network requests
          seenUrls.add(url);

          // .m3u8 URLs are checked directly on any domain, but .mp4 only on whitelisted domains.
          // For example, v.mp4 on a page whose domain is known but not whitelisted goes through
          // probeDuration first.
          if (url.contains(".m3u8") || (url.contains(".mp4") && adFilter.isWhitelistedDomain(pageDomain))) {
            checkMediaUrl(new VideoItem(url));
          } else if (pageDomain != null) {
            if (!adFilter.isWhitelistedDomain(pageDomain)) {
              probeDuration(url);
            }

          }
        }
      }
    }
    return response;
  }

  /**
   * Reduced to the URL string so both API levels share one decision.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    return shouldOverrideUrlLoading(view, request.getUrl().toString());
  }

  /**
   * Returning true cancels the navigation. Ad URLs are dropped with a toast naming their domain,
   * and direct .m3u8 or .mp4 links go to checkMediaUrl instead of opening. Other URLs update
   * pageDomain and fall back to the default, which lets the WebView load them.
   */
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    // block advertising domains
    boolean overrideUrl = true;
    String domain = AppUtils.getDomain(url);
    if (adFilter.isAdUrl(url)) {
      AppUtils.showToast(context, R.string.toast_remove_ads, domain);
    } else {
      pageDomain = domain;
      if (url.contains(".m3u8") || url.contains(".mp4")) {
        checkMediaUrl(new VideoItem(url));
      } else {
        // Only the exact home URL shows the hint toast; deeper links on that site do not.
        if ("https://vimeo.com/".equals(url)) {
          AppUtils.showLongToast(context, R.string.toast_notify_vimeo_videos_add);
        }
        overrideUrl = super.shouldOverrideUrlLoading(view, url);
      }
    }

    return overrideUrl;

  }
}
