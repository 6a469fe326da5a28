/*
 * Wraps an lcdui Graphics so the game draws through one type; GameImage draws its images on the
 * wrapped context.
 */
package com.ralvidor.gfx;

import javax.microedition.lcdui.Graphics;

public final class Graphics2
{
	private final Graphics g;

	public Graphics2(Graphics g) { this.g = g; }

	public Graphics getGraphics() { return g; }

	public void setColor(int rgb) { g.setColor(rgb); }
	public void fillRect(int x, int y, int w, int h) { g.fillRect(x, y, w, h); }
	public void drawRect(int x, int y, int w, int h) { g.drawRect(x, y, w, h); }
	public void setClip(int x, int y, int w, int h) { g.setClip(x, y, w, h); }
	public void clipRect(int x, int y, int w, int h) { g.clipRect(x, y, w, h); }
	public int getClipX() { return g.getClipX(); }
	public int getClipY() { return g.getClipY(); }
	public int getClipWidth() { return g.getClipWidth(); }
	public int getClipHeight() { return g.getClipHeight(); }
	public void drawString(String s, int x, int y, int anchor) { g.drawString(s, x, y, anchor); }
}
