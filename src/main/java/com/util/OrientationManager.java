/*
 * Shares one orientation sensor listener among callers and reports rotation in 90-degree steps.
 * acquire creates the listener on first use and counts users. enable must come after acquire,
 * because without a listener it does nothing. Each reading goes through dispatchOrientation, which
 * notifies the registered callbacks when the rounded rotation changes. When release brings the
 * count to zero, the listener is disabled and dropped and all callbacks are cleared, so callers
 * must add their callbacks again after acquiring anew.
 */
package com.util;

import android.content.Context;
import android.view.OrientationEventListener;

import com.velraria.DeviceHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class OrientationManager
{

	private int refCount;
	private static OrientationManager instance;
	private OrientationEventListener listener;
	private boolean enabled;
	private int orientation;
	private ArrayList callbacks = new ArrayList();
	private int baseRotation;

	public static OrientationManager getInstance() {
		if (instance == null) {
			instance = new OrientationManager();
		}
		return instance;
	}

	private OrientationManager() {
		// 270 only for SDK levels 11 to 13; every other level uses 0.
		baseRotation = computeBaseRotation();
	}

	private OrientationEventListener createListener(Context context, int rate) {
		return new OrientationListener(this, context, rate);
	}

	private int computeBaseRotation() {
		return DeviceHelper.sdkVersion <= 10 ? 0 : DeviceHelper.sdkVersion >= 14 ? 0 : 270;
	}

	protected void dispatchOrientation(int orientation) {
		// Readings within about 5 degrees of a diagonal are skipped, so small movements near 45,
		// 135, 225 or 315 do not flip between rotations. A reading of -1 (flat) is skipped too.
		if (orientation == -1 || orientation > 40 && orientation < 50
				|| orientation > 130 && orientation < 140
				|| orientation > 220 && orientation < 230
				|| orientation > 310 && orientation < 320) {
			return;
		}
		// Rounds to the nearest multiple of 90. Example: 100 gives 145/90 = 1, so 90. 350 gives
		// 360, which the next line wraps to 0.
		orientation = (orientation + 45) / 90 * 90;
		orientation = (baseRotation + orientation + 360) % 360;
		if (orientation != this.orientation) {
			if (!callbacks.isEmpty()) {
				for (Iterator iterator = callbacks.iterator(); iterator.hasNext();) {
					OrientationCallback callback = (OrientationCallback) iterator.next();
					if (callback != null) {
						// The field still holds the old rotation while callbacks run, so
						// getRotation inside a callback returns the old value. The starting
						// rotation is 0, so a first reading near 0 notifies no one.
						callback.onRotationChanged(this.orientation, orientation);
					}
				}

			}
			this.orientation = orientation;
		}
	}

	public void release(Context context) {
		refCount--;
		if (refCount != 0) {
			return;
		}
		disable();
		listener = null;
		callbacks.clear();
	}

	public void acquire(Context context, int rate) {
		// Only the first acquire's context and rate are used; later calls only raise the count.
		if (listener == null) {
			listener = createListener(context, rate);
		}
		refCount++;
	}

	public void addCallback(OrientationCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void enable() {
		if (enabled) {
			return;
		}
		if (listener != null) {
			listener.enable();
			enabled = true;
		}
	}

	public void removeCallback(OrientationCallback callback) {
		callbacks.remove(callback);
	}

	public void disable() {
		if (!enabled) {
			return;
		}
		if (listener != null) {
			listener.disable();
		}
		enabled = false;
	}

	public int getRotation() {
		return orientation;
	}


}
