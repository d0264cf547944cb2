/*
 * Keeps every sliding window ever created in one static list shared by the whole process, and
 * finds a window by feature id.
 */
package oracle.adfmf.phonegap.slidingwindow;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Creates the sliding windows and keeps them.
 */
public class SlidingWindowMover
{
  /**
   * A copy-on-write list, so a lookup can iterate while another thread adds a window.
   */
  private static final List<SlidingWindow> _sSlidingWindows = new CopyOnWriteArrayList<SlidingWindow>();

  private SlidingWindowMover()
  {
  }

  /**
   * @param featureId the feature the window shows
   * @return a new sliding window, kept by the mover
   */
  public static SlidingWindow createSlidingWindow(String featureId)
  {
    SlidingWindow sw = new SlidingWindow(featureId);
    _sSlidingWindows.add(sw);
    return sw;
  }

  /**
   * @param featureId a feature id
   * @return the sliding window for that feature, or null
   */
  public static SlidingWindow getSlidingWindowWithFeatureId(String featureId)
  {
    // Returns the first match in creation order, so a second window for the same feature is never
    // found; a null featureId matches nothing.
    for (SlidingWindow sw : _sSlidingWindows)
    {
      if (sw.getFeatureId().equals(featureId))
      {
        return sw;
      }
    }
    return null;
  }
}
