/*
 * Stand-in for the device's touch controller driver libctp_jni.so, which only exists on the PDA.
 * It implements the nine natives of com.brivavio.touch.TouchService and keeps what is set in
 * memory: glove mode, touch enable and the virtual-key disable mask; setters answer 0 (success).
 */
#include <jni.h>

static int glove_mode = 0;
static int touch_enable = 1;
static int vkey_disabled = 0;

#define NATIVE(ret, name) JNIEXPORT ret JNICALL Java_com_brivavio_touch_TouchService_##name

NATIVE(jint, open)(JNIEnv *env, jclass cls) { return 1; }

NATIVE(void, close)(JNIEnv *env, jclass cls, jint ptr) { }

NATIVE(jstring, GetCtpVer)(JNIEnv *env, jclass cls, jint ptr)
{
	return (*env)->NewStringUTF(env, "CTP-STUB-1.0");
}

NATIVE(jint, GetGloveMode)(JNIEnv *env, jclass cls, jint ptr) { return glove_mode; }

NATIVE(jint, SetGloveMode)(JNIEnv *env, jclass cls, jint ptr, jint mode)
{
	glove_mode = mode;
	return 0;
}

NATIVE(jint, GetTouchEnable)(JNIEnv *env, jclass cls, jint ptr) { return touch_enable; }

NATIVE(jint, SetTouchEnable)(JNIEnv *env, jclass cls, jint ptr, jint enable)
{
	touch_enable = enable;
	return 0;
}

NATIVE(jint, GetVirKeyDisabled)(JNIEnv *env, jclass cls, jint ptr) { return vkey_disabled; }

NATIVE(jint, SetVirKeyDisabled)(JNIEnv *env, jclass cls, jint ptr, jint mask)
{
	vkey_disabled = mask;
	return 0;
}
