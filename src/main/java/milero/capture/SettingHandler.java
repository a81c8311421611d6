/*
 * Runs on the thread whose looper it was created with and turns message 1 from the list click
 * listeners into a call to hidePanel, returning the settings frame to its main panel.
 */
package milero.capture;

import android.os.Handler;
import android.os.Message;

class SettingHandler extends Handler {
    final CameraSettingLayout settingLayout;

    SettingHandler(CameraSettingLayout cameraSettingLayout) {
        settingLayout = cameraSettingLayout;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            // Case 1 falls through into the empty default, and any other message code is ignored.
            case 1:
                settingLayout.hidePanel();
            default:
        }
    }
}
