/*
 * Holds one photo upload request: source file, target network name, status text and optional
 * location, plus the state, processed file path and size that the manager fills in during upload.
 * Equality and hash use only source path, status and network name, so the manager's duplicate
 * check treats requests matching on those three as one task.
 */
package milero.share;

/**
 * Task of share
 * 
 */
public class ShareTask {
	
	private String sourceFilePath;
	private String realFilePath;
	private String snsName;
	
	/**
	 * -1:failed 0:uploading 1:uploaded 2:waiting 
	 */
	private int taskState = 2;
	/**
	 * Size in kilobytes of the processed file, set by the manager before uploading.
	 */
	private int realSize;
	private String status;
	private long id;
	private String latitude;
	private String longitude;
	private String locationName;
	
	public ShareTask(String sourceFilePath, String snsName, String status, long id) {
		// Location name, latitude and longitude default to empty strings.
		this(sourceFilePath,snsName,status,"","","",id);
	}
	
	public ShareTask(String sourceFilePath, String snsName, String status, String locationName,
			String latitude, String longitude, long id) {
		this.sourceFilePath = sourceFilePath;
		this.snsName = snsName;
		this.status = status;
		this.locationName = locationName;
		this.latitude=latitude;
		this.longitude=longitude;
		this.id = id;
	}
	
	public String getSourceFilePath() {
		return sourceFilePath;
	}
	
	public void setRealSize(int size) {
		this.realSize = size;
	}
	
	public void setRealFilePath(String realPath) {
		this.realFilePath = realPath;
	}
	
	public String getSnsName() {
		return snsName;
	}
	
	public void setTaskState(int taskState) {
		this.taskState = taskState;
	}
	
	public int getRealSize() {
		return realSize;
	}
	
	public int getTaskState() {
		return taskState;
	}
	
	public String getStatus() {
		return status;
	}
	
	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLocationName() {
		return locationName;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		// Two tasks match when source path, status and network name are all equal, so these fields
		// must be non-null; otherwise the call falls through to Object's identity test, which the
		// first check already covered, giving false.
		if (object != null) {
			ShareTask task = (ShareTask) object;
			if (sourceFilePath.equals(task.sourceFilePath)
					&& status.equals(task.getStatus())
					&& snsName.equals(task.getSnsName())) {
				return true;
			}
		}
		return super.equals(object);
	}
	
	@Override
	public int hashCode() {
		// Combines the same three fields as equals with the 17/31 scheme, so equal tasks always
		// share a hash.
		int result = 17;
		result = 31 * result + sourceFilePath.hashCode();
		result = 31 * result + status.hashCode();
		result = 31 * result + snsName.hashCode();
		return result;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ShareTask [mSourceFilePath=");
		builder.append(sourceFilePath);
		builder.append(", mRealFilePath=");
		builder.append(realFilePath);
		builder.append(", mSnsName=");
		builder.append(snsName);
		builder.append(", mTaskState=");
		builder.append(taskState);
		builder.append(", mRealSize=");
		builder.append(realSize);
		builder.append(", mStatus=");
		builder.append(status);
		builder.append(", id=");
		builder.append(id);
		builder.append(", mLatitude=");
		builder.append(latitude);
		builder.append(", mLongitude=");
		builder.append(longitude);
		builder.append(", mLocationName=");
		builder.append(locationName);
		builder.append("]");
		return builder.toString();
	}
}
