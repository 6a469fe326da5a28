/*
 * Drives the exit option from the main menu with key presses. Declining the question leaves
 * game.exiting false and the menu on top, while accepting it sets exiting.
 */
package com.ralvidor;

import static com.ralvidor.GameHost.*;
import static org.junit.Assert.*;

import com.ralvidor.level.MenuScene;

import org.junit.Test;

public class ExitTest
{
  @Test
  public void exitAsksFirstThenEndsTheMidlet() throws Exception
  {
    RalvidorGame game = startToMenu();
    // Walks the menu upward until EXIT is highlighted.
    while (game.mainPanel.selectedId != MenuScene.EXIT)
      press(UP);
    press(FIRE);
    waitFor(() -> topLayer() == game.textPanel && !game.textPanel.isTransitioning());
    press(SOFT_LEFT);  // "No"
    waitFor(() -> topLayer() == game.mainPanel);
    assertFalse(game.exiting);
    press(FIRE);
    waitFor(() -> topLayer() == game.textPanel && !game.textPanel.isTransitioning());
    press(UP);  // "Yes"
    press(FIRE);
    waitFor(() -> game.exiting);
  }
}
