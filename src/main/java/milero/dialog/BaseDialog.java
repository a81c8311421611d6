/*
 * Shared construction order for the choice dialogs: the themed Dialog is built, the subclass fills
 * in its views, and then the dismiss hook is attached.
 */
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
		// Called from this constructor, before a subclass's field initializers and constructor
		// body run, so an override must not rely on them.
		setupViews();
		// Every dismissal is reported as -2, whether or not a subclass's setupViews calls this one.
		setOnDismissListener(new BaseDismissListener(this));
	}

	/**
	 * Subclasses set their content here, while the dialog is built.
	 */
	protected void setupViews() {
	}

	public void setListener(ChoiceListener listener) {
		this.listener = listener;
	}
}
