/*
 * Checks DeviceAuthenticator against the SmdpStandIn server, whose verification URL is written to
 * the lpad shared preferences before the authenticator is built. Each authenticate call is waited
 * on through EsInterfaceClientTest.await, and the first result is the code the callback gives: 0
 * on success, -3 when the server refuses, and -2 once the server is stopped.
 */
package lpa.request;

import static lpa.request.EsInterfaceClientTest.await;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bradator.android.euicc.http.model.AuthenticateDeviceResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.smdp.SmdpStandIn;

/** Device authentication against the verification stand-in, found through the "lpad" verification_url setting. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAuthenticatorTest {

    @Test
    public void statusDecidesTheCode() throws Exception {
        SmdpStandIn server = new SmdpStandIn().start();
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the URL is stored before the constructor below runs.
        context.getSharedPreferences("lpad", Context.MODE_PRIVATE).edit()
                .putString("verification_url", server.verificationUrl()).commit();
        DeviceAuthenticator authenticator = new DeviceAuthenticator(context);

        assertEquals(0, await(cb -> authenticator.authenticate("89049032000000000000000000000066", cb))[0]);
        // wrong check digits: the server answers status 403, passed on as -3
        Object[] refused = await(cb -> authenticator.authenticate("89049032000000000000000000000067", cb));
        assertEquals(-3, refused[0]);
        // The refused response still reaches the callback, carrying the server's 403.
        assertEquals(403, ((AuthenticateDeviceResponse<?>) refused[2]).getStatus());
        server.stop();
        // any failure, here nothing listening, is -2
        assertEquals(-2, await(cb -> authenticator.authenticate("89049032000000000000000000000066", cb))[0]);
    }
}
