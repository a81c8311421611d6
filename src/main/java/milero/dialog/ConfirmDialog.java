/*
 * Shows a title, a message and positive and negative buttons. A tap dismisses the dialog and
 * reports -1 or -2 to the inherited listener. On focus, adjustSize grows the window when the
 * wrapped message needs more height than its view has.
 */
package milero.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import milero.hd.R;

/**
 * 
 * A variant dialog that contains 2 buttons and has dynamic length according to
 * contents
 * 
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

	// widgets
	private TextView titleView;
	private TextView messageView;
	private Button positiveButton;
	private Button negativeButton;

	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void setupViews() {
		setContentView(R.layout.dialog_alert);

		positiveButton = (Button) findViewById(R.id.button_positive);
		positiveButton.setOnClickListener(this);

		negativeButton = (Button) findViewById(R.id.button_negative);
		negativeButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.dialog_title);
		messageView = (TextView) findViewById(R.id.dialog_message);

		// The base setup runs after this class has bound its own views and click handlers.
		super.setupViews();
	}

	public void setMessage(int resId) {
		messageView.setText(resId);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	/**
	 * Resize dialog according to the size of the text message.
	 */
	public void adjustSize() {
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// get size of the whole dialog
		View view = findViewById(R.id.layout_root);
		int width = view.getWidth();
		int height = view.getHeight();

		int lineHeight = messageView.getLineHeight();
		int lineNum = messageView.getLineCount();
		// Each line is counted at its line height plus 4 pixels, and that estimate is compared
		// with the view's real height.
		int textviewHeight = (lineHeight + 4) * lineNum;
		int actualHeight = messageView.getHeight();
		int verticalPadding = messageView.getPaddingTop()
				+ messageView.getPaddingBottom();

		// Example: 3 lines of 20 give (20+4)*3 = 72; with a view 60 high and 10 of padding, delta
		// is 72-60+10 = 22, so the height grows by 22 and the width by 11. A negative result is
		// clamped to 0, so the window never shrinks.
		int delta = Math.max(0, textviewHeight - actualHeight + verticalPadding);

		layoutParams.width = width + delta / 2;
		layoutParams.height = height + delta;

		window.setAttributes(layoutParams);
	}

	public void setPositiveText(int textId) {
		positiveButton.setText(textId);
	}

	public void setNegativeText(int textId) {
		negativeButton.setText(textId);
	}

	@Override
	public void onClick(View view) {
		dismiss();
		switch (view.getId()) {
		case R.id.button_positive:
			if (listener != null) {
				// Positive maps to -1 and negative to -2, the same -2 the dismiss and cancel paths
				// report.
				listener.onChoice(-1);
			}
			break;
		case R.id.button_negative:
			if (listener != null) {
				listener.onChoice(-2);
			}
			break;
		default:
			break;
		}
	}

	// adjust dialog size once the window gains focus
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			adjustSize();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void setTitle(int titleId) {
		titleView.setText(titleId);
	}
}
