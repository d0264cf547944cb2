package oracle.adfmf.feature;

/**
 * A listener that a feature context activates with its feature.
 */
public interface LifeCycleListener
{
  /**
   * Called when the feature is activated.
   */
  void activate();
}
