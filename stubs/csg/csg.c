/*
 * Stand-in for libCSG, the native game engine, which is not part of the project. It plays no game:
 * it keeps a player per handle so that every Java path of the engine layer runs, and reports each
 * call through the engine object's LOGI (the last argument of CreatePlayer, kept for the calls
 * that don't pass it).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_PLAYERS 64
#define AUDIO_RATE 22050
#define PCM_FRAME (AUDIO_RATE / 50)
#define COLOUR_IDLE 0xFF5A3A1A  /* earth brown */
#define COLOUR_TOUCH 0xFFFFC000 /* gold, while a touch is down */

typedef struct {
	jobject engine;
	jobject bitmap;
	int width;
	int height;
	int open;
	int down;
	char *cookie;
} Player;

/* Indexed by handle; slot 0 stays empty, as handle 0 means no player. */
static Player *players[MAX_PLAYERS + 1];

static Player *find(int handle) {
	return handle > 0 && handle <= MAX_PLAYERS ? players[handle] : NULL;
}

static jmethodID method_of(JNIEnv *env, jobject target, const char *name, const char *sig) {
	return (*env)->GetMethodID(env, (*env)->GetObjectClass(env, target), name, sig);
}

static void logi(JNIEnv *env, jobject engine, const char *format, ...) {
	char text[512];
	va_list args;
	if (engine == NULL)
		return;
	va_start(args, format);
	vsnprintf(text, sizeof text, format, args);
	va_end(args);
	(*env)->CallVoidMethod(env, engine, method_of(env, engine, "LOGI", "(Ljava/lang/String;)V"),
			(*env)->NewStringUTF(env, text));
}

/* The engine object of an AudioPlayBack, from its field "engine". */
static jobject engine_of_audio(JNIEnv *env, jobject audio) {
	jclass cls = (*env)->GetObjectClass(env, audio);
	jfieldID field = (*env)->GetFieldID(env, cls, "engine", "Lcom/classic/game/engine/CSGEngine;");
	return (*env)->GetObjectField(env, audio, field);
}

static jint call_int(JNIEnv *env, jobject target, const char *name, const char *sig, ...) {
	va_list args;
	va_start(args, sig);
	jint result = (*env)->CallIntMethodV(env, target, method_of(env, target, name, sig), args);
	va_end(args);
	return result;
}

