/*
 * Prepares the app-private directory the Java side stores its files in, at most once per
 * directory, with calls serialized across threads.
 */
package oracle.adfmf;

import java.io.File;

/**
 * Starts the Java side of the framework.
 */
public final class JavaStarter
{
  /**
   * The storage directory Java was started with, or null before the start.
   */
  private static String _sStartedDir = null;

  private JavaStarter()
  {
  }

  /**
   * @param app the application
   * @return the absolute path of the app-private directory the Java side keeps its files in
   */
  public static String getJvmStorageDir(Application app)
  {
    // Example: a data directory D gives the absolute path D/jvm.
    return new File(app.getApplicationInfo().dataDir, "jvm").getAbsolutePath();
  }

  /**
   * Makes the storage directory and marks Java started; later calls do nothing.
   * @param app the application
   */
  public static synchronized void startJava(Application app)
  {
    String dir = getJvmStorageDir(app);
    // Only the first call for a directory creates it; the class lock keeps two concurrent calls
    // from both doing so.
    if (!dir.equals(_sStartedDir))
    {
      new File(dir).mkdirs();
      _sStartedDir = dir;
    }
  }
}
