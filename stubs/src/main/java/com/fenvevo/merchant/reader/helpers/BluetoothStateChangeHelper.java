// Stands in for the card-payment SDK's Bluetooth state change helper, which its reader module binds.
package com.fenvevo.merchant.reader.helpers;

public class BluetoothStateChangeHelper {
}
