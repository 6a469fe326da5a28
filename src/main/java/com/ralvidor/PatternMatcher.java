/*
 * Matches a word in which '?' stands for any letter against a letter trie held as a byte array,
 * and on a full match writes the chosen letters into the text. Siblings in the trie are stored one
 * after another, and each entry links to its first child through a varint offset. match resets an
 * explicit stack of search frames, and matchWithTimeout runs step on the top frame until a result
 * reaches the bottom or the time budget runs out. The stack persists between calls, so a WORKING
 * result can be resumed. matchChar walks the trie one letter per call from stackPos[0].
 */
package com.ralvidor;

import com.ralvidor.maglet.Maglet;

import java.io.InputStream;

public class PatternMatcher 
{
	private byte [] data;
	private final static int MAX_LEVELS = 25;
	/**
	 * Per-level search state: trie entry position, index into the text and the best result so far;
	 * a level is pushed for each child explored under a '?'.
	 */
	private int [] stackPos = new int [MAX_LEVELS];
	private int [] stackStart = new int [MAX_LEVELS];
	private int [] stackResult = new int [MAX_LEVELS];
	private int level;


	 public PatternMatcher() {
	 }
	


	public void load(InputStream stream) {

		ByteStream s = new ByteStream();
		s.setInput( stream);		
		// The first byte is read and discarded; an int length then sizes data, which is filled
		// from the rest of the stream.
		s.readByte();
		data = new byte[s.readInt()];
		s.readBytesRange(data, 0, data.length);
	}
	
	public int match( char  [] text, int offset, int len, int ms) {
		
		if (len==0) {
			return NO_MATCH;
		}

		level=1;
		stackPos[0] = 0;
		stackStart [0] = 0;
		stackResult[0] = 0;
	
		return matchWithTimeout( text, offset, len,  ms);
	}
	
	private final static int NO_MATCH=0;
	private final static int FULL_MATCH=1;
	private final static int PARTIAL_MATCH=2;
	private final static int WORKING = 3;
		
	public int matchWithTimeout( char [] text, int offset, int len, int ms) {
		long time = Maglet.currentTimeMillis();
		int found=WORKING;
		// Each non-WORKING result pops one level and is handed to the parent frame as found on the
		// next step.
		while (level>0 && (int)(Maglet.currentTimeMillis()-time) < ms) {

			found = step( text, offset, len, found);
			if (found !=WORKING && level>0) {
				level--;
			}
	
		}
		
		if (level>0) {
			return WORKING;
		}
		return found;
	}


	public int matchChar(char c) {
		int node = stackPos[0];
		boolean negativeOffset = ((data[node]>>7)&1)!=0;
		int nextOffset = readVarint(data, node+1);
		if (negativeOffset) {
			nextOffset=-nextOffset;
		}
		if (nextOffset==0) {
			return NO_MATCH;
		}
		int siblings = node + nextOffset;
		
		//search for character
		char childLetter;
		boolean childFinal, childLast;
		while (true) { 
			childLetter = indexToLetter( data[siblings]&0x1f);
			childFinal = ((data[siblings]>>5)&1)!=0;
			childLast = ((data[siblings]>>6)&1)==0;
			int siblingSize = skipVarint(data,siblings+1)+1;
			if (childLetter == c) {
				// Moving the cursor to the matched child lets the next call continue from that
				// letter.
				stackPos[0] = siblings;
				
				if (childFinal) {
					return FULL_MATCH;
				}
				return PARTIAL_MATCH;
			}
			if (childLast) {
				return NO_MATCH;
			}
			siblings = siblings + siblingSize;
		}
	}
	
	public int step( char [] text, int offset, int len, int found) {

		int pos = stackPos[level-1];
		int start = stackStart[level-1];
		if (start >= len) {
			return PARTIAL_MATCH;
		}

		// Flag byte: bit 5 marks a final entry, bit 6 is set when more siblings follow, bit 7
		// gives the sign of the child offset, and the low five bits hold a letter index.
		boolean isFinal = ((data[pos]>>5)&1)!=0;
	
		char s= indexToLetter( data[pos]&0x1f);

		boolean lastSibling = ((data[pos]>>6)&1)==0;
		boolean negativeOffset = ((data[pos]>>7)&1)!=0;

		int childOffset = readVarint(data, pos+1);
		int entrySize = skipVarint(data, pos+1)+1;

		if (negativeOffset) {
			childOffset = -childOffset;
		}

		boolean lastChar = (start==len-1);
		boolean wildVariable = (text[offset+start] == '?');

		// A '?' on the last letter is satisfied by the first final entry it meets, whose letter is
		// written into the text.
		if (wildVariable && lastChar && isFinal) {
			text[offset+start]=s;
			return FULL_MATCH;
		}


		if (wildVariable ) {
			// found carries the outcome of the child frame just popped, or WORKING when this entry
			// has not been explored yet.
			switch (found) {
			case NO_MATCH :
				if (lastSibling) {
					// All siblings tried: this returns PARTIAL_MATCH if any child gave one, else
					// NO_MATCH.
					return stackResult[level-1];
				}
				stackPos[level-1]+= entrySize;
				break;
			case PARTIAL_MATCH :
				if (lastSibling) {
					return  PARTIAL_MATCH;
				}
				stackResult[level-1] = PARTIAL_MATCH;
				stackPos[level-1]+= entrySize;
				break;
			case FULL_MATCH :
				text[offset+start]=s;
				return FULL_MATCH;
			case WORKING :
				if (childOffset!=0) {
					stackPos[level] = pos + childOffset;
					stackStart[level] = start + 1;
					stackResult[level] = NO_MATCH;
					level++;
				}
				else {
					if (lastSibling) {
						return stackResult[level-1];
					}
					stackPos[level-1]+= entrySize;
				}
				break;
			}
		} else {
		if (s==text[offset+start]) { 
			if (lastChar) { 
				return isFinal?FULL_MATCH:PARTIAL_MATCH;
			}
			if (childOffset ==0) {
				return NO_MATCH;
			}
			// A literal letter matched, so the same frame steps down to the child entry and the
			// next text index without pushing a level.
			stackStart[level-1]++;
			stackPos[level-1]+=childOffset;
			
		}
		else { 
				if (lastSibling) {
					return  NO_MATCH;
				}
				stackPos[level-1]+= entrySize;
			
			}
		}
	return WORKING;
	}

	
	public static char indexToLetter(int i) {
	
		if (i<26) {
			return (char ) ('a'+ i);
		}
		return '?';
	}

	public static int readVarint( byte [] data, int offset) {
		int pos = 0;
		// Big-endian base 128: a set high bit means more bytes follow, so 0x81 0x05 reads as 1*128
		// + 5 = 133.
		int c = data[pos+offset]; pos++;
		int val=c;
		if ((c&0x80)!=0) {
			val = val&0x7f;
			do {
				c = data[pos+offset]; pos++;
				val<<= 7;
				val+=(c&0x7f);
			} while ((c&0x80)!=0);
		}
		return val;
	}

	/**
	 * Returns how many bytes the varint occupies, 2 for 0x81 0x05.
	 */
	public static int skipVarint( byte [] data, int offset) {
		int pos = 0;
		int c = data[pos+offset]; pos++;
		int val=c;
		if ((c&0x80)!=0) {
			val = val&0x7f;
			do {
				c = data[pos+offset]; pos++;
				val<<= 7;
				val+=(c&0x7f);
			} while ((c&0x80)!=0);
		}
		return pos;
	}

}
