package com.ralvidor.pykegame;

/**
 * An entry of the LayeredMaglet layer stack: the layer, how it treats events, painting,
 * updates and the pause/resume calls below it, its order, and its state (0 active,
 * 1 pushed, 2 removed).
 */
public class LayerSlot {
	public Layer layer;
	public boolean consumesEvents;
	public boolean opaque;
	public boolean consumesUpdates;
	public boolean blocksLifecycle;
	public byte order;
	public byte state;
}
