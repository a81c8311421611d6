/*
 * Shows a title, a message, a checkbox and positive and negative buttons. Checking the box writes
 * false under a preferences key, and unchecking writes true. The buttons report -1 or -2 to a
 * ResultListener and then dismiss; a cancel reports -2 through DialogCancelListener. Setup sizes
 * the window from the display. Each focus gain then resizes it from the message's line count and
 * unchecks the box.
 */
package milero.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.util.SharedPrefsUtil;

import milero.hd.R;

/**
 * 
 * A variant dialog with a title, a message, a <code>CheckBox</code> and 2
 * <code>Button</code>s
 * 
 */
public class HideableDialog extends Dialog implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private String key;
	/**
	 * Package-visible so DialogCancelListener can read it.
	 */
	ResultListener listener;

	private TextView titleView;
	private TextView messageView;
	private Button positiveButton;
	private Button negativeButton;
	private CheckBox hideCheckBox;

	public HideableDialog(Context context, int theme, String key) {
		super(context, theme);
		this.key = key;
		// Cancel is reported separately because a button's dismiss does not fire this listener.
		setOnCancelListener(new DialogCancelListener(this));
		setupViews();
	}

	// set up all the contents
	private void setupViews() {
		setContentView(R.layout.dialog_alert_hideable);

		positiveButton = (Button) findViewById(R.id.button_positive);
		positiveButton.setOnClickListener(this);

		negativeButton = (Button) findViewById(R.id.button_negative);
		negativeButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.dialog_top);
		messageView = (TextView) findViewById(R.id.dialog_message);
		hideCheckBox = (CheckBox) findViewById(R.id.dialog_checkBox);
		hideCheckBox.setOnCheckedChangeListener(this);

		// get default display
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// set size according to landscape or not
		if (display.getWidth() > display.getHeight()) {
			// Landscape takes 70% of the display width and 90% of its height, and portrait the
			// reverse. These are starting sizes that adjustLayout replaces on focus.
			params.width = (int) (display.getWidth() * 0.7d);
			params.height = (int) (display.getHeight() * 0.9d);
		} else {
			params.width = (int) (display.getWidth() * 0.9d);
			params.height = (int) (display.getHeight() * 0.7d);
		}
		window.setAttributes(params);
	}

	// adjust layout and resize window according to text message length and
	// landscape or not
	private void adjustLayout() {
		// get default display
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();

		// dimension conversion
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		float density = dm.density;
		// margin of TextView
		int margin = (int) (30.0f * density);
		// layout padding
		int padding = findViewById(R.id.dialog_root).getHeight()
				- messageView.getHeight() + margin;

		int width = display.getWidth();
		int height = display.getHeight();
		// line number of text message
		int lineNumber = messageView.getLineCount();
		// actual text message height
		int lineHeight = messageView.getLineHeight();
		int textHeight = lineNumber * lineHeight;

		// need Scroller if too many lines
		if (lineNumber == 1) {
			messageView.setGravity(Gravity.CENTER);
		} else if (lineNumber >= 6) {
			messageView.setMovementMethod(ScrollingMovementMethod
					.getInstance());
			messageView.setVerticalScrollBarEnabled(true);
		}

		// adjust according to orientation
		if (width > height) {
			params.width = (int) (display.getWidth() * 0.5d);
			// Integer math scales the text height by the message view's current width over the new
			// window width. Example, portrait: width 1000 gives 800; 4 lines of 30 give 120;
			// 120*600/800 = 90; with padding 260 and margin 60, the height is 410.
			params.height = (int) (textHeight * messageView.getWidth()
					/ params.width + padding + margin);
		} else {
			params.width = (int) (display.getWidth() * 0.8d);
			params.height = (int) (textHeight * messageView.getWidth()
					/ params.width + padding + margin);
		}

		window.setAttributes(params);
	}

	// set result listener
	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean checked) {
		// save choice to sharePrefs
		if (checked) {
			// The stored value is the inverse of the checkbox state.
			SharedPrefsUtil.putBoolean(key, false);
		} else {
			SharedPrefsUtil.putBoolean(key, true);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_positive:
			if (listener != null) {
				listener.onResult(-1);
			}
			break;
		case R.id.button_negative:
			if (listener != null) {
				listener.onResult(-2);
			}
			break;
		default:
			break;
		}
		// Dismissal follows the listener call, and it runs even for clicks that match no button.
		dismiss();
	}

	// adjust size and uncheck CheckBox
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			adjustLayout();
			// Resetting to unchecked fires onCheckedChanged only if the box was checked, which
			// then writes true under the key.
			hideCheckBox.setChecked(false);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void setTitle(int titleId) {
		titleView.setText(titleId);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

}
