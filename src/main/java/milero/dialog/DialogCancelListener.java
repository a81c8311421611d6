package milero.dialog;

import android.content.DialogInterface;

/**
 * Reports a cancelled HideableDialog as the negative result -2.
 */
class DialogCancelListener implements DialogInterface.OnCancelListener {

	final HideableDialog dialog;

	DialogCancelListener(HideableDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		if (dialog.listener != null) {
			dialog.listener.onResult(-2);
		}
	}
}
