// Stands in for the card-payment SDK's Bluetooth troubleshooting model, which its reader module binds.
package com.fenvevo.merchant.reader.troubleshooting.model;

public class BtTroubleshootingModel {
}
