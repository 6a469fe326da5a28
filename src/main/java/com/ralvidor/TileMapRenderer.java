package com.ralvidor;

import com.ralvidor.gfx.Graphics2;

public class TileMapRenderer {
    public byte[] tiles;
    public int topRepeat; // number of top rows repeated upward
    public int bottomRepeat; // number of bottom rows repeated downward
    public int leftRepeat; // number of left columns repeated leftward
    public int rightRepeat; // number of right columns repeated rightward
    public int columns;
    public int rows;
    public TileMap tileSet;
    public int originX;
    public int originY;

    public void draw(Graphics2 g, int x, int y, int width, int height){
        RalvidorGame.pushClip(g);
        g.clipRect(x, y, width, height);
        //Draws the whole image starting from the originX and originY and from top left to bottom right.
        for(int j=0;j<rows;j++){//rows
            for(int i=0;i<columns;i++){//columns
                tileSet.drawTile(g, x + originX + i * tileSet.tileWidth, y + originY + j * tileSet.tileHeight, tiles[j * columns + i]);
            }
        }

        //Repeats the top rows upward.
        if(topRepeat > 0){
            int i = topRepeat - 1;
            for(int dy = y + originY;dy>y;){
                dy -= tileSet.tileHeight;
                for(int j=0;j<columns;j++){
                    tileSet.drawTile(g, x + originX + j * tileSet.tileWidth, dy, tiles[i * columns + j]);
                }
                i -= 1;
                if(i < 0) i = topRepeat - 1;
            }
        }

        //Repeat the bottom rows downward.
        if(bottomRepeat > 0){
            int i = rows - bottomRepeat;
            for(int dy = y + originY + (rows - 1) * tileSet.tileHeight;dy<y + height;){
                dy += tileSet.tileHeight;
                for(int j=0;j<columns;j++){
                    tileSet.drawTile(g, x + originX + j * tileSet.tileWidth, dy, tiles[i * columns + j]);
                }
                i += 1;
                if(i >= rows) i = rows - bottomRepeat;
            }
        }

        //Repeat the left columns leftward.
        if(leftRepeat > 0){
            int j = leftRepeat - 1;
            for(int dx = x + originX;dx>x;){
                dx -= tileSet.tileWidth;
                for(int i=0;i<rows;i++){
                    tileSet.drawTile(g, dx, y + originY + i * tileSet.tileHeight, tiles[i * columns + j]);
                }
                j -= 1;
                if(j < 0) j = leftRepeat - 1;
            }
        }

        //Repeat the right columns rightward.
        if(rightRepeat > 0){
            int j = columns - rightRepeat;
            for(int dx = x + originX + (columns - 1) * tileSet.tileWidth;dx<x+width;){
                dx += tileSet.tileWidth;
                for(int i=0;i<rows;i++){
                    tileSet.drawTile(g, dx, y + originY + i * tileSet.tileHeight, tiles[i * columns + j]);
                }
                j += 1;
                if(j >= columns) j = columns - rightRepeat;
            }
        }

        if(rightRepeat > 0 && topRepeat > 0){
            //Repeat the top right tile.
            byte d = tiles[columns - 1];
            for(int dy = y + originY - tileSet.tileHeight;dy>y - tileSet.tileHeight;dy-=tileSet.tileHeight){
                for(int dx = x + originX + columns * tileSet.tileWidth;dx<x+width;dx+=tileSet.tileWidth){
                    tileSet.drawTile(g, dx, dy, d);
                }
            }
        }
        RalvidorGame.popClip(g);
    }
}
