package oracle.idm.mobile.callback;

import oracle.idm.mobile.util.CredentialStorage;

/**
 * Takes the app's answer to a client certificate challenge.
 */
public interface OMClientCertUIInputCallback {
  /**
   * @param alias the chosen certificate's alias
   * @param credentialStorage where that certificate is stored
   */
  void processClientCertChallengeResponse(String alias, CredentialStorage credentialStorage);
}
