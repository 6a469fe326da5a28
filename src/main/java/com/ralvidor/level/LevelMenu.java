/*
 * Runs an animated fish tank behind the menus. Five slots each pair a Ball, which tweens a
 * position, with a Sprite drawn at that position, and update relaunches a slot whenever its Ball
 * finishes. Key releases open the shared main panel, either as a main menu or as a list of
 * unlocked fish. Picking a fish queues it in pendingFish and hurries one slot's current fish off
 * screen, so the next relaunch of that slot uses the chosen fish. handleItem runs setup steps by
 * index, including computing unlockedFish, which both the spawning and the fish list depend on.
 */
package com.ralvidor.level;

import com.ralvidor.Assets;
import com.ralvidor.Ball;
import com.ralvidor.Dialog;
import com.ralvidor.RalvidorGame;
import com.ralvidor.TextBuilder;
import com.ralvidor.gfx.Graphics2;
import com.ralvidor.pykegame.Layer;
import com.ralvidor.sprite.Sprite;

public class LevelMenu extends Layer
{
  /**
   * Milliseconds for a slot's fish to swim off after a choice, and for the chosen fish to swim in.
   */
  public static int launchDelay = 750;
  public int slotCount;
  public Ball[] balls;
  public Sprite[] sprites;
  public boolean[] flipped;
  /**
   * Number of spawns allowed before unused sprite data is released; twice the slot count.
   */
  public int maxSpawns;
  public int spawnCount;
  public int unlockedFish;
  /**
   * Fish index queued for each slot from the fish list, or -1 for none; handleItem step 3 resets
   * every slot to -1.
   */
  public int[] pendingFish;
  /**
   * Slot that the next fish choice replaces, cycling from 0 to 4.
   */
  public int nextSlot;
  /**
   * The last eight key codes pressed, oldest first.
   */
  public int[] keyHistory = new int[8];

  /**
   * 0 after onShow, 1 while the main menu is shown, 2 for the fish list. showMenu compares the
   * requested state with it before overwriting it.
   */
  public int menuState;
  public boolean fromMainMenu;
  public int[] mainMenuIds;
  public int[] menuItems;

  public LevelMenu(RalvidorGame game)
  {
    super(game);
    leftSoftKey = " Back";

    slotCount = 5;
    balls = new Ball[slotCount];
    pendingFish = new int[slotCount];

    for (int i = 0; i < slotCount; i++)
      balls[i] = new Ball();

    sprites = new Sprite[slotCount];
    flipped = new boolean[slotCount];
    maxSpawns = slotCount * 2;
    spawnCount = 0;

    mainMenuIds = new int[] { 30, 60, 26 };
    // One entry per fish plus one for Cancel.
    menuItems = new int[Assets.itemCount + 1];
  }

  public void destroy()
  {
    game.stopSound();

    for (int i = 0; i < slotCount; i++)
      if (sprites[i] != null)
        sprites[i].destroy();

    game.spriteBank.releaseUnused();
  }

  public void onShow()
  {
    menuState = 0;
  }

  public void paintUnder(Graphics2 g)
  {
    // Draws the tank when another layer is on top, so it stays visible behind the menu.
    if (!game.isTop(this))
      paint(g);
  }

  public void paint(Graphics2 g)
  {
    for (int i = 0; i < slotCount; i++)
      if (sprites[i] != null)
      {
        int x = balls[i].getX();
        int y = balls[i].getY();
        sprites[i].paint(g, x, y);
      }
  }

