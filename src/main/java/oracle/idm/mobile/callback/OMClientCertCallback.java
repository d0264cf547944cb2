package oracle.idm.mobile.callback;

import oracle.idm.mobile.util.OMConnectionHandler;

/**
 * Implemented by the app to choose the client certificate when a server asks for one.
 */
public interface OMClientCertCallback {
  /**
   * Called when a server asks for a client certificate.
   * @param challenge the server's request
   * @param inputCallback answers with the chosen alias and where it is stored
   */
  void onClientCertChallenge(OMConnectionHandler.OMClientCertChallenge challenge,
                             OMClientCertUIInputCallback inputCallback);
}
