/*
 * Carries a severity string alongside the message of an unchecked framework error.
 */
package oracle.adfmf.framework.exception;

import oracle.adfmf.util.Utility;

/**
 * The unchecked exception the framework reports its errors with.
 */
public class AdfException
  extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  /**
   * The severity of the error, such as "ERROR".
   */
  private final String _severity;

  /**
   * Wraps another exception.
   * @param cause the exception to wrap
   */
  public AdfException(Throwable cause)
  {
    super(cause);
    // A wrapped exception always gets the severity ERROR.
    _severity = "ERROR";
  }

  /**
   * @param message the message
   * @param severity the severity
   */
  public AdfException(String message, String severity)
  {
    super(message);
    _severity = severity;
  }

  /**
   * The message is read from a resource bundle.
   * @param severity the severity
   * @param bundle the resource bundle's base name
   * @param key the message key
   * @param params the message parameters
   */
  public AdfException(String severity, String bundle, String key, Object[] params)
  {
    // Note the argument order: severity comes first here but second in the two-string constructor.
    // The message is resolved once, when the exception is built.
    this(Utility.getResourceString(bundle, key, params), severity);
  }

  /**
   * @return the severity
   */
  public String getSeverity()
  {
    return _severity;
  }
}
