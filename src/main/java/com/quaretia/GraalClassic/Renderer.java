package com.quaretia.GraalClassic;

import javax.microedition.khronos.opengles.GL10;

public interface Renderer {
/**
     * A generalization of the {@link android.opengl.GLSurfaceView.Renderer}
     * that abstracts out OpenGL ES versions and EGL configuration specific
     * details.
     */

        public int[] getConfigSpec();

        public void surfaceCreated(GL10 gl);

        public void sizeChanged(GL10 gl, int width, int height);

        /**
         * QPlayRenderer returns true only when a frame was produced while the activity is not
         * paused.
         */
        public boolean drawFrame(GL10 gl);

}
