/*
 * Response body for client authentication, deserialized from JSON on top of the shared header in
 * ESxCommanResponse. Binary fields arrive as Base64 text and are kept undecoded. Each byte getter
 * runs decodeBase64 on every call, so it returns a new array, or null when the field is absent or
 * not valid Base64.
 */
package com.bradator.android.euicc.http.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AuthenticateClientResponse extends ESxCommanResponse{
    /** transactionId 用于验证事务的标识符 */
    @SerializedName(value = "transactionId", alternate = {"transactionID"})
    private String transactionID;
    /** profileMetadata Base64,解码使用 */
    private String profileMetadata;
    /** smdpSigned2 Base64,解码使用 */
    private String smdpSigned2;
    /** smdpSignature2 Base64,解码使用 */
    private String smdpSignature2;
    /** smdpCertificate Base64,解码使用*/
    private String smdpCertificate;

    /**
     * Returns the list as parsed, or null when the JSON has no eventEntries.
     */
    public List<ES11Event> getEventEntries() {
        return eventEntries;
    }

    private List<ES11Event> eventEntries;

    public byte[] getProfileMetadata() {
        return decodeBase64(profileMetadata);
    }

    public byte[] getSmdpCertificate() {
        return decodeBase64(smdpCertificate);
    }

    public byte[] getSmdpSignature2() {
        return decodeBase64(smdpSignature2);
    }

    public byte[] getSmdpSigned2() {
        return decodeBase64(smdpSigned2);
    }

    public String getTransactionID() {
        return transactionID;
    }

    /**
     * Shows the binary fields as the Base64 text received rather than as decoded bytes.
     */
    @Override
    public String toString() {
        return "AuthenticateClientResponse{" +
                "transactionID='" + transactionID + '\'' +
                ", profileMetadata='" + profileMetadata + '\'' +
                ", smdpSigned2='" + smdpSigned2 + '\'' +
                ", smdpSignature2='" + smdpSignature2 + '\'' +
                ", smdpCertificate='" + smdpCertificate + '\'' +
                ", eventEntries=" + eventEntries +
                '}';
    }
}
