/*
 * Callback that SpriteBank.fireEvent invokes when a sprite script reaches an event instruction.
 */
package com.ralvidor.sprite;

public interface ScriptListener
{
	void onScriptEvent(Sprite sprite, int datalength, int dataoffset, short[] data);
}
