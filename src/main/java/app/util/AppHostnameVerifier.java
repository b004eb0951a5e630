package app.util;

import com.melredor.sdk.MLSDK;

import java.net.URI;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * HttpClient installs this as the default verifier: it accepts the host of the SDK's server
 * address (ML_MAIN_URL) only.
 */
public class AppHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return hostname != null && hostname.equalsIgnoreCase(URI.create(MLSDK.getInstance().getMainURL()).getHost());
    }
}
