/*
 * Base layer whose hooks do nothing or return false unless overridden; LayeredMaglet stacks
 * layers, dispatches updates, painting, lifecycle and keys to them, and shows their soft key
 * labels.
 */
package com.ralvidor.pykegame;

import com.ralvidor.Dialog;
import com.ralvidor.RalvidorGame;
import com.ralvidor.gfx.Graphics2;

/**
 * A graphical layer in the GUI which can be pushed onto the stack of a LayeredMaglet
 */
public class Layer {

	public RalvidorGame game;
	/**
	 * Shown by LayeredMaglet for the topmost active layer that consumes events, or for the bottom
	 * layer.
	 */
	public String leftSoftKey;
	public String rightSoftKey;

	public Layer(final RalvidorGame game) {
		this.game = game;
		this.leftSoftKey = "";
		this.rightSoftKey = "";
	}

	/**
	 * Calls handleItem once per index below getItemCount; with the defaults here the count is
	 * zero, so nothing runs.
	 */
	public void runAll() {
		for (int i = 0; i < this.getItemCount(); ++i) {
			this.handleItem(i);
		}
	}

	public void handleItem(final int index) {}
	public int getItemCount() {
		return 0;
	}
	public void destroy() {}
	public void onShow() {}

	/**
	 * LayeredMaglet ORs these boolean results, and those of update and the key hooks, into its
	 * return value; true leads to a repaint.
	 */
	public boolean onSuspend(){return false;}
	public boolean onResume(){return false;}

	public void paint(final Graphics2 g) {}
	public void paintUnder(final Graphics2 g) {}
	public boolean update(final int time) {return false;}

	public boolean keyDown(final int code, final int trigger) {
		return false;
	}

	public boolean keyUp(final int code, final int trigger) {
		return false;
	}

	public void onEnter(final Dialog d) {}
	public void onKeyDown(final Dialog d, final int key, final int code) {}
	public void onKeyUp(final Dialog d, final int key, final int code) {}
	public void onOptionSelected(final Dialog d, final int key, final int code, final int id) {}
}
