package framing;

import crc.Crc16;
import protocol.MessageException;
import util.ByteUtils;

/**
 * The reader's frame: STX, a two-byte length whose top bit marks a protected frame, the sequence
 * number, the body (module id, command id, ...), a CRC16 (most significant byte first) over all
 * between STX and the CRC, then ETX. Command data is a frame without STX, CRC and ETX.
 */
public final class FrameCodec {
    public static final byte STX = 2;
    public static final byte ETX = 3;

    private FrameCodec() {
    }

    /**
     * Frames command data (length, sequence number or a placeholder, body) with the given sequence
     * number; -1 keeps the data's own.
     */
    public static byte[] buildFrame(byte[] data, int sequence) {
        byte[] frame = new byte[data.length + 4];
        frame[0] = STX;
        System.arraycopy(data, 0, frame, 1, data.length);
        if (sequence >= 0) {
            frame[3] = (byte) sequence;
        }
        Crc16 crc = new Crc16();
        crc.update(frame, 1, data.length);
        frame[data.length + 1] = (byte) (crc.value >> 8);
        frame[data.length + 2] = (byte) crc.value;
        frame[data.length + 3] = ETX;
        return frame;
    }

    public static byte[] encodeLength(int length) {
        return new byte[]{(byte) (length >> 8), (byte) length};
    }

    /**
     * The body length of a frame (the length after STX, without the protected flag).
     */
    public static int readLength(byte[] frame) {
        if (frame.length < 3) {
            throw new MessageException("Message too short to hold its length: " + ByteUtils.toHex(frame), frame);
        }
        return (frame[1] & 0x7F) << 8 | frame[2] & 0xFF;
    }

    /**
     * Whether the length's top bit is set, in a frame or, when not framed, in command data.
     */
    public static boolean isProtected(byte[] bytes, boolean framed) {
        int at = framed ? 1 : 0;
        return bytes.length > at && (bytes[at] & 0x80) != 0;
    }
}
