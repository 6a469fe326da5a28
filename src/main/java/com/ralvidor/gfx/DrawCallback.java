/*
 * Callback taking flags, a position and a data object, returning a boolean.
 */
package com.ralvidor.gfx;

public interface DrawCallback
{
	public boolean invoke(int flags, int x, int y, Object data);
}
