package com.lannonia;

import android.util.Log;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Render loop for RenderSurfaceView. The run order is: signal started, set up EGL, call
 * onSurfaceCreated, signal EGL ready, wait for the surface size, call onSurfaceChanged, then loop
 * over queued events and requested frames.
 */
class RenderThread implements Runnable {
	RenderThread(RenderSurfaceView view) {
		surfaceView = view;
		running = false;
		renderRequested = false;
		paused = false;
		eventQueue = new ArrayList();
	}

	/**
	 * Checks whether should thread paused at time or not
	 * @return true if should wait
	 */
	private boolean shouldWait()
	{
		// The loop blocks while paused or while no frame has been requested since the last draw.
		return paused || !renderRequested;
	}

	/**
	 * Initialize EGL context. This method runs on the new GL thread.
	 * @return true if success
	 */
	private boolean initEgl()	{
		// Initialize EGL
		egl = (EGL10)EGLContext.getEGL();
		eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		if (EGL10.EGL_NO_DISPLAY == eglDisplay) {
			Log.e("GLSurfaceView.RenderRunnable", "eglGetDisplay() failed");
			finishEgl();
			return false;
		}

		// Initialize display
		int[] version = new int[2];
		if (!egl.eglInitialize(eglDisplay, version)) {
			Log.e("GLSurfaceView.RenderRunnable", "eglInitialize() failed");
			finishEgl();
			return false;
		}
		Log.d("GLSurfaceView.RenderRunnable", "EGL version = " + version[0] + "." + version[1]);

		// Setup EGL frame buffer configuration 
		int[] configSpec = new int[] {
			EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT, // Support window surface
			EGL10.EGL_RED_SIZE, 8, // At least 8 bits for red, green and blue
			EGL10.EGL_GREEN_SIZE, 8,
			EGL10.EGL_BLUE_SIZE, 8,
			EGL10.EGL_DEPTH_SIZE, 16, // At least 16 bits for depth buffer
			EGL10.EGL_NONE // End of array
		};
		EGLConfig[] configs = new EGLConfig[1];
		int[] configNum = new int[1];
		// Only one config is requested, so the first match from EGL is used.
		if (!egl.eglChooseConfig(eglDisplay, configSpec, configs, 1, configNum) || configNum[0] <= 0) {
			Log.e("GLSurfaceView.RenderRunnable", "eglChooseConfig() failed");
			finishEgl();
			return false;
		}
		eglConfig = configs[0];

		// Create EGL context
		eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, null);
		if (EGL10.EGL_NO_CONTEXT == eglContext) {
			Log.e("GLSurfaceView.RenderRunnable", "eglCreateContext() failed");
			finishEgl();
			return false;
		}
		gl = (GL10)eglContext.getGL();

