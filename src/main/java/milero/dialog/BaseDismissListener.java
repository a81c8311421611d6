/*
 * Reports the dismissal of the dialog it was built with to that dialog's listener as choice -2, if
 * a listener is set.
 */
package milero.dialog;

import android.content.DialogInterface;

class BaseDismissListener implements DialogInterface.OnDismissListener {

	final BaseDialog dialog;

	BaseDismissListener(BaseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		if (dialog.listener != null) {
			dialog.listener.onChoice(-2);
		}
	}

}
