/*
 * Stand-in for the GPU's EGL, which Robolectric's android-all lacks (its natives throw). It comes
 * ahead of android-all on the test class path. One display, a few configs that eglChooseConfig
 * filters by the asked spec, contexts and surfaces as plain handles; eglSwapBuffers waits for a
 * 60 Hz refresh.
 */
package com.google.android.gles_jni;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {
	/** The device's configs, as attribute pairs. */
	public static int[][] configs = {
			{ EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8, EGL_BLUE_SIZE, 8, EGL_ALPHA_SIZE, 8, EGL_DEPTH_SIZE, 24, EGL_STENCIL_SIZE, 8, EGL_RENDERABLE_TYPE, 5 },
			{ EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8, EGL_BLUE_SIZE, 8, EGL_ALPHA_SIZE, 0, EGL_DEPTH_SIZE, 16, EGL_STENCIL_SIZE, 0, EGL_RENDERABLE_TYPE, 5 },
			{ EGL_RED_SIZE, 5, EGL_GREEN_SIZE, 6, EGL_BLUE_SIZE, 5, EGL_ALPHA_SIZE, 0, EGL_DEPTH_SIZE, 16, EGL_STENCIL_SIZE, 0, EGL_RENDERABLE_TYPE, 5 } };

	private final EGLDisplay mDisplay = new EGLDisplayImpl(1);
	private boolean mInitialized;
	private final Set<Object> mLive = new HashSet<Object>();
	private long mHandles = 1;
	private int mError = EGL_SUCCESS;
	private EGLSurface mDraw, mRead;
	private EGLContext mContext;

	private boolean fail(int error) {
		mError = error;
		return false;
	}

	private boolean initialized(EGLDisplay display) {
		return (display == mDisplay && mInitialized) || fail(EGL_BAD_DISPLAY);
	}

	private int attrib(EGLConfig config, int attribute) {
		int[] attribs = configs[(int) ((EGLConfigImpl) config).get()];
		for (int i = 0; i < attribs.length; i += 2)
			if (attribs[i] == attribute)
				return attribs[i + 1];
		// An attribute missing from the table gives -1 and EGL_BAD_ATTRIBUTE, where EGL reports a
		// value for every valid config attribute.
		return -1;
	}

	/**
	 * Each asked attribute is a minimum, and EGL_RENDERABLE_TYPE is a bit mask; matches come back
	 * in table order, whereas EGL sorts them by its own priority rules.
	 */
	private boolean matches(EGLConfig config, int[] spec) {
		for (int i = 0; spec != null && spec[i] != EGL_NONE; i += 2) {
			int value = attrib(config, spec[i]);
			if (spec[i] == EGL_RENDERABLE_TYPE ? (value & spec[i + 1]) != spec[i + 1] : value < spec[i + 1])
				return false;
		}
		return true;
	}

	public synchronized boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config) {
		if (!initialized(display))
			return false;
		int n = 0;
		for (int i = 0; i < EGLImpl.configs.length; i++) {
			EGLConfig config = new EGLConfigImpl(i);
			if (!matches(config, attrib_list))
				continue;
			if (configs != null && n < config_size)
				configs[n] = config;
			n++;
		}
		num_config[0] = (configs != null) ? Math.min(n, config_size) : n;
		return true;
	}

	public synchronized boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config) {
		return eglChooseConfig(display, null, configs, config_size, num_config);
	}

	public synchronized boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		if (!initialized(display))
			return false;
		value[0] = attrib(config, attribute);
		return value[0] >= 0 || fail(EGL_BAD_ATTRIBUTE);
	}

	/** A new context or surface, or null (EGL_NO_CONTEXT, EGL_NO_SURFACE) when it can't be made. */
	private <T> T create(EGLDisplay display, EGLConfig config, T handle) {
		if (!initialized(display))
			return null;
		if (config == null) {
			fail(EGL_BAD_CONFIG);
			return null;
		}
		mLive.add(handle);
		return handle;
	}

	public synchronized EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) {
		return create(display, config, new EGLContextImpl(mHandles++));
	}

	public synchronized EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attrib_list) {
		return create(display, config, new EGLSurfaceImpl(mHandles++));
	}

	public synchronized EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object native_pixmap, int[] attrib_list) {
		return create(display, config, new EGLSurfaceImpl(mHandles++));
	}

	public synchronized EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) {
		return create(display, config, new EGLSurfaceImpl(mHandles++));
	}

	public synchronized boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		return initialized(display) && (mLive.remove(context) || fail(EGL_BAD_CONTEXT));
	}

	public synchronized boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		return initialized(display) && (mLive.remove(surface) || fail(EGL_BAD_SURFACE));
	}

	public synchronized EGLDisplay eglGetDisplay(Object native_display) {
		return mDisplay;
	}

	public synchronized boolean eglInitialize(EGLDisplay display, int[] major_minor) {
		if (display != mDisplay)
			return fail(EGL_BAD_DISPLAY);
		mInitialized = true;
		major_minor[0] = 1;
		major_minor[1] = 4;
		return true;
	}

	public synchronized boolean eglTerminate(EGLDisplay display) {
		if (display != mDisplay)
			return fail(EGL_BAD_DISPLAY);
		mInitialized = false;
		mLive.clear();
		return true;
	}

	public synchronized boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		if (!initialized(display))
			return false;
		if (context != null && !mLive.contains(context))
			return fail(EGL_BAD_CONTEXT);
		if ((draw != null && !mLive.contains(draw)) || (read != null && !mLive.contains(read)))
			return fail(EGL_BAD_SURFACE);
		mDraw = draw;
		mRead = read;
		mContext = context;
		return true;
	}

	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		synchronized (this) {
			if (!initialized(display))
				return false;
			if (!mLive.contains(surface))
				return fail(EGL_BAD_SURFACE);
		}
		try {
			Thread.sleep(16);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return true;
	}

	/**
	 * Keeps the last failure until it is read, across successful calls and threads, whereas EGL
	 * reports the latest call's result for the calling thread.
	 */
	public synchronized int eglGetError() {
		int error = mError;
		mError = EGL_SUCCESS;
		return error;
	}

	/**
	 * One current context per EGLImpl instance, shared by all threads, where EGL keeps one per
	 * thread.
	 */
	public synchronized EGLContext eglGetCurrentContext() {
		return mContext;
	}

	public synchronized EGLDisplay eglGetCurrentDisplay() {
		return mContext != null ? mDisplay : EGL_NO_DISPLAY;
	}

	public synchronized EGLSurface eglGetCurrentSurface(int readdraw) {
		return readdraw == EGL_READ ? mRead : mDraw;
	}

	/**
	 * Always fails, where EGL returns the value of a valid attribute.
	 */
	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
		return fail(EGL_BAD_ATTRIBUTE);
	}

	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
		return fail(EGL_BAD_ATTRIBUTE);
	}

	/**
	 * Always empty, where EGL returns vendor, version or extension text.
	 */
	public String eglQueryString(EGLDisplay display, int name) {
		return "";
	}

	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap) {
		return true;
	}

	public boolean eglReleaseThread() {
		return true;
	}

	public boolean eglWaitGL() {
		return true;
	}

	public boolean eglWaitNative(int engine, Object bindTarget) {
		return true;
	}
}
