/*
 * Holds the game's shared settings as public static fields: board and tile sizes, image and MIDI
 * resource paths, panel sizes, sprite numbers, a 33-row item table and the level, sound and
 * record-set counts. initialize fills every field from constants and from the canvas size of the
 * game passed in. levelFileName and trackFileName build resource names from an index. Until
 * initialize runs, the ints read 0, the booleans false, and the strings and arrays null, so
 * initialize must be called before any other code reads these fields.
 */
package com.ralvidor;


public class Assets
{
  /**
   * Assigns every field in order. Some later values are built from earlier ones, such as
   * defaultBlockType, soundEnabled and the running totals for itemCount, soundCount and
   * levelCount, so the order of these steps matters. Calling it again resets every field and
   * allocates new item arrays.
   */
  public static void initialize(RalvidorGame game)
  {
    // Both sizes are read once, so the panel sizes below match the canvas as it is at the time of
    // this call.
    int width = game.getCanvasWidth();
    int height = game.getContentHeight();
    
    // level blocks

    Assets.blockNone = 0;
    Assets.blockSolid = 0;
    Assets.blockMovable = 1;
    Assets.blockFixed = 2;

    // Each path is only stored here. Nothing is loaded in this class, so a misspelled file name
    // shows up only where the path is used.
    Assets.boxLock1Image = "/boxLock1.png";
    Assets.boxLock2Image = "/boxLock2.png";
    Assets.boxStoneLargeImage = "/boxStoneLarge.png";
    Assets.boxStrongLargeImage = "/boxStrongLarge.png";
    Assets.boxRegSmallImage = "/boxRegSmall.png";
    Assets.switchVertImage = "/switchVert.png";
    Assets.switchHorImage = "/switchHor.png";
    Assets.switchDiag1Image = "/switchDiag1.png";
    Assets.switchDiag2Image = "/switchDiag2.png";
    Assets.connectBoxImage = "/connectBox.png";
    Assets.connectVertImage = "/connectVert.png";
    Assets.connectHorImage = "/connectHor.png";
    Assets.connectDiag1Image = "/connectDia1.png";
    Assets.connectDiag2Image = "/connectDia2.png";

    // Copied from blockNone after it is set, so both defaults hold 0. A later change to blockNone
    // does not change them.
    Assets.defaultBlockType = Assets.blockNone;
    Assets.defaultBlockState = Assets.blockNone;
    
    // With these values the board covers 15 × 33 = 495 pixels across and 10 × 35 = 350 pixels
    // down.
    Assets.boardCols = 15;
    Assets.boardRows = 10;
    Assets.tileWidth = 33;
    Assets.tileHeight = 35;

    Assets.scoreboardImage = "/scoreboard.png";
    Assets.bonusOnImage = "/bonuson.png";
    Assets.bonusOffImage = "/bonusoff.png";
    Assets.greenIndicatorImage = "/greenindicator.png";
    Assets.redIndicatorImage = "/redindicator.png";
    Assets.whiteIndicatorImage = "/whiteindicator.png";
    Assets.tikiBackTileImage = "/tikibacktile.png";
    Assets.tikiBottomImage = "/tikiBottom.png";
    Assets.tiki1Image = "/tiki1.png";
    Assets.tiki2Image = "/tiki2.png";
    Assets.tiki3Image = "/tiki3.png";
    Assets.tiki4Image = "/tiki4.png";
    Assets.tikiMouthImage = "/tikimouth.png";
    Assets.leftArrowImage = "/leftarrowgold.png";
    Assets.rightArrowImage = "/rightarrowgold.png";
    Assets.upArrowImage = "/uparrowgold.png";
    Assets.downArrowImage = "/downarrowgold.png";

    // Block kinds range from 1 to 8 inclusive.
    Assets.maxBlockKinds = 8;
    Assets.minBlockKinds = 1;
    Assets.infoPanelCount = 1;
    Assets.infoPanelStart = 0;
    Assets.cursorSpeed = 5;
    Assets.cursorStart = 0;
    
    // These level bounds are set on their own. Nothing in this class ties them to levelCount.
    Assets.maxLevelIndex = 37;
    Assets.minLevelIndex = 0;

    Assets.titleImage = "/title.png";
    Assets.pressAnyKeyImage = "/pressanykey.png";
    Assets.backgroundTilesImage = "/backgroundtiles.png";

    Assets.menuItemWidth = 20;
    Assets.menuItemHeight = 20;
    
    Assets.hintCount = 9;
    Assets.hintStart = 0;

    // Multiplying before dividing keeps integer precision. For example, a width of 240 gives 240 *
    // 7 / 10 = 168, and a height of 300 gives 300 * 6 / 10 = 180.
    Assets.statusPanelWidth = width * 7 / 10;
    Assets.statusPanelHeight = height * 6 / 10;
    Assets.textPanelWidth = width * 9 / 10; 
    Assets.textPanelHeight = height * 9 / 10;
    
    Assets.levelPanelWidth = width * 95 / 100;
    Assets.levelPanelHeight = height * 95 / 100;

    Assets.starfishImage = "/starfish.png";

    // sprite sequences and window frame

    Assets.loadingSprite = 1;
    Assets.evenBubbleSprite = 5;
    Assets.oddBubbleSprite = 9;
    Assets.loadingAnimation = 0;
    Assets.evenBubbleAnimation = 0;
    Assets.oddBubbleAnimation = 0;
    Assets.windowFrame = 0;
    
    // dialog frame alignment, and sound

    Assets.panelAlign = 2;
    // Derived from panelAlign. With panelAlign = 2 this is true, and a panelAlign of 0 here would
    // make it false.
    Assets.soundEnabled = (Assets.panelAlign != 0);

    // The count ends at 33. All five item arrays are sized from it, so a new row below needs this
    // total raised first, or the write throws ArrayIndexOutOfBoundsException.
    Assets.itemCount = 30;
    Assets.itemCount += 3;
    
    Assets.itemSequences = new int[Assets.itemCount];
    Assets.itemSwimLeft = new int[Assets.itemCount];
    Assets.itemSwimRight = new int[Assets.itemCount];
    Assets.itemNameIds = new int[Assets.itemCount];
    Assets.itemDescriptionIds = new int[Assets.itemCount];
    
    // Each row fills index i of the five parallel arrays. The name id is always 150 + i and the
    // description id is 116 + i; for example, row 0 gets 150 and 116, and row 32 gets 182 and 148.
    // Swim-left is always 0 and swim-right is always 1. The 33 sequence numbers are distinct and
    // fall from 2 to 36. None of them equals loadingSprite (1), evenBubbleSprite (5) or
    // oddBubbleSprite (9).
    int i = 0;
    Assets.itemSequences[i] = 8; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 150; Assets.itemDescriptionIds[i] = 116;
    i++; Assets.itemSequences[i] = 32; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 151; Assets.itemDescriptionIds[i] = 117;
    i++; Assets.itemSequences[i] = 6; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 152; Assets.itemDescriptionIds[i] = 118;
    i++; Assets.itemSequences[i] = 26; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 153; Assets.itemDescriptionIds[i] = 119;
    i++; Assets.itemSequences[i] = 33; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 154; Assets.itemDescriptionIds[i] = 120;
    i++; Assets.itemSequences[i] = 30; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 155; Assets.itemDescriptionIds[i] = 121;
    i++; Assets.itemSequences[i] = 2; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 156; Assets.itemDescriptionIds[i] = 122;
    i++; Assets.itemSequences[i] = 11; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 157; Assets.itemDescriptionIds[i] = 123;
    i++; Assets.itemSequences[i] = 15; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 158; Assets.itemDescriptionIds[i] = 124;
    i++; Assets.itemSequences[i] = 21; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 159; Assets.itemDescriptionIds[i] = 125;
    i++; Assets.itemSequences[i] = 24; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 160; Assets.itemDescriptionIds[i] = 126;
    i++; Assets.itemSequences[i] = 18; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 161; Assets.itemDescriptionIds[i] = 127;
    i++; Assets.itemSequences[i] = 25; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 162; Assets.itemDescriptionIds[i] = 128;
    i++; Assets.itemSequences[i] = 31; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 163; Assets.itemDescriptionIds[i] = 129;
    i++; Assets.itemSequences[i] = 20; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 164; Assets.itemDescriptionIds[i] = 130;
    i++; Assets.itemSequences[i] = 3; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 165; Assets.itemDescriptionIds[i] = 131;
    i++; Assets.itemSequences[i] = 23; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 166; Assets.itemDescriptionIds[i] = 132;
    i++; Assets.itemSequences[i] = 29; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 167; Assets.itemDescriptionIds[i] = 133;
    i++; Assets.itemSequences[i] = 16; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 168; Assets.itemDescriptionIds[i] = 134;
    i++; Assets.itemSequences[i] = 4; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 169; Assets.itemDescriptionIds[i] = 135;
    i++; Assets.itemSequences[i] = 12; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 170; Assets.itemDescriptionIds[i] = 136;
    i++; Assets.itemSequences[i] = 19; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 171; Assets.itemDescriptionIds[i] = 137;
    i++; Assets.itemSequences[i] = 10; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 172; Assets.itemDescriptionIds[i] = 138;
    i++; Assets.itemSequences[i] = 17; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 173; Assets.itemDescriptionIds[i] = 139;
    i++; Assets.itemSequences[i] = 28; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 174; Assets.itemDescriptionIds[i] = 140;
    i++; Assets.itemSequences[i] = 35; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 175; Assets.itemDescriptionIds[i] = 141;
    i++; Assets.itemSequences[i] = 27; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 176; Assets.itemDescriptionIds[i] = 142;
    i++; Assets.itemSequences[i] = 22; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 177; Assets.itemDescriptionIds[i] = 143;
    i++; Assets.itemSequences[i] = 13; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 178; Assets.itemDescriptionIds[i] = 144;
    i++; Assets.itemSequences[i] = 14; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 179; Assets.itemDescriptionIds[i] = 145;
    i++; Assets.itemSequences[i] = 34; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 180; Assets.itemDescriptionIds[i] = 146;
    i++; Assets.itemSequences[i] = 36; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 181; Assets.itemDescriptionIds[i] = 147;
    i++; Assets.itemSequences[i] = 7; Assets.itemSwimLeft[i] = 0; Assets.itemSwimRight[i] = 1; Assets.itemNameIds[i] = 182; Assets.itemDescriptionIds[i] = 148;
    // Leaves i at 33, which equals itemCount, so every slot has been written.
    i++;
    
    // audio

    Assets.trackCount = 0;
    Assets.themeMusic = "/theme.mid";

    Assets.trackCount = 3;
    // soundCount is a running tally: 1 here, plus 4 for the stone, metal, swap and word tunes,
    // plus 6 bomb tunes, plus 2 fish tunes, for a total of 13.
    Assets.soundCount = 1;

    Assets.stoneMusic = "/stone.mid";
    Assets.metalMusic = "/metal.mid";
    Assets.swapMusic = "/swap.mid";
    Assets.wordMusic = "/word.mid";

    Assets.soundCount += 4;
    
    // bombMusic is indexed from 0 to 5. Its size comes from bombMusicCount, which is also added to
    // soundCount, so both stay in step.
    Assets.bombMusicCount = 6;
    Assets.bombMusic = new String[Assets.bombMusicCount];
    Assets.bombMusic[0] = "/1firework.mid";
    Assets.bombMusic[1] = "/2grenade.mid";
    Assets.bombMusic[2] = "/3dynamite.mid";
    Assets.bombMusic[3] = "/4bomb.mid";
    Assets.bombMusic[4] = "/5timebomb.mid";
    Assets.bombMusic[5] = "/6nuke.mid";
    Assets.soundCount += Assets.bombMusicCount;
    
    Assets.newFishMusic = "/new_fish.mid";
    Assets.partialFishMusic = "/partial_fish.mid";
    
    Assets.soundCount += 2;
    
    // levels: standard, bonus, challenge
    Assets.levelCount = 100;
    Assets.levelCount += 25;
    Assets.levelCount += 25;

    // Ends at 2 after the increment.
    Assets.recordSetCount = 1;

    Assets.recordSetCount++;
  }

