/*
 * Holds the last registered fragment and the last displayed feature id so test code can check what
 * the container shows. Both fields are volatile, so a test thread sees writes made on the UI
 * thread.
 */
package oracle.adfmf.test;

import oracle.adfmf.phonegap.AdfPhoneGapFragment;

/**
 * Records what the container shows, for test code to read.
 */
public class TestUtil
{
  private volatile AdfPhoneGapFragment _client;
  private volatile String _displayedFeatureId;

  /**
   * @param client the fragment now shown
   */
  public void registerClient(AdfPhoneGapFragment client)
  {
    _client = client;
  }

  /**
   * @return the fragment last registered
   */
  public AdfPhoneGapFragment getClient()
  {
    return _client;
  }

  /**
   * @param featureId the feature now displayed
   */
  public void onFeatureDisplayed(String featureId)
  {
    _displayedFeatureId = featureId;
  }

  /**
   * @return the feature last displayed
   */
  public String getDisplayedFeatureId()
  {
    return _displayedFeatureId;
  }
}
