/*
 * Runs one level as a layer. handleItem loads it in four steps: glyphs and scores, then images and
 * fonts, then sounds, then the level itself, restored from the save record when that record
 * matches. Keys move a cursor, build a word from touching cells or mark a swap, and submit hands a
 * dictionary-checked word to Level.applyMove. update then applies gravity every SETTLE_STEP ms
 * while the board settles. paint draws the board transposed, with level x running down the screen
 * and y across. endLevel writes the records and opens a ResultScreen, whose confirmation leads to
 * the level selector.
 */
package com.ralvidor.level;

import com.ralvidor.Assets;
import com.ralvidor.ByteStream;
import com.ralvidor.Dialog;
import com.ralvidor.RalvidorGame;
import com.ralvidor.TextBuilder;
import com.ralvidor.TextLayout;
import com.ralvidor.gfx.GameImage;
import com.ralvidor.gfx.Graphics2;
import com.ralvidor.maglet.Maglet;
import com.ralvidor.pykegame.BitmapFont;
import com.ralvidor.pykegame.Layer;

import java.io.IOException;

/**
 * Playing a level (game mode 3). The board shows the level's x axis, the direction letters flow,
 * from top to bottom, so new letters fall in from the top. The player moves a cursor, builds a
 * word from touching cells, submits it, and the Level applies the move; the board then settles
 * step by step. When every target is cleared the records are updated and the results open.
 */
public class GameScene extends Layer
{
  /**
   * CELL is the drawn size of one cell in pixels. The board starts HUD_HEIGHT pixels down, below
   * the score image and the two HUD text lines.
   */
  public static final int CELL = 17, HUD_HEIGHT = 26, MAX_LINES = 100, SETTLE_STEP = 80;
  /**
   * STATE_RECORD is the record-store id that holds a level in progress. RESUME, CHOOSE_LEVEL and
   * MAIN_MENU are the pause menu's option ids, which come back through onOptionSelected.
   */
  public static final int STATE_RECORD = 1, RESUME = 70, CHOOSE_LEVEL = 71, MAIN_MENU = 26;

  public Level level = new Level();
  public int playTime;                       // time played, in ms
  /**
   * Words accepted this level, in order. At most MAX_LINES of them are stored and saved.
   */
  public TextBuilder[] lines = new TextBuilder[MAX_LINES];
  public int lineCount;
  /**
   * Set once a submitted word equals level.description. It lights the bonus icon and marks the
   * bonus in the records.
   */
  public boolean found;

  /**
   * Cursor in level coordinates, kept inside 0..width-1 and 0..height-1 by moveCursor.
   */
  public int cursorX, cursorY;
  /**
   * Cells of the word being built, in selection order. Only the first wordLength entries count,
   * and each touches the one before it.
   */
  public int[] wordX = new int[16], wordY = new int[16];
  public int wordLength;
  /**
   * Letters of the word, filled by submit just before the dictionary check.
   */
  public char[] word = new char[16];
  /**
   * Cell marked for a swap. swapX of -1 means no mark, and swapY is then ignored.
   */
  public int swapX = -1, swapY;
  /**
   * settling blocks select and swap while gravity runs. finished stops input, the clock and the
   * saves. suspended stops the clock while the app is paused.
   */
  public boolean settling, cleared, finished, suspended;
  /**
   * messageTime counts down from 1500 ms, and while it runs the string messageId replaces the word
   * line in the HUD.
   */
  public int settleTime, settleSteps, messageTime, messageId;
  public int[] pauseItems = { RESUME, CHOOSE_LEVEL, MAIN_MENU };

  public GameImage tileImage, stoneImage, metalImage, targetImage, selectImage, scoreImage, bonusOnImage, bonusOffImage;
  public TextLayout letterFont, selectFont;
  public int wordSound, swapSound, stoneSound, metalSound, newFishSound, partialFishSound;
  public int[] bombSounds = new int[6];
  public ResultScreen results;

  public GameScene(RalvidorGame game)
  {
    super(game);
    leftSoftKey = " Undo";
    rightSoftKey = "Pause ";
  }

  /**
   * The number of loading steps, matching the cases 0 to 3 of handleItem.
   */
  public int getItemCount()
  {
    return 4;
  }

