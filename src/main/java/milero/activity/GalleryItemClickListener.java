/*
 * Toggles the gallery controls only for a click whose item id is Long.MIN_VALUE; clicks with any
 * other id are ignored.
 */
package milero.activity;

import android.view.View;
import android.widget.AdapterView;

class GalleryItemClickListener implements android.widget.AdapterView.OnItemClickListener {
   final GalleryActivity activity;

   GalleryItemClickListener(GalleryActivity galleryActivity) {
      activity = galleryActivity;
   }

   @Override
   public void onItemClick(AdapterView parent, View view, int position, long id) {
      if (id == Long.MIN_VALUE) {
         activity.toggleControls();
      }
   }
}
