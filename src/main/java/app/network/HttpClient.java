/*
 * Builds the OkHttpClient used by the network layer and wraps it in HttpClient. Builder collects
 * the application, cache directory, logging flag and proxy URL. build() then assembles the client
 * from an optional disk cache with timeouts and retries, an optional custom trust store from
 * TlsSocketFactoryLoader, a fixed-header interceptor, optional body logging and an optional proxy.
 * Each build() call creates a new OkHttpClient.
 */
package app.network;

import android.app.Application;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.logging.HttpLoggingInterceptor;

import okhttp3.OkHttpClient;
import okhttp3.Cache;
import okhttp3.Response;
import okhttp3.Interceptor;

public class HttpClient {

    /**
     * Set only by the constructor, so a wrapper always exposes the client it was created with.
     */
    private OkHttpClient client;
    public HttpClient(OkHttpClient client) {
        this.client = client;
    }

    private static SSLSocketFactory createSocketFactory(TrustManager trustManager) {
        SSLSocketFactory socketFactory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManager[] manager = new TrustManager[] {trustManager};
            sslContext.init(null, manager, new SecureRandom());
            socketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            // Unable to create an SSL socket factory with this trust manager
        }
        return socketFactory;
    }

    public OkHttpClient getClient() {
        return client;
    }


    public static class Builder {
        /**
         * Required by build(), which also uses it to open the key store resource.
         */
        private final Application application;
        private final String cacheDir;
        /**
         * Zero, the default, makes build() skip the custom trust store.
         */
        private int keyStoreResId;
        private String keyStorePassword;
        private OkHttpClient client;
        private boolean cacheEnabled = false;
        private boolean loggingEnabled = false;
        private String proxyUrl = null;

        public Builder(Application application, String cacheDir) {
            this.application = application;
            this.cacheDir = cacheDir;
        }

        /**
         * Every request passes through this method. header() replaces any existing value with the
         * same name rather than adding a second one.
         */
        private static Response interceptWithHeaders(Interceptor.Chain chain) throws IOException {
            return chain.proceed(
                    chain.request().newBuilder()
                            .header("Content-Type", "application/json")
                            .header("X-Admin-Protocol", "gsma/rsp/v2.2.0")
                            .header("User-Agent", "gsma-rsp-lpad")
                            .build()
            );
        }

        /**
         * Log output from the logging interceptor goes to the debug log under a fixed tag.
         */
        private static void logMessage(String message) {
            Log.d("LPA_HttpClient", message);
        }

        private static boolean verifyHostname(String hostname, SSLSession sslSession) {
            return true;
        }

        public HttpClient build() {
            // This is the only mandatory setting; every other setting has a default.
            if (application == null) {
                throw new IllegalStateException("Application needs to be set!");
            }
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            //如果有缓存目录的
            if (cacheDir != null && !cacheDir.isEmpty()) {
                // The timeouts and the retry setting sit inside this branch, so without a cache
                // directory the client keeps OkHttp's default timeouts.
                File cacheDirFile = new File(cacheDir);
                // The cache is limited to 50 * 1024 * 1024 = 52,428,800 bytes.
                builder.cache(new Cache(cacheDirFile, 50 * 1024 * 1024));

                //设置连接超时
                builder.connectTimeout(10, TimeUnit.SECONDS);

                //设置读超时
                builder.readTimeout(20, TimeUnit.SECONDS);

                //设置写超时
                builder.writeTimeout(20, TimeUnit.SECONDS);
                builder.retryOnConnectionFailure(true);
            }

            //如果有自定义，选择自定义证书
            if (keyStoreResId != 0) {
                // Any loading failure is only printed, and the build then continues with the
                // default socket factory.
                try {
                    //这边自定义https证书
                    SSLSocketFactory socketFactory = TlsSocketFactoryLoader.loadSslSocketFactory(application, keyStoreResId, keyStorePassword);
                    builder.sslSocketFactory(socketFactory);
                } catch (CertificateException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
            }

            //默认所有请求添加
            builder.addInterceptor(chain -> interceptWithHeaders(chain));



            //是否添加日志拦截器，这边的日志，会把header中的authorize
            if (loggingEnabled){
                // BODY level logs request and response lines, headers and full bodies.
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor(
                        message -> logMessage(message));
                logging.setLevel
                        (HttpLoggingInterceptor.Level.BODY);

                // This interceptor is added after the header interceptor, so the logged request
                // already carries the fixed headers.
                builder.addInterceptor(logging);
            }


            //是否是代理
            if (proxyUrl != null) {
                Uri proxyUri = Uri.parse(proxyUrl);
                Proxy.Type proxyType = Proxy.Type.DIRECT;

                // A scheme containing "http" matches both http and https, while socks must match
                // exactly; any other scheme leaves the type DIRECT, and no proxy is set.
                if (proxyUri.getScheme().contains("http")) {
                    proxyType = Proxy.Type.HTTP;
                } else if (proxyUri.getScheme().equals("socks")){
                    proxyType = Proxy.Type.SOCKS;
                }

                if (proxyType != Proxy.Type.DIRECT) {
                    // The URL needs an explicit port, because Uri.getPort returns -1 without one
                    // and InetSocketAddress rejects that.
                    SocketAddress address = new InetSocketAddress(proxyUri.getHost(), proxyUri.getPort());
                    Proxy proxy = new Proxy(proxyType, address);
                    builder.proxy(proxy);
                }
            }

            // The new client is also stored in the builder, so the field always holds the last
            // client built.
            client = builder.build();

            return new HttpClient(client);
        }

        /**
         * Setters return the builder so calls can be chained before build().
         */
        public Builder setLoggingEnabled(boolean enabled) {
            this.loggingEnabled = enabled;
            return this;
        }


        public Builder setProxyUrl(String proxyUrl) {
            this.proxyUrl = proxyUrl;
            return this;
        }
    }
}
