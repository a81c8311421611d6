/*
 * Applies a tapped resolution: records it as the selected size, stores it for the active camera
 * facing, passes it to the camera controller, refreshes the list and closes the panel.
 */
package milero.capture;

import android.view.View;
import android.widget.AdapterView;

import com.util.SharedPrefsUtil;

class ResolutionClickListener implements AdapterView.OnItemClickListener {
    final CameraSettingLayout settingLayout;

    ResolutionClickListener(CameraSettingLayout cameraSettingLayout) {
        settingLayout = cameraSettingLayout;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    	// selectedResolution is updated in place from the chosen entry, so the adapter, the
    	// summary text in hidePanel and the calls below all see the new size.
    	settingLayout.selectedResolution.copyFrom(settingLayout.resolutions[position]);
        // Front and back cameras keep separate stored sizes, each saved as the int returned by
        // toPackedInt.
        if (settingLayout.cameraController.isFrontCamera()) {
        	SharedPrefsUtil.putInt("front_image_resolution", settingLayout.selectedResolution.toPackedInt());
        } else {
        	SharedPrefsUtil.putInt("image_resolution", settingLayout.selectedResolution.toPackedInt());
        }
        settingLayout.cameraController.setCaptureSize(settingLayout.selectedResolution.width, settingLayout.selectedResolution.height);
        settingLayout.resolutionAdapter.notifyDataSetChanged();
        // Message 1 makes SettingHandler call hidePanel, which also writes the new size into the
        // main panel's text.
        settingLayout.handler.sendEmptyMessage(1);
    }
}
