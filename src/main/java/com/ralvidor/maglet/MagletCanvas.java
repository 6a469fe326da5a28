package com.ralvidor.maglet;

import com.ralvidor.gfx.input.KeyMappedCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * An extension of the generic KeyMappedCanvas with hooks into the maglet
 *
 * Key and pointer events are forwarded to the maglet's event queue: a press as event 21 and a
 * release as 22 with the position, a drag as 23 with the movement in steps of DRAG_STEP pixels.
 */
public class MagletCanvas extends KeyMappedCanvas {
	private Maglet maglet;

	public MagletCanvas() {
		this.maglet = Maglet.getInstance();
		this.sharedState = Maglet.stateLock;
	}
	private Object sharedState;
	private boolean active = true;
	private boolean paused = false;
	private boolean hidden = false;
	private static final int DRAG_STEP = 16;
	private int dragX, dragY;

	@Override
	public Graphics getGraphics() {
		return super.getGraphics();
	}

	// forward the key events to the maglet as queued events
	@Override
	public void keyPressed(final int key) {
		super.keyPressed(key);
		maglet.postEvent(9, key, -1, null, 8);
	}

	@Override
	public void keyReleased(final int key) {
		super.keyReleased(key);
		maglet.postEvent(8, key, -1, null, 8);
	}

	@Override
	public void keyRepeated(final int key) {
		super.keyRepeated(key);
		maglet.postEvent(10, key, -1, null, 8);
	}

	protected void pointerPressed(int x, int y) {
		dragX = x;
		dragY = y;
		maglet.postEvent(21, x, y, null, 8);
	}

	protected void pointerReleased(int x, int y) {
		maglet.postEvent(22, x, y, null, 8);
	}

	protected void pointerDragged(int x, int y) {
		int dx = (x - dragX) / DRAG_STEP;
		int dy = (y - dragY) / DRAG_STEP;
		if (dx != 0 || dy != 0) {
			dragX += dx * DRAG_STEP;
			dragY += dy * DRAG_STEP;
			maglet.postEvent(23, dx, dy, null, 8);
		}
	}

	protected void hideNotify() {
		hidden = true;
		maglet.pauseGame();
	}

	protected void showNotify() {
		// only notify the maglet when returning from a hide
		if (hidden) {
			maglet.resumeGame();
			hidden = false;
		}
	}
}
