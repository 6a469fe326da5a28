/*
 * Plays level 1 through the host with simulated keys, and tests the board rules of Level directly
 * on boards built from bytes. findWord, nearTarget and extend search the board depth first for a
 * path of touching cells that spells a dictionary word, and playWord steers the cursor along it
 * and submits it. All tests share one game started once, so its record store and scores carry over
 * between them. startFirstLevel clears the saved level state when asked, and choosePauseItem
 * leaves a level through the pause menu.
 */
package com.ralvidor;

import static com.ralvidor.GameHost.*;
import static org.junit.Assert.*;

import com.ralvidor.level.GameScene;
import com.ralvidor.level.Level;
import com.ralvidor.level.LevelRecords;
import com.ralvidor.level.ResultScreen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PlayTest
{
  private static RalvidorGame game;

  @BeforeClass
  public static void toMenu() throws Exception
  {
    game = startToMenu();
  }

  // ---- through the host --------------------------------------------------------------------

  // back to the main menu from the level selector or the menu itself
  static void toMainMenu() throws Exception
  {
    // At most three presses, then it waits for the menu to settle whatever layer was on top.
    for (int i = 0; i < 3 && topLayer() != game.mainPanel; i++)
      press(SOFT_LEFT);
    waitFor(() -> game.gameMode == 4 && topLayer() == game.mainPanel && !game.mainPanel.isTransitioning());
  }

  // level 1 from the main menu; fresh starts the level anew rather than from its saved state
  static GameScene startFirstLevel(boolean fresh) throws Exception
  {
    toMainMenu();
    // Creating the state record leaves the level without the state a previous test saved.
    if (fresh)
      game.recordStore.createRecord(GameScene.STATE_RECORD);
    while (game.mainPanel.selectedId != 61)
      press(DOWN);
    press(FIRE);
    waitFor(() -> topLayer() == game.levelSelector && !game.levelSelector.isTransitioning());
    // Level 1 is index 0, so LEFT is pressed until the selector reaches it.
    while (game.levelIndex != 0)
      press(LEFT);
    press(FIRE);
    waitFor(() -> topLayer() instanceof GameScene);
    return (GameScene) topLayer();
  }

  static void playWord(GameScene scene, int reach) throws Exception
  {
    // The search must see the settled board, or it could pick letters that are still falling.
    waitFor(() -> !scene.settling);
    int[][] path = findWord(scene, reach);
    assertNotNull("no word on the board", path);
    for (int[] cell : path)
    {
      while (scene.cursorX != cell[0])
        press(scene.cursorX < cell[0] ? DOWN : UP);
      while (scene.cursorY != cell[1])
        press(scene.cursorY < cell[1] ? RIGHT : LEFT);
      // Each FIRE adds the cell under the cursor to the word; the extra FIRE after the loop
      // submits it.
      press(FIRE);
    }
    press(FIRE);
  }

  static void choosePauseItem(int id) throws Exception
  {
    press(SOFT_RIGHT);
    waitFor(() -> topLayer() == game.mainPanel && !game.mainPanel.isTransitioning());
    while (game.mainPanel.selectedId != id)
      press(DOWN);
    press(FIRE);
  }

  @Test
  public void playsTheFirstLevelToItsResultsAndRecords() throws Exception
  {
    GameScene scene = startFirstLevel(true);
    // The cap of 40 words ends the loop if the level never finishes, and the assertion below then
    // fails.
    for (int words = 0; !scene.finished && words < 40; words++)
      playWord(scene, 0);
    assertTrue(scene.finished);
    assertTrue(scene.lineCount > 0);
    waitFor(() -> topLayer() instanceof ResultScreen);
    // FIRE is pressed through the result screens until the level selector comes back.
    while (!(topLayer() == game.levelSelector))
    {
      press(FIRE);
      Thread.sleep(400);
    }
    // After a finished level the selector has moved on to the second level.
    assertEquals(1, game.levelIndex);
    assertTrue(game.scoreBoard.getBestScore(0, 0) > 0);
    LevelRecords stored = new LevelRecords();
    // The best score must also be the one loaded back from record set 0 of the store.
    assertTrue(stored.load(game.recordStore, 0));
    assertEquals(game.scoreBoard.getBestScore(0, 0), stored.getBestScore(0, 0));
  }

  @Test
  public void levelLeftThroughThePauseMenuComesBackWithBoardScoreClockAndWords() throws Exception
  {
    GameScene left = startFirstLevel(true);
    playWord(left, 16);  // a word away from the targets, so the level goes on
    waitFor(() -> !left.settling && left.lineCount == 1);
    choosePauseItem(GameScene.MAIN_MENU);
    GameScene back = startFirstLevel(false);
    assertNotSame(left, back);
    for (int x = 0; x < left.level.width; x++)
      assertArrayEquals(left.level.cells[x], back.level.cells[x]);
    assertEquals(left.level.score, back.level.score);
    assertEquals(left.level.moveCount, back.level.moveCount);
    // The clock may have run while the level was reloaded, so it is only checked not to have gone
    // back.
    assertTrue(back.playTime >= left.playTime);
    assertEquals(1, back.lineCount);
    assertEquals(new String(left.lines[0].chars, 0, left.lines[0].length), new String(back.lines[0].chars, 0, back.lines[0].length));
    choosePauseItem(GameScene.MAIN_MENU);
  }

  @Test
  public void pauseMenuResumesChoosesALevelInPlaceAndLeavesToTheMenu() throws Exception
  {
    game.scoreBoard.setBestScore(0, 0, 5);  // level 2 is reachable
    GameScene scene = startFirstLevel(true);
    choosePauseItem(GameScene.RESUME);
    waitFor(() -> topLayer() == scene);
    choosePauseItem(GameScene.CHOOSE_LEVEL);
    waitFor(() -> topLayer() == game.levelSelector && !game.levelSelector.isTransitioning());
    // The best score is reset once the selector is open, so later tests again start from level 1
    // only.
    game.scoreBoard.reset();
    assertEquals(1, game.levelIndex);
    press(FIRE);
    // Firing in the selector loads level 2 into the same scene object instead of a new one.
    waitFor(() -> topLayer() == scene);
    assertTrue(scene.level.name.endsWith(" 2"));
    choosePauseItem(GameScene.MAIN_MENU);
    waitFor(() -> game.gameMode == 4 && topLayer() == game.mainPanel);
  }

  @Test
  public void midletPauseStopsTheClockAndSavesTheLevelAndResumeGoesOn() throws Exception
  {
    GameScene scene = startFirstLevel(true);
    // The clock gets time to run before the pause, so a later rise proves it resumed.
    Thread.sleep(300);
    MIDletAccess midlet = MIDletBridge.getMIDletAccess(game);
    midlet.pauseApp();
    int stopped = scene.playTime;
    Thread.sleep(200);
    game.handleEvent(3, 0, 0, null);  // a tick that was queued before the pause
    assertEquals(stopped, scene.playTime);
    // Pausing the MIDlet writes the level's state to its record.
    assertNotNull(game.recordStore.readRecord(GameScene.STATE_RECORD));
    midlet.startApp();
    waitFor(() -> scene.playTime > stopped);
    choosePauseItem(GameScene.MAIN_MENU);
  }

  // a path of 3 to 5 touching cells that spells a word: from firstReach 0, one through a target if
  // there is one, else one through a target's neighbour (it changes the letters around the
  // target), else any; from 16, the first from the top left
  static int[][] findWord(GameScene scene, int firstReach)
  {
    Level l = scene.level;
    // Reach runs 0, 1, then 16, since the step is 1 from 0 and 15 after that. On boards no wider
    // or taller than 17 cells, 16 lets every cell start, as long as any target is left.
    for (int reach = firstReach; reach <= 16; reach += reach == 0 ? 1 : 15)
      for (int x = 0; x < l.width; x++)
        for (int y = 0; y < l.height; y++)
          if (scene.isUsable(x, y) && nearTarget(l, x, y, reach))
          {
            // Five slots cap the word at five cells; only path[0] is set here, extend fills the
            // rest.
            int[][] path = new int[5][];
            path[0] = new int[] { x, y };
            int[][] found = extend(scene, path, 1);
            if (found != null)
              return found;
          }
    return null;
  }

  /**
   * True when a cell with target hits left lies within reach cells of (x, y) along both axes;
   * reach 0 means the cell itself.
   */
  static boolean nearTarget(Level l, int x, int y, int reach)
  {
    for (int tx = 0; tx < l.width; tx++)
      for (int ty = 0; ty < l.height; ty++)
        if (l.getTargetHits(l.cellAt(tx, ty)) > 0 && Math.abs(tx - x) <= reach && Math.abs(ty - y) <= reach)
          return true;
    return false;
  }

  /**
   * Holds path[0..n-1] and, from three cells on, tries the letters in both directions. Only a
   * match result of 1 counts as a word. A reversed match is copied back to front, so the returned
   * path spells the word in order.
   */
  static int[][] extend(GameScene scene, int[][] path, int n)
  {
    if (n >= 3)
    {
      char[] forward = new char[n], backward = new char[n];
      for (int i = 0; i < n; i++)
        forward[i] = backward[n - 1 - i] = scene.letterAt(path[i][0], path[i][1]);
      if (game.dictionary.match(forward, 0, n, 1000) == 1)
        return copy(path, n, false);
      if (game.dictionary.match(backward, 0, n, 1000) == 1)
        return copy(path, n, true);
    }
    // At five cells the path can grow no more.
    if (n == path.length)
      return null;
    int[] last = path[n - 1];
    // Tries all eight neighbours of the last cell. The (0, 0) offset is the last cell itself, and
    // the used check drops it.
    for (int dx = -1; dx <= 1; dx++)
      for (int dy = -1; dy <= 1; dy++)
      {
        int x = last[0] + dx, y = last[1] + dy;
        boolean used = false;
        for (int i = 0; i < n; i++)
          used |= path[i][0] == x && path[i][1] == y;
        if (used || !scene.isUsable(x, y))
          continue;
        // path[n] is overwritten on each try, so a failed branch leaves nothing behind.
        path[n] = new int[] { x, y };
        int[][] found = extend(scene, path, n + 1);
        if (found != null)
          return found;
      }
    return null;
  }

  static int[][] copy(int[][] path, int n, boolean reverse)
  {
    // The copy holds the same cell arrays as path, in forward or reverse order.
    int[][] out = new int[n][];
    for (int i = 0; i < n; i++)
      out[i] = path[reverse ? n - 1 - i : i];
    return out;
  }

  // ---- the rules the play rests on ---------------------------------------------------------

  /** A level file as Level.loadLevel reads it: no flow, every cell marked, rows of preset letters. */
  static Level level(int flags, int targetHits, int[][] targets, String... rows) throws Exception
  {
    int w = rows.length, h = rows[0].length();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(new byte[] { 4, 0, 't', 'e', 's', 't', 0, 0, (byte) flags, 30, (byte) ((w << 4) | h), (byte) targetHits });
    int[] nibbles = new int[w * h + 1];
    for (int i = 0; i < w * h; i++)
      nibbles[i] = 1;
    for (int[] t : targets)
      nibbles[t[0] * h + t[1]] |= 2 | (t.length > 2 ? t[2] << 2 : 0);
    for (int i = 0; i < w * h; i += 2)
      out.write((nibbles[i] << 4) | nibbles[i + 1]);
    out.write(0);
    out.write(w * h);
    for (int x = 0; x < w; x++)
      for (int y = 0; y < h; y++)
      {
        out.write((x << 4) | y);
        out.write(rows[x].charAt(y));
      }
    Level l = new Level();
    l.loadGlyphs("/letters.dat");
    l.loadScoreTable("/scores.dat");
    assertTrue(l.loadLevel(new ByteArrayInputStream(out.toByteArray())));
    return l;
  }

  @Test
  public void wordCheckWithAndWithoutWildcard()
  {
    assertEquals(1, game.dictionary.match("cat".toCharArray(), 0, 3, 1000));
    assertEquals(0, game.dictionary.match("xzq".toCharArray(), 0, 3, 1000));
    assertEquals(2, game.dictionary.match("catc".toCharArray(), 0, 4, 1000));
    char[] wild = "c?t".toCharArray();
    assertEquals(1, game.dictionary.match(wild, 0, 3, 1000));
    // A match with a wildcard writes the matched letter into the array in place of the '?'.
    assertNotEquals('?', wild[1]);
    assertEquals(1, game.dictionary.match("qeen".toCharArray(), 0, 4, 1000));  // a q tile reads "qu"
  }

  @Test
  public void moveScoresOnTargetsAndLeavesABombForLongWords() throws Exception
  {
    Level l = level(0, 2, new int[][] { { 2, 0 }, { 2, 1 } }, "zzzzz", "zzzzz", "water");
    // Two targets of two hits each make 4 pending hits.
    assertEquals(4, l.pendingTargets);
    // "ter" along row 2 touches neither target.
    l.applyMove(new int[] { 2, 2, 2 }, new int[] { 2, 3, 4 }, 0, 3, 0);
    assertEquals(0, l.score);  // no target hit, no score
    l.applyMove(new int[] { 2, 2, 2, 2, 2 }, new int[] { 0, 1, 2, 3, 4 }, 0, 5, 0);
    assertEquals(2, l.pendingTargets);
    // The whole of "water" hits both targets once, leaving 2 hits. A five-letter word reads entry
    // 4 of the tables, and its last cell, (2, 4), becomes a bomb.
    assertEquals(2 * l.scoreMultipliers[4], l.score);
    assertEquals(l.scoreBase[4], l.pointsEarned);
    assertEquals(l.bombStrengthToKind(l.bombStrengths[4]), l.getKind(l.cellAt(2, 4)));
    // 8 is the 3 cells of the first word plus the 5 of the second.
    assertEquals(8, l.movedCells);
    assertEquals(2, l.moveCount);
  }

  @Test
  public void bombInAWordExplodesItsArea() throws Exception
  {
    Level l = level(0, 1, new int[][] { { 0, 0 }, { 2, 2 } }, "aaaa", "aaaa", "aaaa");
    l.setKind(1, 1, l.bombStrengthToKind(1));
    l.applyMove(new int[] { 1, 1, 1 }, new int[] { 1, 2, 3 }, 0, 3, 0);
    // The bomb at (1, 1) is in the word, and its area reaches both targets.
    assertEquals(0, l.pendingTargets);  // (0,0) falls in the bomb's radius, (2,2) as well
    assertEquals(1, l.maxChainStrength);
  }

  @Test
  public void gravityMovesLettersTowardHighX() throws Exception
  {
    Level l = level(0, 1, new int[][] { { 2, 0 } }, "bc", "de", "fg");
    // Clearing (2, 1) lets each gravity step drop a letter one cell toward higher x: 'e' from (1,
    // 1) to (2, 1), then 'c' from (0, 1) to (1, 1), leaving (0, 1) blank. The loop runs until a
    // step moves nothing.
    l.applyMove(new int[] { 2 }, new int[] { 1 }, 0, 1, 0);
    assertTrue(l.isBlank(l.cellAt(2, 1)));
    while (l.applyGravity()) { }
    assertEquals('e', Level.kindToChar(l.getKind(l.cellAt(2, 1))));
    assertEquals('c', Level.kindToChar(l.getKind(l.cellAt(1, 1))));
    assertTrue(l.isBlank(l.cellAt(0, 1)));
  }

  @Test
  public void swapIsUndoneWhenTheNextWordDoesNotUseIt() throws Exception
  {
    Level l = level(0, 1, new int[][] { { 2, 2 } }, "abc", "def", "ghi");
    assertTrue(l.swapCells(0, 0, 0, 1));
    assertEquals('b', Level.kindToChar(l.getKind(l.cellAt(0, 0))));
    // The word runs along x = 2 and uses neither swapped cell, so 'a' goes back to (0, 0).
    l.applyMove(new int[] { 2, 2, 2 }, new int[] { 0, 1, 2 }, 0, 3, 0);
    assertEquals('a', Level.kindToChar(l.getKind(l.cellAt(0, 0))));
    assertTrue(l.swapCells(1, 0, 1, 1));
    // This word goes through (1, 0), one of the swapped cells, so the swap stays and (1, 1) keeps
    // 'd'.
    l.applyMove(new int[] { 1, 2, 2 }, new int[] { 0, 0, 1 }, 0, 3, 0);
    assertEquals('d', Level.kindToChar(l.getKind(l.cellAt(1, 1))));
  }

  @Test
  public void coverTakesAHitBeforeItsTarget() throws Exception
  {
    // The third value 2 gives the target at (1, 0) a cover of 2. The word through it takes one
    // cover off and leaves the target's hit pending.
    Level l = level(0, 1, new int[][] { { 1, 0, 2 } }, "abc", "def");
    l.applyMove(new int[] { 1, 1, 1 }, new int[] { 0, 1, 2 }, 0, 3, 0);
    assertEquals(1, l.getCover(l.cellAt(1, 0)));
    assertEquals(1, l.pendingTargets);
  }
}
