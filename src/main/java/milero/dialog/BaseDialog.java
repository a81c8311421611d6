package milero.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's choice dialogs: the views are set up while the dialog is built, and the
 * choice made goes to one ChoiceListener.
 */
public class BaseDialog extends Dialog {

	protected ChoiceListener listener;

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		setupViews();
	}

	/**
	 * Subclasses set their content first; the base then reports every dismissal as -2.
	 */
	protected void setupViews() {
		setOnDismissListener(new BaseDismissListener(this));
	}

	public void setListener(ChoiceListener listener) {
		this.listener = listener;
	}
}
