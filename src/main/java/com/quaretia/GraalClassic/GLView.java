package com.quaretia.GraalClassic;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.opengles.GL;

/**
 * Forwards sensor values, truncated to int, to native code through QPlayActivity.runOnGLThread.
 */
public class GLView extends SurfaceView implements SurfaceHolder.Callback, SensorEventListener
{
	/**
	 * This field is static and shared with GLThread and EglHelper. The most recently constructed
	 * GLView replaces it.
	 */
	public static SurfaceHolder mHolder;

	public static GLWrapper mGLWrapper;
	private GLThread mGLThread;

	@Override
	public void onSensorChanged(SensorEvent event) {
        // The cast truncates toward zero, so 9.81 becomes 9 and -0.5 becomes 0.
        final int x = (int) event.values[0] ;
		final int y = (int) event.values[1] ;
		final int z= (int) event.values[2] ;
		if (Natives.loaded)
		{
			QPlayActivity.runOnGLThread(new Runnable()
			{
				public void run()
				{
					Natives.onAccelerator(x, y, z);
				}
			});
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * An interface used to wrap a GL interface. <p>Typically used for
	 * implementing debugging and tracing on top of the default GL
	 * interface. You would typically use this by creating your own class
	 * that implemented all the GL methods by delegating to another GL
	 * instance. Then you could add your own behavior before or after calling
	 * the delegate. All the GLWrapper would do was instantiate and return the
	 * wrapper GL instance:</p>
	 * <pre class="prettyprint">
	 * class MyGLWrapper implements GLWrapper {
	 *     GL wrap(GL gl) {
	 *         return new MyGLImplementation(gl);
	 *     }
	 *     static class MyGLImplementation implements GL,GL10,GL11 {
	 *         ...
	 *     }
	 * }
	 * </pre>
	 *
	 */
	public interface GLWrapper {
	    /**
	     * Wraps a gl interface in another gl interface.
	     * @param gl a GL interface that is to be wrapped.
	     * @return either the input argument or another GL object that wraps the input argument.
	     */
	    GL wrap(GL gl);
	}

	GLView(Context context) {
		super(context);
		init();
	}

	public GLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
	}

	public void setGLWrapper(GLWrapper wrapper) {
		mGLWrapper = wrapper;
	}

	public void setRenderer(Renderer renderer) {
		if (mGLThread != null) {
			// Shut down any existing GLThread.
			mGLThread.requestExitAndWait();
		}
		// The new thread waits on GLThread's semaphore until the previous thread exits its loop.
		mGLThread = new GLThread(renderer);
		mGLThread.start();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (mGLThread != null) {
			mGLThread.surfaceCreated();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Surface will be destroyed when we return
		if (mGLThread != null) {
			mGLThread.surfaceDestroyed();
		}
	}

	/**
	 * Only the size is forwarded. The format is ignored.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (mGLThread != null) {
			mGLThread.onWindowResize(w, h);
		}
	}

	public void onPause() {
		if (mGLThread != null) {
			mGLThread.onPause();
		}
	}

	public void onResume() {
		if (mGLThread != null) {
			mGLThread.onResume();
		}
	}

	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This and the methods below require setRenderer to have been called first. They do no
        // null check.
        mGLThread.onWindowFocusChanged(hasFocus);
    }

	/**
     * Queue an "event" to be run on the GL rendering thread.
     * @param r the runnable to be run on the GL rendering thread.
     */
    public void queueEvent(Runnable r) {
        mGLThread.queueEvent(r);
    }
	
	@Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mGLThread.requestExitAndWait();
	}

	public void requestExitAndWait() {
		mGLThread.requestExitAndWait();
	}
}