  /**
   * Maps one flat index onto three sets of levels. Indexes 0 to 99 give "/std1.lvl" to
   * "/std100.lvl", 100 to 124 give "/bns1.lvl" to "/bns25.lvl", and 125 to 149 give "/chg1.lvl" to
   * "/chg25.lvl". For example, i = 130 becomes 30 and then 5, which gives "/chg6.lvl". Index 150
   * or above returns null. The result depends only on i, because type is not read.
   */
  public static String levelFileName(int i, int type)
  {
    if (i < 100) return new StringBuffer().append("/std").append(i + 1).append(".lvl").toString(); else i -= 100;	
    if (i < 25) return new StringBuffer().append("/bns").append(i + 1).append(".lvl").toString(); else i -= 25;
    if (i < 25) return new StringBuffer().append("/chg").append(i + 1).append(".lvl").toString(); else {return null;}
  }

  /**
   * Appends i + 1 after a literal "0", so i = 0 gives "/track01.mid". From i = 9 on the name
   * grows, and i = 9 gives "/track010.mid".
   */
  public static String trackFileName(int i)
  {
    return new StringBuffer().append("/track0").append(i + 1).append(".mid").toString();
  }
  
  public static int blockNone;
  public static int blockSolid;
  public static int blockMovable;
  public static int blockFixed;

