package at.huber.youtubeExtractor;

/**
 * Stand-in for the youtubeExtractor library's VideoMeta: a video's details. The stand-in
 * extractor finds none, and the app reads nothing from it.
 */
public class VideoMeta {

    private VideoMeta() {
    }
}
