/*
 * Base log record for performance monitor events, holding the times, duration and monitor id of
 * one start or stop. It also holds the tree fields (record number, parent record number,
 * indentation) that the story handler fills in. The level comes from the monitor id and the logger
 * name is fixed. Subclasses build their story line from getRecordIntro and getLevelName, and
 * compareTo gives the order in which the handler processes and writes records.
 */
package oracle.adfmf.util.logging;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import oracle.adfmf.performance.MonitorId;

public abstract class PerfMonLogRecord extends LogRecord implements Comparable <PerfMonLogRecord>
{
  /**
   * Twenty spaces; getSpaces cuts indents up to this length from it and builds longer ones.
   */
  private static final String SPACES = "                    ";
  
  private PerfMonLogRecordType _type;
  private long _startTime;
  private long _time;
  private double _duration;
  private MonitorId _monitorId;
  /**
   * Top-level records keep indentation 1; the handler sets deeper values for nested starts.
   */
  private int _indentation = 1;
  private int _recordNumber;
  private int _parentRecordNumber;

  PerfMonLogRecord(String msg, PerfMonLogRecordType type, MonitorId monitorId)
  {
    super(monitorId.getLevel(), msg);
    
    _type = type;
    _monitorId = monitorId;

    setLoggerName("oracle.maf.performance.monitor.observations.reported");
  }

  public PerfMonLogRecordType getType()
  {
    return _type;
  }
  
  public long getTime()
  {
    return _time;
  }

  public void setTime(long time)
  {
    _time = time;
  }

  public long getStartTime()
  {
    return _startTime;
  }
  
  public void setStartTime(long startTime)
  {
    _startTime = startTime;
  }
  
  public double getDuration()
  {
    return _duration;
  }
  
  public void setDuration(double duration)
  {
    _duration = duration;
  }
  
  public MonitorId getMonitorId()
  {
    return _monitorId;
  }
  
  public void setIndentation(int indentation)
  {
    _indentation = indentation;
  }
  
  public int getIndentation()
  {
    return _indentation;
  }

  public void setRecordNumber(int recordNumber)
  {
    _recordNumber = recordNumber;
  }
  
  public int getRecordNumber()
  {
    return _recordNumber;
  }
  
  public void setParentRecordNumber(int recordNumber)
  {
    _parentRecordNumber = recordNumber;
  }
  
  public int getParentRecordNumber()
  {
    return _parentRecordNumber;
  }
  
  /**
   * Compares every field, record number included; the handler relies on this when it removes a
   * closed start from its open list.
   */
  public boolean equals(Object o)
  {
    boolean result = false;
    
    if (o instanceof PerfMonLogRecord)
    {
      PerfMonLogRecord p = (PerfMonLogRecord) o;
      result = _type.equals(p._type) && 
               _monitorId.equals(p._monitorId) && 
               _duration == p._duration && 
               _startTime == p._startTime && 
               _indentation == p._indentation && 
               _time == p._time &&
               _recordNumber == p._recordNumber &&
               _parentRecordNumber == p._parentRecordNumber;
    }
    
    return result;
  }
  
  public int hashCode()
  {
    return (int) (_type.hashCode() + 
                  _monitorId.hashCode() + 
                  _duration + 
                  _startTime + 
                  _indentation + 
                  _time + 
                  _recordNumber +
                  _parentRecordNumber);
  }

  /**
   * Orders the records by time and, for equal times, by descending
   * record number.
   * 
   * @param o the record to compare with
   * @return the comparison result
   */
  public int compareTo(PerfMonLogRecord o)
  {
    int result = Long.compare(_time, o.getTime());
    
    if (result == 0)
    {
      // Equal times put the higher record number first: stops at one time for records 3 and 2
      // print 3 before 2, closing the later-opened start first.
      result = Integer.compare(o.getRecordNumber(), getRecordNumber());
    }
    
    return result;
  }
  
  private String padWithZeros(int v)
  {
    // Pads to four digits, e.g. 7 gives 0007; values of 10000 or more print in full.
    return String.format("%04d",Integer.valueOf(v));
  }
  
  private String getSpaces(int length)
  {
    String result;
    
    if (length <= SPACES.length())
    {
      result = SPACES.substring(0, length);
    }
    else
    {
      char [] array = new char [length];
      Arrays.fill(array, ' ');
      
      result = new String(array);
    }
    
    return result;
  }
  
  /**
   * Gets the start of the PerfMonLogRecord.
   * @return Returns the start of the PerfMonLogRecord.
   */
  private String getPrefix()
  {
    // For indentation 2, record 5 and parent 3 this gives four spaces then 0005.0002 [0003].
    return getSpaces(_indentation * 2) + 
           padWithZeros(_recordNumber) + "." +
           padWithZeros(_indentation)  +
           " [" + padWithZeros(_parentRecordNumber) + "]";
  }

  /**
   * Gets the level name.
   * @return Returns the level name.
   */
  protected String getLevelName(Level level)
  {
    return " (" + level.getName() + ")";
  }
  
  protected String getRecordIntro()
  {
    // The time is written directly before the prefix's leading spaces, then the type and the
    // monitor's instance data.
    return _time + getPrefix() + " " + _type + ": " + _monitorId.getInstanceData();
  }
  
  /**
   * @return Returns the String representation of a PerfMonLogRecord to be added to the final output in the story.
   */
  public abstract String getStoryOutput();
}
