/*
 * Caches the name, count and logo views of one FolderListAdapter row, stored as the row's tag.
 */
package milero.activity;

import android.widget.ImageView;
import android.widget.TextView;

public final class FolderViewHolder {
	TextView nameText;
	TextView countText;
	ImageView logoImage;
	final FolderListAdapter adapter;

	public FolderViewHolder(FolderListAdapter adapter) {
		this.adapter = adapter;

	}
}
