/*
 * Start event record: its start time doubles as its sort time, and its story line is the record
 * intro plus the monitor level.
 */
package oracle.adfmf.util.logging;

import oracle.adfmf.performance.MonitorId;

public class StartLogRecord extends PerfMonLogRecord
{
  private static final long serialVersionUID = 1L;
    
  public StartLogRecord(String msg, MonitorId monitorId, long startTime)
  {
    super(msg, PerfMonLogRecordType.Start, monitorId);
    
    setStartTime(startTime);
    setTime(startTime);
  }

  public String getStoryOutput()
  {
    return getRecordIntro() + getLevelName(getMonitorId().getLevel()) + System.lineSeparator();
  }
}
