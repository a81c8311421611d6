/*
 * Describes one picture folder: its name, picture count, bucket id and the path of an image shown
 * as its logo. Folders sort by name, ignoring case.
 */
package milero.activity;

import com.util.BitmapUtils;

class FolderInfo
  implements Comparable<Object>
{
  private String logoSourcePath;
  private String folderName;
  int picCount;
  private String bucketId;
  final LoadPictureActivity activity;

  public FolderInfo(LoadPictureActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Throws NullPointerException if either folder's name is still null.
   */
  public int compareByName(FolderInfo other)
  {
    return this.folderName.compareToIgnoreCase(other.getFolderName());
  }

  public String getFolderName()
  {
    return this.folderName;
  }

  public void setFolderName(String folderName)
  {
    this.folderName = folderName;
  }

  public void setPicCount(int picCount)
  {
    this.picCount = picCount;
  }

  public int getPicCount()
  {
    return this.picCount;
  }

  public void setBucketId(String bucketId)
  {
    this.bucketId = bucketId;
  }

  public String getBucketId()
  {
    return this.bucketId;
  }

  /**
   * A path that BitmapUtils.isValidImage rejects is ignored, so the earlier logo path, or null,
   * stays.
   */
  public void setLogoSourcePath(String path)
  {
    if (BitmapUtils.isValidImage(path))
      this.logoSourcePath = path;
  }

  /**
   * The cast is unchecked, so comparing against anything but a FolderInfo throws
   * ClassCastException.
   */
  public int compareTo(Object other)
  {
    return compareByName((FolderInfo)other);
  }

  public String getLogoSourcePath()
  {
    return this.logoSourcePath;
  }

  public String toString()
  {
    return "PicFolderInfo [logoSourcePath=" + this.logoSourcePath + ", folderName=" + this.folderName + ", picCount=" + this.picCount + ", bucket_id=" + this.bucketId + "]";
  }
}
