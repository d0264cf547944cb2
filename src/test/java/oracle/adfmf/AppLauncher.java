/*
 * Runs the Container activity through create, start, resume and visible under Robolectric. It then
 * prints the current feature id and the last URL loaded by the shown fragment's web view.
 */
package oracle.adfmf;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would, with Robolectric as the host, and prints what it shows.
 * Run it with: mvn -B -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher
{
  @Test
  public void launch()
  {
    Container c = Robolectric.buildActivity(Container.class).create().start().resume().visible().get();
    String fid = c.getCurrentFeatureId();
    System.out.println("Feature shown: " + fid);
    // Relies on the container having registered a fragment in its TestUtil by this point.
    System.out.println("Page loaded: " + shadowOf(c.getTestUtil().getClient().getWebView()).getLastLoadedUrl());
  }
}
