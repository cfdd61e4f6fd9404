/*
 * The native side of com.galvano.platform.common.log.JoypleLogger (library "joyple"): keeps the
 * log level and prints each line with its level on the standard error.
 */
#include <jni.h>
#include <stdio.h>

#define LOG_LEVEL_RELEASE 2

static jint log_level = LOG_LEVEL_RELEASE;

static void print_line(JNIEnv *env, const char *level, jstring str) {
    const char *text = (*env)->GetStringUTFChars(env, str, NULL);
    if (text == NULL) {
        return;
    }
    fprintf(stderr, "%s/Joyple: %s\n", level, text);
    fflush(stderr);
    (*env)->ReleaseStringUTFChars(env, str, text);
}

JNIEXPORT void JNICALL
Java_com_galvano_platform_common_log_JoypleLogger_nativeSetLogLevel(JNIEnv *env, jobject thiz, jobject context, jint level) {
    log_level = level;
}

JNIEXPORT jint JNICALL
Java_com_galvano_platform_common_log_JoypleLogger_nativeGetLogLevel(JNIEnv *env, jobject thiz) {
    return log_level;
}

JNIEXPORT void JNICALL
Java_com_galvano_platform_common_log_JoypleLogger_nativeV(JNIEnv *env, jobject thiz, jstring str) {
    print_line(env, "V", str);
}

JNIEXPORT void JNICALL
Java_com_galvano_platform_common_log_JoypleLogger_nativeD(JNIEnv *env, jobject thiz, jstring str) {
    print_line(env, "D", str);
}

JNIEXPORT void JNICALL
Java_com_galvano_platform_common_log_JoypleLogger_nativeI(JNIEnv *env, jobject thiz, jstring str) {
    print_line(env, "I", str);
}

JNIEXPORT void JNICALL
Java_com_galvano_platform_common_log_JoypleLogger_nativeIWithForce(JNIEnv *env, jobject thiz, jstring str) {
    print_line(env, "I", str);
}

JNIEXPORT void JNICALL
Java_com_galvano_platform_common_log_JoypleLogger_nativeW(JNIEnv *env, jobject thiz, jstring str) {
    print_line(env, "W", str);
}

JNIEXPORT void JNICALL
Java_com_galvano_platform_common_log_JoypleLogger_nativeE(JNIEnv *env, jobject thiz, jstring str) {
    print_line(env, "E", str);
}

JNIEXPORT void JNICALL
Java_com_galvano_platform_common_log_JoypleLogger_nativeEtr(JNIEnv *env, jobject thiz, jthrowable tr, jstring str) {
    print_line(env, "E", str);
    jclass throwable = (*env)->GetObjectClass(env, tr);
    jmethodID to_string = (*env)->GetMethodID(env, throwable, "toString", "()Ljava/lang/String;");
    jstring described = (jstring) (*env)->CallObjectMethod(env, tr, to_string);
    if (described != NULL) {
        print_line(env, "E", described);
    }
}
