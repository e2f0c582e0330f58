/*
 * Adapts a GATT transport to a byte-stuffed framing scheme. wrapFrame escapes the outgoing payload
 * and appends a two-byte terminator, and unwrapFrame undoes the escapes. The secureMode flag is
 * set from the reader flags at construction and only picks which terminator is written.
 * getHandshake sends a little-endian CRC16 of the handshake string. onServiceDiscovered picks one
 * of two characteristic layouts from the discovered service's UUID.
 */
package app.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import card.reader.ReaderParameters;
import reader.FrameAccumulator;
import crc.Crc16;

public class EscapedProfile extends GattTransport {

    /**
     * True when the reader is PIN-lite, PIN-CSR or initialized. It is public, so a later change
     * affects the next wrapFrame call.
     */
    public boolean secureMode;
    public static final UUID escapeStartUuid = UUID
            .fromString("BC2F4CC6-AAEF-4351-9034-D66268E328F0");
    public static final UUID escapeEndUuid = UUID
            .fromString("BC2F4CC6-AAEF-4351-9034-D66268E328F1");

    public static final UUID dataCharUuid = UUID
            .fromString("E3BBC0AC-6AB5-4D40-A86C-F6AB146C9B4B");
    public static final UUID dataAckUuid = UUID
            .fromString("E3BBC0AC-6AB5-4D40-A86C-F6AB146C9B4C");
    public static final UUID configCharUuid = UUID
            .fromString("11A7A236-D841-42D1-A99C-061C6E909BF9");
    public static final UUID configAckUuid = UUID
            .fromString("11A7A236-D841-42D1-A99C-061C6E909BFA");
    public static final UUID statusCharUuid = UUID
            .fromString("11A7A236-D841-42D1-A99C-061C6E909BFB");
    /**
     * The two escape UUIDs are listed here but not tested by onServiceDiscovered, so a service
     * with either one takes the serial-characteristic branch.
     */
    public static final List<UUID> knownServiceUuids =
            Arrays.asList(escapeStartUuid,
                    escapeEndUuid,
                    dataCharUuid,
                    dataAckUuid,
                    configCharUuid,
                    configAckUuid,
                    statusCharUuid
            );

    public static final UUID serialCharUuid =
            UUID.fromString("06D1E5E7-79AD-4A71-8FAA-373789F7D93C");

    public static final UUID txCharUuid = UUID
            .fromString("D329A8CB-B872-4C13-971B-72BCA85EF0CD");
    public static final UUID rxCharUuid = UUID
            .fromString("4E6EFAB4-7028-49D4-8458-95E69A93607D");

    public static final UUID controlCharUuid = UUID
            .fromString("D1F4C2D0-F8C2-4565-9349-E0312EFFD1EE");

    public EscapedProfile(Context context, ProfileListener listener, ReaderParameters deviceInfo) {
        super(context, listener, deviceInfo);
        this.secureMode = deviceInfo.mIsPinLite || deviceInfo.mIsPinCSR || deviceInfo.mIsInitialized;
    }

    /**
     * Reverses wrapFrame. 0x0C becomes 0x00, and a byte after 0x0E keeps only its low four bits,
     * so 0x0E 0xFA gives 0x0A. A 0x0E 0x0E or 0x0E 0x0F pair produces nothing, which drops the
     * terminator.
     */
    @Override public byte[] unwrapFrame(byte[] in) {
        boolean escaped = false;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        for (int offset = 0; offset < in.length; offset++) {
            if (escaped) {
                // we have a character immediately following our escape character: do an unescape
                if (in[offset] != 0x0E && in[offset] != 0x0F) {
                    // Keeping the low nibble strips the 0xF0 added by wrapFrame, so 0x0E 0xFE
                    // gives 0x0E. Because the byte is signed, 0xFE compares as -2 and never equals
                    // 0x0E.
                    os.write(in[offset] & 0x0F);
                }
                escaped = false;
            } else if (in[offset] == 0x0C) {
                os.write(0x00);
            } else if (in[offset] == 0x0E) {
                escaped = true;
            } else {
                os.write(in[offset]);
            }
        }
        // A trailing lone 0x0E sets escaped and writes nothing, so it is dropped.
        return os.toByteArray();
    }

    @Override public byte[] wrapFrame(byte[] in) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        for (byte aIn : in) {
            switch (aIn) {
                // Zero never appears in the output because it is sent as 0x0C, which is why a
                // literal 0x0C must be escaped below.
                case 0x00:
                    os.write(0x0C);
                    break;
                case 0x08: // back space
                case 0x0A:
                case 0x0C: // form feed, or new page
                case 0x0D:
                case 0x0E:
                    // 0x0D becomes 0x0E 0xFD. Every value here is small and positive, so 0xF0 |
                    // aIn stays within one byte.
                    os.write(0x0E);
                    os.write(0xF0 | aIn);
                    break;
                default:
                    os.write(aIn);
                    break;
            }
        }
        // frame terminator
        os.write(0x0E);
        if (secureMode) {
            os.write(0x0F);
        } else {
            os.write(0x0E);
        }
        return os.toByteArray();
    }

    @Override public List<UUID> getServiceUuids() {
        return knownServiceUuids;
    }

    @Override public byte[] getHandshake() {
        // getBytes uses the platform default charset.
        byte[] input = deviceInfo.mHandshake.getBytes();
        Crc16 crc = new Crc16();
        crc.update(input, 0, input.length);
        // create a ByteBuffer for 16-bits
        ByteBuffer out = ByteBuffer.allocate(2);
        out.order(ByteOrder.LITTLE_ENDIAN);
        // put in the CRC and return
        out.putShort((short) crc.value);
        return out.array();
    }

    @Override public void onServiceDiscovered(BluetoothGattService service) {
        // Five of the seven known UUIDs select the control/tx/rx layout. Any other service uses
        // the single serial characteristic.
        boolean nexGenEncrypted = service.getUuid().equals(dataCharUuid) ||
                service.getUuid().equals(dataAckUuid) ||
                service.getUuid().equals(configCharUuid) ||
                service.getUuid().equals(configAckUuid) ||
                service.getUuid().equals(statusCharUuid);
        if (nexGenEncrypted) {
            BluetoothGattCharacteristic comChar =
                    service.getCharacteristic(controlCharUuid);
            // One characteristic serves for both writing and notifications, while notifications
            // are switched on for the tx characteristic.
            writeCharacteristic = comChar;
            notifyCharacteristic = comChar;
            statusCharacteristic = service.getCharacteristic(txCharUuid);
            wakeCharacteristic = service.getCharacteristic(rxCharUuid);

            setNotification(statusCharacteristic, true);
        } else {
            BluetoothGattCharacteristic serialChar =
                    service.getCharacteristic(serialCharUuid);
            writeCharacteristic = serialChar;
            notifyCharacteristic = serialChar;

            setNotification(serialChar, true);
        }
    }

    @Override public void onReaderAwake() {
        // For these readers the method only starts a detached thread that sleeps two seconds.
        // sendTransportReady runs only in the other branch.
        if (deviceInfo.mIsWubleReader) {
            new Thread(new Runnable() {
                @Override public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
        } else {
            sendTransportReady();
        }
    }

    @Override public void setup() {
        // Each call replaces the assembler with a new FrameAccumulator bound to this transport.
        assembler = new FrameAccumulator(this);
    }
}
