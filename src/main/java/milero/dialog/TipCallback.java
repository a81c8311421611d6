/*
 * TipDialog runs this on OK instead of dismissing, so an implementation must close the dialog
 * itself.
 */
package milero.dialog;

public abstract interface TipCallback {
	public abstract void onConfirm();
}
