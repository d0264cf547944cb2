package oracle.adfmf.framework.api;

import android.os.Looper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.adfmf.Container;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.internal.InvokeJavaMethodImpl;
import oracle.adfmf.framework.internal.InvokeJavaScriptFunctionImpl;
import oracle.adfmf.json.JSONArray;
import oracle.adfmf.json.JSONException;
import oracle.adfmf.util.ResourceBundleHelper;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * The AdfmfContainerUtilities class provides various utility methods 
 * typically used in plugins.
 */
public class AdfmfContainerUtilities
{
  /**
   * Returns the filesystem path of the application's files directory.
   * @return filesystem path to document root
   */
  public static String getDocumentRoot()
  {
    if (Utility.FrameworkLogger.isLoggable(Level.FINEST))
    {
      Trace.log(Utility.FrameworkLogger,
                Level.FINEST,
                AdfmfContainerUtilities.class,
                "getDocumentRoot",
                "called");
    }
    
    return Container.getContainer().getApplicationContext().getFilesDir().getAbsolutePath();
  }

  /**
   * Returns the application's external cache directory.
   * @return filesystem path to cache area
   */
  public static String getCacheRoot()
  {
    if (Utility.FrameworkLogger.isLoggable(Level.FINEST))
    {
      Trace.log(Utility.FrameworkLogger,
                Level.FINEST,
                AdfmfContainerUtilities.class,
                "getCacheRoot",
                "called");
    }
    
    // This is the same directory that getTempRoot returns, so cache files and temporary files
    // share one location.
    return Container.getContainer().getApplicationContext().getExternalCacheDir().getAbsolutePath();
  }

  /**
   * Returns the area that can be used for temporary files; this is the
   * application's external cache directory.
   * @return filesystem path to temp area
   */
  public static String getTempRoot()
  {
    if (Utility.FrameworkLogger.isLoggable(Level.FINEST))
    {
      Trace.log(Utility.FrameworkLogger,
                Level.FINEST,
                AdfmfContainerUtilities.class,
                "getTempRoot",
                "called");
    }
    
    // This is the same directory that getCacheRoot returns.
    return Container.getContainer().getApplicationContext().getExternalCacheDir().getAbsolutePath();
  }

  /**
   * Returns the download directory that is used 
   * by the container.
   * @return filesystem path to download area
   */
  public static String getDownloadRoot()
  {
    if (Utility.FrameworkLogger.isLoggable(Level.FINEST))
    {
      Trace.log(Utility.FrameworkLogger,
                Level.FINEST,
                AdfmfContainerUtilities.class,
                "getDownloadRoot",
                "called");
    }
    
    return Utility.getStorageLocations().getDownloadDirectory();
  }

  /**
   * Call a static Java method of a feature.
   * @param featureId feature id where static method can be found
   * @param className the classname where the static method is defined
   * @param methodName the method to call
   * @param params the parameters to pass to the method, as an array in a JSONArray
   * @return the result of the method call
   * @throws Throwable
   */
  public static Object invokeJavaMethod(String featureId, String className, String methodName, JSONArray params) throws Throwable
  {
    // construct a def
    Map<String,Object> def = new HashMap<String, Object>();
    // These keys, including the lowercase "classname", must match the ones read by
    // invokeJavaMethod(Map) and the definition processor.
    def.put("featureId", featureId);
    def.put("classname", className);
    def.put("method", methodName);
    // When there are no parameters the "params" key is left out entirely instead of being mapped
    // to null.
    if(params!=null)
    {
      def.put("params", params);
    }
    return invokeJavaMethod(def);
  }

