/*
 * Forwards GL callbacks directly to RenderEngine and queues effect and parameter changes for the
 * next frame. The setters store a value and set a dirty bit while holding the object's lock.
 * onDrawFrame then applies only the flagged changes before each native render.
 */
package com.lannonia;

import com.rensabex.EffectEngine;
import com.rensabex.RenderEngine;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class NativeRenderer implements Renderer {

	@Override
	public void onDrawFrame(GL10 gl) {
		// Apply pending changes
		applyPendingChanges();

		// Render in native layer
		RenderEngine.render();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// A zero width or height is not forwarded to the native resize.
		if (width > 0 && height > 0) {
			RenderEngine.resize(width, height);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		RenderEngine.create();
	}

	@Override
	public void onSurfaceDestroyed(GL10 gl, EGLConfig config)
	{
		RenderEngine.release();
	}
	
	public void feedFrame(byte[] cameraFrame, int width, int height, int pixelFormat) {
		RenderEngine.deliverFrame(cameraFrame, width, height, pixelFormat);
	}
	
	public synchronized void setEffect(int value) {
		effectId = value;
		dirtyFlags |= 0x08;
	}
	
	public synchronized void setParam1(int value) {
		param1 = value;
		dirtyFlags |= 0x02;
	}
	
	public synchronized void setParam2(int value) {
		param2 = value;
		dirtyFlags |= 0x01;
	}
	
	public synchronized void setParam3(int value) {
		param3 = value;
		dirtyFlags |= 0x04;
	}

	/**
	 * Uses the same lock as the setters, so each value is read together with its bit. Each bit is
	 * cleared once its change is applied, so a change is sent only once. The effect is looked up
	 * before parameters are pushed.
	 */
	private synchronized void applyPendingChanges() {
		// Update effect ID?
		if ((dirtyFlags & 0x08) != 0) {
			effectHandle = RenderEngine.getEffect(effectId);
			dirtyFlags &= ~0x08;
		}

		// Update effect parameters?
		if ((dirtyFlags & 0x10) != 0) {
			effectHandle = EffectEngine.setParamValue(effectHandle, effectParam);
			dirtyFlags &= ~0x10;
		}

		// Update common parameters
		if ((dirtyFlags & 1) != 0) {
			// The one-element buffer is reused for every parameter call instead of being allocated
			// each frame.
			paramBuffer[0] = param2;
			RenderEngine.setParameter(2, paramBuffer);
			dirtyFlags &= ~1;
		}
		if ((dirtyFlags & 2) != 0) {
			paramBuffer[0] = param1;
			RenderEngine.setParameter(1, paramBuffer);
			dirtyFlags &= ~2;
		}
		if ((dirtyFlags & 4) != 0) {
			paramBuffer[0] = param3;
			RenderEngine.setParameter(3, paramBuffer);
			dirtyFlags &= ~4;
		}
	}
	
	private int dirtyFlags;
	private int effectId, effectHandle, effectParam;
    private int[] paramBuffer;
    private int param1, param2, param3;
    
    public NativeRenderer() {
		dirtyFlags = 0;
    	param1 = 0;
    	param2 = 0;
    	param3 = 0;
    	effectId = 0;
    	effectParam = 0;
    	effectHandle = 0;
    	paramBuffer = new int[1];
    }
}
