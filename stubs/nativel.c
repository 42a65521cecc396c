/*
 * Stand-in for the native library "nativel" that Native loads (not rebuilt here).
 * Native.process works on each slice of a level database in place; this stand-in leaves
 * the bytes as they are, so the plain level databases the project ships are read as they are.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_solmevel_word_1search_1words_1in_1pics_Native_process(JNIEnv *env, jclass cls,
                                                               jbyteArray buffer, jint offset, jint size)
{
    (void) env; (void) cls; (void) buffer; (void) offset; (void) size;
}
