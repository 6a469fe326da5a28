/*
 * Runs a MIDlet game on one event-loop thread. Callers post typed, prioritised events into the
 * shared EventQueue through postEvent, which also wakes the loop via tickLock. run() drains the
 * queue and dispatches each event to whichever scene the byte state selects. At startup state
 * moves through the title scene (2), the sound prompt (5) and the subclass game (7); advanceState
 * enters each scene with event 4, and the scene is left once it reports it is done. Key-repeat and
 * TICK timers are polled by the loop itself, and repaint requests become PAINT (1) events whose
 * handling flushes backBuffer to the canvas. The MIDlet lifecycle calls become init, pause, resume
 * and exit handling under stateLock.
 */
package com.ralvidor.maglet;

import com.ralvidor.gfx.DrawCallback;
import com.ralvidor.gfx.Graphics2;
import com.ralvidor.gfx.TitleScene;
import com.ralvidor.gfx.input.KeyMappedCanvas;
import com.ralvidor.sound.prompt.SoundPromptScene;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/***************/
/* class Maglet */
/***************/
public abstract class Maglet extends MIDlet implements Runnable {
	
	//Maglet global variables:
	private static final int[] eventSlots=new int[38];   //number of slots for each event is stored here
	SoundPromptScene soundScene; //maglet methods access this class; no need for accessor methods
	DrawCallback titleScene; //maglet methods access this class; no need for accessor methods
	private static byte state=(byte)0; //current application state: 2 is the title scene, 5 the sound prompt, 7 the game
	private boolean ready=false;
	/**
	 * Sum of all eventSlots entries, filled in by the static block and passed to
	 * EventQueue.initPool in the constructor.
	 */
	public static final int totalSlots; //how many event slots does Maglet event queue need to hold all events?
	
	static {
		// eventSlots is indexed by event type 0..37, and postEvent passes the entry for its type
		// to EventQueue.add; every type starts at 2 and the listed types are then overridden.
		for(int i=0;i<eventSlots.length;i++)
			eventSlots[i]=2; //most events get 2 slots
		//Non-default values for eventSlots:
		eventSlots[1]=1;
		eventSlots[2]=2;
		eventSlots[3]=2;
		eventSlots[4]=1;
		eventSlots[5]=1;
		eventSlots[6]=1;
		eventSlots[7]=1;
		eventSlots[8]=8; //give more slots to key-events
		eventSlots[9]=8;
		eventSlots[10]=8;
		eventSlots[11]=8;
		eventSlots[12]=8;
		eventSlots[13]=8;
		eventSlots[15]=4;
		eventSlots[16]=1;
		eventSlots[17]=1;
		eventSlots[18]=1;
		eventSlots[19]=8;
		eventSlots[28]=8;
		eventSlots[21]=8;
		eventSlots[22]=8;
		eventSlots[23]=8;
		eventSlots[25]=8;
		eventSlots[26]=8;
		eventSlots[27]=8;
		// The 38 defaults of 2 give 76 and the overrides add 78 net (the six types 8..13 at 8
		// alone add 36), so totalSlots comes to 154.
		int total=0;
		for(int i=0;i<38;i++)
			total+=eventSlots[i];
		totalSlots=total;
	}

	private static final Object tickLock = new Object(); //mutex the event loop waits on; posting events wakes it
	private static final Object timerLock = new Object(); //mutex, used for synchronizing key repeat timers
	private static final Object repaintLock = new Object(); //mutex, used for synchronizing the repaint() method with the paint() caller in the eventLoop thread
	static final Object stateLock = new Object(); //mutex, used for synchronizing the state between pauseApp() and event loop
	protected MagletCanvas canvas; //the device's canvas; this is where we post key events, call flushGraphics() and so forth.
	private Graphics2 backBuffer; //the graphics context used to handle PAINT event calls
	private boolean initDone; //flag indicating if initGame() is finished
	private boolean running; //flag that tells the event loop to exit
	boolean gameStarted = false; //flag set once the INIT event has been handled
	private boolean keyEventsEnabled; //when false, key events are not dispatched
	private boolean idleEnabled; //flag that enables posting of idle events
	private boolean tickActive; //flag telling whether the periodic TICK timer is running
	private long idleDelay; //minimum interval between idle events
	private boolean repaintPending; //flag set when a repaint has been requested, so only one PAINT event is posted
	int clipX; //variables which define the clip rectangle
	int clipY;
	int clipWidth;
	int clipHeight;
	private int frameCount;
	private boolean[] keyDown=new boolean[16]; //tells us whether the key repeat timer of a key is active
	private boolean[] keyRepeat=new boolean[16]; //tells us whether key is supposed to repeat or not
	private long[] keyPeriod=new long[16]; //amount of time between key event postings
	private long[] keyNextTime=new long[16]; //time to post next key event
	private int[] keyArg=new int[16]; //arg passed with the key repeat event
	private EventQueue currentEvent=null; //tells us what the current event being processed is
	private boolean forceKeyRelease=false; //forces the next key repeat event to release its key
	private long tickInterval; //amount of time between two tick events
	private long nextTick; //time at which next tick event should be posted
	/**
	 * Incremented on entry to run() and decremented when the loop ends by clearing running; a
	 * value above 1 means run() was called again while an outer call is still looping.
	 */
	private int runDepth=0; //nesting depth of the event loop
	/**
	 * Set by the constructor, so getInstance and openResource refer to the most recently
	 * constructed Maglet.
	 */
	private static Maglet instance;
	//End Maglet global variables.
	
