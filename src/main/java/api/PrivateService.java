package api;

import com.bradator.android.euicc.http.model.AuthenticateDeviceRequest;
import com.bradator.android.euicc.http.model.AuthenticateDeviceResponse;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * The verification server's call, posted as JSON under the verification_url setting.
 */
public interface PrivateService {

    @POST("authenticateDevice")
    Observable<AuthenticateDeviceResponse<String>> authenticateDevice(@Body AuthenticateDeviceRequest request);
}
