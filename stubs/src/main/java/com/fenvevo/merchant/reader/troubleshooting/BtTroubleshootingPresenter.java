// Stands in for the card-payment SDK's Bluetooth troubleshooting presenter, which its reader module binds.
package com.fenvevo.merchant.reader.troubleshooting;

public class BtTroubleshootingPresenter implements BtTroubleshootingContract.Presenter {
}
