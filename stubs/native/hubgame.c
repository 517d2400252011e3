/*
 * Stand-in, not part of the SDK: a plain C library in place of a native (C++) game's side of the
 * JNI bridge com.daldavel.hub.activity.HubConstant. It implements HubConstant's native methods by
 * printing what each receives (through System.out) and keeping those lines, which the Java side
 * reads back with NativeHostExample.takeReceived(). The game engine itself is not rebuilt.
 * Built by the pom (execution jni-stub) into ${build.dir}/native/libhubgame.so.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char **lines = NULL;
static int count = 0;
static int capacity = 0;

/* A growing text buffer. */
typedef struct {
	char *text;
	size_t length;
	size_t size;
} buffer;

static void append(buffer *b, const char *s) {
	size_t n = strlen(s);
	if (b->length + n + 1 > b->size) {
		b->size = (b->length + n + 1) * 2;
		b->text = realloc(b->text, b->size);
	}
	memcpy(b->text + b->length, s, n + 1);
	b->length += n;
}

static void append_int(buffer *b, int value) {
	char number[16];
	snprintf(number, sizeof number, "%d", value);
	append(b, number);
}

static void append_jstring(JNIEnv *env, buffer *b, jstring s) {
	if (s == NULL) {
		append(b, "null");
		return;
	}
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	append(b, chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
}

/* The enum name that the Java side gives for an ordinal (HubConstant.<getter>(ordinal)). */
static void append_name(JNIEnv *env, buffer *b, jclass hub, const char *getter, int ordinal) {
	jmethodID method = (*env)->GetStaticMethodID(env, hub, getter, "(I)Ljava/lang/String;");
	jstring name = method == NULL ? NULL : (jstring) (*env)->CallStaticObjectMethod(env, hub, method, ordinal);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		name = NULL;
	}
	append_jstring(env, b, name);
	append(b, "(");
	append_int(b, ordinal);
	append(b, ")");
}

/* "[a, b, ...]": at most size strings of the array. */
static void append_data(JNIEnv *env, buffer *b, jobjectArray data, int size) {
	int length = data == NULL ? 0 : (*env)->GetArrayLength(env, data);
	append(b, "[");
	for (int i = 0; i < size && i < length; i++) {
		jstring item = (jstring) (*env)->GetObjectArrayElement(env, data, i);
		if (i > 0) {
			append(b, ", ");
		}
		append_jstring(env, b, item);
		(*env)->DeleteLocalRef(env, item);
	}
	append(b, "]");
}

/* Keeps the line for takeReceived and prints it through System.out, then frees the buffer. */
static void record(JNIEnv *env, buffer *b) {
	pthread_mutex_lock(&lock);
	if (count == capacity) {
		capacity = capacity == 0 ? 64 : capacity * 2;
		lines = realloc(lines, capacity * sizeof(char *));
	}
	lines[count++] = strdup(b->text);
	pthread_mutex_unlock(&lock);

	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jclass printStream = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
	buffer printed = {NULL, 0, 0};
	append(&printed, "hubgame: ");
	append(&printed, b->text);
	jstring text = (*env)->NewStringUTF(env, printed.text);
	free(printed.text);
	(*env)->CallVoidMethod(env, out, println, text);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
	}
	free(b->text);
}

static buffer start(const char *what) {
	buffer b = {NULL, 0, 0};
	append(&b, what);
	return b;
}

JNIEXPORT void JNICALL Java_com_daldavel_hub_activity_HubConstant_callHubCallback(
		JNIEnv *env, jclass hub, jint type, jint errorCode, jobjectArray userdata, jint size) {
	buffer b = start("callback ");
	append_name(env, &b, hub, "HubCallbackGetStringByOrdinal", type);
	append(&b, " error=");
	append_int(&b, errorCode);
	append(&b, " data=");
	append_data(env, &b, userdata, size);
	record(env, &b);
}

JNIEXPORT void JNICALL Java_com_daldavel_hub_activity_HubConstant_callHubCallbackWithParam(
		JNIEnv *env, jclass hub, jint type, jint errorCode, jobjectArray userdata, jint size, jint param) {
	buffer b = start("callback ");
	append_name(env, &b, hub, "HubCallbackGetStringByOrdinal", type);
	append(&b, " error=");
	append_int(&b, errorCode);
	append(&b, " param=");
	append_int(&b, param);
	append(&b, " data=");
	append_data(env, &b, userdata, size);
	record(env, &b);
}

JNIEXPORT void JNICALL Java_com_daldavel_hub_activity_HubConstant_callHubEventCallback(
		JNIEnv *env, jclass hub, jint type, jobjectArray userdata, jint size) {
	buffer b = start("event ");
	append_name(env, &b, hub, "HubEventCallbackGetStringByOrdinal", type);
	append(&b, " data=");
	append_data(env, &b, userdata, size);
	record(env, &b);
}

JNIEXPORT void JNICALL Java_com_daldavel_hub_activity_HubConstant_callHubEventCallbackWithParam(
		JNIEnv *env, jclass hub, jint type, jobjectArray userdata, jint size, jint param) {
	buffer b = start("event ");
	append_name(env, &b, hub, "HubEventCallbackGetStringByOrdinal", type);
	append(&b, " param=");
	append_int(&b, param);
	append(&b, " data=");
	append_data(env, &b, userdata, size);
	record(env, &b);
}

/* The game keeps the user and answers with its key for it: "user:" and the uid (first string). */
JNIEXPORT jstring JNICALL Java_com_daldavel_hub_activity_HubConstant_callHubAddUserData(
		JNIEnv *env, jclass hub, jobjectArray userdata, jint size) {
	buffer key = {NULL, 0, 0};
	append(&key, "user:");
	if (userdata != NULL && size > 0 && (*env)->GetArrayLength(env, userdata) > 0) {
		append_jstring(env, &key, (jstring) (*env)->GetObjectArrayElement(env, userdata, 0));
	}
	buffer b = start("userdata ");
	append_data(env, &b, userdata, size);
	append(&b, " -> ");
	append(&b, key.text);
	record(env, &b);
	jstring result = (*env)->NewStringUTF(env, key.text);
	free(key.text);
	return result;
}

JNIEXPORT void JNICALL Java_com_daldavel_hub_activity_HubConstant_callHubAddUserAvatar(
		JNIEnv *env, jclass hub, jstring uid, jstring avatarType, jbyteArray data) {
	buffer b = start("avatar ");
	append_jstring(env, &b, uid);
	append(&b, " ");
	append_jstring(env, &b, avatarType);
	append(&b, " bytes=");
	append_int(&b, data == NULL ? 0 : (*env)->GetArrayLength(env, data));
	record(env, &b);
}

JNIEXPORT void JNICALL Java_com_daldavel_hub_activity_HubConstant_callCSHubInitialize(JNIEnv *env, jclass hub) {
	buffer b = start("initialize");
	record(env, &b);
}

/* The lines kept since the last call, oldest first; they are then forgotten. */
JNIEXPORT jobjectArray JNICALL Java_com_daldavel_examples_NativeHostExample_takeReceived(JNIEnv *env, jclass caller) {
	jclass string = (*env)->FindClass(env, "java/lang/String");
	pthread_mutex_lock(&lock);
	jobjectArray result = (*env)->NewObjectArray(env, count, string, NULL);
	for (int i = 0; i < count; i++) {
		jstring line = (*env)->NewStringUTF(env, lines[i]);
		(*env)->SetObjectArrayElement(env, result, i, line);
		(*env)->DeleteLocalRef(env, line);
		free(lines[i]);
	}
	count = 0;
	pthread_mutex_unlock(&lock);
	return result;
}
