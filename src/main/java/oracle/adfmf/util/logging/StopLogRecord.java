/*
 * Stop event record, sorted by its stop time, whose story line adds the duration and start time to
 * the intro.
 */
package oracle.adfmf.util.logging;

import oracle.adfmf.performance.MonitorId;

public class StopLogRecord extends PerfMonLogRecord
{
  private static final long serialVersionUID = 1L;

  private StartLogRecord _start;

  public StopLogRecord(String msg, MonitorId monitorId, long stopTime, long startTime, double duration)
  {
    super(msg, PerfMonLogRecordType.Stop, monitorId);
        
    setDuration(duration);
    setStartTime(startTime);
    setTime(stopTime);
  }

  /**
   * Copies number, start time, parent and indentation from the matched start so the stop line
   * mirrors its start; the start time given to the constructor is overwritten.
   */
  public void setStartRecord(StartLogRecord start)
  {
    _start = start;
    
    setRecordNumber(_start.getRecordNumber());
    setStartTime(_start.getStartTime());
    setParentRecordNumber(_start.getParentRecordNumber());
    setIndentation(_start.getIndentation());
  }
  
  public StartLogRecord getStartRecord()
  {
    return _start;
  }

  public String getStoryOutput()
  {
    return getRecordIntro() +
           " (took = " + 
           getDuration() +
           ") started at " +
           getStartTime() +
           getLevelName(getMonitorId().getLevel()) +
           System.lineSeparator();
  }
}
