/*
 * Shows a layout with capture, picture and cancel areas. A tap dismisses the dialog, then reports
 * the area to the inherited listener as 257, 258 or -2. Once the window gains focus, it is resized
 * to the root layout's measured size.
 */
package milero.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import milero.hd.R;

/**
 * 
 * A dialog offering to capture a new picture or to pick an existing one
 * 
 */
public class CaptureChoiceDialog extends BaseDialog implements View.OnClickListener {

	public CaptureChoiceDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void setupViews() {
		// Each looked-up view must exist in this layout; a null from findViewById would make the
		// setOnClickListener call that follows throw.
		setContentView(R.layout.dialog_new);
		View captureLayout = findViewById(R.id.layout_capture);
		View pictureLayout = findViewById(R.id.layout_picture);
		View cancelButton = findViewById(R.id.button_cancel);
		captureLayout.setOnClickListener(this);
		pictureLayout.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Dismissal starts before the listener runs, so a listener that opens another screen does
		// so with this dialog already closing.
		dismiss();
		switch (view.getId()) {
		case R.id.layout_capture:
			if (listener != null) {
				listener.onChoice(257);
			}
			break;
		case R.id.layout_picture:
			if (listener != null) {
				listener.onChoice(258);
			}
			break;
		case R.id.button_cancel:
			if (listener != null) {
				listener.onChoice(-2);
			}
			break;
		default:
			break;
		}
	}

	// adjust size of the layout once the window gains focus
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			Window window = getWindow();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			View view = findViewById(R.id.layout_root);
			int width = view.getWidth();
			int height = view.getHeight();
			// Width and height are read only on focus, after layout has measured the root view;
			// before layout they would still be 0.
			layoutParams.width = width;
			layoutParams.height = height;

			window.setAttributes(layoutParams);
		}
		super.onWindowFocusChanged(hasFocus);
	}

}
