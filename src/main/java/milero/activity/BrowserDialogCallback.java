/*
 * Handles the choices of a dialog shown by BrowserActivity: choice 257 replaces any
 * CaptureActivity with a fresh one, choice 258 opens LoadPictureActivity, and every choice clears
 * the activity's dialogShowing flag.
 */
package milero.activity;

import android.content.Intent;

import milero.dialog.ChoiceListener;

class BrowserDialogCallback implements ChoiceListener {
	
	final BrowserActivity activity;

	BrowserDialogCallback(BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChoice(int choice) {

		switch (choice) {

		case 257:
			// Any existing CaptureActivity instances are finished first, so only the new one
			// stays.
			ActivityStack.startActivityAndClose(activity,
					CaptureActivity.class);

			break;
		case 258:
			Intent loadIntent = new Intent(activity,
					LoadPictureActivity.class);

			activity.startActivity(loadIntent);
			break;

		default:

			break;
		}
		
		// Cleared on every path, including unknown choices, so a new dialog can be shown later.
		activity.dialogShowing = false;

	}
}