	//Event "args":
	private int currentPriority; //priority of the current event
	private long currentTimestamp; //timestamp of the current event
	
	/**
	 * Counts flushes, one for every PAINT event handled in run().
	 */
	private int frameCounter=0;
	private long lastFrame=0;
	
	private long lastPoll=0;		//time of last event poll
	private Thread gameThread;
	/**
	 * While true, run() sleeps in 100 ms steps and leaves queued events and timers untouched;
	 * pauseGame sets it and resumeGame clears it.
	 */
	public boolean paused=false;
	
	private static long lastRawTime=0; //last raw system time read
	private static long timeOffset=0; //offset subtracted from the system time

	// More Games-specific code //////////////////////////////////////////////////
	private boolean moreGamesEnabled;
	/**
	 * These three are filled in by readMoreGamesProperties at the end of initGame.
	 */
	private String moreGamesUrl;
	private String moreGamesInfo;
	private String moreGamesAltInfo;
	/////////////////////////////////////////////////////////////////////////////

	
	//getter method for canvas object:
	public static MagletCanvas getCanvas() {
		return instance.canvas;
	}
	
	//receive device event:
	public abstract boolean handleEvent(int event, int arg1, int arg2, Object arg3);
	
	//constructor:
	public Maglet() {
		// instance is assigned first, so getInstance returns this object from here on, including
		// during the scene constructors below.
		instance=this; //assign the static variable
		state=(byte)0;
		this.canvas=new MagletCanvas(); //setup canvas
		backBuffer=new Graphics2(canvas.getGraphics()); //setup backbuffer
		backBuffer.setColor(0); //clear whole screen first
		// Clears the whole screen to colour 0 so the first flush starts from a known image.
		backBuffer.fillRect(0,0,getWidth(),getHeight());
		// The pool has to exist before any postEvent; initGame posts the first event only from
		// startApp, which the platform calls after construction.
		EventQueue.initPool(totalSlots); //create the event queue
		soundScene=new SoundPromptScene(this);
		titleScene=new TitleScene();
	}
	
	public static Maglet getInstance() {
		return instance;
	}

	
	//advances the Maglet's internal state:
	private void advanceState() {
		// Each call moves state to the next resting value and sends event 4 to the scene it lands
		// on. Falling through, 0 goes 1→2 (title), 2 goes 3→4→5 (sound prompt) and 5 goes 6→7
		// (game). The values 1, 3, 4 and 6 are never left in state, and a call at 7 would set 8,
		// which matches no case.
		state++;
		switch(state) {
			case 1:
				state++;
			case 2:
				titleScene.invoke(4,-1,-1,null);
				break;
			case 3:
				state++;
			case 4:
				state++;
			case 5:
				soundScene.handleEvent(4,-1,-1,null); //tell promptsound api to begin
				break;
			case 6:
				state++;
			case 7:
				handleEvent(4,-1,-1,null);
				break;
		}
	}

