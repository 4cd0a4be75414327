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

public class a_2 {

    private static final HostnameVerifier a = new GrsHostnameVerifier();

    public static HostnameVerifier a() {
        return a;
    }

    // Builds the socket factory from the brand-specific BKS store in the assets.
    public static SSLSocketFactory a(Context context) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(GrsApp.getInstance().getBrand("/"));
            sb.append("grs_sp.bks");
            return new TlsSocketFactory(new BksKeyStore(context.getAssets().open(sb.toString()), ""));
        } catch (IOException | KeyManagementException | NoSuchAlgorithmException e11) {
            throw new AssertionError(e11);
        }
    }
}
