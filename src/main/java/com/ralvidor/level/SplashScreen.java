/*
 * Shows a centred logo on black while the game's load steps run as items of this layer. Four
 * seconds after the first update, or at once on any key press, it switches to mode 4.
 */
package com.ralvidor.level;

import com.ralvidor.RalvidorGame;
import com.ralvidor.gfx.GameImage;
import com.ralvidor.gfx.Graphics2;
import com.ralvidor.maglet.Maglet;
import com.ralvidor.pykegame.Layer;

public class SplashScreen extends Layer
{
  public GameImage splashImage;
  public long splashStart;

  public SplashScreen(RalvidorGame game)
  {
    super(game);
  }

  /**
   * Indices below the load-step count run load steps; the two indices after them load the logo and
   * reset the timer.
   */
  public void handleItem(int i)
  {
    int loadSteps = game.getLoadStepCount();

    if (i < loadSteps)
      game.runLoadStep(i);
    else
    {
      i -= loadSteps;

      switch (i)
      {
        case 0 : // Logo graphic
          splashImage = RalvidorGame.loadImage(
            "/corp_splash_associate.png");
          break;

        case 1 :
          splashStart = 0;
          break;
      }
    }
  }

  public int getItemCount()
  {
    return 2 + game.getLoadStepCount();
  }

  public void destroy()
  {
    splashImage = null;
  }

  public void paint(Graphics2 g)
  {
    int w = game.getCanvasWidth();
    int h = game.getContentHeight();
    int iy = (h - splashImage.getHeight()) / 2;
    
    g.setColor(0);
    g.fillRect(0, 0, w, h);

    splashImage.draw(g, (w - splashImage.getWidth()) / 2, iy);
  }

  public boolean update(int dt)
  {
    // A value of 0 means the timer has not started, so the clock starts on the first update after
    // loading rather than at construction.
    if (splashStart == 0)
      splashStart = Maglet.currentTimeMillis();

    if (Maglet.currentTimeMillis() > splashStart + 4000)
      game.setGameMode(4);
    
    return false;
  }

  public boolean keyDown(int key, int code)
  {
    game.setGameMode(4);
    return true;
  }
}
