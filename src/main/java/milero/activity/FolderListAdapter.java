/*
 * Backs the folder list: each row shows a folder's name, its picture count and a logo thumbnail,
 * all read from the activity's folders list and thumbCache. Rows are inflated once and then reused
 * through a FolderViewHolder stored in the view's tag. When no thumbnail is cached yet, the row
 * shows the activity's placeholder bitmap until the cache is filled and the list is refreshed.
 */
package milero.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.SoftReference;

import milero.hd.R;

class FolderListAdapter extends BaseAdapter {
	final LoadPictureActivity activity;

	FolderListAdapter(LoadPictureActivity activity) {
		this.activity = activity;
	}

	public int getCount() {
		return this.activity.folders.size();
	}

	public Object getItem(int position) {
		return this.activity.folders.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parentView) {
		FolderViewHolder holder;
		// A row is inflated only when there is no recycled view; a recycled row's tag already
		// holds its looked-up views.
		if (convertView == null) {
			holder = new FolderViewHolder(this);
			convertView = this.activity.inflater.inflate(R.layout.item_folder_select, null);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.textview_name);
			holder.countText = (TextView) convertView
					.findViewById(R.id.textview_num);
			holder.logoImage = (ImageView) convertView
					.findViewById(R.id.view_logo);
			convertView.setTag(holder);
		} else {
			holder = (FolderViewHolder) convertView.getTag();
		}
		// Guards against a position past the end of folders, for example after the list shrinks;
		// the row is then returned without being refilled.
		if (position < this.activity.folders.size()) {
			FolderInfo pictureFolder = this.activity.folders.get(position);
			String folderName = pictureFolder.getFolderName();
			holder.nameText.setText(folderName);
			holder.countText.setText(String.valueOf(pictureFolder.getPicCount()));
			String logoPath = pictureFolder.getLogoSourcePath();
			SoftReference softReference = this.activity.thumbCache
					.get(logoPath);
			// A soft reference can be cleared by the garbage collector, so both the entry and its
			// target are checked before use.
			if ((softReference != null) && (softReference.get() != null))
				holder.logoImage.setImageBitmap((Bitmap) softReference.get());
			else
				holder.logoImage.setImageBitmap(this.activity.placeholderBitmap);
		}
		return convertView;
	}
}
