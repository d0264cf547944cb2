/*
 * Holds the URL of a feature's page, fixed at construction; ApplicationInformation builds one from
 * each feature's content attribute.
 */
package oracle.adfmf.container;

/**
 * A feature's content: the URL of the page its web view shows.
 */
public class FeatureContent
{
  private final String _url;

  /**
   * @param url the URL of the feature's page
   */
  public FeatureContent(String url)
  {
    _url = url;
  }

  /**
   * @return the URL of the feature's page
   */
  public String getUrl()
  {
    return _url;
  }
}
