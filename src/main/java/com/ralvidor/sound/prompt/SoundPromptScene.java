/*
 * Draws and runs the start-up prompt that lets the player turn game sound on or off while Maglet's
 * state is 5. Event 4 on entry starts 10 ms TICKs. Each TICK (3) adds the real time elapsed, steps
 * a three-frame animation every 400 ms and requests a repaint, and PAINT (1) redraws from the
 * current frame and soundOn. LEFT and RIGHT choose on or off, while FIRE or action 30 stores the
 * choice with SoundManager.setEnabled and sets state to 1, which Maglet polls through getState to
 * end the scene. Every field is static, so all instances share them.
 */
package com.ralvidor.sound.prompt;

import com.ralvidor.gfx.GameImage;
import com.ralvidor.gfx.Graphics2;
import com.ralvidor.maglet.Maglet;
import com.ralvidor.sound.SoundManager;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

//animation/scene class for the sound activation screen, so that the user may decide whether game sound will
//be used or not.
public final class SoundPromptScene {
	private static byte state=(byte)0;
	
	//variables used to position the various sprites in our display:
	private static final int[] srcX=new int[] {0,17,36,56,87,122,122};
	private static final int[] srcY=new int[] {0,0,0,7,6,0,22};
	private static final int[] frameWidth=new int[] {17,19,20,31,35,18,18};
	private static final int[] frameHeight=new int[] {41,41,41,31,35,22,19};
	private static int animFrame=0; //holds current animation index
	private static GameImage promptImage=GameImage.load("/sound_prompt.png");
	private static GameImage soundIcon=GameImage.load("/sound.png");
	private static GameImage onIcon=GameImage.load("/on.png");
	private static GameImage offIcon=GameImage.load("/off.png");
	private static GameImage okIcon=GameImage.load("/ok.png");
	private static int elapsed;
	private static long lastTime; //used to track elapsed time
	private static boolean soundOn;
	private static Maglet maglet;

	//mapping of events to methods that handle the events:
	public boolean handleEvent(int event, int arg1, int arg2, Object arg3) {
		// Returns false for events it does not handle, such as 5 and 7, and for keys handleKey
		// does not use.
		switch(event) {
			case 1:
				drawScreen((Graphics2)arg3);
				return true;
			case 3:
				return updateScreen();
			case 4:
				// Restarting lastTime on entry and on resume keeps earlier time, and time spent
				// paused, out of elapsed.
				lastTime=System.currentTimeMillis(); //restart elapsed time tracking
				maglet.setTickInterval(10);
				return true;
			case 9:
				return handleKey(maglet.getGameAction(arg1));
			case 6:
				lastTime=System.currentTimeMillis(); //restart elapsed time tracking
				return true;
		}
		return false;
	}
	
	//constructor:
	public SoundPromptScene(Maglet _maglet) {
		maglet=_maglet;
	}
	
