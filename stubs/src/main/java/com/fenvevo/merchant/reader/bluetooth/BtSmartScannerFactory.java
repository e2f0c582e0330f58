// Stands in for the card-payment SDK's Bluetooth reader scanner factory, which its reader module binds.
package com.fenvevo.merchant.reader.bluetooth;

public class BtSmartScannerFactory {
}
