package oracle.adfmf.util;

/**
 * This is a helper class used to hold the constants necessary for referencing the resource bundles.
 */
public class ResourceBundleHelper
{
  /** Shared error bundle base name */
  public static final String SHARED_ERROR_BUNDLE =
    "oracle.adfmf.resource.SharedErrorBundle";
  /** Android SDK error bundle base name */
  public static final String AND_ERROR_BUNDLE =
    "oracle.adfmf.resource.ANDErrorBundle";
  /** Shared information bundle base name */
  public static final String SHARED_INFO_BUNDLE =
    "oracle.adfmf.resource.SharedInfoBundle";
  /** Android SDK information bundle base name */
  public static final String AND_INFO_BUNDLE =
    "oracle.adfmf.resource.ANDInfoBundle";
  /**
   * These two constants are literal message texts, not bundle base names like the others.
   */
  public static final String ERR_NULL_RESOURCE_BUNDLE =
    "Null resource bundle specified";
  public static final String ERR_NULL_RESOURCE_BUNDLE_NAME =
    "Null/ Empty resource bundle name specified";
  
  /** CDC error bundle base name */
  public static final String CDC_ERROR_BUNDLE =
    "oracle.adfmf.resource.CDCErrorBundle";
  /** CDC information bundle base name */
  public static final String CDC_INFO_BUNDLE =
    "oracle.adfmf.resource.CDCInfoBundle";
}