  public static String boxLock1Image;
  public static String boxLock2Image;
  public static String boxStoneLargeImage;
  public static String boxStrongLargeImage;
  public static String boxRegSmallImage;
  public static String switchVertImage;
  public static String switchHorImage;
  public static String switchDiag1Image;
  public static String switchDiag2Image;
  public static String connectBoxImage;
  public static String connectVertImage;
  public static String connectHorImage;
  public static String connectDiag1Image;
  public static String connectDiag2Image;

  public static int defaultBlockType;
  public static int defaultBlockState;

  public static int boardCols;
  public static int boardRows;
  public static int tileWidth;
  public static int tileHeight;

  public static String scoreboardImage;
  public static String bonusOnImage;
  public static String bonusOffImage;

  public static String greenIndicatorImage;
  public static String redIndicatorImage;
  public static String whiteIndicatorImage;
  
  public static String tikiBackTileImage;
  public static String tikiBottomImage;
  public static String tiki1Image;
  public static String tiki2Image;
  public static String tiki3Image;
  public static String tiki4Image;
  public static String tikiMouthImage;
  public static String leftArrowImage;
  public static String rightArrowImage;
  public static String upArrowImage;
  public static String downArrowImage;

  public static int infoPanelCount;
  public static int infoPanelStart;  
  
