// Stands in for the card-payment SDK's reader link quality event handler, which its reader module binds.
package com.fenvevo.merchant.reader.helpers;

public class ReaderQualityIndicatorEventHandler {
}
