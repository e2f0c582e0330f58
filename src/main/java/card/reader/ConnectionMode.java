/*
 * Names the two ways a reader can be attached: by cable or over Bluetooth Smart.
 */
package card.reader;

public enum ConnectionMode {
    CABLE,
    BLUETOOTH_SMART;
}