  public static int cursorSpeed;
  public static int cursorStart;
  
  public static int maxBlockKinds, minBlockKinds;
  public static int maxLevelIndex, minLevelIndex;
  public static String titleImage;
  public static String pressAnyKeyImage;
  public static String backgroundTilesImage;
  public static int menuItemWidth;
  public static int menuItemHeight;
  
  public static int hintCount; 
  public static int hintStart;
  
  public static int statusPanelWidth, statusPanelHeight, textPanelWidth, textPanelHeight;
  public static int levelPanelWidth, levelPanelHeight;

  public static int levelCount;
  
  public static String starfishImage;

  public static int loadingSprite, loadingAnimation;
  public static int evenBubbleSprite, oddBubbleSprite;
  public static int evenBubbleAnimation, oddBubbleAnimation;
  public static int windowFrame;

  public static int recordSetCount;

  // dialog frame alignment, and sound

  public static int panelAlign;
  public static boolean soundEnabled;

  public static int itemCount;
  /**
   * These five arrays are parallel, and index i in each describes the same item.
   */
  public static int[] itemSequences;
  public static int[] itemSwimLeft;
  public static int[] itemSwimRight;
  public static int[] itemNameIds;
  public static int[] itemDescriptionIds;

  public static int trackCount;
  public static String themeMusic;
  public static int soundCount;
  public static String stoneMusic;
  public static String metalMusic;
  public static String swapMusic;
  public static String wordMusic;
  public static String newFishMusic;
  public static String partialFishMusic;
  public static int bombMusicCount;
  public static String[] bombMusic;
}
