/*
 * Runs the app as one activity that owns the whole screen. onCreate records this activity as the
 * static container and reads application.xml into an ApplicationInformation. It then creates the
 * feature context manager from the feature ids in descriptor order. Features are shown one at a
 * time in a single frame layout: showFeature pre-activates the feature's context and swaps in a
 * fragment cached per feature id. onApplicationInformationChanged picks what to show after the
 * descriptor changes, and the back key walks the manager's bread crumbs before falling back to the
 * default behaviour.
 */
package oracle.adfmf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.adfmf.framework.ApplicationInformation;
import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.FeatureContextManager;
import oracle.adfmf.framework.FeatureInformation;
import oracle.adfmf.framework.NativeFeatureContextManager;
import oracle.adfmf.phonegap.AdfPhoneGapFragment;
import oracle.adfmf.test.TestUtil;
import oracle.adfmf.util.KXmlUtil;
import oracle.adfmf.util.Utility;

/**
 * The app's one activity: reads the application descriptor and shows one feature at a time.
 */
public class Container
  extends Activity
{
  /**
   * Volatile so other threads calling getContainer see the activity set in onCreate.
   */
  private static volatile Container _sContainer;

  private TestUtil _testUtil;
  private volatile String _currentFeatureId;
  /**
   * Lets a return to a feature put back the same fragment instance; only
   * onApplicationInformationChanged(true) drops them.
   */
  private final Map<String, AdfPhoneGapFragment> _fragments = new HashMap<String, AdfPhoneGapFragment>();

  /**
   * @return the running container
   */
  public static Container getContainer()
  {
    return _sContainer;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    _sContainer = this;
    _testUtil = new TestUtil();

    FrameLayout content = new FrameLayout(this);
    // showFeature replaces fragments under this id, and InvokeJavaScriptFunctionImpl finds the
    // shown fragment by it, so both must use the same id.
    content.setId(R.id.realtabcontent);
    setContentView(content);

    ApplicationInformation ainfo;
    InputStream is = Utility.getResourceAsStream("application.xml");
    try
    {
      ainfo = (ApplicationInformation) KXmlUtil.getInstance().loadFromXml(is, ApplicationInformation.class,
                                                                          "application");
    }
    finally
    {
      // Close errors are ignored: either the descriptor is already parsed, or a parse exception is
      // propagating and must not be hidden by one from close.
      try
      {
        is.close();
      }
      catch (IOException e)
      {
        // nothing more to read
      }
    }

    List<FeatureInformation> features = ainfo.getFeatures();
    String[] fids = new String[features.size()];
    for (int i = 0; i < fids.length; i++)
    {
      fids[i] = features.get(i).getId();
    }
    // The manager is created from the ids alone and then given the full descriptor; false leaves
    // in place any contexts it already holds.
    NativeFeatureContextManager fcm = FeatureContextManager.createInstance(fids);
    fcm.setApplicationInformation(ainfo, false);
  }

  /**
   * @return the container's test utility
   */
  public TestUtil getTestUtil()
  {
    return _testUtil;
  }

  /**
   * @return the id of the feature shown, or null
   */
  public String getCurrentFeatureId()
  {
    return _currentFeatureId;
  }

  /**
   * Shows the current feature again if it is still available, else the first available one.
   * @param clearCache true to drop the fragments kept per feature first
   */
  public void onApplicationInformationChanged(boolean clearCache)
  {
    if (clearCache)
    {
      _fragments.clear();
    }
    NativeFeatureContextManager fcm = FeatureContextManager.getInstance();
    String fid = _currentFeatureId;
    FeatureContext fc = fid == null ? null : fcm.getFeatureContext(fid);
    // Falls back when there is no current feature, no channel 0 context for it, or the new
    // descriptor marks it unavailable. Example: current b is now unavailable and the features are
    // a (unavailable), c (available), so c is shown. If none is available, nothing is shown and
    // the current id stays.
    if (fc == null || !fc.isAvailable())
    {
      fid = null;
      for (FeatureInformation fi : fcm.getApplicationInformation().getFeatures())
      {
        if (fi.isAvailable())
        {
          fid = fi.getId();
          break;
        }
      }
    }
    if (fid != null)
    {
      showFeature(fid);
    }
  }

  /**
   * Shows a feature: pre-activates its context and puts its fragment in the content view.
   * @param fid the feature id
   */
  public void showFeature(String fid)
  {
    _currentFeatureId = fid;
    FeatureContextManager.getInstance().getFeatureContext(fid).preActivateFeature();
    AdfPhoneGapFragment fragment = _fragments.get(fid);
    if (fragment == null)
    {
      fragment = AdfPhoneGapFragment.newInstance(fid);
      _fragments.put(fid, fragment);
    }
    // commitNow applies the swap synchronously, so a fragment lookup right after this call already
    // finds the new feature's fragment.
    getFragmentManager().beginTransaction().replace(R.id.realtabcontent, fragment).commitNow();
  }

  /**
   * Shows the feature the bread crumbs go back to; with none, the default behaviour.
   */
  @Override
  public void onBackPressed()
  {
    String fid = FeatureContextManager.getInstance().popBreadCrumb();
    if (fid != null)
    {
      showFeature(fid);
    }
    else
    {
      super.onBackPressed();
    }
  }
}
