/*
 * Animates the home page's rotating selector on the given looper. Messages 1002 and 1004 turn
 * currentAngle by offset every 25 ms and move offset one step toward plus or minus snapStep each
 * tick. Once offset is within that range, they compute targetAngle and hand over to 1001. 1001
 * turns toward targetAngle every 30 ms and snaps once it is within snapStep, setting snapped. 1004
 * runs only while activePointerId is -1, and 1003 clears dragging.
 */
package milero.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class HomePageHandler extends Handler {
   final HomePageActivity activity;

   @Override
   public void handleMessage(Message message) {
      switch (message.what) {

         case 1001: {
            // Drops any pending 1002 so the spin loop and this approach loop never run together;
            // the loop ends once currentAngle equals targetAngle.
            activity.handler.removeMessages(1002);

            if (activity.currentAngle != activity.targetAngle) {
               //动画结束，停止播放
               if (Math.abs(activity.currentAngle - activity.targetAngle)
                     <= activity.config.snapStep) {
                  activity.currentAngle = activity.targetAngle;
                  activity.snapped = true;
               } else {
                  // Adding 360 before % 360 keeps the angle in 0 to 359 for a negative offset of
                  // at least -360; for example 2 + (-5) + 360 = 357.
                  activity.currentAngle =
                     (activity.currentAngle + activity.offset + 360) % 360;
               }

               activity.rotateTo(activity.currentAngle);
               activity.handler.sendEmptyMessageDelayed(1001, 30L);
            }
            break;
         }

         //开始滑动
         case 1002: {
            activity.handler.removeMessages(1001);
            activity.handler.removeMessages(1004);

            //每次变化一度
            if (activity.offset < -activity.config.snapStep) {
               activity.offset++;//偏移
            } else if (activity.offset > activity.config.snapStep) {
               activity.offset--;//偏移量
            } else {
               //偏移量很小,结束
               if (activity.offset > 0) {
                  activity.offset = activity.config.snapStep;//偏移量
               } else {
                  activity.offset = -activity.config.snapStep;
               }

               //计算目标
               activity.targetAngle = activity.computeTarget(activity.currentAngle, activity.offset);
               activity.handler.sendEmptyMessage(1001);
               // The break skips the rotation below, because 1001 now drives the animation.
               break;
            }

            activity.currentAngle = (activity.currentAngle + activity.offset + 360) % 360;//当前角度
            activity.rotateTo(activity.currentAngle);//动画播放

            activity.handler.sendEmptyMessageDelayed(1002, 25L);
            break;
         }

         case 1004:
            // Acts only while no pointer is tracked; otherwise the message is dropped and not
            // posted again.
            if (activity.activePointerId == -1) {
               activity.handler.removeMessages(1001);
               activity.handler.removeMessages(1002);

               if (activity.offset < -activity.config.snapStep) {
                  activity.offset++;//偏移
               } else if (activity.offset > activity.config.snapStep) {
                  activity.offset--;
               } else {
                  if (activity.offset > 0) {
                     activity.offset = activity.config.snapStep;//偏移量
                  } else {
                     activity.offset = -activity.config.snapStep;
                  }

                  //计算目标
                  activity.targetAngle =
                     activity.computeTarget(activity.currentAngle, activity.offset);
                  activity.handler.sendEmptyMessage(1001);
                  break;
               }

               //轮循,滑动
               activity.currentAngle = (activity.currentAngle + activity.offset + 360) % 360;
               activity.rotateTo(activity.currentAngle);
               activity.handler.sendEmptyMessageDelayed(1004, 25L);
            }
            break;

         case 1003: {
            activity. dragging = false;
            break;
         }

         default: {
            break;
         }
      }
   }

   HomePageHandler(HomePageActivity pageActivity, Looper looper) {
      super(looper);
      activity = pageActivity;
   }
}
