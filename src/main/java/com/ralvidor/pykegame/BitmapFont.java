package com.ralvidor.pykegame;

import com.ralvidor.RalvidorGame;
import com.ralvidor.ByteStream;
import com.ralvidor.gfx.GameImage;
import com.ralvidor.gfx.Graphics2;
import com.ralvidor.maglet.Maglet;

import java.io.IOException;
import java.io.InputStream;

public class BitmapFont {

	public int height;
	public int baseline;
	public byte letterSpacing;
	public byte lineSpacing;
	public char[] charRanges;
	public char[] extraChars;
	public Glyph[] glyphs;
	public int[] glyphIndex;
	public char fallbackChar;
	public GameImage image;

	public void loadFromResource(final int id) {
		try {
			final GameImage img = RalvidorGame.loadImage(Assets.FONT_FILES[id]);
			String file = "/" + id + ".fnt";
			InputStream is = Maglet.openResource(file);
			this.read(is, img);
			is.close();
		} catch (IOException e) {}
	}

	public void read(final InputStream is, final GameImage img) {
		image = img;
		ByteStream dat  = new ByteStream();
		dat.setInput(is);

		height = dat.readUnsignedShort();
		baseline = dat.readUnsignedShort();
		letterSpacing = dat.readByte();
		lineSpacing = dat.readByte();

		final int rangeCount = dat.readUnsignedShort();
		final int extraCount = dat.readUnsignedShort();
		final int glyphCount = dat.readUnsignedShort();
		final int indexedCount = dat.readUnsignedShort();
		final boolean indexed = indexedCount > 0;
		fallbackChar = dat.readChar();

		charRanges = new char[rangeCount * 2];
		extraChars = new char[extraCount];

		for (int i = 0, len = charRanges.length; i < len; i++) {
			charRanges[i] = dat.readChar();
		}
		for (int i = 0, len = extraChars.length; i < len; i++) {
			extraChars[i] = dat.readChar();
		}
		glyphs = new Glyph[glyphCount];
		for (int i = 0, len = glyphs.length; i < len; i++) {
			final Glyph g = glyphs[i] = new Glyph();
			g.sourceX = (short) dat.readUnsignedShort();
			g.sourceY = (short) dat.readUnsignedShort();
			g.glyphWidth = dat.readUnsignedByte();
			g.xOffset = dat.readByte();
			g.trailing = dat.readByte();
		}
		if (indexed) {
			glyphIndex = new int[indexedCount];
			for (int i = 0, len = glyphIndex.length; i < len; i++) {
				glyphIndex[i] = dat.readInt();
			}
		}
	}

	// get a glyph in the specified code page, or return the default
	// replacement glyph if it is not present in the font
	public Glyph getGlyph(final char ch) {
		boolean found = false;
		int target = 0;
		for (int i = 0; !found && i < charRanges.length / 2; ++i) {
			final char min = charRanges[i * 2], max = charRanges[i * 2 + 1];
			if (ch >= min && ch <= max) {
				found = true;
				target += ch - min;
			} else {
				target += max - min + 1;
			}
		}
		for (int i = 0; !found && i < extraChars.length; ++i) {
			if (ch == extraChars[i]) {
				found = true;
			} else {
				target++;
			}
		}
		if (found) {
			return glyphIndex == null ? glyphs[target] : glyphs[glyphIndex[target]];
		}
		return this.getGlyph(this.fallbackChar);
	}

	public int drawChar(final Graphics2 g, final char ch, final int x, final int y) {
		switch (ch) {
			case '\n':
			case '\u0001':
			case '\u0002':
			case '\u0003':
			case '\u0004':
			case '\u0005':
				return 0;
			default:
				return this.drawGlyph(g, this.getGlyph(ch), x, y);
		}
	}

	public int drawGlyph(final Graphics2 g, final Glyph glyph, final int x, final int y) {
		this.image.drawRegion(g, x - glyph.xOffset, y, glyph.glyphWidth, this.height, glyph.sourceX, glyph.sourceY);
		return -glyph.xOffset + glyph.glyphWidth + this.letterSpacing - glyph.trailing;
	}

	public int charWidth(final char ch) {
		switch (ch) {
			case '\n':
			case '\u0001':
			case '\u0002':
			case '\u0003':
			case '\u0004':
			case '\u0005':
				return 0;
			default:
				final Glyph g = this.getGlyph(ch);
				return -g.xOffset + g.glyphWidth - g.trailing;
		}
	}
}
