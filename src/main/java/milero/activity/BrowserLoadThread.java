/*
 * Runs a thumbnail load for the browser's items on a worker thread, asks the activity's handler to
 * refresh with message 1202, then recycles item bitmaps below index count and from startIndex to
 * the end. The constructor bumps activity.loadSerial and keeps the new value, so once a newer
 * thread is created this one skips its refresh and stops before its next recycle.
 */
package milero.activity;

class BrowserLoadThread extends Thread {
   final BrowserActivity activity;
   private int count = 0;
   private int loadId = 0;
   private int startIndex = 0;

   @Override
   public void run() {
      // Clamps startIndex to the list size: 40 with 30 items becomes 30, so the second recycle
      // loop does nothing.
      if (startIndex > this.activity.items.size()) {
         startIndex = this.activity.items.size();
      }

      //即时刷新
      if (this.activity.database.loadThumbnails(this.activity.items, count,
            startIndex) > 0) {
         if (this.activity.loadSerial == loadId) {
            //延迟刷新
            this.activity.handler.sendEmptyMessageDelayed(1202, 10);
         }
      }

      //回收
      for (int index = 0; index < this.count; index++) {
         if (this.activity.loadSerial != this.loadId) {
            return;
         }
         this.activity.items.get(index).recycleBitmap();
      }
      for (int index = startIndex; index < this.activity.items.size(); index++) {
         if (this.activity.loadSerial != this.loadId) {
            return;
         }
         this.activity.items.get(index).recycleBitmap();
      }
   }

   public BrowserLoadThread(BrowserActivity activity, int count, int startIndex) {
      this.activity = activity;
      this.count = count;
      this.startIndex = startIndex;

      activity.loadSerial++;//累加
      loadId = activity.loadSerial;
   }
}
