// Stand-in for the obfuscated HTTP client (com.b.a, OkGo-like): the shared client, its settings, common headers and cancelling, over OkHttp 3.
package com.b.a;

import android.app.Application;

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

public class a_2 {

    private static a_2 instance;

    private Application application;
    private final OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private OkHttpClient client;
    private final com.b.a.i.a_2 commonHeaders = new com.b.a.i.a_2();
    private int retryCount;
    private Logger logger;
    private Level logLevel;
    private boolean logException;
    // Only NO_CACHE exists, so nothing is cached; the mode and time are kept as set.
    private com.b.a.b.e cacheMode;
    private long cacheTime;

    private a_2() {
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

    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public static void a(Application application) {
        a().application = application;
    }

    /** A GET request to url. */
    public static com.b.a.j.c a(String url) {
        return new com.b.a.j.c(url);
    }

    /** A POST request to url. */
    public static com.b.a.j.d b(String url) {
        return new com.b.a.j.d(url);
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = builder.build();
        }
        return client;
    }

    private synchronized a_2 changed() {
        client = null;
        return this;
    }

    /** Calls sent whose callback hasn't run, including those whose reply is already in. */
    public static final Set<Call> PENDING = Collections.synchronizedSet(new HashSet<Call>());

    /** Cancels the pending calls with this tag; they get no callback. */
    public void a(Object tag) {
        synchronized (PENDING) {
            for (Call call : PENDING) {
                if (tag.equals(call.request().tag())) call.cancel();
            }
        }
    }

    /** Cancels every call. */
    public void j() {
        synchronized (PENDING) {
            for (Call call : PENDING) call.cancel();
        }
    }

    /** The common headers sent with every request. */
    public com.b.a.i.a_2 i() {
        return commonHeaders;
    }

    /** Adds the headers to the common ones, replacing those with the same name. */
    public a_2 a(com.b.a.i.a_2 headers) {
        commonHeaders.headers.putAll(headers.headers);
        return this;
    }

    public void removeCommonHeader(String key) {
        commonHeaders.headers.remove(key);
    }

    /** Logs each call under tag at level; failures too when logException is set. */
    public a_2 a(String tag, Level level, boolean logException) {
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
    public a_2 c(long millis) {
        builder.connectTimeout(millis, TimeUnit.MILLISECONDS);
        return changed();
    }

    /** Read timeout in milliseconds. */
    public a_2 a(long millis) {
        builder.readTimeout(millis, TimeUnit.MILLISECONDS);
        return changed();
    }

    /** Write timeout in milliseconds. */
    public a_2 b(long millis) {
        builder.writeTimeout(millis, TimeUnit.MILLISECONDS);
        return changed();
    }

    public a_2 a(com.b.a.b.e cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public a_2 d(long cacheTime) {
        this.cacheTime = cacheTime;
        return this;
    }

    /** How many times a call that failed on IO is tried again. */
    public a_2 a(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public a_2 a(com.b.a.e.a.b cookieStore) {
        builder.cookieJar(cookieStore);
        return changed();
    }

    /**
     * Trusts only the given certificates for HTTPS; with none the platform's trust stays. The flag
     * (the app passes its debug switch) changes nothing here.
     */
    public a_2 a(boolean debug, InputStream... certificates) {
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
