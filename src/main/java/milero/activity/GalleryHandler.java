/*
 * Runs the gallery's deferred work on the handler's thread. It adjusts the layout, syncs or
 * reloads the database and then refreshes the adapter, preloads bitmaps around the selection, and
 * decodes a full preview of the selected item. Messages 1902, 1903 and 1904 do nothing while the
 * activity is paused.
 */
package milero.activity;

import android.os.Handler;
import android.os.Message;

import com.util.BitmapUtils;
import com.util.MediaFiles;

class GalleryHandler extends Handler {
   final GalleryActivity activity;

   @Override
   public void handleMessage(Message msg) {
      super.handleMessage(msg);

      switch (msg.what) {
         case 1905: {
            activity.adjustLayout();
            break;
         }
         case 1901: {
            activity.syncDatabase();//同步
            activity.adapter.notifyDataSetChanged();//刷新
            break;
         }
         case 1900: {
            //重新加载表
            activity.reloadImages();
            activity.adapter.notifyDataSetChanged();
            break;
         }
         case 1902: {
            if (!activity.paused) {
               activity.adapter.notifyDataSetChanged();
            }
            break;
         }
         case 1903:{
            if (activity.paused) return;

            //取得当前选择位置
            int selectedItem = activity.gallery.getSelectedItemPosition();
            // A result of -1 from findNearestUnloaded skips preloadAround for a radius of 2.
            if (activity.findNearestUnloaded(selectedItem, 2) != -1) {
               //缓存显示
               activity.preloadAround(selectedItem, 2);
            }
            break;
         }
         case 1904: {
            if (!activity.paused) {
               int index = activity.gallery.getSelectedItemPosition();
               //超出范围无效
               if (index < 0 || index >= activity.imageList.size()) {
                  return;
               }

               // Decodes again only when the selection moved or the preview was cleared, as after
               // a delete. Otherwise the adapter just redraws with the existing bitmap, and the
               // old one is recycled before it is replaced.
               if (activity.position != index || activity.previewBitmap == null) {
                  BitmapUtils.recycleBitmap(activity.previewBitmap);

                  //重新刷新
                  activity.position = index;
                  String file = MediaFiles.getRootDir() + activity.imageList.get(index).name;
                  activity.previewBitmap = activity.decodeSuitBitmap(file);
               }

               activity.adapter.notifyDataSetChanged();
            }
            break;
         }

         default: {
            break;
         }
      }
   }

   GalleryHandler(GalleryActivity galleryActivity) {
      activity = galleryActivity;
   }
}
