package com.fenvevo.merchant.reader.jsonRpcUtilities;

/**
 * A failed JSON-RPC call, with the user-facing message, the error code if there is one, and
 * whether the connection failed.
 */
public class JsonRpcException extends Exception {

    private Integer errorCode;
    private boolean ioException;

    public JsonRpcException(String message) {
        super(message);
    }

    public JsonRpcException(String message, Throwable cause) {
        super(message, cause);
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setIOException(boolean ioException) {
        this.ioException = ioException;
    }
}
