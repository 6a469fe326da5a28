/*
 * The first scene Maglet runs (state 2): the title art on black. Event 4 enters it and starts
 * TICKs, PAINT (1) draws it into the Graphics2 in data, and it ends by returning false once a
 * short time has passed (a TICK, 3) or a key is pressed (9).
 */
package com.ralvidor.gfx;

import com.ralvidor.maglet.Maglet;

public final class TitleScene implements DrawCallback
{
	private static final int SHOW_MILLIS = 2500;
	private GameImage image;
	private long start;

	public boolean invoke(int event, int x, int y, Object data)
	{
		Maglet maglet = Maglet.getInstance();
		switch (event)
		{
			case 4:
				image = GameImage.load("/title.png");
				start = Maglet.currentTimeMillis();
				maglet.setTickInterval(100);
				return true;
			case 1:
				Graphics2 g = (Graphics2) data;
				g.setColor(0);
				g.fillRect(0, 0, maglet.getWidth(), maglet.getHeight());
				if (image != null)
					image.draw(g, (maglet.getWidth() - image.getWidth()) / 2, (maglet.getHeight() - image.getHeight()) / 2);
				return true;
			case 3:
				return Maglet.currentTimeMillis() - start < SHOW_MILLIS;
			case 9:
				return false;
			case 7:
				image = null;
				return true;
		}
		return true;
	}
}