  public boolean update(int dt)
  {
    // The tank only moves while this layer is on top.
    if (!game.isTop(this))
      return false;

    int w = game.getCanvasWidth();
    int h = game.getContentHeight();

    game.updateBubbles(dt);
    
    for (int i = 0; i < slotCount; i++)
      if (balls[i].isDone())
      {
        // A finished ball still inside the screen width stopped early, as a chosen fish does at a
        // third of the screen, so it keeps swimming.
        if ((balls[i].getX() > 0) && (balls[i].getX() < w))
        {
          // Still on screen: keep moving in the same direction
          Ball ball = balls[i];
          // For a non-negative random value this gives 5000 to 19999 ms.
          int duration = (RalvidorGame.nextRandom() % 30000 + 10000) / 2;
          int x0 = ball.getX();
          int y0 = ball.getY();
          // The new target reflects the start through the current point, continuing the same line
          // by the same distance; for example, a fish that started at x 100 and stopped at x 300
          // heads next to x 500.
          int x1 = x0 + x0 - ball.getStartX();
          int y1 = y0 + y0 - ball.getStartY();
          balls[i].moveTo(x0, y0, x1, y1, duration);
        }
        else
        {
          // With no fish unlocked, finished off-screen slots stay idle.
          if (unlockedFish > 0)
          {
            int fish;
            boolean priority = false;
            
            // A queued fish wins and gets the short launch. Otherwise the unlock flag picks the
            // newest fish, and failing that a random unlocked fish is chosen.
            if (pendingFish[i] != -1)
            {
              fish = pendingFish[i];
              pendingFish[i] = -1;
              priority = true;
            }
            else if (game.newFishUnlocked)
            {
              fish = Math.max(unlockedFish - 1, 0);
            }
            else
            {
              fish = RalvidorGame.nextRandom() % unlockedFish;
            }
    
            if (sprites[i] == null)
              sprites[i] = new Sprite(game.spriteBank, Assets.itemSequences[fish]);
            else
              sprites[i].setSequence(Assets.itemSequences[fish]);
    
            boolean left = (RalvidorGame.nextRandom() % 2) == 0;
            flipped[i] = left;
            // The start height lies in the middle half, from h/4 to just below 3h/4, and the end
            // height is shifted up or down by less than h/4.
            int yOffset = RalvidorGame.nextRandom() % (2 * h / 4) + h / 4;
            int vOffset = yOffset + ((RalvidorGame.nextRandom() % 2 == 0) ? -1 : 1) *
              RalvidorGame.nextRandom() % (h / 4);
    
            int duration;
            
            // Queued fish arrive within launchDelay; the others take 10000 to 39999 ms for
            // non-negative random values.
            if (priority)
              duration = launchDelay;
            else
              duration = RalvidorGame.nextRandom() % 30000 + 10000;

            short spriteWidth = sprites[i].getMaxWidth();
            int startX, endX;
            
            // A left-swimming fish starts one sprite width past the right edge. A queued fish
            // stops at two thirds of the width instead of leaving, so the on-screen branch above
            // carries it on later.
            if (left)
            {
              sprites[i].selectSequenceFrames(Assets.itemSwimLeft[fish]);
              startX = w + spriteWidth;

              if (priority)
                endX = 2 * w / 3;
              else
                endX = -spriteWidth;
            }
            else
            {
              sprites[i].selectSequenceFrames(Assets.itemSwimRight[fish]);
              startX = -spriteWidth;

              if (priority)
                endX = w / 3;
              else
                endX = w + spriteWidth;
            }
    
            balls[i].moveTo(startX, yOffset, endX, vOffset, duration);
            spawnCount++;
    
            // Every eleventh spawn frees sprite data that no slot uses and restarts the count.
            if (spawnCount > maxSpawns)
            {
              game.spriteBank.releaseUnused();
              spawnCount = 0;
            }
          }
        }
      }
      else
      {
        balls[i].step(dt);

        if (sprites[i] != null)
          sprites[i].runScript(dt);
      }

    // Cleared after all slots are handled, so only slots relaunched in the same frame as the
    // unlock show the newest fish. The cleared flag is then saved.
    if (game.newFishUnlocked)
    {
      game.newFishUnlocked = false;
      game.saveSettings();
    }

    return true;
  }

  public boolean keyUp(int key, int button)
  {
    switch (key)
    {
    // Key 1 opens the main menu and key 6 the fish list; other keys are not consumed.
    case 1:
      showMenu(1);
      return true;

    case 6:
      showMenu(2);
      return true;
    }

    return false;
  }

  public boolean keyDown(int key, int button)
  {
    for (int i = 0; i < keyHistory.length - 1; i++)
      keyHistory[i] = keyHistory[i + 1];
    keyHistory[keyHistory.length - 1] = key;

    return false;
  }

  public void showMenu(int state)
  {
    // The panel size is taken before dismissing, so a panel that was already open animates from
    // its old size into the new menu.
    int fromX = game.mainPanel.width;
    int fromY = game.mainPanel.height;

    // Ensure we are closed first
    boolean active = game.isActive(game.mainPanel);
    if (active)
      game.mainPanel.dismiss();

    switch (state)
    {
      case 1 :
      {
        // Main menu
        int selection;
        // Reopening the same menu keeps the last selection; switching into it selects id 30.
        if (state == menuState)
          selection = game.menuSelection;
        else
          selection = 30;
        game.mainPanel.setText(game.menuFont, null);
        game.mainPanel.setOptions(mainMenuIds, 0, 3, selection, 30, 3, true);
        break;
      }

      case 2 :
      {
        // Remembered so that Cancel in the fish list returns to the main menu only when the list
        // was opened from there.
        fromMainMenu = (menuState == 1);

        int selection;
        if (unlockedFish > 0)
          selection = Assets.itemNameIds[0];
        else
          selection = 27;

        // For example, with 3 fish unlocked the list holds the three name ids and then 27, with
        // four rows visible; at most five rows show at once.
        for (int i = 0; i < unlockedFish; i++)
          menuItems[i] = Assets.itemNameIds[i];
        menuItems[unlockedFish] = 27; // Cancel

        if (state == menuState)
          selection = game.menuSelection;

        game.mainPanel.setText(game.menuFont, 60);
        game.mainPanel.setOptions(menuItems, 0, unlockedFish + 1,
          selection, 27, Math.min(5, unlockedFish + 1), true);
        break;
      }
    }
    
    game.mainPanel.setText(game.menuFont, null, 0, 0);
    game.mainPanel.setSoundEnabled(Assets.soundEnabled);
    game.mainPanel.closeOnSelect = false;

    if (!active)
      game.mainPanel.startTransition(2, 500, 0, 0, true);
    else
      game.mainPanel.startTransition(1, 500, fromX, fromY,
        false);
    game.mainPanel.open(this);
    // Set last because the selection logic above compares against the previous state.
    menuState = state;
  }