	//internal method for dispatching events to the correct objects:
	public boolean dispatchEvent(int event, int arg1, int arg2, Object arg3) {
		// Only states 2, 5 and 7 route anywhere; in any other state the event is dropped and false
		// is returned. The title scene signals it is done by returning false, and the sound prompt
		// by getState() becoming nonzero. Either way the scene gets event 7, its reference is
		// nulled so it can be collected, and advanceState enters the next scene.
		boolean result=false;
		switch(state) {
			case 2:
				result=titleScene.invoke(event,arg1,arg2,arg3);
				if(!result) {
					titleScene.invoke(7,-1,-1,null);
					titleScene=null;
					System.gc();
					Thread.yield();
					advanceState();
				}
				break;
			case 5:
				result=soundScene.handleEvent(event,arg1,arg2,arg3);
				if(SoundPromptScene.getState()!=0) {
					soundScene.handleEvent(7,-1,-1,null); //tell promptsound to end
					soundScene=null;
					System.gc();
					Thread.yield();
					advanceState();
				}
				break;
			case 7:
				result=handleEvent(event,arg1,arg2,arg3);
				break;
		}
		return result;
	}
	
	//body of Maglet's event-loop:
	public void run() {
		// A nested call first queues a PAINT at priority 15 so the screen is redrawn, and it skips
		// showDisplay, which only the outermost call performs.
		if(++runDepth>1) {
			postEvent(1,-1,-1,backBuffer,15);
		}
		if(runDepth==1) //nested event loops don't need to call the below methods again:
			showDisplay();
		currentTimeMillis();
		long waittime=Long.MAX_VALUE;
		int lasteventtype=16;
		long lasttime=currentTimeMillis();
		lastPoll=currentTimeMillis();
		// running is reset to true here, so this loop ends only when event 7 is handled or another
		// write clears the flag.
		running=true;
		eventLoop:
		while(true) {
			if(running==false)
				break;
			// While paused the loop only sleeps; events posted meanwhile stay queued, and
			// pauseGame prunes them.
			if(paused) {
				try {
					Thread.sleep(100);
				}
				catch(InterruptedException e) {}
			}
			else {
				if(!EventQueue.isEmpty()) {
					while(!EventQueue.isEmpty()) {
						// Checking paused before each event lets a pause that arrives mid-drain
						// stop processing before the next event; continue eventLoop goes back to
						// the paused sleep.
						if(paused)
							continue eventLoop;
						currentEvent=EventQueue.pollBest(); //take the next event off the queue
						//handle encoding of key events:
						if((currentEvent.type==9) || (currentEvent.type==8) || (currentEvent.type==10)) {
							// For types 8, 9 and 10 the payload is replaced by the characters of
							// the key in arg1. Handlers therefore get the shared, '\0'-terminated
							// keyBuffer, which the next such event overwrites.
							currentEvent.payload=keyToChars(currentEvent.arg1);
						}
						lasteventtype=currentEvent.type; //remember the type of the last event
						currentPriority=currentEvent.priority;
						currentTimestamp=currentEvent.timestamp;

						// When keyEventsEnabled is false, types 8..10 skip dispatch but still reach the
						// bookkeeping switch below.
						if((!keyEventsEnabled) && (currentEvent.type==8 || currentEvent.type==9 || currentEvent.type==10)) { } else {
							if(currentEvent.type==1) {
								// A PAINT draws with the clip last set by requestRepaint (the full
								// screen) or by initGame (1×1).
								backBuffer.setClip(clipX,clipY,clipWidth,clipHeight);
							}
							try {
								// Until event 4 has been handled only event 4 is dispatched; other
								// events still go through the bookkeeping switch but no scene sees
								// them. Type 6 waits one second before it is dispatched.
								if((currentEvent.type == 4) || (gameStarted)) {
									if((currentEvent.type==6)) {
										try { Thread.sleep(1000); } catch(Exception e) {}
									}

									synchronized(stateLock) {
										// The first event 4 while state is 0 starts the scene
										// sequence instead of being dispatched; stateLock keeps
										// pauseGame and destroyApp from using state while it
										// changes.
										if((currentEvent.type == 4) && (Maglet.state==(byte)0)) {
											advanceState();
										} else {
											dispatchEvent(currentEvent.type,currentEvent.arg1,currentEvent.arg2,currentEvent.payload);
										}
									}
								}
							} 
							catch(Throwable ex) {
								ex.printStackTrace();
							}
						}
						// This per-type work runs after the handler; for PAINT that means
						// flushGraphics copies the clip region only once the scene has drawn into
						// backBuffer.
						switch(currentEvent.type) {
							case 1:
								canvas.flushGraphics(clipX,clipY,clipWidth,clipHeight); //draw backBuffer to canvas
								frameCounter++;
								synchronized(repaintLock) { //allow new posted PAINT events
									repaintPending=false;
								}
								break;
							case 2:
								// Event 2 comes from pollTimers. For a key that does not repeat,
								// or when forceKeyRelease is set, the key's timer is stopped and queued
								// event 2 entries for that key and argument are removed.
								if(forceKeyRelease || (!keyRepeat[currentEvent.arg1])) { //if the key does not repeat, or a release is pending, then force the key back up
									synchronized(timerLock) { //the below code gets executed atomically
										forceKeyRelease=false;
										keyDown[currentEvent.arg1]=false;
									}
									EventQueue.removeMatching(2,currentEvent.arg1,keyArg[currentEvent.arg1]);
								}
								break;
							case 4:
								requestRepaint();
								// gameStarted turns true only after event 4 has been dispatched or
								// has advanced the state, so pauseGame and destroyApp reach a
								// scene only once one has started.
								gameStarted = true; //allow other events to now pass through eventLoop
								break;
							case 5:
								synchronized(tickLock) {
									try {
										// Event 5 blocks the loop thread on tickLock until a
										// notify arrives; postEvent, requestRepaint and
										// setTickInterval all send one.
										tickLock.wait();
									}
									catch(InterruptedException e) {
									}
								}
								break;
							case 7:
								// Event 7 ends run() right after notifyDestroyed, and events still
								// queued are not processed.
								running=false; //stop event queue from running
								notifyDestroyed();
								return; //exit function immediately without evaluating any more events...
							case 17:
								onCustomEvent(); //post the user-defined event to the user
								break;
						}
						paintIfNeeded(); //paint the screen
						pollTimers();
					}
				}
				long newtime=currentTimeMillis();
				long timedelta=newtime-lasttime;
				lasttime=newtime;
				currentEvent=null; //stop getting event data from current queue event:
				if(EventQueue.isEmpty()) {
					// Idle event 16 is posted only once the queue has drained and idle events are
					// enabled: straight after any other event type, or after an idle event once
					// idleDelay ms have passed. With the initGame default idleDelay of 0, every
					// empty pass qualifies.
					if((idleEnabled) && ((lasteventtype!=16) || (timedelta>=idleDelay))) {
						postEvent(16,-1,-1,null,1);
					}
				}
				// paintIfNeeded, pollTimers and the wait share one tickLock block. A postEvent
				// from another thread therefore cannot send its notify between the empty check and
				// the wait and have it missed.
				synchronized(tickLock) {
					paintIfNeeded();

					// collect any currently pending timer events:
					waittime=pollTimers();

					if(EventQueue.isEmpty()) {
						// if we have no items on the event queue, wait for timers or newly posted events:
						try {
							// The loop waits for the nearer of the next timer deadline and, with
							// idle events on, idleDelay. A deadline already past (waittime ≤ 0)
							// skips the wait. With no timers active, waittime stays Long.MAX_VALUE
							// and the thread sleeps until notified.
							if((idleEnabled) && (idleDelay<waittime)) // do not wait longer than the idle event delay
								waittime=idleDelay;
							if(waittime>0) {
								tickLock.wait(waittime);
							}
						}
						catch(InterruptedException e) {
						}
					}
				}
			}
		}
		runDepth--;
	}
	
