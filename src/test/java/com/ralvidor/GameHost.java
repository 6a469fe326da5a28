package com.ralvidor;

import com.ralvidor.maglet.Maglet;
import com.ralvidor.pykegame.Layer;

import java.io.File;
import java.io.FileWriter;

import org.microemu.app.Headless;

/** Starts the MIDlet once per test JVM in MicroEmulator's headless host and presses its keys. */
public final class GameHost
{
  public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

  private static RalvidorGame game;

  public interface Condition { boolean holds(); }

  /** Starts the MIDlet in the host; the title scene shows next. */
  public static synchronized void start() throws Exception
  {
    if (Maglet.getInstance() != null)
      return;
    File jad = File.createTempFile("ralvidor", ".jad");
    try (FileWriter w = new FileWriter(jad))
    {
      w.write("MIDlet-Name: Ralvidor\nMIDlet-Vendor: Ralvidor\nMIDlet-Version: 1.0.0\n"
          + "MIDlet-1: Ralvidor, /icon.png, com.ralvidor.RalvidorGame\n");
    }
    Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", jad.getPath(), "com.ralvidor.RalvidorGame" });
    waitFor(() -> Maglet.getInstance() != null && Maglet.getCanvas() != null);
  }

  /** Starts the game, passes the title and the sound prompt (sound off) and waits for the main menu. */
  public static RalvidorGame startToMenu() throws Exception
  {
    start();
    while (RalvidorGame.instance == null)
    {
      press(FIRE);
      Thread.sleep(300);
    }
    game = RalvidorGame.instance;
    waitFor(() -> game.gameMode == 4 && topLayer() == game.mainPanel && !game.mainPanel.isTransitioning());
    return game;
  }

  public static Layer topLayer()
  {
    RalvidorGame g = RalvidorGame.instance;
    return g.size == 0 ? null : g.slots[g.size - 1].layer;
  }

  public static void press(int keyCode) throws InterruptedException
  {
    Maglet.getCanvas().keyPressed(keyCode);
    Thread.sleep(60);
    Maglet.getCanvas().keyReleased(keyCode);
    Thread.sleep(60);
  }

  public static void waitFor(Condition c) throws InterruptedException
  {
    long end = System.currentTimeMillis() + 20000;
    while (!c.holds())
    {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("timed out waiting; top layer " + (RalvidorGame.instance == null ? null : topLayer()));
      Thread.sleep(50);
    }
  }
}
