package at.huber.youtubeExtractor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

/**
 * Stand-in for the youtubeExtractor library's YouTubeExtractor: the site cannot be reached from
 * here, so every extraction fails, calling onExtractionComplete on the main thread with no
 * formats (null) and no video meta (null).
 */
public abstract class YouTubeExtractor {

    public YouTubeExtractor(Context context) {
    }

    public void extract(String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        new Handler(Looper.getMainLooper()).post(() -> onExtractionComplete(null, null));
    }

    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);
}
