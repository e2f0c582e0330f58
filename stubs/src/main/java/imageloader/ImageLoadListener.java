// Stands in for the image loading library's callback.
package imageloader;

public interface ImageLoadListener {
    void onSuccess();

    void onError(Exception e);
}
