/*
 * Shows a dialog with the saved records for one level of the current record set, and lets the
 * player step through the levels with keys. open works out the highest level that can be chosen.
 * showLevel reads that level file's header into levelName, hasBonusWord and hasRiseStat, and sets
 * game.levelIndex. paint then draws from those fields and the score board each frame. keyDown
 * enables navigation and changes the level; keyUp starts play, reloads the level or closes,
 * depending on the game mode.
 */
package com.ralvidor.level;

import com.ralvidor.ByteStream;
import com.ralvidor.Dialog;
import com.ralvidor.RalvidorGame;
import com.ralvidor.TextBuilder;
import com.ralvidor.TextLayout;
import com.ralvidor.Assets;
import com.ralvidor.gfx.Graphics2;
import com.ralvidor.maglet.Maglet;
import com.ralvidor.pykegame.Layer;

import java.io.InputStream;

public class LevelInfoScreen extends Dialog
{
  public TextLayout infoFont;
  /**
   * Highest level index the arrows can reach; showLevel wraps between 0 and this value.
   */
  public int maxLevel;
  public boolean canNavigate;
  public String levelName;
  public boolean hasBonusWord;
  public boolean hasRiseStat;
  
  public LevelInfoScreen(RalvidorGame game)
  {
    super(game);
    leftSoftKey = " Back";

    infoFont = game.menuFont;
  }

  public void open(Layer backLayer)
  {
    super.open(backLayer);

    canNavigate = false;
    // The level after the rightmost solved one. rightmostSolved gives -1 when nothing is solved,
    // so maxLevel becomes 0 and only level 0 can be reached.
    maxLevel = game.scoreBoard.rightmostSolved(game.recordSet) + 1;

    if (RalvidorGame.allLevelsOpen)
      maxLevel = Assets.levelCount;

    // Once every level is reachable, the index is clamped to the last level and the view starts at
    // level 0. For example, with 10 levels and level 9 solved, maxLevel is 10, becomes 9, and
    // level 0 is shown. Otherwise the view opens on the newest unlocked level.
    if (maxLevel >= Assets.levelCount)
    {
      maxLevel = Assets.levelCount - 1;
      showLevel(0);
    }
    else
      showLevel(maxLevel);
  }

  public void close()
  {
    super.close();
  }

  public void paint(Graphics2 g)
  {
    super.paint(g);

    if (isTransitioning())
      return;

    TextBuilder buf = TextBuilder.shared;

    int iy = contentY;
    int ix = contentX;
    int level = game.levelIndex;
    int set = game.recordSet;

    buf.clear();
    buf.appendString("Level #");
    buf.appendInt(level + 1);
    infoFont.layoutText(g, buf.chars, 0, buf.length, ix, iy);
    iy += infoFont.lineHeight;

    buf.clear();
    buf.appendString(levelName);
    infoFont.layoutText(g, buf.chars, 0, buf.length, ix, iy, contentWidth);
    // lineCount comes from the wrapped layout just done, so a name wrapped over two lines advances
    // two lines, plus one blank line.
    iy += infoFont.lineHeight * infoFont.lineCount + infoFont.lineHeight;

    buf.clear();
    buf.appendString("Best score: ");
    // Scores of six or more digits move to an indented second line; the advance below uses that
    // layout's lineCount, so it moves down two lines.
    if (game.scoreBoard.getBestScore(level, set) > 99999)
      buf.appendString("\n  ");
    buf.appendInt((int)game.scoreBoard.getBestScore(level, set));
    infoFont.layoutText(g, buf.chars, 0, buf.length, ix, iy);
    iy += infoFont.lineHeight * infoFont.lineCount;

    buf.clear();
    buf.appendString("Best average: ");
    int avg = game.scoreBoard.getBestAverage(level, set);
    // The stored average holds tenths, so 57 prints as 5.7.
    buf.appendInt(avg / 10);
    buf.append('.');
    buf.appendInt(avg % 10);
    infoFont.layoutText(g, buf.chars, 0, buf.length, ix, iy);
    iy += infoFont.lineHeight * infoFont.lineCount;

    if (hasRiseStat)
    {
      buf.clear();
      buf.appendString("Best tiki rise: ");
      buf.appendInt(game.scoreBoard.getBestRise(level, set));
      infoFont.layoutText(g, buf.chars, 0, buf.length, ix, iy);
      iy += infoFont.lineHeight * infoFont.lineCount;
    }

    if (hasBonusWord)
    {
      buf.clear();
      buf.appendString("Bonus word:\n  ");
      buf.appendString(game.scoreBoard.isBonusFound(level, set) ?
        "Found" : "Not Found");
      infoFont.layoutText(g, buf.chars, 0, buf.length, ix, iy);
      iy += infoFont.lineHeight * infoFont.lineCount;
    }

    buf.clear();
    buf.appendString("Best time: ");
    game.formatTime((int)game.scoreBoard.getBestTime(level, set), buf);
    infoFont.layoutText(g, buf.chars, 0, buf.length, ix, iy);
    iy += infoFont.lineHeight * infoFont.lineCount;

    if (maxLevel > 0) // Arrows only when more than one level can be chosen
    {
      // Each arrow is centred in the margin between the dialog edge and the content area.
      // Vertically it is centred on the second text line, where the level name starts.
      int leftArrowOffset = (contentX - x - game.leftArrowImage.getWidth()) / 2;
      int rightMargin = (x + width) - (contentX + contentWidth);
      int rightArrowX = (contentX + contentWidth) +
        (rightMargin - game.rightArrowImage.getWidth()) / 2;
      int arrowY = contentY + infoFont.lineHeight + (infoFont.lineHeight -
        game.leftArrowImage.getHeight()) / 2;
      game.leftArrowImage.draw(g, x + leftArrowOffset, arrowY);
      game.rightArrowImage.draw(g, rightArrowX, arrowY);
    }
  }

