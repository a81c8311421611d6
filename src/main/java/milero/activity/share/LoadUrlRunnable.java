/*
 * Posted to the dialog's handler to load its URL into the WebView, doing nothing once dismissal
 * has nulled it.
 */
package milero.activity.share;

class LoadUrlRunnable implements Runnable {
	final LoadUrlThread thread;

	LoadUrlRunnable(LoadUrlThread loadurlthread) {
		super();
		this.thread = loadurlthread;
	}

	@Override
	public void run() {
		if (thread.dialog.webView != null) {
			thread.dialog.webView.loadUrl(thread.dialog.url);
		}
	}
}
