/*
 * Pairs a transaction identifier with a cancel-session response string for sending, with no
 * behavior beyond construction.
 */
package com.bradator.android.euicc.http.model;

public class CancelSessionRequest {
    private String cancelSessionResponse;

    private String transactionId;

    public CancelSessionRequest(String transactionId, String cancelSessionResponse) {
        this.transactionId = transactionId;
        this.cancelSessionResponse = cancelSessionResponse;
    }
}