	private void paintIfNeeded() {
		// Posts a PAINT at priority 15 carrying backBuffer whenever repaintPending is set. The
		// flag is cleared only when a PAINT is handled in run(), so every call until then posts
		// one.
		boolean shouldRepaint=false;
		synchronized(repaintLock) { //atomic section to see whether repaint is pending
			shouldRepaint=repaintPending;
		}
		if(shouldRepaint) {
			postEvent(1,-1,-1,backBuffer,15);
		}
	}
	
	//does the work of polling for key repeat events and tick events:
	private long pollTimers() {
		// For each active key timer and for TICK, timeLeft is the time left until the deadline
		// (next + period − now). At or below zero the event is posted and the next time is moved
		// back by the overshoot, which keeps the phase. Example: period 100, next 1000, now 1130
		// gives −30, next becomes 1100, and it is due again at 1200. A repeating key needs
		// keyPeriod above 0, since it is the divisor. The smallest time left, possibly negative,
		// sizes the loop's wait.
		long waittime=Long.MAX_VALUE;
		for(int i=0;i<16;i++) { //fire off key repeat events...
			if(keyDown[i]) {
				long timeLeft=keyNextTime[i]+keyPeriod[i]-currentTimeMillis();
				if(timeLeft<=0) {
					postEvent(2,i,keyArg[i],null,1);
					if(keyRepeat[i])
						keyNextTime[i]=currentTimeMillis()+timeLeft%keyPeriod[i];
					else
						keyNextTime[i]=Long.MAX_VALUE;
				}
				if(timeLeft<waittime)
					waittime=timeLeft;
			}
		}
		if(tickActive) {
			long timeLeft=nextTick+tickInterval-currentTimeMillis();
			if(timeLeft<=0) {
				postEvent(3,-1,-1,null,1);
				nextTick=currentTimeMillis()+timeLeft%tickInterval;
			}
			if(timeLeft<waittime)
				waittime=timeLeft;
		}
		return waittime; //return the next time at which a timer event is fired.
	}
	
