package oracle.adfmf.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.logging.Level;

import oracle.adfmf.Application;
import oracle.adfmf.Container;
import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.NativeFeatureContext;
import oracle.adfmf.framework.api.AdfmfContainerUtilities;
import oracle.adfmf.phonegap.slidingwindow.SlidingWindow;
import oracle.adfmf.phonegap.slidingwindow.SlidingWindowMover;
import oracle.adfmf.util.logging.Trace;

/**
 * Loaded by name from PlatformUtility when no service provider is registered, so it must keep a
 * public no-argument constructor.
 */
public class PlatformUtilityImpl extends PlatformUtility
{
  /**
   * Load resource from dir.
   * @param s resource name
   * @return InputStream for resource
   */
  @Override
  InputStream getResourceAsStream(String s)
  {
    // Resources come from the container's class loader, not from this class's loader.
    return Container.getContainer().getClassLoader().getResourceAsStream(s);
  }


  /**
   * Retrieves resources with the given name from the ClassLoader and sub
   * ClassLoaders.
   * @param s resource name
   * @return Enumeration of URLs for resources
   */
  @Override
  Enumeration<URL> getResources(String s)
  {
    ClassLoader cl = Container.getContainer().getClassLoader();
    Enumeration<URL> en;

    try
    {
      en = cl.getResources(s);
    }
    catch (IOException ioex)
    {
      if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
      {
        Trace.log(Utility.FrameworkLogger, Level.SEVERE, getClass(), "getResources", ioex);
      }
      // A lookup failure is logged and turned into an empty enumeration, so callers never receive
      // null.
      en = Collections.emptyEnumeration();
    }
    return en;
  }


  /**
   * Load resource from disk
   * @param s resource name
   * @return InputStream for resource
   * @throws FileNotFoundException file not found
   */
  InputStream getResourceAsStreamFromDisk(String s)
    throws FileNotFoundException
  {
    // The path is used as given, with relative paths resolved against the working directory. The
    // caller owns and must close the returned stream.
    return new BufferedInputStream(new FileInputStream(new File(s)));
  }

  /**
   * Loads a class by name.
   * @param classname class name
   * @return The loaded class
   * @throws ClassNotFoundException if class not found
   */
  Class loadClass(String classname)
    throws ClassNotFoundException
  {
    // Classes load through PlatformUtility's own loader, unlike resources, which use the container
    // loader.
    return PlatformUtility.class.getClassLoader().loadClass(classname);
  }

  /**
   * Get the Data Directory.
   * @return String Data Directory
   */
  String getDataDir()
  {
    return Application.getInstance(Container.getContainer()).getApplicationInfo().dataDir;
  }

  /**
   * Gets the current feature context
   */
  FeatureContext getCurrentFeatureContext()
  {
    return NativeFeatureContext.getInstance();
  }

  /**
   * Actions to do when a thread is run
   */
  void onBackgroundThreadRun()
  {
    // Lowers the priority of whichever thread calls this, so it must be invoked on the background
    // thread itself.
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
  }
  
  /**
   * Invokes a JavaScript function defined in the container.
   * @param featureId The feature ID for the feature to invoke the function in.
   * @param functionName The name of the function to invoke.
   * @param params The function parameters.
   * @return The result of the function call.
   */
  public Object invokeContainerJavaScriptFunction(String featureId, String functionName, Object[] params) throws Throwable {
    return AdfmfContainerUtilities.invokeContainerJavaScriptFunction(featureId, functionName, params);
  }


  @Override
  boolean isSlidingWindow(String fid)
  {
    // Springboard features always count as sliding windows. Other features count only if a sliding
    // window is registered for their id.
    boolean result = true;
    if (!Utility.isSpringboardFeature(fid))
    {
      SlidingWindow sw = SlidingWindowMover.getSlidingWindowWithFeatureId(fid);
      if (sw == null)
      {
        result = false;
      }
    }
    return result;
  }
}
