package com.ralvidor;

import static com.ralvidor.GameHost.*;
import static org.junit.Assert.*;

import com.ralvidor.level.LevelMenu;
import com.ralvidor.level.MenuScene;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest
{
  private static RalvidorGame game;

  @BeforeClass
  public static void toMenu() throws Exception
  {
    game = startToMenu();
  }

  @After
  public void backToMenu() throws Exception
  {
    while (topLayer() != game.mainPanel)
      press(SOFT_LEFT);
    waitFor(() -> topLayer() == game.mainPanel && !game.mainPanel.isTransitioning());
  }

  static void choose(int id) throws Exception
  {
    while (game.mainPanel.selectedId != id)
      press(DOWN);
    press(FIRE);
    Thread.sleep(600);
  }

  @Test
  public void playOpensLevelSelectionOfEitherRecordSet() throws Exception
  {
    choose(MenuScene.PLAY);
    assertSame(game.levelSelector, topLayer());
    assertEquals(0, game.scrollX);
    press(SOFT_LEFT);
    waitFor(() -> topLayer() == game.mainPanel);
    choose(MenuScene.PLAY_TIMED);
    assertSame(game.levelSelector, topLayer());
    assertEquals(1, game.scrollX);
  }

  @Test
  public void fishTankOpens() throws Exception
  {
    choose(MenuScene.FISH_TANK);
    waitFor(() -> game.gameState == 5 && game.getBottomLayer() instanceof LevelMenu);
    press(SOFT_LEFT);  // the tank menu; its last item leads back
    waitFor(() -> topLayer() == game.mainPanel && !game.mainPanel.isTransitioning());
    press(UP);
    press(FIRE);
    waitFor(() -> game.gameState == 4 && game.getBottomLayer() instanceof MenuScene);
  }

  @Test
  public void soundItemTogglesItsLabelAndVolume() throws Exception
  {
    int label = game.getSoundMenuLabel();
    choose(label);
    assertEquals(label == 49 ? 50 : 49, game.mainPanel.selectedId);
    assertEquals(label == 49, game.volume == 0);
  }

  @Test
  public void secondSettingCyclesAndSurvivesReload() throws Exception
  {
    choose(game.getVibrationLabel());
    int flags = game.soundFlags;
    assertEquals(game.getVibrationLabel(), game.mainPanel.selectedId);
    game.soundFlags = 3;
    game.loadSettings();
    assertEquals(flags, game.soundFlags);
  }

  @Test
  public void helpScrollsPageByPageAndBackReturns() throws Exception
  {
    choose(MenuScene.HELP);
    assertSame(game.textPanel, topLayer());
    assertFalse(game.textPanel.isAtEnd());
    press(FIRE);
    assertTrue(game.textPanel.scrollPos > 0);
    press(SOFT_LEFT);
    waitFor(() -> topLayer() == game.mainPanel);
  }

  @Test
  public void aboutShowsTheJadVersion() throws Exception
  {
    choose(MenuScene.ABOUT);
    String text = new String(game.textPanel.text2, game.textPanel.textOffset, game.textPanel.textLength);
    assertTrue(text, text.contains("Version 1.0.0"));
  }

  @Test
  public void settingRulesAndLabels()
  {
    int volume = game.volume, flags = game.soundFlags;
    game.volume = 30;
    game.cycleVolume();
    assertEquals(0, game.volume);
    assertEquals(50, game.getSoundMenuLabel());
    game.cycleVolume();
    assertEquals(70, game.volume);
    assertEquals(49, game.getSoundMenuLabel());
    game.soundFlags = 3;
    assertEquals(59, game.getVibrationLabel());
    game.cycleSoundFlags();
    assertEquals(58, game.getVibrationLabel());
    game.cycleSoundFlags();
    assertEquals(57, game.getVibrationLabel());
    game.volume = volume;
    game.soundFlags = flags;
    game.saveSettings();
  }
}
