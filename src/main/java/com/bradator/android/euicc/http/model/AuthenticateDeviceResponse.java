package com.bradator.android.euicc.http.model;

/**
 * The verification server's answer; only its numeric status is read.
 */
public class AuthenticateDeviceResponse<T> {
    private int status;

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "{status=" + status + "}";
    }
}