  public void handleItem(int i)
  {
    switch (i)
    {
      case 0:
        // The listener is set here, before step 3 loads or restores the level.
        level.listener = this;
        level.loadGlyphs("/letters.dat");
        level.loadScoreTable("/scores.dat");
        break;
      case 1:
        letterFont = loadFont(1);
        selectFont = loadFont(2);
        tileImage = RalvidorGame.loadImage(Assets.boxRegSmallImage);
        stoneImage = RalvidorGame.loadImage(Assets.boxStoneLargeImage);
        metalImage = RalvidorGame.loadImage(Assets.boxStrongLargeImage);
        targetImage = RalvidorGame.loadImage(Assets.redIndicatorImage);
        selectImage = RalvidorGame.loadImage(Assets.greenIndicatorImage);
        scoreImage = RalvidorGame.loadImage(Assets.scoreboardImage);
        bonusOnImage = RalvidorGame.loadImage(Assets.bonusOnImage);
        bonusOffImage = RalvidorGame.loadImage(Assets.bonusOffImage);
        break;
      case 2:
        wordSound = game.findSound(Assets.wordMusic);
        swapSound = game.findSound(Assets.swapMusic);
        stoneSound = game.findSound(Assets.stoneMusic);
        metalSound = game.findSound(Assets.metalMusic);
        newFishSound = game.findSound(Assets.newFishMusic);
        partialFishSound = game.findSound(Assets.partialFishMusic);
        for (int b = 0; b < bombSounds.length; b++)
          bombSounds[b] = game.findSound(Assets.bombMusic[b]);
        break;
      case 3:
        // A saved game for the same level and record set wins. Otherwise the level file for
        // levelIndex and recordSet is loaded fresh.
        if (!restoreState())
          level.loadLevel(Maglet.openResource(Assets.levelFileName(game.levelIndex, game.recordSet)));
        break;
    }
  }

  private TextLayout loadFont(int id)
  {
    BitmapFont font = new BitmapFont();
    font.loadFromResource(id);
    return new TextLayout(font);
  }

  public void destroy()
  {
    // A level left unfinished is saved so restoreState can resume it. Every sound looked up in
    // step 2 is then released.
    if (!finished)
      saveState();
    game.releaseSound(wordSound);
    game.releaseSound(swapSound);
    game.releaseSound(stoneSound);
    game.releaseSound(metalSound);
    game.releaseSound(newFishSound);
    game.releaseSound(partialFishSound);
    for (int b = 0; b < bombSounds.length; b++)
      game.releaseSound(bombSounds[b]);
  }

  // ---- the level's state in its own record ---------------------------------------------------

  public void saveState()
  {
    // The field order here must match restoreState: level index, record set, play time, level
    // state, word count, each word, then the found flag.
    byte[] buf = new byte[4096];
    ByteStream out = game.saveBuffer;
    out.setBuffer(buf, 0, buf.length);
    out.writeInt(game.levelIndex);
    out.writeInt(game.recordSet);
    out.writeInt(playTime);
    level.writeState(out);
    out.writeInt(lineCount);
    for (int i = 0; i < lineCount; i++)
      out.writeChars(lines[i].chars, 0, lines[i].length);
    out.writeByte((byte) (found ? 1 : 0));
    try
    {
      // Only the bytes written so far, out.position of them, go into the record.
      game.recordStore.writeRecord(STATE_RECORD, buf, 0, out.position);
    }
    catch (IOException e)
    {
    }
  }

  public boolean restoreState()
  {
    byte[] buf = game.recordStore.readRecord(STATE_RECORD);
    if (buf == null)
      return false;
    ByteStream in = game.saveBuffer;
    in.setBuffer(buf, 0, buf.length);
    // A record saved for another level or record set is rejected, so the caller loads the level
    // file instead.
    if (in.readInt() != game.levelIndex || in.readInt() != game.recordSet)
      return false;
    int time = in.readInt();
    if (!level.readState(in))
      return false;
    // onLevelLoaded zeroes playTime, the word list and found, so it runs first and the saved
    // values are set after it.
    onLevelLoaded(level);
    playTime = time;
    lineCount = in.readInt();
    for (int i = 0; i < lineCount; i++)
    {
      // Each saved word gets a builder sized like word, 16 chars.
      lines[i] = new TextBuilder(word.length);
      lines[i].length = in.readChars(lines[i].chars, 0);
    }
    found = in.readByte() != 0;
    return true;
  }

