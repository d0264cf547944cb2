package oracle.adfmf.framework;

import oracle.adfmf.Application;
import oracle.adfmf.Container;
import oracle.adfmf.JavaStarter;
import oracle.adfmf.feature.FrameworkFeatureListener;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.phonegap.AdfPhoneGapFragment;
import oracle.adfmf.test.TestUtil;
import oracle.adfmf.util.ResourceBundleHelper;
import oracle.adfmf.util.Utility;

/**
 * This is the native implementation of FeatureContext.
 * There is one NativeFeatureContext instance per feature.
 */
public class NativeFeatureContext
       extends FeatureContext
       implements FeatureContextAccessor
{
  /**
   * Resolved once, when the class loads, and shared by every feature context, so the container and
   * application must already exist before this class is first used.
   */
  private static final String JAVA_HOME = JavaStarter.getJvmStorageDir(Application.getInstance(Container.getContainer()));

  /**
   * Creation time in milliseconds, used only by toString to tell instances apart.
   */
  private final long _created = System.currentTimeMillis();

  /**
   * Create the NativeFeatureContext - package visible only
   * @param fcm   the FeatureContextManager
   * @param channelId the channelId associated with the name
   * @param id    the id of the feature
   * @param name  the name of the feature
   */
  NativeFeatureContext(FeatureContextManager fcm, Integer channelId, String id, String name)
  {
    super(fcm, JAVA_HOME, channelId, id, name);

    //We want to add a listener if its a non-framework feature, or its the
    //hidden background feature.
    boolean shouldAddListener = true;
    // Every non-framework feature gets a FrameworkFeatureListener; among framework features, only
    // the hidden background feature gets one.
    if (this.isFrameworkFeature())
    {
      shouldAddListener = id.equals("_HIDDEN_BACKGROUND_FEATURE_");
    }
    
    if (shouldAddListener)
    {
      this.addLifecycleListener(new FrameworkFeatureListener(id));
    }
  }

  /**
   * Get the instance
   * @return the instance
   */
  public static NativeFeatureContext getInstance()
  {
    // Contexts are bound per thread, so this returns the context bound to the calling thread, and
    // throws AdfException on a thread that has none.
    NativeFeatureContext fc = (NativeFeatureContext)threadLocalFCA.get();
    if (fc == null)
    {
      throw new AdfException(Utility.getResourceString(ResourceBundleHelper.AND_ERROR_BUNDLE, "ADF-MF-12029"), "ERROR");
    }

    return fc;
  }

  /**
   * {@inheritDoc}
   */
  public void preActivateFeature() throws IllegalStateException
  {    
    //Make sure this is initialized
    if (!isInitialized())
    {
      // Initialization is lazy, so the base pre-activation always runs on an initialized context
      // and repeated calls do not initialize it again.
      initialize();
    }
    
    //Pass control back to the FeatureContext pre-activate feature
    super.preActivateFeature();
  }

  /**
   * Releases this feature context and any associated resources
   */
  public void release()
  {
    
  }

  //lifecycle is unsupported for NativeFeatureContext 
  public void addLifecycleListener(String classname)
  {    
  }
    
  //lifecycle is unsupported for NativeFeatureContext
  public void removeLifecycleListener(String classname)
  {
  }

  /**
   * @return string representation of the class
   */
  public String toString()
  {
    return "Native Feature Context for " + this.getId() + " created at " + _created;
  }

  /**
   * Registers the fragment with the test utility, reports the feature
   * as displayed and shows the fragment's main content.
   * @param fragment the AdfPhoneGapFragment
   */
  public void determineActivityContent(AdfPhoneGapFragment fragment)
  {
    // The fragment is registered with the test utility before the feature is reported as
    // displayed, and both happen before the content is shown.
    Container c = Container.getContainer();
    TestUtil testUtil = c.getTestUtil();
    testUtil.registerClient(fragment);
    testUtil.onFeatureDisplayed(this.getId());
    fragment.showMainContent();
  }  
}
