/*
 * Holds the drag coordinates for one HomePageActivity.
 */
package milero.activity;

final class ScrollState {
   public int dragX;//拖动X坐标
   public int dragY;
   final HomePageActivity activity;

   ScrollState(HomePageActivity pageActivity) {
      activity = pageActivity;
   }
}
