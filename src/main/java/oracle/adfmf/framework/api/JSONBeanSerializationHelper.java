/*
 * Converts between plain Java values and org.json values by recursion. toJSON walks arrays,
 * collections, maps and getter-based beans down to strings, booleans, numbers and JSON values,
 * writing JSONObject.NULL wherever it must store a null. fromJSON goes the other way, guided by a
 * target class. It narrows numbers and builds arrays, lists, maps and beans, using no-argument
 * constructors and setters for beans, and returns anything else unchanged. Both derive bean
 * property names through _property.
 */
package oracle.adfmf.framework.api;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.adfmf.json.JSONArray;
import oracle.adfmf.util.MafClass;

import org.json.JSONObject;

/**
 * Turns Java values and beans into JSON values and back.
 */
public final class JSONBeanSerializationHelper
{
  private JSONBeanSerializationHelper()
  {
  }

  /**
   * null, strings, booleans, numbers and JSON values stay; arrays and collections become
   * JSONArrays, maps JSONObjects, and beans JSONObjects of their getter properties, leaving out
   * the properties whose field is transient.
   * @param o the value
   * @return its JSON form
   * @throws Exception if a getter fails
   */
  public static Object toJSON(Object o) throws Exception
  {
    if (o == null || o instanceof String || o instanceof Boolean || o instanceof Number ||
        o instanceof JSONObject || o instanceof org.json.JSONArray || o == JSONObject.NULL)
    {
      return o;
    }
    if (o.getClass().isArray() || o instanceof Collection)
    {
      JSONArray result = new JSONArray();
      // Collections are copied to an array once; other arrays, primitive ones included, are read
      // by reflection, which boxes each element. Example: int[]{1, 2} gives [1,2].
      Object[] items = o instanceof Collection ? ((Collection) o).toArray() : null;
      int length = items != null ? items.length : Array.getLength(o);
      for (int i = 0; i < length; i++)
      {
        result.put(i, _orNull(toJSON(items != null ? items[i] : Array.get(o, i))));
      }
      return result;
    }
    JSONObject result = new JSONObject();
    if (o instanceof Map)
    {
      for (Map.Entry e : ((Map<?, ?>) o).entrySet())
      {
        // Keys become strings through String.valueOf, so keys 1 and "1" collide and only one entry
        // survives.
        result.put(String.valueOf(e.getKey()), _orNull(toJSON(e.getValue())));
      }
      return result;
    }
    MafClass mafClass = MafClass.getInstance(o.getClass());
    // getMethods includes inherited public methods, so getClass yields a property named class,
    // which is excluded below.
    for (Method m : o.getClass().getMethods())
    {
      String property = _property(m, "get", 0);
      // An is-accessor counts only when it returns boolean or Boolean.
      if (property == null && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class))
      {
        property = _property(m, "is", 0);
      }
      if (property != null && !"class".equals(property) && !mafClass.isFieldTransientIfExists(property))
      {
        result.put(property, _orNull(toJSON(m.invoke(o))));
      }
    }
    return result;
  }

  /**
   * Turns a JSON value into a value of the given type: numbers into the declared number type,
   * JSONArrays into arrays or lists, JSONObjects into maps or beans (through their setters),
   * JSONObject.NULL into null.
   * @param type the type wanted
   * @param value the JSON value
   * @return the value
   * @throws Exception if a bean cannot be made
   */
  public static Object fromJSON(Class type, Object value) throws Exception
  {
    if (value == null || value == JSONObject.NULL)
    {
      return null;
    }
    if (value instanceof Number)
    {
      Number n = (Number) value;
      // Narrowing follows the Number methods: 3.9 for int.class gives 3. For a target outside
      // these types, the number is returned unchanged.
      if (type == int.class || type == Integer.class)
        return n.intValue();
      if (type == long.class || type == Long.class)
        return n.longValue();
      if (type == double.class || type == Double.class)
        return n.doubleValue();
      if (type == float.class || type == Float.class)
        return n.floatValue();
      if (type == short.class || type == Short.class)
        return n.shortValue();
      if (type == byte.class || type == Byte.class)
        return n.byteValue();
      return value;
    }
    // The isInstance test returns a JSONArray as it is when the target is Object, so nested arrays
    // and objects converted for Object stay JSON values.
    if (value instanceof org.json.JSONArray && !type.isInstance(value))
    {
      org.json.JSONArray array = (org.json.JSONArray) value;
      // A non-array target such as List gets an ArrayList of elements converted for Object, which
      // turns only JSONObject.NULL into null. Example: type int[] with [1,2] gives int[]{1, 2},
      // each Integer unboxed by Array.set.
      Class component = type.isArray() ? type.getComponentType() : Object.class;
      if (!type.isArray())
      {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++)
        {
          list.add(fromJSON(component, array.get(i)));
        }
        return list;
      }
      Object result = Array.newInstance(component, array.length());
      for (int i = 0; i < array.length(); i++)
      {
        Array.set(result, i, fromJSON(component, array.get(i)));
      }
      return result;
    }
    if (value instanceof JSONObject && !type.isInstance(value))
    {
      JSONObject json = (JSONObject) value;
      // A map target gets a HashMap whose values are converted for Object, so nested JSON values
      // stay as they are.
      if (Map.class.isAssignableFrom(type))
      {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); )
        {
          String key = keys.next();
          map.put(key, fromJSON(Object.class, json.get(key)));
        }
        return map;
      }
      // The bean needs an accessible no-argument constructor; only setters whose property is a key
      // in the JSON are called, so other properties keep their constructed values.
      Object bean = type.getDeclaredConstructor().newInstance();
      for (Method m : type.getMethods())
      {
        String property = _property(m, "set", 1);
        if (property != null && json.has(property))
        {
          m.invoke(bean, fromJSON(m.getParameterTypes()[0], json.get(property)));
        }
      }
      return bean;
    }
    return value;
  }

  /**
   * @return the property a public instance accessor with that prefix and parameter count names,
   * or null
   */
  private static String _property(Method m, String prefix, int parameterCount)
  {
    String name = m.getName();
    if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != parameterCount ||
        !name.startsWith(prefix) || name.length() == prefix.length())
    {
      return null;
    }
    // Lower-cases only the first letter after the prefix: getFirstName gives firstName and getURL
    // gives uRL, while a bare get was already rejected by the length check.
    return Character.toLowerCase(name.charAt(prefix.length())) + name.substring(prefix.length() + 1);
  }

  private static Object _orNull(Object o)
  {
    return o == null ? JSONObject.NULL : o;
  }
}
