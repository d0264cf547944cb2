package oracle.adfmf.util;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.logging.Level;

import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.logging.Trace;

import org.xmlpull.v1.XmlPullParser;

/**
 * Helper utilities for using XmlPullParsers.
 */
public abstract class KXmlUtil
{
  /**
   * Fallback implementation, loaded by name when ServiceLoader finds no provider.
   */
  private static final String DEFAULT_IMPL_NAME = "oracle.adfmf.util.KXmlUtilImpl";
  
  /**
   * Interface for objects which correspond to xml elements.
   */
  public static interface KXmlParsableElement
  {
    /**
     * Called with the parser's current position on a START_TAG event.
     * Implementations should handle attributes.
     */
    public void parseAttributes(XmlPullParser xpp);

    /** 
     * Called with the parser's current position on the start tag of a contained element.
     * Implementations should handle child elements.  Moves the parser position to match the end tag.
     */
    public void parseChild(XmlPullParser xpp);
    
    /** 
     * Called when the parser encounters a character data event.
     */
    public void parseText(XmlPullParser xpp);
  };

  protected KXmlUtil()
  {
  }
  
  /**
   * Static factory method that returns a KXmlUtil object for loading
   * xml.
   * @return KXmlUtil
   */
  public static final KXmlUtil getInstance()
  {
    // This is the unsynchronized fast path. _sInstance is volatile, and _loadInstance checks again
    // under the class lock, so only one instance is created.
    if (_sInstance == null)
      _loadInstance();
      
    return _sInstance;  
  }
  
  /**
   * Iterate over the listElement, putting the listEntryElement.getAttibute(valueName)
   * into the result list.
   */
  public abstract List loadXmlIntoList(XmlPullParser xpp,
                                       String listElement,
                                       String listEntryElement,
                                       String valueName);

  /**
   * Iterate over the mapElement, putting the key value pairs of the mapEntryElement-s
   * into the result map.
   */
  public abstract Map loadXmlIntoMap(XmlPullParser xpp, String mapElement,
                                     String mapEntryElement, String keyName,
                                     String valueName);


  /**
   * Iterates over the parsers' current element using child start/end events to
   * create new objects to give to the elementType.
   * @param xpp The xml stream, positioned on a start tag
   * @param elementType The class of objects contained in the stream.
   * @return an instance of elementType.
   */
  
  public abstract Object loadFromXml(XmlPullParser xpp, Class elementType);

  /**
   * Checks the parser is on a start tag with the given element name
   * and then  iterates over the parsers' current element using child
   * start/end events to
   * create new objects to give to the elementType.
   * @param xpp The xml stream, positioned on a start tag
   * @param elementName The string name of the element to find.
   * @param elementType The class of objects contained in the stream.
   * @return an instance of elementType.
   */
  
  public abstract Object loadFromXml(XmlPullParser xpp, Class elementType, String elementName);


  /**
   * Parse the XML in <code>is</code> and create an object of type
   * <code>rootElementType</code>.
   * @param is The input stream
   * @param rootElementType The expected document class
   * @param rootElementName The name of the root element. 
   * @return an instance of `rootElementType` read from the root element (if any) or null.
   */
  public abstract Object loadFromXml(InputStream is, Class rootElementType, String rootElementName);
  


  /**
   * Parse the XML in <code>is</code> and create an object of type
   * <code>rootElementType</code>.
   * @param is The input stream
   * @param rootElementType The expected document class
   * @param rootElementName The name of the root element.
   * @param namespaceAware Should the parser support namespaces
   * @return an instance of `rootElementType` read from the root element (if any) or null.
   */

  public abstract Object loadFromXml(InputStream is, Class rootElementType, String rootElementName, boolean namespaceAware);


  
  /**
   * A missing attribute reads as false.
   */
  public final boolean getAttributeValueAsBoolean(XmlPullParser xmlPullParser, String namespace, String name)
  {
    return getAttributeValueAsBoolean(xmlPullParser, namespace, name, false);
  }
  
  public abstract boolean getAttributeValueAsBoolean(XmlPullParser xmlPullParser, String namespace, String name, boolean defaultValue);
    
  /**
   * Does lazy initialization of the _sInstance, then callers call
   * the various instance methods.
   */
   private static synchronized void _loadInstance()
   {
     if (_sInstance == null)
     {
       // Exactly one provider is allowed. None falls back to DEFAULT_IMPL_NAME, and two or more
       // throw ADF-MF-11102.
       ServiceLoader<KXmlUtil> loader = ServiceLoader.load(KXmlUtil.class);
       Iterator<KXmlUtil> iter = loader.iterator();
       if (iter.hasNext())
       {
         KXmlUtil instance = iter.next();
         if (iter.hasNext())
         {
           String msg = Utility.getResourceString(ResourceBundleHelper.SHARED_ERROR_BUNDLE, "ADF-MF-11102",
                                                  new Object[] { KXmlUtil.class.getName() });
           if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
             Trace.logSevere(Utility.FrameworkLogger,KXmlUtil.class, "_loadInstance", msg);       
           throw new AdfException(msg, "ERROR");
         }
         _sInstance = instance;
       }
       else // if no explicit impl found, use default
       {
         try
         {
           Class defClass = Utility.loadClass(DEFAULT_IMPL_NAME);
           // Needs an accessible no-arg constructor. Any failure loading or creating the class
           // becomes ADF-MF-11101.
           _sInstance = (KXmlUtil)defClass.newInstance();
         }
         catch (Exception e)
         {
           String msg = Utility.getResourceString(ResourceBundleHelper.SHARED_ERROR_BUNDLE, "ADF-MF-11101",
                                                  new Object[] { KXmlUtil.class.getName() });
           if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
             Trace.logSevere(Utility.FrameworkLogger,KXmlUtil.class, "_loadInstance", msg);       
           throw new AdfException(msg, "ERROR");
         }   
       }
     }
   }
   
   /*
     Cached KXmlUtil object. Use method to access it lazily.
   */
   private static volatile KXmlUtil _sInstance = null;   
}
