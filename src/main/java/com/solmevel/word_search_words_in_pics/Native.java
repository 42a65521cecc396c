/*
 * Loads the native library "nativel" when the class is first used and exposes its process call on
 * a byte range.
 */
package com.solmevel.word_search_words_in_pics;

public abstract class Native
{
	static {
		System.loadLibrary("nativel");
	}

	public static native void process(byte[] buffer, int offset, int size);
}
