/*
 * Checks the fish tank (game mode 5, a LevelMenu) through key presses, plus the fish-unlock rules
 * of LevelRecords. One game runs for the whole class. openTank enters the tank from the main menu,
 * and backToMainMenu, run after each test, backs out to mode 4 so the next test starts from the
 * menu.
 */
package com.ralvidor;

import static com.ralvidor.GameHost.*;
import static org.junit.Assert.*;

import com.ralvidor.level.LevelMenu;
import com.ralvidor.level.LevelRecords;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class FishTankTest
{
  private static RalvidorGame game;

  @BeforeClass
  public static void toMenu() throws Exception
  {
    game = startToMenu();
  }

  static LevelMenu openTank() throws Exception
  {
    // 63 is the fish tank's menu id, and the tank counts as ready once its last sprite slot is
    // filled.
    while (game.mainPanel.selectedId != 63)
      press(DOWN);
    press(FIRE);
    waitFor(() -> game.gameMode == 5 && topLayer() instanceof LevelMenu);
    LevelMenu tank = (LevelMenu) topLayer();
    waitFor(() -> tank.sprites[tank.slotCount - 1] != null);
    return tank;
  }

  static void chooseInPanel(int id) throws Exception
  {
    waitFor(() -> topLayer() == game.mainPanel && !game.mainPanel.isTransitioning());
    // Bounded by optionCount, so an id missing from the panel fails instead of looping forever.
    for (int i = 0; game.mainPanel.selectedId != id; i++)
    {
      assertTrue(i < game.mainPanel.optionCount);
      press(DOWN);
    }
    press(FIRE);
  }

  @After
  public void backToMainMenu() throws Exception
  {
    if (game.gameMode != 5)
      return;
    // Closes up to five layers above the tank, pausing 600 ms each for transitions.
    for (int i = 0; !(topLayer() instanceof LevelMenu); i++)
    {
      assertTrue("top layer " + topLayer(), i < 5);
      press(SOFT_LEFT);
      Thread.sleep(600);
    }
    press(SOFT_LEFT);  // the tank menu
    // 26 is the same id GameScene uses for its main-menu option.
    chooseInPanel(26);
    waitFor(() -> game.gameMode == 4 && topLayer() == game.mainPanel);
  }

  @Test
  public void fishSwimAndAChosenFishIsSentInNext() throws Exception
  {
    LevelMenu tank = openTank();
    // A fresh record gives two unlocked fish. Choosing the second one queues its index 1, and the
    // slot goes back to -1 once the fish is sent in.
    assertEquals(2, tank.unlockedFish);
    press(FIRE);  // the fish list
    chooseInPanel(Assets.itemNameIds[1]);
    waitFor(() -> topLayer() == tank);
    assertEquals(1, tank.pendingFish[0]);
    waitFor(() -> tank.pendingFish[0] == -1);  // launched
  }

  @Test
  public void helpKeyShowsTheHighlightedItemsText() throws Exception
  {
    openTank();
    press(FIRE);
    waitFor(() -> topLayer() == game.mainPanel && !game.mainPanel.isTransitioning());
    // With the first item highlighted, the right soft key shows that item's description in
    // statusPanel.
    press(SOFT_RIGHT);
    waitFor(() -> topLayer() == game.statusPanel);
    TextBuilder expected = new TextBuilder(256);
    game.stringTable.appendTo(Assets.itemDescriptionIds[0], expected);
    assertEquals(new String(expected.chars, 0, expected.length),
        new String(game.statusPanel.bodyText, game.statusPanel.textOffset, game.statusPanel.textLength));
  }

  @Test
  public void newlyUnlockedFishComesFirstOnce() throws Exception
  {
    // The flag puts the newest unlocked fish's sequence in sprite slot 0 and is then cleared; it
    // stays cleared after the settings are read back.
    game.newFishUnlocked = true;
    LevelMenu tank = openTank();
    assertEquals(Assets.itemSequences[tank.unlockedFish - 1], spriteSequence(tank, 0));
    assertFalse(game.newFishUnlocked);
    game.loadSettings();
    assertFalse(game.newFishUnlocked);
  }

  private static int spriteSequence(LevelMenu tank, int slot) throws Exception
  {
    // sequenceId is private in Sprite, so it is read by reflection.
    java.lang.reflect.Field f = com.ralvidor.sprite.Sprite.class.getDeclaredField("sequenceId");
    f.setAccessible(true);
    return f.getInt(tank.sprites[slot]);
  }

  @Test
  public void unlockRules()
  {
    LevelRecords records = new LevelRecords();
    assertEquals(2, records.getUnlockedFish());
    assertEquals(12, records.stepsToNextUnlock());
    // Twelve solved level/set pairs, levels 0 to 11 alternating between sets 0 and 1, unlock the
    // third fish. Solving every level in every set unlocks all items and leaves no steps.
    for (int i = 0; i < 12; i++)
      records.setBestScore(i, i % 2, 1);
    assertEquals(3, records.getUnlockedFish());
    for (int set = 0; set < Assets.recordSetCount; set++)
      for (int i = 0; i < Assets.levelCount; i++)
        records.setBestScore(i, set, 1);
    assertEquals(Assets.itemCount, records.getUnlockedFish());
    assertEquals(0, records.stepsToNextUnlock());
  }
}
