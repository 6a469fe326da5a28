/*
 * Starts the game once through its title and sound prompt, choosing sound on, and checks that
 * loading ended at the main menu with its resources in place. Before any key is pressed, a
 * separate SoundPromptScene draws its starting, sound-off state into an offscreen image, which one
 * test reads a pixel from. The other tests exercise the string table, the menu font's measuring
 * and wrapping, and SaveSlot records directly.
 */
package com.ralvidor;

import static com.ralvidor.GameHost.*;
import static org.junit.Assert.*;

import com.ralvidor.gfx.Graphics2;
import com.ralvidor.level.MenuScene;
import com.ralvidor.maglet.Maglet;
import com.ralvidor.sound.SoundManager;
import com.ralvidor.sound.prompt.SoundPromptScene;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartupTest
{
  private static RalvidorGame game;
  private static Image soundOffPrompt;

  @BeforeClass
  public static void startThroughTitleAndSoundPrompt() throws Exception
  {
    start();
    Maglet m = Maglet.getInstance();
    soundOffPrompt = Image.createImage(m.getWidth(), m.getHeight());  // the prompt starts with sound off
    // The scene is handed a Graphics2 over the offscreen image, so its first frame lands there
    // rather than on the screen.
    new SoundPromptScene(m).handleEvent(1, 0, 0, new Graphics2(soundOffPrompt.getGraphics()));
    press(LEFT);  // ends the title; at the sound prompt LEFT chooses "on"
    press(LEFT);
    // FIRE confirms the prompt's choice; the game instance only appears after that.
    press(FIRE);
    waitFor(() -> RalvidorGame.instance != null);
    game = RalvidorGame.instance;
    waitFor(() -> game.gameMode == 4 && topLayer() == game.mainPanel);
  }

  @Test
  public void soundChoiceAndEveryLoadStepReachTheMainMenu()
  {
    assertTrue(SoundManager.isEnabled());
    assertTrue(game.loaded);
    assertTrue(game.getBottomLayer() instanceof MenuScene);
    assertNotNull(game.dictionary);
    assertNotNull(game.downArrowImage);
    assertNotEquals(-1, RalvidorGame.currentSound);  // the menu's music track
  }

  @Test
  public void soundPromptWithSoundOffDrawsABackdropBehindTheLeftOption()
  {
    // the left option's sprite starts 9 pixels left of a quarter of the width, its backdrop 9 more
    int[] pixel = new int[1];
    // The pixel is 4 pixels into the 9-pixel backdrop: for a width of 240 that is x = 60 - 9 - 4 =
    // 47, at half the height.
    soundOffPrompt.getRGB(pixel, 0, 1, soundOffPrompt.getWidth() / 4 - 9 - 4, soundOffPrompt.getHeight() / 2, 1, 1);
    // Only the colour bits are compared; alpha is masked off.
    assertEquals(0x78c8ff, pixel[0] & 0xffffff);
  }

  @Test
  public void stringTableReadsStringsById()
  {
    TextBuilder b = new TextBuilder(64);
    // appendTo adds each string to the builder with nothing between them.
    game.stringTable.appendTo(27, b);
    game.stringTable.appendTo(42, b);
    assertEquals("CancelYes", new String(b.chars, 0, b.length));
  }

  /**
   * The timeout makes a wrapping loop that never advances fail instead of hanging.
   */
  @Test(timeout = 10000)
  public void fontMeasuresAndWrapsText()
  {
    TextLayout font = game.menuFont;
    char[] one = "ab".toCharArray();
    // Two letters take their own widths plus one letter spacing.
    assertEquals(font.getCharWidth('a') + font.getCharWidth('b') + font.font.letterSpacing, font.measureChars(one, 0, 2));
    char[] text = "one two three four five six".toCharArray();
    // The width is that of "one two three", the first 13 characters.
    int width = font.measureChars(text, 0, 13);
    assertEquals(1, font.countLines(text, 0, 3, width));
    assertTrue(font.countLines(text, 0, text.length, width) >= 2);
    // a long word is hyphenated; where two letters fill the width it stands a letter to a line
    char[] word = "mmmmmmmmmmmm".toCharArray();
    // Twelve letters give twelve lines.
    assertEquals(word.length, font.countLines(word, 0, word.length, font.measureChars(word, 0, 2)));
  }

  @Test
  public void saveSlotRoundTripsRecords() throws Exception
  {
    SaveSlot slot = new SaveSlot("roundtrip");
    assertFalse(slot.hasRecord(0));
    slot.writeRecord(0, new byte[] { 1, 2, 3 }, 0, 3);
    // Offset 1 with length 1 stores only the 5.
    slot.writeRecord(1, new byte[] { 4, 5 }, 1, 1);
    byte[] back = new byte[8];
    assertEquals(3, slot.readRecordInto(0, back, 0));
    assertEquals(3, back[2]);
    slot.writeRecord(0, new byte[] { 9 }, 0, 1);
    // A shorter write replaces record 0 whole, leaving none of the old bytes.
    assertArrayEquals(new byte[] { 9 }, slot.readRecord(0));
    assertArrayEquals(new byte[] { 5 }, slot.readRecord(1));
  }
}
