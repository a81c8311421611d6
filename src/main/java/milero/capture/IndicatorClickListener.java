/*
 * Dispatches taps on the capture screen's indicator buttons. The buttons go home, step to the next
 * effect preset, cycle the flash mode, or switch between the front and back cameras.
 */
package milero.capture;

import android.view.View;

import com.garnobex.EffectPresets;
import com.util.SharedPrefsUtil;

import milero.activity.ActivityStack;
import milero.hd.R;

class IndicatorClickListener implements View.OnClickListener {
	final EffectCaptureLayout owner;
	IndicatorClickListener(EffectCaptureLayout owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.onscreen_home_indicator:
			// 返回至主页
			ActivityStack.exitToHome(owner.activity);
			break;
		case R.id.onscreen_effect_indicator:
			// Starts from the stored id, defaulting to 77, advances to the next preset, and writes
			// the result back so other screens read the same choice.
			owner.effectTypeId = SharedPrefsUtil.getInt("effect_type_id", 77);
			owner.effectTypeId = EffectPresets.nextPresetId(owner.effectTypeId);
			owner.updateEffectName(owner.effectTypeId);
			SharedPrefsUtil.putInt("effect_type_id", owner.effectTypeId);
			break;
		case R.id.onscreen_flash_model_indicator:
			owner.cycleFlashMode();
			break;
		case R.id.camera_switcher:
			// Requests the camera opposite the one currently active.
			owner.onCameraSwitched(!owner.activity.getCameraController().isFrontCamera());
			break;
		}
	}
}