	//methods for setting up game features:
	public final void setTickInterval(long interval) {
		// Negative intervals throw and 0 stops TICK events. A positive interval puts nextTick one
		// interval in the past, so the next pollTimers finds the deadline reached and posts TICK
		// (3) at once.
		if(interval<0) {
			throw new IllegalArgumentException("Invalid TICK event interval.");	
		}
		if(interval==0) {
			stopTick();
		}
		else {
			tickInterval=interval;
			nextTick=currentTimeMillis()-tickInterval;
			tickActive=true;
			synchronized(tickLock) {
				tickLock.notify(); //wake the event loop so the new interval takes effect
			}
		}
	}
	public final void stopTick() {
		tickActive=false;
		// Clearing tickActive stops new TICKs, and removeType(3) drops those already queued.
		EventQueue.removeType(3);
	}

	//event-posting function:
	public void postEvent(int type, int arg1, int arg2, Object arg3, int priority) { //post an EventQueue event onto the back of the eventQueue
		// type indexes eventSlots, so it must be 0..37 or this throws
		// ArrayIndexOutOfBoundsException before anything is queued; notifyAll wakes both the idle
		// wait and an event-5 wait.
		EventQueue.add(type,arg1,arg2,arg3,priority,eventSlots[type]);
		synchronized(tickLock) { //wake the event loop so it responds immediately to incoming events
			tickLock.notifyAll();
		}
	}
	
	//repaint method:
	public void requestRepaint() {
		synchronized(repaintLock) { //only one repaint may be posted onto Maglet eventQueue at a time
			// Every repaint resets the clip to the full canvas, whatever clip was set before.
			clipX=0;
			clipY=0;
			clipWidth=getWidth();
			clipHeight=getHeight();
			repaintPending=true;
		}
		synchronized(tickLock) { //unconditionally wake any waiting thread:
			tickLock.notify();
		}
	}
	
	//canvas-wrapper functions:
	public int getWidth() {
		return canvas.getScreenWidth();
	}
	
	public int getHeight() {
		return canvas.getScreenHeight();
	}
	
	public int getGameAction(int keyCode) {
		return canvas.getGameAction(keyCode);
	}
	
	
	//resource opener:
	public static InputStream openResource(String path) {
		// The path is resolved against the concrete game class: a leading '/' names the jar root,
		// and Class.getResourceAsStream returns null for a missing resource.
		return getInstance().getClass().getResourceAsStream(path);
	}

	
	//initialize the game:
	protected final void initGame() {
		// initDone guards this in both callers, so it runs once per MIDlet. The INIT event is
		// queued before onInit runs and before the loop thread exists. The clip stays 1×1 until
		// the first requestRepaint.
		repaintPending = false;

		//initialize the variables used for setting up the clip rect:
		clipX=0;
		clipY=0;
		clipWidth=1;
		clipHeight=1;
		
		keyEventsEnabled=true;
			
		//initialize global settings:
		idleEnabled=false;
		idleDelay=0;
		
		//initialize event queue:
		frameCount=0;
		tickActive=false;
		tickInterval=83;
		nextTick=currentTimeMillis()-tickInterval;	//make sure we have a TICK event at start
		
		postEvent(4, -1, -1, null, 15); // queue INIT event - handled in run()

		//start game thread (if we aren't already running):
		onInit(); //game initialization
		// The thread is created at most once.
		if(gameThread == null) {
			gameThread=new Thread(this);
			gameThread.start();
		}
		readMoreGamesProperties();
		initDone=true;
	}
	
