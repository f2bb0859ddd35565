// Stand-in for the OkGo HTTP client (com.lzy.okgo.OkGo): the shared client, its settings, common headers and cancelling, over OkHttp 3.
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.store.MemoryCookieStore;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkGo {

    private static OkGo instance;

    private Application application;
    private final OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private OkHttpClient client;
    private final HttpHeaders commonHeaders = new HttpHeaders();
    private int retryCount;
    private Logger logger;
    private Level logLevel;
    private boolean logException;
    // Only NO_CACHE exists, so nothing is cached; the mode and time are kept as set.
    private CacheMode cacheMode;
    private long cacheTime;

    private OkGo() {
        // Retries a call that failed on IO up to retryCount more times, unless it was cancelled.
        builder.addInterceptor(chain -> {
            Request request = chain.request();
            for (int i = 0; ; i++) {
                try {
                    Response response = chain.proceed(request);
                    log(request.method() + " " + request.url() + " -> " + response.code(), null);
                    return response;
                } catch (IOException e) {
                    log(request.method() + " " + request.url() + " failed", e);
                    if (i >= retryCount || chain.call().isCanceled()) {
                        throw e;
                    }
                }
            }
        });
    }

    public static synchronized OkGo getInstance() {
        if (instance == null) {
            instance = new OkGo();
        }
        return instance;
    }

    public static void init(Application application) {
        getInstance().application = application;
    }

    /** A GET request to url. */
    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    /** A POST request to url. */
    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = builder.build();
        }
        return client;
    }

    private synchronized OkGo changed() {
        client = null;
        return this;
    }

    /** Calls sent whose callback hasn't run, including those whose reply is already in. */
    public static final Set<Call> PENDING = Collections.synchronizedSet(new HashSet<Call>());

    /** Cancels the pending calls with this tag; they get no callback. */
    public void cancelTag(Object tag) {
        synchronized (PENDING) {
            for (Call call : PENDING) {
                if (tag.equals(call.request().tag())) call.cancel();
            }
        }
    }

    /** Cancels every call. */
    public void cancelAll() {
        synchronized (PENDING) {
            for (Call call : PENDING) call.cancel();
        }
    }

    /** The common headers sent with every request. */
    public HttpHeaders getCommonHeaders() {
        return commonHeaders;
    }

    /** Adds the headers to the common ones, replacing those with the same name. */
    public OkGo addCommonHeaders(HttpHeaders headers) {
        commonHeaders.headers.putAll(headers.headers);
        return this;
    }

    public void removeCommonHeader(String key) {
        commonHeaders.headers.remove(key);
    }

    /** Logs each call under tag at level; failures too when logException is set. */
    public OkGo debug(String tag, Level level, boolean logException) {
        this.logger = Logger.getLogger(tag);
        this.logLevel = level;
        this.logException = logException;
        return this;
    }

    private void log(String message, IOException e) {
        if (logger != null) {
            logger.log(logLevel, message, logException ? e : null);
        }
    }

    /** Connect timeout in milliseconds. */
    public OkGo setConnectTimeout(long millis) {
        builder.connectTimeout(millis, TimeUnit.MILLISECONDS);
        return changed();
    }

    /** Read timeout in milliseconds. */
    public OkGo setReadTimeOut(long millis) {
        builder.readTimeout(millis, TimeUnit.MILLISECONDS);
        return changed();
    }

    /** Write timeout in milliseconds. */
    public OkGo setWriteTimeOut(long millis) {
        builder.writeTimeout(millis, TimeUnit.MILLISECONDS);
        return changed();
    }

    public OkGo setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public OkGo setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return this;
    }

    /** How many times a call that failed on IO is tried again. */
    public OkGo setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public OkGo setCookieStore(MemoryCookieStore cookieStore) {
        builder.cookieJar(cookieStore);
        return changed();
    }

    /**
     * Trusts only the given certificates for HTTPS; with none the platform's trust stays. The flag
     * (the app passes its debug switch) changes nothing here.
     */
    public OkGo setCertificates(boolean debug, InputStream... certificates) {
        if (certificates.length == 0) {
            return this;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (int i = 0; i < certificates.length; i++) {
                keyStore.setCertificateEntry("cert" + i, factory.generateCertificate(certificates[i]));
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            TrustManager[] managers = tmf.getTrustManagers();
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, managers, null);
            builder.sslSocketFactory(context.getSocketFactory(), (X509TrustManager) managers[0]);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return changed();
    }
}
