/*
 * On each selection it updates the position labels. If findNearestUnloaded finds something within
 * 2 of the new index, it schedules preload message 1903 again for 100 ms later.
 */
package milero.activity;

import android.view.View;
import android.widget.AdapterView;

class GalleryItemSelectedListener implements
      android.widget.AdapterView.OnItemSelectedListener {
   final GalleryActivity activity;

   GalleryItemSelectedListener(GalleryActivity galleryActivity) {
      activity = galleryActivity;
   }

   @Override
   public void onItemSelected(AdapterView view, View itemView, int index, long id) {
      if (activity.findNearestUnloaded(index, 2) != -1) {
         // Removing the pending message first folds fast scrolling into one preload after the last
         // selection.
         activity.handler.removeMessages(1903);
         activity.handler.sendEmptyMessageDelayed(1903, 100L);
      }

      //更新显示条
      activity.updateLabels(index, activity.imageList.size());
   }

   @Override
   public void onNothingSelected(AdapterView view) {
   }
}
