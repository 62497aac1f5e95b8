/*
 * Response body for starting authentication, layered on the shared header. Each byte getter
 * decodes its Base64 field through decodeBase64 on every call, returning a new array, or null when
 * the field is missing or malformed. The transaction identifier is returned as text, and Gson
 * reads it under "transactionId" or "transactionID".
 */
package com.bradator.android.euicc.http.model;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 * 描述: InitiateAuthentication 接口返回体
 * </p>
 */
public class InitiateAuthenticationResponse extends ESxCommanResponse{
    /** transactionId 用于验证事务的标识符 */
    @SerializedName(value = "transactionId", alternate = {"transactionID"})
    private String transactionId;
    /** serverSigned1 Base64,解码使用 */
    private String serverSigned1;
    /** serverSignature1 Base64,解码使用 */
    private String serverSignature1;
    /**
     * 描述: 首选证书的参考颁发方公钥的标识符
     */
    private String euiccCiPKIdToBeUsed;
    /** serverCertificate Base64,解码使用*/
    private String serverCertificate;

    /**
     * Returns the decoded identifier bytes, or null if the server sent none.
     */
    public byte[] getEuiccCiPKIdToBeUsed() {
        return decodeBase64(euiccCiPKIdToBeUsed);
    }

    public byte[] getServerCertificate() {
        return decodeBase64(serverCertificate);
    }

    public byte[] getServerSignature1() {
        return decodeBase64(serverSignature1);
    }

    public byte[] getServerSigned1() {
        return decodeBase64(serverSigned1);
    }

    public String getTransactionId() {
        return transactionId;
    }

    /**
     * Shows the fields in their Base64 form, with the header first.
     */
    @Override
    public String toString() {
        return "InitiateAuthenticationResponse{" +
                "header='" + getHeader() + '\'' +
                ", transactionId='" + transactionId + '\'' +
                ", serverSigned1='" + serverSigned1 + '\'' +
                ", serverSignature1='" + serverSignature1 + '\'' +
                ", euiccCiPKIdToBeUsed='" + euiccCiPKIdToBeUsed + '\'' +
                ", serverCertificate='" + serverCertificate + '\'' +
                '}';
    }
}
