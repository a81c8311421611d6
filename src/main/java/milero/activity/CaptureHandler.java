package milero.activity;

import android.os.Handler;
import android.os.Message;

import com.util.AppUtils;
import com.util.SharedPrefsUtil;

//消息处理类
class CaptureHandler extends Handler {
   final CaptureActivity activity;

   CaptureHandler(CaptureActivity capture) {
      activity = capture;
   }

   @Override
   public void handleMessage(Message msg) {
      switch (msg.what) {
         //恢复preview
         case 1101:
         case 1109: {
            activity.openCamera(false);
            break;
         }

         // Re-posts itself every 500 ms while the controller state is 5. It does nothing else.
         case 1102: {
            if (activity.cameraController.getTakingState() == 5) {
               sendEmptyMessageDelayed(1102, 500);
            }
            break;
         }
         case 1103: {
            activity.showCaptureError();
            break;
         }
         case 1105: {
            // Clears backPressedOnce, so the next back press counts as a first one again.
            activity.backPressedOnce = false;
            break;
         }
         case 1106: {
            //重新获取长宽值
            AppUtils.loadScreenMetrics(AppUtils.getContext());
            activity.layoutPreview();
            break;
         }
         case 1107: {
            activity.layoutPreview();
            break;
         }
         // Same as 1101, except startPreview gets true instead of false.
         case 1108: {
            activity.openCamera(true);
            break;
         }

         // Decides PreviewState only while it is still 0, live effect is on and the camera is
         // ready. No frames stores 2 and restarts preview. Otherwise 1 is stored, so later 1111
         // messages do nothing.
         case 1111: {
            if (SharedPrefsUtil.getBoolean("live_effect", true)
                  && SharedPrefsUtil.getInt("PreviewState", 0) == 0
                  && activity.cameraController != null
                  && activity.cameraController.isPreviewing()) {

               if (activity.cameraController.getFrameCount() <= 0) {
                  SharedPrefsUtil.putInt("PreviewState", 2);
                  activity.openCamera(true);
               } else {
                  SharedPrefsUtil.putInt("PreviewState", 1);
               }
            }
            break;
         }

         case 1110:{
            activity.showLiveDialog();
            break;
         }

         default: break;
      }
   }
}
