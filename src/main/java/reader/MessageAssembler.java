/*
 * Gathers incoming byte chunks into one pending buffer and cuts complete frames off its front,
 * handing each frame to the callback. feed appends the chunk and calls parseFrames. parseFrames
 * reads the body length through FrameCodec and adds a header size, plus three, plus four more for
 * protected frames. If the buffer is still short, it waits for more input. After sending a frame
 * it recurses on the remainder, so a chunk holding several frames yields all of them in order.
 */
package reader;

import java.util.Arrays;

import framing.FrameCodec;
import protocol.MessageException;
import util.ByteUtils;

public class MessageAssembler implements FrameDecoder {
    public byte[] pending;
    public FrameDecoder.FrameCallback callback;

    public MessageAssembler(FrameDecoder.FrameCallback callback) {
        this.callback = callback;
        // reset runs here so that pending is never null before the first feed.
        reset();
    }

    @Override
    public void reset() {
        this.pending = new byte[0];
    }

    @Override
    public synchronized void feed(byte[] buffer) {
        // Joins the old pending bytes and the new chunk in that order.
        byte[][] parts = {this.pending, buffer};
        int total = 0;
        for (int index = 0; index < 2; index++) {
            total += parts[index].length;
        }
        byte[] joined = new byte[total];
        int position = 0;
        for (int index = 0; index < 2; index++) {
            byte[] part = parts[index];
            for (int offset = 0; offset < part.length; offset++) {
                joined[position] = part[offset];
                position++;
            }
        }
        this.pending = joined;
        parseFrames();
    }

    public final void parseFrames() {
        byte[] buffered = this.pending;
        ByteUtils.toHex(buffered);
        if (buffered.length == 0) {
            return;
        }
        int bodyLength;
        try {
            // A MessageException is treated as length 0, so parseFrames returns and the bytes stay
            // pending.
            bodyLength = FrameCodec.readLength(buffered);
        } catch (MessageException e) {
            e.getMessage();
            bodyLength = 0;
        }
        if (bodyLength > 0) {
            // Header size depends on bit 7 of the second byte; -1 marks a buffer that is too short.
            int headerLength;
            if (this.pending.length < 2) {
                headerLength = -1;
            } else if ((this.pending[1] & 0x80) == 128) {
                headerLength = 5;
            } else {
                headerLength = 4;
            }
            headerLength += 3;
            // Example: with bit 7 clear and a body length of 10, the frame is 4 + 3 + 10 = 17
            // bytes, or 21 when FrameCodec reports it protected.
            int frameLength = headerLength + bodyLength;
            if (FrameCodec.isProtected(this.pending, true)) {
                frameLength += 4;
            }
            String.format("Message length parsed, expecting %s bytes", Integer.valueOf(frameLength));
            // With too few bytes the buffer is kept whole, and the next feed tries again.
            if (frameLength <= 0 || this.pending.length < frameLength) {
                return;
            }
            byte[] frame = Arrays.copyOf(this.pending, frameLength);
            byte[] remaining = this.pending;
            this.pending = Arrays.copyOfRange(remaining, frameLength, remaining.length);
            String.format("Message complete, sending: %s Remaining bytes: %s", ByteUtils.toHex(frame), ByteUtils.toHex(this.pending));
            this.callback.onFrame(frame);
            // Recursion stops when the remainder is empty or holds only part of a frame.
            parseFrames();
        }
    }
}
