// Stands in for the card-payment SDK's Bluetooth reader discovery controller, which its reader module binds.
package com.fenvevo.merchant.reader.controllers;

public class CardReaderBTSmartDiscoveryController {
}
