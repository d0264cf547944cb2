/*
 * Runs a static Java method named in a definition map for one feature. The feature's context is
 * bound to the calling thread for the length of the call, so the method's code can find it.
 */
package oracle.adfmf.framework.internal;

import java.util.Map;

import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.FeatureContextAccessor;
import oracle.adfmf.framework.FeatureContextManager;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.json.JSONArray;
import oracle.adfmf.util.Utility;

/**
 * Calls a feature's static Java method with the feature's context bound to the calling thread.
 */
public final class InvokeJavaMethodImpl
{
  private InvokeJavaMethodImpl()
  {
  }

  /**
   * @param def the keys featureId, classname, method and, if there are arguments, params
   * @return the method's result
   * @throws Throwable the method's own exception, or AdfException for an unknown feature
   */
  public static Object processDefinition(Map<String, Object> def) throws Throwable
  {
    String featureId = (String) def.get("featureId");
    FeatureContext fc = FeatureContextManager.getInstance().getFeatureContext(featureId);
    if (fc == null)
    {
      throw new AdfException("No feature context for feature " + featureId, "ERROR");
    }

    // The cast requires the manager's contexts to implement FeatureContextAccessor; otherwise it
    // throws ClassCastException.
    FeatureContext.setThreadFeatureContext((FeatureContextAccessor) fc);
    try
    {
      return Utility.invoke((String) def.get("classname"), (String) def.get("method"),
                            (JSONArray) def.get("params"));
    }
    finally
    {
      // Unbinding in finally clears the thread even when the method throws.
      FeatureContext.setThreadFeatureContext(null);
    }
  }
}
