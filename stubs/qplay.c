/*
 * Stand-in for the game engine libqplay: no game. Each native method of Natives hands its call,
 * with its arguments, to the recorder qplay.EngineLog; QPlayLoop counts a frame there and
 * returns 1 (a frame was made). Nothing is printed from here: EngineLog prints.
 */
#include <jni.h>
#include <stdio.h>

static void record(JNIEnv *env, const char *line)
{
	jclass log = (*env)->FindClass(env, "qplay/EngineLog");
	jmethodID call = (*env)->GetStaticMethodID(env, log, "call", "(Ljava/lang/String;)V");
	(*env)->CallStaticVoidMethod(env, log, call, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_quaretia_GraalClassic_Natives_QPlayMain(JNIEnv *env, jclass cls,
		jstring lang, jstring appPath, jstring dataPath, jstring savePath, jint width, jint height,
		jint densityDpi, jfloat xdpi, jfloat ydpi, jfloat scaledDensity, jstring url)
{
	jstring s[5] = { lang, appPath, dataPath, savePath, url };
	const char *c[5];
	char line[4096];
	for (int i = 0; i < 5; i++)
		c[i] = (*env)->GetStringUTFChars(env, s[i], NULL);
	snprintf(line, sizeof line, "QPlayMain(%s, %s, %s, %s, %d, %d, %d, %g, %g, %g, %s)",
			c[0], c[1], c[2], c[3], width, height, densityDpi, xdpi, ydpi, scaledDensity, c[4]);
	for (int i = 0; i < 5; i++)
		(*env)->ReleaseStringUTFChars(env, s[i], c[i]);
	record(env, line);
}

JNIEXPORT jint JNICALL Java_com_quaretia_GraalClassic_Natives_QPlayLoop(JNIEnv *env, jclass cls)
{
	jclass log = (*env)->FindClass(env, "qplay/EngineLog");
	(*env)->CallStaticVoidMethod(env, log, (*env)->GetStaticMethodID(env, log, "frame", "()V"));
	return 1;
}

JNIEXPORT void JNICALL Java_com_quaretia_GraalClassic_Natives_onSizeChanged(JNIEnv *env, jclass cls,
		jint width, jint height)
{
	char line[64];
	snprintf(line, sizeof line, "onSizeChanged(%d, %d)", width, height);
	record(env, line);
}

JNIEXPORT void JNICALL Java_com_quaretia_GraalClassic_Natives_onReloadTextures(JNIEnv *env, jclass cls)
{
	record(env, "onReloadTextures()");
}

JNIEXPORT void JNICALL Java_com_quaretia_GraalClassic_Natives_onAccelerator(JNIEnv *env, jclass cls,
		jint x, jint y, jint z)
{
	char line[64];
	snprintf(line, sizeof line, "onAccelerator(%d, %d, %d)", x, y, z);
	record(env, line);
}

JNIEXPORT void JNICALL Java_com_quaretia_GraalClassic_Natives_onNotification(JNIEnv *env, jclass cls,
		jstring datas)
{
	const char *c = (*env)->GetStringUTFChars(env, datas, NULL);
	char line[4096];
	snprintf(line, sizeof line, "onNotification(%s)", c);
	(*env)->ReleaseStringUTFChars(env, datas, c);
	record(env, line);
}
