/*
 * Long-pressing the effect indicator toggles between effect id 0 and the owner's effectTypeId,
 * updating the label and the stored preference.
 */
package milero.capture;

import android.view.View;

import com.util.SharedPrefsUtil;

import milero.hd.R;

class IndicatorLongClickListener implements View.OnLongClickListener {
	final EffectCaptureLayout owner;
	IndicatorLongClickListener(EffectCaptureLayout owner) {
		this.owner = owner;
	}
	@Override
	public boolean onLongClick(View v) {
		int effectId;
		boolean consumed = false;
		switch (v.getId()) {
		case R.id.onscreen_effect_indicator:
			effectId = SharedPrefsUtil.getInt("effect_type_id", 77);
			// A stored nonzero id switches to 0; a stored 0 restores owner.effectTypeId.
			if (effectId != 0) {
				owner.updateEffectName(0);
				SharedPrefsUtil.putInt("effect_type_id", 0);
			} else {
				owner.updateEffectName(owner.effectTypeId);
				SharedPrefsUtil.putInt("effect_type_id", owner.effectTypeId);
			}
			consumed = true;
			break;
		}
		// Only the effect indicator consumes the long press; other views return false.
		return consumed;
	}
}
