/*
 * Calls the activity's loadText on this background thread, then posts the text through the
 * activity's handler.
 */
package milero.activity;

class AboutTextThread extends Thread {
	final AboutActivity activity;

	AboutTextThread(AboutActivity activity) {
		super();
		this.activity = activity;
	}

	public void run() {
		String versionText = activity.loadText();
		activity.handler.post(new VersionTextUpdater(this, versionText));
	}
}
