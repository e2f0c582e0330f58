/*
 * Parses a PIN+ device info answer into PinPlusDeviceInfo, given either as a bare body with its
 * length and sequence prefix or wrapped in a full frame by FrameCodec. The first test checks that
 * both forms yield the same tagged fields. The second checks the three refusal messages.
 */
package protocol;

import org.junit.Test;

import card.reader.ReaderResponse;
import framing.FrameCodec;
import util.ByteUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** A PIN+ reader's device info answer read from its TLV entries. */
public class PinPlusDeviceInfoTest {
    /** Status 0, then software 1.0.36.8, a long-form length (81 03), part number, serial, battery, an unknown tag. */
    static final String TLVS = "0101" + "0000" + "C10401002408" + "C58103AABBCC" + "C60450494E2B" + "C70400000100" + "CC0150" + "D00101";

    /** The answer's body as the reader link hands it on: length, sequence number, then the body. */
    static byte[] body(String body) {
        // Prefixes the byte length as four hex digits and the sequence byte 07; for example "0101"
        // is two bytes, giving 00 02 07 01 01.
        return ByteUtils.hexToBytes(String.format("%04X07", body.length() / 2) + body);
    }

    @Test
    public void theAnswerBodyAndItsFullFrameGiveTheTaggedFields() {
        // Both the prefixed body and the full frame built from it must parse to identical fields.
        for (byte[] answer : new byte[][]{body(TLVS), FrameCodec.buildFrame(body(TLVS), -1)}) {
            PinPlusDeviceInfo info = new PinPlusDeviceInfo(new ReaderResponse(answer));
            assertArrayEquals(ByteUtils.hexToBytes("01002408"), info.svppSoftwareVersion);
            assertArrayEquals(ByteUtils.hexToBytes("AABBCC"), info.atmelSerialNumber);
            assertEquals("PIN+", info.partNumber);
            assertArrayEquals(ByteUtils.hexToBytes("00000100"), info.terminalSerialNumber);
            assertEquals(80, info.getBatteryState());
            // No entry in TLVS sets the base firmware version, so it stays null, and the unknown
            // tag at the end does not stop parsing.
            assertNull(info.baseFirmwareVersion);
        }
    }

    @Test
    public void aProtectedShortOrMislengthAnswerIsRefused() {
        byte[] protectedAnswer = body(TLVS);
        // Setting the top bit of the first byte must be refused with a message naming protection.
        protectedAnswer[0] |= (byte) 0x80;
        assertTrue(assertThrows(MessageException.class, () -> new PinPlusDeviceInfo(new ReaderResponse(protectedAnswer)))
                .getMessage().contains("protected"));
        assertTrue(assertThrows(MessageException.class, () -> new PinPlusDeviceInfo(new ReaderResponse(body("01010000"))))
                .getMessage().contains("too short"));
        byte[] mislength = body(TLVS);
        // Lowering the length byte by one makes the stated length disagree with the body actually
        // present.
        mislength[1]--;
        assertTrue(assertThrows(MessageException.class, () -> new PinPlusDeviceInfo(new ReaderResponse(mislength)))
                .getMessage().contains("Length mismatch"));
    }
}
