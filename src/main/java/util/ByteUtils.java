package util;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import logging.SdkLog;

/**
 * Byte helpers of the reader SDK: hex text, numbers as bytes, and the names of Bluetooth states
 * for the log.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    public static String toHex(byte[] data) {
        return toHex(data, false);
    }

    /**
     * Upper-case hex, two digits a byte, with a space between bytes when spaced. Null gives "null".
     */
    public static String toHex(byte[] data, boolean spaced) {
        if (data == null) {
            return "null";
        }
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            if (spaced && text.length() > 0) {
                text.append(' ');
            }
            text.append(String.format("%02X", b & 0xFF));
        }
        return text.toString();
    }

    public static byte[] hexToBytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    public static String intToHex(int value) {
        return String.format("%02X", value);
    }

    /**
     * The low size bytes of value in an array of length bytes, right-aligned and most significant
     * first when bigEndian, else left-aligned and least significant first.
     */
    public static byte[] intToBytes(int value, int size, int length, boolean bigEndian) {
        byte[] data = new byte[length];
        for (int i = 0; i < size && i < length; i++) {
            data[bigEndian ? length - 1 - i : i] = (byte) (value >> (8 * i));
        }
        return data;
    }

    public static void hexDump(byte[] data, boolean spaced) {
        SdkLog.verbose(toHex(data, spaced));
    }

    public static void logState(int bondState) {
        String name = bondState == BluetoothDevice.BOND_BONDED ? "BONDED"
                : bondState == BluetoothDevice.BOND_BONDING ? "BONDING" : "NONE";
        SdkLog.verbose("Bond state " + bondState + " (" + name + ")");
    }

    public static String connectionStateName(int state) {
        switch (state) {
            case BluetoothProfile.STATE_CONNECTING:
                return "CONNECTING";
            case BluetoothProfile.STATE_CONNECTED:
                return "CONNECTED";
            case BluetoothProfile.STATE_DISCONNECTING:
                return "DISCONNECTING";
            default:
                return "DISCONNECTED";
        }
    }

    public static String statusName(int status) {
        return status + (status == BluetoothGatt.GATT_SUCCESS ? " (success)" : " (failure)");
    }
}
