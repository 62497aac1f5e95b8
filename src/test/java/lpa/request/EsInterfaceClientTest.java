/*
 * Exercises EsInterfaceClient, the ES9+ client, and the HTTP transport beneath it. await turns
 * each callback-based call into a blocking one that returns its code, HTTP code and response, and
 * the tests compare these with the code each outcome maps to. One test runs a whole session
 * against SmdpStandIn and then its error paths, another gets bodies that are not ES9+ responses
 * from a MockWebServer, and the last checks HttpClient's certificate rejection, logging and SOCKS
 * proxy settings.
 */
package lpa.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bradator.android.euicc.http.model.AuthenticateClientRequest;
import com.bradator.android.euicc.http.model.CancelSessionRequest;
import com.bradator.android.euicc.http.model.ESxCommanResponse;
import com.bradator.android.euicc.http.model.GetBoundProfilePackageRequest;
import com.bradator.android.euicc.http.model.HandleNotificationRequest;
import com.bradator.android.euicc.http.model.InitiateAuthenticationRequest;
import com.bradator.android.euicc.http.model.InitiateAuthenticationResponse;

import java.io.InputStream;
import java.net.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.ResponseCallback;
import app.network.SystemTrustManager;
import app.network.HttpClient;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import stubs.smdp.SmdpStandIn;

/** The ES9+ client against the SM-DP+ stand-in; the app's LinksApplication has run ServiceFactory.init. */
@RunWith(RobolectricTestRunner.class)
public class EsInterfaceClientTest {

    /** Runs one call and gives {code, httpCode, response} from its callback. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static Object[] await(Consumer<ResponseCallback> call) throws InterruptedException {
        // The callback may run on another thread; because the result is filled before countDown,
        // the values are visible once await returns.
        CountDownLatch done = new CountDownLatch(1);
        Object[] result = new Object[3];
        call.accept((code, httpCode, response) -> {
            result[0] = code;
            result[1] = httpCode;
            result[2] = response;
            done.countDown();
        });
        // Fails the test instead of hanging if no callback arrives within 30 seconds.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void sessionAgainstTheStandIn() throws Exception {
        SmdpStandIn smdp = new SmdpStandIn().start();
        EsInterfaceClient client = new EsInterfaceClient(smdp.address());
        Object[] init = await(cb -> client.initiateAuthentication(
                new InitiateAuthenticationRequest("vyAA", "AAECAwQFBgcICQoLDA0ODw==", smdp.host()), cb));
        assertEquals(0, init[0]);
        // The transaction id from the first answer ties the later calls to the same session.
        String id = ((InitiateAuthenticationResponse) init[2]).getTransactionId();
        assertEquals(0, await(cb -> client.authenticateClient(new AuthenticateClientRequest(id, "vzgA"), cb))[0]);
        assertEquals(0, await(cb -> client.getBoundProfilePackage(new GetBoundProfilePackageRequest(id, "vyEA"), cb))[0]);
        // Each step of the session answers 0 while the transaction is known.
        assertEquals(0, await(cb -> client.cancelSession(new CancelSessionRequest(id, "vyIA"), cb))[0]);

        // the cancelled transaction is unknown now: Executed-Failed, passed on as -3
        Object[] unknown = await(cb -> client.getBoundProfilePackage(new GetBoundProfilePackageRequest(id, "vyEA"), cb));
        assertEquals(-3, unknown[0]);
        ESxCommanResponse.StatusCodeData codes = ((ESxCommanResponse) unknown[2]).getHeader()
                .getFunctionExecutionStatus().getStatusCodeData();
        assertEquals("8.10.1 3.9", codes.getSubjectCode() + " " + codes.getReasonCode());

        // handleNotification is answered 204 No Content (SGP.22): no body, -2
        HandleNotificationRequest notification = new HandleNotificationRequest("vzcA");
        assertEquals(-2, await(cb -> client.handleNotification(notification, cb))[0]);
        // a path the server does not serve: -4 with the HTTP code
        assertArrayEquals(new Object[] {-4, 404, null},
                await(cb -> new EsInterfaceClient(smdp.address() + "/elsewhere").handleNotification(notification, cb)));
        // Once the server is stopped, the next call cannot connect.
        smdp.stop();
        // nothing listens
        assertEquals(-5, await(cb -> client.handleNotification(notification, cb))[0]);
    }

    @Test
    public void bodiesThatAreNoEs9Response() throws Exception {
        MockWebServer other = new MockWebServer();
        // MockWebServer serves enqueued responses in order, one per request, so the two calls
        // below get these bodies in turn.
        other.enqueue(new MockResponse().setBody("[\"Executed-Success\"]"));
        other.enqueue(new MockResponse().setBody("Executed-Success"));
        other.start();
        EsInterfaceClient client = new EsInterfaceClient("http://localhost:" + other.getPort());
        HandleNotificationRequest notification = new HandleNotificationRequest("vzcA");
        // JSON that is not an object: Gson's JsonSyntaxException, -7
        assertEquals(-7, await(cb -> client.handleNotification(notification, cb))[0]);
        // not JSON at all: Gson's MalformedJsonException is an IOException, so -1, not -7
        assertEquals(-1, await(cb -> client.handleNotification(notification, cb))[0]);
        other.shutdown();
    }

    @Test
    public void transportChecksCertificatesLogsNothingByDefaultAndTakesSocksProxies() throws Exception {
        X509Certificate selfSigned;
        try (InputStream der = Files.newInputStream(Paths.get("stubs/caller-cert.der"))) {
            selfSigned = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(der);
        }
        // A self-signed certificate read from the test fixtures must be refused by
        // SystemTrustManager.
        assertThrows(CertificateException.class,
                () -> new SystemTrustManager().checkServerTrusted(new X509Certificate[] {selfSigned}, "RSA"));

        OkHttpClient client = new HttpClient.Builder(RuntimeEnvironment.getApplication(), null)
                .setProxyUrl("socks://127.0.0.1:1080").build().getClient();
        assertEquals(Proxy.Type.SOCKS, client.proxy().type());
        // With the default settings, no HttpLoggingInterceptor is among the client's interceptors.
        assertFalse(client.interceptors().stream().anyMatch(i -> i instanceof HttpLoggingInterceptor));
    }
}