		// Create surface
		eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, surfaceView.getHolder(), null);
		if (EGL10.EGL_NO_SURFACE == eglSurface) {
			Log.e("GLSurfaceView.RenderRunnable", "eglCreateWindowSurface() failed");
			finishEgl();
			return false;		
		}

		// Setup GL context
		if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
			Log.e("GLSurfaceView.RenderRunnable", "eglMakeCurrent() failed");
		    finishEgl();
		    return false;
		}
		return true;
	}
	
	/**
	 * Destroy EGL context
	 */
	private void finishEgl() {
		// onSurfaceDestroyed runs on every teardown path, including an EGL init failure before
		// onSurfaceCreated, when gl may still be null.
		if (surfaceView.renderer != null) {
			surfaceView.renderer.onSurfaceDestroyed(gl, eglConfig);
		}
		if (egl != null) {
			if (eglDisplay != null && EGL10.EGL_NO_DISPLAY != eglDisplay) {
				// Unbinds the context from this thread before the surface and context are
				// destroyed.
				egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				if (eglSurface != null && EGL10.EGL_NO_SURFACE != eglSurface) {
					egl.eglDestroySurface(eglDisplay, eglSurface);
					eglSurface = null;
				}
				if (eglContext != null && EGL10.EGL_NO_CONTEXT != eglContext) {
					egl.eglDestroyContext(eglDisplay, eglContext);
					eglContext = null;
				}
				egl.eglTerminate(eglDisplay);
				eglDisplay = null;
			}
			egl = null;
			gl = null;
		}
	}

	/**
	 * Resize the GL scene. This method runs on the GL thread after the surface was resized
	 */
	public void onSurfaceResized() {
		Log.d("GLSurfaceView.RenderRunnable", "Surface ready. Resizing GL scene then entering main loop...");

		if (surfaceView.renderer != null) {
			if (eglContext != null)
				gl = (GL10)eglContext.getGL();

			surfaceView.renderer.onSurfaceChanged(gl, surfaceView.surfaceWidth, surfaceView.surfaceHeight);
		}
	}
	
	/**
	 * Queue a GL event, this event should run on GL render thread
	 * @param event event to run on GL render thread
	 */
	public void queueEvent(Runnable event) {
		// This and the control methods below do nothing until running is set, which happens only
		// after the surface-ready handshake.
		if (running) {
			synchronized (eventQueue) {
				eventQueue.add(event);
			}
		}
	}
	
	/**
	 * Request render the GL scene
	 */
	public void requestRender() {
		if (running) {
			synchronized (this) {
				if (!renderRequested) {
					renderRequested = true;
					notifyAll();
				}
			}
		}
	}

	/**
	 * Resume the GL scene
	 */
	public void resume() {
		if (running) {
			synchronized (this) {
				if (paused) {
					paused = false;
					notifyAll();
				}
			}
		}
	}
	
	/**
	 * Pause the GL scene 
	 */
	public void pause() {
		if (running) {
			synchronized (this) {
				// No notify here. A waiting thread stays asleep, and a running one sees paused at
				// its next wait check.
				if (!paused) {
					paused = true;
				}
			}
		}
	}

	/**
	 * Request exit GL render thread
	 */
	public void requestExit() {
		// The interrupt breaks out of either the surfaceReady wait or the frame wait. Otherwise
		// the loop ends at its next running check.
		running = false;
		if (thread != null) {
			thread.interrupt();
		}
	}

	/**
	 * GL render thread here
	 */
	@Override
	public void run() {
		// GL thread, initialize EGL context then enter main loop
		thread = Thread.currentThread();
		// Released before EGL setup so surfaceCreated can return without waiting for
		// initialization.
		surfaceView.threadStarted.release();
		if (!initEgl()) {
			Log.e("GLSurfaceView.RenderRunnable", "initEGL() failed. GL Thread exiting...");
		    // Both permits are still released on failure, so neither surfaceChanged nor
		    // surfaceDestroyed blocks forever.
		    surfaceView.eglReady.release();
		    surfaceView.threadExited.release();
		    return;
		}
		Log.d("GLSurfaceView.RenderRunnable", "EGL initialized");

		if (surfaceView.renderer != null) {
			surfaceView.renderer.onSurfaceCreated(gl, eglConfig);
		}
		
		// Notify variable that context was initialized
		surfaceView.eglReady.release();

		// Waiting for surface ready
		try {
			surfaceView.surfaceReady.acquire();
			Log.d("GLSurfaceView.RenderRunnable", "Surface ready. Resizing GL scene then entering main loop...");

			if (surfaceView.renderer != null) {
				surfaceView.renderer.onSurfaceChanged(gl, surfaceView.surfaceWidth, surfaceView.surfaceHeight);
			}
		} catch (InterruptedException ex) {
			Log.d("GLSurfaceView.RenderRunnable", "GL Thread interrupted on waiting for surface ready");
			finishEgl();
			surfaceView.threadExited.release();
			return;
		}

		// Main loop here
		running = true;
		while (running) {
			// Execute queued task
			synchronized (eventQueue) {
				while (eventQueue.size() > 0) {
					((Runnable)eventQueue.remove(0)).run();
				}
			}

			// Wait for the next frame
			synchronized (this) {	
				// A single wait per pass. After a wake-up the condition is checked again, and the
				// pass starts over without drawing while it still holds.
				if (shouldWait()) {
					try {
						wait();
					} catch (InterruptedException ex) {
						Log.d("GLSurfaceView.RenderRunnable", "GL Thread interrupted on paused state");
						break;
					}
				}
				if (shouldWait()) {
					continue;
				}
			}

			// Render a frame here
			renderRequested = false;
			if (surfaceView.renderer != null) {
				surfaceView.renderer.onDrawFrame(gl);
				egl.eglSwapBuffers(eglDisplay, eglSurface);
			}
		}

		// Close EGL thread
		Log.d("GLSurfaceView.RenderRunnable", "GL Thread exiting...");
		finishEgl();
		surfaceView.threadExited.release();
	}
	
	final RenderSurfaceView surfaceView;
	private Thread thread;
	private EGL10 egl;
	private EGLContext eglContext;
	private EGLConfig eglConfig;
	private EGLSurface eglSurface;
	private EGLDisplay eglDisplay;
	private GL10 gl;
	private volatile boolean running;
	private volatile boolean renderRequested;
	private volatile boolean paused;
	private ArrayList eventQueue;
}
