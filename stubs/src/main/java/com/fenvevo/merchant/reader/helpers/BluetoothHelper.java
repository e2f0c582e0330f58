// Stands in for the card-payment SDK's Bluetooth helper, which its reader module binds.
package com.fenvevo.merchant.reader.helpers;

public class BluetoothHelper {
}
