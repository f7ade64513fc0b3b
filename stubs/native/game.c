/*
 * Stand-in for libgame.so, the game's native (cocos2d-x C++) side, which is not in this
 * repository: only the two native methods that ait.game.dino declares.
 */
#include <jni.h>

/* The key that the game keeps for its saved unlock state. */
JNIEXPORT jstring JNICALL Java_ait_game_dino_nativeGetString(JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, "dino-unlock-db");
}

/* Records the bought item as unlocked, through dino.setValueInPref(sku, "true"). */
JNIEXPORT void JNICALL Java_ait_game_dino_nativeAdd(JNIEnv *env, jobject thiz, jstring value)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID set = (*env)->GetMethodID(env, cls, "setValueInPref",
                                        "(Ljava/lang/String;Ljava/lang/String;)V");
    if (set != NULL) {
        (*env)->CallVoidMethod(env, thiz, set, value, (*env)->NewStringUTF(env, "true"));
    }
}
