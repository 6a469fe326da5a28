package com.ralvidor;

import com.ralvidor.gfx.Graphics2;
import com.ralvidor.pykegame.BitmapFont;
import com.ralvidor.pykegame.Glyph;

/**
 The TextLayout class draws text with a bitmap font, word-wrapping it to a given width and hyphenating words that do not fit. Text layout is left justified. An <ESC> character (code 1) skips the character that follows it, an <STX> character (code 2) stops processing of the rest of the string, and embedded newlines are supported by a single <RET> character.
*/
public class TextLayout
{
	public BitmapFont font;
	public int lineCount;
	public int lineHeight;
	public int baseline;
	public char hyphen = '-';


	
	public TextLayout(BitmapFont f) 
	{
		this.font = f;	
		lineHeight = this.font.height;
		baseline = this.font.baseline;
	}
	
	
	
	public int layoutText( Graphics2 g, char [] text, int offset, int length, int xo, int yo, int width,int startLine, int lineCount) {
		return wrapText( g,null, text, offset, length, xo, yo, width,startLine, lineCount, true);
	}
	
	
	public int layoutText( Graphics2 g, char [] text, int offset, int length, int xo, int yo,  int width) {
		return layoutText( g,text, offset, length, xo, yo, width,0, -1);
	}	

    public int layoutText( Graphics2 g,char [] text, int offset, int length, int xo, int yo ) {
	return layoutText( g, text, offset, length, xo, yo, -1);
    }
	

	private int wrapText( Graphics2 g, String text, char [] myString, int myStringStart, int stringLength, int xo, int yo,  int width, int startLine, int lineCount, boolean reallyPrint) {
		Glyph glyph = null;
		int x = xo;
		int y = yo;
		int advance = 0;
		int currentLine = 0;
		boolean wrap=false;
		boolean hyphenated=false;
		boolean needWrap = (width != -1);
		boolean needMaxLineCount = (lineCount !=-1);
		boolean firstLetterInLine =true;
		boolean wholeString = (text==null);
		char control;
		int stringLen =  wholeString?stringLength:text.length();

		for ( int i = 0 ; i< stringLen; i++) {
			control = wholeString?myString[myStringStart+i]:text.charAt(i);
			switch (control) {
			case '\n' : 
				x = xo;
				if (currentLine >= startLine) {
					y+=( font.height + font.lineSpacing);
				}
				wrap=false;
				currentLine++;
				firstLetterInLine = true;
				if (needMaxLineCount && currentLine >= startLine + lineCount) {
					i = stringLen;
				}
				break;
			case '\u0001' : 
				i++;
				break;
			case '\u0002' :
				i = stringLen;
				continue;
			default :
				glyph= font.getGlyph(control);
				advance = glyph.glyphWidth+font.letterSpacing-glyph.trailing;
				boolean space = (control == ' ');
				// width of the word starting here
				int wordWidth = advance;
				if (!space && firstLetterInLine ) {
					int j;
					for ( j  = i+1; j < stringLen; j++) {
						char wordChar = wholeString?myString[myStringStart+j]:text.charAt(j);
						switch (wordChar) {
						case '\u0002' :
						case '\n' : 
						case ' ' : 
							j=stringLen+1;
							break;
						case '\u0001' : 
								j++;
							break;
						default : 
							Glyph wordGlyph = font.getGlyph(wordChar);
							int w = wordGlyph.glyphWidth +font.letterSpacing - wordGlyph.trailing;
							wordWidth += w;
						}
					}
				}

				// a hyphen always ends its line
				if (needWrap && (hyphenated || (x + wordWidth >= xo + width) && wordWidth <=width)) {
					hyphenated=false;
					x = xo;
					if (currentLine >= startLine) {
						y+=( font.height + font.lineSpacing);
					}
					wrap=true;
					currentLine++;
					if (needMaxLineCount && currentLine >= startLine + lineCount) {
						i = stringLen;
						continue;
					}
				}
				if (needWrap && !space && x != xo && i+1< stringLen ) {
					char nextLetter = wholeString?myString[myStringStart+i+1]:text.charAt( i+1);
					if ( nextLetter !=' ' && nextLetter!='\n' && nextLetter!='\u0002') {
						Glyph nextGlyph= font.getGlyph(nextLetter);
						int w =advance + (nextGlyph.glyphWidth+font.letterSpacing-nextGlyph.trailing);
						if (x+w >= xo+width) {
							// draw a hyphen instead and handle this letter again
							control= hyphen;
							glyph= font.getGlyph(control);
							advance = glyph.glyphWidth+font.letterSpacing-glyph.trailing;
							hyphenated=true;
							i--;
						}
					}
				}
				
				// a space at the start of a wrapped line is skipped
				if ( !space || x != xo || !wrap) {
					if (currentLine >= startLine &&reallyPrint) {
						x += font.drawGlyph(g,glyph, x, y);
					}
					else {
						x += advance;
					}
				}
				firstLetterInLine = (control == ' ');
			}
		}
		this.lineCount = currentLine - startLine + 1;
		if (needMaxLineCount && currentLine >= startLine + lineCount) {
			this.lineCount --;
		}
		if (x==xo) this.lineCount--;
		return x-xo;
		}
	
	

	public int countLines(char[] text, int offset, int length, int width) {
				wrapText( null,null, text, offset, length, 0, 0, width, 0, -1, false);
		return lineCount;
	}

	public int measureText(String text, char [] myString, int myStringStart, int stringLength) {
		int x = 0;
		char control;
		boolean atLeastOne = false;
		
		boolean wholeText = (text==null);
		if (!wholeText) {
			stringLength = text.length();
		}
		for ( int i = 0 ; i< stringLength; i++) {
			control = wholeText?myString[myStringStart+i]:text.charAt(i);
			switch (control) {
			case '\u0001' : 
				i++;
				break;
			case '\n' : 
			case '\u0002':
				i = stringLength;
				break;
			default :
				x += (font.charWidth(control)+font.letterSpacing);
				atLeastOne = true;
			}
		}
		return atLeastOne?(x-font.letterSpacing):x;
	}
	public int advanceChar(Graphics2 g, char character, int x, int y) {
		return font.drawChar(g,  character, x, y);
	}

	public int getCharWidth(char character) {
		return font.charWidth(character);
	
	}

	public int measureChars(char [] myString, int myStringStart, int stringLength) {
		return measureText(null, myString, myStringStart,stringLength); 
	}
}
