/*
 * Creates Retrofit service proxies, each backed by a new OkHttpClient from HttpClient.Builder with
 * Gson conversion and RxJava call adaptation. createService reads the process-wide settings stored
 * by init. createServiceInstance uses the instance's own cache, logging and proxy settings but
 * still takes the Application from the static field. init must therefore run before either path is
 * used.
 */
package app.network;

import android.app.Application;
import android.text.TextUtils;

import retrofit2.Retrofit;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import retrofit2.converter.gson.GsonConverterFactory;

import okhttp3.OkHttpClient;

public class ServiceFactory {

    /**
     * Static settings are shared process-wide, and a later setProxyUrl or init affects only
     * services created afterwards.
     */
    private static String proxyUrl;
    private static boolean loggingEnabled;
    private static String cacheDir;
    private String instanceCacheDir;
    private boolean instanceLoggingEnabled;
    private String instanceProxyUrl;
    private static Application application;

    public ServiceFactory(String cacheDir, boolean loggingEnabled, String proxyUrl) {
        this.instanceCacheDir = cacheDir;
        this.instanceLoggingEnabled = loggingEnabled;
        this.instanceProxyUrl = proxyUrl;
    }

    public static <T> T createService(Class<T> serviceClass, String baseUrl) {
        // A new client, and therefore a separate cache and connection pool setup, is built on
        // every call.
        HttpClient.Builder builder = new HttpClient.Builder(application, cacheDir)
                .setLoggingEnabled(loggingEnabled)
                .setProxyUrl(proxyUrl);

        return buildService(serviceClass, baseUrl, builder.build().getClient());
    }

    public static String getProxyUrl(){
        return proxyUrl;
    }

    private static <T> T buildService(Class<T> serviceClass, String baseUrl, OkHttpClient httpClient) {
        if (application == null) {
            throw new IllegalStateException("RetrofitServiceHelper needs to be initialized by call init() before use!");
        }
        String url = "";
        if (TextUtils.isEmpty(baseUrl) || !baseUrl.contains("http")) {
            url = "https://" + baseUrl;
        } else {
            url = baseUrl;
        }

        // A slash is appended because Retrofit requires the base URL to end with one.
        Retrofit retrofit = new Retrofit
                .Builder()
                .baseUrl(url + "/")
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }

    public static void init(Application application, String cacheDir, boolean loggingEnabled, String proxyUrl) {
        // The settings are overwritten on each call, with no merging with earlier values.
        ServiceFactory.application = application;
        ServiceFactory.cacheDir = cacheDir;
        ServiceFactory.loggingEnabled = loggingEnabled;
        ServiceFactory.proxyUrl = proxyUrl;
    }


    /**
     *
     * @param proxyUrl 经过代理Url
     */
    public static void setProxyUrl(String proxyUrl) {
        // Only the static setting changes; existing instances keep their own proxy URL.
        ServiceFactory.proxyUrl = proxyUrl;
    }


    /**
     * 用于非init使用(此类为自动创建一个实例时，请先调用上面的init方法初始化)
     */
    public <T> T createServiceInstance(Class<T> serviceClass, String baseUrl) {
        // The instance settings come from the constructor, but the Application still comes from
        // init.
        HttpClient.Builder clientBuilder = new HttpClient.Builder(application, instanceCacheDir)
                .setLoggingEnabled(instanceLoggingEnabled)
                .setProxyUrl(instanceProxyUrl);

        return buildService(serviceClass, baseUrl, clientBuilder.build().getClient());
    }
}
