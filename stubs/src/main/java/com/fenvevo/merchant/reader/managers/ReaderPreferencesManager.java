// Stands in for the card-payment SDK's reader preferences manager, which its reader module binds.
package com.fenvevo.merchant.reader.managers;

public class ReaderPreferencesManager {
}
