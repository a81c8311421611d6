/*
 * Supplies grid cells for the paths in the activity's selectedPaths. Each cell is a plain
 * ImageView showing the cached thumbnail, or the placeholder bitmap while none is cached. Cell
 * size comes from the activity's cellWidth and cellHeight.
 */
package milero.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

class PictureGridAdapter extends BaseAdapter
{
  final LoadPictureActivity activity;

  public PictureGridAdapter(LoadPictureActivity activity)
  {
    this.activity = activity;
  }

  public int getCount()
  {
    return this.activity.selectedPaths.size();
  }

  public Object getItem(int position)
  {
    return this.activity.selectedPaths.get(position);
  }

  public long getItemId(int position)
  {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parentView)
  {
    ImageView imageView;
    // The recycled view is cast directly because every cell this adapter creates is an ImageView.
    if (convertView != null)
      imageView = (ImageView)convertView;
    else
      imageView = new ImageView(this.activity);
    imageView.setAdjustViewBounds(true);
    String path = this.activity.selectedPaths.get(position);
    SoftReference softReference = this.activity.thumbCache.get(path);
    if ((softReference != null) && (softReference.get() != null))
      imageView.setImageBitmap((Bitmap)softReference.get());
    else
      imageView.setImageBitmap(this.activity.placeholderBitmap);
    // A fresh ImageView has no layout params yet, so new AbsListView.LayoutParams are created; a
    // recycled view keeps its params and only resizes them.
    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
    if (layoutParams != null)
    {
      layoutParams.width = activity.cellWidth;
      layoutParams.height = activity.cellHeight;
      imageView.setLayoutParams(layoutParams);
    }
    else
      imageView.setLayoutParams(new AbsListView.LayoutParams(activity.cellWidth, activity.cellHeight));
    // Gives five density-independent pixels of padding: at density 2.0 that is 10 pixels on each
    // side.
    int padding = (int)(this.activity.density * 5.0F);
    imageView.setPadding(padding, padding, padding, padding);
    return imageView;
  }
}
