package com.ralvidor;

public class TextBuilder
{
  public char[] chars;
  public int length;

  public static TextBuilder shared = new TextBuilder(2048);
  
  public TextBuilder(int maxlen)
  {
    chars = new char[maxlen];
  }
  
  public void clear()
  {
    length = 0;
  }
  
  public void appendString(String s)
  {
    if (s == null)
      appendString("null");
    else
    {
      int len = s.length();
      for (int i = 0; i < len; ++i)
        chars[length++] = s.charAt(i);
    }
  }

  public void append(char c)
  {
    chars[length++] = c;
  }
  
  public void appendInt(int i)
  {
    length += formatInt(i, chars, length, 10);
  }
  
  public void appendChars(char[] a, int pos, int len)
  {
    for (int i = 0; i < len; ++i)
      chars[length++] = a[pos + i];
  }
  
  // N.B. assumes fixed point
  public void appendFixed(int n, int stages, int pieces)
  {
    if (n < 0)
    {
      append('-');
      n = -n;
    }
    int num = n >> stages;
    int rem = n - (num << stages);

    appendInt(num);
    if (pieces > 0)
    {
      if (rem > 0)
        append('.');
      while (rem > 0 && pieces > 0)
      {
        rem *= 10;
        num = rem >> stages;
        rem -= num << stages;
        appendInt(num);
        pieces--;
      }
    }
  }
  
  public void appendPadded(int n, int pad, char lead)
  {
    if (n < 0)
    {
      append('-');
      n = -n;
      pad--;
    }
    int len = formatInt(n, chars, length, 10);
    if (len < pad)
    {
      int spaces = pad - len;
      // make room for lead chars
      for (int i = len - 1; i >= 0; --i) 
        chars[length + i + spaces] = chars[length + i];
      
      // fill the front with lead chars 
      for (int i = 0; i < spaces; ++i) 
        chars[length + i] = lead;
    }
    length += Math.max(len, pad);
  }
  
  static final char[] DIGITS =
    { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
 
  // digits are built at the end of the array, then shifted to the offset
  public static int formatInt(int value, char[] chars, int offset, int radix)
  {
    if (value == 0) // print literally '0'
    {
      chars[offset] = '0';
      return 1;
    }
    
    // determine the sign of the number
    int negative = 0;
    if (value < 0)
    {
      chars[offset++] = '-';
      value = -value;
      negative = 1;
    }
    
    int i = chars.length - 1;
    while (value != 0 && i != 0)
    {
      chars[i--] = DIGITS[value % radix];
      value /= radix; // i.e. 123, 12, 1, 0
    }

    ++i; // increment back to the next char that was inserted

    int j = offset;
    while (i < chars.length)
    {
      chars[j++] = chars[i++]; // shift to left to remove array gap, if array isnt exactly filled
    }
    
    return negative + (j - offset); // length of inserted string + 0 or 1 if negative  
  }
}
