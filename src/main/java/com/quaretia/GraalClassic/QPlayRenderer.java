/*
 * Drives a native library from the GL thread. Each frame, drawFrame calls loadLibrary, which
 * initialises the library once (only after Natives.downloaded is set) by passing locale, paths,
 * display size, density and any launch URI to Natives.QPlayMain. It then runs one pass of
 * Natives.QPlayLoop. surfaceCreated resets fixed-function GL state and, once the library is
 * loaded, asks it to reload textures. Natives.loaded is the shared flag that gates all of this.
 */
package com.quaretia.GraalClassic;

import android.content.Intent;
import android.net.Uri;
import android.opengl.EGL14;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

public class QPlayRenderer implements Renderer {

    private QPlayActivity mContext;
    /**
     * These start from the constructor and are overwritten by sizeChanged, so the init call sends
     * whatever size is current when the library first loads.
     */
    private int mDisplayWidth, mDisplayHeight;
    private String mAppPath, mDataPath;

    public QPlayRenderer(QPlayActivity context, int width, int height, String apppath, String datapath) {
        mContext = context;
        mDisplayWidth = width;
        mDisplayHeight = height;
        mAppPath = apppath;
        mDataPath = datapath;
    }

    public int[] getConfigSpec() {
        // Request a depth buffer and an OpenGL ES 1.x renderable config
        int[] configSpec = { EGL14.EGL_DEPTH_SIZE, 1, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES_BIT,
                EGL14.EGL_NONE };

        return configSpec;
    }

    public void surfaceCreated(GL10 gl) {
        gl.glDisable(GL10.GL_DITHER);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl.glClearColor(0.5f, 0.5f, 0.5f, 1);
        gl.glShadeModel(GL10.GL_SMOOTH);

        gl.glDisable(GL10.GL_DEPTH_TEST);

        // reload textures after pausing/resuming/etc the app
        if (Natives.loaded)
            Natives.onReloadTextures();

    }

    public void sizeChanged(GL10 gl, int w, int h) {
        gl.glViewport(0, 0, w, h);
        mDisplayWidth = w;
        mDisplayHeight = h;
    }

    public boolean drawFrame(GL10 gl) {
        boolean givingFrame = runLibrary(gl);

        // A frame counts as given only when the loop returned 1 and the activity is not paused;
        // e.g. rc 1 with mContext.mPaused true yields false.
        return givingFrame && !mContext.mPaused;
    }

    private boolean runLibrary(GL10 gl) {
        loadLibrary();

        if (!Natives.loaded) {
            // not yet loaded
            return false;
        }

        // Run the main loop in the library core
        int rc = Natives.QPlayLoop();
        // Any return code other than 1, including 0 or negatives, means no frame was produced.
        return rc == 1;
    }

    // -----------------------------------------------------------------
    // Send the init data to the library and go
    // -----------------------------------------------------------------
    private void loadLibrary() {
        // Runs init at most once: it waits for downloaded, and loaded is set at the end so later
        // frames skip this block.
        if (Natives.downloaded && !Natives.loaded) {
            System.loadLibrary("qplay");

            // Find the path used to save
            String savePathInternalStorage = "";
            DisplayMetrics metrics = new DisplayMetrics();

            // Get resolution and dpi
            mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            File[] directories = mContext.getExternalFilesDirs(null);
            // Falls back to the second external files directory when the first entry is null. If
            // neither is usable, the save path stays empty and QPlayMain still receives it.
            if (directories.length > 0 && directories[0] != null) {
                savePathInternalStorage = directories[0].getAbsolutePath();
            } else if (directories.length > 1 && directories[1] != null) {
                savePathInternalStorage = directories[1].getAbsolutePath();
            }

            if (savePathInternalStorage.isEmpty()) {
                System.out.println("--- directories: problem: internalstorage string is empty");
            }

            // find out if we were started with a URI
            String strURL = "";
            Intent intent = mContext.getIntent();
            if (intent != null) {
                String intentScheme = intent.getScheme();
                // The URI is read only when the intent has a scheme; otherwise an empty string is
                // passed to the library.
                if (intentScheme != null) {
                    Uri uri = intent.getData();
                    if (uri != null)
                        strURL = uri.toString();
                }
            }

            // supply config data for the library components
            Natives.QPlayMain(Locale.getDefault().getLanguage(), mAppPath, mDataPath, savePathInternalStorage,
                    mDisplayWidth, mDisplayHeight, metrics.densityDpi, metrics.xdpi, metrics.ydpi, metrics.scaledDensity,
                    strURL);

            // Script functions are registered only after the library is flagged loaded and
            // QPlayMain has returned.
            Natives.loaded = true;
            mContext.onRegisterScriptFunctions();

        }

    }
}
