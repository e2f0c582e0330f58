// Stands in for the card-payment SDK's affiliate helper, which its reader module binds.
package com.fenvevo.merchant.reader.api;

public class ReaderAffiliateHelper {
}
