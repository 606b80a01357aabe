/*
 * An asynchronous server socket that also exposes a private key and a certificate.
 */
package co.cymedor.Utils;

import com.koushikdutta.async.AsyncServerSocket;

import java.security.PrivateKey;
import java.security.cert.Certificate;

public interface AsyncSSLServerSocket extends AsyncServerSocket {
    public PrivateKey getPrivateKey();
    public Certificate getCertificate();
}
