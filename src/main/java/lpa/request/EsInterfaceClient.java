/*
 * Client for the ES interface. Each of the five calls sends its request through an EsService built
 * for a single server address, runs it on the IO scheduler and reports through a
 * ResponseSubscriber tagged "LPA_ESInterface", which turns the response header or the error into
 * result codes. Calls return at once and the subscriptions are not kept, so nothing here orders,
 * cancels or waits for them; a caller that needs a sequence must start the next call from the
 * previous callback.
 */
package lpa.request;

import com.bradator.android.euicc.http.model.AuthenticateClientRequest;
import com.bradator.android.euicc.http.model.AuthenticateClientResponse;
import com.bradator.android.euicc.http.model.CancelSessionRequest;
import com.bradator.android.euicc.http.model.ESxCommanResponse;
import com.bradator.android.euicc.http.model.GetBoundProfilePackageRequest;
import com.bradator.android.euicc.http.model.GetBoundProfilePackageResponse;
import com.bradator.android.euicc.http.model.HandleNotificationRequest;
import com.bradator.android.euicc.http.model.InitiateAuthenticationRequest;
import com.bradator.android.euicc.http.model.InitiateAuthenticationResponse;

import api.EsService;
import api.ResponseCallback;

import app.network.ServiceFactory;

import rx.schedulers.Schedulers;

public class EsInterfaceClient {

    private final EsService service;

    public EsInterfaceClient(String serverAddress) {
        // The service stays bound to this one address for the client's whole lifetime.
        this.service = ServiceFactory.createService(EsService.class, serverAddress);
    }

    /** AuthenticateClient*/
    public void authenticateClient(AuthenticateClientRequest request, ResponseCallback<AuthenticateClientResponse> callback) {
        // Success means the response header reports Executed-Success, not just that the HTTP call
        // completed.
        service.authenticateClient(request)
                .subscribeOn(Schedulers.io())
                .subscribe(new ResponseSubscriber<AuthenticateClientResponse>("LPA_ESInterface", callback));
    }

    /** GetBoundProfilePackage*/
    public void getBoundProfilePackage(GetBoundProfilePackageRequest request, ResponseCallback<GetBoundProfilePackageResponse> callback) {
        service.getBoundProfilePackage(request)
                .subscribeOn(Schedulers.io())
                .subscribe(new ResponseSubscriber<GetBoundProfilePackageResponse>("LPA_ESInterface", callback));
    }

    /** CancelSession*/
    public void cancelSession(CancelSessionRequest request, ResponseCallback<ESxCommanResponse> callback) {
        // The cancel and notification calls share the common response type, because only the
        // header status is checked.
        service.cancelSession(request)
                .subscribeOn(Schedulers.io())
                .subscribe(new ResponseSubscriber<ESxCommanResponse>("LPA_ESInterface", callback));
    }


    /** HandleNotification*/
    public void handleNotification(HandleNotificationRequest request, ResponseCallback<ESxCommanResponse> callback) {
        service.handleNotification(request)
                .subscribeOn(Schedulers.io())
                .subscribe(new ResponseSubscriber<ESxCommanResponse>("LPA_ESInterface", callback));
    }

    /** InitiateAuthentication*/
    public void initiateAuthentication(InitiateAuthenticationRequest request, ResponseCallback<InitiateAuthenticationResponse> callback) {
        service.initiateAuthentication(request)
                .subscribeOn(Schedulers.io())
                .subscribe(new ResponseSubscriber<InitiateAuthenticationResponse>("LPA_ESInterface", callback));
    }
}
