/*
 * Thin wrappers over Logger.logp that pass the calling class's name and a method name explicitly,
 * so each record carries that source instead of one the logger infers. The overloads take a plain
 * message, a message with parameters, a throwable, or a bundle key; logSevere is a shortcut at
 * SEVERE.
 */
package oracle.adfmf.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.adfmf.util.Utility;

/**
 * Writes the framework's log records, naming the class and method they come from.
 */
public final class Trace
{
  private Trace()
  {
  }

  /**
   * Logs a message.
   * @param logger the logger
   * @param level the level
   * @param clazz the class logging
   * @param method the method logging
   * @param message the message
   */
  public static void log(Logger logger, Level level, Class clazz, String method, String message)
  {
    logger.logp(level, clazz.getName(), method, message);
  }

  /**
   * Logs a message with parameters ({0}, {1} ...).
   * @param logger the logger
   * @param level the level
   * @param clazz the class logging
   * @param method the method logging
   * @param message the message
   * @param params the message parameters
   */
  public static void log(Logger logger, Level level, Class clazz, String method, String message,
                         Object[] params)
  {
    // The parameters stay on the record and are filled into {0}, {1} ... by the handler's
    // formatter, not here.
    logger.logp(level, clazz.getName(), method, message, params);
  }

  /**
   * Logs an exception.
   * @param logger the logger
   * @param level the level
   * @param clazz the class logging
   * @param method the method logging
   * @param t the exception
   */
  public static void log(Logger logger, Level level, Class clazz, String method, Throwable t)
  {
    // String.valueOf turns a null exception message into the text "null", and the throwable
    // travels on the record.
    logger.logp(level, clazz.getName(), method, String.valueOf(t.getMessage()), t);
  }

  /**
   * Logs a message read from a resource bundle.
   * @param logger the logger
   * @param level the level
   * @param clazz the class logging
   * @param method the method logging
   * @param bundle the resource bundle's base name
   * @param key the message key
   * @param params the message parameters
   */
  public static void log(Logger logger, Level level, Class clazz, String method, String bundle,
                         String key, Object[] params)
  {
    // Checked first so the bundle lookup and formatting are skipped when the level is off; as a
    // result, a missing key throws only when the level is loggable.
    if (logger.isLoggable(level))
    {
      logger.logp(level, clazz.getName(), method, Utility.getResourceString(bundle, key, params));
    }
  }

  /**
   * Logs a message at SEVERE.
   * @param logger the logger
   * @param clazz the class logging
   * @param method the method logging
   * @param message the message
   */
  public static void logSevere(Logger logger, Class clazz, String method, String message)
  {
    log(logger, Level.SEVERE, clazz, method, message);
  }
}
