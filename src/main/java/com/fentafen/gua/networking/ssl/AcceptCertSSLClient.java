package com.fentafen.gua.networking.ssl;

import com.loopj.android.http.MySSLSocketFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * An SSL socket factory that accepts any server certificate and host name.
 */
public class AcceptCertSSLClient {

    public static SSLSocketFactory newSSLSocketFactory() {
        return MySSLSocketFactory.getFixedSocketFactory();
    }
}
