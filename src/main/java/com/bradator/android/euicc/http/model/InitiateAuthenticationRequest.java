/*
 * Request body for starting authentication. Callers must pass euiccInfo1 and euiccChallenge
 * already Base64-encoded, because the constructor stores all three strings unchanged in public
 * fields.
 */
package com.bradator.android.euicc.http.model;

/**
 * <p>
 * 描述: InitiateAuthentication 接口请求参数
 * </p>
 */

public class InitiateAuthenticationRequest {
    /** euiccInfo1 Base64,编码使用 */
    public String euiccInfo1;
    /** euiccChallenge Base64,编码使用 */
    public String euiccChallenge;
    public String smdpAddress;

    public InitiateAuthenticationRequest(String euiccInfo1, String euiccChallenge,
            String smdpAddress) {
        this.euiccInfo1 = euiccInfo1;
        this.euiccChallenge = euiccChallenge;
        this.smdpAddress = smdpAddress;
    }
}
