package com.lannonia;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public interface Renderer {
	/**
	 * Called when surface is created
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config);

	/**
	 * Called on the GL thread during teardown, before the EGL surface and context are destroyed.
	 * It is also called when EGL setup fails.
	 */
	public void onSurfaceDestroyed(GL10 gl, EGLConfig config);

	/**
	 * Called when surface dimension was changed
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height);

	/**
	 * Called to render next frame
	 */
	public void onDrawFrame(GL10 gl);
}
