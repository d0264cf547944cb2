/*
 * Robolectric tests that start the Container activity before each test and check, through the
 * feature context manager, how features are loaded, shown and left. Each test drives the container
 * with showFeature, onBackPressed or a new descriptor parsed by descriptor. It then reads the
 * shown fragment, its web view's last URL, the bread crumbs and the TestUtil records.
 */
package oracle.adfmf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.adfmf.framework.ApplicationInformation;
import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.FeatureContextManager;
import oracle.adfmf.framework.FeatureInformationImpl;
import oracle.adfmf.framework.NativeFeatureContextManager;
import oracle.adfmf.phonegap.AdfPhoneGapFragment;
import oracle.adfmf.phonegap.slidingwindow.SlidingWindowMover;
import oracle.adfmf.util.KXmlUtil;
import oracle.adfmf.util.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start and its features: descriptor, contexts, fragments, bread crumbs.
 */
@RunWith(RobolectricTestRunner.class)
public class ContainerTest
{
  private Container _container;
  private NativeFeatureContextManager _fcm;

  @Before
  public void start()
  {
    // setup runs the activity through its full start, so the first feature is already shown when
    // each test begins.
    _container = Robolectric.buildActivity(Container.class).setup().get();
    _fcm = FeatureContextManager.getInstance();
  }

