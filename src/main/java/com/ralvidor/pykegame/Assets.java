/*
 * Holds image paths for fonts and window frames, picked by numeric id, plus shared zero-length
 * arrays.
 */
package com.ralvidor.pykegame;

public class Assets {

	public static final String[] FONT_FILES = new String[]{
		"/menuFont.png",
		"/largeFont.png",
		"/largeFontSelect.png",
	};
	public static final String[] WINDOW_FILES = new String[]{
		"/windowlarge.png",
	};
	public static final String[] EMPTY_STRINGS = new String[0];
	public static final int[] EMPTY_INTS = new int[0];
}
