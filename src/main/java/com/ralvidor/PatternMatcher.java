package com.ralvidor;

import com.ralvidor.maglet.Maglet;

import java.io.InputStream;

public class PatternMatcher 
{
	private byte [] data;
	private final static int max_levels = 25;
	private int [] stack_pos = new int [max_levels];
	private int [] stack_start = new int [max_levels];
	private int [] stack_fireflag = new int [max_levels];
	private int level;


	 public PatternMatcher() {
	 }
	


	public void load(InputStream stream) {

		ByteStream s = new ByteStream();
		s.setInput( stream);		
		s.readByte();
		data = new byte[s.readInt()];
		s.readBytesRange(data, 0, data.length);
	}
	
	public int match( char  [] text, int offset, int len, int ms) {
		
		if (len==0) {
			return NO_MATCH;
		}

		level=1;
		stack_pos[0] = 0;
		stack_start [0] = 0;
		stack_fireflag[0] = 0;
	
		return matchWithTimeout( text, offset, len,  ms);
	}
	
	private final static int NO_MATCH=0;
	private final static int FULL_MATCH=1;
	private final static int PARTIAL_MATCH=2;
	private final static int WORKING = 3;
		
	public int matchWithTimeout( char [] text, int offset, int len, int ms) {
		long time = Maglet.currentTimeMillis();
		int found=WORKING;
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
		int node = stack_pos[0];
		boolean anyString = ((data[node]>>7)&1)!=0;
		int nextOffset = readVarint(data, node+1);
		if (anyString) {
			nextOffset=-nextOffset;
		}
		if (nextOffset==0) {
			return NO_MATCH;
		}
		int siblings = node + nextOffset;
		
		//search for character
		char child_c;
		boolean final_c, isleaf_c;
		while (true) { 
			child_c = indexToLetter( data[siblings]&0x1f);
			final_c = ((data[siblings]>>5)&1)!=0;
			isleaf_c = ((data[siblings]>>6)&1)==0;
			int sibling_sz = skipVarint(data,siblings+1)+1;
			if (child_c == c) {
				stack_pos[0] = siblings;
				
				if (final_c) {
					return FULL_MATCH;
				}
				return PARTIAL_MATCH;
			}
			if (isleaf_c) {
				return NO_MATCH;
			}
			siblings = siblings + sibling_sz;
		}
	}
	
	public int step( char [] text, int offset, int len, int found) {

		int pos = stack_pos[level-1];
		int start = stack_start[level-1];
		if (start >= len) {
			return PARTIAL_MATCH;
		}

		boolean firingState = ((data[pos]>>5)&1)!=0;
	
		char s= indexToLetter( data[pos]&0x1f);

		boolean isleaf = ((data[pos]>>6)&1)==0;
		boolean anyString = ((data[pos]>>7)&1)!=0;

		int nextString = readVarint(data, pos+1);
		int nextString_sz = skipVarint(data, pos+1)+1;

		if (anyString) {
			nextString = -nextString;
		}

		boolean lastChar = (start==len-1);
		boolean wildVariable = (text[offset+start] == '?');

		if (wildVariable && lastChar && firingState) {
			text[offset+start]=s;
			return FULL_MATCH;
		}


		if (wildVariable ) {
			switch (found) {
			case NO_MATCH :
				if (isleaf) {
					return stack_fireflag[level-1];
				}
				stack_pos[level-1]+= nextString_sz;
				break;
			case PARTIAL_MATCH :
				if (isleaf) {
					return  PARTIAL_MATCH;
				}
				stack_fireflag[level-1] = PARTIAL_MATCH;
				stack_pos[level-1]+= nextString_sz;
				break;
			case FULL_MATCH :
				text[offset+start]=s;
				return FULL_MATCH;
			case WORKING :
				if (nextString!=0) {
					stack_pos[level] = pos + nextString;
					stack_start[level] = start + 1;
					stack_fireflag[level] = NO_MATCH;
					level++;
				}
				else {
					if (isleaf) {
						return stack_fireflag[level-1];
					}
					stack_pos[level-1]+= nextString_sz;
				}
				break;
			}
		} else {
		if (s==text[offset+start]) { 
			if (lastChar) { 
				return firingState?FULL_MATCH:PARTIAL_MATCH;
			}
			if (nextString ==0) {
				return NO_MATCH;
			}
			stack_start[level-1]++;
			stack_pos[level-1]+=nextString;
			
		}
		else { 
				if (isleaf) {
					return  NO_MATCH;
				}
				stack_pos[level-1]+= nextString_sz;
			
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
