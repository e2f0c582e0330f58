// Stands in for the card-payment SDK's card reader helper, which its reader module binds.
package com.fenvevo.merchant.reader.helpers;

public class CardReaderHelper {
}
