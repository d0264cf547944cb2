/*
 * Walks the handlers on the observations-reported logger. For each PerfMonHandler it either logs
 * the recorded story at INFO to the PerfMonReported logger or clears it. Handlers of any other
 * type are skipped.
 */
package oracle.adfmf.performance;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.adfmf.util.Loggers;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.PerfMonHandler;

/**
 * Ends the story that the performance monitor handlers are recording.
 */
public final class Story
{
  private Story()
  {
  }

  /**
   * Ends the story of each PerfMonHandler on the observations logger.
   * @param report true to write each recorded story to the PerfMonReported logger, false to drop it
   */
  public static void endStory(boolean report)
  {
    Logger reported = Logger.getLogger(Loggers.PerfMonReported.getJavaName());
    for (Handler h : Utility.PerformanceMonitorObservationsReported.getHandlers())
    {
      if (h instanceof PerfMonHandler)
      {
        PerfMonHandler handler = (PerfMonHandler) h;
        if (report)
        {
          // Reporting reads the story and leaves the handler's record as it is; only the false
          // branch clears it.
          reported.info(handler.getStory());
        }
        else
        {
          handler.clear();
        }
      }
    }
  }
}
