/*
 * Sends a device authentication request to a verification server and reports the outcome through a
 * result-code callback. The constructor reads the server URL from the private "lpad" preferences
 * and builds the service once. authenticate then gathers the device details and issues the call on
 * the IO scheduler, and AuthCallbackSubscriber turns the response or the error into codes.
 */
package lpa.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.bradator.android.euicc.http.model.AuthenticateDeviceRequest;
import com.bradator.android.euicc.http.model.AuthenticateDeviceResponse;

import api.PrivateService;
import api.ResponseCallback;

import app.network.ServiceFactory;

import device.DeviceInfo;

import rx.schedulers.Schedulers;

import rx.Subscriber;

public class DeviceAuthenticator {

    private final Context context;
    private final PrivateService service;

    public DeviceAuthenticator(Context context) {
        this.context = context;

        SharedPreferences sharedPreferences = context.getSharedPreferences("lpad", Context.MODE_PRIVATE);
        String verificationUrl = sharedPreferences.getString("verification_url", "https://lpa.example");
        // The preference default covers a missing key; this check also replaces a stored empty
        // string with the same default.
        if(TextUtils.isEmpty(verificationUrl)) {
            verificationUrl = "https://lpa.example";
        }
        this.service = new ServiceFactory(null, false, ServiceFactory.getProxyUrl()).createServiceInstance(PrivateService.class, verificationUrl);
    }

    public void authenticate(String deviceId, ResponseCallback<AuthenticateDeviceResponse<String>> callback) {
        AuthenticateDeviceRequest authenticateDeviceRequest = new AuthenticateDeviceRequest(deviceId, DeviceInfo.getAppIdentifier(context), DeviceInfo.getManufacturer(), DeviceInfo.getModel(), DeviceInfo.getOsVersion());
        // No observeOn is applied, so the callback runs on a background thread and not on the
        // caller's thread.
        service.authenticateDevice(authenticateDeviceRequest)
                .subscribeOn(Schedulers.io())
                .subscribe(new AuthCallbackSubscriber<>(callback));
    }

    /**
     * Maps the status carried in the response body to codes: a null response gives -2, status 200
     * gives 0, and any other status gives -3 together with the response.
     */
    static class AuthCallbackSubscriber<T extends AuthenticateDeviceResponse<?>> extends Subscriber<T> {
        private ResponseCallback<T> callback;

        AuthCallbackSubscriber(ResponseCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void onCompleted() {
            Log.d("PrivateInterface", "onCompleted");
        }

        @Override
        public void onNext(T result) {
            try {
                Log.d("PrivateInterface", "onNext:" + result);
                if (result == null) {
                    callback.onResult(-2, 0, null);
                    return;
                }
                int status = result.getStatus();
                if (status == 200) {
                    //请求成功
                    callback.onResult(0, 0, result);
                } else {
                    //通信成功但是请求失败
                    callback.onResult(-3, 0, result);
                }
            } catch (Exception e) {
                // Exceptions thrown by the callback are logged and swallowed here, so they never
                // reach onError.
                Log.d("PrivateInterface", e.toString());
            }
        }

        @Override
        public void onError(Throwable e) {
            Log.d("PrivateInterface", "onError: " + e.toString());
            // Unlike ResponseSubscriber, every failure maps to -2, with no error kind and no HTTP
            // code.
            callback.onResult(-2, 0, null);
        }
    }


}
