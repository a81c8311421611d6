/*
 * Off the UI thread, fetches the authorize URL when none was given, then posts LoadUrlRunnable to
 * load it.
 */
package milero.activity.share;

class LoadUrlThread extends Thread {
	final OAuthDialog dialog;

	LoadUrlThread(OAuthDialog oauthdialog) {
		super();
		this.dialog = oauthdialog;
	}

	@Override
	public void run() {
		if (dialog.url == null) {
			dialog.url = dialog.account.getAuthorizeUrl();
		}
		dialog.handler.post(new LoadUrlRunnable(this));
	}
}
