// Stands in for the card-payment SDK's reader setup controller, which its reader module binds.
package com.fenvevo.merchant.reader.controllers;

public class CardReaderSetupController {
}
