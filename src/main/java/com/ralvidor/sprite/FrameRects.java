/*
 * Loads one frame-rectangle file: an image id, whose image is acquired from the bank, then a frame
 * count and four shorts per frame, which Sprite reads as clip x, y, width and height at index
 * rectIndex*4. destroy drops the table, and SpriteBank.unloadFrameRects releases the image.
 */
package com.ralvidor.sprite;

import com.ralvidor.maglet.Maglet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FrameRects
{
	public boolean loaded = false;
	
	public int imageId;
	
	public short frameData[];
	private String filename;


	FrameRects(String filename)
	{
		this.filename=filename;
	}
	
	void load(SpriteBank bank) throws IOException
	{
		InputStream stream = Maglet.openResource(filename);
		DataInputStream dataStream = new DataInputStream(stream);
		
		imageId = dataStream.readShort();
		bank.acquireImage(imageId);
		
		short numFrames = dataStream.readShort();
		
		frameData = new short[numFrames*4];
		
		for( int i=0; i<numFrames; i++ )
		{
			frameData[i*4+0] = dataStream.readShort();
			frameData[i*4+1] = dataStream.readShort();
			frameData[i*4+2] = dataStream.readShort();
			frameData[i*4+3] = dataStream.readShort();
		}
		
		stream.close();
		
		loaded = true;
	}
	
	void destroy()
	{
		frameData = null;
		loaded = false;
	}
}
