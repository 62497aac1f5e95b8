/*
 * Builds an SSLSocketFactory that trusts the certificates in a BKS key store packaged as an
 * Android raw resource. The store is opened with the given password and passed to a
 * TrustManagerFactory using the platform's default algorithm. Its trust managers then initialise a
 * TLS SSLContext that has no key managers.
 */
package app.network;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class TlsSocketFactoryLoader {
    public static SSLSocketFactory loadSslSocketFactory(Context context, int keyStoreResId, String keyStorePassword)
            throws CertificateException, NoSuchAlgorithmException, IOException, KeyStoreException, KeyManagementException {
        InputStream keyStoreStream = context.getResources().openRawResource(keyStoreResId);
        KeyStore trusted = KeyStore.getInstance("BKS");
        // The password must not be null, and a wrong password or a malformed store surfaces as an
        // exception to the caller.
        trusted.load(keyStoreStream, keyStorePassword.toCharArray());
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(trusted);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Passing null key managers means no client certificate is offered during the handshake.
        sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
        return sslContext.getSocketFactory();
    }
}
