/*
 * Supplies the hostname verifier and TLS socket factory used for these network calls. The verifier
 * is a single shared instance. The socket factory is rebuilt on every call from a key store asset
 * whose name is the app brand prefix followed by "grs_sp.bks".
 */
package com.huawei.hms.framework.network.grs.h.g;

import android.content.Context;

import com.huawei.hms.framework.network.grs.GrsApp;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import hostname.GrsHostnameVerifier;
import tls.BksKeyStore;
import tls.TlsSocketFactory;

public class a {

    /**
     * Created once when the class loads, so every caller of a() gets the same object.
     */
    private static final HostnameVerifier HOSTNAME_VERIFIER = new GrsHostnameVerifier();

    public static HostnameVerifier a() {
        return HOSTNAME_VERIFIER;
    }

    // Builds the socket factory from the brand-specific BKS store in the assets.
    public static SSLSocketFactory a(Context context) {
        try {
            return new TlsSocketFactory(new BksKeyStore(context.getAssets().open(GrsApp.getInstance().getBrand("/") + "grs_sp.bks"), ""));
        } catch (IOException | KeyManagementException | NoSuchAlgorithmException e) {
            // The checked failures are wrapped in an unchecked Error, so callers need no handler,
            // and a missing or unreadable asset stops the caller instead of yielding null.
            throw new AssertionError(e);
        }
    }
}
