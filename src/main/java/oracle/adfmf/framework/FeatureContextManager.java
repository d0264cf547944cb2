/*
 * Keeps the single manager and its feature contexts, stored per channel id and then per feature id
 * in descriptor order. Setting the application information re-registers every channel seen so far,
 * creating contexts only for features that have none. getFeatureContext reads channel 0 only.
 * Instance methods that touch the maps share the manager's lock, and all managers share the root
 * EL context through a class-level lock. Subclasses create the contexts through
 * createFeatureContext.
 */
package oracle.adfmf.framework;

import jakarta.el.ELContext;
import jakarta.el.ExpressionFactory;
import jakarta.el.StandardELContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Manages the feature contexts, one per feature and channel.
 */
public abstract class FeatureContextManager
{
  /**
   * Volatile so a manager created on one thread is seen by others calling getInstance;
   * createInstance replaces any earlier manager.
   */
  private static volatile NativeFeatureContextManager _sInstance;
  private static ELContext _sAdfElContext;

  /**
   * Creation time in milliseconds.
   */
  protected long created = System.currentTimeMillis();

  /**
   * Holds the lifecycle listeners registered by class name.
   */
  protected final AppStateModel appStateModel = new AppStateModel();

  private ApplicationInformation _applicationInformation;
  private final Map<Integer, Map<String, FeatureContext>> _contexts =
    new HashMap<Integer, Map<String, FeatureContext>>();

  protected FeatureContextManager()
  {
  }

  /**
   * Creates the one manager.
   * @param fids the feature ids
   * @return the manager
   */
  public static NativeFeatureContextManager createInstance(String[] fids)
  {
    _sInstance = new NativeFeatureContextManager(fids);
    return _sInstance;
  }

  /**
   * @return the one manager, or null before it is created
   */
  public static NativeFeatureContextManager getInstance()
  {
    return _sInstance;
  }

  /**
   * Creates, once, the root EL context the features share.
   */
  protected void registerAdfElContext()
  {
    // Locks the class, not the instance, because the EL context is static and a replaced manager
    // could otherwise race a new one.
    synchronized (FeatureContextManager.class)
    {
      if (_sAdfElContext == null)
      {
        _sAdfElContext = new StandardELContext(ExpressionFactory.newInstance());
      }
    }
  }

  /**
   * @return the root EL context, or null before it is registered
   */
  public ELContext getAdfElContext()
  {
    return _sAdfElContext;
  }

  /**
   * Creates a context for each feature of the current application information that has none on
   * the channel, and remembers the channel.
   * @param channelId the channel id
   */
  public synchronized void registerFeatureContext(int channelId)
  {
    Map<String, FeatureContext> contexts = _contexts.get(channelId);
    if (contexts == null)
    {
      // LinkedHashMap keeps the contexts in the order the descriptor lists the features.
      contexts = new LinkedHashMap<String, FeatureContext>();
      _contexts.put(channelId, contexts);
    }
    if (_applicationInformation != null)
    {
      for (FeatureInformation fi : _applicationInformation.getFeatures())
      {
        // Existing contexts are kept: a renamed feature keeps its old context and name, and
        // features dropped from the descriptor keep theirs, unless setApplicationInformation was
        // asked to clear.
        if (!contexts.containsKey(fi.getId()))
        {
          contexts.put(fi.getId(), createFeatureContext(this, channelId, fi.getId(), fi.getName()));
        }
      }
    }
  }

  /**
   * Stores the application information and registers the remembered channels again.
   * @param ainfo the application information
   * @param clearCache true to drop the existing contexts first
   */
  public synchronized void setApplicationInformation(ApplicationInformation ainfo, boolean clearCache)
  {
    if (clearCache)
    {
      // Empties each channel's map but keeps the channel, so the loop below refills every channel
      // with fresh contexts.
      for (Map<String, FeatureContext> contexts : _contexts.values())
      {
        contexts.clear();
      }
    }
    _applicationInformation = ainfo;
    // Iterates a copy of the channel ids because registerFeatureContext can add to the map; its
    // nested synchronized call reuses the lock already held.
    for (Integer channelId : new ArrayList<Integer>(_contexts.keySet()))
    {
      registerFeatureContext(channelId);
    }
  }

  /**
   * @return the current application information
   */
  public synchronized ApplicationInformation getApplicationInformation()
  {
    return _applicationInformation;
  }

  /**
   * @param fid a feature id
   * @return the feature's context on channel 0, or null
   */
  public synchronized FeatureContext getFeatureContext(String fid)
  {
    // The int 0 autoboxes to the key that registerFeatureContext(0) stores; other channels are not
    // reachable here.
    Map<String, FeatureContext> contexts = _contexts.get(0);
    return contexts == null ? null : contexts.get(fid);
  }

  /**
   * Creates a feature context.
   * @param fcm the manager
   * @param channelId the channel id
   * @param featureId the feature id
   * @param featureName the feature name
   * @return the context
   */
  protected abstract FeatureContext createFeatureContext(FeatureContextManager fcm, int channelId,
                                                         String featureId, String featureName);

  /**
   * The lifecycle listeners registered by class name.
   */
  protected static class AppStateModel
  {
    /**
     * A set, so registering a name twice keeps one entry and unregistering an unknown name does
     * nothing.
     */
    private final Set<String> _listeners = new HashSet<String>();

    /**
     * @param classname the listener class name
     */
    public synchronized void registerListener(String classname)
    {
      _listeners.add(classname);
    }

    /**
     * @param classname the listener class name
     */
    public synchronized void unregisterListener(String classname)
    {
      _listeners.remove(classname);
    }
  }
}
