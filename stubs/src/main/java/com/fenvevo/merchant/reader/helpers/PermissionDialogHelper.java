// Stands in for the card-payment SDK's permission dialog helper, which its reader module binds.
package com.fenvevo.merchant.reader.helpers;

public class PermissionDialogHelper {
}
