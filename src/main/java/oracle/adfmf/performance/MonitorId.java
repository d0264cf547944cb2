/*
 * Identifies a performance monitor by value, so ids built from equal parts work as the same map
 * key.
 */
package oracle.adfmf.performance;

import java.util.Objects;
import java.util.logging.Level;

/**
 * Identifies a performance monitor: its story, name, level and instance data.
 */
public class MonitorId
{
  private final String _story;
  private final String _name;
  private final Level _level;
  private final String _instanceData;

  /**
   * @param story the story name
   * @param name the monitor name
   * @param level the level
   * @param instanceData the instance data
   */
  public MonitorId(String story, String name, Level level, String instanceData)
  {
    _story = story;
    _name = name;
    _level = level;
    _instanceData = instanceData;
  }

  /**
   * @return the story name
   */
  public String getStory()
  {
    return _story;
  }

  /**
   * @return the level
   */
  public Level getLevel()
  {
    return _level;
  }

  /**
   * @return the instance data
   */
  public String getInstanceData()
  {
    return _instanceData;
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof MonitorId))
    {
      return false;
    }
    MonitorId m = (MonitorId) o;
    // Compares all four fields, and Objects.equals treats two nulls as equal; the name takes part
    // even though it has no getter.
    return Objects.equals(_story, m._story) && Objects.equals(_name, m._name) &&
           Objects.equals(_level, m._level) && Objects.equals(_instanceData, m._instanceData);
  }

  public int hashCode()
  {
    // Hashes the same four fields, so equal ids always share a hash code.
    return Objects.hash(_story, _name, _level, _instanceData);
  }
}
