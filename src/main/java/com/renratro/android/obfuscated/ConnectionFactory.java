/*
 * Opens HttpURLConnections with the timeouts and cache setting of a Config. When keyPinning is on
 * for an https url, it also sets a TLS socket factory that adds public key pinning.
 * createPinnedContext reads the pins from the ConfigManager on each call and wraps the platform's
 * default X509 trust manager in a PinningTrustManager. A server must therefore pass the normal
 * chain check and also carry a pinned key. Setup failures from the security APIs surface as
 * IOException, the same type the connection itself throws.
 */
package com.renratro.android.obfuscated;

import android.util.Base64;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Opens the connections HttpRequestExecutor sends its requests on.
 */
public class ConnectionFactory {

    /**
     * How a request's connection is opened. Timeouts are in milliseconds.
     */
    public static final class Config {
        /**
         * 30 seconds to connect, and 60 seconds of waiting for data on each read.
         */
        public int connectTimeout = 30000;
        public int readTimeout = 60000;
        /**
         * When set, an https server is trusted only if its certificate chain also holds one of the
         * public keys listed under the "KeyPins" config key.
         */
        public boolean keyPinning;
    }

    public static HttpURLConnection openConnection(URL url, Config config) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(config.connectTimeout);
        connection.setReadTimeout(config.readTimeout);
        // Each request goes to the server and is never answered from a response cache.
        connection.setUseCaches(false);

        // Pinning only applies to TLS; a plain http url has no keys to check.
        if (config.keyPinning && connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(createPinnedContext().getSocketFactory());
        }
        return connection;
    }

    public static SSLContext createPinnedContext() throws IOException {
        // With no KeyPins value the empty default is used, which makes PinningTrustManager refuse
        // every server.
        String[] pins = ConfigManager.getInstance().getValue("KeyPins", String[].class, new String[0]);
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            factory.init((KeyStore) null);
            X509TrustManager systemTrust = null;
            // If several X509 managers are returned, the last one wins.
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    systemTrust = (X509TrustManager) trustManager;
                }
            }
            if (systemTrust == null) {
                throw new IOException("No X509 trust manager available");
            }

            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] { new PinningTrustManager(systemTrust, Arrays.asList(pins)) }, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("Unable to set up key pinning", e);
        }
    }

    /**
     * Accepts a server only when the system trusts its chain and one certificate in it has a
     * pinned key. Pins are the Base64 SHA-256 of the certificate's encoded public key; with no pins
     * configured every server is refused.
     */
    public static final class PinningTrustManager implements X509TrustManager {
        public final X509TrustManager systemTrust;
        public final List<String> pins;

        public PinningTrustManager(X509TrustManager systemTrust, List<String> pins) {
            this.systemTrust = systemTrust;
            this.pins = pins;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            systemTrust.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Runs first, so a chain the system does not trust fails even when it holds a pinned
            // key.
            systemTrust.checkServerTrusted(chain, authType);

            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                // Any certificate in the chain may match: leaf, intermediate or root. One SHA-256
                // digest is reused, since digest resets it after each call.
                for (X509Certificate certificate : chain) {
                    byte[] hash = digest.digest(certificate.getPublicKey().getEncoded());
                    // NO_WRAP keeps the encoding free of line breaks, so it compares equal to a
                    // pin string.
                    if (pins.contains(Base64.encodeToString(hash, Base64.NO_WRAP))) {
                        return;
                    }
                }
            } catch (NoSuchAlgorithmException e) {
                throw new CertificateException(e);
            }
            // Reached when no certificate matched, which includes the case where pins is empty.
            throw new CertificateException("No pinned key in the server's certificate chain");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return systemTrust.getAcceptedIssuers();
        }
    }
}
