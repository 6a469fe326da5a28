/*
 * Plays sounds through a single MIDP Player held in static tables. initialize sizes the tables of
 * resource names and MIME types, and load claims a free slot and prefetches a player for it.
 * play, stopPlayback, pausePlayback and resumePlayback move state between loaded, playing and
 * paused. The one player is reused when it already holds the requested sound and is rebuilt from
 * the resource bytes otherwise. Between lockPlayback and unlockPlayback, a pause becomes a full
 * stop and playback later restarts from the beginning.
 */
package com.ralvidor.sound;

import com.ralvidor.maglet.Maglet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager {

    private static String[] sounds;
    private static String[] mimeTypes;
    
    /**
     * players, playerSoundIds and playerStarts are parallel arrays of length one. playerSoundIds holds the sound
     * id loaded in each player, or -1 when empty, and playerStarts counts its starts.
     */
    private static int capacity;
    private static Player[] players;
    private static PlayerListener listener = new PlayerEventListener();
    private static int[] playerSoundIds;
    private static int[] playerStarts;

    /**
     * volatile, so every thread reads the latest state. STATE_PLAYING_PAUSED marks a stopped sound
     * that resume starts again.
     */
    private static volatile int state;
    private static boolean enabled;
    
    private static int currentId = -1;
    private static int volume;
	private static int loopCount;

    private static final int STATE_NONE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_LOADED = 2;
    private static final int STATE_PLAYING_PAUSED = 5;
    private static final int STATE_PLAYING = 4;

    /**
     * suspended is true between lockPlayback and unlockPlayback. resumeAfterLock records that a
     * pause during that time must replay the sound from the start.
     */
    private static boolean suspended = false;

    private static boolean pendingStop = false;
    private static boolean resumeAfterLock = false;

    private static InputStream getResourceAsStream(String resource) {
    	return (Maglet.openResource(resource));
	    }
    
    
    private static final void initPlayers() {
    	players = new Player[1];
	    playerSoundIds = new int[1];
	    playerStarts = new int[1];
	    for (int i = 0; i < 1; i++) {
		playerSoundIds[i] = -1;
		}
	    }

    
    private static final void createPlayer(int id) {
	byte[] bytes = null;
	try {
	    bytes = readBytes(sounds[id]);
	    }
	catch (Throwable e) {
	    System.out.println("Exception in initPlayers: "+e);
	    }
	try {
	    for (int i = 0; i < 1; i++) {
		// Only an empty slot is filled. If the slot already holds another sound, no player is made
		// here, and startPlayer builds one when this id is played.
		if (players[i] == null) {
		    players[i] = Manager.createPlayer(new ByteArrayInputStream(bytes), mimeTypes[id]);
		    players[i].realize();
		    players[i].prefetch();
		    playerSoundIds[i] = id;
		    break;
		    }
		}
	    }
	catch (Throwable e) {
	    }
	}

    private static final void startPlayer(int id, int loops, int volume) {
	int slot = 0;
	byte[] bytes = null;
	for (int i = 0; i < 1; i++) {
	    // slot is the slot with the fewest starts, which gets replaced when no slot holds id;
	    // with one slot it is always 0.
	    if (playerStarts[i] < playerStarts[slot]) {
		slot = i;
		}
	    // A player already holding the sound only needs its volume and loop count set before
	    // starting, and after a stop during the lock a rewind. Returning skips the rebuild below.
	    if (id == playerSoundIds[i]) {
		try {
		    if (resumeAfterLock)
			players[i].setMediaTime(0);
		    ((VolumeControl)players[i].getControl("VolumeControl")).setLevel(volume);
		    players[i].setLoopCount(loops);
		    players[slot].addPlayerListener(listener);
		    players[i].start();
		    playerStarts[i]++;
		    return;
		    }
		catch (Throwable e) {
		    System.out.println("Exception in playing: "+e);
		    }
		}
	    }
	try {
	    bytes = readBytes(sounds[id]);
	    }
	catch (Throwable e) {
	    System.out.println("Exception in play(): "+e);
	    }
	try {
	    // The replaced player is deallocated, closed and cleared first, so a failed rebuild leaves
	    // the slot null.
	    players[slot].deallocate();
	    players[slot].close();
	    }
	catch (Throwable e) {
	    System.out.println("Exception in play (close): = "+e);
	    }
	players[slot] = null;
	try {
	    players[slot] = Manager.createPlayer(new ByteArrayInputStream(bytes), mimeTypes[id]);
	    players[slot].realize();
	    players[slot].prefetch();
	    ((VolumeControl)players[slot].getControl("VolumeControl")).setLevel(volume);
	    players[slot].setLoopCount(loops);
	    playerSoundIds[slot] = id;
	    playerStarts[slot] = 1;
	    players[slot].addPlayerListener(listener);
	    players[slot].start();
	    }
	catch (Throwable e) {
	    System.out.println("Exception in play part 2: = "+e);
	    }
	}

    private static final void stopPlayer(int id) {
	for (int i = 0; i < 1; i++) {
	    if (id == playerSoundIds[i]) {
		try {
		    players[i].stop();
		    }
		catch (Throwable e) {
		System.out.println("Exception in stop(): "+e);
		   }
		break;
		}
	    }
	}

    private static final void releasePlayer(int id) {
	try {
	    // Clearing the name frees this id for a later load.
	    sounds[id] = null;
	    mimeTypes[id] = null;
	    }
	catch (Throwable e) {
	    }
	for (int i = 0; i < 1; i++) {
	    if (id == playerSoundIds[i]) {
		try {
		    players[i].deallocate();
		    players[i].close();
		    }
		catch (Throwable e) {
		   }
		players[i] = null;
		playerSoundIds[i] = -1;
		playerStarts[i] = 0;
		break;
		}
	    }
	}

    
    private static final void stopCurrent() {
	stopPlayer(currentId);
	}

    private static final void resume() {
	startPlayer(currentId, loopCount, volume);
	}

    public static final void initialize(int capacity) {
		if (state == STATE_NONE) {
		    SoundManager.capacity = capacity;
		    sounds = new String[capacity];
		    mimeTypes = new String[capacity];
		    initPlayers();
		    state = STATE_INITIALIZED;
		    }
		}

	    public static final int load(String resourceName) {
		// Before initialize, or while a sound is playing or paused, load returns -1 without
		// claiming a slot.
		if (state == STATE_INITIALIZED || state == STATE_LOADED) {
		    state = STATE_INITIALIZED;
		    int id = -1;
		    for (int i = 0; i < capacity; i++) {
				if (sounds[i] == null) {
					sounds[i] = resourceName;
					// The MIME type is chosen by substring, so a name containing neither extension
					// leaves it null.
					if (resourceName.indexOf(".mid") != -1) {
					    mimeTypes[i] = "audio/midi";
					    }
					else if (resourceName.indexOf(".wav") != -1) {
					    mimeTypes[i] = "audio/x-wav";
					    }
					id = i;
					break;
					}
				}
				createPlayer(id);
				state = STATE_LOADED;
				return id;
				}
				return -1;
				}

    public static final void play(int id, int loops, int level) {
		// Any current sound stops first, even when sound is disabled and nothing new starts.
		stopPlayback();
		if (state == STATE_LOADED && enabled) {
		    currentId = id;
		    loopCount = loops;
		    volume = level;
		    startPlayer(id, loops, level);
		    state = STATE_PLAYING;
		    }
	    }

    public static final void stopPlayback() {
		if (state == STATE_PLAYING || state == STATE_PLAYING_PAUSED) {
		    stopPlayer(currentId);
		    state = STATE_LOADED;
		    }
			    }

    public static final void pausePlayback() {
		if (state == STATE_PLAYING) {
		    // While suspended, the sound is stopped outright, and the next resumePlayback replays
		    // it from the start.
		    if (suspended) {
			// stop now and restart from the beginning once playback resumes
			pendingStop = true;
			stopPlayback();
			resumeAfterLock = true;
			}
		    else {

			stopCurrent();
			state = STATE_PLAYING_PAUSED;
			}
		    }
	    }

    public static final void resumePlayback() {
		if (state == STATE_LOADED && enabled && !suspended) {
		    // After a stop during suspension the state is loaded, so play restarts the remembered
		    // sound with its loop count and volume.
		    if (resumeAfterLock) {
			play(currentId, loopCount, volume);
			resumeAfterLock = false;
			return;
			}
		    }
		if (state == STATE_PLAYING_PAUSED && enabled) {
		    resume();
		    state = STATE_PLAYING;
		    }
	    }

    public static final void release(int id) {
		if (state != STATE_NONE) {
		    if (id == currentId) {
			stopPlayback();
			}
		    releasePlayer(id);
			    }
	    }


    public static final void setEnabled(boolean enabled) {
		SoundManager.enabled = enabled;
		}

    public static final boolean isEnabled() { return enabled; }

    private static final byte[] readBytes(String soundName) {
	try {
	    InputStream in = getResourceAsStream(soundName);
	    // The stream is read to its end, since available() and a single read may give less.
	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    byte[] buffer = new byte[1024];
	    int count;
	    while ((count = in.read(buffer)) > 0)
		bytes.write(buffer, 0, count);
	    in.close();
	    return bytes.toByteArray();
	    }
	catch (IOException e) {
	    return null;
	    }
	}

    public static final void lockPlayback() {
		suspended = true;
		}

    public static final void unlockPlayback() {
		suspended = false;
		// stopPlayback acts only when playing or paused, so this does nothing unless a sound
		// started during the suspension.
		if (pendingStop) {
		    stopPlayback();
		    pendingStop = false;
		    }
	    }

    	
	}