  // ---- Level listener ------------------------------------------------------------------------

  public void onLevelLoaded(Level l)
  {
    // Resets the selection, the swap mark and the end flags for a fresh start. The cursor starts
    // in the last column at mid-height: width 8 and height 9 give (7, 4).
    playTime = 0;
    lineCount = 0;
    found = false;
    wordLength = 0;
    swapX = -1;
    settling = cleared = finished = false;
    messageTime = 0;
    cursorX = l.width - 1;
    cursorY = l.height / 2;
  }

  /**
   * Cell contents, score and points are read from the level at paint time, so these callbacks do
   * nothing.
   */
  public void onCellMoved(Level l, int fromX, int fromY, int toX, int toY) {}
  public void onCellRefilled(Level l, int x, int y) {}
  public void onCellsSwapped(Level l, int x1, int y1, int x2, int y2) {}
  public void onSwapUndone(Level l, int x1, int y1, int x2, int y2) {}
  public void onScoreChanged(Level l, int score, int delta) {}
  public void onPointsChanged(Level l, int points, int delta) {}

  public void onCellHit(Level l, int x, int y, int chain, boolean splash, boolean covered, boolean target)
  {
    // Only covered cells make a sound: the metal sound while getCover reads above zero, else the
    // stone sound.
    if (covered)
      game.playSound(l.getCover(l.cellAt(x, y)) > 0 ? metalSound : stoneSound);
  }

  public void onAllTargetsCleared(Level l)
  {
    // submit checks this right after applyMove to end the level.
    cleared = true;
  }

  // ---- play ----------------------------------------------------------------------------------

  public boolean keyDown(int key, int code)
  {
    // Once the level is over, keys return false and are not consumed here.
    if (finished)
      return false;
    switch (key)
    {
      // Codes 2 to 5 and 8 to 11 step the cursor one cell in level coordinates, diagonals
      // included. Since x is drawn downward and y across, (0, -1) moves one cell left on screen.
      case 2: moveCursor(0, -1); break;
      case 3: moveCursor(0, 1); break;
      case 4: moveCursor(-1, 0); break;
      case 5: moveCursor(1, 0); break;
      case 8: moveCursor(-1, -1); break;
      case 9: moveCursor(-1, 1); break;
      case 10: moveCursor(1, -1); break;
      case 11: moveCursor(1, 1); break;
      case 6: select(); break;
      case 0: swap(); break;
      default: return false;
    }
    return true;
  }

  public boolean keyUp(int key, int code)
  {
    if (finished)
      return false;
    if (key == 1)
    {
      // Key 1 undoes one step: it drops the last letter of the word, or, with an empty word,
      // removes the swap mark.
      if (wordLength > 0)
        wordLength--;
      else
        swapX = -1;
      return true;
    }
    if (key == 7)
    {
      showPauseMenu();
      return true;
    }
    return false;
  }

  public void moveCursor(int dx, int dy)
  {
    // Clamped at each edge: with width 6, cursorX 5 and dx 1, cursorX stays 5.
    cursorX = Math.max(0, Math.min(level.width - 1, cursorX + dx));
    cursorY = Math.max(0, Math.min(level.height - 1, cursorY + dy));
  }

  public boolean isUsable(int x, int y)
  {
    short cell = level.cellAt(x, y);
    // A cell is usable only when it is marked as part of the board and is not blank.
    return level.isMarked(cell) && !level.isBlank(cell);
  }

  public int indexInWord(int x, int y)
  {
    for (int i = 0; i < wordLength; i++)
      if (wordX[i] == x && wordY[i] == y)
        return i;
    return -1;
  }

  // fire: add the cell under the cursor to the word, or submit it from its last cell
  public void select()
  {
    // Ignored while the board settles or when the cursor is on an unusable cell.
    if (settling || !isUsable(cursorX, cursorY))
      return;
    int at = indexInWord(cursorX, cursorY);
    // Fire on the word's last cell submits it, but only at three letters or more. Shorter words
    // stay as they are.
    if (at == wordLength - 1 && at >= 0)
    {
      if (wordLength >= 3)
        submit();
      return;
    }
    // Fire on any other cell already in the word does nothing, so no cell is used twice.
    if (at >= 0)
      return;
    // Touching means within one cell on both axes, diagonals included. A cell that does not touch
    // the last one starts a new word: with the last cell at (2, 3) and the cursor at (4, 3), the
    // word becomes that one cell.
    boolean touches = wordLength > 0 && Math.abs(wordX[wordLength - 1] - cursorX) <= 1 && Math.abs(wordY[wordLength - 1] - cursorY) <= 1;
    if (!touches)
      wordLength = 0;
    // The word never grows past level.scoreCount letters; fire on a further cell changes nothing.
    if (wordLength < level.scoreCount)
    {
      wordX[wordLength] = cursorX;
      wordY[wordLength] = cursorY;
      wordLength++;
    }
  }

