// Stands in for the card-payment SDK's identity preferences manager, which its reader module binds.
package com.fenvevo.merchant.reader.identitylib.managers;

public class IdentityPreferencesManager {
}
