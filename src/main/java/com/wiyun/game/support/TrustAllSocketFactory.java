/*
 * Apache HttpClient SSL socket factory that hands socket creation to a JSSE factory from a TLS
 * SSLContext initialised with null managers, so the platform's default key and trust managers
 * apply. Layered sockets are checked against the host name with the inherited hostname verifier
 * before they are returned. If the SSLContext setup throws, delegate stays null and every
 * createSocket call throws NullPointerException.
 */
package com.wiyun.game.support;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSocketFactory extends SSLSocketFactory {
    private javax.net.ssl.SSLSocketFactory delegate;

    public TrustAllSocketFactory() throws KeyManagementException, KeyStoreException,
        NoSuchAlgorithmException, UnrecoverableKeyException {
        super((KeyStore) null);

        try {
            final SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            delegate = context.getSocketFactory();
        } catch (Exception ex) {
            ;
        }
    }

    @Override
    public Socket createSocket() throws IOException {
        return delegate.createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
        throws IOException {
        final SSLSocket sslSocket = (SSLSocket) delegate.createSocket(socket, host, port,
            autoClose);
        // verify throws an IOException on a host name mismatch, so such a socket is never
        // returned.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
}