  public void onOptionSelected(Dialog dialog, int key, int code, int id)
  {
    if (dialog == game.mainPanel)
    {
      // Saved so that showMenu can restore the selection when the same menu is reopened.
      game.menuSelection = game.mainPanel.selectedId;

      switch (menuState)
      {
        case 1 : // Main menu
          switch (game.mainPanel.selectedId)
          {
            case 30 : // Cancel
              game.mainPanel.close();
              break;

            case 60 : // Fish list
              showMenu(2);
              break;

            case 26 :
              game.setGameMode(4);
              break;
          }
          break;

        case 2 : // Fish list
          switch (game.mainPanel.selectedId)
          {
            case 27 : // Cancel
              if (fromMainMenu)
                showMenu(1);
              else
                game.mainPanel.close();
              break;

            default :
              for (int i = 0; i < unlockedFish; i++)
                if (game.mainPanel.selectedId == Assets.itemNameIds[i])
                {
                  // Send the ball in this slot off screen and queue the
                  // chosen fish for its next launch.
                  pendingFish[nextSlot] = i;
                  Ball ball = balls[nextSlot];
                  short spriteWidth = sprites[nextSlot].getMaxWidth();

                  int startX;
                  // A flipped fish swims left, so it exits past the left edge; the others exit to
                  // the right. Both keep their end height.
                  if (flipped[nextSlot])
                    startX = -spriteWidth;
                  else
                    startX = game.getCanvasWidth() + spriteWidth;

                  ball.moveTo(ball.getX(), ball.getY(), startX, ball.getEndY(),
                    launchDelay);

                  // Successive picks use slots 0, 1, 2, 3, 4 and then 0 again, replacing the
                  // oldest choice.
                  nextSlot = (nextSlot + 1) % slotCount;
                }

              game.mainPanel.close();
              break;
          }
      }
    }
  }

  public void onKeyUp(Dialog dialog, int key, int code)
  {
    if (dialog == game.mainPanel)
      switch (key)
      {
        // Shows help for the focused item in the status panel: fixed string ids for menu entries,
        // or the matching description for a fish name. Unmatched ids leave the panel unchanged.
        case 7 :
          // Update the status bar message
          
          int statusId = -1;
          
          switch (game.mainPanel.selectedId)
          {
          case 26: statusId = 9; break;
          case 27: statusId = 17; break; // Fish list cancel
          case 30: statusId = 5; break; // Cancel
          case 60: statusId = 21; break; // Choose fish
          default:
            for (int i = 0; i < unlockedFish; i++)
              if (game.mainPanel.selectedId == Assets.itemNameIds[i])
                statusId = Assets.itemDescriptionIds[i];
            break;
          }
          
          if (statusId != -1)
          {
            TextBuilder buf = game.tempBuffer;
            buf.clear();
            game.stringTable.appendTo(statusId, buf);
            game.statusPanel.setText(game.menuFont,
              buf.chars, 0, buf.length);
            game.statusPanel.open(this);
          }
        break;
      }
  }

  public void handleItem(int i)
  {
    switch (i)
    {
    case 0:
      game.playRandomTrack();
      break;

    case 1:
      game.statusPanel.setText(game.menuFont, null);
      game.statusPanel.updateLayout();
      break;

    case 2:
      // Debug mode unlocks every fish; otherwise the score board decides.
      unlockedFish = RalvidorGame.debugMode ?
          Assets.itemCount : game.scoreBoard.getUnlockedFish();
      break;

    case 3:
      for (i = 0; i < slotCount; i++)
        pendingFish[i] = -1;
      break;
    }
  }

  public int getItemCount()
  {
    return 5;
  }
}
