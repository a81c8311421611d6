package milero.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import milero.hd.R;

public class TipDialog extends Dialog implements View.OnClickListener {
	private Button okButton;
	private TextView messageView;

	private TipCallback callback;

	public TipDialog(Context context, int theme) {
		super(context, theme);
		setupViews();
	}

	private void setupViews() {
		setContentView(R.layout.dialog_tip);
		okButton = (Button) findViewById(R.id.dialog_butn_ok);
		okButton.setOnClickListener(this);

		messageView = (TextView) findViewById(R.id.dialog_message);
		// The first TipDialog creates the shared list; nothing here adds to it.
		if (instances == null) {
			instances = new ArrayList();
		}

		// get default display
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Landscape is 70% wide and 90% tall, and portrait the reverse. A 1280x800 display gives
		// 896x720.
		if (display.getWidth() > display.getHeight()) {
			params.width = (int) (display.getWidth() * 0.7d);
			params.height = (int) (display.getHeight() * 0.9d);
		} else {
			params.width = (int) (display.getWidth() * 0.9d);
			params.height = (int) (display.getHeight() * 0.7d);
		}
		window.setAttributes(params);
	}

	// adjust layout size and layout padding according to orientation
	private void adjustSize() {
		// get default display
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();

		// dimension conversion
		int margin = (int) (0.5F + 30.0F
				* getContext().getResources().getDisplayMetrics().density);
		// margin from TextView start
		int padding = margin
				+ findViewById(R.id.dialog_root).getHeight()
				- messageView.getHeight();

		// margin holds 30 dp in pixels, rounded, so a density of 2.0 gives 60. It enters the
		// final height twice, once inside padding.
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
			params.width = (int) (display.getWidth() * 0.7d);
			// In landscape a 1280-wide display gives a width of 896, and 100 px of text at a
			// message width of 800 scales to 100 * 800 / 896 = 89.
			params.height = (int) (textHeight * messageView.getWidth() / params.width
					+ padding + margin);
		} else {
			params.width = (int) (display.getWidth() * 0.9d);
			params.height = (int) (textHeight * messageView.getWidth() / params.width
					+ padding + margin);
		}

		window.setAttributes(params);
	}

	/**
	 * Set text message
	 * 
	 * @param message
	 */
	public void setMessage(int message) {
		messageView.setText(message);
	}

	/**
	 * Set action when "OK" is clicked
	 * 
	 * @param callback
	 */
	public void setCallback(TipCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dialog_butn_ok:
			// With a callback set, the dialog stays open, so the callback decides whether it
			// closes.
			if (callback != null) {
				callback.onConfirm();
			} else {
				dismiss();
			}
			break;
		default:
			break;
		}
	}

	// adjust size once the window gains focus
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			adjustSize();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Static, so it is shared by every TipDialog.
	 */
	static ArrayList instances = null;

}
