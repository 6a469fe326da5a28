/*
 * Draws resizable window boxes from pieces of one image. read takes 36 unsigned shorts giving the
 * source x, y, width and height of four corners, four edges and a center piece, in the fixed order
 * of the fields. drawFrame puts the corners at their own size at the box corners and tiles the
 * edges between them; drawCenter tiles the center piece over whatever area it is given. loadFrame
 * takes the image path from Assets.WINDOW_FILES by id and the layout from a resource named after
 * the id, and must run before drawing.
 */
package com.ralvidor.pykegame;

import com.ralvidor.RalvidorGame;
import com.ralvidor.ByteStream;
import com.ralvidor.gfx.GameImage;
import com.ralvidor.gfx.Graphics2;
import com.ralvidor.maglet.Maglet;

import java.io.IOException;
import java.io.InputStream;

public class WindowFrame {

	public short topLeftX;
	public short topLeftY;
	public short topLeftW;
	public short topLeftH;
	public short topX;
	public short topY;
	public short topW;
	public short topH;
	public short topRightX;
	public short topRightY;
	public short topRightW;
	public short topRightH;
	public short leftX;
	public short leftY;
	public short leftW;
	public short leftH;
	public short centerX;
	public short centerY;
	public short centerW;
	public short centerH;
	public short rightX;
	public short rightY;
	public short rightW;
	public short rightH;
	public short bottomLeftX;
	public short bottomLeftY;
	public short bottomLeftW;
	public short bottomLeftH;
	public short bottomX;
	public short bottomY;
	public short bottomW;
	public short bottomH;
	public short bottomRightX;
	public short bottomRightY;
	public short bottomRightW;
	public short bottomRightH;
	/**
	 * The single image that every source rectangle above points into.
	 */
	public GameImage image;

	/**
	 * An IOException while loading, opening or closing is caught and ignored, leaving the fields
	 * as they were or as far as read got.
	 */
	public void loadFrame(final int id) {
		try {
			final GameImage img = RalvidorGame.loadImage(Assets.WINDOW_FILES[id]);
			String file = "/" + id + ".win";
			InputStream is = Maglet.openResource(file);
			this.read(is, img);
			is.close();
		} catch (IOException e) {}
	}

	public void read(final InputStream is, final GameImage img) {
		final ByteStream dat  = new ByteStream();
		image = img;

		dat.setInput(is);

		// Order must match the resource: x, y, w, h for each piece, row by row from top-left to
		// bottom-right; values above 32767 turn negative in the short cast.
		topLeftX = (short) dat.readUnsignedShort();
		topLeftY = (short) dat.readUnsignedShort();
		topLeftW = (short) dat.readUnsignedShort();
		topLeftH = (short) dat.readUnsignedShort();
		topX = (short) dat.readUnsignedShort();
		topY = (short) dat.readUnsignedShort();
		topW = (short) dat.readUnsignedShort();
		topH = (short) dat.readUnsignedShort();
		topRightX = (short) dat.readUnsignedShort();
		topRightY = (short) dat.readUnsignedShort();
		topRightW = (short) dat.readUnsignedShort();
		topRightH = (short) dat.readUnsignedShort();
		leftX = (short) dat.readUnsignedShort();
		leftY = (short) dat.readUnsignedShort();
		leftW = (short) dat.readUnsignedShort();
		leftH = (short) dat.readUnsignedShort();
		centerX = (short) dat.readUnsignedShort();
		centerY = (short) dat.readUnsignedShort();
		centerW = (short) dat.readUnsignedShort();
		centerH = (short) dat.readUnsignedShort();
		rightX = (short) dat.readUnsignedShort();
		rightY = (short) dat.readUnsignedShort();
		rightW = (short) dat.readUnsignedShort();
		rightH = (short) dat.readUnsignedShort();
		bottomLeftX = (short) dat.readUnsignedShort();
		bottomLeftY = (short) dat.readUnsignedShort();
		bottomLeftW = (short) dat.readUnsignedShort();
		bottomLeftH = (short) dat.readUnsignedShort();
		bottomX = (short) dat.readUnsignedShort();
		bottomY = (short) dat.readUnsignedShort();
		bottomW = (short) dat.readUnsignedShort();
		bottomH = (short) dat.readUnsignedShort();
		bottomRightX = (short) dat.readUnsignedShort();
		bottomRightY = (short) dat.readUnsignedShort();
		bottomRightW = (short) dat.readUnsignedShort();
		bottomRightH = (short) dat.readUnsignedShort();
	}

	/**
	 * Repeats the sw by sh source cell from (sx, sy) across the w by h target in rows, cropping
	 * the last column and row to what remains; sw and sh must be positive, since the loops advance
	 * by them, and a zero or negative w or h draws nothing.
	 */
	public static void tileRegion(final Graphics2 g, final GameImage img, final int sx, final int sy, final int sw, final int sh, final int x, final int y, final int w, final int h) {
		for (int yy = y, max = y + h; yy < max; yy += sh) {
			// Crops the last row; example: h 40 with sh 16 gives row heights 16, 16 and 8.
			final int height = sh < y + h - yy ? sh : y + h - yy;
			for (int xx = x, mx = x + w; xx < mx; xx += sw) {
				int width = sw < x + w - xx ? sw : x + w - xx;
				if (width > 0 && height > 0) {
					img.drawRegion(g, xx, yy, width, height, sx, sy);
				}
			}
		}
	}

	public void drawFrame(final Graphics2 g, final int x, final int y, final int w, final int h) {

		// Height for the side edges, between the top and bottom edge strips.
		final int ch = h - this.topH - this.bottomH;

		// corners
		tileRegion(g, this.image, this.topLeftX, this.topLeftY, this.topLeftW, this.topLeftH, x, y, this.topLeftW, this.topLeftH);
		tileRegion(g, this.image, this.topRightX, this.topRightY, this.topRightW, this.topRightH, x + w - this.topRightW, y, this.topRightW, this.topRightH);
		tileRegion(g, this.image, this.bottomLeftX, this.bottomLeftY, this.bottomLeftW, this.bottomLeftH, x, y + h - this.bottomLeftH, this.bottomLeftW, this.bottomLeftH);
		tileRegion(g, this.image, this.bottomRightX, this.bottomRightY, this.bottomRightW, this.bottomRightH, x + w - this.bottomRightW, y + h - this.bottomRightH, this.bottomRightW, this.bottomRightH);

		// edges
		tileRegion(g, this.image, topX, topY, topW, topH, x + this.topLeftW, y, w - this.topLeftW - this.topRightW, topH);
		tileRegion(g, this.image, bottomX, bottomY, bottomW, bottomH, x + this.bottomLeftW, y + h - this.bottomH, w - this.bottomLeftW - this.bottomRightW, bottomH);
		// Side strips start below the top-left corner and run ch pixels; the right strip is
		// aligned by its own width.
		tileRegion(g, this.image, leftX, leftY, leftW, leftH, x, y + this.topLeftH, leftW, ch);
		tileRegion(g, this.image, rightX, rightY, rightW, rightH, x + w - rightW, y + this.topLeftH, rightW, ch);
	}

	/**
	 * drawFrame leaves the interior empty; this fills exactly the area passed, with no inset for
	 * the edges.
	 */
	public void drawCenter(final Graphics2 g, final int x, final int y, final int w, final int h) {
		tileRegion(g, this.image, centerX, centerY, centerW, centerH, x, y, w, h);
	}
}
