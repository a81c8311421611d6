/*
 * Steps a ZoomSeekBar's progress by twice its touchDirection on each message 0, clamped to 0 and
 * the maximum, and reposts itself every 33 ms until the bar removes the message.
 */
package com.ui;

import android.os.Handler;
import android.os.Message;

class ProgressRepeatHandler extends Handler {
	
	final ZoomSeekBar owner;
	
	ProgressRepeatHandler(ZoomSeekBar owner) {
		super();
		this.owner = owner;
	}
	
	/* (non-Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case 0:
			int progress = owner.getProgress();
			progress += owner.touchDirection * 2;
			if(progress > owner.getMax()) progress = owner.getMax();
			if(progress < 0) progress = 0;
			owner.setProgress(progress);
			sendEmptyMessageDelayed(0, 33);
			break;
		}
	}
}
