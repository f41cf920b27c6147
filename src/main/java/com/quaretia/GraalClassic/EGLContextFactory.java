/*
 * Creates and destroys EGL rendering contexts for a given display and config, asking for client
 * API version 1 and sharing with no other context.
 */
package com.quaretia.GraalClassic;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class EGLContextFactory
{
    /**
     * EGL attribute key for the client API version, paired with the value 1 in the attribute list
     * below.
     */
    private int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
    {
        int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, 1, EGL10.EGL_NONE };

        return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);
    }

    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
    {
        // A failed destroy is logged with the display and context, then thrown as an unchecked
        // exception.
        if (!egl.eglDestroyContext(display, context))
        {
        	System.out.println("DefaultContextFactory display:"+display+" context: "+context);
            throw new RuntimeException("eglDestroyContext failed: ");
        }
    }
}
