// Stands in for the card-payment SDK's reader firmware update controller, which its reader module binds.
package com.fenvevo.merchant.reader.controllers;

public class CardReaderFirmwareUpdateController {
}
