/*
 * Chooses an EGL framebuffer config for the six sizes fixed at construction. chooseConfig builds
 * one attribute list and lets eglChooseConfig first count, then fetch, the configs that are at
 * least that large. It then scans them in the order EGL returned them, reading each colour
 * attribute back through size.
 */
package com.quaretia.GraalClassic;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks the first config whose red, green, blue and alpha sizes match exactly. Depth and stencil
 * only need to be at least the sizes asked, which eglChooseConfig already ensures.
 */
public class OGLESConfigChooser
{
    private int mRedSize, mGreenSize, mBlueSize, mAlphaSize, mDepthSize, mStencilSize;

    public OGLESConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil)
    {
        mRedSize = red;
        mGreenSize = green;
        mBlueSize = blue;
        mAlphaSize = alpha;
        mDepthSize = depth;
        mStencilSize = stencil;
    }

    /**
     * @return the matching config, or null when none matches
     */
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
    {
        // Attribute and value pairs, closed by EGL_NONE; without the terminator EGL would read
        // past the end of the array.
        int[] configSpec = { EGL10.EGL_RED_SIZE, mRedSize, EGL10.EGL_GREEN_SIZE, mGreenSize,
                EGL10.EGL_BLUE_SIZE, mBlueSize, EGL10.EGL_ALPHA_SIZE, mAlphaSize,
                EGL10.EGL_DEPTH_SIZE, mDepthSize, EGL10.EGL_STENCIL_SIZE, mStencilSize, EGL10.EGL_NONE };

        // The first call only counts the configs.
        int[] num_config = new int[1];
        egl.eglChooseConfig(display, configSpec, null, 0, num_config);
        // A count of 0 gives an empty array, so the loop is skipped and null is returned.
        EGLConfig[] configs = new EGLConfig[num_config[0]];
        egl.eglChooseConfig(display, configSpec, configs, configs.length, num_config);

        for (EGLConfig config : configs)
        {
            // eglChooseConfig only filters by minimum, so asking for 5, 6, 5, 0 can also return an
            // 8, 8, 8, 8 config; its red 8 differs from 5, so it is skipped here.
            if (size(egl, display, config, EGL10.EGL_RED_SIZE) == mRedSize
                    && size(egl, display, config, EGL10.EGL_GREEN_SIZE) == mGreenSize
                    && size(egl, display, config, EGL10.EGL_BLUE_SIZE) == mBlueSize
                    && size(egl, display, config, EGL10.EGL_ALPHA_SIZE) == mAlphaSize)
                return config;
        }
        return null;
    }

    private int size(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute)
    {
        int[] value = new int[1];
        // A failed query reads as 0, so such a config passes only for a channel that was asked
        // with size 0.
        return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
    }
}
