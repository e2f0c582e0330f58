/*
 * Sets up a GATT transport that sends the handshake string's bytes unchanged. It takes four
 * separate characteristics from a discovered service: write, read, power and wake.
 * onServiceDiscovered enables notifications on the power characteristic. If any of the four is
 * absent, it instead fails communication, or throws in debug mode. setup installs a
 * MessageAssembler bound to this transport.
 */
package app.ble;

import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import strings.StringHelpers;
import device.DeviceManager;
import card.reader.ReaderParameters;
import reader.MessageAssembler;
import logging.SdkLog;

public class PowerProfile extends GattTransport {

    public static final UUID writeCharUuid = UUID.fromString("B378DB85-4EC3-4DAA-828E-1B99607BD6A0");
    public static final UUID readCharUuid = UUID.fromString("1F6B14C9-97FA-4F1E-AAA6-7E152FDD04F4");
    public static final UUID powerCharUuid = UUID.fromString("22FFC547-1BEF-48E2-AA87-B87E23AC0BBD");
    public static final UUID wakeCharUuid = UUID.fromString("F953144B-E33A-4079-B202-E3D7C1F3DBB0");

    public static final UUID legacyCharUuid = UUID.fromString("D839FC3C-84DD-4C36-9126-187B07255125");
    public static final UUID legacyWriteUuid = UUID.fromString("D839FC3C-84DD-4C36-9126-187B07255126");
    public static final UUID legacyReadUuid = UUID.fromString("D839FC3C-84DD-4C36-9126-187B07255128");
    public static final UUID legacyPowerUuid = UUID.fromString("D839FC3C-84DD-4C36-9126-187B07255127");
    public static final UUID legacyWakeUuid = UUID.fromString("D839FC3C-84DD-4C36-9126-187B07255129");

    public static final UUID ackCharUuid = UUID.fromString("134441A1-384E-4100-9C1D-D0CFF27C5A60");

    /**
     * getServiceUuids returns only these legacy UUIDs, but onServiceDiscovered looks up the
     * non-legacy characteristic UUIDs above. On a service carrying only the legacy ones, every
     * lookup returns null.
     */
    public static final List<UUID> knownServiceUuids = Arrays.asList(
            legacyWriteUuid, legacyReadUuid, legacyPowerUuid, legacyWakeUuid, legacyCharUuid);

    public PowerProfile(Context context, ProfileListener listener, ReaderParameters deviceInfo) {
        super(context, listener, deviceInfo);
    }

    @Override
    public List<UUID> getServiceUuids() {
        return knownServiceUuids;
    }

    @Override
    public byte[] getHandshake() {
        // getBytes uses the platform default charset, and no checksum is added, unlike the CRC16
        // handshake in EscapedProfile.
        return deviceInfo.mHandshake.getBytes();
    }

    @Override
    public void onServiceDiscovered(BluetoothGattService service) {
        Objects.toString(service.getUuid());
        // getCharacteristic returns null when the service lacks that UUID, and the check below
        // catches that case.
        writeCharacteristic = service.getCharacteristic(writeCharUuid);
        notifyCharacteristic = service.getCharacteristic(readCharUuid);
        statusCharacteristic = service.getCharacteristic(powerCharUuid);
        wakeCharacteristic = service.getCharacteristic(wakeCharUuid);

        boolean missing = writeCharacteristic == null || notifyCharacteristic == null
                || statusCharacteristic == null || wakeCharacteristic == null;
        if (missing) {
            SdkLog.warn("One or more characteristics are missing");
            // Out of debug mode the failure goes through onCommunicationFailed. In debug mode
            // discovery throws and the message lists each of the four characteristics.
            if (!DeviceManager.getInstance().debug) {
                onCommunicationFailed();
            } else {
                var msg = StringHelpers.builder("Characteristics cannot be null:\n")
                        .append(StringHelpers.builder("write characteristic = ")
                                .append(writeCharacteristic)
                                .append("\n").toString())
                        .append("read characteristic = " + notifyCharacteristic + "\n")
                        .append("power characteristic = " + statusCharacteristic + "\n")
                        .append("wake characteristic = " + wakeCharacteristic + "\n");
                throw new IllegalStateException(msg.toString());
            }
        } else {
            // Notifications are enabled only on the power characteristic, not on the read
            // characteristic held in notifyCharacteristic.
            setNotification(statusCharacteristic, true);
        }
    }

    @Override
    public void setup() {
        // Each call replaces the assembler with a new one.
        assembler = new MessageAssembler(this);
    }
}
