// Stands in for the card-payment SDK's automatic receipt feature flag, which its reader module binds.
package com.fenvevo.merchant.reader.autoreceipt;

public class AutoReceiptFeatureFlag {
}
