/*
 * Builds and runs the main menu. Two loading steps fetch the title art and start a random track.
 * onShow opens mainPanel with eight options, and onOptionSelected sends each chosen id to a
 * RalvidorGame call, a game mode change or the level selector. The sound and vibration entries are
 * labels supplied by game that change when their setting is cycled, so their slots in items are
 * rewritten after each cycle.
 */
package com.ralvidor.level;

import com.ralvidor.Assets;
import com.ralvidor.Dialog;
import com.ralvidor.RalvidorGame;
import com.ralvidor.gfx.GameImage;
import com.ralvidor.gfx.Graphics2;
import com.ralvidor.pykegame.Layer;

/**
 * The main menu (game mode 4): the title art over the tile background and the rising bubbles,
 * and the menu in game.mainPanel. Every item hands on to what RalvidorGame already offers.
 */
public class MenuScene extends Layer
{
  /**
   * Option ids shown in mainPanel; a level's record set is taken as id - PLAY.
   */
  public static final int PLAY = 61, PLAY_TIMED = 62, FISH_TANK = 63, HELP = 64, ABOUT = 65, EXIT = 66;
  public static final int HELP_TEXT = 67, EXIT_QUESTION = 68, YES = 42;
  /**
   * Slots of items that hold the changing sound and vibration labels.
   */
  public static final int SOUND_ITEM = 3, SETTING_ITEM = 4;

  public GameImage titleArt;
  public int[] items = new int[8];

  public MenuScene(RalvidorGame game)
  {
    super(game);
  }

  public int getItemCount()
  {
    return 2;
  }

  public void handleItem(int i)
  {
    switch (i)
    {
      case 0:
        titleArt = RalvidorGame.loadImage(Assets.titleImage);
        break;
      case 1:
        game.playRandomTrack();
        break;
    }
  }

  public void onShow()
  {
    showMenu(PLAY);
  }

  public void destroy()
  {
    // Stops the menu music when the scene goes, so a level starts without it.
    game.stopSound();
  }

  public void showMenu(int selection)
  {
    items[0] = PLAY;
    items[1] = PLAY_TIMED;
    items[2] = FISH_TANK;
    items[SOUND_ITEM] = game.getSoundMenuLabel();
    items[SETTING_ITEM] = game.getVibrationLabel();
    items[5] = HELP;
    items[6] = ABOUT;
    items[7] = EXIT;
    game.mainPanel.setText(game.menuFont, (String) null);
    game.mainPanel.setText(game.menuFont, null, 0, 0);
    // Eight options, with selection highlighted; closeOnSelect off keeps the panel open after a
    // choice.
    game.mainPanel.setOptions(items, 0, items.length, selection, EXIT, items.length, false);
    game.mainPanel.closeOnSelect = false;
    game.mainPanel.fitToContent(false);
    game.mainPanel.startTransition(Dialog.TRANSITION_SLIDE, 500, 0, 0, true);
    game.mainPanel.open(this);
  }

  public void paintUnder(Graphics2 g)
  {
    if (titleArt != null)
      titleArt.draw(g, (game.getCanvasWidth() - titleArt.getWidth()) / 2, 4);
  }

  public boolean update(int dt)
  {
    return game.updateBubbles(dt);
  }

  // an option of one of the menu's dialogs was chosen
  public void onOptionSelected(Dialog d, int key, int code, int id)
  {
    if (d == game.textPanel)
    {
      // For answers from textPanel, only YES closes everything; any other id is ignored here.
      if (id == YES)
        game.closeAll();
      return;
    }
    switch (id)
    {
      case PLAY:
      case PLAY_TIMED:
        // PLAY gives record set 0 and PLAY_TIMED gives set 1, then the level selector opens.
        game.recordSet = id - PLAY;
        game.levelSelector.open(this);
        break;
      case FISH_TANK:
        game.setGameMode(5);
        break;
      // 49 and 50, and 57 to 59, are the labels the sound and vibration items can carry. Each
      // cycles its setting and then takes the new label.
      case 49:
      case 50:
        game.cycleVolume();
        items[SOUND_ITEM] = game.getSoundMenuLabel();
        break;
      case 57:
      case 58:
      case 59:
        game.cycleVibration();
        items[SETTING_ITEM] = game.getVibrationLabel();
        break;
      case HELP:
        game.showStringById(HELP_TEXT, this, HELP);
        break;
      case ABOUT:
        game.showStringById(0, this, ABOUT);
        break;
      case EXIT:
        game.textPanel.setText(game.menuFont, (String) null);
        game.askStringId(EXIT_QUESTION, this);
        break;
    }
    // Runs after every option from mainPanel, relabelled ones included.
    game.mainPanel.updateSelectedId();
  }
}
