// Stands in for the card-payment SDK's payment controller, which its reader module binds.
package com.fenvevo.merchant.reader.controllers;

public class PaymentController {
}
