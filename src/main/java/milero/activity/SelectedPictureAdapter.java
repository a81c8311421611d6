/*
 * Backs LoadPictureActivity's gallery of picked pictures with a list of file paths. Each row shows
 * a thumbnail decoded at the activity's thumb size and cached by path behind a SoftReference, plus
 * a delete button tagged with the row index. Clicking delete animates the row out, removes the
 * path, posts 1504 for 200 ms later and updates the count. clear, add and removeMissing refresh
 * the adapter at once.
 */
package milero.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.util.BitmapUtils;
import com.util.FileUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import milero.hd.R;

class SelectedPictureAdapter extends BaseAdapter implements
       View. OnClickListener {

   int newItemCount;
   ArrayList paths;
   final LoadPictureActivity activity;

   public SelectedPictureAdapter(LoadPictureActivity loadPictureActivity) {
      activity = loadPictureActivity;

      paths = new ArrayList();
   }

   public void clear() {
      paths.clear();
      notifyDataSetChanged();
   }

   public void add(String path) {
      paths.add(path);
      notifyDataSetChanged();
   }

   //移除不存在
   public void removeMissing() {
      // Missing paths are collected first and removed after the loop, because removing while
      // indexing would skip the element after each removal.
      List removeList = new ArrayList();
      for (int i = 0; i < paths.size(); i++) {
         if (!FileUtils.fileExists((String) paths.get(i))) {
            removeList.add((String) paths.get(i));
         }
      }

      if (removeList != null && removeList.size() != 0) {
         // removeAll drops every equal entry, so all copies of a duplicated missing path go.
         paths.removeAll(removeList);
      }
      notifyDataSetChanged();
   }

   @Override
   public int getCount() {
      return paths.size();
   }

   @Override
   public Object getItem(int i) {
      return paths.get(i);
   }

   @Override
   public long getItemId(int i) {
      return i;
   }

   @Override
   public View getView(int index, View convertView, ViewGroup parent) {
      ItemViewHolder holder = null;

      //创建视图布局
      if (convertView == null) {
         holder = new ItemViewHolder(this);
         // Inflating with a null parent gives the root view no layout params from XML.
         convertView = activity.inflater.inflate(R.layout.item_picture_select, null);
         holder.image = (ImageView) convertView.findViewById(R.id.view_thumb);
         holder.deleteButton = convertView.findViewById(R.id.button_delete);

         //删除事件
         holder.deleteButton.setOnClickListener(this);
         convertView.setTag(holder);
      } else {
         holder = (ItemViewHolder) convertView.getTag();
      }

      if (index < paths.size()) {
         //缓存取得位图，直接显示
         String file = (String) paths.get(index);
         SoftReference refer = activity.thumbCache.get(file);
         // A path with no entry, or one whose soft reference has let go of the bitmap, is decoded
         // again and cached.
         if (refer == null || refer.get() == null) {
            Bitmap bmp = BitmapUtils.decodeFileScaled(
                  file, activity.thumbWidth, activity.thumbHeight);
            refer = new SoftReference(bmp);
            activity.thumbCache.put(file, refer);
         }

         //显示
         holder.image.setImageBitmap((Bitmap) refer.get());
         holder.image.setTag(index);
         int padding = (int) (5F * activity.density);
         holder.image.setPadding(padding, padding, padding, padding);

         //删除标识
         holder.deleteButton.setTag(index);
         android.view.ViewGroup.LayoutParams layout = holder.image.getLayoutParams();

         //设置高宽
         if (layout != null) {
            layout.width = activity.cellWidth;
            layout.height = activity.cellHeight;//layout高宽
            holder.image.setLayoutParams(layout);
         } else {
            holder.image.setLayoutParams(
               new Gallery.LayoutParams(activity.cellWidth, activity.cellHeight));
         }
         // The view id is set to the index so findViewById(position) in onClick can find this row.
         convertView.setId(index);//在gallery中定位
      }

      return convertView;
   }

   @Override
   public void onClick(View view) {
      switch (view.getId()) {
         case R.id.button_delete: {
            int position = ((Integer) view.getTag()).intValue();
            if (position < activity.galleryAdapter.getCount()) {

               View select = activity.selectedGallery.findViewById(position);
               activity.viewAnimator.startDeleteAnimation(select);

               // Removes by index, which is why the Integer tag was unboxed to int above; passing
               // the Integer would remove by value.
               paths.remove(position);         //删除
               activity.handler.sendEmptyMessageDelayed(1504, 200L);
               // Passes 7 minus galleryAdapter's count, for example 2 when it reports 5.
               activity.showSelectedCount(
                  7 - activity.galleryAdapter.getCount());
            }

            break;
         }

         default:break;
      }
   }
}
