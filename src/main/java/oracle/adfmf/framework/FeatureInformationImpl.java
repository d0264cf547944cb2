package oracle.adfmf.framework;

import java.util.Collections;
import java.util.Map;

import oracle.adfmf.container.FeatureContent;

/**
 * This implementation class contains getters and setters for all of the
 * basic information about a feature
 */
public class FeatureInformationImpl
  implements FeatureInformation
{

  /**
   * New instances report this credential type until setCredentialType is called;
   * getDefaultCredentialType exposes the same value.
   */
  private static final String DEFAULT_CREDENTIAL_TYPE = "none";

  /**
   * @return the default credential type
   */
  public static String getDefaultCredentialType()
  {
    return DEFAULT_CREDENTIAL_TYPE;
  }

  /**
   * Starts at the default rather than null, so getCredentialType is non-null unless a caller
   * explicitly sets null.
   */
  protected String credentialType = DEFAULT_CREDENTIAL_TYPE; 
  protected String credentialStoreKey = null;
  protected String farDirectory = null;
  protected String farRootDirectory = null;
  protected boolean frameworkFeature = false; 
  protected boolean available = false;
  protected String icon = null; 
  protected String id = null; 
  protected String image = null; 
  /**
   * Stays -1 until setIndex is called.
   */
  protected int index = -1;
  protected String listenerClass = null; 
  protected int loginFeatureType = 0;
  protected String name = null; 
  protected String publicHtmlDir = null; 
  protected boolean showOnNavigationBar = false; 
  protected boolean showOnSpringBoard = false;
  protected boolean nativeAccess = false; 
  protected String vendor = null; 
  protected String version = null;
  protected FeatureContent featureContent = null;
  /**
   * Never null: it starts as the empty map and setProperties turns null into the empty map, so
   * callers of getProperties need no null check.
   */
  private Map<String, String> _properties = Collections.emptyMap();

  public FeatureInformationImpl()
  {
  }

  /**
   * @return the credential type
   */
  public String getCredentialType()
  {
    return this.credentialType;
  }

  /**
   * @return the credential store key
   */
  public String getCredentialStoreKey()
  {
    return this.credentialStoreKey;
  }

  /**
   * @return the absolute path of the FAR directory
   */
  @Override
  public String getFarDirectory()
  {
    return this.farDirectory;
  }  
  
  /**
   * @return the absolute path of the FAR root directory
   */
  @Override
  public String getFarRootDirectory()
  {
    return this.farRootDirectory;
  }

  /**
   * @return the FeatureContent
   */
  @Override
  public FeatureContent getFeatureContent()
  {
    return this.featureContent;
  }
  
  /**
   * @return the icon
   */
  public String getIcon()
  {
    return this.icon;
  }

  /**
   * @return the id
   */
  public String getId()
  {
    return this.id;
  }

  /**
   * @return the image
   */
  public String getImage()
  {
    return this.image;
  }

  /**
   * @return the index
   */
  public int getIndex()
  {
    return this.index;
  }

  /**
   * @return the listener class
   */
  public String getListenerClass()
  {
    return this.listenerClass;
  }

  /**
   * @return the name
   */
  public String getName()
  {
    return this.name;
  }

  /**
   * @return the key
   */
  public String getKey()
  {
    // The key is the id itself, so changing the id through setId changes the key too.
    return getId();
  }

  /**
   * @return the public html directory
   */
  public String getPublicHtmlDir()
  {
    return this.publicHtmlDir;
  }

  /**
   * @return the vendor
   */
  public String getVendor()
  {
    return this.vendor;
  }

  /**
   * @return the version
   */
  public String getVersion()
  {
    return this.version;
  }

  /**
   * @return true if the feature is available
   */
  public boolean isAvailable()
  {
    return this.available;
  }

  /**
   * @return true if native access is enabled
   */
  public boolean isNativeAccess()
  {
    return this.nativeAccess;
  }

  /**
   * @return true if the feature needs access to the device
   */
  public boolean isDeviceAccess() 
  {
    // Reads the same field as isNativeAccess, so the two always agree and setNativeAccess drives
    // both.
    return this.nativeAccess;
  }

  /**
   * @return true if this is a framework feature 
   */
  public boolean isFrameworkFeature()
  {
    return this.frameworkFeature;
  }

  /**
   * @return the type of login feature this is
   */
  public int getLoginFeatureType()
  {
    return this.loginFeatureType;
  }

  /**
   * @return whether or not this feature should show up on the navigation bar
   */
  public boolean isShowOnNavigationBar()
  {
    return this.showOnNavigationBar;
  }

  /**
   * @return whether or not this feature should show up on the spring board
   */
  public boolean isShowOnSpringBoard()
  {
    return this.showOnSpringBoard;
  }
  
  /**
   * @param available the availability of the feature to set
   */
  public void setAvailable(boolean available)
  {
    this.available = available;
  }

  /**
   * @param credentialType the credential type to set
   */
  public void setCredentialType(String credentialType)
  {
    this.credentialType = credentialType;
  }

  /**
   * @param credentialStoreKey the credential store key to set
   */
  public void setCredentialStoreKey(String credentialStoreKey)
  {
    this.credentialStoreKey = credentialStoreKey;
  }

  /**
   * @param nativeAccess if the feature needs access to the device
   */
  public void setNativeAccess(boolean nativeAccess)
  {
    this.nativeAccess = nativeAccess;
  }

  /**
   * @param farDirectory the absolute path of the FAR directory
   */
  public void setFarDirectory(String farDirectory)
  {
    this.farDirectory = farDirectory;
  }
  
  /**
   * @param farRootDirectory the absolute path of the FAR root directory
   */
  public void setFarRootDirectory(String farRootDirectory)
  {
    this.farRootDirectory = farRootDirectory;
  }

  /**
   * @param featureContent the FeatureContent to set
   */
  public void setFeatureContent(FeatureContent featureContent)
  {
    this.featureContent = featureContent;
  }

  /**
   * @param frameworkFeature if this is a framework specific feature
   */
  public void setFrameworkFeature(boolean frameworkFeature)
  {
    this.frameworkFeature = frameworkFeature;
  }

  /**
   * @param icon the icon to set
   */
  public void setIcon(String icon)
  {
    this.icon = icon;
  }

  /**
   * @param id the id to set
   */
  public void setId(String id)
  {
    this.id = id;
  }

  /**
   * @param image the image to set
   */
  public void setImage(String image)
  {
    this.image = image;
  }

  /**
   * @param index the index to set
   */
  public void setIndex(int index)
  {
    this.index = index;
  }

  /**
   * @param listenerClass the listener class to set
   */
  public void setListenerClass(String listenerClass)
  {
    this.listenerClass = listenerClass;
  }

  /**
   * @param loginFeatureType the login_feature to set
   */
  public void setLoginFeatureType(int loginFeatureType)
  {
    this.loginFeatureType = loginFeatureType;
  }

  /**
   * @param name the name to set
   */
  public void setName(String name)
  {
    this.name = name;
  }

  /**
   * @param publicHtmlDir the public html directory to set
   */
  public void setPublicHtmlDir(String publicHtmlDir)
  {
    this.publicHtmlDir = publicHtmlDir;
  }

  /**
   * @param showOnNavigationBar the show on navigation bar to set
   */
  public void setShowOnNavigationBar(boolean showOnNavigationBar)
  {
    this.showOnNavigationBar = showOnNavigationBar;
  }

  /**
   * @param showOnSpringBoard the show on spring board to set
   */
  public void setShowOnSpringBoard(boolean showOnSpringBoard)
  {
    this.showOnSpringBoard = showOnSpringBoard;
  }

  /**
   * @param vendor the vendor to set
   */
  public void setVendor(String vendor)
  {
    this.vendor = vendor;
  }

  /**
   * @param version the version to set
   */
  public void setVersion(String version)
  {
    this.version = version;
  }

  /**
   * @param properties {@link Map} the plugin properties for this feature 
   */
  public void setProperties(final Map<String, String> properties)
  {
    // A null argument resets to the shared empty map instead of storing null.
    if (properties == null)
    {
      _properties = Collections.emptyMap();
    }
    else
    {
      // Wraps the caller's map without copying it: later changes the caller makes to that map show
      // through here, while writes through getProperties throw UnsupportedOperationException.
      _properties = Collections.unmodifiableMap(properties);
    }
  }

  /**
   * Gets the immutable plugin properties for this feature.
   * @return {@link Map} the plugin properties for this feature 
   */
  public Map<String, String> getProperties()
  {
    // The returned map is either the empty map or an unmodifiable wrapper, and any attempt to
    // modify it throws UnsupportedOperationException.
    return _properties;
  }

}
