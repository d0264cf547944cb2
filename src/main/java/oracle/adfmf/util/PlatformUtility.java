package oracle.adfmf.util;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ServiceLoader;
import java.util.logging.Level;

import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.logging.Trace;

/**
 * Provides platform specific functionality. The implementation is obtained
 * from a service provider or, if none is registered, from the default
 * implementation class.
 */
abstract class PlatformUtility
{

  /* ======================== private members ======================== */
  /**
   * The default name for the implementation of this class.
   */
  private static final String DEFAULT_IMPL_NAME =
    "oracle.adfmf.util.PlatformUtilityImpl";

  /** The instance of this class. */
  private static volatile PlatformUtility _sInstance;

  
  /**
   * A registered service provider additionally needs a public no-argument constructor for
   * ServiceLoader to create it.
   */
  protected PlatformUtility()
  {
  }
  
  
  /**
   * Returns the platform instance of this class.
   * @return The platform instance of this class.
   */
  static final PlatformUtility getInstance()
  {
    // Double-checked locking. The volatile field makes this unlocked read see a fully constructed
    // instance.
    if (_sInstance == null)
    {
      _loadInstance();
    }

    return _sInstance;
  }

  
  private static synchronized void _loadInstance()
  {
    // Checked again under the lock because another thread may have loaded the instance while this
    // one waited.
    if (_sInstance == null)
    {
      /* Before creating an instance of the default implementation of this
       * class, attempt to load a presumably more specialized implementation
       * of this class provided via a custom service. */
      ServiceLoader<PlatformUtility> loader =
        ServiceLoader.load(PlatformUtility.class);


      Iterator<PlatformUtility> iter = loader.iterator();

      // A registered service provider always takes precedence over the default implementation.
      if (iter.hasNext())
      {
        /* Instantiate the instance using the service class. */
        _sInstance = iter.next();

        // More than one registered provider is treated as a configuration error and reported as
        // ADF-MF-11102.
        if (iter.hasNext())
        {
          String message =
            Utility.getResourceString(ResourceBundleHelper.SHARED_ERROR_BUNDLE,
                                      "ADF-MF-11102",
                                      new Object[] { PlatformUtility.class.getName() });

          if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
          {
            Trace.logSevere(Utility.FrameworkLogger, PlatformUtility.class,
                            "_loadInstance", message);
          }

          throw new AdfException(message, "ERROR");

        }
      }
      else
      {
        /* Retrieve the default implementation. */
        try
        {
          // The default is loaded by name through the context class loader and created with its
          // no-argument constructor. Any failure here, including a failed cast, is reported as
          // ADF-MF-11101.
          Class<?> defClass = Thread.currentThread().getContextClassLoader().loadClass(DEFAULT_IMPL_NAME);
          _sInstance = (PlatformUtility) defClass.newInstance();
        }
        catch (Exception ex)
        {
          String message =
            Utility.getResourceString(ResourceBundleHelper.SHARED_ERROR_BUNDLE,
                                      "ADF-MF-11101",
                                      new Object[] { PlatformUtility.class.getName() });

          if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
          {
            Trace.logSevere(Utility.FrameworkLogger, PlatformUtility.class,
                            "_loadInstance", message);
          }

          throw new AdfException(message, "ERROR");
        }
      }
    }
  }



  /**
   * Load resource from dir.
   * @param s resource name
   * @return InputStream for resource
   */
  abstract InputStream getResourceAsStream(final String s);


  /**
   * Retrieves resources with the given name from the ClassLoader and
   * subclasses.
   * @param s resource name
   * @return Enumeration of URL for resource
   */
  abstract Enumeration<URL> getResources(final String s);


  /**
   * Load resource from disk
   * @param s resource name
   * @return InputStream for resource
   * @throws FileNotFoundException file not found
   */
  abstract InputStream getResourceAsStreamFromDisk(final String s) throws FileNotFoundException;

  /**
   * Loads a class by name.
   * @param classname class name
   * @return The loaded class
   * @throws ClassNotFoundException if class not found
   */
  abstract Class loadClass(String classname) throws ClassNotFoundException;

  /**
   * Get the Data Directory for the application.
   * @return String containing the data directory
   */
  abstract String getDataDir();

  /**
   * Returns the current context.
   *
   * @return The current feature context
   */
  abstract FeatureContext getCurrentFeatureContext();

  /**
   * Actions to do when a thread is started
   */
  abstract void onBackgroundThreadRun();

  /**
   * Invokes a JavaScript function defined in the embedding container.
   * @param featureId The feature ID for the feature to invoke the function in.
   * @param functionName The name of the function to invoke.
   * @param params The function parameters.
   * @return The result of the function call.
   */
  public abstract Object invokeContainerJavaScriptFunction(String featureId, String functionName, Object[] params) throws Throwable;


  abstract boolean isSlidingWindow(String fid);
}
