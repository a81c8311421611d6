package milero.activity;

import android.view.View;
import android.widget.ImageView;

/**
 * Cached row view and image for one SelectedPictureAdapter item.
 */
public final class ItemViewHolder
{
  View view;
  ImageView image;
  final SelectedPictureAdapter adapter;

  public ItemViewHolder(SelectedPictureAdapter paramSelectedPictureAdapter)
  {
    this.adapter = paramSelectedPictureAdapter;
  }
}
