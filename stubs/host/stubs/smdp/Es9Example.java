/*
 * Example run for the README, beside the STAND-IN SmdpStandIn (not a test, no test counts it):
 * lpa.request.EsInterfaceClient's five ES9+ calls and DeviceAuthenticator.authenticate against
 * the stand-in on localhost, printing each callback's code. The app's classes need Android's
 * Application, Context and Log, so main() runs run() under Robolectric, with the app's
 * LinksApplication (which calls ServiceFactory.init).
 */
package stubs.smdp;

import android.content.Context;

import com.bradator.android.euicc.http.model.AuthenticateClientRequest;
import com.bradator.android.euicc.http.model.CancelSessionRequest;
import com.bradator.android.euicc.http.model.GetBoundProfilePackageRequest;
import com.bradator.android.euicc.http.model.HandleNotificationRequest;
import com.bradator.android.euicc.http.model.InitiateAuthenticationRequest;
import com.bradator.android.euicc.http.model.InitiateAuthenticationResponse;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.ResponseCallback;
import lpa.request.DeviceAuthenticator;
import lpa.request.EsInterfaceClient;

@RunWith(RobolectricTestRunner.class)
public class Es9Example {

    public static void main(String[] args) {
        // as the surefire argLine: use the android-all jar Maven already holds
        System.getProperties().putIfAbsent("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Es9Example.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        SmdpStandIn server = new SmdpStandIn().start();
        EsInterfaceClient client = new EsInterfaceClient(server.address());
        // euiccInfo1, euiccChallenge and the eUICC's answers as Base64, as the eUICC would give them
        InitiateAuthenticationResponse init = call("initiateAuthentication", cb -> client.initiateAuthentication(
                new InitiateAuthenticationRequest("vyAA", "AAECAwQFBgcICQoLDA0ODw==", server.host()), cb));
        String id = init.getTransactionId();
        call("authenticateClient", cb -> client.authenticateClient(new AuthenticateClientRequest(id, "vzgA"), cb));
        call("getBoundProfilePackage", cb -> client.getBoundProfilePackage(new GetBoundProfilePackageRequest(id, "vyEA"), cb));
        call("cancelSession", cb -> client.cancelSession(new CancelSessionRequest(id, "vyIA"), cb));
        call("cancelSession again", cb -> client.cancelSession(new CancelSessionRequest(id, "vyIA"), cb));
        call("handleNotification", cb -> client.handleNotification(new HandleNotificationRequest("vzcA"), cb));

        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("lpad", Context.MODE_PRIVATE).edit()
                .putString("verification_url", server.verificationUrl()).commit();
        DeviceAuthenticator authenticator = new DeviceAuthenticator(context);
        call("authenticate", cb -> authenticator.authenticate("89049032000000000000000000000066", cb));
        call("authenticate, bad EID", cb -> authenticator.authenticate("89049032000000000000000000000067", cb));
        System.out.println("the stand-in holds " + server.notifications.size() + " notification(s)");
        server.stop();
    }

    /** Makes one call, prints what its callback got and returns the response. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static <T> T call(String name, Consumer<ResponseCallback> request) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Object[] response = new Object[1];
        request.accept((code, httpCode, body) -> {
            System.out.println(name + ": code " + code + ", HTTP " + httpCode + ", " + body);
            response[0] = body;
            done.countDown();
        });
        done.await(30, TimeUnit.SECONDS);
        return (T) response[0];
    }
}
