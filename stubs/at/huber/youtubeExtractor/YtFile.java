package at.huber.youtubeExtractor;

/**
 * Stand-in for the youtubeExtractor library's YtFile: one stream format's address. The stand-in
 * extractor finds none.
 */
public class YtFile {
    private final String url;

    YtFile(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
