/*
 * Declares Retrofit endpoints. Each method posts its request object as the JSON body to a path
 * relative to the client's base URL, and returns an RxJava Observable of the decoded response
 * type.
 */
package api;

import com.bradator.android.euicc.http.model.AuthenticateClientRequest;
import com.bradator.android.euicc.http.model.AuthenticateClientResponse;
import com.bradator.android.euicc.http.model.CancelSessionRequest;
import com.bradator.android.euicc.http.model.ESxCommanResponse;
import com.bradator.android.euicc.http.model.GetBoundProfilePackageRequest;
import com.bradator.android.euicc.http.model.GetBoundProfilePackageResponse;
import com.bradator.android.euicc.http.model.HandleNotificationRequest;
import com.bradator.android.euicc.http.model.InitiateAuthenticationRequest;
import com.bradator.android.euicc.http.model.InitiateAuthenticationResponse;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * The ES9+ functions of an SM-DP+ (GSMA SGP.22), posted as JSON to the server address.
 */
public interface EsService {

    /**
     * The first call of a download session, and the only one of the five whose response type
     * carries no earlier result.
     */
    @POST("gsma/rsp2/es9plus/initiateAuthentication")
    Observable<InitiateAuthenticationResponse> initiateAuthentication(@Body InitiateAuthenticationRequest request);

    /**
     * Takes the request built from the initiateAuthentication answer and the card's reply to it.
     */
    @POST("gsma/rsp2/es9plus/authenticateClient")
    Observable<AuthenticateClientResponse> authenticateClient(@Body AuthenticateClientRequest request);

    /**
     * Returns the profile package bound to the session for the card to install.
     */
    @POST("gsma/rsp2/es9plus/getBoundProfilePackage")
    Observable<GetBoundProfilePackageResponse> getBoundProfilePackage(@Body GetBoundProfilePackageRequest request);

    /**
     * Shares ESxCommanResponse with handleNotification, so both are read through the same fields.
     */
    @POST("gsma/rsp2/es9plus/cancelSession")
    Observable<ESxCommanResponse> cancelSession(@Body CancelSessionRequest request);

    /**
     * Posts to its own path but decodes into the same common response type as cancelSession.
     */
    @POST("gsma/rsp2/es9plus/handleNotification")
    Observable<ESxCommanResponse> handleNotification(@Body HandleNotificationRequest request);
}
