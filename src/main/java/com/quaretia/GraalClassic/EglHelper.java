package com.quaretia.GraalClassic;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * An EGL helper class.
 */

public class EglHelper {

/**
 * Sets up the display, then the config, then the context. The window surface is made later by
 * createSurface, so mEglSurface starts out null. GLThread calls this again after finish() when
 * resuming from a pause.
 */
public void start(int[] configSpec) {
		mEgl = (EGL10) EGLContext.getEGL();

		mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		if (mEglDisplay == EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("eglGetDisplay failed");
		}
		System.out.println("eglGetDisplay OK");

		int[] version = new int[2];
		if (!mEgl.eglInitialize(mEglDisplay, version)) {
            throw new RuntimeException("eglInitialize failed");
        }
		System.out.println("eglInitialize OK");

		mEglConfig = new OGLESConfigChooser(8,8,8,8,0,0).chooseConfig(mEgl, mEglDisplay);
		// The renderer's configSpec is used only when the chooser returns null. In that case the
		// first config eglChooseConfig matches is taken.
		if (mEglConfig == null)
        {
        	EGLConfig[] configs = new EGLConfig[1];
    		int[] num_config = new int[1];
			mEgl.eglChooseConfig(mEglDisplay, configSpec, configs, 1,
					num_config);
    		mEglConfig = configs[0];
        }

        mEglContext = new EGLContextFactory().createContext(mEgl, mEglDisplay, mEglConfig);
        // Both null and EGL_NO_CONTEXT count as failure.
        if (mEglContext == null || mEglContext == EGL10.EGL_NO_CONTEXT) {
            mEglContext = null;
            throwEglException("createContext");
        }
		System.out.println("mEglContext OK");

		mEglSurface = null;
	}

	/**
	 * Create an egl surface for the current SurfaceHolder surface. If a surface
	 * already exists, destroy it before creating the new surface.
	 * 
	 * @return a gl interface, wrapped by the GLView wrapper if one is set
	 */
	public GL createSurface(SurfaceHolder holder) {
		/*
		 * The window size has changed, so we need to create a new surface.
		 */
		if (mEglSurface != null) {
			/*
			 * Unbind and destroy the old EGL surface, if there is one.
			 */
			mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			// The old surface must be unbound from the context before it is destroyed.
			mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
		}

		/*
		 * Create an EGL surface we can render into.
		 */
		mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig,
				holder, null);

		/*
		 * Before we can issue GL commands, we need to make sure the context is
		 * current and bound to a surface.
		 */
		mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface,
				mEglContext);

		// GLView.mGLWrapper is a static field, so a wrapper set on any GLView applies here.
		GL gl = mEglContext.getGL();
		if (GLView.mGLWrapper != null) {
			gl = GLView.mGLWrapper.wrap(gl);
		}

		return gl;
	}

	/**
	 * Display the current render surface.
	 * 
	 * @return false if the EGL context was lost, true otherwise.
	 */
	public boolean swap()
    {
        // eglGetError also clears the pending error. Only EGL_CONTEXT_LOST yields false; any other
        // error still returns true.
        mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);

        /*
         * Check for EGL_CONTEXT_LOST, which means the context and
         * all associated data were lost.
         */
        if (mEgl.eglGetError() != EGL11.EGL_CONTEXT_LOST)
                return true;
        return false;
    }

	/**
	 * Tears down in reverse order of creation. Each handle is nulled after release, so a second
	 * call skips it.
	 */
	public void finish() {
		if (mEglSurface != null) {
			mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
			mEglSurface = null;
		}
		if (mEglContext != null) {
			mEgl.eglDestroyContext(mEglDisplay, mEglContext);
			mEglContext = null;
		}
		if (mEglDisplay != null) {
			mEgl.eglTerminate(mEglDisplay);
			mEglDisplay = null;
		}
	}

	private void throwEglException(String function) {
		throwEglException(function, mEgl.eglGetError());
	}

	private void throwEglException(String function, int error) {
		// The code is printed in hex without a prefix, so error 12293 appears as "3005".
		String message = String.format("%s failed: %x", function, error);
		System.out.println("EglHelper : throwEglException tid=" + Thread.currentThread().getId()+ " "+message);
        throw new RuntimeException(message);
    }

	EGL10 mEgl;
	EGLDisplay mEglDisplay;
	EGLConfig mEglConfig;
	EGLSurface mEglSurface;
	EGLContext mEglContext;
}
