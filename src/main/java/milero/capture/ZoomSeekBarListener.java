package milero.capture;

import android.widget.SeekBar;

/**
 * Maps the seek bar position linearly onto the camera's zoom range.
 */
class ZoomSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final EffectCaptureLayout owner;
	ZoomSeekBarListener(EffectCaptureLayout owner) {
		this.owner = owner;
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		int maxZoom = owner.camera.getMaxZoom();
		// A max zoom of 0 or less skips zooming entirely.
		if (maxZoom > 0) {
			// The product is computed as an int, then divided as a float and rounded; maxZoom 30,
			// progress 50 and max 100 give level 15.
			int level = Math.round((float) (maxZoom * progress)
					/ seekBar.getMax());
			owner.camera.setZoom(level);
		}
	}
}
