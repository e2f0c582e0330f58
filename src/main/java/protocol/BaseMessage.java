/*
 * Parses and checks one reader frame in the constructor. It throws MessageException on empty input
 * or when the STX, ETX or CRC16 check fails, so any instance that exists has passed all three. The
 * checks run in that order, and the header fields, payload and status words are read between the
 * ETX and CRC checks. Protected frames put a random server number where the module and command ids
 * sit, and move the CRC and ETX five bytes later.
 */
package protocol;

import java.nio.ByteBuffer;
import java.util.Arrays;

import crc.Crc16;
import framing.FrameCodec;
import logging.SdkLog;

public class BaseMessage {

    public int mLength;
    public int mSequenceNumber;
    public int mModuleId;
    public int mCommandId;
    public Crc16 mCRC16;
    /**
     * Copy of the mLength bytes from index 4; in a protected frame it starts with the random
     * server number byte.
     */
    public final byte[] mPayload;
    public final byte[] mBytes;
    /**
     * mProtocolStatus is set only for card responses and mCommandStatus only for other payloads
     * over 3 bytes, each from payload bytes 2 and 3 read big-endian; the other stays 0.
     */
    public int mProtocolStatus;
    public int mCommandStatus;
    public int mRandomServerNumber;
    public final boolean mIsProtectedMessage;

    public BaseMessage(byte[] bytes, boolean nativePinPad) {

        if (bytes == null || bytes.length == 0) {
            throw new MessageException("Empty message");
        }

        int payloadOffset = 1;
        mIsProtectedMessage = FrameCodec.isProtected(bytes, nativePinPad);
        int protectionShift = mIsProtectedMessage ? 4 : 0;
        // When nativePinPad is true the caller's array is kept as is; otherwise FrameCodec.buildFrame
        // frames the command data into the bytes that all later offsets index into.
        mBytes = nativePinPad ? bytes : FrameCodec.buildFrame(bytes, -1);

        boolean startOfTextFound = mBytes[0] == FrameCodec.STX;
        if (!startOfTextFound) {
            throw new MessageException("No STX found.");
        }

        mLength = FrameCodec.readLength(mBytes);
        boolean etxFoundAtExpectedOffset = hasEtxAt(mBytes, mLength, mIsProtectedMessage);
        if (!etxFoundAtExpectedOffset) {
            throw new MessageException("Length mismatch. Expected ETX at : " + ((mIsProtectedMessage ? 5 : 0) + 4 + mLength + 2));
        }

        // Module and command ids stay 0 for protected frames, so isCardResponse is false for them.
        mSequenceNumber = mBytes[3] & 0xFF;
        if (mIsProtectedMessage) {
            mRandomServerNumber = mBytes[4] & 0xFF;
        } else {
            mModuleId = mBytes[4] & 0xFF;
            mCommandId = mBytes[5] & 0xFF;
        }

        mPayload = new byte[mLength];

        // This copy cannot overrun, because the ETX check already proved the array extends past
        // index mLength + 6.
        System.arraycopy(mBytes, 4, mPayload, 0, mLength);

        if (isCardResponse()) {
            if (mLength < 4) {
                throw new MessageException("Card response too short: " + mLength);
            }
            // Bytes 0xFF 0xF8 give 255 * 256 + 248 = 65528 (0xFFF8), the value isProtocolError
            // tests.
            mProtocolStatus = (mPayload[2] & 0xFF) * 256 + (mPayload[3] & 0xFF);
        } else if (mLength > 3) {
            mCommandStatus = (mPayload[2] & 0xFF) * 256 + (mPayload[3] & 0xFF);
        }

        mCRC16 = new Crc16();
        // Covers every byte from index 1 up to the CRC. Unprotected with mLength 5, that is 8
        // bytes at indexes 1 to 8, with the CRC at 9 and 10 and the ETX at 11; protected frames
        // cover mLength + 8 bytes.
        mCRC16.update(mBytes, payloadOffset, 3 + (mIsProtectedMessage ? 1 : 0) + mLength + protectionShift);
        long calculated = mCRC16.value;
        int seek = mIsProtectedMessage ? mLength + 5 : mLength;
        byte[] received = new byte[2];

        seek += 4;
        System.arraycopy(mBytes, seek, received, 0, 2);
        // The received CRC is big-endian and masked to 0..65535, so a high first byte does not
        // turn it negative before the comparison with the long value.
        int intReceived = ByteBuffer.wrap(received).getShort() & 0xFFFF;

        boolean crcRight = calculated == intReceived;
        if (!crcRight) {
            SdkLog.verbose("CRC Mismatch: Calculated" + Long.toHexString(calculated) + " Received " + Integer.toHexString(intReceived));
        }

        if (!crcRight) {
            throw new MessageException("CRC16 mismatch");
        }
    }

    /**
     * Returns whether byte (shift + 4 + length + 2) is ETX, where shift is 5 for a protected frame.
     */
    public static boolean hasEtxAt(byte[] bytes, int length, boolean protectedFrame) {
        int payloadOffset = 1;
        int seek = (protectedFrame ? 5 : 0) + (payloadOffset + 3) + length;

        // An ETX index outside the array raises an underrun exception instead of returning false.
        if (seek + 2 >= bytes.length) {
            throw new MessageException("Message Underrun. Expected ETX position: " + (seek + 2) + ", message length: " + bytes.length);
        }

        return bytes[seek + 2] == FrameCodec.ETX;
    }

    public boolean isProtocolError() {
        return this.isCardResponse() && mProtocolStatus == 0xFFF8;
    }

    public boolean isCardResponse() {
        return mModuleId == 128 && mCommandId == 1;
    }

    @Override
    public String toString() {
        return "BaseMessage{" +
                "mLength=" + mLength +
                ", mSequenceNumber=" + mSequenceNumber +
                ", mModuleId=" + mModuleId +
                ", mCommandId=" + mCommandId +
                ", mCRC16=" + mCRC16 +
                ", mPayload=" + Arrays.toString(mPayload) +
                ", mBytes=" + Arrays.toString(mBytes) +
                ", mProtocolStatus=" + mProtocolStatus +
                ", mCommandStatus=" + mCommandStatus +
                ", mRandomServerNumber=" + mRandomServerNumber +
                ", mIsProtectedMessage=" + mIsProtectedMessage +
                '}';
    }
}
