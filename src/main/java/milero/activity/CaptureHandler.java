/*
 * Dispatches the capture screen's messages on the handler's thread to the matching CaptureActivity
 * calls, such as opening the camera, showing the error or live dialog, laying out the preview
 * again and clearing the back-press flag. Message 1102 posts itself again every 500 ms while
 * getTakingState() returns 5, and does nothing else here.
 */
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
         case CaptureActivity.MSG_OPEN_CAMERA:
         // A closed live tip reopens the camera the same way as MSG_OPEN_CAMERA, with false.
         case CaptureActivity.MSG_LIVE_TIP_CLOSED: {
            activity.openCamera(false);
            break;
         }

         case 1102: {
            // The poll continues only while the state is 5; any other state ends the loop because
            // nothing is posted again.
            if (activity.cameraController.getTakingState() == 5) {
               sendEmptyMessageDelayed(1102, 500);
            }
            break;
         }
         case CaptureActivity.MSG_CAMERA_ERROR: {
            activity.showCaptureError();
            break;
         }
         case CaptureActivity.MSG_RESET_BACK_FLAG: {
            activity.backPressedOnce = false;
            break;
         }
         // SizeChangedListener posts this message. Unlike MSG_PERF_WORKAROUND, it reloads the
         // screen metrics before layoutPreview, so the new size is measured first.
         case CaptureActivity.MSG_DELAY_RESUME: {
            //重新获取长宽值
            AppUtils.loadScreenMetrics(AppUtils.getContext());
            activity.layoutPreview();
            break;
         }
         case CaptureActivity.MSG_PERF_WORKAROUND: {
            activity.layoutPreview();
            break;
         }
         // Same as MSG_OPEN_CAMERA, except startPreview gets true instead of false.
         case CaptureActivity.MSG_SWITCH_LIVE: {
            activity.openCamera(true);
            break;
         }

         // Decides PreviewState only while it is still 0, live effect is on and the camera is
         // ready. No frames stores 2 and restarts preview. Otherwise 1 is stored, so later
         // MSG_CAMERA_SAFE_TIMES messages do nothing.
         case CaptureActivity.MSG_CAMERA_SAFE_TIMES: {
            // live_effect defaults to true and PreviewState to 0, so when neither key is stored
            // both checks pass.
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

         case CaptureActivity.MSG_CAMERA_SAFE_EDGE:{
            activity.showLiveDialog();
            break;
         }

         default: break;
      }
   }
}
