/*
 * Contract for decoders that turn byte chunks into whole frames passed to a callback.
 */
package reader;

public interface FrameDecoder {
    void feed(byte[] buffer);

    void reset();

    interface FrameCallback {
        void onFrame(byte[] message);
    }
}