  public char letterAt(int x, int y)
  {
    return Level.kindToChar(level.getKind(level.cellAt(x, y)));
  }

  public void submit()
  {
    int n = wordLength;
    for (int i = 0; i < n; i++)
      word[i] = letterAt(wordX[i], wordY[i]);
    // The selection is cleared before the dictionary check, so a rejected word must be built
    // again.
    wordLength = 0;
    // Only a match result of 1 accepts the word. Any other result shows string 72 and leaves the
    // board unchanged.
    if (game.dictionary.match(word, 0, n, 2000) != 1)
    {
      showMessage(72);
      return;
    }
    // Past MAX_LINES words, the move still plays but the word is neither listed nor saved.
    if (lineCount < MAX_LINES)
    {
      TextBuilder line = new TextBuilder(n);
      line.appendChars(word, 0, n);
      lines[lineCount++] = line;
    }
    // An empty description means the level has no bonus word.
    if (level.description.length() > 0 && level.description.equals(new String(word, 0, n)))
      found = true;
    game.playSound(wordSound);
    level.applyMove(wordX, wordY, 0, n, level.hasRise ? 1 : 0);
    // The chain strength picks the bomb sound: strength 3 plays bombSounds[2].
    if (level.maxChainStrength > 0)
      game.playSound(bombSounds[level.maxChainStrength - 1]);
    // From here on update runs gravity, and settleSteps counts its steps.
    settling = true;
    settleSteps = 0;
    // cleared is set through onAllTargetsCleared and checked right after the move.
    if (cleared)
      endLevel();
  }

  // '0', '*' or '#': mark a cell, then swap it with a touching cell
  public void swap()
  {
    if (settling || !isUsable(cursorX, cursorY))
      return;
    // The first call marks the cursor cell, and a second call on the same marked cell removes the
    // mark.
    if (swapX < 0 || (swapX == cursorX && swapY == cursorY))
    {
      swapX = swapX < 0 ? cursorX : -1;
      swapY = cursorY;
      return;
    }
    // A marked cell swaps only with a touching cell, and only if level.swapCells returns true.
    // Either way, the mark and the word are dropped afterwards.
    if (Math.abs(swapX - cursorX) <= 1 && Math.abs(swapY - cursorY) <= 1 && level.swapCells(swapX, swapY, cursorX, cursorY))
      game.playSound(swapSound);
    swapX = -1;
    wordLength = 0;
  }

  public void showMessage(int id)
  {
    messageId = id;
    messageTime = 1500;
  }

  public boolean update(int dt)
  {
    // While another layer is on top, nothing advances, play time included.
    if (!game.isTop(this))
      return false;
    game.updateBubbles(dt);
    // The clock stops after the level ends and while the app is suspended.
    if (!finished && !suspended)
      playTime += dt;
    if (messageTime > 0)
      messageTime -= dt;
    if (settling)
    {
      settleTime += dt;
      // Elapsed time is spent in SETTLE_STEP slices, one gravity step per 80 ms, with any
      // remainder carried over: dt 200 gives two steps and leaves 40 ms. Settling ends when
      // applyGravity returns false or after 200 steps.
      while (settling && settleTime >= SETTLE_STEP)
      {
        settleTime -= SETTLE_STEP;
        settling = level.applyGravity() && ++settleSteps < 200;
      }
    }
    return true;
  }

  public boolean onSuspend()
  {
    // Suspending saves the level in progress unless it is over.
    suspended = true;
    if (!finished)
      saveState();
    return true;
  }

  public boolean onResume()
  {
    suspended = false;
    return true;
  }

  // ---- end of a level ------------------------------------------------------------------------

