package oracle.adfmf.util;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.adfmf.framework.exception.AdfException;

/**
 * A utility class that provides several other utility methods for dealing with
 * classes. The class also caches class information
 * for frequently accessed classes in the Framework.<br>
 * <br>
 * 
 * <p>
 * <strong>NOTE:</strong> An instance of this class should be obtained by calling
 * {@link #getInstance(Class)}.
 * Do not call the constructor directly.
 * </p>
 */
public final class MafClass
{
  /* =================== Private Members =================== */

  /**
   * Singleton instance cache for this class using {@link Class} as a key.
   */
  private static final Map<Class<?>, SoftReference<MafClass>> _sInstanceCache = 
    new ConcurrentHashMap<Class<?>, SoftReference<MafClass>>();

  /**
   * The class to wrap for wrapped functionality.
   */
  private Class<?> _class;

  /**
   * Cached declared fields map.
   */
  private Map<String,Field> _declaredFieldsMap;

  /**
   * Cached declared methods.
   */
  private Method[] _declaredMethods;
  

  /* ====================================================================== */
  /* ================== Public API Methods                ================== */
  /* ====================================================================== */
  /**
   * Returns an instance of this class for the given class.
   * @param clazz The class to get the instance for.
   * @return This is an instance of this class for the given class.
   */
  public static MafClass getInstance(Class<?> clazz)
  {
    // Entries are soft references, so an idle instance and its cached fields and methods can be
    // reclaimed under memory pressure and rebuilt on the next call. The Class key itself stays
    // strongly held by the map.
    SoftReference<MafClass> ref = _sInstanceCache.get(clazz);
    // Held strongly here, so the instance returned cannot be reclaimed in between.
    MafClass result = (ref == null) ? null : ref.get();
    
    // Lookup and insert are not atomic, so two threads can each build an instance for the same
    // class. The last put replaces the earlier one, and each instance fills its own caches.
    if (result == null)
    {
      result = new MafClass(clazz);
      _sInstanceCache.put(clazz, new SoftReference<MafClass>(result));
    }

    return result;
  }

  /**
   * Returns the class that this instance is wrapping.
   * @return The class that this instance is wrapping.
   */
  public Class<?> getWrappedClass()
  {
    return _class;
  }

  /**
   * Returns the declared field of a case-insensitive match for the given field
   * name using only the fields directly declared on this class.
   * <p>
   * See {@link Class#getDeclaredField(String)} for the alternative to this
   * method that handles the field name in a case-sensitive manner.</p>
   * @param name The name of the field to return in a case-insensitive manner.
   * @return The declared field of the given case-insensitve name or null 
   * if no match is found.
   * @see Class#getDeclaredField(String)
   */
  public Field getCaseInsensitiveDeclaredFieldInClass(String name)
  {
    Field returnValue = null;
    
    // A null name always yields null. So doesFieldExist returns false and isFieldTransient throws
    // NoSuchFieldException with a null message.
    if (name != null)
    {
      Map<String,Field> declaredFieldsMap = _getDeclaredFieldsMap();
    
      /* 1. Attempt exact match, which should be the norm. */
      returnValue = declaredFieldsMap.get(name);
      
      /* 2. Attempt case-insensitive match */
      if (returnValue == null)
      {
        // This runs only when no exact match exists. If fields differ only by case (for example
        // "name" and "Name"), which one is returned follows HashMap order and is unspecified.
        for (Field field : declaredFieldsMap.values())
        {
          if (field.getName().equalsIgnoreCase(name))
          {
            returnValue = field;
            break;
          }
        }
      }
    }

    return returnValue;
  }

  /**
   * Indicates whether the given field in this class is transient or not.
   * The field name is matched in a case-insensitive manner.
   * @param fieldName The name of the field to check if transient.
   * @return True if the field in this class is transient, false otherwise.
   * @throws NoSuchFieldException This exception is thrown if the given field
   * does not exist in this class.
   * @see Modifier#isTransient(int)
   */
  public boolean isFieldTransient(String fieldName) 
    throws NoSuchFieldException
  {
    Field field = getCaseInsensitiveDeclaredFieldInClass(fieldName);
    
    if (field == null)
    {
      throw new NoSuchFieldException(fieldName);
    }
    
    return Modifier.isTransient(field.getModifiers());
  }

