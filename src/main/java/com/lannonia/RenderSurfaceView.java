package com.lannonia;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.Semaphore;

/**
 * SurfaceView that owns a dedicated GL thread. surfaceCreated starts the thread and
 * surfaceDestroyed blocks until it has exited, so at most one RenderThread is live per surface.
 */
public class RenderSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Create surface view
	 * @param context context
	 */
	public RenderSurfaceView(Context context) {
		super(context);

		// Initialize surface view
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
		holder.setFormat(PixelFormat.RGBA_8888);
	}
	
	/**
	 * Request a render
	 */
	public void requestRender() {
		// renderThread is null until the first surfaceCreated, so calls made before then are
		// ignored.
		if (renderThread != null) {
			renderThread.requestRender();
		}
	}
	
	/**
	 * Set renderer of the surface view
	 */
	public void setRenderer(Renderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * Notify GL scene when onPause was called 
	 */
	public void onPause() {
		if (renderThread != null) {
			renderThread.pause();
		}
	}

	/**
	 * Notify GL scene when onResume was called 
	 */
	public void onResume() {
		if (renderThread != null) {
			renderThread.resume();
		}
	}

	/**
	 * Notify GL thread when surface was being resized
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (w > 0 && h > 0) {
			if (w != surfaceWidth || h != surfaceHeight) {
				// A zero stored size means this is the first size since creation. It waits for EGL
				// setup, which is released even if EGL fails, and then lets the GL thread enter
				// its loop. Later sizes go through the event queue instead.
				if (surfaceWidth == 0 || surfaceHeight == 0) {
					surfaceWidth = w;
					surfaceHeight = h;
					Log.d("GLSurfaceView", "Surface ready: w = "  + w + ", h = " + h);

					// Wait for EGL context to be initialized
					eglReady.acquireUninterruptibly();
					surfaceReady.release();
				} else {
					surfaceWidth = w;
					surfaceHeight = h;
					Log.d("GLSurfaceView", "Surface resize: w = "  + w + ", h = " + h);
					// queueEvent drops the task unless the render loop is already running.
					renderThread.queueEvent(new ResizeTask(this));
				}
			}
		}
	}

	/**
	 * Create GL render thread
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("GLSurfaceView", "pre surfaceCreated()...");

		// Create render thread
		renderThread = new RenderThread(this);
		// Fresh zero-permit semaphores for every thread, so permits left over from a previous
		// surface cannot satisfy the new handshake.
		threadStarted = new Semaphore(0);
		threadExited = new Semaphore(0);
		surfaceReady = new Semaphore(0);
		eglReady = new Semaphore(0);
		(new Thread(renderThread, "GL_Thread")).start();

		// Wait until thread started
		threadStarted.acquireUninterruptibly();
		Log.d("GLSurfaceView", "post surfaceCreated()");		
	}

	/**
	 * Wait until GL render thread terminated
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("GLSurfaceView", "pre surfaceDestroyed()...");

		// Destroy GL thread
		surfaceWidth = 0;
		surfaceHeight = 0;
		renderThread.requestExit();

		// Wait until GL thread terminated
		threadExited.acquireUninterruptibly();
		Log.d("GLSurfaceView", "post surfaceDestroyed()");		
	}
	
	RenderThread renderThread;
	Renderer renderer;
	int surfaceWidth = 0, surfaceHeight = 0;
	Semaphore threadStarted, threadExited, surfaceReady, eglReady;
}