  public void endLevel()
  {
    // Set first, so keys, the clock and the save in destroy stop at once.
    finished = true;
    int lvl = game.levelIndex, set = game.recordSet;
    LevelRecords records = game.scoreBoard;
    int unlocked = records.getUnlockedFish();
    int bonus = 0;
    // Only record set 1 earns a time bonus, from the time left under the limit. With a limit of
    // 120000 and a play time of 90000, 30000 ms are converted.
    if (set == 1 && playTime <= level.timeLimit)
      bonus = level.millisToBonus(level.timeLimit - playTime);
    long total = level.computeFinalScore() + bonus;
    if (total > records.getBestScore(lvl, set))
      records.setBestScore(lvl, set, total);
    // The average is cells moved per move in tenths, by integer division: 37 cells in 10 moves
    // gives 37.
    int average = level.movedCells * 10 / level.moveCount;
    if (average > records.getBestAverage(lvl, set))
      records.setBestAverage(lvl, set, average);
    if (level.hasRise && level.pointsEarned > records.getBestRise(lvl, set))
      records.setBestRise(lvl, set, level.pointsEarned);
    if (found)
      records.setBonusFound(lvl, set, true);
    long best = records.getBestTime(lvl, set);
    // A best time of 0 means none is stored yet, so the first finish always sets it.
    if (best == 0 || playTime < best)
      records.setBestTime(lvl, set, playTime);
    records.save(game.recordStore, 0);
    game.recordStore.createRecord(STATE_RECORD);
    // Comparing the unlocked fish before and after the new records picks the sound. A new unlock
    // also sets a flag, and saveSettings stores it.
    if (records.getUnlockedFish() > unlocked)
    {
      game.playSound(newFishSound);
      game.newFishUnlocked = true;
      game.saveSettings();
    }
    else
      game.playSound(partialFishSound);

    results = new ResultScreen(game, this, game.menuFont);
    results.initialize();
    results.setFrame(game.windowFrame, 5);
    results.showCentered(Assets.textPanelWidth, Assets.textPanelHeight, Assets.panelAlign);
    // The result screen opens over this scene, and its confirmation comes back through onEnter.
    results.open(this);
  }

  public void onEnter(Dialog d)
  {
    if (d == results)
    {
      results = null;
      // The selector shows the next level, capped at the last one: with 10 levels, index 9 shows 9
      // again.
      int next = Math.min(game.levelIndex + 1, Assets.levelCount - 1);
      game.levelSelector.open(this);
      ((LevelInfoScreen) game.levelSelector).showLevel(next);
    }
  }

  public void showPauseMenu()
  {
    // Saves first, so leaving the level from this menu keeps the game.
    saveState();
    game.mainPanel.setText(game.menuFont, 69);
    game.mainPanel.setText(game.menuFont, null, 0, 0);
    game.mainPanel.setOptions(pauseItems, 0, pauseItems.length, RESUME, RESUME, pauseItems.length, false);
    // With closeOnSelect off, the panel stays open until onOptionSelected closes it or changes the
    // mode.
    game.mainPanel.closeOnSelect = false;
    game.mainPanel.fitToContent(false);
    game.mainPanel.startTransition(Dialog.TRANSITION_SLIDE, 300, 0, 0, true);
    game.mainPanel.open(this);
  }

  // an option of the pause menu was chosen
  public void onOptionSelected(Dialog d, int key, int code, int id)
  {
    switch (id)
    {
      case RESUME:
        game.mainPanel.close();
        break;
      case CHOOSE_LEVEL:
        game.mainPanel.close();
        game.levelSelector.open(this);
        break;
      case MAIN_MENU:
        // Mode 4 is the main menu.
        game.setGameMode(4);
        break;
    }
  }

  // ---- drawing -------------------------------------------------------------------------------

  public int boardLeft()
  {
    // Centres the board, which is level.height cells wide on screen because y runs across. A
    // canvas of 176 and a height of 8 give (176 - 136) / 2 = 20.
    return (game.getCanvasWidth() - level.height * CELL) / 2;
  }

  public void paintUnder(Graphics2 g)
  {
    // When another layer is on top, the board is still painted under it.
    if (!game.isTop(this))
      paint(g);
  }

