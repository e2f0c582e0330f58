package device;

import android.content.Context;
import android.hardware.usb.UsbManager;

import java.util.UUID;

import app.ble.EscapedProfile;
import card.reader.ReaderInfo;

/**
 * What the reader SDK knows of the reader families and of the device it runs on.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * The 3G and the Solo start slowly: they get the long no-response time and the slow wake-up.
     */
    public static boolean needsLongTimeout(ReaderInfo.ReaderType type) {
        return type == ReaderInfo.ReaderType.THREE_G || type == ReaderInfo.ReaderType.SOLO;
    }

    /**
     * Whether a USB device is still attached.
     */
    public static boolean isAvailable(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        return usbManager != null && !usbManager.getDeviceList().isEmpty();
    }

    public static boolean isAirReader(ReaderInfo.ReaderType type) {
        return type == ReaderInfo.ReaderType.AIR || type == ReaderInfo.ReaderType.AIR_LITE
                || type == ReaderInfo.ReaderType.THREE_G;
    }

    public static boolean isPinPlusReader(ReaderInfo.ReaderType type) {
        return type == ReaderInfo.ReaderType.PIN_PLUS || type == ReaderInfo.ReaderType.PIN_PLUS_LITE
                || type == ReaderInfo.ReaderType.PIN_PLUS_CLESS;
    }

    /**
     * A version's bytes read most significant first: {1, 0, 0x24, 0x08} gives 0x01002408. Null
     * when there is no version.
     */
    public static Integer toVersionCode(byte[] version) {
        if (version == null) {
            return null;
        }
        int code = 0;
        for (byte b : version) {
            code = code << 8 | b & 0xFF;
        }
        return code;
    }

    /**
     * The PIN+ family's services: their readers take the PIN.
     */
    public static boolean supportsPin(UUID serviceUuid) {
        return EscapedProfile.knownServiceUuids.contains(serviceUuid);
    }
}
