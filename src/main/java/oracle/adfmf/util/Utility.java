/*
 * Static helpers used across the framework: localized messages, null-safe string checks, UTF-8 and
 * locale-independent conversions, the app's persistent AES key, the download directory and
 * reflective calls of static methods with JSON arguments. Most of the remaining methods forward to
 * the PlatformUtility singleton, so callers depend only on this class. getSecretKey and invoke
 * both rely on getDataDir and loadClass from that singleton.
 */
package oracle.adfmf.util;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import oracle.adfmf.Container;
import oracle.adfmf.framework.ApplicationInformation;
import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.FeatureContextManager;
import oracle.adfmf.framework.api.JSONBeanSerializationHelper;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.json.JSONArray;

/**
 * Static helpers shared by the framework.
 */
public final class Utility
{
  /**
   * The framework's logger.
   */
  public static final Logger FrameworkLogger = Logger.getLogger(Loggers.Framework.getJavaName());

  /**
   * The logger that performance monitor observations are reported to.
   */
  public static final Logger PerformanceMonitorObservationsReported =
    Logger.getLogger("oracle.maf.performance.monitor.observations.reported");

  /**
   * The file, in the app's data directory, that keeps the app's AES key.
   */
  private static final String SECRET_KEY_FILE = "adfmf_secret.key";

  /**
   * Not instantiable; every member is static.
   */
  private Utility()
  {
  }

  /**
   * @param bundle the resource bundle's base name
   * @param key the message key
   * @return the message
   */
  public static String getResourceString(String bundle, String key)
  {
    // Uses the default locale; a missing bundle or key throws MissingResourceException from
    // ResourceBundle.
    return ResourceBundle.getBundle(bundle).getString(key);
  }

  /**
   * @param bundle the resource bundle's base name
   * @param key the message key
   * @param params the message parameters ({0}, {1} ...)
   * @return the formatted message
   */
  public static String getResourceString(String bundle, String key, Object[] params)
  {
    // Example: a message "Hello {0}" with params {"x"} gives "Hello x"; MessageFormat also treats
    // single quotes as escape characters.
    return MessageFormat.format(getResourceString(bundle, key), params);
  }

  /**
   * @param s a string
   * @return true if s is null or empty
   */
  public static boolean isEmpty(String s)
  {
    return s == null || s.length() == 0;
  }

  /**
   * @param s a string
   * @return true if s has at least one character
   */
  public static boolean isNotEmpty(String s)
  {
    return !isEmpty(s);
  }

  /**
   * @param s a string
   * @return s in lower case, whatever the default locale
   */
  public static String toLowerCase(String s)
  {
    // Locale.ROOT keeps results stable: under a Turkish default locale, "I" would otherwise become
    // a dotless i.
    return s.toLowerCase(Locale.ROOT);
  }

  /**
   * @param s a string
   * @return its UTF-8 bytes
   */
  public static byte[] stringToBytes(String s)
  {
    return s.getBytes(StandardCharsets.UTF_8);
  }

  /**
   * @param b UTF-8 bytes
   * @return the string they encode
   */
  public static String bytesToString(byte[] b)
  {
    // With stringToBytes this round-trips any string; bytes that are not valid UTF-8 come back as
    // replacement characters.
    return new String(b, StandardCharsets.UTF_8);
  }

  /**
   * Returns the app's AES key. It is made on first use and kept in the app's private storage,
   * so data encrypted before a restart still decrypts.
   * @return the key
   */
  public static synchronized SecretKey getSecretKey()
  {
    // Synchronized so that two first calls cannot both generate a key and write different ones to
    // the same file.
    File file = new File(getDataDir(), SECRET_KEY_FILE);
    try
    {
      if (!file.exists())
      {
        // Only when no key file exists is a 256-bit AES key generated and its raw bytes written;
        // they are then read back below, as on every later call.
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        try (FileOutputStream out = new FileOutputStream(file))
        {
          out.write(generator.generateKey().getEncoded());
        }
      }
      // The file's bytes are the key itself. The first call also takes this path, so every call
      // builds its key the same way.
      return new SecretKeySpec(Files.readAllBytes(file.toPath()), "AES");
    }
    catch (Exception e)
    {
      // Any failure, from key generation to file I/O, is wrapped in AdfException, which is
      // unchecked because the method declares nothing.
      throw new AdfException(e);
    }
  }

