// Stands in for the image loading library: fetches a URL (http, https, file) off the main thread.
package imageloader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();
    final ExecutorService executor = Executors.newFixedThreadPool(2);

    public static ImageLoader get() {
        return INSTANCE;
    }

    public ImageRequest load(String url) {
        return new ImageRequest(this, url);
    }
}
