/*
 * Stand-in for the game's native library libEmulator.so (the NeoGeo emulator, engine and renderer).
 * Every native method of the Java side is here: each prints one line with its name and arguments
 * through System.out and returns false / 0.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *format, ...)
{
	char line[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);

	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system,
		(*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jclass printStream = (*env)->FindClass(env, "java/io/PrintStream");
	jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* String.valueOf(object), for printing; the caller releases it with done() */
static const char *text(JNIEnv *env, jobject object, jstring *held)
{
	jclass string = (*env)->FindClass(env, "java/lang/String");
	jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
	*held = (jstring) (*env)->CallStaticObjectMethod(env, string, valueOf, object);
	return (*env)->GetStringUTFChars(env, *held, NULL);
}

static void done(JNIEnv *env, jstring held, const char *chars)
{
	(*env)->ReleaseStringUTFChars(env, held, chars);
}

static void sayText(JNIEnv *env, const char *name, jobject object)
{
	jstring held;
	const char *chars = text(env, object, &held);
	say(env, "Emulator: %s(%s)", name, chars);
	done(env, held, chars);
}

#define BOOL(b) ((b) ? "true" : "false")

/* DEMainActivity */

JNIEXPORT void JNICALL Java_com_evsavex_game_base_activities_DEMainActivity_nativeSetSignIn(JNIEnv *env, jclass cls, jboolean connected)
{
	say(env, "Emulator: nativeSetSignIn(%s)", BOOL(connected));
}

JNIEXPORT void JNICALL Java_com_evsavex_game_base_activities_DEMainActivity_nativePauseGame(JNIEnv *env, jclass cls)
{
	say(env, "Emulator: nativePauseGame()");
}

JNIEXPORT void JNICALL Java_com_evsavex_game_base_activities_DEMainActivity_closePayment(JNIEnv *env, jobject self, jint type)
{
	say(env, "Emulator: closePayment(%d)", type);
}

JNIEXPORT void JNICALL Java_com_evsavex_game_base_activities_DEMainActivity_nativeSetWriteDir(JNIEnv *env, jobject self, jstring dir)
{
	sayText(env, "nativeSetWriteDir", dir);
}

JNIEXPORT void JNICALL Java_com_evsavex_game_base_activities_DEMainActivity_nativeSetAssetDir(JNIEnv *env, jobject self, jstring dir)
{
	sayText(env, "nativeSetAssetDir", dir);
}

JNIEXPORT void JNICALL Java_com_evsavex_game_base_activities_DEMainActivity_nativeCreate(JNIEnv *env, jobject self, jobject activity)
{
	sayText(env, "nativeCreate", activity);
}

JNIEXPORT void JNICALL Java_com_evsavex_game_base_activities_DEMainActivity_nativeSetScreenCategory(JNIEnv *env, jclass cls, jint category)
{
	say(env, "Emulator: nativeSetScreenCategory(%d)", category);
}

JNIEXPORT void JNICALL Java_com_evsavex_game_base_activities_DEMainActivity_nativeSaveReplay(JNIEnv *env, jobject self)
{
	say(env, "Emulator: nativeSaveReplay()");
}

JNIEXPORT void JNICALL Java_com_evsavex_game_base_activities_DEMainActivity_nativeSetDeviceID(JNIEnv *env, jobject self, jstring id)
{
	sayText(env, "nativeSetDeviceID", id);
}

/* DEGLSurfaceView */

