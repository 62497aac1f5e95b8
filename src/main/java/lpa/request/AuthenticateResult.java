/*
 * Bundles the outcome of one client authentication: a tag, the client used, a success flag and the
 * server response. All four are set once in the constructor and read through getters.
 */
package lpa.request;

import com.bradator.android.euicc.http.model.AuthenticateClientResponse;

public class AuthenticateResult {
    private EsInterfaceClient client;
    private boolean success;
    private String tag;
    private AuthenticateClientResponse authResponse;

    /**
     * Nothing checks the response against the success flag, so a failed result can still carry a
     * response.
     */
    public AuthenticateResult(String tag, EsInterfaceClient client, boolean success, AuthenticateClientResponse response) {
        this.tag = tag;
        this.client = client;
        this.authResponse = response;
        this.success = success;
    }

    public AuthenticateClientResponse getAuthResponse() {
        return authResponse;
    }

    public String getTag() {
        return tag;
    }

    public EsInterfaceClient getClient() {
        return client;
    }

    public boolean isSuccess() {
        return success;
    }

}
