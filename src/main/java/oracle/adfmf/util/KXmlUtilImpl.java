/*
 * Reads XML by moving an XmlPullParser forward one event at a time, and is the class KXmlUtil
 * loads by name when ServiceLoader finds no implementation. The list and map readers collect
 * attribute values from matching entry tags until their container's end tag. The loadFromXml
 * methods create the target class by reflection and feed it the current start tag's attributes,
 * then each child start tag and text event, through the KXmlParsableElement callbacks; the stream
 * variant first opens a parser and skips to the first start tag. Parser and reflection failures
 * are rethrown as RuntimeException.
 */
package oracle.adfmf.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Helper utilities for using XmlPullParsers.
 */
public final class KXmlUtilImpl extends KXmlUtil
{
  
  /**
   * Iterate over the listElement, putting the listEntryElement.getAttibute(valueName)
   * into the result list.
   */
  public List loadXmlIntoList(XmlPullParser xpp,
                              String listElement,
                              String listEntryElement,
                              String valueName)
  {
    String currentName;
    int currentEvent;
    
    // Reads the start position without moving; if the parser is not on a START_TAG named
    // listElement, an empty list is returned and the parser stays where it was.
    try
    {
      currentName = xpp.getName();
      currentEvent = xpp.getEventType();
    }
    catch (Exception e)
    {
      String errorMessage = "KXmlUtil.loadFromXml: " + e.getClass().getName() + "; " + e.getMessage();       
      throw new RuntimeException(errorMessage);
    }
    
    List result = new ArrayList();
    // The event is tested first, so a null name on non-tag events is never dereferenced.
    if (currentEvent == XmlPullParser.START_TAG && currentName.equals(listElement))
    {
      do
      {
        try
        {
          // Advances before inspecting, so the list's own start tag is not taken as an entry;
          // entry end tags and other names keep the loop going until listElement closes.
          xpp.next();
          currentName = xpp.getName();
          currentEvent = xpp.getEventType();
        }
        catch (Exception e)
        {
          String errorMessage = "KXmlUtil.loadFromXml: " + e.getClass().getName() + "; " + e.getMessage();       
          throw new RuntimeException(errorMessage);
        }

        switch (currentEvent)
        {
        case XmlPullParser.START_TAG:
          if (listEntryElement.equals(currentName))
          { 
            // A missing attribute adds null. Example: <l><e v="a"/><e/></l> with listElement l,
            // entry e and valueName v gives [a, null].
            String entry = xpp.getAttributeValue(null,valueName);
            result.add(entry);
          }
          break;              
        }
      } while (currentEvent != XmlPullParser.END_TAG || !currentName.equals(listElement));
    }
    return result;
  }

  /**
   * Iterate over the mapElement, putting the key value pairs of the mapEntryElement-s
   * into the result map.
   */
  public Map loadXmlIntoMap(XmlPullParser xpp, String mapElement,
                            String mapEntryElement, String keyName,
                            String valueName)
  {
    String currentName;
    int currentEvent;
    // A later entry with an existing key overwrites the earlier one; a missing key or value
    // attribute is stored as null.
    Map result = new HashMap();
    // There is no start check here: the first next() steps past the current event, so the caller
    // positions the parser on the mapElement start tag.
    do
    {
      try
      {
        xpp.next();
        currentName = xpp.getName();
        currentEvent = xpp.getEventType();
      }
      catch (Exception e)
      {
        String errorMessage = "KXmlUtil.loadFromXml: " + e.getClass().getName() + "; " + e.getMessage();       
        throw new RuntimeException(errorMessage);
      }

      switch (currentEvent)
      {
      case XmlPullParser.START_TAG:
        if (mapEntryElement.equals(currentName))
        { 
            String key = xpp.getAttributeValue(null,keyName); 
            String value = xpp.getAttributeValue(null,valueName); 
          result.put(key,value);            
        }
        break;
      }
    } while (currentEvent != XmlPullParser.END_TAG || !currentName.equals(mapElement));
    return result;
  }

  
  
