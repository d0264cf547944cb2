/*
 * Two kinds of performance monitor record: a start and a stop.
 */
package oracle.adfmf.util.logging;

/**
 * The kinds of performance monitor records.
 */
public enum PerfMonLogRecordType
{
  Start,
  Stop
}
