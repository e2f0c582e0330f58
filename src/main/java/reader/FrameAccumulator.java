package reader;

import java.io.ByteArrayOutputStream;

/**
 * Collects bytes across feed calls and emits everything up to and including the terminating pair.
 */
public class FrameAccumulator implements FrameDecoder {
    /**
     * Each instance keeps its own flag, and reset() clears it. With three 0x0E bytes in a row,
     * the first two end a frame and the third starts a new pair.
     */
    public boolean frameEndSeen;
    public FrameDecoder.FrameCallback callback;
    public ByteArrayOutputStream buffer;

    public FrameAccumulator(FrameDecoder.FrameCallback callback) {
        this.callback = callback;
        this.buffer = new ByteArrayOutputStream();
    }

    @Override
    public void reset() {
        ByteArrayOutputStream byteArrayOutputStream = this.buffer;
        if (byteArrayOutputStream != null) {
            byteArrayOutputStream.reset();
        }
        frameEndSeen = false;
    }

    // A frame ends with 0x0E 0x0E, or 0x0E 0x0F in secure mode.
    @Override
    public void feed(byte[] buffer) {
        for (int i = 0; i < buffer.length; i++) {
            this.buffer.write(buffer[i]);
            if (buffer[i] == 14 || buffer[i] == 15 && frameEndSeen) {
                if (frameEndSeen) {
                    frameEndSeen = false;
                    byte[] byteArray = this.buffer.toByteArray();
                    this.buffer.reset();
                    this.callback.onFrame(byteArray);
                } else {
                    frameEndSeen = true;
                }
            } else {
                frameEndSeen = false;
            }
        }
    }
}
