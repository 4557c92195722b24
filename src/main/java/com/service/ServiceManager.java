/*
 * Builds the single OkHttp client and Retrofit instance used for the middleware API, and hands out
 * service proxies through createService. The constructor stores the application and then builds
 * Retrofit at once. Retrofit's client is created lazily and cached, so every service shares one
 * interceptor and one cookie jar. The interceptor tags each request with version query parameters
 * and no-cache headers, and copies the first stored cookie into the static sessionCookie. On a 401
 * it starts a new login through Settings, and it reports outcomes on the main thread through
 * refreshCounter.
 */
package com.service;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.core.util.Consumer;

import com.ApiConfig;
import com.TVPlayApplication;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.services.settings.Settings;
import com.utils.AppConfig;
import com.utils.AppLog;
import com.utils.FragmentHelper;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceManager {
    private TVPlayApplication application;
    private SharedPrefsCookiePersistor cookiePersistor;
    private Retrofit retrofit;
    private OkHttpClient httpClient;

    /**
     * Starts with no value. It is set to null after any non-401 response or a successful re-login,
     * and raised by one after each failed re-login. Observers can therefore read it as the number
     * of failed re-logins since the last reset, with null meaning none.
     */
    private MutableLiveData<Integer> refreshCounter = new MutableLiveData<>();

    /**
     * Appends the detail, dash and preview parameters unless the URL already contains the exact
     * text "&vf=dash", and returns "" for null. With no query yet it starts one with "?&":
     * "/sb/asset/5" becomes "/sb/asset/5?&detailed=true&vf=dash&visibilityRights=PREVIEW", while
     * "/x?a=1" just gets "&detailed=..." appended.
     */
    public static String withDetailParams(String url) {
        if(url == null) return "";
        if(!url.contains("&vf=dash")) {
            if(!url.contains("?")) {
                url += "?&detailed=true&vf=dash&visibilityRights=PREVIEW";
            } else {
                url += "&detailed=true&vf=dash&visibilityRights=PREVIEW";
            }
        }
        return url;
    }

    /**
     * Adds deviceType and tenantId only when the URL has no query yet, and always finishes through
     * withDetailParams. For example, "/sb/asset/5" with tenantId 7 yields
     * "/sb/asset/5?deviceType=STB&tenantId=7&detailed=true&vf=dash&visibilityRights=PREVIEW", but
     * "/sb/asset/5?page=1" gets no device parameters.
     */
    public static String withDeviceParams(String url, int tenantId) {
        if(!url.contains("?")) {
            url += "?deviceType=STB&tenantId=" + tenantId;
            return withDetailParams(url);
        }

        return withDetailParams(url);
    }

    public ServiceManager(TVPlayApplication application) {
        // The application must be stored before initRetrofit runs, because building the client
        // reads the package info and creates the cookie persistor from it.
        this.application = application;
        initRetrofit();
    }

    /**
     * Builds the client on the first call and returns the cached one afterwards. The interceptor
     * also calls this method for each request to reach the cookie jar; by then the field is
     * already set.
     */
    private OkHttpClient getHttpClient() {

        if (httpClient == null) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

            try {
                TrustManagerFactory trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates, so server certificates are checked against the system store.
                trustManagerFactory.init((KeyStore) null);
                final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

                SSLContext sslContext = SSLContext.getInstance("SSL");

                try {
                    sslContext.init(null, trustManagers, new java.security.SecureRandom());
                    final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                    HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                    // BASIC logs only the request and response lines with status, size and timing,
                    // not headers or bodies.
                    interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                    PackageInfo pInfo;
                    String version;
                    try {
                        pInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        pInfo = null;
                    }
                    // Falls back to "default" when the package lookup fails, so the aid parameter
                    // then becomes "as_default".
                    version = pInfo != null ? pInfo.versionName : "default";
                    final String agentVersion = version;

                    // Redirects are followed, including those between http and https.
                    clientBuilder
                            .sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0])
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .followRedirects(true)
                            .followSslRedirects(true)
                            .addInterceptor(new Interceptor() {
                                // Adds version parameters and no-cache headers, keeps the session
                                // cookie and starts a new login when the server answers 401.
                                @Override
                                public Response intercept(Chain chain) throws IOException {
                                    Request request = chain.request();

                                    HttpUrl url = request.url();
                                    // Adds mdwVer=3.0 only when the URL text does not already
                                    // contain "mdwVer", so URLs that carry their own value keep
                                    // it. Both branches add aid; for example, version name 2.1
                                    // gives aid=as_2.1.
                                    if (url.uri().toString().contains("mdwVer")) {
                                        url = url.newBuilder().addQueryParameter("aid", "as_" + agentVersion).build();
                                    } else {
                                        url = url.newBuilder().addQueryParameter("mdwVer", "3.0").addQueryParameter("aid", "as_" + agentVersion).build();
                                    }

                                    // addHeader keeps both Cache-Control values as separate
                                    // headers instead of replacing the first.
                                    Request.Builder builder = request.newBuilder()
                                            .addHeader("Cache-Control", "no-cache")
                                            .addHeader("Cache-Control", "no-store")
                                            .url(url);

                                    Request beforeRefresh = builder.build();
                                    PersistentCookieJar cookieJar = (PersistentCookieJar) getHttpClient().cookieJar();
                                    // Reads the cookies stored for BASE_URL and keeps only the
                                    // name=value part of the first one, so "name=value; path=/" is
                                    // stored as "name=value". With no cookies, the previous
                                    // sessionCookie stays.
                                    List<Cookie> cookies = cookieJar.loadForRequest(HttpUrl.parse(ApiConfig.BASE_URL));
                                    if(cookies != null && cookies.size() > 0) {
                                        sessionCookie = cookies.get(0).toString().split(";")[0];
                                    }
                                    // Login and /sb/user/ requests return straight away, so a 401
                                    // from them never starts another login and never touches
                                    // refreshCounter.
                                    if(beforeRefresh != null &&
                                            (beforeRefresh.url().toString().toLowerCase().contains("sb/login") ||
                                            beforeRefresh.url().toString().toLowerCase().contains("sb/user/"))) {
                                        return chain.proceed(beforeRefresh);
                                    }
                                    Response response = chain.proceed(beforeRefresh);
                                    if (response != null) {
                                        // On a 401 the original response is still returned below;
                                        // this request is not retried here.
                                        if (response.code() == 401) {
                                            // AppConfig keeps the tenant ID as a string, so it is
                                            // parsed here before the login call.
                                            int tenantId = Integer.parseInt(AppConfig.getTenantId());
                                            String userName = AppConfig.getUserName();
                                            Settings settings = new Settings();
                                            settings.login(tenantId, userName, new Consumer<retrofit2.Response>() {
                                                @Override
                                                public void accept(retrofit2.Response response) {
                                                    // LiveData.setValue must run on the main thread, so
                                                    // every counter update is posted to the main looper
                                                    // instead of being set from the calling thread.
                                                    new Handler(Looper.getMainLooper()).post(() -> {
                                                        refreshCounter.setValue(null);
                                                    });
                                                }
                                            }, new Consumer<Throwable>() {
                                                @Override
                                                public void accept(Throwable throwable) {
                                                    // The message is logged only when one exists, but
                                                    // the counter is raised either way, so observers see
                                                    // every failed re-login.
                                                    if(throwable != null && throwable.getMessage() != null) {
                                                        AppLog.log("ServiceManager", throwable.getMessage());
                                                    }

                                                    new Handler(Looper.getMainLooper()).post(() -> {
                                                        ServiceManager.this.incrementRefreshCounter();
                                                    });
                                                }
                                            });
                                        } else {
                                            new Handler(Looper.getMainLooper()).post(() -> {
                                                refreshCounter.setValue(null);
                                            });
                                        }
                                    } else {
                                        FragmentHelper.handleNoResponse(application);
                                        return chain.proceed(beforeRefresh);
                                    }

                                    return response;
                                }
                            }).cookieJar(new PersistentCookieJar(new SetCookieCache(), getCookiePersistor()));

                    httpClient = clientBuilder.build();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }
        }

        return httpClient;
    }

    /**
     * Created once and reused, so the cookie jar always works through the same persistor instance.
     */
    private SharedPrefsCookiePersistor getCookiePersistor() {
        if(cookiePersistor == null) {
            cookiePersistor = new SharedPrefsCookiePersistor(application);
        }
        return cookiePersistor;
    }

    private void initRetrofit() {

        // Relative ApiService paths resolve against BASE_URL, while absolute @Url values are used
        // as given; Gson converts request and response bodies.
        retrofit = new Retrofit.Builder()
                .baseUrl(ApiConfig.BASE_URL)
                .client(getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Each call creates a new proxy, but all proxies share this Retrofit instance and its client,
     * and so the same interceptor and cookie jar.
     */
    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }

    public MutableLiveData<Integer> getRefreshCounter() {
        return refreshCounter;
    }

    /**
     * Treats the unset value as 0, so the first failed re-login sets the counter to 1. Reading and
     * setting belong on the main thread, which is why the interceptor posts this call.
     */
    public void incrementRefreshCounter() {
        Integer value = refreshCounter.getValue();
        if(value == null) {
            value = 0;
        }
        refreshCounter.setValue(value + 1);
    }

    /**
     * Updated by the interceptor before a request is sent, whenever a cookie is stored for
     * BASE_URL, and it holds only the name=value pair.
     */
    public static String sessionCookie;
}