/* Marks the game open and opens its sound, 16-bit mono. */
static jboolean open_game(JNIEnv *env, Player *p, jobject audio, long size) {
	if (size <= 0)
		return JNI_FALSE;
	p->open = 1;
	call_int(env, audio, "OpenAudio", "(IIII)I", AUDIO_RATE, 1, 16, PCM_FRAME * 2 * 4);
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_classic_game_engine_CSGEngine_CreatePlayer(JNIEnv *env,
		jclass cls, jint width, jint height, jobject surface, jint bufferSize, jint sdk,
		jstring rootPath, jobject audio, jobject engine) {
	for (int handle = 1; handle <= MAX_PLAYERS; ++handle) {
		if (players[handle] != NULL)
			continue;
		Player *p = calloc(1, sizeof(Player));
		if (p == NULL)
			break;
		p->engine = (*env)->NewGlobalRef(env, engine);
		p->bitmap = (*env)->NewGlobalRef(env, surface);
		p->width = width;
		p->height = height;
		players[handle] = p;
		const char *root = (*env)->GetStringUTFChars(env, rootPath, NULL);
		logi(env, engine, "CreatePlayer %dx%d buffer %d sdk %d root %s: handle %d", width, height,
				bufferSize, sdk, root, handle);
		(*env)->ReleaseStringUTFChars(env, rootPath, root);
		return handle;
	}
	logi(env, engine, "CreatePlayer: no player made");
	return 0;
}

JNIEXPORT jboolean JNICALL Java_com_classic_game_engine_CSGEngine_OpenFile(JNIEnv *env,
		jclass cls, jint handle, jstring path, jstring extrName, jobject audio, jobject engine) {
	Player *p = find(handle);
	long size = -1;
	const char *name = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
	FILE *file = name ? fopen(name, "rb") : NULL;
	if (file != NULL) {
		if (fseek(file, 0, SEEK_END) == 0)
			size = ftell(file);
		fclose(file);
	}
	jboolean opened = p ? open_game(env, p, audio, size) : JNI_FALSE;
	logi(env, engine, "OpenFile %s: %ld bytes, %s", name ? name : "(null)", size,
			opened ? "opened" : "failed");
	if (name)
		(*env)->ReleaseStringUTFChars(env, path, name);
	return opened;
}

JNIEXPORT jboolean JNICALL Java_com_classic_game_engine_CSGEngine_OpenFromBuffer(JNIEnv *env,
		jclass cls, jint handle, jbyteArray buf, jstring extrName, jobject audio, jobject engine) {
	Player *p = find(handle);
	long size = buf ? (*env)->GetArrayLength(env, buf) : -1;
	jboolean opened = p ? open_game(env, p, audio, size) : JNI_FALSE;
	logi(env, engine, "OpenFromBuffer: %ld bytes, %s", size, opened ? "opened" : "failed");
	return opened;
}

JNIEXPORT jboolean JNICALL Java_com_classic_game_engine_CSGEngine_ChangeFramebuffer(JNIEnv *env,
		jclass cls, jint handle, jint width, jint height, jobject surface) {
	Player *p = find(handle);
	if (p == NULL)
		return JNI_FALSE;
	(*env)->DeleteGlobalRef(env, p->bitmap);
	p->bitmap = (*env)->NewGlobalRef(env, surface);
	p->width = width;
	p->height = height;
	logi(env, p->engine, "ChangeFramebuffer %dx%d", width, height);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_classic_game_engine_CSGEngine_SetCookie(JNIEnv *env, jclass cls,
		jint handle, jstring cookie) {
	Player *p = find(handle);
	if (p == NULL || cookie == NULL)
		return;
	const char *text = (*env)->GetStringUTFChars(env, cookie, NULL);
	free(p->cookie);
	p->cookie = strdup(text);
	(*env)->ReleaseStringUTFChars(env, cookie, text);
	logi(env, p->engine, "SetCookie %s", p->cookie);
}

JNIEXPORT jint JNICALL Java_com_classic_game_engine_CSGEngine_RunFrame(JNIEnv *env, jclass cls,
		jint handle, jobject audio, jobject engine) {
	Player *p = find(handle);
	if (p == NULL || !p->open) {
		logi(env, engine, "RunFrame %d: no game open", handle);
		return 0;
	}
	(*env)->CallVoidMethod(env, p->bitmap, method_of(env, p->bitmap, "eraseColor", "(I)V"),
			(jint) (p->down ? COLOUR_TOUCH : COLOUR_IDLE));
	(*env)->CallBooleanMethod(env, engine, method_of(env, engine, "UpdateScreen", "(IIII)Z"),
			0, 0, p->width - 1, p->height - 1);
	jshortArray silence = (*env)->NewShortArray(env, PCM_FRAME);
	call_int(env, audio, "PlayPCM", "([SI)I", silence, PCM_FRAME);
	logi(env, engine, "RunFrame %d: %dx%d", handle, p->width, p->height);
	return 1;
}

JNIEXPORT void JNICALL Java_com_classic_game_engine_CSGEngine_HandleMouse(JNIEnv *env, jclass cls,
		jint handle, jint x, jint y, jint action) {
	Player *p = find(handle);
	if (p == NULL)
		return;
	if (action == 0x20)
		p->down = 1;
	else if (action == 0x21)
		p->down = 0;
	logi(env, p->engine, "HandleMouse %d %d 0x%x", x, y, action);
}

JNIEXPORT void JNICALL Java_com_classic_game_engine_CSGEngine_HandleKey(JNIEnv *env, jclass cls,
		jint handle, jint key, jint action) {
	Player *p = find(handle);
	if (p != NULL)
		logi(env, p->engine, "HandleKey %d %d", key, action);
}

JNIEXPORT void JNICALL Java_com_classic_game_engine_CSGEngine_Pause(JNIEnv *env, jclass cls,
		jint handle, jobject audio, jobject engine) {
	logi(env, engine, "Pause %d", handle);
}

JNIEXPORT void JNICALL Java_com_classic_game_engine_CSGEngine_Resume(JNIEnv *env, jclass cls,
		jint handle, jobject audio, jobject engine) {
	logi(env, engine, "Resume %d", handle);
}

JNIEXPORT void JNICALL Java_com_classic_game_engine_CSGEngine_Destroy(JNIEnv *env, jclass cls,
		jint handle, jobject audio, jobject engine) {
	Player *p = find(handle);
	logi(env, engine, "Destroy %d", handle);
	if (p == NULL)
		return;
	(*env)->CallVoidMethod(env, audio, method_of(env, audio, "DestroyAudio", "(I)V"), 0);
	(*env)->DeleteGlobalRef(env, p->engine);
	(*env)->DeleteGlobalRef(env, p->bitmap);
	free(p->cookie);
	free(p);
	players[handle] = NULL;
}

JNIEXPORT jint JNICALL Java_com_classic_game_engine_CSGEngine_00024AudioPlayBack_DestroyPlayer(
		JNIEnv *env, jobject audio, jint handle) {
	logi(env, engine_of_audio(env, audio), "DestroyPlayer %d", handle);
	return 0;
}

JNIEXPORT void JNICALL Java_com_classic_game_engine_CSGEngine_00024AudioPlayBack_onComplete(
		JNIEnv *env, jobject audio, jint handle) {
	logi(env, engine_of_audio(env, audio), "onComplete %d", handle);
}
