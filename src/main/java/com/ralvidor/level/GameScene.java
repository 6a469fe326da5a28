package com.ralvidor.level;

import com.ralvidor.RalvidorGame;
import com.ralvidor.TextBuilder;
import com.ralvidor.pykegame.Layer;

public class GameScene extends Layer
{
  public Level level = new Level();
  public Level data = level;
  public int score;
  public TextBuilder[] lines = new TextBuilder[0];
  public int lineCount;
  public boolean found;

  public GameScene(RalvidorGame game)
  {
    super(game);
  }

  public void onLevelLoaded(Level l) {}
  public void onCellMoved(Level l, int fromX, int fromY, int toX, int toY) {}
  public void onCellRefilled(Level l, int x, int y) {}
  public void onCellsSwapped(Level l, int x1, int y1, int x2, int y2) {}
  public void onSwapUndone(Level l, int x1, int y1, int x2, int y2) {}
  public void onScoreChanged(Level l, int score, int delta) {}
  public void onPointsChanged(Level l, int points, int delta) {}
  public void onCellHit(Level l, int x, int y, int chain, boolean splash, boolean covered, boolean target) {}
  public void onAllTargetsCleared(Level l) {}
}
