/*
 * Declares the JNI entry points of the engine library. QPlayMain hands over the language, the
 * paths, the screen size and density, and a start link. QPlayLoop then runs the engine one pass
 * per call, and the on* methods forward resize, texture reload, tilt and push-message events.
 */
package com.quaretia.GraalClassic;

/**
 * The engine library qplay. downloaded: the library is on the device; loaded: QPlayMain has
 * configured it.
 */
public class Natives
{
	public static boolean downloaded, loaded;

	public static native void QPlayMain(String lang, String appPath, String dataPath, String savePath,
			int width, int height, int densityDpi, float xdpi, float ydpi, float scaledDensity, String url);

	/**
	 * Runs one pass of the engine. 1 means a frame was produced.
	 */
	public static native int QPlayLoop();

	public static native void onSizeChanged(int width, int height);

	public static native void onReloadTextures();

	public static native void onAccelerator(int x, int y, int z);

	public static native void onNotification(String datas);
}
