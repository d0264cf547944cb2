package oracle.idm.mobile.util;

import android.security.KeyChainException;
import android.util.Log;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509KeyManager;

import oracle.idm.mobile.callback.OMClientCertCallback;
import oracle.idm.mobile.callback.OMClientCertUIInputCallback;

/**
 * This API acts as the KeyManager during the SSL communication with the client. 
 * It is used for Mutual SSL authentication, during which the client certificate may 
 * be requested by the server. Depending on the mode it was created in,
 * this implementation either returns the certificate and the private keys for the default
 * alias directly or it provides a call back query at which point the user can select the
 * certificate of his choice.
 * 
 */
class SDKX509KeyManager extends X509ExtendedKeyManager {

  private static final String TAG = SDKX509KeyManager.class.getSimpleName();
  /**
   * Entry loaded during alias selection; while non-null it supplies both the chain and the private
   * key, overriding the wrapped manager.
   */
  private KeyStore.PrivateKeyEntry mPrivateKeyEntry = null;
  private X509KeyManager mDefaultKeyManager;
  private String mSelectedAlias = null;
  private String mDefaultClientAlias;
  private boolean isSelectionMode;
  private boolean mSelectionMade = false;
  private OMClientCertCallback mUICallback;
  
  private OMCertService mCertService;
  private ReentrantLock mLock = new ReentrantLock();
  private final Condition mCondition = mLock.newCondition();
  private CredentialStorage mCredentialStorage;

  /**
   * Without a UI callback, selection uses the default alias or falls back to the wrapped manager,
   * which may be null.
   */
  public SDKX509KeyManager(OMCertService certService, X509KeyManager x509KeyManager) {
    super();
    mCertService = certService;
    this.mDefaultKeyManager = x509KeyManager;
    isSelectionMode = false;

  }
  
  /**
   * Selection mode: every chooseClientAlias call asks uiCallback and blocks until it answers.
   */
  public SDKX509KeyManager(OMCertService certService, X509KeyManager x509KeyManager,
      OMClientCertCallback uiCallback, CredentialStorage credentialStorage) {
    this(certService, x509KeyManager);
    isSelectionMode = true;
    mUICallback = uiCallback;
    this.mCredentialStorage = credentialStorage;
  }
  
  void setDefaultClientAlias(String clientAlias){
    mDefaultClientAlias = clientAlias;
  }
  
  @Override
  public String chooseClientAlias(String[] keyType, Principal[] issuers,
      Socket socket) {
    final String localTag = TAG + "_chooseClientAlias";
    // Cleared on each call so the wait below ends only after the callback for this request has
    // run.
    mSelectionMade = false;
    if (!isSelectionMode) {
    // The configured default alias wins when its entry loads; otherwise the wrapped platform
    // manager chooses.
    if(mDefaultClientAlias != null){
        try {
          mPrivateKeyEntry = mCertService.getPrivateEntry(mDefaultClientAlias, mCredentialStorage);
          if(mPrivateKeyEntry != null){
            mSelectedAlias  = mDefaultClientAlias;
          }
        } catch (Exception e) {
          Log.e(localTag, e.getMessage(),e);
        }
    }
    if(mSelectedAlias == null){
      mSelectedAlias = mDefaultKeyManager != null ? mDefaultKeyManager.chooseClientAlias(keyType, issuers, socket):
        null;
    }
    } else {
      // The callback may answer on another thread; it signals under this same lock, and await
      // releases it meanwhile.
      final ReentrantLock lock = mLock;
      final Condition aliasNotSelected = mCondition;
      lock.lock();
      try {
        // ask the app to pick a certificate and block until it responds
        mUICallback.onClientCertChallenge(
            new OMConnectionHandler.OMClientCertChallenge(socket,keyType,issuers), 
            new OMClientCertUIInputCallback() {
              
              @Override
              public void processClientCertChallengeResponse(String alias, CredentialStorage credStorage) {
                // Under the lock, which the waiting thread takes back only after the lookup, so it
                // stops waiting whatever the lookup yields; a missing entry or an error leaves a
                // null alias and no entry.
                lock.lock();
                mSelectionMade = true;
                mSelectedAlias = null;
                mPrivateKeyEntry = null;
                try {
                  mPrivateKeyEntry  = mCertService.getPrivateEntry(alias, credStorage);
                  Log.d(localTag , "selectedAlias =" + alias);
                  if(mPrivateKeyEntry != null){
                    mSelectedAlias = alias;
                    }
                } catch (GeneralSecurityException gse) {
                  Log.e(localTag, gse.getLocalizedMessage(), gse);
                } catch (InterruptedException ie) {
                  Log.e(localTag , "Android System error while invoking the keychain service!");
                  Log.e(localTag, ie.getLocalizedMessage(),ie);
                } catch (KeyChainException ke) {
                  Log.e(localTag , "Android System error while invoking the keychain service!");
                  Log.e(localTag, ke.getLocalizedMessage(),ke);
                } finally {
                  // Releases the lock taken at the top of this callback; it is reentrant, so this
                  // also works when the callback answers synchronously on the calling thread.
                  aliasNotSelected.signal();
                  Log.d(localTag, "Signaling for Client cert callback impl response!");
                  lock.unlock();
                }
                Log.d(localTag, "Selected alias: " + mSelectedAlias  );
              }
            });
        // Loops to survive spurious wakeups; an interrupt is logged and waiting resumes.
        while(!mSelectionMade){
          try{
            Log.d(localTag, "Awaiting on the client cert impl response!");
            aliasNotSelected.await();
          }catch (InterruptedException ie){
            Log.e(TAG ,ie.getLocalizedMessage(), ie);
          }
        }
      } finally {
        if(lock.isHeldByCurrentThread()){
          lock.unlock();
        }
      }
      
    }
    return mSelectedAlias;
  }

  @Override
  public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
    // Client-side key manager only: no server alias is ever offered.
    return null;
  }

  @Override
  public X509Certificate[] getCertificateChain(String alias) {
    X509Certificate[] x509CertificateChain = null;
    mSelectionMade = false;
    // The entry chosen in chooseClientAlias takes precedence, and the alias argument is then
    // ignored.
    if (mPrivateKeyEntry != null) {
      x509CertificateChain = (X509Certificate[]) mPrivateKeyEntry.getCertificateChain();
    } else if(mDefaultKeyManager != null) {
      x509CertificateChain = mDefaultKeyManager.getCertificateChain(alias);
    }
    return x509CertificateChain;
  }

  @Override
  public String[] getClientAliases(String keyType, Principal[] issuers) {
    return null;
  }

  @Override
  public PrivateKey getPrivateKey(String alias) {
    // Same precedence as getCertificateChain: loaded entry first, then the wrapped manager, else
    // null.
    return (mPrivateKeyEntry != null) ? mPrivateKeyEntry.getPrivateKey() : mDefaultKeyManager != null ? mDefaultKeyManager.getPrivateKey(alias) : null;
  }

  @Override
  public String[] getServerAliases(String keyType, Principal[] issuers) {
    return null;
  }

}
