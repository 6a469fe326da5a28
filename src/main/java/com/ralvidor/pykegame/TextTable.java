package com.ralvidor.pykegame;

import com.ralvidor.ByteStream;
import com.ralvidor.TextBuilder;

import java.io.InputStream;

public class TextTable {
	// this only supports a 2^16 character set

	public ByteStream reader;
	public int[] offsets;
	public char[] symbols;
	public byte[] data;
	public int indexSize;
	public int entryCount;
	
	public TextTable() {
		reader = new ByteStream();
	}

	/**
	 * Reads the symbol table, the string offsets and the encoded string data.
	 * Each encoded character is an index into the symbol table.
	 */
	public void load(final InputStream is) {
		reader.setInput(is);
		this.indexSize = reader.readUnsignedByte();
		this.entryCount = (int) reader.readUnsignedInt();
		final int charCount = reader.readUnsignedShort();
		final int dataSize = (int) reader.readUnsignedInt();

		// allocate both data and index
		this.symbols = new char[charCount];
		for (int i = 0; i < charCount; ++i) {
			symbols[i] = reader.readChar();
		}

		offsets = new int[entryCount];
		for (int i = 0; i < entryCount; ++i) {
			offsets[i] = (int) reader.readUnsignedInt();
		}

		data = new byte[dataSize];
		reader.readBytes(data);
		reader.setBuffer(data, 0, data.length);
	}

	public int offsetOf(final int ind) {
		return this.offsets[ind];
	}

	public int readString(final int ind, final char[] buf, final int off) {
		int i = 0;
		reader.seek(this.offsetOf(ind));
		for (char ch; (ch = this.next()) != '\0'; ) {
			buf[off + i++] = ch;
			// '\1' is followed by a raw character
			if (ch == '\1') {
				buf[off + i++] = reader.readChar();
			}
		}
		return i;
	}

	private char next() {
		final int index = this.indexSize == 1 ? reader.readUnsignedByte() : reader.readUnsignedShort();
		return symbols[index];
	}

	public void appendTo(final int ind, final TextBuilder builder) {
		builder.length += this.readString(ind, builder.chars, builder.length);
	}
}
