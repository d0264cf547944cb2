/*
 * Finds private keys with their certificate chains in three stores: a PKCS12 keystore file in the
 * app's private files directory, the Android KeyChain and the AndroidKeyStore provider.
 * importClientCertificate copies key entries into the app keystore file, getPrivateEntry picks the
 * store to read from a CredentialStorage value, and getAppKeyManager feeds the app keystore to
 * OMConnectionHandler. The app keystore is reloaded from disk on each use. One random password,
 * made on first need and kept in private preferences, protects both the store and every key entry
 * in it.
 */
package oracle.idm.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.KeyChain;
import android.security.KeyChainException;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.X509KeyManager;

/**
 * Client certificates: the app keystore (PKCS12, in app-private storage), the system KeyChain
 * and the AndroidKeyStore provider.
 */
public class OMCertService {
  private static final String KEYSTORE_FILE = "om_client_certs.p12";
  private static final String PREFERENCES = "om_cert_service";
  private static final String PASSWORD_KEY = "keystorePassword";

  private final Context mContext;

  /**
   * @param context the app's context
   */
  public OMCertService(Context context) {
    mContext = context;
  }

  /**
   * Imports each key entry of a PKCS12 file into the app keystore, under its alias there.
   * @param pkcs12 the PKCS12 file
   * @param password its password
   * @throws GeneralSecurityException if it cannot be read
   * @throws IOException if a store cannot be read or written
   */
  public synchronized void importClientCertificate(InputStream pkcs12, char[] password)
    throws GeneralSecurityException, IOException {
    KeyStore source = KeyStore.getInstance("PKCS12");
    // The source file's own password opens both the file and its keys.
    source.load(pkcs12, password);
    KeyStore store = loadAppKeyStore();
    // Only key entries are copied: certificate-only entries are skipped, and an alias already in
    // the app keystore is overwritten.
    for (String alias : Collections.list(source.aliases())) {
      if (source.isKeyEntry(alias)) {
        Key key = source.getKey(alias, password);
        // Keys are re-protected with the app keystore password, so later reads need only that one
        // password.
        store.setKeyEntry(alias, key, getPassword(), source.getCertificateChain(alias));
      }
    }
    // The whole store is rewritten on each import. This runs inside the synchronized method, so
    // two imports cannot drop each other's entries.
    try (FileOutputStream out = new FileOutputStream(getKeyStoreFile())) {
      store.store(out, getPassword());
    }
  }

  /**
   * @param alias the alias
   * @param credentialStorage the store to read: the app keystore, the system KeyChain or the
   * AndroidKeyStore provider; the ..._AND_SYSTEM ones try the first, then the system; null means
   * the app keystore
   * @return the alias's entry, or null
   * @throws GeneralSecurityException if a store cannot be read
   * @throws InterruptedException if the KeyChain call is interrupted
   * @throws KeyChainException if the KeyChain fails
   */
  public KeyStore.PrivateKeyEntry getPrivateEntry(String alias, CredentialStorage credentialStorage)
    throws GeneralSecurityException, InterruptedException, KeyChainException {
    KeyStore.PrivateKeyEntry entry;
    // Null is treated as APPLICATION_ONLY, which has no case of its own and falls to the default
    // branch.
    if (credentialStorage == null) {
      credentialStorage = CredentialStorage.APPLICATION_ONLY;
    }
    switch (credentialStorage) {
      case SYSTEM_ONLY:
        return getSystemEntry(alias);
      case APPLICATION_AND_SYSTEM:
        entry = getAppEntry(alias);
        // Falls back only on a null result; an exception from the app store is not caught, and the
        // system store is then never tried.
        return entry != null ? entry : getSystemEntry(alias);
      case ANDROID_KEYSTORE:
        return getAndroidKeyStoreEntry(alias);
      case ANDROID_KEYSTORE_AND_SYSTEM:
        entry = getAndroidKeyStoreEntry(alias);
        return entry != null ? entry : getSystemEntry(alias);
      default:
        return getAppEntry(alias);
    }
  }

  /**
   * @return the platform key manager of the app keystore
   * @throws GeneralSecurityException if the store cannot be read
   */
  X509KeyManager getAppKeyManager() throws GeneralSecurityException {
    KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    // The same password unlocks the store and its keys, which the factory needs because it gets
    // one password for all entries.
    factory.init(loadAppKeyStore(), getPassword());
    for (KeyManager km : factory.getKeyManagers()) {
      if (km instanceof X509KeyManager) {
        return (X509KeyManager) km;
      }
    }
    // Null when the factory returns no X509KeyManager.
    return null;
  }

  private synchronized KeyStore.PrivateKeyEntry getAppEntry(String alias) throws GeneralSecurityException {
    KeyStore store = loadAppKeyStore();
    // A null alias, or an alias holding only a certificate, gives null rather than an exception.
    if (alias == null || !store.isKeyEntry(alias)) {
      return null;
    }
    return (KeyStore.PrivateKeyEntry) store.getEntry(alias, new KeyStore.PasswordProtection(getPassword()));
  }

  private KeyStore.PrivateKeyEntry getSystemEntry(String alias)
    throws InterruptedException, KeyChainException {
    PrivateKey key = KeyChain.getPrivateKey(mContext, alias);
    X509Certificate[] chain = KeyChain.getCertificateChain(mContext, alias);
    // Both the key and the chain must come back non-null; otherwise the result is null, meaning
    // the KeyChain has no usable entry for this alias.
    return key == null || chain == null ? null : new KeyStore.PrivateKeyEntry(key, chain);
  }

  private KeyStore.PrivateKeyEntry getAndroidKeyStoreEntry(String alias) throws GeneralSecurityException {
    KeyStore store = KeyStore.getInstance("AndroidKeyStore");
    try {
      // The AndroidKeyStore provider is loaded with null and needs no password. An I/O failure is
      // rethrown as KeyStoreException, so callers see only GeneralSecurityException.
      store.load(null);
    } catch (IOException e) {
      throw new KeyStoreException(e);
    }
    KeyStore.Entry entry = store.getEntry(alias, null);
    // An entry of another kind, such as a secret key, gives null.
    return entry instanceof KeyStore.PrivateKeyEntry ? (KeyStore.PrivateKeyEntry) entry : null;
  }

  private KeyStore loadAppKeyStore() throws GeneralSecurityException {
    KeyStore store = KeyStore.getInstance("PKCS12");
    File file = getKeyStoreFile();
    // With no file yet, loading from null makes an empty store, so the first import or lookup
    // works without setup.
    try (InputStream in = file.exists() ? new FileInputStream(file) : null) {
      store.load(in, getPassword());
    } catch (IOException e) {
      throw new KeyStoreException(e);
    }
    return store;
  }

  private File getKeyStoreFile() {
    return new File(mContext.getFilesDir(), KEYSTORE_FILE);
  }

  /**
   * The app keystore's password: random, made once and kept in the app's private preferences.
   */
  private synchronized char[] getPassword() {
    SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    String password = prefs.getString(PASSWORD_KEY, null);
    if (password == null) {
      // 24 random bytes become a 32-character Base64 string with no line breaks.
      byte[] bytes = new byte[24];
      new SecureRandom().nextBytes(bytes);
      password = Base64.encodeToString(bytes, Base64.NO_WRAP);
      // commit writes synchronously, so the password is on disk before any keystore is stored with
      // it.
      prefs.edit().putString(PASSWORD_KEY, password).commit();
    }
    return password.toCharArray();
  }
}
