package oracle.adfmf.framework;

import oracle.adfmf.container.FeatureContent;

/**
 * The information about a feature that the framework reads.
 */
public interface FeatureInformation
{
  /**
   * @return the id
   */
  String getId();

  /**
   * @return the name
   */
  String getName();

  /**
   * @return true if the feature is available
   */
  boolean isAvailable();

  /**
   * @return true if this is a framework feature
   */
  boolean isFrameworkFeature();

  /**
   * @return the absolute path of the FAR directory
   */
  String getFarDirectory();

  /**
   * @return the absolute path of the FAR root directory
   */
  String getFarRootDirectory();

  /**
   * @return the FeatureContent
   */
  FeatureContent getFeatureContent();
}
