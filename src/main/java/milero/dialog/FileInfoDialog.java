/*
 * Shows the name, path, size in KB, pixel resolution and modification time of a file. Its path is
 * the media root directory joined with a content's name. setupViews sets the layout and shows the
 * dialog before binding the text views, so showFile must be called after it. A missing file
 * dismisses the dialog instead. The single button dismisses, and on focus the window takes the
 * root layout's measured size.
 */
package milero.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pritanor.GifContent;
import com.util.BitmapUtils;
import com.util.ImageSize;
import com.util.MediaFiles;

import java.io.File;
import java.util.Calendar;

import milero.hd.R;

public class FileInfoDialog extends BaseDialog implements View.OnClickListener {

	// file metadata
	private TextView nameView;
	private TextView pathView;
	private TextView sizeView;
	private TextView resolutionView;
	private TextView modifyTimeView;

	private Button okButton;

	public FileInfoDialog(Context context, int theme) {
		super(context, theme);
	}

	// format file path
	private CharSequence extractSdcardPath(String path) {
		// Keeps the path from "/sdcard" onward, so "/mnt/sdcard/a.gif" becomes "/sdcard/a.gif".
		// A path without it is shown whole.
		return path.substring(Math.max(0, path.indexOf("/sdcard")), path.length());
	}

	// format file modification time
	private String formatModifiedTime(File file) {
		// Returns null when no file is given.
		String timeStr = null;
		if (file != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(file.lastModified());
			timeStr = calendar.getTime().toLocaleString();
		}
		return timeStr;
	}

	// format file resolution
	private CharSequence formatResolution(String path) {
		String resolutionStr = null;
		// Reads the image's dimensions from the file at that path and formats them as "width *
		// height", for example "320 * 240". A null path gives null.
		if (path != null) {
			ImageSize size = BitmapUtils.readFileSize(path);
			resolutionStr = new StringBuilder().append(size.width).append(" * ")
					.append(size.height).toString();
		}
		return resolutionStr;
	}

	@Override
	protected void setupViews() {
		setContentView(R.layout.dialog_info);

		show();

		nameView = (TextView) findViewById(R.id.dialog_name);
		pathView = (TextView) findViewById(R.id.dialog_path);
		sizeView = (TextView) findViewById(R.id.dialog_size);
		resolutionView = (TextView) findViewById(R.id.dialog_resolution);
		modifyTimeView = (TextView) findViewById(R.id.dialog_modify_time);

		okButton = (Button) findViewById(R.id.button_ok);
		okButton.setOnClickListener(this);
	}

	public void showFile(GifContent info) {
		// The path is plain string concatenation, so the root directory must end with a separator
		// for the name to land inside it.
		File file = new File(new StringBuilder().append(MediaFiles.getRootDir())
				.append(info.name).toString());
		// When the file is missing, the dialog closes and no field is filled.
		if (!file.exists()) {
			dismiss();
			return;
		}
		nameView.setText(file.getName());
		pathView.setText(extractSdcardPath(file.getAbsolutePath()));
		modifyTimeView.setText(formatModifiedTime(file));
		// Integer division truncates: 1536 bytes shows as "1KB", and anything under 1024 bytes as
		// "0KB".
		sizeView.setText(new StringBuilder().append(file.length() / 1024)
				.append("KB").toString());
		resolutionView
				.setText(formatResolution(new StringBuilder().append(
						MediaFiles.getRootDir()).append(info.name).toString()));

	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

	// adjust layout size once the window gains focus
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {

			Window window = getWindow();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			View view = findViewById(R.id.layout_root);
			int width = view.getWidth();
			int height = view.getHeight();
			layoutParams.width = width;
			layoutParams.height = height;

			window.setAttributes(layoutParams);

		}
		super.onWindowFocusChanged(hasFocus);
	}
}