	//MIDlet solicits game's GUI:
	protected final void startApp() {
		// The platform calls startApp at first start and again after each pause; the first call
		// initialises and later ones resume.
		if(!initDone)
			initGame();
		else
			resumeGame();
	}
	
	//show the game its LCDUI display:
	private void showDisplay() {
		Display.getDisplay(this).setCurrent(canvas);
	}
	
	//MIDlet wants our user interface:
	protected final void pauseApp() {
		pauseGame();
	}

	//code that pauses our game:
	public final void pauseGame() {
		// Before event 4 has been handled there is no scene to tell, so only the flag is set.
		if(!gameStarted) {
			paused=true;
			return;
		}
		com.ralvidor.sound.SoundManager.lockPlayback();
		synchronized(stateLock) {
			// A second pause while already paused returns here, after playback has already been
			// locked above.
			if(paused)
				return; //we are already handling a pause event, just ignore this one...
			switch(state) {
				case 2:
					titleScene.invoke(5,15,-1,null);
					paused=true;
					break;
				case 5:
					soundScene.handleEvent(5,15,-1,null);
					paused=true;
					break;
				case 7:
					handleEvent(5,15,-1,null);
					paused=true;
					break;
			}
		}
		// The queue is cut down to type 19 events, but a pending event 4 or 7 is re-posted at
		// priority 15 so startup or shutdown still happens after the pause.
		boolean initPresent = EventQueue.contains(4);
		boolean exitPresent = EventQueue.contains(7);
		EventQueue.keepOnlyType(19);
		if(initPresent)
			postEvent(4,-1,-1,null,15);
		if(exitPresent)
			postEvent(7,-1,-1,null,15);
	}

	//code that rebirths our game:
	public final void resumeGame() {
		// Ignored unless paused. Before the game has started it only clears the flag and runs
		// initGame if that never finished. Afterwards it posts event 6 with arg 15, which run()
		// holds for one second before dispatching it to the current scene.
		if(!paused)
			return; //we cannot resume from a non-paused state...
		com.ralvidor.sound.SoundManager.unlockPlayback();
		if(!gameStarted) {
			paused=false;
			if(!initDone)
				initGame();
		} else {
			paused=false;
			postEvent(6,15,-1,null,15);
		}
	}

	//MIDlet pulls our user interface:
	protected final void destroyApp(boolean unconditional) {
		// Ignored until the game has started. After that the sound prompt gets event 7 if it is
		// current; in any other state, including the title, event 7 goes to the subclass's
		// handleEvent.
		if(!gameStarted)
			return; //reject destroy event if game events have not started
		synchronized(stateLock) {
			if(state==(byte)5)
				soundScene.handleEvent(7,-1,-1,null);
			else
				handleEvent(7,-1,-1,null);
		}
	}

	
	//returns the current time in milliseconds, minus the accumulated time offset
	public static long currentTimeMillis() {
		long now=System.currentTimeMillis(); //get current time from calling system
		
		if((lastRawTime!=0) && (now-lastRawTime>0))
			timeOffset+=0;
		
		lastRawTime=now; //remember time so we can test the next time this function is called
		
		return now-timeOffset;
	}
	
	
	
	//callbacks and functions for user-defined events:

	public void onCustomEvent() {
		//By default, do nothing
	}
	
	public void onInit() {
		//By default, do nothing
	}



	// More Games-specific code //////////////////////////////////////////////////

	//*************************************************************************
	// METHOD:      readMoreGamesProperties
	// DESCRIPTION: private function used to read our More Games JAD attributes
	//              at launch
	//*************************************************************************
	private void readMoreGamesProperties() {
		try {
			// getAppProperty returns null for an absent attribute, so toUpperCase throws and the
			// catch leaves the flag false; "true" in any letter case enables it.
			if (getAppProperty("X-Ralvidor-MoreGames-Enabled").toUpperCase().equals("TRUE"))
				moreGamesEnabled = true;
		}
		catch (Exception e) {
			moreGamesEnabled = false;
		}
		moreGamesUrl = getAppProperty("X-Ralvidor-MoreGames-URL");
		moreGamesInfo = getAppProperty("X-Ralvidor-MoreGames-URLInfo");
		// Absent info texts fall back to the built-in messages, while moreGamesUrl has no fallback
		// and stays null.
		if (moreGamesInfo == null)
			moreGamesInfo = "Would you like to launch your phone's web browser to find more games? This will exit/suspend your current game.";
		moreGamesAltInfo = getAppProperty("X-Ralvidor-MoreGames-AltInfo");
		if (moreGamesAltInfo == null)
			moreGamesAltInfo = "Your device is unable to launch your phone's web browser. Please visit your carrier's games section to browse for more games.";
	}



