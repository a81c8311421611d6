/*
 * Handles taps in two lists. A folder tap records the folder's index and loads its pictures. A
 * grid tap adds the tapped picture to the selected gallery, which holds at most seven items.
 */
package milero.activity;

import android.view.View;
import android.widget.AdapterView;

import com.util.BitmapUtils;

class PictureItemClickListener implements AdapterView.OnItemClickListener {
	final LoadPictureActivity activity;

	PictureItemClickListener(LoadPictureActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (parent == this.activity.folderList) {
			this.activity.savedFolderIndex = position;
			this.activity.loadFolderPictures(this.activity.savedFolderIndex);
		} else {
			// Taps from any other list, or any tap once the gallery holds 7 items, are ignored.
			if ((parent != this.activity.gridSelect)
					|| (this.activity.galleryAdapter.getCount() >= 7))
				return;
			String path = (String) this.activity.pictureAdapter.getItem(position);
			if (BitmapUtils.isValidImage(path)) {
				this.activity.galleryAdapter.add(path);
				this.activity.selectedGallery
						.setSelection(this.activity.galleryAdapter.getCount() - 1);
				// newItemCount is set just below this send; the 10 ms delay lets the handler read
				// the count of 1.
				this.activity.handler.sendEmptyMessageDelayed(1505, 10L);
				this.activity.galleryAdapter.newItemCount = 1;
				// Shows how many picks remain, for example 7 - 3 = 4 after the third add.
				this.activity.showSelectedCount(7 - this.activity.galleryAdapter
						.getCount());
			}
		}
	}
}
