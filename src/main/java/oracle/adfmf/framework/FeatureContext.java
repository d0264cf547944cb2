/*
 * Holds one feature's state on one channel: its id and name, whether initialize has run, and the
 * listeners that preActivateFeature calls. Availability and framework status are not stored; each
 * call reads them from the manager's current ApplicationInformation, so they follow
 * setApplicationInformation. A context must be initialized before it can be pre-activated. The
 * static thread-local lets a feature's Java code find its context on the thread that runs it.
 */
package oracle.adfmf.framework;

import java.util.ArrayList;
import java.util.List;

import oracle.adfmf.feature.LifeCycleListener;

/**
 * The context of one feature on one channel.
 */
public abstract class FeatureContext
{
  /**
   * The context bound to the thread that runs a feature's Java code.
   */
  protected static ThreadLocal<FeatureContextAccessor> threadLocalFCA =
    new ThreadLocal<FeatureContextAccessor>();

  private final FeatureContextManager _fcm;
  private final String _javaHome;
  private final Integer _channelId;
  private final String _id;
  private final String _name;
  private final List<LifeCycleListener> _listeners = new ArrayList<LifeCycleListener>();
  private boolean _initialized = false;

  /**
   * @param fcm the manager
   * @param javaHome the directory the Java side keeps its files in
   * @param channelId the channel
   * @param id the feature id
   * @param name the feature name
   */
  public FeatureContext(FeatureContextManager fcm, String javaHome, Integer channelId, String id,
                        String name)
  {
    _fcm = fcm;
    _javaHome = javaHome;
    _channelId = channelId;
    _id = id;
    _name = name;
  }

  /**
   * Binds a context to the calling thread; null unbinds.
   * @param fca the context
   */
  public static void setThreadFeatureContext(FeatureContextAccessor fca)
  {
    // Removing the entry rather than storing null leaves pooled threads holding no reference to a
    // finished feature's context.
    if (fca == null)
    {
      threadLocalFCA.remove();
    }
    else
    {
      threadLocalFCA.set(fca);
    }
  }

  /**
   * @return the feature id
   */
  public String getId()
  {
    return _id;
  }

  /**
   * @return true if the current application information marks this feature as a framework one
   */
  public boolean isFrameworkFeature()
  {
    FeatureInformation fi = _getFeatureInformation();
    // False when no descriptor is set yet or the feature is no longer in it.
    return fi != null && fi.isFrameworkFeature();
  }

  /**
   * @return true if the current application information marks this feature as available
   */
  public boolean isAvailable()
  {
    FeatureInformation fi = _getFeatureInformation();
    return fi != null && fi.isAvailable();
  }

  /**
   * @param listener a listener to activate with this feature
   */
  public void addLifecycleListener(LifeCycleListener listener)
  {
    // Listeners run in the order added; a listener added twice runs twice.
    _listeners.add(listener);
  }

  /**
   * Registers a listener class with the application state model.
   * @param classname the listener class name
   */
  public void addLifecycleListener(String classname)
  {
    // Unlike the object overload, this goes to the model shared by all contexts of the manager,
    // and preActivateFeature never calls these.
    _fcm.appStateModel.registerListener(classname);
  }

  /**
   * Unregisters a listener class from the application state model.
   * @param classname the listener class name
   */
  public void removeLifecycleListener(String classname)
  {
    _fcm.appStateModel.unregisterListener(classname);
  }

  /**
   * @return true once initialize has run
   */
  public boolean isInitialized()
  {
    return _initialized;
  }

  /**
   * Initializes the context.
   */
  public void initialize()
  {
    _initialized = true;
  }

  /**
   * Activates each listener.
   * @throws IllegalStateException if the context is not initialized
   */
  public void preActivateFeature() throws IllegalStateException
  {
    // Checked first so that no listener runs for an uninitialized context.
    if (!isInitialized())
    {
      throw new IllegalStateException("Feature context " + _id + " is not initialized");
    }
    for (LifeCycleListener listener : _listeners)
    {
      listener.activate();
    }
  }

  private FeatureInformation _getFeatureInformation()
  {
    ApplicationInformation ainfo = _fcm.getApplicationInformation();
    return ainfo == null ? null : ainfo.getFeature(_id);
  }
}
