package com.melredor.sdk.utils;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Request headers and the X-App-Sign signature the account server checks.
 */
public class MLHttpUtils {

    public static final String HEADER_TIMESTAMP = "X-App-Timestamp";
    public static final String HEADER_NONCE = "X-App-Nonce";

    /**
     * A new mutable map with the timestamp (seconds) and nonce headers of one request.
     */
    public static Map<String, String> getHeaderParams() {
        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_TIMESTAMP, Long.toString(System.currentTimeMillis() / 1000));
        headers.put(HEADER_NONCE, UUID.randomUUID().toString().replace("-", ""));
        return headers;
    }

    /**
     * MD5 hex of every param and header, sorted by name, as "k=v&" pairs followed by "key=appKey".
     * A null value signs as empty, as HttpClient sends it.
     */
    public static String Sign(Map<String, String> params, Map<String, String> headers, String appKey) {
        Map<String, String> sorted = new TreeMap<>(params);
        sorted.putAll(headers);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue()).append('&');
        }
        sb.append("key=").append(appKey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks server certificates against the platform's trusted roots.
     */
    public static class MyX509TrustManager implements X509TrustManager {

        private final X509TrustManager platform;

        public MyX509TrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                X509TrustManager found = null;
                for (TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        found = (X509TrustManager) tm;
                    }
                }
                platform = found;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platform.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platform.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return platform.getAcceptedIssuers();
        }
    }
}
