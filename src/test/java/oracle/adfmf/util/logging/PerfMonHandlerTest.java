/*
 * Plain JUnit tests that log StartLogRecord and StopLogRecord entries to the
 * PerformanceMonitorObservationsReported logger, which carries a PerfMonHandler recording story
 * "s". getStory returns a leading line separator, then one line per kept record in the format
 * line() builds. Records for another story, records dated before recording began and stops without
 * a matching start are left out. A buffer-size system property is set before the handler is built
 * and cleared afterwards, together with the handler itself.
 */
package oracle.adfmf.util.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.adfmf.performance.MonitorId;
import oracle.adfmf.performance.Story;
import oracle.adfmf.util.Loggers;
import oracle.adfmf.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Performance stories recorded from the records a monitor logs.
 */
public class PerfMonHandlerTest
{
  private static final String NL = System.lineSeparator();
  private final Logger _observations = Utility.PerformanceMonitorObservationsReported;
  /**
   * Ten seconds ahead of now, so every record dated from _t on falls after recording began; a
   * record dated 1 does not.
   */
  private final long _t = System.currentTimeMillis() + 10000;
  private PerfMonHandler _handler;

  @Before
  public void attach()
  {
    System.setProperty("perfmon.handler.buffer.size", "10");
    _handler = new PerfMonHandler();
    _observations.setLevel(Level.ALL);
    _observations.setUseParentHandlers(false);
    _observations.addHandler(_handler);
    _handler.startRecordingStory("s");
  }

  @After
  public void detach()
  {
    _observations.removeHandler(_handler);
    System.clearProperty("perfmon.handler.buffer.size");
  }

  private static MonitorId id(String name)
  {
    // Story "s", level FINE and a lowercase description, which is what the lines print, for
    // example "Start: a".
    return new MonitorId("s", name, Level.FINE, name.toLowerCase());
  }

  private void start(String name, long at)
  {
    _observations.log(new StartLogRecord(name, id(name), at));
  }

  private void stop(String name, long at, long startedAt)
  {
    _observations.log(new StopLogRecord(name, id(name), at, startedAt, at - startedAt));
  }

  private String line(long at, int indent, int record, int parent, String rest)
  {
    // For example line(_t, 1, 1, 0, "Start: a") gives _t, two spaces, "0001.0001 [0000] Start: a
    // (FINE)" and a line separator.
    return at + "  ".repeat(indent) + String.format("%04d.%04d [%04d] ", record, indent, parent) + rest + " (FINE)" + NL;
  }

  @Test
  public void storyIsNestedAndOrdered()
  {
    start("A", _t);
    // B opens inside A, so it is record 2 at depth 2 with parent 1. C opens after A has closed, so
    // it is record 3 at depth 1 with parent 0.
    start("B", _t + 1);
    stop("B", _t + 2, _t + 1);
    stop("A", _t + 3, _t);
    start("C", _t + 4);
    start("D", _t + 5);
    // stops sharing a time print innermost first
    stop("C", _t + 6, _t + 4);
    stop("D", _t + 6, _t + 5);
    // left out: another story, a start before recording began, a stop without a start
    _observations.log(new StartLogRecord("X", new MonitorId("other", "X", Level.FINE, "x"), _t + 7));
    start("E", 1);
    stop("F", _t + 8, _t + 7);

    // took is the stop time minus the start time, printed as a double; for A that is 3.0.
    String expected = NL +
      line(_t, 1, 1, 0, "Start: a") +
      line(_t + 1, 2, 2, 1, "Start: b") +
      line(_t + 2, 2, 2, 1, "Stop: b (took = 1.0) started at " + (_t + 1)) +
      line(_t + 3, 1, 1, 0, "Stop: a (took = 3.0) started at " + _t) +
      line(_t + 4, 1, 3, 0, "Start: c") +
      line(_t + 5, 2, 4, 3, "Start: d") +
      line(_t + 6, 2, 4, 3, "Stop: d (took = 1.0) started at " + (_t + 5)) +
      line(_t + 6, 1, 3, 0, "Stop: c (took = 2.0) started at " + (_t + 4));
    assertEquals(expected, _handler.getStory());

    start("A", _t + 9);
    // After the earlier story was read, a new start leaves getStory returning only the separator.
    assertEquals(NL, _handler.getStory());
  }

  @Test
  public void fullBufferEndsTheStory()
  {
    List<LogRecord> reported = new ArrayList<LogRecord>();
    // Collects what the PerfMonReported logger publishes. Parent handlers are switched off while
    // it listens and restored in finally.
    Handler capture = new Handler()
    {
      public void publish(LogRecord record)
      {
        reported.add(record);
      }

      public void flush()
      {
      }

      public void close()
      {
      }
    };
    Logger perfMonReported = Logger.getLogger(Loggers.PerfMonReported.getJavaName());
    perfMonReported.addHandler(capture);
    perfMonReported.setUseParentHandlers(false);
    try
    {
      for (int i = 0; i < 500; i++)
      {
        start("A" + i, _t + i);
      }
      // Ending the story publishes it as one record of 501 pieces: the leading empty piece plus
      // 500 lines, the last at depth 500 with parent 499.
      Story.endStory(true);
      assertEquals(1, reported.size());
      String story = reported.get(0).getMessage();
      assertEquals(501, story.split(NL).length);
      assertTrue(story.endsWith(NL + line(_t + 499, 500, 500, 499, "Start: a499")));

      _handler.startRecordingStory("s");
      // 501 nested starts overfill the buffer, so the story ends; the later start of B is not
      // recorded and getStory gives only the separator.
      for (int i = 0; i <= 500; i++)
      {
        start("A" + i, _t + i);
      }
      start("B", _t + 600);
      assertEquals(NL, _handler.getStory());
    }
    finally
    {
      perfMonReported.removeHandler(capture);
      perfMonReported.setUseParentHandlers(true);
    }
  }
}
