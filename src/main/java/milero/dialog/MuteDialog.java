/*
 * A dialog that, on any key press, makes the volume keys control the voice-call stream before
 * normal key handling runs.
 */
package milero.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

public class MuteDialog extends Dialog {

	public MuteDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		return super.onKeyDown(keyCode, event);
	}
}
