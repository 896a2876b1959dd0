package com.galredor.moafactory.lib.http;

import android.util.Log;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Collections;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class HTTPClient {

    private OkHttpClient client = null;
    boolean useDefaultTrustManager = true;

    /**
     * Builds the client lazily. If init throws, this returns null and the next call tries again.
     */
    public OkHttpClient getClient() {
        if (client == null) {
            try {
                init();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return client;
    }

    public void init() throws Exception {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (useDefaultTrustManager) {
            builder = configureDefaultTrustManager(builder);
        }
        // Only HTTP/1.1 is offered, so OkHttp never negotiates HTTP/2.
        client = builder.protocols(Collections.singletonList(Protocol.HTTP_1_1)).build();
    }

    /**
     * Certificate checking stays on: chains are validated against the platform's
     * default trust store. If no X509 manager is found or setup throws, the builder comes back
     * untouched with OkHttp's own defaults.
     */
    private OkHttpClient.Builder configureDefaultTrustManager(OkHttpClient.Builder builder) {
        Log.d("MOAFACTORY_LOG", "OkHttpClient.Builder configureDefaultTrustManager()");
        try {
            // Use the platform's default trust manager to validate certificate chains
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            X509TrustManager defaultTrustManager = null;
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    defaultTrustManager = (X509TrustManager) tm;
                    break;
                }
            }
            if (defaultTrustManager == null) {
                return builder;
            }

            // Create an ssl socket factory with the default trust manager
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{defaultTrustManager}, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            builder.sslSocketFactory(sslSocketFactory, defaultTrustManager);

        } catch (Exception e) {
        }

        return builder;
    }

}
