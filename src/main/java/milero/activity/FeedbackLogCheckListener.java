/*
 * Stores each change of the checkbox as the feedback_with_system_log preference, with the new
 * checked state as its value.
 */
package milero.activity;

import android.widget.CompoundButton;

import com.util.SharedPrefsUtil;

class FeedbackLogCheckListener implements
      android.widget.CompoundButton.OnCheckedChangeListener {
   final FeedbackActivity activity;

   FeedbackLogCheckListener(FeedbackActivity feedbackactivity) {
      activity = feedbackactivity;
   }

   @Override
   public void onCheckedChanged(CompoundButton button, boolean flag) {
      SharedPrefsUtil.putBoolean("feedback_with_system_log", flag);
   }
}
