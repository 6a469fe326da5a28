/*
 * Loads a sequence file holding per-frame anchor offsets, frame-rect ids and rect indices for each
 * sequence, plus an optional script of shorts that Sprite runs. Loading acquires the frame rects
 * once for every frame that names them. SpriteBank.unloadSequence releases them the same way
 * before destroy clears the arrays.
 */
package com.ralvidor.sprite;

import com.ralvidor.maglet.Maglet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Sequences
{
	public boolean loaded = false;
	
	public short scripts[][];
	
	public short frameOffsets[][];
	public short frameRectIds[][];	//index into frameRects array
	public short rectIndices[][];
	private String filename;
	
	Sequences(String filename)
	{
		this.filename=filename;	
	}

	void load(SpriteBank bank) throws IOException 
	{
		InputStream stream = Maglet.openResource(filename);
		DataInputStream dataStream = new DataInputStream(stream);
		
		short numSequences = dataStream.readShort();
		
		scripts = new short[numSequences][];
		frameOffsets = new short[numSequences][];
		frameRectIds = new short[numSequences][];
		rectIndices = new short[numSequences][];
		
		for( int i=0; i<numSequences; i++ )
		{
			short currentFrame, framesHere = dataStream.readShort();
			
			// Offsets are stored as x,y pairs, so frame f's pair sits at 2f and 2f+1.
			frameOffsets[i] = new short[framesHere*2];
			frameRectIds[i] = new short[framesHere];
			rectIndices[i] = new short[framesHere];
			
			for(currentFrame=0; currentFrame<framesHere; currentFrame++)
			{
				frameOffsets[i][currentFrame*2] = dataStream.readShort(); //x
				frameOffsets[i][currentFrame*2+1] = dataStream.readShort(); //y
				frameRectIds[i][currentFrame] = dataStream.readShort();
				rectIndices[i][currentFrame] = dataStream.readShort();
				bank.acquireFrameRects(frameRectIds[i][currentFrame]);// so they get locked into the bank
			}
			
			short scriptLength = dataStream.readShort();
		
			// A zero-length script leaves scripts[i] null, which Sprite treats as a sequence with
			// no script.
			if( scriptLength != 0 )
			{
				scripts[i] = new short[scriptLength];
				
				for( int j=0; j<scriptLength; j++ )
				{
					scripts[i][j] = dataStream.readShort();
				}
			}
		}
		
		stream.close();
		loaded = true;
	}
	
	void destroy()
	{
		scripts = null;
		frameOffsets = null;
		frameRectIds = null;
		rectIndices = null;
		loaded = false;
	}
}
