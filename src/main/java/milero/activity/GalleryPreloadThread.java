/*
 * Loads the bitmaps at position and up to radius items on each side, posts refresh 1902, then
 * recycles the bitmaps outside that window. The constructor bumps activity.pauseCount and keeps
 * the result as loadId, so any later change to pauseCount makes this thread stop at its next
 * check.
 */
package milero.activity;

class GalleryPreloadThread extends Thread {
   final GalleryActivity activity;
   private int position;//当前选择位置
   private int radius;
   private int loadId;

   @Override
   public void run() {
      if (activity.pauseCount == loadId) {
         activity.loadBitmapAt(position);
      }
      // With position 5 and radius 2 this loads 5, then 6, 4, 7 and 3. The recycle loops then
      // clear 0 to 2 and 8 onward.
      for (int i = 1; i < radius + 1; i++) {
         if (activity.pauseCount != loadId) {
            return;
         }
         activity.loadBitmapAt(position + i);
         activity.loadBitmapAt(position - i);
      }

      if (activity.pauseCount == loadId) {
         activity.handler.sendEmptyMessageDelayed(1902, 10L);
      }
      //清除位图
      for (int j = 0; j < position - radius; j++) {
         //不是开启的，退出,不回收
         if (activity.pauseCount != loadId) {
            return;
         }
         activity.imageList.get(j).recycleBitmap();
      }

      for (int k = position + radius + 1; k < activity.imageList.size(); k++) {
         if (activity.pauseCount != loadId) {
            return;
         }
         activity.imageList.get(k).recycleBitmap();
      }
   }

   public GalleryPreloadThread(GalleryActivity activity, int position, int radius) {
      super();
      this.loadId = 0;
      this.activity = activity;
      this.position = position;
      this.radius = radius;

      activity.pauseCount++;
      this.loadId = activity.pauseCount;
   }
}
