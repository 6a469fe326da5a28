/*
 * Animates one sequence from a SpriteBank by interpreting its script of shorts: runScript advances
 * frames, waits for accumulated time, jumps, shows or hides and raises events. paint draws the
 * current frame's rectangle from the shared image. The sprite holds one reference on its sequence
 * file, taken in load and given back in setSequence and destroy. selectSequenceFrames picks a
 * sequence within that file and runs its script up to the first wait at once.
 */
package com.ralvidor.sprite;

import com.ralvidor.gfx.GameImage;
import com.ralvidor.gfx.Graphics2;

import java.util.Random;

public class Sprite
{
	protected SpriteBank bank;
	protected Sequences frameSet;
	protected int sequenceId; 
	
	protected int sequenceIndex;
	protected int frameIndex;
	
	protected int carry;
	protected short script[];
	protected int scriptPos;
	
	protected int accumulator;
	protected int loopCount;
	protected int repeatCount;
	protected int delayCounter;
	protected int pendingCount;
	protected boolean advancing;
	
	private boolean finished;
	protected boolean visible;
	protected boolean paused;
	
	private static Random random = new Random();
	
	private final int indexStride = 2;
	private final int stride = 3;

	public Sprite(SpriteBank bank, int sequenceId)
	{
		this.bank = bank;
		
		load(sequenceId);
	}
	
	public void destroy()
	{
		bank.releaseSequence(sequenceId);
		script = null;
	}
	
	public void setSequence(int sequenceId)
	{
		// Returning early keeps the reference count unchanged when the sequence is already active.
		if( this.sequenceId == sequenceId )
			return;
		
		bank.releaseSequence(this.sequenceId);
		load(sequenceId);
	}
	
	private void load(int sequenceId)
	{
		this.sequenceId = sequenceId;
		frameSet = bank.acquireSequence(sequenceId);
		
		visible = true;
		paused = false;
		frameIndex = 0;
		scriptPos = 0;
		
		selectSequenceFrames(0);
	}
	
	
	public void selectSequenceFrames(int seq)
	{
		sequenceIndex = seq;
		
		// Id 0 means no sequence file, since acquireSequence returns null for it; such a sprite
		// has no script and stays finished.
		if( sequenceId != 0 && frameSet.scripts != null && frameSet.scripts.length > 0 &&
			frameSet.scripts[seq] != null && frameSet.scripts[seq].length > 0 )
		{
			script = frameSet.scripts[sequenceIndex];
		}
		else
		{
			script = null;
		}
		
		frameIndex = 0;
		scriptPos = 0;
		accumulator = 0;
		loopCount = 0;
		repeatCount = 0;
		delayCounter = 0;
		pendingCount = 0;
		
		finished = (script==null||script.length==0);
		
		// Running with zero time executes leading instructions, such as show or a frame jump,
		// before the first wait.
		runScript(0);
	}
	
	public void runScript(int timeSlice)
	{
		if( finished || script==null || script.length==0 )
		{
			return;
		}
		
		carry = timeSlice;
		
		// Instructions run back to back while advanceScript sets advancing; a wait without enough
		// time, the script end or an opcode not handled here leaves it false and stops the loop.
		do
		{
		advancing = false;
			
		switch( script[scriptPos] )
		{
			case 2: // next frame
			{	
				frameIndex++;
				
				if( frameIndex >= frameSet.rectIndices[sequenceIndex].length )
				{
					frameIndex = 0;
				}
				
				advanceScript(1);
				break;
			}
			case 0: // wait until the given time has accumulated
			{
				int speed = script[scriptPos+1];
				
				//Num Accumulated Since Last Frame
				if( accumulator >= speed )
				{
					accumulator -= speed;
					advanceScript(2);
					break;
				}
				
				accumulator += carry;
				carry = 0;
				if( accumulator >= speed )
				{
					carry = accumulator-speed;
					accumulator -= speed;
					advanceScript(2);
					break;
				}
				
				break;
			}
			case 3: // skipped
			{
				advanceScript(2);
				break;
			}
			case 5: // jump to frame
			{
				frameIndex = script[scriptPos+1];
				
				advanceScript(2);
				break;
			}
			case 4: // jump in script
			{
				// The target index is absolute; advanceScript(0) only checks it against the script
				// length.
				scriptPos = script[scriptPos+1];
				advanceScript(0);
				break;
			}
			case 6: // event with inline data
			{
				// script[scriptPos+1] holds the inline data length; the event gets the script
				// array with indices scriptPos+3 and scriptPos+1, and the instruction then spans 2
				// plus that length.
				bank.fireEvent(this,scriptPos+3,scriptPos+1,script);
				
				advanceScript(2+script[scriptPos+1]);
				break;
			}
			case 7: // show
			{
				visible = true;
				advanceScript(1);
				break;
			}
			case 8: // hide
			{
				visible = false;
				advanceScript(1);
				break;
			}
		}
		
		}while(advancing);
	}
	
