// Stands in for the card-payment SDK's Bluetooth troubleshooting contract, whose presenter its reader module binds.
package com.fenvevo.merchant.reader.troubleshooting;

public interface BtTroubleshootingContract {
    interface Presenter {
    }
}
