/*
 * Gives typed access to the framework's application object from the container activity; the cast
 * throws ClassCastException if the running application object is another class.
 */
package oracle.adfmf;

/**
 * The framework's Android application.
 */
public class Application
  extends android.app.Application
{
  /**
   * @param container the container activity
   * @return the container's application
   */
  public static Application getInstance(Container container)
  {
    return (Application) container.getApplication();
  }
}
