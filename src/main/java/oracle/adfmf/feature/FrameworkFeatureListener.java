/*
 * Ties a feature's activation to the bread-crumb trail: when the feature's context pre-activates
 * its listeners, the feature id is pushed on the manager, and Container.onBackPressed later pops
 * it to go back.
 */
package oracle.adfmf.feature;

import oracle.adfmf.framework.FeatureContextManager;

/**
 * The framework's lifecycle listener: records each activation of its feature as a bread crumb.
 */
public class FrameworkFeatureListener
  implements LifeCycleListener
{
  private final String _featureId;

  /**
   * @param featureId the feature listened to
   */
  public FrameworkFeatureListener(String featureId)
  {
    _featureId = featureId;
  }

  /**
   * Pushes the feature id as a bread crumb on the manager.
   */
  public void activate()
  {
    FeatureContextManager.getInstance().pushBreadCrumb(_featureId);
  }
}
