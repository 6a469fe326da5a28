/*
 * Drives the main menu through simulated key presses and, by reflection, the canvas's pointer
 * callbacks, with one game started to the menu for the whole class. After each test, backToMenu
 * presses SOFT_LEFT until the main panel is on top again and waits for its transition to end, so
 * every test starts from the menu. choose moves the selection down to an item and fires it. The
 * tests then check which layer came up, and the record set, volume and settings fields it changed.
 */
package com.ralvidor;

import static com.ralvidor.GameHost.*;
import static org.junit.Assert.*;

import com.ralvidor.level.MenuScene;
import com.ralvidor.maglet.Maglet;
import com.ralvidor.maglet.MagletCanvas;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest
{
  private static RalvidorGame game;

  @BeforeClass
  public static void toMenu() throws Exception
  {
    game = startToMenu();
  }

  @After
  public void backToMenu() throws Exception
  {
    while (topLayer() != game.mainPanel)
      press(SOFT_LEFT);
    waitFor(() -> topLayer() == game.mainPanel && !game.mainPanel.isTransitioning());
  }

  /**
   * Presses DOWN until the wanted id is selected, so an id that is not on the menu never ends the
   * loop; the fixed sleep gives the chosen item time to act before the caller checks.
   */
  static void choose(int id) throws Exception
  {
    while (game.mainPanel.selectedId != id)
      press(DOWN);
    press(FIRE);
    Thread.sleep(600);
  }

  @Test
  public void playOpensLevelSelectionOfEitherRecordSet() throws Exception
  {
    choose(MenuScene.PLAY);
    assertSame(game.levelSelector, topLayer());
    assertEquals(0, game.recordSet);
    press(SOFT_LEFT);
    waitFor(() -> topLayer() == game.mainPanel);
    choose(MenuScene.PLAY_TIMED);
    assertSame(game.levelSelector, topLayer());
    assertEquals(1, game.recordSet);
  }

  @Test
  public void soundItemTogglesItsLabelAndVolume() throws Exception
  {
    int label = game.getSoundMenuLabel();
    choose(label);
    // Choosing the sound item relabels it, and the selection follows the new label: 49 becomes 50
    // and 50 becomes 49.
    assertEquals(label == 49 ? 50 : 49, game.mainPanel.selectedId);
    // A label of 49 before the choice means the volume ends at 0.
    assertEquals(label == 49, game.volume == 0);
  }

  @Test
  public void secondSettingCyclesAndItsFirstSaveSurvivesReload() throws Exception
  {
    while (game.getVibrationLabel() != 57)  // the low bit alone
      choose(game.getVibrationLabel());
    game.recordStore = new SaveSlot("settings");  // an empty store: settings are record 2
    choose(57);
    assertEquals(59, game.getVibrationLabel());  // goes on to both bits
    int flags = game.vibrationFlags;
    assertEquals(game.getVibrationLabel(), game.mainPanel.selectedId);
    game.vibrationFlags = 3;
    // Setting 3 first shows that loadSettings really rereads the saved flags rather than keeping
    // the field.
    game.loadSettings();
    assertEquals(flags, game.vibrationFlags);
    assertNull(game.recordStore.readRecord(0));
    assertNull(game.recordStore.readRecord(1));
    game.vibrationFlags = 3;  // both bits: a label of its own, and the next choice keeps the high bit
    assertEquals(59, game.getVibrationLabel());
    // From both bits the cycle runs 59, 58, 57.
    game.cycleVibration();
    assertEquals(58, game.getVibrationLabel());
    game.cycleVibration();
    assertEquals(57, game.getVibrationLabel());
  }

  @Test
  public void helpScrollsPageByPageAndBackReturns() throws Exception
  {
    choose(MenuScene.HELP);
    assertSame(game.textPanel, topLayer());
    assertFalse(game.textPanel.isAtEnd());
    press(FIRE);
    assertTrue(game.textPanel.scrollPos > 0);
    press(SOFT_LEFT);
    waitFor(() -> topLayer() == game.mainPanel);
  }

  @Test
  public void aboutShowsTheJadVersion() throws Exception
  {
    choose(MenuScene.ABOUT);
    String text = new String(game.textPanel.bodyText, game.textPanel.textOffset, game.textPanel.textLength);
    assertTrue(text, text.contains("Version 1.0.0"));
  }

  // the host's pointer callbacks on the canvas, which are protected
  static void pointer(String what, int x, int y) throws Exception
  {
    // The name is built from what, so "Pressed", "Dragged" and "Released" reach pointerPressed,
    // pointerDragged and pointerReleased.
    Method m = MagletCanvas.class.getDeclaredMethod("pointer" + what, int.class, int.class);
    m.setAccessible(true);
    m.invoke(Maglet.getCanvas(), x, y);
  }

  @Test
  public void pointerPressAndReleaseFireAndDragStepsEvery16Pixels() throws Exception
  {
    while (game.mainPanel.selectedId != MenuScene.PLAY)
      press(UP);
    pointer("Pressed", 80, 100);
    // Steps are counted from where the last one landed: 40 pixels down gives two steps of 16,
    // leaving the anchor at 132.
    pointer("Dragged", 80, 140);  // two steps down
    waitFor(() -> game.mainPanel.selectedId == MenuScene.FISH_TANK);
    pointer("Dragged", 80, 120);  // less than a step back
    // 120 is only 12 short of 132, but 116 is a full 16 back, so one step up, to PLAY_TIMED.
    pointer("Dragged", 80, 116);  // one step back
    waitFor(() -> game.mainPanel.selectedId == MenuScene.PLAY_TIMED);
    pointer("Released", 80, 116);
    waitFor(() -> topLayer() == game.levelSelector);
    // Releasing fires PLAY_TIMED, which opens the level selector on record set 1.
    assertEquals(1, game.recordSet);
  }
}
