/*
 * Click handler for TiltShiftMode. The direction switcher toggles the crop overlay's orientation
 * between 0 and 90 and updates the icon. A tap on the crop view either captures (when the "touch"
 * preference is set) or starts focusing and disables the on-screen buttons.
 */
package milero.capture;

import android.view.View;

import com.util.SharedPrefsUtil;

import milero.hd.R;

class TiltShiftClickListener implements View.OnClickListener {

	final TiltShiftMode mode;
	
	TiltShiftClickListener(TiltShiftMode mode) {
		this.mode = mode;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.direction_switcher:
				// An orientation of 90 becomes 0, and any other value becomes 90.
				int orientation = mode.cropView.getOrientation() == 90 ? 0 : 90;
				mode.cropView.setOrientation(orientation);
				mode.setDirectionIcon(orientation);
				break;

			default:
				break;
		}
		
		if (mode.cropView == v) {
			if (SharedPrefsUtil.getBoolean("touch", false)) {
				mode.onCaptureTap();
			} else if (mode.camera.isFocusSupported()) {
				mode.startFocus();
				mode.setOnScreenButtonsEnabled(false);
			}
		}
	}
}
