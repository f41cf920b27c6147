/*
 * Stand-in for the GPU's GL context (see EGLImpl): a plain handle whose GL10/GL11 draws nothing and
 * keeps only which capabilities are enabled (glEnable, glDisable, glIsEnabled; dithering starts on).
 */
package com.google.android.gles_jni;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class EGLContextImpl extends EGLContext {
	long mEGLContext;
	private final Set<Object> mEnabled = new HashSet<Object>();

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
		mEnabled.add(GL10.GL_DITHER);
	}

	@Override
	public GL getGL() {
		return (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class, GL11.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						synchronized (mEnabled) {
							if (method.getName().equals("glEnable"))
								mEnabled.add(args[0]);
							if (method.getName().equals("glDisable"))
								mEnabled.remove(args[0]);
							if (method.getName().equals("glIsEnabled"))
								return mEnabled.contains(args[0]);
						}
						// Every other GL call does nothing and returns 0, false or null, where
						// real GL acts on the driver and returns its values.
						if (method.getReturnType() == int.class)
							return 0;
						if (method.getReturnType() == boolean.class)
							return false;
						return null;
					}
				});
	}
}
