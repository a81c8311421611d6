/*
 * Watches accelerometer readings and, when the device has held still for one second, has message
 * 2003 delivered on the shared handler. If movement resumes first, it cancels 2003 and posts 2004.
 * Each reading is fed into a slow running average, and the reading's distance from that average is
 * treated as motion. start registers with SensorRegistry. stop unregisters, drops any pending
 * 2003, posts 2001 and calls reset, which clears capturePending.
 */
package milero.capture;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

import com.util.Logger;
import com.util.SensorRegistry;

public class CaptureController implements SensorEventListener {

	private Handler handler;
	private boolean idle = true;
	private float[] values = {0, 0, 0};
	
	/**
	 * Each reading contributes 10% to the running average. For example, an average of 0 and a
	 * reading of 9.8 gives 0.98.
	 */
	private final float smoothing = 0.1f;
	/**
	 * True from the moment 2003 is queued until movement cancels it or reset runs. It gates the
	 * cancel branch, so 2004 is only sent when a capture was actually pending.
	 */
	private boolean capturePending;
	/**
	 * Starts at zero and is not cleared by reset or stop, so the average carries over across stop
	 * and start.
	 */
	private float filteredX, filteredY, filteredZ;
			
	private SensorRegistry sensorRegistry;
		
	public CaptureController(Handler handler) {
		this.handler = handler;
		initialize();
		Logger.verbose("AutoCaptureControl", "AutoCaptureControl");
	}
	
	private void initialize() {
	}
	
	public void stop() {
		idle = true;
		if (sensorRegistry != null) {
			sensorRegistry.unregister(Sensor.TYPE_ACCELEROMETER, this);
		}
		// Removing 2003 first means a still period measured before stop cannot fire a capture
		// afterwards.
		handler.removeMessages(2003);
		handler.sendEmptyMessage(2001);
		reset();
	}
	
	public void start(Context context) {
		idle = false;
		if (sensorRegistry == null) {
			// The registry is fetched once on first start and reused on later starts.
			sensorRegistry = SensorRegistry.getInstance(context);
		}
		sensorRegistry.register(Sensor.TYPE_ACCELEROMETER, this);
	}
	
	public void reset() {
		values[0] = 0;
		values[1] = 0;
		values[2] = 0;
		capturePending = false;
	}
	
	public boolean isIdle() {
		return idle;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// Exponential moving average. Starting from zero, a steady z of 9.8 gives 0.98, then
		// 1.862, and so on, so the early readings after the first start count as motion.
		filteredX = filteredX * (1 - smoothing) + x * smoothing;
		filteredY = filteredY * (1 - smoothing) + y * smoothing;
		filteredZ = filteredZ * (1 - smoothing) + z * smoothing;
		
		float dx = x - filteredX, dy = y - filteredY, dz = z - filteredZ;
		// Squared length of the deviation, so the test below is a threshold of about 1.41 on the
		// deviation itself. On the very first reading, dz = 9.8 - 0.98 = 8.82 and mag is about
		// 77.8, which is motion.
		float mag = dx * dx + dy * dy + dz * dz;
		if (mag < 2) {
			/* 静止1s开始拍照 */
			if (!handler.hasMessages(2003)) {
				// The hasMessages guard keeps a single pending 2003. Without it, every still
				// reading would queue another capture.
				handler.sendEmptyMessageDelayed(2003, 1000);
				capturePending = true;
			}
		} else if (capturePending) {
			/* 静止不到1s取消拍照 */
			handler.removeMessages(2003);
			// At most one 2004 is queued at a time, even if several cancels happen before it is
			// handled.
			if (!handler.hasMessages(2004)) {
				handler.sendEmptyMessage(2004);
			}
			capturePending = false;
		}
	}
}
