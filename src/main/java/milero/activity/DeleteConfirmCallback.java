/*
 * Carries out a confirmed delete for one row of the browser list.
 */
package milero.activity;

import com.pritanor.GifContent;
import com.camera.ImageQueue;

import milero.dialog.ChoiceListener;

class DeleteConfirmCallback implements ChoiceListener {

	final BrowserAdapter adapter;
	private final int position;

	DeleteConfirmCallback(BrowserAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onChoice(int choice) {
		// Only choice -1 deletes. Any other choice just clears the flag.
		if (choice == -1) {
			// The item is read before it is removed, because removal shifts the indexes of later
			// entries.
			GifContent item = adapter.activity.items.get(position);
			final String path = adapter.activity.directory
					+ item.name;
			// The order is list entry, then the file through ImageQueue, then the database row by
			// name, then the view refresh. This keeps the adapter from showing a row whose file is
			// gone.
			adapter.activity.items.remove(position);
			ImageQueue.deleteImage(adapter.activity, path, true);
			adapter.activity.database.deleteByName(item.name);
			adapter.activity.adapter.notifyDataSetChanged();

			// Reloads thumbnails for the rows now visible, because removing a row shifts later
			// rows into view.
			int start = adapter.activity.listView.getFirstVisiblePosition();
			int count = adapter.activity.listView.getLastVisiblePosition() - start + 1;
			adapter.activity.loadThumbnails(start, count);
		}
		adapter.activity.dialogShowing = false;
	}
}
