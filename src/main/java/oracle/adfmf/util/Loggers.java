package oracle.adfmf.util;

/**
 * Enumeration of the known mobile loggers
 */
public enum Loggers 
{
  /**
   *  javaName: "oracle.adfmf.framework"
   */
  Framework("oracle.adfmf.framework"),
  /** 
   *   Generated application logs.
   *  
   *   javaName: "oracle.adfmf.application"
   */
  Application("oracle.adfmf.application"),
  
  /**
   * Logger for enqueued/reported performance monitors - javaName: "oracle.maf.performance.monitor.reported"
   */
  PerfMonReported("oracle.maf.performance.monitor.reported"),
  /**
   * Logger for generated performance monitors - javaName: "oracle.maf.performance.monitor.captured"
   */
  PerfMonCaptured("oracle.maf.performance.monitor.captured"),
  
  /**
   * Logger for adf.mf.amx (Amx Pages) logs.
   * 
   * javaName: oracle.adfmf.amx
   */
  AMX("oracle.adfmf.amx");
  
  ///////////////////////////////////////////////////////////////////////////////////
  // static data and methods
  
  /**
   * Prefix added to the enum name to construct the JavaScript name
   */
  private static final String JS_PREFIX  ="adf.mf.log.";
  

  
  /**
   * Return a Loggers enum value for a java name ("oracle.adfmf.framework")
   * @param javaName A recognized java name
   * @return the corresponding enum value or null if no value
   * found.
   */
  public static Loggers getLogger(String javaName)
  {
    // Linear search over all constants. An unknown or null javaName returns null.
    for (Loggers l: values())
      if (l.getJavaName().equals(javaName))
          return l;
    
    return null;
  }
  
  ////////////////////////////////////////////////////////////////////
  // instance data and methods
  
  /**
   * Java logger name
   */
  private final String JAVA_NAME;
  
  
  Loggers(String javaName)
  {
    JAVA_NAME = javaName;
  }
  
  /**
   * Returns the java name
   */
  public String getJavaName()
  {
    return JAVA_NAME;
  }
  /**
   * Returns the javaScriptName for the logger.  The javaScript name is
   * prefixed with JS_PREFIX and ends with this.toString()
   */
  public String getJavaScriptName()
  {
    // Uses the constant name, not the java name. For example, Framework gives
    // "adf.mf.log.Framework", so renaming a constant changes its JavaScript name.
    return JS_PREFIX + this.toString();
  }
  

}
