/*
 * Runs a JavaScript call in the shown feature's web view from a background thread and blocks until
 * the result arrives. The arguments go through toJSON, and the call text is posted to the UI
 * thread, which checks the shown fragment and evaluates the script. A latch hands the JSON result
 * back, and the result is decoded and returned.
 */
package oracle.adfmf.framework.internal;

import android.app.Fragment;
import android.os.Looper;
import android.webkit.ValueCallback;

import java.util.concurrent.CountDownLatch;

import oracle.adfmf.Container;
import oracle.adfmf.R;
import oracle.adfmf.framework.api.JSONBeanSerializationHelper;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.json.JSONArray;
import oracle.adfmf.phonegap.AdfPhoneGapFragment;
import oracle.adfmf.util.ResourceBundleHelper;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Calls a JavaScript function in the web view of the feature shown and waits for its value.
 */
public final class InvokeJavaScriptFunctionImpl
{
  private InvokeJavaScriptFunctionImpl()
  {
  }

  /**
   * @param featureId the feature shown
   * @param function the function's name
   * @param params the arguments, passed as JSON
   * @return the value the function returned, decoded from JSON
   * @throws Throwable AdfException on the main thread or when the feature is not shown
   */
  public static Object invoke(final String featureId, String function, Object[] params) throws Throwable
  {
    // Rejected on the main thread because waiting on the latch would block the very thread that
    // must run the script and deliver its callback.
    if (Looper.myLooper() == Looper.getMainLooper())
    {
      throw new AdfException("ERROR", ResourceBundleHelper.AND_ERROR_BUNDLE, "ADF-MF-12906",
                             new Object[] { "invokeContainerJavaScriptFunction" });
    }

    JSONArray args = new JSONArray();
    for (int i = 0; params != null && i < params.length; i++)
    {
      args.put(i, JSONBeanSerializationHelper.toJSON(params[i]));
    }
    String list = args.toString();
    // Strips the brackets of the JSON array to form the argument list: params 1 and "a" give
    // fn(1,"a"), and no params give fn().
    final String script = function + "(" + list.substring(1, list.length() - 1) + ")";

    final Container container = Container.getContainer();
    final CountDownLatch latch = new CountDownLatch(1);
    // One-element arrays carry results out of the anonymous classes, which can capture only final
    // locals; countDown before await orders these writes before the reads.
    final String[] value = new String[1];
    final boolean[] shown = new boolean[] { false };
    container.runOnUiThread(new Runnable()
    {
      public void run()
      {
        Fragment f = container.getFragmentManager().findFragmentById(R.id.realtabcontent);
        if (f instanceof AdfPhoneGapFragment && featureId.equals(((AdfPhoneGapFragment) f).getFeatureId()) &&
            ((AdfPhoneGapFragment) f).getWebView() != null)
        {
          shown[0] = true;
          ((AdfPhoneGapFragment) f).getWebView().evaluateJavascript(script, new ValueCallback<String>()
          {
            public void onReceiveValue(String result)
            {
              value[0] = result;
              latch.countDown();
            }
          });
        }
        else
        {
          // Counts down without a value so the caller never waits on a feature that is not on
          // screen.
          latch.countDown();
        }
      }
    });
    latch.await();

    if (!shown[0])
    {
      throw new AdfException("Feature " + featureId + " is not shown", "ERROR");
    }
    // A JavaScript null or undefined arrives as the text null, which decodes to JSONObject.NULL
    // and is returned as null.
    Object result = value[0] == null ? null : new JSONTokener(value[0]).nextValue();
    return result == JSONObject.NULL ? null : result;
  }
}
