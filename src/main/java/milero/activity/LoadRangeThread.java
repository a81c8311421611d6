/*
 * Base for worker threads that walk a start/end index range over LoadPictureActivity data. cancel
 * sets a volatile flag that subclasses check between items.
 */
package milero.activity;

abstract class LoadRangeThread extends Thread {
	protected int startIndex;
	protected int endIndex;
	protected volatile boolean stopped;
	final LoadPictureActivity activity;

	public LoadRangeThread(LoadPictureActivity activity,
			int startIndex, int endIndex) {
		this.activity = activity;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	public void cancel() {
		this.stopped = true;
	}
}
