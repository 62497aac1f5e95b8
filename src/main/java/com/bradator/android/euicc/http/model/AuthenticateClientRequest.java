/*
 * Holds a transaction identifier and an authenticate-server response string. It has no accessors,
 * so its field names serve as the keys when Gson-style reflection serializes it.
 */
package com.bradator.android.euicc.http.model;

/**
 * <p>
 * 描述: 用于验证服务器操作
 * </p>
 */
public class AuthenticateClientRequest {
    private String authenticateServerResponse;

    private String transactionId;

    public AuthenticateClientRequest(String transactionId,
            String authenticateServerResponse) {
        this.transactionId = transactionId;
        this.authenticateServerResponse = authenticateServerResponse;
    }
}
