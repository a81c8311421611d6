/*
 * When the dialog is dismissed, destroys its WebView and nulls the field so a late LoadUrlRunnable
 * skips loading.
 */
package milero.activity.share;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
	final OAuthDialog dialog;

	DialogDismissListener(OAuthDialog onauthdialog) {
		super();
		dialog = onauthdialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.dialog.webView.destroy();
		this.dialog.webView = null;
	}
}
