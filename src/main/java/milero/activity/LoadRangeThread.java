package milero.activity;

/**
 * Base for loaders over startIndex up to endIndex. cancel only sets stopped, which subclasses
 * check between items.
 */
abstract class LoadRangeThread extends Thread {
	protected int startIndex;
	protected int endIndex;
	protected volatile boolean stopped;
	final LoadPictureActivity activity;

	public LoadRangeThread(LoadPictureActivity paramLoadPictureActivity,
			int paramInt1, int paramInt2) {
		this.activity = paramLoadPictureActivity;
		this.startIndex = paramInt1;
		this.endIndex = paramInt2;
	}

	public void cancel() {
		this.stopped = true;
	}
}
