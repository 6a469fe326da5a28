package com.ralvidor.pykegame;

/**
 * One character of a BitmapFont: where it stands in the font image, its width, and the
 * offsets BitmapFont applies when it draws and measures it.
 */
public class Glyph {
	public short sourceX;
	public short sourceY;
	public int glyphWidth;
	public int xOffset;
	public int trailing;
}
