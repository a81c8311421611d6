/*
 * Routes every click in the settings frame by view id: back buttons and list titles close the open
 * list, the grid and resolution rows or icons open their lists, each toggle row flips its
 * checkbox, and a click on the scroll root asks the layout manager to show the settings. A flip
 * made here reaches CameraSettingLayout.onCheckedChanged, which stores the new value.
 */
package milero.capture;

import android.view.View;

import com.util.Logger;
import milero.hd.R;

class SettingClickListener implements View.OnClickListener {
    final CameraSettingLayout settingLayout;

    SettingClickListener(CameraSettingLayout cameraSettingLayout) {
        settingLayout = cameraSettingLayout;
    }

    @Override
    public void onClick(View view) {
        // Starts true and turns false when the box is already checked, so each toggle row sets the
        // opposite state: a checked box becomes unchecked and an unchecked one becomes checked.
        boolean checked = true;
        switch (view.getId()) {
            case R.id.setting_back_butn:
            case R.id.grid_list_title:
            case R.id.setting_back_butn_grid:
            case R.id.resolution_list_title: {
                settingLayout.hidePanel();
                break;
            }
            case R.id.scroll_root: {
                Logger.info("CameraSettingLayout", "scroll view clicked");
                view.setClickable(false);//设置scrollview不可点
                // With clickable turned off, touches on the scroll root no longer produce clicks,
                // so this case does not run again from it until something makes it clickable.
                OnScreenLayoutManager.getInstance().showLayout(settingLayout);
                break;
            }
            case R.id.view_grid:
            case R.id.grid_imageview: {
                // switchToPanel ignores the request when the grid list is already open.
                settingLayout.switchToPanel(CameraSettingLayout.SETTING_GRID_PANEL);
                break;
            }
            case R.id.view_preview: {
                if (settingLayout.previewCheckBox.isChecked()) {
                    //如果已经勾选,那就不勾选
                    checked = false;
                }
                settingLayout.previewCheckBox.setChecked(checked);
                break;
            }
            case R.id.view_resolution:
            case R.id.resolution_imageview: {
                // switchToPanel ignores the request when the resolution list is already open.
                settingLayout.switchToPanel(CameraSettingLayout.SETTING_RESOLUTION_PANEL);
                break;
            }
            case R.id.view_ori: {
                if (settingLayout.originalCheckBox.isChecked()) {
                    //如果已点击,那么为false
                    checked = false;
                }
                settingLayout.originalCheckBox.setChecked(checked);
                break;
            }
            case R.id.view_touch: {
                if (settingLayout.touchCheckBox.isChecked()) {
                    checked = false;
                }
                settingLayout.touchCheckBox.setChecked(checked);
                break;
            }
            case R.id.view_sound: {
                if (settingLayout.soundCheckBox.isChecked()) {
                    checked = false;
                }
                settingLayout.soundCheckBox.setChecked(checked);
                break;
            }
            case R.id.view_effect: {
                if (settingLayout.effectCheckBox.isChecked()) {
                    checked = false;
                }
                settingLayout.effectCheckBox.setChecked(checked);
                break;
            }
            // Any other id is ignored.
            default:
        }
    }
}
