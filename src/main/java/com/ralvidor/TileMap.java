package com.ralvidor;

import com.ralvidor.gfx.GameImage;
import com.ralvidor.gfx.Graphics2;

/**
 * A tileset image cut into tiles of one size, numbered left to right, top to bottom.
 */
public class TileMap
{
  public GameImage tileset;
  public int tileWidth;
  public int tileHeight;
  public int tilesPerRow;

  public void setTileset(GameImage image, int w, int h)
  {
    tileset = image;
    tileWidth = w;
    tileHeight = h;
    tilesPerRow = image.getWidth() / w;
  }

  public void drawTile(Graphics2 g, int x, int y, byte tile)
  {
    int t = tile & 0xff;
    tileset.drawRegion(g, x, y, tileWidth, tileHeight, (t % tilesPerRow) * tileWidth, (t / tilesPerRow) * tileHeight);
  }
}
