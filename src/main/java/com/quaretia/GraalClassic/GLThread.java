package com.quaretia.GraalClassic;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.opengles.GL10;

/**
 * Renders on its own thread. UI callbacks change state under the lock on this, and the loop reads
 * that state.
 */
public class GLThread extends Thread
{
	private Renderer mRenderer;
	private boolean mDone;
	private int mWidth;
	private int mHeight;
	private ArrayList<Runnable> mEventQueue = new ArrayList<Runnable>();
	private EglHelper mEglHelper;
	boolean donotify = false;

	GLThread(Renderer renderer) {
		super();
		mDone = false;
		mWidth = 0;
		mHeight = 0;
		mRenderer = renderer;
		setName("GLThread");
	}

	@Override
	public void run() {
		try {
			// The static single-permit semaphore lets only one GLThread own EGL at a time. A new
			// thread blocks here until the previous one leaves run(). The permit is released even
			// after an interrupt.
			sEglSemaphore.acquire();
			guardedRun();
		} catch (InterruptedException e) {
			// fall thru and exit normally
		} finally {
			sEglSemaphore.release();
		}
	}

	private void guardedRun() throws InterruptedException {
		mEglHelper = new EglHelper();

		int[] configSpec = mRenderer.getConfigSpec();
		mEglHelper.start(configSpec);
		GL10 gl = null;

		boolean tellRendererSurfaceCreated = true;
		boolean tellRendererSurfaceChanged = true;
		/*
		 * This is our main activity thread's loop, we go until asked to quit.
		 */
		while (!mDone) {
			// Polls every 100 ms until not paused, focused, with a surface and context, or done.
			while (needToWait() && !mDone) {
				Thread.sleep(100);
			}
			if (mDone) {
				break;
			}

			boolean paused;
			boolean changed;
			int w;
			int h;

			/*
			 * Update the asynchronous state (window size)
			 */
			synchronized (this) {
				// Queued events run only after the native library is loaded. Until then they stay
				// queued.
				if (Natives.loaded) {
					Runnable event;
					while ((event = getEvent()) != null)
							event.run();
				}

				paused = false;

				// A pause set after the wait tears down EGL here, and it is rebuilt just below.
				if (mPaused) {
					mEglHelper.finish();
					paused = true;
				}

				if (mDone) {
					break;
				}

				changed = mSizeChanged;
				w = mWidth;
				h = mHeight;
				mSizeChanged = false;
			}

			// the EGL context was torn down while paused, so build it again
			if (paused) {
				mEglHelper.start(configSpec);
				tellRendererSurfaceCreated = true;
				changed = true;
			}
			// The surface is remade only after a size change or a rebuild, and only if a surface
			// exists. Otherwise gl from the previous pass is reused.
			if (changed && mHasSurface) {
				gl = (GL10) mEglHelper.createSurface(GLView.mHolder);
				tellRendererSurfaceChanged = true;
			}
			if (tellRendererSurfaceCreated) {
				mRenderer.surfaceCreated(gl);
				tellRendererSurfaceCreated = false;
			}
			if (tellRendererSurfaceChanged) {
				mRenderer.sizeChanged(gl, w, h);
				if (Natives.loaded)
					Natives.onSizeChanged(w, h);
				tellRendererSurfaceChanged = false;
			}
			// Draws only when the size is positive, and swaps only when drawFrame reports a frame.
			if ((w > 0) && (h > 0) && mRenderer.drawFrame(gl)) {
				mEglHelper.swap();
			}

			// but we need to execute events anyway...
			if (Natives.loaded) {
				Runnable event;
				while ((event = getEvent()) != null)
					event.run();
			}
		}

		mEglHelper.finish();
	}

	private synchronized boolean needToWait() {
		// Asked only between frames, so surfaceDestroyed may return once this is set.
		mWaitingForSurface = !mHasSurface;
		return (mPaused || (!mHasFocus) || (!mHasSurface) || mContextLost)
				&& (!mDone);
	}

	public void surfaceCreated() {
		synchronized (this) {
			mHasSurface = true;
			mContextLost = false;
			notif();
		}
	}

	public void surfaceDestroyed() {
		synchronized (this) {
			mHasSurface = false;
			mWaitingForSurface = false;
			notif();
			// The surface is destroyed when this returns, so wait until the loop draws on it no more.
			while (!mWaitingForSurface && !mDone && isAlive()) {
				try {
					wait(10);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
	}

	public void notif() {
		donotify = true;
	}

	public void onPause() {
		synchronized (this) {

			mPaused = true;
		}
	}

	public void onResume() {
		synchronized (this) {

			mPaused = false;
			notif();
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		synchronized (this) {
			mHasFocus = hasFocus;
			if (mHasFocus == true)
				notif();
		}
	}

	/**
	 * The new size is applied on the next loop pass.
	 */
	public void onWindowResize(int w, int h) {
		synchronized (this) {

			mWidth = w;
			mHeight = h;
			mSizeChanged = true;
		}
	}

	public void requestExitAndWait() {
		synchronized (this) {
			mDone = true;
		}
	}

	/**
	 * Queue an "event" to be run on the GL rendering thread.
	 * 
	 * @param r
	 *            the runnable to be run on the GL rendering thread.
	 */
	public void queueEvent(Runnable r) {
		synchronized (this) {
			mEventQueue.add(r);
		}
	}

	/**
	 * Events run first in, first out.
	 */
	private Runnable getEvent() {
		synchronized (this) {
			if (mEventQueue.size() > 0) {
				return mEventQueue.remove(0);
			}

		}
		return null;
	}

	private boolean mHasFocus;
	private boolean mHasSurface;
	private boolean mWaitingForSurface;
	private boolean mContextLost;
	private boolean mPaused;
	/**
	 * Starts true so the first pass creates the surface.
	 */
	private boolean mSizeChanged = true;
	private static final Semaphore sEglSemaphore = new Semaphore(1);
}
