// Stands in for the receipts service that the SDK's reader module binds.
package com.fenvevo.receipts.core;

public interface ReceiptsService {
}
