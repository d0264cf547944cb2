/*
 * Buffers the Start and Stop performance records of one named story and renders them as an
 * indented text tree. startRecordingStory clears state and sets the story name and start time.
 * publish then keeps only that story's records that started no earlier than that time, up to a
 * size read from a system property with a floor of 500. getStory sorts the buffer, numbers and
 * nests the starts, pairs each stop with its start, returns the text and clears everything. The
 * record list also serves as the lock for the buffer and for clear.
 */
package oracle.adfmf.util.logging;

import java.util.Collections;
import java.util.LinkedList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import oracle.adfmf.performance.MonitorId;
import oracle.adfmf.performance.Story;
import oracle.adfmf.util.Utility;

/**
 * This class represents a PerfMonHandler.  
 * The handler is used to hold buffered records about a story that is being recorded. 
 * The buffered records are turned into the story output by {@link #getStory()}.
 */
public class PerfMonHandler extends Handler
{
  private static final String DEFAULT_MAX_BUFFER_SIZE = "3000";
  private static final String PERFMON_HANDLER_BUFFER_SIZE_PROPERTY =
    "perfmon.handler.buffer.size";
  private static final int MIN_BUFFER_SIZE = 500;
  
  private LinkedList<PerfMonLogRecord> _records = new LinkedList<PerfMonLogRecord>();
  private StringBuffer _output = new StringBuffer();
  private String _story;
  private long _startRecordingTime;
  /**
   * Static, so each new handler overwrites the limit used by all handlers.
   */
  private static int _sBufferSize = 0;
  
  public PerfMonHandler()
  {
    String size = System.getProperty(PERFMON_HANDLER_BUFFER_SIZE_PROPERTY, DEFAULT_MAX_BUFFER_SIZE);
    _sBufferSize = Integer.parseInt(size);
    
    //  Enforce the minimum buffer size
    if (_sBufferSize < MIN_BUFFER_SIZE)
    {
      _sBufferSize = MIN_BUFFER_SIZE;
    }
  }
  
  public void publish(LogRecord record)
  {
    // Nothing is kept while no story is being recorded, which includes the time after getStory or
    // close.
    if (_story != null && isLoggable(record))
    {
      if (record instanceof PerfMonLogRecord)
      {
        PerfMonLogRecord lr = (PerfMonLogRecord) record;
        if (isPartOfStory(lr))
        {
          PerfMonLogRecordType type = lr.getType();
          if (type.equals(PerfMonLogRecordType.Start) ||
              type.equals(PerfMonLogRecordType.Stop))
          {
            synchronized (_records)
            {
              // At the limit the incoming record is dropped and the story is ended; with the
              // default, the 3001st record is never stored.
              if (_records.size() >= _sBufferSize)
              {
                Utility.PerformanceMonitorObservationsReported.warning("Maximium log record number reached at " + _records.size());
                Story.endStory(false);
              }
              else
              {
                _records.add(lr);
              }
            }
          }
        }
      }
    }
  }

  public void flush()
  {
    // There is no buffered output, so there is nothing to flush.
  }

  public void close() throws SecurityException
  {
    clear();
  }

  public String getStory()
  {
    return getStoryFromRecords(_records);
  }
  
  public String getStoryFromRecords(LinkedList<PerfMonLogRecord> records)
  {
    synchronized (records)
    {
      _output.append(System.lineSeparator());

      // Unmatched stops that may have a indeterminate number of start nodes/records
      LinkedList<StopLogRecord> stops = new LinkedList<StopLogRecord>();
      // Unmatched starts that may have a indeterminate number of stops
      LinkedList<StartLogRecord> starts = new LinkedList<StartLogRecord>();

      StartLogRecord lastStart = null;
      StopLogRecord lastStop = null;
      int recordNumber = 1;
      
      // Sort on time first, then on record number
      Collections.sort(records);

      for (PerfMonLogRecord lr : records)
      {
        long time = lr.getTime();

        // Pending stops are written only once time passes the latest matched stop, so stops
        // sharing a time come out together in sorted order.
        if (lastStop != null)
        {
          if (time > lastStop.getTime())
          {
            dumpStops(stops, starts);
          }
        }

        if (lr.getType().equals(PerfMonLogRecordType.Start))
        {          
          lr.setRecordNumber(recordNumber++);
          
          // The newest open start is the parent: with starts 1 and 2 open, start 3 gets parent 2
          // and one more indent than 2; top-level starts keep indentation 1 and parent 0.
          lastStart = starts.isEmpty() ? null : starts.getLast();
          
          if (lastStart != null)
          {
            lr.setIndentation(lastStart.getIndentation() + 1);
            lr.setParentRecordNumber(lastStart.getRecordNumber());
          }
          
          _output.append(lr.getStoryOutput());
          
          starts.addLast((StartLogRecord) lr);
        }
        else if (lr.getType().equals(PerfMonLogRecordType.Stop))
        {
          StartLogRecord start = getMatchingStartRecord(starts, lr);
          
          if (start != null)
          {
            lastStop = (StopLogRecord) lr;
            lastStop.setStartRecord(start);
            stops.add(lastStop);
          }
          else
          {
            Utility.PerformanceMonitorObservationsReported.finest("No matching start record found for " + lr.getMessage());
          }
        }
      }

      // Writes the stops still pending when the records run out.
      dumpStops(stops, starts);
      
      String result = _output.toString();
      
      // Clearing here means a recording yields its story once; the next getStory returns just a
      // line separator.
      clear();
      
      return result;
    }
  }
  
  private void dumpStops(LinkedList<StopLogRecord> stops,
                         LinkedList<StartLogRecord> starts)
  {
    if (!stops.isEmpty())
    {
      if (stops.size() > 1)
      {
        Collections.sort(stops);
      }

      for (StopLogRecord stop : stops)
      {
        _output.append(stop.getStoryOutput());

        StartLogRecord start = stop.getStartRecord();

        if (start != null)
        {
          // Removes the closed start so later starts stop nesting under it.
          starts.removeLastOccurrence(start);
        }
      }

      stops.clear();
    }    
  }


  public void startRecordingStory(String storyName)
  {
    clear();
    
    _story = storyName;
    // Records whose start time is before this are rejected by isPartOfStory.
    _startRecordingTime = System.currentTimeMillis();
  }

  public void clear()
  {
    synchronized (_records)
    {
      _records.clear();
      _output = new StringBuffer();
      _story = null;
      _startRecordingTime = 0;
    }
  }
  
  private boolean isPartOfStory(PerfMonLogRecord lr)
  {
    MonitorId id = lr.getMonitorId();
    // Read once: clear() on another thread may reset it after publish checked it.
    String story = _story;
    
    return story != null && story.equals(id.getStory()) && lr.getStartTime() >= _startRecordingTime;
  }
  
  private StartLogRecord getMatchingStartRecord(LinkedList<StartLogRecord> starts, PerfMonLogRecord lr)
  {
    StartLogRecord result = null;
    MonitorId id = lr.getMonitorId();
    
    // Searching from the newest end pairs a stop with the innermost open start of the same monitor
    // id.
    for (int i = starts.size() - 1; i >= 0; i--)
    {
      StartLogRecord s = starts.get(i);
      
      if (s.getMonitorId().equals(id))
      {
        result = s;
        break;
      }
    }
    
    return result;
  }
}