  /**
   * Call a static Java method of a feature.
   * @param featureId feature id where static method can be found
   * @param className the classname where the static method is defined
   * @param methodName the method to call
   * @param singleParam the single parameter to pass to the method
   * @return the result of the method call
   * @throws Throwable
   */
  public static Object invokeJavaMethod(String featureId, String className, String methodName, Object singleParam) throws Throwable
  {
    JSONArray params = null;
    // A null singleParam means the method is called with no arguments, not with one null argument.
    if(singleParam!=null)
    {
      params = new JSONArray();
      try
      {
        // A JSONException raised while storing the value is rethrown as IllegalArgumentException
        // naming this parameter.
        params.put(0, singleParam);
      }
      catch(JSONException e)
      {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE))
        {
          Trace.log(Utility.FrameworkLogger,
                    Level.FINE,
                    AdfmfContainerUtilities.class,
                    "invokeJavaMethod",
                    e);
        }
        throw new IllegalArgumentException("singleParam");
      }
    }
    return invokeJavaMethod(featureId, className, methodName, params);
  }

  /**
   * Call a static Java method of a feature.
   * @param featureId feature id where static method can be found
   * @param className the classname where the static method is defined
   * @param methodName the method to call
   * @param arrayParams the parameters to pass to the method, as an array
   * @return the result of the method call
   * @throws Throwable
   */
  public static Object invokeJavaMethod(String featureId, String className, String methodName, Object[] arrayParams) throws Throwable
  {
    JSONArray params = null;
    if(arrayParams!=null)
    {
      try
      {
        // Each element is converted in place, so the caller's array is overwritten with the JSON
        // forms. If a later element fails, the earlier elements stay converted and
        // IllegalArgumentException is thrown.
        for (int i=0 ; i<arrayParams.length; i++)
        {
          arrayParams[i] = JSONBeanSerializationHelper.toJSON(arrayParams[i]);
        }
        params = new JSONArray(arrayParams);
      }
      catch(Exception e)
      {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE))
        {
          Trace.log(Utility.FrameworkLogger,
                    Level.FINE,
                    AdfmfContainerUtilities.class,
                    "invokeJavaMethod",
                    e);
        }
        throw new IllegalArgumentException("arrayParams");
      }
    }
    return invokeJavaMethod(featureId, className, methodName, params);
  }

  /**
   * Call a static Java method.  Calling this on the main thread
   * raises an AdfException.
   * 
   * @param structureDef map of keys and values to define the Java method to call
   * @return the results of the call to the static Java method
   * @throws Throwable
   * @see #invokeJavaMethod(String, String, String, JSONArray) 
   * specifies the map keys and values
   */
  public static Object invokeJavaMethod(Map<String, Object> structureDef) throws Throwable
  {
    // Calls made on the Android main thread always throw AdfException here and never reach the
    // definition processor.
    if (Looper.myLooper() == Looper.getMainLooper()) 
    {
      String resourceKey = "ADF-MF-12906";
      if (Utility.FrameworkLogger.isLoggable(Level.FINE))
      {
        Trace.log(Utility.FrameworkLogger,
                  Level.FINE,
                  AdfmfContainerUtilities.class,
                  "invokeJavaMethod",
                  ResourceBundleHelper.AND_ERROR_BUNDLE,
                  resourceKey,
                  new Object[] { structureDef }
                  );
      }
      // The exception carries only featureId, classname and method; params are left out. The FINE
      // log above records the full definition. A null definition yields null.
      Map<String, Object> def = null;
      if(structureDef!=null)
      {
        def = new HashMap<String, Object>();
        def.put("featureId", structureDef.get("featureId"));
        def.put("classname", structureDef.get("classname"));
        def.put("method", structureDef.get("method"));
      }
      throw new AdfException("ERROR",
                             ResourceBundleHelper.AND_ERROR_BUNDLE,
                             resourceKey,
                             new Object[] { def });

    }
    return InvokeJavaMethodImpl.processDefinition(structureDef);
  }

  /**
  * Call a JavaScript function.
  * @param featureId feature id where JavaScript can be found
  * @param javaScriptFunction the javascript function to call
  * @param params the parameters to pass to the method, as an array
  * @return the result of the function call
  * @throws Throwable
  */
  public static Object invokeContainerJavaScriptFunction(String featureId, String javaScriptFunction, Object[] params) throws Throwable
  {
    return InvokeJavaScriptFunctionImpl.invoke(featureId, javaScriptFunction, params);
  }
  
  /**
   * Call a container method.
   * @param featureId the feature id
   * @param className the classname where the static method is defined
   * @param methodName the method to call
   * @param params the parameters to pass to the method, as an array
   * @return the value returned by the "methodName" method
   * @throws Throwable 
   * @see #invokeJavaMethod(String, String, String, Object[])  
   *  specifies the parameters and their supported types
   */
  public static Object invokeContainerMethod(String featureId, String className, String methodName, Object[] params) throws Throwable 
  {
    // Unlike invokeJavaMethod, the elements are not converted with JSONBeanSerializationHelper and
    // there is no main-thread check.
    JSONArray jsonArrParams = (params == null) ? null : new JSONArray(Arrays.asList(params));
    return Utility.invoke(className, methodName, jsonArrParams);
  }
}
