/*
 * A JSONException in the framework's package; code catching org.json.JSONException still catches
 * it, since it is a subclass.
 */
package oracle.adfmf.json;

/**
 * The framework's JSON error: Android's org.json one, under the framework's package.
 */
public class JSONException
  extends org.json.JSONException
{
  private static final long serialVersionUID = 1L;

  /**
   * @param message the message
   */
  public JSONException(String message)
  {
    super(message);
  }
}
