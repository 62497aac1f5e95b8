/*
 * Response body for the bound profile package, on top of the shared header. The package arrives as
 * Base64 text, and getBoundProfilePackage decodes it on each call, yielding null when it is absent
 * or not valid Base64. Gson accepts either spelling of the transaction identifier key.
 */
package com.bradator.android.euicc.http.model;

import com.google.gson.annotations.SerializedName;

/**
 * 描述: ES9+GetBoundProfilePackage 接口返回体
 */

public class GetBoundProfilePackageResponse extends ESxCommanResponse{
    @SerializedName(value = "transactionId", alternate = {"transactionID"})
    private String transactionID;
    private String boundProfilePackage;

    public byte[] getBoundProfilePackage() {
        return decodeBase64(boundProfilePackage);
    }

    public String getTransactionID() {
        return transactionID;
    }

    @Override
    public String toString() {
        return "GetBoundProfilePackageResponse{" +
                "header='" + getHeader() + '\'' +
                ", transactionID='" + transactionID + '\'' +
                ", boundProfilePackage='" + boundProfilePackage + '\'' +
                '}';
    }
}
