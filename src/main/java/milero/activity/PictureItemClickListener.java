package milero.activity;

import android.view.View;
import android.widget.AdapterView;

import com.util.BitmapUtils;

class PictureItemClickListener implements AdapterView.OnItemClickListener {
	final LoadPictureActivity activity;

	PictureItemClickListener(LoadPictureActivity paramLoadPictureActivity) {
		this.activity = paramLoadPictureActivity;
	}

	public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
			int paramInt, long paramLong) {
		// A folder tap remembers its index and loads that folder's pictures.
		if (paramAdapterView == this.activity.folderList) {
			this.activity.savedFolderIndex = paramInt;
			this.activity.loadFolderPictures(this.activity.savedFolderIndex);
		} else {
			// At most 7 pictures can be selected. Taps from other views, or past that limit, are
			// ignored.
			if ((paramAdapterView != this.activity.gridSelect)
					|| (this.activity.galleryAdapter.getCount() >= 7))
				return;
			String str = (String) this.activity.pictureAdapter.getItem(paramInt);
			if (BitmapUtils.isValidImage(str)) {
				this.activity.galleryAdapter.add(str);
				this.activity.selectedGallery
						.setSelection(this.activity.galleryAdapter.getCount() - 1);
				this.activity.handler.sendEmptyMessageDelayed(1505, 10L);
				// Marks one new item for message 1505 to update, sent 10 ms later.
				this.activity.galleryAdapter.lastPosition = 1;
				// Shows the slots left, e.g. 3 selected gives 4.
				this.activity.showSelectedCount(7 - this.activity.galleryAdapter
						.getCount());
			}
		}
	}
}