  /**
   * Iterates over the parsers' current element using child start/end events to
   * create new objects to give to the elementType.
   * @param xpp The xml stream, positioned on a start tag
   * @param elementType The class of objects contained in the stream.
   * @return an instance of elementType.
   */
  public Object loadFromXml(XmlPullParser xpp, Class elementType)
  {
    String currentName;
    int currentEvent;
    
    try
    {
      currentName = xpp.getName();
      currentEvent = xpp.getEventType();
    }
    catch (Exception e)
    {
      String errorMessage = "KXmlUtil.loadFromXml: " + e.getClass().getName() + "; " + e.getMessage();       
      throw new RuntimeException(errorMessage);
    }
    
    KXmlParsableElement result;
    try
    {
      // newInstance needs an accessible no-argument constructor; the cast fails, and is reported
      // separately, if elementType does not implement KXmlParsableElement.
      result = (KXmlParsableElement) elementType.newInstance();
    }
    catch (java.lang.InstantiationException ie)
    {
      String errorMessage = "KXmlUtil.loadFromXml: Unable to create elementType - " + elementType.getName();
      throw new RuntimeException(errorMessage);
    }
    catch (java.lang.IllegalAccessException iae)
    {
      String errorMessage = "KXmlUtil.loadFromXml: Unable to create elementType - " + elementType.getName();
      throw new RuntimeException(errorMessage);
    }
    catch (java.lang.ClassCastException cce)
    {
      String errorMessage = "KXmlUtil.loadFromXml: Unable to cast elementType - " + elementType.getName() + " to KXmlParsableElement";
      throw new RuntimeException(errorMessage);
    }

    try
    {
      // Attributes are read while the parser is still on the element's own start tag, before the
      // first next().
      result.parseAttributes(xpp);
      
      // The loop ends at the first END_TAG event it meets, whatever its name, so parseChild must
      // consume each child up to its end tag; a child end tag reaching this loop ends the element
      // early.
      do
      {
        xpp.next();
        currentName = xpp.getName();
        currentEvent = xpp.getEventType();

        switch (currentEvent)
        {
        case XmlPullParser.START_TAG:
          result.parseChild(xpp);
          break;
        case XmlPullParser.TEXT:
          result.parseText(xpp);
          break;
        }
      } while (currentEvent != XmlPullParser.END_TAG || !currentName.equals(currentName));
    }
    catch (Exception e)
    {
      // The new exception carries no cause, so only the original class name and message survive.
      String errorMessage = "KXmlUtil.loadFromXml: " + e.getClass().getName() + "; " + e.getMessage();      
      throw new RuntimeException(errorMessage);        
    }

    return result;
  }
  
  /**
   * Checks the parser is on a start tag with the given element name
   * and then  iterates over the parsers' current element using child
   * start/end events to
   * create new objects to give to the elementType.
   * @param xpp The xml stream, positioned on a start tag
   * @param elementType The class of objects contained in the stream.
   * @param elementNameExpected The name of the element the parser must be on to start with
   * @return an instance of elementType.
   */
  
