/*
 * Fills BrowserActivity's list view with one row per saved image, reading the activity's items,
 * directory, loading and pickMode fields directly. Each row has share and delete buttons whose tag
 * holds the row position. onClick reads that tag to send the image to ShareActivity, to return its
 * path in pick mode, or to open a delete confirmation that DeleteConfirmCallback carries out.
 * onTouch swaps the button icons while they are pressed, and tapping a row opens GalleryActivity
 * at that position. While activity.loading is true the adapter reports no rows.
 */
package milero.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritanor.GifContent;
import com.util.FileUtils;

import java.util.Calendar;

import milero.activity.share.ShareActivity;
import milero.dialog.ConfirmDialog;
import milero.hd.R;

/**
 * 浏览列表适配器
 */
class BrowserAdapter extends BaseAdapter implements View.OnClickListener,
		View.OnTouchListener, AdapterView.OnItemClickListener {

	/**
	 * Package-private so DeleteConfirmCallback can reach the activity's items, database and list
	 * through the adapter.
	 */
	final BrowserActivity activity;
	private LayoutInflater inflater = null;
	private Calendar calendar = null;

	/**
	 * Icons are loaded once here and swapped back and forth by onTouch to show the pressed and
	 * normal states.
	 */
	private Drawable shareIcon;
	private Drawable shareTouchIcon;

	private Drawable deleteIcon;
	private Drawable deleteTouchIcon;

	public BrowserAdapter(BrowserActivity activity, Context context) {
		this.activity = activity;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.calendar = Calendar.getInstance();
		this.shareIcon = activity.getResources().getDrawable(
				R.drawable.browser_share);
		this.shareTouchIcon = activity.getResources().getDrawable(
				R.drawable.browser_share_touch);
		this.deleteIcon = activity.getResources().getDrawable(
				R.drawable.browser_delete_normal);
		this.deleteTouchIcon = activity.getResources().getDrawable(
				R.drawable.browser_delete_touch);

	}

	/**
	 * The browser is finished whether or not the position was valid, so an out-of-range position
	 * just closes the screen.
	 */
	final void openGallery(int position) {
		if (position < activity.items.size()) {
			// 调用图片浏览控件显示图片
			Intent intent = new Intent(activity, GalleryActivity.class);
			intent.putExtra("image_position", position);
			activity.startActivity(intent);
		}
		activity.finish();
	}

	private void shareItem(int position) {
		final GifContent item = activity.items.get(position);
		// The directory and name are joined with no separator, so directory must already end with
		// one.
		final String path = activity.directory + item.name;
		// If the file is gone, the tap is ignored.
		if (!FileUtils.fileExists(path)) {
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("image_path", path);
		// In pick mode the path goes back to the caller as the result and the browser closes.
		// Otherwise the same intent, with the path extra, opens ShareActivity.
		if (activity.pickMode) {
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		} else {

			intent.setClass(activity, ShareActivity.class);
			activity.startActivity(intent);
		}

	}

	private void confirmDelete(int position) {
		// dialogShowing stops a second confirmation from stacking up. DeleteConfirmCallback clears
		// it after any choice.
		if (!activity.dialogShowing) {
			activity.dialogShowing = true;

			ConfirmDialog dialog = new ConfirmDialog(activity,
					R.style.DialogStyle);
			dialog.setMessage(activity.getResources().getString(
					R.string.gallery_dialog_delete));
			dialog.setPositiveText(R.string.common_ok);
			dialog.setNegativeText(R.string.common_cancel);
			dialog.setListener(new DeleteConfirmCallback(this, position));
			dialog.show();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// Reporting 0 while loading keeps the list from asking for rows before items is ready.
		return activity.loading ? 0 : activity.items.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return activity.items.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (convertView == null) {
			// A view is inflated only when there is none to recycle. A recycled row is rebound in
			// full below.
			v = this.inflater.inflate(R.layout.item_browser, null);
		}
		// While loading, the view is returned unbound.
		if (!activity.loading) {

			FrameLayout layout_share = (FrameLayout) v
					.findViewById(R.id.layout_share);
			FrameLayout layout_delete = (FrameLayout) v
					.findViewById(R.id.layout_delete);

			TextView txtName = (TextView) v.findViewById(R.id.textview_name);
			TextView txtTime = (TextView) v.findViewById(R.id.textview_time);
			ImageView view = (ImageView) v.findViewById(R.id.view_logo);

			if (activity.pickMode) {
				// Pick mode hides both buttons, so only a row tap, which leads to shareItem, is
				// possible.
				layout_share.setVisibility(View.GONE);
				layout_delete.setVisibility(View.GONE);

			} else {

				layout_share.setForeground(shareIcon);
				// The tag carries the row position to onClick, because the same listener serves
				// every row.
				layout_share.setTag(position);
				layout_share.setOnClickListener(this);
				layout_share.setOnTouchListener(this);

				layout_delete.setForeground(deleteIcon);
				layout_delete.setTag(position);
				layout_delete.setOnClickListener(this);
				layout_delete.setOnTouchListener(this);
			}

			GifContent item = activity.items.get(position);
			txtName.setText(item.name);
			// One Calendar is reused for every row, which is only sound on a single thread such as
			// the UI thread.
			this.calendar.setTimeInMillis(item.time);
			txtTime.setText(this.calendar.getTime().toLocaleString());

			if (activity.loading || item.thumb == null) {
				// Rows whose thumbnail is not loaded yet show the shared default bitmap until a
				// later notifyDataSetChanged.
				view.setImageBitmap(activity.defaultThumb); // 可能需要创建缩略图
			} else {
				view.setImageBitmap(item.thumb);
			}
		}

		return v;
	}

	@Override
	public void onClick(View source) {
		// Dispatches on the view id. Every case reads the Integer position set by getView as the
		// tag.
		switch (source.getId()) {
		case R.layout.item_browser:
		case R.id.view_logo:
		case R.id.textview_name:
		case R.id.textview_time: {
			openGallery((Integer) source.getTag());
			break;
		}
		case R.id.layout_share: {
			shareItem((Integer) source.getTag());
			break;
		}
		case R.id.layout_delete: {
			confirmDelete((Integer) source.getTag());
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// In pick mode a row tap returns the image path through shareItem. Otherwise the position
		// is stored on the activity and the gallery opens there.
		if (activity.pickMode) {
			shareItem(position);

		} else {
			activity.selectedPosition = position;
			openGallery(position);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.layout_share: {
			FrameLayout layout = (FrameLayout) v;
			switch (event.getAction()) {
			// 按下状态
			case MotionEvent.ACTION_DOWN:
				layout.setForeground(shareTouchIcon);
				break;
			// 点击状态
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			// Release, cancel and outside events all restore the normal icon, so it does not stay
			// in the pressed state.
			case MotionEvent.ACTION_OUTSIDE: {
				layout.setForeground(shareIcon);
				break;
			}
			default:
				break;
			}
			break;
		}
		case R.id.layout_delete: {
			FrameLayout layout = (FrameLayout) v;
			switch (event.getAction()) {
			// 按下状态
			case MotionEvent.ACTION_DOWN:
				layout.setForeground(deleteTouchIcon);
				break;
			// 点击状态
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE: {
				layout.setForeground(deleteIcon);
				break;
			}
			default:
				break;
			}
			break;
		}
		default:
			break;
		}
		return false;
	}
}