	protected void advanceScript(int length)
	{
		scriptPos += length;
		
		// Passing the end finishes the script and rewinds scriptPos, so a script repeats only
		// through a jump instruction.
		if(scriptPos >= script.length)
		{
			scriptPos = 0;
			advancing = false;
			finished = true;
		}
		else
		{
			advancing = true;
		}
	}
	
	public void paint(Graphics2 g, int x, int y)
	{
		if( visible )
		{
			if( sequenceId == 0 )
				return;
			
			short frameRectId = frameSet.frameRectIds[sequenceIndex][frameIndex];
			
			if( frameRectId == 0 )
				return;
			
			// bank.frameRects and images are read without acquiring, relying on the references the
			// sequence took when it loaded.
			FrameRects frameRects = bank.frameRects[frameRectId];
			GameImage image = bank.images[frameRects.imageId];
			
			// Subtracting the frame offset places the frame's anchor at x, y.
			x -= frameSet.frameOffsets[sequenceIndex][frameIndex<<1];
			y -= frameSet.frameOffsets[sequenceIndex][(frameIndex<<1)+1];
			
			int datastart = frameSet.rectIndices[sequenceIndex][frameIndex]*4;
			
			short clipx = frameRects.frameData[datastart];
			short clipy = frameRects.frameData[datastart+1];
			short clipw = frameRects.frameData[datastart+2];
			short cliph = frameRects.frameData[datastart+3];
			
			image.drawRegion(g, x, y, clipw, cliph, clipx, clipy );
		}
	}
	
	//note, this does not indicate a looping sprite.
	public boolean isFinished()
	{
		return finished;
	}
	
	public short getWidth()
	{
		return readFrameValue(sequenceIndex,frameIndex,2);
	}
	
	public short getHeight()
	{
		return readFrameValue(sequenceIndex,frameIndex,3);
	}
	
	public short getMaxWidth()
	{
		return maxFrameValue(sequenceIndex,2);
	}
	
	public short getMaxHeight()
	{
		return maxFrameValue(sequenceIndex,3);
	}
	
	private short readFrameValue(int seqIndex, int frameIndex, int valueIndex)
	{
		short frameRectId = frameSet.frameRectIds[seqIndex][frameIndex];
		
		if( frameRectId == 0 )
			return 0;
		
		short rectIndex = frameSet.rectIndices[seqIndex][frameIndex];
		// Acquiring around the read loads the rects on demand and leaves the reference count as it
		// was.
		FrameRects frameRects = bank.acquireFrameRects(frameRectId);
		short value = frameRects.frameData[rectIndex*4+valueIndex];
		bank.releaseFrameRects(frameRectId);
		
		return value;
	}
	
	private short maxFrameValue(int seqIndex, int valueIndex)
	{
		short max = 0;
	
		for( int i=0; i<frameSet.frameRectIds[seqIndex].length; i++ )
		{
			short val = readFrameValue(seqIndex,i,valueIndex);
			
			if( max < val )
				max = val;
		}
		
		return max;
	}

}
