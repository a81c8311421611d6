package milero.activity;

import android.view.View;
import android.widget.ImageView;

/**
 * Cached delete button and image of one SelectedPictureAdapter item.
 */
public final class ItemViewHolder
{
  View deleteButton;
  ImageView image;
  final SelectedPictureAdapter adapter;

  public ItemViewHolder(SelectedPictureAdapter adapter)
  {
    this.adapter = adapter;
  }
}
