/*
 * Builds one TLS socket factory whose only key manager is an SDKX509KeyManager, and applies it to
 * every HTTPS connection it opens. The two public constructors differ only in how that key manager
 * chooses a client certificate: through the app's callback or through a default alias. Both take
 * the app keystore's key manager from OMCertService first. OMClientCertChallenge carries a
 * server's certificate request to the app's callback.
 */
package oracle.idm.mobile.util;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.Principal;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import oracle.idm.mobile.callback.OMClientCertCallback;

/**
 * Opens HTTPS connections whose client certificate SDKX509KeyManager chooses.
 */
public class OMConnectionHandler {
  private final SSLSocketFactory mSocketFactory;

  /**
   * Selection mode: the app's callback chooses the certificate for each request.
   * @param certService the certificate service
   * @param callback the app's callback
   * @param credentialStorage where the chosen certificates are stored
   * @throws GeneralSecurityException if the app keystore or TLS cannot be set up
   */
  public OMConnectionHandler(OMCertService certService, OMClientCertCallback callback,
                             CredentialStorage credentialStorage) throws GeneralSecurityException {
    // getAppKeyManager runs before the key manager is built, so a keystore that cannot be read
    // makes construction fail.
    this(new SDKX509KeyManager(certService, certService.getAppKeyManager(), callback, credentialStorage));
  }

  /**
   * Default-alias mode: the certificate of that alias in the app keystore, else the platform
   * key manager's choice.
   * @param certService the certificate service
   * @param defaultClientAlias the default alias, or null
   * @throws GeneralSecurityException if the app keystore or TLS cannot be set up
   */
  public OMConnectionHandler(OMCertService certService, String defaultClientAlias)
    throws GeneralSecurityException {
    // The default alias is set before the key manager reaches the SSL context, so the first
    // handshake already uses it.
    this(withDefaultAlias(new SDKX509KeyManager(certService, certService.getAppKeyManager()),
                          defaultClientAlias));
  }

  private OMConnectionHandler(SDKX509KeyManager keyManager) throws GeneralSecurityException {
    SSLContext context = SSLContext.getInstance("TLS");
    // Null trust managers and a null random source leave the platform's defaults in place for
    // both.
    context.init(new KeyManager[] { keyManager }, null, null);
    // Built once and shared by every connection this handler opens.
    mSocketFactory = context.getSocketFactory();
  }

  private static SDKX509KeyManager withDefaultAlias(SDKX509KeyManager keyManager, String alias) {
    keyManager.setDefaultClientAlias(alias);
    return keyManager;
  }

  /**
   * @param url an https URL
   * @return a connection that presents the chosen client certificate
   * @throws IOException if the connection cannot be opened
   */
  public HttpsURLConnection openConnection(URL url) throws IOException {
    HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
    // Only the socket factory is replaced; the hostname verifier and other settings keep their
    // defaults. For a non-https URL the cast fails with ClassCastException.
    connection.setSSLSocketFactory(mSocketFactory);
    return connection;
  }

  /**
   * A server's request for a client certificate.
   */
  public static class OMClientCertChallenge {
    /**
     * Holds the handshake's socket and the key types and issuers the server accepts, passed
     * through as given.
     */
    private final Socket mSocket;
    private final String[] mKeyTypes;
    private final Principal[] mIssuers;

    /**
     * @param socket the connection's socket
     * @param keyTypes the key types the server accepts
     * @param issuers the issuers the server accepts
     */
    public OMClientCertChallenge(Socket socket, String[] keyTypes, Principal[] issuers) {
      mSocket = socket;
      mKeyTypes = keyTypes;
      mIssuers = issuers;
    }

    /**
     * @return the connection's socket
     */
    public Socket getSocket() {
      return mSocket;
    }

    /**
     * @return the key types the server accepts
     */
    public String[] getKeyTypes() {
      return mKeyTypes;
    }

    /**
     * @return the issuers the server accepts
     */
    public Principal[] getIssuers() {
      return mIssuers;
    }
  }
}
