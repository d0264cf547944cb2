/*
 * Value holder for the container's download directory path; only code in this package builds it,
 * as Utility.getStorageLocations does.
 */
package oracle.adfmf.util;

/**
 * The directories the container stores files in.
 */
public class StorageLocations
{
  private final String _downloadDirectory;

  /**
   * @param downloadDirectory the container's downloads directory
   */
  StorageLocations(String downloadDirectory)
  {
    _downloadDirectory = downloadDirectory;
  }

  /**
   * @return the absolute path of the container's downloads directory
   */
  public String getDownloadDirectory()
  {
    return _downloadDirectory;
  }
}
