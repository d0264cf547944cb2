/*
 * Holds the id of the feature one sliding window shows; only code in this package can create one,
 * as SlidingWindowMover does.
 */
package oracle.adfmf.phonegap.slidingwindow;

/**
 * A sliding window that shows a feature.
 */
public class SlidingWindow
{
  private final String _featureId;

  /**
   * @param featureId the feature the window shows
   */
  SlidingWindow(String featureId)
  {
    _featureId = featureId;
  }

  /**
   * @return the feature the window shows
   */
  public String getFeatureId()
  {
    return _featureId;
  }
}