JNIEXPORT jboolean JNICALL Java_com_evsavex_game_base_views_DEGLSurfaceView_nativeOnKeyDown(JNIEnv *env, jclass cls, jint device, jint keyCode, jint player)
{
	say(env, "Emulator: nativeOnKeyDown(%d, %d, %d)", device, keyCode, player);
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_evsavex_game_base_views_DEGLSurfaceView_nativeOnKeyUp(JNIEnv *env, jclass cls, jint device, jint keyCode, jint player)
{
	say(env, "Emulator: nativeOnKeyUp(%d, %d, %d)", device, keyCode, player);
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_evsavex_game_base_views_DEGLSurfaceView_nativeProcessMotion(JNIEnv *env, jclass cls, jint device, jint motion, jfloat x, jfloat y, jint player)
{
	say(env, "Emulator: nativeProcessMotion(%d, %d, %.2f, %.2f, %d)", device, motion, x, y, player);
	return JNI_FALSE;
}

/* SDCardHandler */

JNIEXPORT void JNICALL Java_com_evsavex_utils_SDCardHandler_nativeMount(JNIEnv *env, jclass cls)
{
	say(env, "Emulator: nativeMount()");
}

JNIEXPORT void JNICALL Java_com_evsavex_utils_SDCardHandler_nativeUnmount(JNIEnv *env, jclass cls)
{
	say(env, "Emulator: nativeUnmount()");
}

/* MultiplayerAndroid */

JNIEXPORT void JNICALL Java_com_evsavex_game_multiplayer_MultiplayerAndroid_mpDisconnected(JNIEnv *env, jobject self)
{
	say(env, "Emulator: mpDisconnected()");
}

JNIEXPORT void JNICALL Java_com_evsavex_game_multiplayer_MultiplayerAndroid_mpFailure(JNIEnv *env, jobject self)
{
	say(env, "Emulator: mpFailure()");
}

JNIEXPORT void JNICALL Java_com_evsavex_game_multiplayer_MultiplayerAndroid_mpExit(JNIEnv *env, jobject self)
{
	say(env, "Emulator: mpExit()");
}

JNIEXPORT void JNICALL Java_com_evsavex_game_multiplayer_MultiplayerAndroid_mpHideDisconnectDialog(JNIEnv *env, jobject self)
{
	say(env, "Emulator: mpHideDisconnectDialog()");
}

JNIEXPORT void JNICALL Java_com_evsavex_game_multiplayer_MultiplayerAndroid_mpConnectedToPeer(JNIEnv *env, jobject self, jstring peerName, jint remoteId, jint localId, jint role)
{
	jstring held;
	const char *name = text(env, peerName, &held);
	say(env, "Emulator: mpConnectedToPeer(%s, %d, %d, %d)", name, remoteId, localId, role);
	done(env, held, name);
}

JNIEXPORT void JNICALL Java_com_evsavex_game_multiplayer_MultiplayerAndroid_mpReceiveMiscData(JNIEnv *env, jobject self, jbyteArray data, jint length)
{
	char hex[2 * 256 + 1] = "";
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	for (int i = 0; i < length && i < 256; i++)
		sprintf(hex + 2 * i, "%02x", (unsigned char) bytes[i]);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	say(env, "Emulator: mpReceiveMiscData(%s, %d)", hex, length);
}

JNIEXPORT void JNICALL Java_com_evsavex_game_multiplayer_MultiplayerAndroid_mpIdle(JNIEnv *env, jclass cls)
{
	say(env, "Emulator: mpIdle()");
}

JNIEXPORT void JNICALL Java_com_evsavex_game_multiplayer_activities_DisconnectedAlert_mpExit(JNIEnv *env, jobject self)
{
	say(env, "Emulator: mpExit()");
}

/* OUYA */

JNIEXPORT void JNICALL Java_com_evsavex_game_ouya_OuyaActivity_finishPayment(JNIEnv *env, jobject self, jint code)
{
	say(env, "Emulator: OuyaActivity.finishPayment(%d)", code);
}

JNIEXPORT void JNICALL Java_com_evsavex_game_ouya_OuyaManager_finishPayment(JNIEnv *env, jobject self, jint code)
{
	say(env, "Emulator: OuyaManager.finishPayment(%d)", code);
}

/* The older version: com.evsavex.android */

JNIEXPORT void JNICALL Java_com_evsavex_android_EvsaVexActivity_setDevice(JNIEnv *env, jobject self, jstring device)
{
	sayText(env, "setDevice", device);
}

JNIEXPORT void JNICALL Java_com_evsavex_android_EvsaVexActivity_saveReplay(JNIEnv *env, jobject self)
{
	say(env, "Emulator: saveReplay()");
}

JNIEXPORT void JNICALL Java_com_evsavex_android_EvsaVexActivity_closePayment(JNIEnv *env, jobject self, jint status)
{
	say(env, "Emulator: closePayment(%d)", status);
}

JNIEXPORT void JNICALL Java_com_evsavex_android_EvsaVexActivity_pauseGame(JNIEnv *env, jclass cls)
{
	say(env, "Emulator: pauseGame()");
}

JNIEXPORT void JNICALL Java_com_evsavex_android_EvsaVexActivity_resumeGame(JNIEnv *env, jclass cls)
{
	say(env, "Emulator: resumeGame()");
}

JNIEXPORT void JNICALL Java_com_evsavex_android_EvsaVexActivity_nativeSetSignIn(JNIEnv *env, jclass cls, jboolean connected)
{
	say(env, "Emulator: nativeSetSignIn(%s)", BOOL(connected));
}

JNIEXPORT void JNICALL Java_com_evsavex_android_EvsaVexActivity_setMogaInfos(JNIEnv *env, jclass cls, jboolean connected, jboolean pro)
{
	say(env, "Emulator: setMogaInfos(%s, %s)", BOOL(connected), BOOL(pro));
}

JNIEXPORT void JNICALL Java_com_evsavex_android_EvsaVexActivity_setScreenCategory(JNIEnv *env, jclass cls, jint category)
{
	say(env, "Emulator: setScreenCategory(%d)", category);
}

JNIEXPORT void JNICALL Java_com_evsavex_android_OuyaActivity_finishPayment(JNIEnv *env, jobject self, jint code)
{
	say(env, "Emulator: android.OuyaActivity.finishPayment(%d)", code);
}
