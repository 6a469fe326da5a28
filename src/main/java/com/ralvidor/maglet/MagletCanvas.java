package com.ralvidor.maglet;

import com.ralvidor.graphics.canvas.RalvidorCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * An extension of the generic RalvidorCanvas with hooks into the maglet
 *
 * Key events are forwarded to the maglet's event queue.
 */
public class MagletCanvas extends RalvidorCanvas {
	private Maglet maglet;

	public MagletCanvas() {
		this.maglet = Maglet.getInstance();
		this.sharedState = Maglet.sharedState;
	}
	private Object sharedState;
	private boolean active = true;
	private boolean paused = false;
	private boolean hidden = false;

	@Override
	public Graphics getGraphics() {
		return super.getGraphics();
	}

	// forward the key events to the maglet as queued events
	@Override
	public void keyPressed(final int key) {
		super.keyPressed(key);
		maglet.queueEvent(9, key, -1, null, 8);
	}

	@Override
	public void keyReleased(final int key) {
		super.keyReleased(key);
		maglet.queueEvent(8, key, -1, null, 8);
	}

	@Override
	public void keyRepeated(final int key) {
		super.keyRepeated(key);
		maglet.queueEvent(10, key, -1, null, 8);
	}

	protected void hideNotify() {
		hidden = true;
		maglet.onCanvasHidden();
	}

	protected void showNotify() {
		// only notify the maglet when returning from a hide
		if (hidden) {
			maglet.onCanvasShown();
			hidden = false;
		}
	}
}