  public void paint(Graphics2 g)
  {
    int left = boardLeft();
    for (int x = 0; x < level.width; x++)
      for (int y = 0; y < level.height; y++)
        paintCell(g, x, y, left + y * CELL, HUD_HEIGHT + x * CELL);
    if (swapX >= 0)
    {
      g.setColor(0x40c0ff);
      // The swap mark is inset 2 px and is 12 px square inside the 17 px cell, while the cursor
      // outline spans the whole cell.
      g.drawRect(left + swapY * CELL + 2, HUD_HEIGHT + swapX * CELL + 2, CELL - 5, CELL - 5);
    }
    g.setColor(0xffff00);
    g.drawRect(left + cursorY * CELL, HUD_HEIGHT + cursorX * CELL, CELL - 1, CELL - 1);
    paintHud(g, HUD_HEIGHT + level.width * CELL + 2);
  }

  public void paintCell(Graphics2 g, int x, int y, int px, int py)
  {
    short cell = level.cellAt(x, y);
    // Cells outside the board shape are not drawn.
    if (!level.isMarked(cell))
      return;
    int cover = level.getCover(cell);
    boolean selected = indexInWord(x, y) >= 0;
    // Cover comes before target: metal for cover 2, stone for cover 1, then the target image while
    // hits remain, else the plain tile. A selected cell uses the select image instead.
    GameImage base = cover == 2 ? metalImage : cover == 1 ? stoneImage : level.getTargetHits(cell) > 0 ? targetImage : tileImage;
    (selected ? selectImage : base).draw(g, px, py);
    int kind = level.getKind(cell);
    if (kind != 0)
    {
      TextBuilder b = TextBuilder.shared;
      b.clear();
      int bomb = level.kindToBombStrength(kind);
      // Bombs show their strength symbol in place of a letter, and 'q' is drawn as "Qu", as in
      // paintHud.
      char c = bomb > 0 ? Level.strengthToSymbol(bomb) : Level.kindToChar(kind);
      b.append(Character.toUpperCase(c));
      if (c == 'q')
        b.append('u');
      TextLayout font = selected ? selectFont : letterFont;
      // Centred in the cell: a glyph 7 px wide starts at px + 5.
      font.layoutText(g, b.chars, 0, b.length, px + (CELL - font.measureChars(b.chars, 0, b.length)) / 2, py + (CELL - font.lineHeight) / 2);
    }
    // A target that needs more than one hit shows the count in its corner, unless a cover hides
    // it.
    if (level.getTargetHits(cell) > 1 && cover == 0)
    {
      TextBuilder b = TextBuilder.shared;
      b.clear();
      b.appendInt(level.getTargetHits(cell));
      game.menuFont.layoutText(g, b.chars, 0, b.length, px + 1, py);
    }
  }

  public void paintHud(Graphics2 g, int textY)
  {
    TextLayout font = game.menuFont;
    TextBuilder b = TextBuilder.shared;
    // The first line shows the score, plus Rise when the level has it, with played time over the
    // limit right-aligned beside it. The second line shows the targets left.
    scoreImage.draw(g, 0, 0);
    b.clear();
    b.appendString("Score ");
    b.appendInt(level.score);
    if (level.hasRise)
    {
      b.appendString("  Rise ");
      b.appendInt(level.pointsEarned);
    }
    font.layoutText(g, b.chars, 0, b.length, 2, 0);
    b.clear();
    game.formatTime(playTime, b);
    b.append('/');
    game.formatTime(level.timeLimit, b);
    font.layoutText(g, b.chars, 0, b.length, game.getCanvasWidth() - font.measureChars(b.chars, 0, b.length) - 2, 0);
    b.clear();
    b.appendString("Targets ");
    b.appendInt(level.pendingTargets);
    font.layoutText(g, b.chars, 0, b.length, 2, font.lineHeight);
    if (level.description.length() > 0)
      (found ? bonusOnImage : bonusOffImage).draw(g, game.getCanvasWidth() - 12, font.lineHeight + 1);

    b.clear();
    if (messageTime > 0)
      game.stringTable.appendTo(messageId, b);
    else
      for (int i = 0; i < wordLength; i++)
      {
        char c = letterAt(wordX[i], wordY[i]);
        b.append(Character.toUpperCase(c));
        if (c == 'q')
          b.append('u');
      }
    font.layoutText(g, b.chars, 0, b.length, (game.getCanvasWidth() - font.measureChars(b.chars, 0, b.length)) / 2, textY);
  }
}
