package oracle.adfmf.framework;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.adfmf.Application;
import oracle.adfmf.Container;
import oracle.adfmf.JavaStarter;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * This class manages feature contexts -- one feature context per feature.
 * @see FeatureContext
 */
public class NativeFeatureContextManager
       extends FeatureContextManager
{
  /**
   * Activation history with the newest entry at index 0; it is only touched inside synchronized
   * methods of this manager.
   */
  private List<String> _breadCrumbs = new ArrayList<String>();
  
  /**
   * Create the model for features
   * @param fids identifiers for each of the features
   */
  protected NativeFeatureContextManager(String[] fids)
  {
    Container c = Container.getContainer();
    
    Application app = Application.getInstance(c);

    //Register an ADF EL context before activating any features
    if (Utility.FrameworkLogger.isLoggable(Level.FINE))
    {
      Trace.log(Utility.FrameworkLogger, 
                Level.FINE, 
                getClass(),
                "NativeFeatureContextManager", 
                "pre-registering the root ADF EL Context, if needed");
    }

    // The EL context is registered before Java is started and before any channel 0 contexts exist.
    super.registerAdfElContext();

    JavaStarter.startJava(app);
    //(Re)Register all the feature contexts on channel 0
    registerFeatureContext(0);
  }
  
  /**
   * Push a bread crumb for a feature - this is essentially
   * a feature activation history that is used to help determine
   * the sequence of features that have been activated.
   * @param fid  the feature id to push
   */
  public synchronized void pushBreadCrumb(String fid)
  {
    // Inserting at the front keeps the list newest-first: pushing A then B gives [B, A].
    // Duplicates are kept.
    this._breadCrumbs.add(0, fid);
    
    if (Utility.FrameworkLogger.isLoggable(Level.FINE))
    {
      Trace.log(Utility.FrameworkLogger, 
                Level.FINE, 
                getClass(),
                "pushBreadCrumb", 
                "Bread Crumbs: {0}", new Object[] { printBreadCrumbs() });
    }
  }

  /**
   * Removes bread crumbs until one is found that names an available feature
   * other than the current one.
   * @return the next feature id in the bread crumbs (will be null if there is no
   * current feature, no bread crumbs or all consumed)
   */
  public synchronized String popBreadCrumb()
  {
    // With no current feature the method returns null and leaves the history untouched.
    String cid = Container.getContainer().getCurrentFeatureId();
    if (!Utility.isEmpty(cid))
    {
      while (!_breadCrumbs.isEmpty())
      {
        // Every entry examined is removed, even when it is skipped. Empty ids, unknown features,
        // the current feature and unavailable features are dropped for good. With [cur, X
        // (unavailable), Y] and current feature cur, the call returns Y and leaves the list empty.
        String s = _breadCrumbs.remove(0);
        if (!Utility.isEmpty(s))
        {
          FeatureContext fc = this.getFeatureContext(s);
          if ((fc != null) && (!cid.equals(s)) && fc.isAvailable())
          {
            return s;
          }                    
        }
      }
    }
    
    return null;
  }
  
  /**
   * Print the bread crumbs
   * @return the bread crumbs
   */
  public synchronized String printBreadCrumbs()
  {
    String[] bcrs = this.getBreadCrumbs();
    // An empty history gives an empty string.
    return bcrs != null ? TextUtils.join(",", bcrs) : null;
  }
  
  /**
   * Return the bread crumbs
   * @return the bread crumbs
   */
  public synchronized String[] getBreadCrumbs()
  {
    // Returns a copy of the history, so changing the array does not change the history.
    String[] bcrs = new String[this._breadCrumbs.size()];
    return this._breadCrumbs.toArray(bcrs);
  }  

  /**
   * Registers the feature context for the given channel
   * @param channelId the channel id
   */
  public void registerFeatureContext(int channelId)
  {
    if (Utility.FrameworkLogger.isLoggable(Level.FINE))
    {
      Trace.log(Utility.FrameworkLogger, 
                Level.FINE, 
                getClass(),
                "registerFeatureContext", 
                "native side is responding to a create channel message for channel " + channelId);
    }
    
    //invoke the super class
    super.registerFeatureContext(channelId);
  }
    
  /**
   * Unregisters the listener from the application state model
   * @param classname the listener class name to unregister
   */
  public void removeLifecycleListener(String classname)
  {
    this.appStateModel.unregisterListener(classname);
  }        

  /**
   * Sets the application information and notifies the container of the change
   * @param ainfo the application information
   * @param clearCache whether the cache should be cleared
   */
  public void setApplicationInformation(ApplicationInformation ainfo, boolean clearCache)
  {
    if (Utility.FrameworkLogger.isLoggable(Level.FINE))
    {
      Trace.log(Utility.FrameworkLogger, 
                Level.FINE, 
                getClass(),
                "registerFeatureContext", 
                "Native:NativeFeatureContextManager.setApplicationInformation()");
    }
    
    // The base class stores the new information before the container is notified below.
    super.setApplicationInformation(ainfo, clearCache);

    Container c = Container.getContainer();    
    //We need to handle the application information changes before returning
    c.onApplicationInformationChanged(clearCache);
  }  
  
  /**
   * Implementation only - not supported
   * @param listener the listener that has been created.
   */
  public void onListenerCreated(Object listener)
  {
  }
  
  /**
   * @return the string representing this object
   */
  public String toString()
  {
    return "Native Feature Context Manager created at " + this.created;
  }
  
  /**
   * This method is responsible for creating the feature contexts for
   * the context manager
   * @param fcm the context manager asking the question
   * @param channelId     the channel id
   * @param featureId     the feature id
   * @param featureName   the feature name
   * @return the FeatureContext implementation.
   */
  protected FeatureContext createFeatureContext(FeatureContextManager fcm, int channelId, String featureId,
                                                String featureName)
  {
    // Factory hook: every context this manager creates is a NativeFeatureContext.
    return new NativeFeatureContext(fcm, channelId, featureId, featureName);
  }
}
