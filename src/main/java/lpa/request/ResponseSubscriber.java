/*
 * Bridges an Rx stream of ES responses to a ResponseCallback by reducing each outcome to a code,
 * an HTTP status and an optional response.
 */
package lpa.request;

import android.net.ParseException;
import android.util.Log;

import com.google.gson.JsonParseException;
import com.bradator.android.euicc.http.model.ESxCommanResponse;

import java.net.ConnectException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import api.ResponseCallback;

import retrofit2.HttpException;

import rx.Subscriber;

class ResponseSubscriber<T extends ESxCommanResponse> extends Subscriber<T> {

    final String tag;

    ResponseCallback<T> callback;

    ResponseSubscriber(String tag, ResponseCallback<T> callback) {
        this.tag = tag;
        this.callback = callback;
    }

    @Override
    public void onCompleted() {
        Log.d(tag, "onCompleted");
    }

    @Override
    public void onNext(T result) {
        try {
            Log.d(tag, "onNext:" + result);
            if (result == null) {
                // A null response is reported as -2 with no body.
                callback.onResult(-2, 0, null);
                return;
            }
            // Success needs the header, its execution status and a status text equal to
            // Executed-Success, ignoring case; if any of these is missing or different, the result
            // is -3 with the response.
            ESxCommanResponse.Header header = result.getHeader();
            if (header != null && header.getFunctionExecutionStatus() != null
                    && "Executed-Success"
                    .equalsIgnoreCase(header.getFunctionExecutionStatus().getStatus())) {
                //请求成功
                callback.onResult(0, 0, result);
            } else {
                //通信成功但是请求失败
                callback.onResult(-3, 0, result);
            }
        } catch (Exception e) {
            // Exceptions thrown by the callback are logged here and do not reach onError.
            Log.d(tag, e.toString());
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.d(tag, "onError: " + e.toString());
        // Error types are checked in order: HTTP errors give -4 with the status, so a 404 gives
        // (-4, 404, null); parse errors give -7; connect failures give -5; TLS handshake failures
        // give -6; anything else gives -1.
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            callback.onResult(-4, httpException.code(), null);
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            callback.onResult(-7, 0, null);
        } else if (e instanceof ConnectException) {
            callback.onResult(-5, 0, null);
        } else if (e instanceof SSLHandshakeException) {
            callback.onResult(-6, 0, null);
        } else {
            callback.onResult(-1, 0, null);
        }
    }
}
