package milero.dialog;

/**
 * Receives the choice made in a dialog
 */
public interface ChoiceListener {

	/**
	 * Called with the choice made in the dialog
	 * 
	 * @param choice
	 *            - result code of dialog
	 */
	public void onChoice(int choice);
}