  public Object loadFromXml(XmlPullParser xpp, Class elementType,
                            String elementNameExpected)
  {
    String currentName;
    int currentEvent;
    
    try
    {
      currentName = xpp.getName();
      currentEvent = xpp.getEventType();
    }
    catch (Exception e)
    {
      String errorMessage = "KXmlUtil.loadFromXml: " + e.getClass().getName() + "; " + e.getMessage();       
      throw new RuntimeException(errorMessage);
    }
    
    // On non-tag events getName() is null, so the check fails and reports null as the unexpected
    // element; it runs before any instance is created.
    if (! elementNameExpected.equals(currentName))
    {
      throw new IllegalArgumentException ("KXmlUtil.loadFromXml - Unexpected element - " + currentName + ", expected - " + elementNameExpected);
    }
    
    KXmlParsableElement result;
    try
    {
      result = (KXmlParsableElement) elementType.newInstance();
    }
    catch (java.lang.InstantiationException ie)
    {
      String errorMessage = "KXmlUtil.loadFromXml: Unable to create elementType - " + elementType.getName();
      throw new RuntimeException(errorMessage);
    }
    catch (java.lang.IllegalAccessException iae)
    {
      String errorMessage = "KXmlUtil.loadFromXml: Unable to create elementType - " + elementType.getName();
      throw new RuntimeException(errorMessage);
    }
    catch (java.lang.ClassCastException cce)
    {
      String errorMessage = "KXmlUtil.loadFromXml: Unable to cast elementType - " + elementType.getName() + " to KXmlParsableElement";
      throw new RuntimeException(errorMessage);
    }

    try
    {
      result.parseAttributes(xpp);
      
      // Stops only at an END_TAG named elementNameExpected, stepping over other end tags; a nested
      // element of the same name must still be consumed by parseChild.
      do
      {
        xpp.next();
        currentName = xpp.getName();
        currentEvent = xpp.getEventType();

        switch (currentEvent)
        {
        case XmlPullParser.START_TAG:
          result.parseChild(xpp);
          break;
        case XmlPullParser.TEXT:
          result.parseText(xpp);
          break;
        }
      } while (currentEvent != XmlPullParser.END_TAG || !currentName.equals(elementNameExpected));
    }
    catch (Exception e)
    {
      String errorMessage = "KXmlUtil.loadFromXml: " + e.getClass().getName() + "; " + e.getMessage();       
      throw new RuntimeException(errorMessage);        
    }

    return result;
  }

  /* (non-Javadoc)
   * @see oracle.adfmf.util.KXmlUtil#loadFromXml(java.io.InputStream, java.lang.Class, java.lang.String)
   */
  public Object loadFromXml(InputStream is, Class rootElementType, String rootElementName)
  {
    // Namespace processing defaults to on.
    return loadFromXml(is, rootElementType, rootElementName, true);  
  }
  
  /* (non-Javadoc)
  * @see oracle.adfmf.util.KXmlUtil#loadFromXml(java.io.InputStream, java.lang.Class, java.lang.String, boolean)
  */
  public Object loadFromXml(InputStream is, Class rootElementType, String rootElementName, boolean namespaceAware)
  {
    try
    {
      Object result = null;

      // A null stream yields null without creating a parser.
      if (is != null)
      {
        XmlPullParser xpp =
          XmlPullParserFactory.newInstance().newPullParser();
        // The feature is set before input is attached, as the pull parser requires.
        xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, namespaceAware);
        // The reader is fixed to UTF-8, so bytes are decoded that way whatever the document
        // declares.
        xpp.setInput(new InputStreamReader(is,"UTF-8"));

        boolean foundRoot = false;
        // Skips the document start and other events until the first START_TAG, which must be named
        // rootElementName or the IllegalArgumentException is rethrown by the catch below; a
        // document that ends first returns null.
        while (!foundRoot)
        {
          if (xpp.getEventType() == XmlPullParser.START_TAG)
          {
            result =
                loadFromXml(xpp, rootElementType, rootElementName);

            foundRoot = true;
          }

          if (!foundRoot)
          {
            xpp.next();

            if (xpp.getEventType() == XmlPullParser.END_DOCUMENT)
            {
              break;
            }
          }
        }
      }
      return result;
    }
    catch (Exception e)
    {
      // Also wraps RuntimeExceptions from the nested loadFromXml, so their message gains a second
      // prefix.
      String errorMessage = "KXmlUtil.loadFromXml: " + e.getClass().getName() + "; " + e.getMessage();       
      throw new RuntimeException(errorMessage);
    }    
  }
  
  public boolean getAttributeValueAsBoolean(XmlPullParser xmlPullParser,
                                            String namespace, String name,
                                            boolean defaultValue)
  {
    // Only "true" or "false" after Utility.toLowerCase change the result; anything else, or a
    // missing attribute, returns defaultValue. Example: "yes" with defaultValue false gives false.
    boolean value = defaultValue;
    String  intermediate = xmlPullParser.getAttributeValue(namespace, name);
    
    if (intermediate != null)
    {
      intermediate = Utility.toLowerCase(intermediate);
      if (intermediate.equals("true"))
      {
        value = true;
      }
      else if (intermediate.equals("false"))
      {
        value = false;
      }
    }

    return value;
  }
}
