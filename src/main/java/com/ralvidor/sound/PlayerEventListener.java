/*
 * Listener that SoundManager attaches to its players; it ignores every event.
 */
package com.ralvidor.sound;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

class PlayerEventListener implements PlayerListener {

    public void playerUpdate(Player p, String str, Object obj) {
	}

    }
