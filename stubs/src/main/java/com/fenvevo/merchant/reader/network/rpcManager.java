// Stands in for the card-payment SDK's JSON-RPC call manager, which its reader module binds.
package com.fenvevo.merchant.reader.network;

public class rpcManager {
}
