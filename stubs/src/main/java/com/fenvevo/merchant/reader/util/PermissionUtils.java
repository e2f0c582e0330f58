// Stands in for the card-payment SDK's permission utilities, which its reader module binds.
package com.fenvevo.merchant.reader.util;

public class PermissionUtils {
}
