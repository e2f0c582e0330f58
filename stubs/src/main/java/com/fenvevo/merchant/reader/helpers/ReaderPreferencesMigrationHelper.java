// Stands in for the card-payment SDK's reader preferences migration helper, which its reader module binds.
package com.fenvevo.merchant.reader.helpers;

public class ReaderPreferencesMigrationHelper {
}
