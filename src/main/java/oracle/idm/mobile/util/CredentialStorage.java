/*
 * Maps each way a credential can be stored to a fixed string, and looks a constant back up from
 * such a string without regard to case.
 */
package oracle.idm.mobile.util;

/**
 * this enum represents the different ways the credential is stored  by the service.
 *
 */
public enum CredentialStorage {

  APPLICATION_ONLY("applicationOnly"), 
  SYSTEM_ONLY("systemOnly"), 
  APPLICATION_AND_SYSTEM("applicationAndSystem"),
  ANDROID_KEYSTORE("androidKeyStore"),
  ANDROID_KEYSTORE_AND_SYSTEM("androidKeyStoreAndSystem");

  private String value;

  private CredentialStorage(String param) {
    value = param;
  }
  public String getValue() {     
    return value;   
  }
  
  /**
   * Returns null both for a null source and for a string matching no value; for example
   * "SYSTEMONLY" yields SYSTEM_ONLY, while "system" yields null.
   */
  public static CredentialStorage getCredentialStorage(String source){
    if(source != null){
      for(CredentialStorage credStorage : CredentialStorage.values()){
        if(source.equalsIgnoreCase(credStorage.value)){
          return credStorage;
        }
      }
    }
    return null;
  }
}
