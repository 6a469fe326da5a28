/*
 * Covers three things: browsing and starting a level through the selector, loading every shipped
 * level of record set 0, and LevelRecords' setters, rightmostSolved and a save/load round trip
 * through a SaveSlot. The selector test runs in one game started once for the class.
 */
package com.ralvidor;

import static com.ralvidor.GameHost.*;
import static org.junit.Assert.*;

import com.ralvidor.level.GameScene;
import com.ralvidor.level.Level;
import com.ralvidor.level.LevelRecords;
import com.ralvidor.maglet.Maglet;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelSelectTest
{
  private static RalvidorGame game;

  @BeforeClass
  public static void toMenu() throws Exception
  {
    game = startToMenu();
  }

  @Test
  public void browsesReachableLevelsAndStartsOne() throws Exception
  {
    game.scoreBoard.reset();
    game.scoreBoard.setBestScore(0, 0, 5);  // level 1 solved: level 2 is reachable, level 3 is not
    // 61 is PLAY, which uses record set 0.
    while (game.mainPanel.selectedId != 61)
      press(DOWN);
    press(FIRE);
    waitFor(() -> topLayer() == game.levelSelector && !game.levelSelector.isTransitioning());
    // With only index 0 solved, the selector opens on index 1. Since indices 0 and 1 are the only
    // reachable ones, each arrow press moves between them, so two presses in either direction
    // return to 1.
    assertEquals(1, game.levelIndex);
    press(RIGHT);
    assertEquals(0, game.levelIndex);
    press(RIGHT);
    assertEquals(1, game.levelIndex);
    press(LEFT);
    press(LEFT);
    assertEquals(1, game.levelIndex);
    press(FIRE);
    waitFor(() -> game.gameMode == 3 && topLayer() instanceof GameScene);
    Level level = ((GameScene) topLayer()).level;
    // Level names count from 1, so index 1 ends in " 2".
    assertTrue(level.name.endsWith(" 2"));
    assertEquals(-1, RalvidorGame.currentSound);  // the menu's music stopped
  }

  @Test
  public void everyShippedLevelLoadsAndFillsItsBoard()
  {
    Level level = new Level();
    level.loadGlyphs("/letters.dat");
    for (int i = 0; i < Assets.levelCount; i++)
    {
      String file = Assets.levelFileName(i, 0);
      assertTrue(file, level.loadLevel(Maglet.openResource(file)));
      assertTrue(file, level.width <= Assets.boardCols && level.height <= Assets.boardRows);
      assertTrue(file, level.pendingTargets > 0);
      // After loading, every marked cell must hold something other than a blank.
      for (int x = 0; x < level.width; x++)
        for (int y = 0; y < level.height; y++)
          if (level.isMarkedAt(x, y))
            assertFalse(file + " " + x + "," + y, level.isBlank(level.cellAt(x, y)));
    }
  }

  @Test
  public void recordsRulesAndRoundTripThroughTheStore()
  {
    LevelRecords records = new LevelRecords();
    assertFalse(records.load(new SaveSlot("empty"), 0));
    // -1 means no level of that set is solved.
    assertEquals(-1, records.rightmostSolved(0));
    records.setBestScore(7, 1, 1234);
    records.setBestRise(7, 1, 300);
    records.setBonusFound(7, 1, true);
    // The second setBestRise value, 310, is the one read back, so the setter keeps the last value
    // given.
    records.setBestRise(7, 1, 310);
    records.setBestTime(7, 1, 65000);
    records.setBestAverage(7, 1, 42);
    // Records are kept per set: solving level 7 in set 1 leaves set 0 at -1.
    assertEquals(7, records.rightmostSolved(1));
    assertEquals(-1, records.rightmostSolved(0));
    SaveSlot store = new SaveSlot("records");
    assertTrue(records.save(store, 0));
    LevelRecords back = new LevelRecords();
    assertTrue(back.load(store, 0));
    assertEquals(1234, back.getBestScore(7, 1));
    assertEquals(310, back.getBestRise(7, 1));
    assertTrue(back.isBonusFound(7, 1));
    assertEquals(65000, back.getBestTime(7, 1));
    assertEquals(42, back.getBestAverage(7, 1));
  }
}
