/*
 * Builds a device info record from a reader response. The bytes are framed if they lack an STX,
 * protected frames are rejected and the ETX position is checked. Then the header and trailer are
 * stripped and the rest is parsed as TLV entries. Each recognised tag's value is stored raw in the
 * matching field, except part number, which is decoded as UTF-8. Fields whose tag is absent stay
 * null, and getBatteryState reads the first battery byte.
 */
package protocol;

import card.reader.ReaderResponse;
import framing.FrameCodec;
import logging.SdkLog;
import tlv.TlvEntry;
import tlv.TlvParser;
import util.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Vector;

public class PinPlusDeviceInfo {
    /**
     * The byte array fields hold raw TLV values and stay null when their tag did not appear.
     */
    public byte[] svppSoftwareVersion;
    /**
     * Base firmware version
     */
    public byte[] baseFirmwareVersion;
    /**
     * Level1 EMV kernel version
     */
    public byte[] emvl1KernelVersion;
    /**
     * Level2 EMV kernel version
     */
    public byte[] emvl2KernelVersion;
    public byte[] emvCfg;
    /**
     * Atmel chip serial number
     */
    public byte[] atmelSerialNumber;
    /**
     * Part number
     */
    public String partNumber;
    public byte[] terminalSerialNumber;
    public byte[] displayTextVersion;
    public byte[] trxState;
    public byte[] maxPayloadSize;
    public byte[] linkModuleState;
    public byte[] batteryState;
    /**
     * Automatic power off timeout
     */
    public byte[] automaticPowerOffTimeout;
    /**
     * Original raw response
     */
    public ReaderResponse readerResponse;

    /**
     * Throws MessageException, carrying the bytes where available, for short, protected or
     * length-mismatched input.
     */
    public PinPlusDeviceInfo(ReaderResponse readerResponse) throws MessageException {
        this.readerResponse = readerResponse;

        byte[] bytes = readerResponse.response;
        // The size check runs before any framing; 11 bytes is the size of an unprotected frame
        // whose length field is 4, with the ETX at index 10.
        if (bytes.length < 11)
            throw new MessageException("Message too short to have meaningful information", bytes);
        boolean startOfTextFound = bytes[0] == FrameCodec.STX;
        if (!startOfTextFound) {
            bytes = FrameCodec.buildFrame(bytes, -1);
        }
        boolean nativePinPad = true;
        if (FrameCodec.isProtected(bytes, nativePinPad)) {
            throw new MessageException("Cannot parse protected message", bytes);
        }

        int length = FrameCodec.readLength(bytes);
        if (!BaseMessage.hasEtxAt(bytes, length, false)) {
            throw new MessageException("Length mismatch. Expected ETX at : " + (4 + length + 2), bytes);
        }

        // skip the frame header
        bytes = Arrays.copyOfRange(bytes, 8, bytes.length);

        // drop the CRC and ETX
        byte[] payload = Arrays.copyOfRange(bytes, 0, bytes.length - 3);

        if (payload.length != 0) {
            int offset = 0;
            int bufferLength = payload.length - offset;
            if (payload.length == 0 || payload.length < 0 || bufferLength + offset > payload.length) {
                throw new MessageException("no input!");
            }

            Vector tlvEntryVector = new Vector();
            // parseEntry adds entries to the vector and returns the next read position; the loop
            // ends once that position reaches the end of the payload.
            for (int lastPosition = offset; lastPosition < bufferLength + offset; ) {
                lastPosition = TlvParser.parseEntry(tlvEntryVector, payload, lastPosition);
            }

            // map the TLV tags of the device info response onto the fields
            for (Object o : tlvEntryVector) {
                TlvEntry nextEntry = (TlvEntry) o;
                // Tags are decimal 193 to 206 (0xC1 to 0xCE); other tags are ignored, and a
                // repeated tag overwrites the earlier value.
                switch (nextEntry.getTag()) {
                    case 193: {
                        svppSoftwareVersion = nextEntry.getValue();
                        break;
                    }
                    case 206: {
                        baseFirmwareVersion = nextEntry.getValue();
                        break;
                    }
                    case 194: {
                        emvl1KernelVersion = nextEntry.getValue();
                        break;
                    }
                    case 195: {
                        emvl2KernelVersion = nextEntry.getValue();
                        break;
                    }
                    case 196: {
                        emvCfg = nextEntry.getValue();
                        break;
                    }
                    case 197: {
                        this.atmelSerialNumber = nextEntry.getValue();
                        break;
                    }
                    case 198: {
                        // If UTF-8 were unsupported, partNumber would keep its prior value, which
                        // is null unless an earlier entry set it.
                        try {
                            partNumber = new String(nextEntry.getValue(), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            SdkLog.verbose("Charset UTF-8 not supported");
                        }
                        break;
                    }
                    case 199: {
                        terminalSerialNumber = nextEntry.getValue();
                        break;
                    }
                    case 200: {
                        displayTextVersion = nextEntry.getValue();
                        break;
                    }
                    case 201: {
                        trxState = nextEntry.getValue();
                        break;
                    }
                    case 202: {
                        maxPayloadSize = nextEntry.getValue();
                        break;
                    }
                    case 203: {
                        linkModuleState = nextEntry.getValue();
                        break;
                    }
                    case 204: {
                        batteryState = nextEntry.getValue();
                        break;
                    }
                    case 205: {
                        automaticPowerOffTimeout = nextEntry.getValue();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns -1 when no battery byte is present; the byte is returned signed, so 0x80 to 0xFF
     * come back negative, for example 0xC8 as -56.
     */
    public int getBatteryState() {
        int result = -1;
        if (batteryState != null && batteryState.length > 0)
            result = batteryState[0];
        return result;
    }

    @Override
    public String toString() {
        return "PinPlusDeviceInfo{" +
                "mSvppSoftwareVersion=" + ByteUtils.toHex(svppSoftwareVersion) +
                ", mBaseFirmwareVersion=" + ByteUtils.toHex(baseFirmwareVersion) +
                ", mEmvl1KernelVersion=" + Arrays.toString(emvl1KernelVersion) +
                ", mEmvl2KernelVersion=" + Arrays.toString(emvl2KernelVersion) +
                ", mEmvCfg=" + Arrays.toString(emvCfg) +
                ", mAtmelSerialNumber=" + Arrays.toString(atmelSerialNumber) +
                ", mPartNumber='" + partNumber + '\'' +
                ", mTerminalSerialNumber=" + Arrays.toString(terminalSerialNumber) +
                ", mDisplayTextVersion=" + Arrays.toString(displayTextVersion) +
                ", mTrxState=" + Arrays.toString(trxState) +
                ", mMaxPayloadSize=" + Arrays.toString(maxPayloadSize) +
                ", mLinkModuleState=" + Arrays.toString(linkModuleState) +
                ", mBatteryState=" + Arrays.toString(batteryState) +
                ", mAutomaticPowerOffTimeout=" + Arrays.toString(automaticPowerOffTimeout) +
                ", mReaderResponse=" + readerResponse +
                '}';
    }
}
