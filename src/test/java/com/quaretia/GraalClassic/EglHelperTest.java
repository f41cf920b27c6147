package com.quaretia.GraalClassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.android.gles_jni.EGLImpl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;

import org.junit.Test;

/**
 * The EGL rules that the GL thread rests on, on the GPU stand-in.
 */
public class EglHelperTest
{
	/**
	 * QPlayRenderer is built with a null activity and null paths only to read its config spec.
	 */
	private final int[] configSpec = new QPlayRenderer(null, 0, 0, null, null).getConfigSpec();

	private EglHelper started() {
		EglHelper helper = new EglHelper();
		helper.start(configSpec);
		return helper;
	}

	@Test
	public void chooserTakesTheExactColourSizesOrNone() {
		EglHelper helper = started();
		EGLConfig config = new OGLESConfigChooser(5, 6, 5, 0, 0, 0).chooseConfig(helper.mEgl, helper.mEglDisplay);
		int[] green = new int[1];
		helper.mEgl.eglGetConfigAttrib(helper.mEglDisplay, config, EGL10.EGL_GREEN_SIZE, green);
		assertEquals(6, green[0]);
		// Every table config passes the minimum 4, 4, 4, 4 only where alpha is at least 4, and
		// that config is 8, 8, 8, 8, so no config matches exactly.
		assertNull(new OGLESConfigChooser(4, 4, 4, 4, 0, 0).chooseConfig(helper.mEgl, helper.mEglDisplay));
	}

	@Test
	public void withoutAnExactMatchTheRenderersSpecGivesTheConfig() {
		int[][] device = EGLImpl.configs;
		// Only the 5, 6, 5 config is left; the table is restored in finally because it is static
		// and shared with later tests.
		EGLImpl.configs = new int[][] { device[2] };
		try {
			EglHelper helper = started();
			assertNotNull(helper.mEglConfig);
			assertNotNull(helper.mEglContext);
		} finally {
			EGLImpl.configs = device;
		}
	}

	@Test
	public void swapReportsOnlyALostContext() {
		EglHelper helper = started();
		helper.createSurface(null);
		assertTrue(helper.swap());
		// After the surface is destroyed, eglSwapBuffers fails with EGL_BAD_SURFACE, yet swap
		// still reports true.
		helper.mEgl.eglDestroySurface(helper.mEglDisplay, helper.mEglSurface);
		assertTrue(helper.swap());
		// A fresh EGLImpl has no initialized display, so its swap fails, and eglGetError is forced
		// to report EGL_CONTEXT_LOST, the one case where swap must return false.
		helper.mEgl = new EGLImpl()
		{
			@Override
			public int eglGetError() {
				return EGL11.EGL_CONTEXT_LOST;
			}
		};
		assertFalse(helper.swap());
	}

	@Test
	public void destroyContextThrowsWhenEGLRefuses() {
		EglHelper helper = started();
		EGLContextFactory factory = new EGLContextFactory();
		factory.destroyContext(helper.mEgl, helper.mEglDisplay, helper.mEglContext);
		try {
			// The first destroy removed the context, so EGL refuses the second and destroyContext
			// must throw.
			factory.destroyContext(helper.mEgl, helper.mEglDisplay, helper.mEglContext);
			fail();
		} catch (RuntimeException refused) {
		}
	}
}