  /**
   * Indicates whether the given field in this class is transient or not. This
   * method will not throw an exception if the field does not exist.
   * The field name is matched in a case-insensitive manner.
   * @param fieldName The name of the field to check if transient.
   * @return True if the field in this class is transient, false otherwise.
   * @see Modifier#isTransient(int)
   */
  public boolean isFieldTransientIfExists(String fieldName)
  {
    try
    {
      // The existence check runs first, so the checked exception is not expected here. It is
      // wrapped only to keep this method free of a throws clause.
      return doesFieldExist(fieldName) && isFieldTransient(fieldName);
    }
    catch (NoSuchFieldException e)
    {
      throw new AdfException(e);
    }
  }

  /**
   * Indicates whether the given field exists in this class. The field
   * name is matched in a case-insensitive manner.
   * @param name The name of the field to match.
   * @return True if the field exists in this class in a case-insensitive
   * manner.
   */
  public boolean doesFieldExist(String name)
  {
    return getCaseInsensitiveDeclaredFieldInClass(name) != null;
  }

  /**
   * Indicates whether the given method exists in this class and any of its 
   * non-interface super classes or not.
   * @param methodName The name of the method to match.
   * @param methodParams An array of formal parameter Classes or null to match
   * a method on this class that has no parameters.
   * @return True if the method is found, false otherwise.
   */
  public boolean doesMethodExist(String methodName, Class<?>[] methodParams)
  {
    return getMethodIfExists(methodName, methodParams) != null;
  }

  /**
   * Retrieves the method of the given signature in this class or any of its
   * non-interface super classes. If the parameter values are null, a method
   * that takes no parameters will be sought.
   * @param methodName The name of the method to match.
   * @param methodParams An array of formal parameter Classes or null to match
   * a method on this class that has no parameters.
   * @return The method or null if none is found.
   */
  public Method getMethodIfExists(String methodName, Class<?>[] methodParams)
  {
    Method returnValue = null;

    // These are only the methods declared directly on this class, of any visibility. Inherited
    // ones are reached through the superclass recursion below.
    for (Method method : _getDeclaredMethods())
    {
      // A null methodName throws NullPointerException.
      if (methodName.equals(method.getName()))
      {
        int methodParamCount = method.getParameterTypes().length;

        // A null array matches a no-argument method here. An empty array matches the same method
        // through the length check below.
        if (methodParams == null && methodParamCount == 0)
        {
          returnValue = method;
          break;
        }
        else if (methodParams != null &&
                 methodParams.length == methodParamCount)
        {
          /* Continue to match the parameter types to the parameters of the
           * method.
           */
          boolean match = true;
          int i = 0;
          
          for (Class<?> pType : method.getParameterTypes())
          {
            /* check to see if it is possible to assign the second object to
             * the first */
            if (!pType.isAssignableFrom(methodParams[i++]))
            {
              match = false;
              break;
            }
          }
          
          if (match) 
          {
            returnValue = method;
            break;
          }
        }
      }
    }

    // The walk stops at Object and at interfaces, and implemented interfaces are never searched.
    // So an interface default method is found only when the lookup starts on that interface.
    if (returnValue == null && 
        !_class.isInterface() &&
        !Object.class.equals(_class))
    {
      MafClass superClassMaf = MafClass.getInstance(_class.getSuperclass());
      
      returnValue = 
        superClassMaf.getMethodIfExists(methodName, methodParams);
    }
    
    return returnValue;
  }

  /* ====================================================================== */
  /* =================== Private Methods                ================== */
  /* ====================================================================== */
  private MafClass(Class<?> clazz)
  {
    super();

    _class = clazz;
  }

  /**
   * Synchronized so the map is built once per instance. After that it is only read.
   */
  private synchronized Map<String,Field> _getDeclaredFieldsMap()
  {
    if (_declaredFieldsMap == null)
    {
      Field[] fields = _class.getDeclaredFields();
      
      // With load factor 1.0 and capacity equal to the field count, filling never rehashes. For
      // example, 5 fields give an 8-slot table with a threshold of 8.
      _declaredFieldsMap = new HashMap<String,Field>(fields.length, 1.0f);
      
      for (Field field : fields)
      {
        _declaredFieldsMap.put(field.getName(), field);
      }
    }
    
    return _declaredFieldsMap;
  }
  
  private synchronized Method[] _getDeclaredMethods()
  {
    if (_declaredMethods == null)
    {
      // The same cached array is returned to every caller, so it must not be modified.
      _declaredMethods = _class.getDeclaredMethods();
    }
    
    return _declaredMethods;
  }
}