	/////////////////////////////////////////////////////////////////////////////



	private static char[] keyBuffer=new char[10];

	//returns the characters printed on a phone keypad key, terminated by '\0':
	private char[] keyToChars(int keyCode) {
		// Uppercase ASCII letters are first shifted by 0x20 to lowercase. The first switch writes
		// the letters for the key, the second appends its digit, and '\0' ends the list. For
		// example, KEY_NUM2 gives 'a','b','c','2','\0', KEY_POUND gives '#',' ','\0', and an
		// unlisted code gives only '\0'. KEY_NUM1 uses 7 of the 10 chars, and the same static
		// buffer is returned every time.
		int idx = 0;
		if((keyCode>='A') && (keyCode<='Z'))
			keyCode+=0x20; //map to lower case

		switch(keyCode) {
			case KeyMappedCanvas.KEY_POUND:
				keyBuffer[idx++]='#';
				keyBuffer[idx++]=' ';
				break;
			case KeyMappedCanvas.KEY_STAR:
				keyBuffer[idx++]='*';
				break;
			case KeyMappedCanvas.KEY_NUM1:
				keyBuffer[idx++]='.';
				keyBuffer[idx++]=',';
				keyBuffer[idx++]='@';
				keyBuffer[idx++]='_';
				keyBuffer[idx++]='-';
				break;
			case KeyMappedCanvas.KEY_NUM2:
				keyBuffer[idx++]='a';
				keyBuffer[idx++]='b';
				keyBuffer[idx++]='c';
				break;
			case KeyMappedCanvas.KEY_NUM3:
				keyBuffer[idx++]='d';
				keyBuffer[idx++]='e';
				keyBuffer[idx++]='f';
				break;
			case KeyMappedCanvas.KEY_NUM4:
				keyBuffer[idx++]='g';
				keyBuffer[idx++]='h';
				keyBuffer[idx++]='i';
				break;
			case KeyMappedCanvas.KEY_NUM5:
				keyBuffer[idx++]='j';
				keyBuffer[idx++]='k';
				keyBuffer[idx++]='l';
				break;
			case KeyMappedCanvas.KEY_NUM6:
				keyBuffer[idx++]='m';
				keyBuffer[idx++]='n';
				keyBuffer[idx++]='o';
				break;
			case KeyMappedCanvas.KEY_NUM7:
				keyBuffer[idx++]='p';
				keyBuffer[idx++]='q';
				keyBuffer[idx++]='r';
				keyBuffer[idx++]='s';
				break;
			case KeyMappedCanvas.KEY_NUM8:
				keyBuffer[idx++]='t';
				keyBuffer[idx++]='u';
				keyBuffer[idx++]='v';
				break;
			case KeyMappedCanvas.KEY_NUM9:
				keyBuffer[idx++]='w';
				keyBuffer[idx++]='x';
				keyBuffer[idx++]='y';
				keyBuffer[idx++]='z';
				break;
		}

		switch(keyCode) {
			case KeyMappedCanvas.KEY_NUM0:
				keyBuffer[idx++]='0';
				break;
			case KeyMappedCanvas.KEY_NUM1:
				keyBuffer[idx++]='1';
				break;
			case KeyMappedCanvas.KEY_NUM2:
				keyBuffer[idx++]='2';
				break;
			case KeyMappedCanvas.KEY_NUM3:
				keyBuffer[idx++]='3';
				break;
			case KeyMappedCanvas.KEY_NUM4:
				keyBuffer[idx++]='4';
				break;
			case KeyMappedCanvas.KEY_NUM5:
				keyBuffer[idx++]='5';
				break;
			case KeyMappedCanvas.KEY_NUM6:
				keyBuffer[idx++]='6';
				break;
			case KeyMappedCanvas.KEY_NUM7:
				keyBuffer[idx++]='7';
				break;
			case KeyMappedCanvas.KEY_NUM8:
				keyBuffer[idx++]='8';
				break;
			case KeyMappedCanvas.KEY_NUM9:
				keyBuffer[idx++]='9';
				break;
		}

		keyBuffer[idx]='\0';
		return keyBuffer;
	}

}
