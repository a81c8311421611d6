package milero.activity;

/**
 * Sets the about screen's version text to "V " followed by the version, and it touches a view, so
 * it must run on the UI thread.
 */
class VersionTextUpdater implements Runnable {
	
	final AboutTextThread owner;
	private final String version;
	
	VersionTextUpdater(AboutTextThread owner, String version) {
		this.owner = owner;
		this.version = version;
	}

	@Override
	public void run() {
		owner.activity.versionText.setText("V " + version);
	}
	
}
