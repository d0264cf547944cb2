/*
 * Subclasses org.json's array so that put(int, Object) errors surface as this package's
 * JSONException and chained calls keep this type.
 */
package oracle.adfmf.json;

import java.util.Collection;

/**
 * The framework's JSON array: Android's org.json one, whose errors are this package's
 * JSONException.
 */
public class JSONArray
  extends org.json.JSONArray
{
  /**
   * Creates an empty array.
   */
  public JSONArray()
  {
    super();
  }

  /**
   * @param array a Java array whose elements are copied
   * @throws org.json.JSONException if array is not an array
   */
  public JSONArray(Object array) throws org.json.JSONException
  {
    super(array);
  }

  /**
   * @param collection the elements to copy
   */
  public JSONArray(Collection collection)
  {
    super(collection);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public JSONArray put(int index, Object value) throws JSONException
  {
    try
    {
      super.put(index, value);
      return this;
    }
    catch (org.json.JSONException e)
    {
      // Only the message carries over into the new exception.
      throw new JSONException(e.getMessage());
    }
  }
}