  public boolean update(int dt)
  {
    return super.update(dt);
  }

  public boolean keyDown(int key, int code)
  {
    if (isTransitioning())
      return false;

    // Only handle key releases whose key press arrived while this screen
    // was open.
    canNavigate = true;
    
    // Key codes 2 and 4 step back and 3 and 5 step forward; showLevel wraps past either end.
    // Returning false leaves the key unconsumed.
    switch (key)
    {
      case 2:
      case 4:
        showLevel(game.levelIndex - 1);
        break;

      case 3:
      case 5:
        showLevel(game.levelIndex + 1);
        break;
    }

    return false;
  }

  public boolean keyUp(int key, int code)
  {
    if (isTransitioning())
      return false;

    if (!canNavigate)
      return false;

    switch (key)
    {
      case 6:
      {
        // Outside mode 3, key 6 switches to mode 3. In mode 3 it reloads the current level file
        // into the level of the GameScene below and closes the dialog.
        if (game.gameMode != 3)
        {
          game.setGameMode(3);
        }
        else
        {
          Level l = ((GameScene)game.getBottomLayer()).level;
          if (!l.loadLevel(Maglet.openResource(Assets.levelFileName(
            game.levelIndex, game.recordSet))))
          {
            // A failed load is ignored.
          }

          close();
        }
        break;
      }

      case 1:
      {
        // Key 1 switches from mode 3 to mode 4; in any other mode it just closes the dialog.
        if (game.gameMode == 3)
        {
          game.setGameMode(4);
        }
        else
          close();
        break;
      }

      default:
        break;
    }

    // Any release that gets past both checks is consumed, including keys with no case.
    return true;
  }

  public boolean showLevel(int level)
  {
    // Out-of-range indices wrap, so stepping left from 0 lands on maxLevel and stepping right from
    // maxLevel lands on 0.
    if (level < 0)
      level = maxLevel;
    if (level > maxLevel)
      level = 0;

    InputStream in = Maglet.openResource(Assets.levelFileName(level,
      game.recordSet));

    // Reads through the game's shared save buffer, the same stream that LevelRecords re-points at
    // its own bytes for each access.
    ByteStream stream = RalvidorGame.instance.saveBuffer;
    stream.setInput(in);

    // Set before reading, so paint shows this level's records even if the header read fails.
    game.levelIndex = level;
    levelName = stream.readString();
    // The header holds the name, then a bonus word string that counts as present when non-empty,
    // then a flag byte whose bit of value 2 enables the rise line.
    hasBonusWord = (stream.readString().length() > 0);
    int levelFlags = stream.readUnsignedByte();
    hasRiseStat = (levelFlags & 2) != 0;

    // True only when the stream recorded no error during these reads.
    return (stream.error == null);
  }
}
