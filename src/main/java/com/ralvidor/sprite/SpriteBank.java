/*
 * Owns the images, frame-rect files and sequence files named in an index resource, loading each
 * lazily on acquire and counting references to it. Sequences acquire the frame rects of their
 * frames, and frame rects acquire their image, so unloading one level releases the next. Index 0
 * of every table means none: it is never filled, acquire returns null for it and releaseUnused
 * skips it.
 */
package com.ralvidor.sprite;

import com.ralvidor.gfx.GameImage;
import com.ralvidor.maglet.Maglet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SpriteBank
{
	/**
	 * Starts false and nothing in this class assigns it, so items whose count falls to zero stay
	 * loaded until releaseUnused.
	 */
	private boolean autoUnload = false;
	private ScriptListener listener;
	GameImage images[];
	private int imageRefs[];
	private String[] imageNames;
	
	FrameRects frameRects[];
	private int frameRectRefs[];
	
	private Sequences sequences[];
	private int sequenceRefs[];
	/**
	 * Running sum of width*height over loaded images.
	 */
	private int imageBytes = 0;

	
	public SpriteBank(String file) throws IOException
	{
		open(file);
	}
	
	public void releaseUnused()
	{
		int i;
		
		// Sequences go first, then frame rects, then images: unloading a sequence drops frame-rect
		// counts and unloading frame rects drops image counts, so later passes see those zeros in
		// the same call.
		if( sequences != null )
		{
			for( i=0; i<sequences.length; i++ )
			{
				if( (i!=0) && (sequenceRefs[i] == 0) )
				{
					unloadSequence(i);
				}
			}
		}
		
		if( frameRects != null )
		{
			for( i=0; i<frameRects.length; i++ )
			{
				if( (i!=0) && (frameRectRefs[i] == 0) )
				{
					unloadFrameRects(i);
				}
			}
		}
		
		if( images != null )
		{
			for( i=0; i<images.length; i++ )
			{
				if( (i!=0) && images[i] != null && (imageRefs[i] == 0) )
				{
					unloadImage(i);
				}
			}
		}
	}
	
	private void readIndex(InputStream stream) throws IOException
	{
		DataInputStream dataStream = new DataInputStream(stream);
		int i;
		
		// 1 - Read in number of referenced images and their names
		short imageCount = dataStream.readShort();
		
		// Tables are one longer than the count so ids run from 1 to the count and slot 0 stays
		// empty.
		images = new GameImage[imageCount+1];
		imageRefs = new int[imageCount+1];
		imageNames = new String[imageCount + 1];
        for( i=1; i<imageCount+1; i++ ) {
		   imageNames[i] = dataStream.readUTF();
         }
		
		// 2 - Read in number of referenced framerecs and their file names
		short frameRectCount = dataStream.readShort();
		
		frameRects = new FrameRects[frameRectCount+1];
		frameRectRefs = new int[frameRectCount+1];
		
		for( i=1; i<frameRectCount+1; i++ )
		{
			String framerecfile = dataStream.readUTF();
			frameRects[i] = new FrameRects(framerecfile);
		}
		
		// 3 - Read in number of referenced sequences and their file names
		short sequenceCount = dataStream.readShort();
		
		sequences = new Sequences[sequenceCount+1];
		sequenceRefs = new int[sequenceCount+1];
		
		for( i=1; i<sequenceCount+1; i++ )
		{
			String sequencefile = dataStream.readUTF();
			sequences[i] = new Sequences(sequencefile);
		}
	}
	
	void fireEvent(Sprite sprite, int datastart, int dataoffset, short[] script)
	{
		if( listener != null )
			listener.onScriptEvent(sprite,datastart,dataoffset,script);
	}
	
	//image stuff
	
	GameImage acquireImage(int id)
	{
		if( id == 0 )
			return null;
		
		// First use loads the image by name and adds its area to imageBytes.
		if( images[id] == null ) {
			images[id] = GameImage.load(imageNames[id]);
                    int width =images[id].getWidth() , height= images[id].getHeight();
			imageBytes += width *height;
                       
         }
		
		imageRefs[id]++;
		
		return images[id];
	}
	
	void releaseImage(int id)
	{
		if( images[id] == null )
			return;
		
		imageRefs[id]--;
		
		// The count is clamped at zero, so extra releases do not make it negative.
		if( imageRefs[id] <= 0 )
		{
			imageRefs[id] = 0;
			
			if( autoUnload )
				unloadImage(id);
		}
	}
		
	void unloadImage(int id)
	{
		int width =images[id].getWidth() , height= images[id].getHeight();
		imageBytes -= width *height;
		images[id] = null;
       }
	
	//frame rect stuff
	
	FrameRects acquireFrameRects(int id)
	{
		if( id == 0 )
		{
			return null;
		}
		
                try {
                    if( ! frameRects[id].loaded )
                    {
                        frameRects[id].load(this);
                    }
                }
                catch (IOException e) {
                    // A failed load returns null without taking a reference; a later acquire tries
                    // loading again.
                    return null;
                }
		
		frameRectRefs[id]++;
		
		return frameRects[id];
	}
	
	void releaseFrameRects(int id)
	{
		if( id == 0 )
		{
			return;
		}
		
		// Releases on an unloaded entry leave the count unchanged.
		if( frameRects[id].loaded )
		{
			frameRectRefs[id]--;
			
			if( frameRectRefs[id] == 0 && autoUnload )
			{
				unloadFrameRects(id);
			}
		}
	}
	
	void unloadFrameRects(int id)
	{
		if( id == 0 || !frameRects[id].loaded )
		{
			return;
		}
		
		// Gives back the image reference taken in FrameRects.load before dropping the rect data.
		releaseImage(frameRects[id].imageId);
		frameRects[id].destroy();
	}
	
	//sequence stuff
	
	Sequences acquireSequence(int id)
	{
		if( id == 0 )
		{
			return null;
		}
		
                try {
                    if( ! sequences[id].loaded )
                    {
                        sequences[id].load(this);
                    }
                }
	       catch (IOException e) {
                    return null;
                }    
		
		sequenceRefs[id]++;
		
		return sequences[id];
	}
	
	void releaseSequence(int id)
	{
		if( id == 0 )
		{
			return;
		}
		
		if( sequences[id].loaded )
		{
			sequenceRefs[id]--;
			
			if( sequenceRefs[id] == 0 && autoUnload )
			{
				unloadSequence(id);
			}
		}
	}
	
	void unloadSequence(int id)
	{
		if( id == 0 )
		{
			return;
		}
		
		Sequences seq = sequences[id];
		
		if( seq.loaded )
		{
			// Releases one frame-rect reference per frame, matching the acquire made for each
			// frame in Sequences.load.
			for( int i=0; i<seq.scripts.length; i++ )
			{
				int frameCount = seq.rectIndices[i].length;
				for( int j=0; j<frameCount; j++ )
				{
					releaseFrameRects(seq.frameRectIds[i][j]);
				}
			}
			
			seq.destroy();
		}
	}
	
	//file stuff
	
	private void open(String file) throws IOException
	{
                InputStream iStream = Maglet.openResource( file);
		
		if(iStream != null)
		{
			try {
				readIndex(iStream);
			}
			finally {
				// The stream is closed whether or not reading the index throws.
				iStream.close();
			}
		}
		else
		{
			throw new IOException("File not found: " + file);
		}
	}
	
	
}