  /**
   * @return the container's storage locations
   */
  public static StorageLocations getStorageLocations()
  {
    // The downloads folder under the app's external files area, returned as a path string.
    File downloads = Container.getContainer().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    return new StorageLocations(downloads.getAbsolutePath());
  }

  /**
   * Calls the public static method of the given name and parameter count.
   * @param className the class
   * @param methodName the method
   * @param params the arguments as JSON values
   * @return the method's result
   * @throws Throwable the method's own exception, or a reflection error
   */
  public static Object invoke(String className, String methodName, JSONArray params)
    throws Throwable
  {
    // A null params array counts as no arguments.
    int count = params == null ? 0 : params.length();
    // getMethods lists only public methods, inherited ones included. The first static method with
    // a matching name and argument count wins, so between overloads with the same count the
    // reflection order decides, not the argument types.
    for (Method m : loadClass(className).getMethods())
    {
      Class<?>[] types = m.getParameterTypes();
      if (m.getName().equals(methodName) && Modifier.isStatic(m.getModifiers()) &&
          types.length == count)
      {
        Object[] args = new Object[count];
        for (int i = 0; i < count; i++)
        {
          // Each JSON value is converted to the declared parameter type at the same position.
          // Example: for count 2, params.get(0) becomes a types[0] value and params.get(1) a
          // types[1] value.
          args[i] = JSONBeanSerializationHelper.fromJSON(types[i], params.get(i));
        }
        try
        {
          return m.invoke(null, args);
        }
        catch (InvocationTargetException e)
        {
          // Unwraps the invoked method's own exception, so callers see it rather than the
          // reflection wrapper.
          throw e.getCause();
        }
      }
    }
    // Reached only when nothing matches; the message reads like "a.B.m with 2 parameters".
    throw new NoSuchMethodException(className + "." + methodName + " with " + count + " parameters");
  }

  /**
   * @param fid a feature id
   * @return true if it is the application's springboard feature
   */
  public static boolean isSpringboardFeature(String fid)
  {
    FeatureContextManager fcm = FeatureContextManager.getInstance();
    ApplicationInformation ainfo = fcm == null ? null : fcm.getApplicationInformation();
    // Gives false rather than an exception when the manager or its application information is not
    // yet set, or when no springboard is named.
    return ainfo != null && ainfo.getSpringboard() != null && ainfo.getSpringboard().equals(fid);
  }

  /** @see PlatformUtility#getResourceAsStream(String) */
  public static InputStream getResourceAsStream(String s)
  {
    // This method and every one after it forwards to the PlatformUtility singleton and adds
    // nothing of its own.
    return PlatformUtility.getInstance().getResourceAsStream(s);
  }

  /** @see PlatformUtility#getResources(String) */
  public static Enumeration<URL> getResources(String s)
  {
    return PlatformUtility.getInstance().getResources(s);
  }

  /** @see PlatformUtility#getResourceAsStreamFromDisk(String) */
  public static InputStream getResourceAsStreamFromDisk(String s) throws FileNotFoundException
  {
    return PlatformUtility.getInstance().getResourceAsStreamFromDisk(s);
  }

  /** @see PlatformUtility#loadClass(String) */
  public static Class loadClass(String classname) throws ClassNotFoundException
  {
    return PlatformUtility.getInstance().loadClass(classname);
  }

  /** @see PlatformUtility#getDataDir() */
  public static String getDataDir()
  {
    return PlatformUtility.getInstance().getDataDir();
  }

  /** @see PlatformUtility#getCurrentFeatureContext() */
  public static FeatureContext getCurrentFeatureContext()
  {
    return PlatformUtility.getInstance().getCurrentFeatureContext();
  }

  /** @see PlatformUtility#onBackgroundThreadRun() */
  public static void onBackgroundThreadRun()
  {
    PlatformUtility.getInstance().onBackgroundThreadRun();
  }

  /** @see PlatformUtility#invokeContainerJavaScriptFunction(String, String, Object[]) */
  public static Object invokeContainerJavaScriptFunction(String featureId, String functionName,
                                                         Object[] params) throws Throwable
  {
    return PlatformUtility.getInstance().invokeContainerJavaScriptFunction(featureId, functionName, params);
  }

  /** @see PlatformUtility#isSlidingWindow(String) */
  public static boolean isSlidingWindow(String fid)
  {
    return PlatformUtility.getInstance().isSlidingWindow(fid);
  }
}
