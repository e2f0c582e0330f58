// Stands in for the card-payment SDK's affiliate model, which its reader module binds.
package com.fenvevo.merchant.reader.models;

public class AffiliateModel {
}
