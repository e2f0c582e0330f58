// Stands in for the image loading library's request: decode, resize to fit inside the asked size, show.
package imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Decodes the image at the URL on the loader's thread pool, scales it to the size set through
 * options, then posts the bitmap and the listener's success, or any failure, to the main thread.
 */
public class ImageRequest {
    private final ImageLoader loader;
    private final String url;
    public final Options options = new Options();
    private boolean centerInside;

    ImageRequest(ImageLoader loader, String url) {
        this.loader = loader;
        this.url = url;
    }

    public void centerInside() {
        centerInside = true;
    }

    public void into(ImageView view, ImageLoadListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        loader.executor.execute(() -> {
            try {
                Bitmap bitmap = resized(decode());
                main.post(() -> {
                    view.setImageBitmap(bitmap);
                    listener.onSuccess();
                });
            } catch (Exception e) {
                main.post(() -> listener.onError(e));
            }
        });
    }

    private Bitmap decode() throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Not an image: " + url);
            }
            return bitmap;
        }
    }

    private Bitmap resized(Bitmap bitmap) {
        if (options.width <= 0 && options.height <= 0) {
            return bitmap;
        }
        float scaleX = options.width > 0 ? (float) options.width / bitmap.getWidth() : Float.MAX_VALUE;
        float scaleY = options.height > 0 ? (float) options.height / bitmap.getHeight() : Float.MAX_VALUE;
        if (!centerInside) {
            scaleX = options.width > 0 ? scaleX : scaleY;
            scaleY = options.height > 0 ? scaleY : scaleX;
        } else {
            scaleX = scaleY = Math.min(scaleX, scaleY);
        }
        int w = Math.max(1, Math.round(bitmap.getWidth() * scaleX));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scaleY));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    public static class Options {
        int width;
        int height;

        public void resize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
