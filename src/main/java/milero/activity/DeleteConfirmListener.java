/*
 * Deletes the gallery's selected image once the user confirms. It removes the entry from imageList
 * and its stored view from holders, deletes the file and its database row, then refreshes the
 * adapter. The preview bitmap is recycled and cleared. The screen then either switches to the
 * empty layout or posts preload message 1903 and updates the labels.
 */
package milero.activity;

import android.view.View;
import com.camera.ImageQueue;
import com.pritanor.GifContent;
import com.util.BitmapUtils;
import com.util.MediaFiles;
import milero.dialog.ChoiceListener;

class DeleteConfirmListener implements ChoiceListener {
   final GalleryActivity activity;

   DeleteConfirmListener(GalleryActivity galleryActivity) {
      activity = galleryActivity;
   }

   @Override
   public void onChoice(int choice) {
      // Only choice -1 deletes. Any other choice is ignored.
      if (choice == -1) {
         activity.countPause();

         //取得位置
         int position = activity.gallery.getSelectedItemPosition();
         GifContent gif = activity.imageList.get(position);
         activity.imageList.remove(position);

         // holders can be shorter than imageList because GalleryAdapter adds a view only when a
         // position is first shown, so a holder is removed only if one exists at this index.
         if (activity.holders.size() > position) {
            activity.holders.remove(position);
         }

         ImageQueue.deleteImage(
            activity, MediaFiles.getRootDir() + gif.name, true);
         //移除表
         activity.database.deleteByName(gif.name);
         activity.adapter.notifyDataSetChanged();

         //资源回收
         BitmapUtils.recycleBitmap(activity.previewBitmap);
         activity.previewBitmap = null;

         // An empty list swaps to the empty layout. Otherwise preloading
         // and the indicator are refreshed.
         if (activity.imageList.size() == 0) {
            activity.imagesLayout.setVisibility(View.GONE);
            activity.noneLayout.setVisibility(View.VISIBLE);
         } else {
            activity.handler.sendEmptyMessage(1903);
            activity.updateLabels(
               activity.gallery.getSelectedItemPosition(), activity.imageList.size());
         }
         activity.logEvent("GalleryDelete", null);
      }
   }
}
