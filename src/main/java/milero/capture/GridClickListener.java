/*
 * Stores the tapped grid style, redraws the list so its check mark moves, and has the settings
 * layout return to the main panel.
 */
package milero.capture;

import android.view.View;
import android.widget.AdapterView;

import com.util.SharedPrefsUtil;

class GridClickListener implements AdapterView.OnItemClickListener {
    final CameraSettingLayout settingLayout;

    GridClickListener(CameraSettingLayout cameraSettingLayout) {
        settingLayout = cameraSettingLayout;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
    	SharedPrefsUtil.putInt("grid", position);
        settingLayout.gridAdapter.notifyDataSetChanged();
        // Posting message 1 instead of calling hidePanel directly lets the click finish first;
        // SettingHandler then closes the grid panel.
        settingLayout.handler.sendEmptyMessage(1);
    }
}