  static ApplicationInformation descriptor(String xml)
  {
    // Parses an inline XML descriptor with an application root element into the same type the
    // container loads, so tests can swap features in.
    return (ApplicationInformation) KXmlUtil.getInstance().loadFromXml(
      new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), ApplicationInformation.class, "application");
  }

  private AdfPhoneGapFragment shown()
  {
    // The fragment currently in the realtabcontent container, which is the one on screen.
    return (AdfPhoneGapFragment) _container.getFragmentManager().findFragmentById(R.id.realtabcontent);
  }

  @Test
  public void startShowsFirstAvailableFeature()
  {
    assertNotNull(_fcm.getAdfElContext());
    assertTrue(new File(JavaStarter.getJvmStorageDir(Application.getInstance(_container))).isDirectory());
    for (String fid : new String[] { "home", "orders", "reports", "springboard" })
    {
      assertEquals(fid, _fcm.getFeatureContext(fid).getId());
    }
    // home is expected as the first feature shown; orders has a context but stays uninitialized
    // until it is shown.
    assertEquals("home", _container.getCurrentFeatureId());
    assertTrue(_fcm.getFeatureContext("home").isInitialized());
    assertFalse(_fcm.getFeatureContext("orders").isInitialized());
    AdfPhoneGapFragment f = shown();
    assertEquals("home", f.getFeatureId());
    assertSame(f, _container.getTestUtil().getClient());
    assertEquals("home", _container.getTestUtil().getDisplayedFeatureId());
    WebView wv = f.getWebView();
    assertEquals(View.VISIBLE, wv.getVisibility());
    // The page load is read from Robolectric's shadow of the web view, since no real browser runs.
    assertEquals("file:///android_asset/home/index.html", shadowOf(wv).getLastLoadedUrl());
    // the non-framework feature's listener pushed its crumb
    assertArrayEquals(new String[] { "home" }, _fcm.getBreadCrumbs());
  }

  @Test
  public void onlyNonFrameworkAndBackgroundFeaturesGetListeners()
  {
    _container.showFeature("springboard");
    assertEquals("springboard", shown().getFeatureId());
    // Showing springboard pushes no crumb, so the list still holds only home.
    assertArrayEquals(new String[] { "home" }, _fcm.getBreadCrumbs());
    _fcm.setApplicationInformation(descriptor(
      "<application><feature id='_HIDDEN_BACKGROUND_FEATURE_' content='b.html' available='true' framework='true'/>" +
      "</application>"), false);
    _container.showFeature("_HIDDEN_BACKGROUND_FEATURE_");
    // A framework feature with this id still pushes a crumb, and it goes to the front.
    assertEquals("_HIDDEN_BACKGROUND_FEATURE_", _fcm.getBreadCrumbs()[0]);
  }

  @Test
  public void backKeyFollowsFeatureHistory()
  {
    _container.showFeature("orders");
    // Crumbs list the newest first, orders then home; printBreadCrumbs joins them with commas.
    assertArrayEquals(new String[] { "orders", "home" }, _fcm.getBreadCrumbs());
    assertEquals("orders,home", _fcm.printBreadCrumbs());
    _container.onBackPressed();
    assertEquals("home", _container.getCurrentFeatureId());
    assertEquals("home", shown().getFeatureId());
    assertEquals("home", _container.getTestUtil().getDisplayedFeatureId());
    // When there is a crumb to return to, back shows it instead of closing the activity.
    assertFalse(_container.isFinishing());
  }

  @Test
  public void backKeySkipsUnavailableAndUnknownThenFinishes()
  {
    _container.showFeature("orders");
    _fcm.pushBreadCrumb("reports");
    // From newest, the crumbs are now the empty string, nope, reports, orders and home.
    _fcm.pushBreadCrumb("nope");
    _fcm.pushBreadCrumb("");
    // One back press discards every entry above home, including the current orders, and shows
    // home.
    _container.onBackPressed();
    assertEquals("home", _container.getCurrentFeatureId());
    assertArrayEquals(new String[] { "home" }, _fcm.getBreadCrumbs());
    _container.onBackPressed();
    // With only the current feature left, back finishes the activity.
    assertTrue(_container.isFinishing());
  }

  @Test
  public void applicationInformationChanges()
  {
    FeatureContext home = _fcm.getFeatureContext("home");
    _fcm.setApplicationInformation(descriptor(
      "<application><feature id='news' content='n.html' available='true'/>" +
      "<feature id='home' content='h.html' available='true'/></application>"), false);
    // Replacing the descriptor with the flag false keeps the existing context object for a feature
    // that remains and adds a context for a new feature; the current feature is unchanged.
    assertSame(home, _fcm.getFeatureContext("home"));
    assertNotNull(_fcm.getFeatureContext("news"));
    assertEquals("home", _container.getCurrentFeatureId());

    _fcm.setApplicationInformation(descriptor(
      "<application><feature id='news' content='n.html' available='false'/>" +
      "<feature id='sales' content='s.html' available='true'/></application>"), false);
    assertFalse(_fcm.getFeatureContext("home").isAvailable());
    // home has left the descriptor and news is unavailable, so the container moves to sales and
    // loads its content URL exactly as given.
    assertEquals("sales", _container.getCurrentFeatureId());
    assertEquals("s.html", shadowOf(shown().getWebView()).getLastLoadedUrl());

    AdfPhoneGapFragment sales = shown();
    FeatureContext salesContext = _fcm.getFeatureContext("sales");
    // With the flag true, the same descriptor rebuilds the contexts: home, absent from it,
    // disappears, sales gets a new context, and a new fragment is shown.
    _fcm.setApplicationInformation(_fcm.getApplicationInformation(), true);
    assertNull(_fcm.getFeatureContext("home"));
    assertNotSame(salesContext, _fcm.getFeatureContext("sales"));
    assertNotSame(sales, shown());
    assertEquals("sales", shown().getFeatureId());
  }

  @Test
  public void featureLookups()
  {
    assertTrue(Utility.isSlidingWindow("springboard"));
    assertFalse(Utility.isSlidingWindow("orders"));
    SlidingWindowMover.createSlidingWindow("orders");
    // springboard counts as a sliding window without one being created; orders counts only once
    // SlidingWindowMover holds a window for it.
    assertTrue(Utility.isSlidingWindow("orders"));

    FeatureInformationImpl fi =
      (FeatureInformationImpl) _fcm.getApplicationInformation().getFeature("home");
    assertEquals("none", fi.getCredentialType());
    assertTrue(fi.getProperties().isEmpty());
    Map<String, String> props = new HashMap<String, String>();
    fi.setProperties(props);
    props.put("k", "v");
    // The map passed to setProperties is not copied, so a later put into it shows through
    // getProperties.
    assertEquals("v", fi.getProperties().get("k"));
    try
    {
      // The returned view itself rejects changes.
      fi.getProperties().put("x", "y");
      throw new AssertionError("properties are read-only");
    }
    catch (UnsupportedOperationException expected)
    {
    }
    fi.setProperties(null);
    // Null gives an empty map rather than null.
    assertEquals(Collections.emptyMap(), fi.getProperties());
  }
}
