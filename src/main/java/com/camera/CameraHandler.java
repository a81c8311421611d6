/*
 * Handles CameraCapture's messages on the Looper it was created on, turning them into listener
 * results and running the panorama frame loop that feeds previewBuffer to the engine every 50 ms.
 */
package com.camera;

import android.os.Handler;
import android.os.Message;

class CameraHandler extends Handler {
	final CameraCapture owner;

	CameraHandler(CameraCapture owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case CameraCapture.MSG_CAPTURE_RESULT: // 回调结果
			owner.notifyResult(msg.arg1, msg.arg2, 0, msg.obj);
			break;
		case CameraCapture.MSG_FRAME_AVAILABLE: // 全景帧可用
			if (owner.takingState != CameraCapture.TAKING_PANORAMA
					|| owner.panoramaEngine == null) {
				return;
			}
			// Rescheduled before feeding, so the loop continues until takingState leaves panorama
			// or the engine is cleared.
			sendEmptyMessageDelayed(CameraCapture.MSG_FRAME_AVAILABLE, 50L);

			if (owner.pendingSkipFrames > 0) {
				// For example, pendingSkipFrames 3 sets 2 skipped frames. The value is consumed once.
				owner.panoramaEngine.setSkipFrames(owner.pendingSkipFrames - 1);
				owner.pendingSkipFrames = 0;
			}

			// Keeps onPreviewFrame from overwriting previewBuffer while the engine reads it.
			owner.converting = true;
			int panoramaEngineResult = owner.panoramaEngine.feedFrame(owner.previewBuffer);
			int direction = owner.panoramaEngine.queryDirection();
			int stat = owner.mapModeCode(direction);

			// Mode 2 result: status from the direction code, extra from the engine's frame result.
			owner.notifyResult(2, stat, panoramaEngineResult, null);
			owner.converting = false;
			break;
		case CameraCapture.MSG_TAKING_TIMEOUT: // 拍照超时
			owner.notifyResult(0, 0, 0, null);
			break;
		case CameraCapture.MSG_SETTING_CHANGED: // 参数变化
			// A settings change leads to a focus request with type true, refused unless
			// requestFocus's conditions hold.
			owner.requestFocus(true);
			break;
		case CameraCapture.MSG_AUTO_FOCUS_END:
			owner.notifyResult(3, msg.arg1, msg.arg2, null);
			break;
		default:
			break;
		}
	}
}
