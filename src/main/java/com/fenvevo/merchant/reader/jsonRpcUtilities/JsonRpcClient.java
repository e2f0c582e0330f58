package com.fenvevo.merchant.reader.jsonRpcUtilities;

import org.json.JSONObject;

/**
 * Sends a JSON-RPC request to a service and answers its response.
 */
public abstract class JsonRpcClient {

    public abstract JSONObject doJSONRequest(JSONObject jsonRequest, String method, String service, String baseURL, String authToken) throws JsonRpcException;
}
