/*
 * Carries a transaction identifier and a prepare-download response string. It has no accessors, so
 * the field names are the serialized keys.
 */
package com.bradator.android.euicc.http.model;

public class GetBoundProfilePackageRequest {
    private String prepareDownloadResponse;
    private String transactionId;

    public GetBoundProfilePackageRequest(String transactionId, String prepareDownloadResponse) {
        this.transactionId = transactionId;
        this.prepareDownloadResponse = prepareDownloadResponse;
    }
}
