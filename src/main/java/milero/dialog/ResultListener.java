package milero.dialog;

/**
 * Receives the button choice made in a <code>HideableDialog</code>
 */
public interface ResultListener {

	/**
	 * -1 means the positive button; -2 means the negative button or a cancel.
	 */
	public void onResult(int resultCode);
}
