/*
 * A full-screen GameCanvas that turns raw key codes into game actions. getGameAction checks three
 * special codes first, then in numeric mode maps keypad digits to directions and fire itself.
 * Every other key goes to GameCanvas.
 */
package com.ralvidor.gfx.input;

import javax.microedition.lcdui.game.GameCanvas;

public class KeyMappedCanvas extends GameCanvas {

	private String softKeyLeft = " ";
	private String softKeyRight = " ";
	private boolean debugFlag = false;
	private boolean numericMode = true;

	public KeyMappedCanvas() {
		super (false);
		setFullScreenMode (true);
	}

	public int getGameAction (int keyCode) {
		int gameAction = 0;
		// soft keys and the clear key map to custom action codes
		if (keyCode == -6) {
			gameAction = 30;
		}
		if (keyCode == -7) {
			gameAction = 31;
		}

		if (keyCode == -11) {
			gameAction = 29;
		}


		// With numericMode off, digit, star and pound keys skip both branches and yield 0.
		if (gameAction == 0 && (numericMode || (keyCode < KEY_NUM0 || keyCode > KEY_NUM9) && keyCode != KEY_STAR && keyCode != KEY_POUND)) {

			// Digits other than 2, 4, 5, 6 and 8 match no case and return 0. Star and pound return
			// their own key codes.
			if (numericMode && (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 || keyCode == KEY_STAR || keyCode == KEY_POUND)) {
				switch (keyCode) {
					case KEY_NUM2:
						gameAction = UP;
						break;
					case KEY_NUM8:
						gameAction = DOWN;
						break;
					case KEY_NUM4:
						gameAction = LEFT;
						break;
					case KEY_NUM6:
						gameAction = RIGHT;
						break;
					case KEY_NUM5:
						gameAction = FIRE;
						break;
					case KEY_STAR:
						gameAction = KEY_STAR;
						break;
					case KEY_POUND:
						gameAction = KEY_POUND;
						break;

				}
			}
			else {
				try {
					gameAction = super.getGameAction (keyCode);
				}
				catch (IllegalArgumentException e) {
					gameAction = 0;
				}
			}
		}

		return (gameAction);
	}

	public int getScreenWidth() {
		return (getWidth());
	}

	public int getScreenHeight() {
		return (getHeight());
	}
}
