package oracle.adfmf.framework;

/**
 * A feature context as it is bound to the thread that runs the feature's Java code.
 */
public interface FeatureContextAccessor
{
}