	//subroutines to draw-out significant portions of the scene:
	private final void drawScreen(Graphics2 g) {
		// The option sprites are centred at a quarter and three quarters of the width; on a
		// 176-wide screen the 18-wide sprites start at x 44−9=35 and 132−9=123.
		int leftPosX=maglet.getWidth()/4-frameWidth[6]/2; //intermediate variables used to store on-screen offsets
		int leftPosY=maglet.getHeight()/2-frameHeight[6]/2;
		int rightPosX=maglet.getWidth()*3/4-frameWidth[5]/2;
		int rightPosY=maglet.getHeight()/2-frameHeight[5]/2;
		int titlePosX=maglet.getWidth()/2-(soundIcon.getWidth()+onIcon.getWidth())/2;
		int titlePosY=maglet.getHeight()/2-frameHeight[4];
		int bottomPosX=maglet.getWidth()/2-okIcon.getWidth()/2;
		int bottomPosY=maglet.getHeight()/2+frameHeight[4];
		
		g.setColor(0);
		g.fillRect(0,0,maglet.getWidth(),maglet.getHeight());
		
		soundIcon.draw(g,titlePosX,titlePosY); //draw "Sound" text
		okIcon.draw(g,bottomPosX,bottomPosY); //draw "OK" text
		
		//draw the current animation frame:
		switch(animFrame) {
			case 0:
				// The animation frame sits directly right of the left option sprite and is centred
				// vertically.
				promptImage.drawRegion(g,leftPosX+frameWidth[6],maglet.getHeight()/2-frameHeight[0]/2,frameWidth[0],frameHeight[0],srcX[0],srcY[0]);
				break;
			case 1:
				promptImage.drawRegion(g,leftPosX+frameWidth[6],maglet.getHeight()/2-frameHeight[1]/2,frameWidth[1],frameHeight[1],srcX[1],srcY[1]);
				break;
			case 2:
				promptImage.drawRegion(g,leftPosX+frameWidth[6],maglet.getHeight()/2-frameHeight[2]/2,frameWidth[2],frameHeight[2],srcX[2],srcY[2]);
				break;
		}
			
		//draw the sprites for the selected option:
		if(soundOn) {
			promptImage.drawRegion(g,leftPosX,leftPosY,frameWidth[6],frameHeight[6],srcX[6],srcY[6]);
			promptImage.drawRegion(g,leftPosX-frameWidth[6]/2,maglet.getHeight()/2-frameHeight[4]/2,frameWidth[4],frameHeight[4],srcX[4],srcY[4]);
			promptImage.drawRegion(g,rightPosX,rightPosY,frameWidth[5],frameHeight[5],srcX[5],srcY[5]);
			promptImage.drawRegion(g,rightPosX-frameWidth[5]/2,maglet.getHeight()/2-frameHeight[3]/2,frameWidth[3],frameHeight[3],srcX[3],srcY[3]);
			onIcon.draw(g,titlePosX+soundIcon.getWidth(),titlePosY); //draw "..ON" text
		} else {
			// With sound off the two option sprites swap sides, each keeping its own vertical
			// centring (sprite 5 uses rightPosY, sprite 6 uses leftPosY).
			promptImage.drawRegion(g,leftPosX,rightPosY,frameWidth[5],frameHeight[5],srcX[5],srcY[5]);
			promptImage.drawRegion(g,rightPosX,leftPosY,frameWidth[6],frameHeight[6],srcX[6],srcY[6]);
			promptImage.drawRegion(g,leftPosX-frameWidth[5]/2,maglet.getHeight()/2-frameHeight[3]/2,frameWidth[3],frameHeight[3],srcX[3],srcY[3]);
			promptImage.drawRegion(g,rightPosX-frameWidth[6]/2-2,maglet.getHeight()/2-frameHeight[4]/2,frameWidth[4],frameHeight[4],srcX[4],srcY[4]);
			offIcon.draw(g,titlePosX+soundIcon.getWidth(),titlePosY); //draw "..OFF" text
		}
		
		//draw standard menu info, same place as always...
		g.setColor(0xffffff);
		// A white bar one default-font line high along the bottom holds the " OK" label.
		g.fillRect(0, maglet.getHeight() - Font.getDefaultFont().getHeight(), maglet.getWidth(), maglet.getHeight());
		g.setColor(0x000000);
		g.drawString(" OK", 0, maglet.getHeight() - Font.getDefaultFont().getHeight(), Graphics.TOP | Graphics.LEFT);
	}
	
	//put logic below that event-handlers will send events to:
	private final boolean handleKey(int key) {
		switch(key) {
			case Canvas.FIRE:
			// Action 30 confirms just as FIRE does.
			case 30:
				state=(byte)1;
				SoundManager.setEnabled(soundOn);
				return true;
			case Canvas.LEFT:
				soundOn=true;
				return true;
			case Canvas.RIGHT:
				soundOn=false;
				return true;
		}
		return false;
	}
	
	//0 indicates default non-completion state, and 1 indicates completion state:
	public static final int getState() {
		return state;
	}
	
	//subroutines to update states of scene:
	private final boolean updateScreen() {
		long newTime=System.currentTimeMillis();
		// elapsed counts real time since the previous tick, so the animation speed does not depend
		// on the TICK interval; once 400 ms have built up the frame advances and elapsed restarts
		// at 0, dropping any excess.
		elapsed+=(int)(newTime-lastTime);
		lastTime=newTime;
		switch(state) {
			case 0:
				maglet.requestRepaint();
				if(elapsed>=400) {
					switch(animFrame) {
						case 0:
							elapsed=0;
							animFrame=1;
							break;
						case 1:
							elapsed=0;
							animFrame=2;
							break;
						case 2:
							elapsed=0;
							animFrame=0;
							break;
					}
				}
				return true;
			case 1:
				// Once the scene is complete, a tick turns TICKs off and releases promptImage.
				maglet.setTickInterval(0); //turn ticks off
				promptImage=null;
				return true;
		}
		return false;
	}
}
