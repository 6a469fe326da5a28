/*
 * Wraps a MIDP Image, caches its width and height, and draws it through Graphics2. An image is
 * either created blank at a given size or loaded from a resource path. load returns null rather
 * than throwing when the resource cannot be read.
 */
package com.ralvidor.gfx;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameImage
{
	private Image img;
	private int width, height;

	private GameImage() {}

	public GameImage(int w, int h)
	{
		width = w;
		height = h;
		img = Image.createImage(w, h);
	}

	private static Image loadImage(String path)
	{
		Image img;
		try
		{
			img = Image.createImage(path);
		}
		catch (IOException e)
		{
			return null;
		}
		return img;
	}

	public static GameImage load(String path)
	{
		GameImage res = new GameImage();
		res.img = loadImage(path);
		if (res.img == null) return null;
		res.width = res.img.getWidth();
		res.height = res.img.getHeight();
		return res;
	}

	public int getWidth() { return width; }
	public int getHeight() { return height; }

	public void drawRegion(Graphics2 g, int dstx, int dsty, int w, int h, int srcx, int srcy)
	{
		// Arguments run destination, then size, then source. The region is copied untransformed
		// with its top-left at the destination.
		g.getGraphics().drawRegion(img, srcx, srcy, w, h, Sprite.TRANS_NONE, dstx, dsty, Graphics.TOP | Graphics.LEFT);
	}

	public void draw(Graphics2 g, int x, int y)
	{
		g.getGraphics().drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * In MIDP only blank images made by the size constructor are mutable; getGraphics on a loaded
	 * image throws IllegalStateException.
	 */
	public Graphics2 newGraphics()
	{
		return new Graphics2(img.getGraphics());
	}

	public Image getImage() { return img; }
}
