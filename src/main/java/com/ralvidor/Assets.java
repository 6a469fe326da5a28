package com.ralvidor;


public class Assets
{
  public static void initialize(RalvidorGame game)
  {
    int width = game.getCanvasWidth();
    int height = game.getContentHeight();
    
    // level blocks

    Assets.blockNone = 0;
    Assets.blockSolid = 0;
    Assets.blockMovable = 1;
    Assets.blockFixed = 2;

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

    Assets.defaultBlockType = Assets.blockNone;
    Assets.defaultBlockState = Assets.blockNone;
    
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

    Assets.maxBlockKinds = 8;
    Assets.minBlockKinds = 1;
    Assets.infoPanelCount = 1;
    Assets.infoPanelStart = 0;
    Assets.cursorSpeed = 5;
    Assets.cursorStart = 0;
    
    Assets.maxLevelIndex = 37;
    Assets.minLevelIndex = 0;

    Assets.titleImage = "/title.png";
    Assets.pressAnyKeyImage = "/pressanykey.png";
    Assets.backgroundTilesImage = "/backgroundtiles.png";

    Assets.menuItemWidth = 20;
    Assets.menuItemHeight = 20;
    
    Assets.hintCount = 9;
    Assets.hintStart = 0;

    Assets.menuLeftX = width * 7 / 10;
    Assets.menuTopY = height * 6 / 10;
    Assets.menuRightX = width * 9 / 10; 
    Assets.menuBottomY = height * 9 / 10;
    
    Assets.quitLeftX = width * 95 / 100;
    Assets.quitTopY = height * 95 / 100;

    Assets.starfishImage = "/starfish.png";

    // sprite sequences and window frame

    Assets.loadingSprite = 1;
    Assets.evenBubbleSprite = 5;
    Assets.oddBubbleSprite = 9;
    Assets.loadingAnimation = 0;
    Assets.evenBubbleAnimation = 0;
    Assets.oddBubbleAnimation = 0;
    Assets.windowFrame = 0;
    
    // audio

    Assets.soundLevel = 2;
    Assets.soundEnabled = (Assets.soundLevel != 0);

    Assets.itemCount = 30;
    Assets.itemCount += 3;
    
    Assets.itemKinds = new int[Assets.itemCount];
    Assets.itemStates = new int[Assets.itemCount];
    Assets.itemFlags = new int[Assets.itemCount];
    Assets.itemImageIds = new int[Assets.itemCount];
    Assets.itemSpriteIds = new int[Assets.itemCount];
    
    int i = 0;
    Assets.itemKinds[i] = 8; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 150; Assets.itemSpriteIds[i] = 116;
    i++; Assets.itemKinds[i] = 32; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 151; Assets.itemSpriteIds[i] = 117;
    i++; Assets.itemKinds[i] = 6; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 152; Assets.itemSpriteIds[i] = 118;
    i++; Assets.itemKinds[i] = 26; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 153; Assets.itemSpriteIds[i] = 119;
    i++; Assets.itemKinds[i] = 33; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 154; Assets.itemSpriteIds[i] = 120;
    i++; Assets.itemKinds[i] = 30; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 155; Assets.itemSpriteIds[i] = 121;
    i++; Assets.itemKinds[i] = 2; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 156; Assets.itemSpriteIds[i] = 122;
    i++; Assets.itemKinds[i] = 11; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 157; Assets.itemSpriteIds[i] = 123;
    i++; Assets.itemKinds[i] = 15; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 158; Assets.itemSpriteIds[i] = 124;
    i++; Assets.itemKinds[i] = 21; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 159; Assets.itemSpriteIds[i] = 125;
    i++; Assets.itemKinds[i] = 24; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 160; Assets.itemSpriteIds[i] = 126;
    i++; Assets.itemKinds[i] = 18; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 161; Assets.itemSpriteIds[i] = 127;
    i++; Assets.itemKinds[i] = 25; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 162; Assets.itemSpriteIds[i] = 128;
    i++; Assets.itemKinds[i] = 31; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 163; Assets.itemSpriteIds[i] = 129;
    i++; Assets.itemKinds[i] = 20; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 164; Assets.itemSpriteIds[i] = 130;
    i++; Assets.itemKinds[i] = 3; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 165; Assets.itemSpriteIds[i] = 131;
    i++; Assets.itemKinds[i] = 23; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 166; Assets.itemSpriteIds[i] = 132;
    i++; Assets.itemKinds[i] = 29; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 167; Assets.itemSpriteIds[i] = 133;
    i++; Assets.itemKinds[i] = 16; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 168; Assets.itemSpriteIds[i] = 134;
    i++; Assets.itemKinds[i] = 4; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 169; Assets.itemSpriteIds[i] = 135;
    i++; Assets.itemKinds[i] = 12; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 170; Assets.itemSpriteIds[i] = 136;
    i++; Assets.itemKinds[i] = 19; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 171; Assets.itemSpriteIds[i] = 137;
    i++; Assets.itemKinds[i] = 10; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 172; Assets.itemSpriteIds[i] = 138;
    i++; Assets.itemKinds[i] = 17; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 173; Assets.itemSpriteIds[i] = 139;
    i++; Assets.itemKinds[i] = 28; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 174; Assets.itemSpriteIds[i] = 140;
    i++; Assets.itemKinds[i] = 35; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 175; Assets.itemSpriteIds[i] = 141;
    i++; Assets.itemKinds[i] = 27; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 176; Assets.itemSpriteIds[i] = 142;
    i++; Assets.itemKinds[i] = 22; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 177; Assets.itemSpriteIds[i] = 143;
    i++; Assets.itemKinds[i] = 13; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 178; Assets.itemSpriteIds[i] = 144;
    i++; Assets.itemKinds[i] = 14; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 179; Assets.itemSpriteIds[i] = 145;
    i++; Assets.itemKinds[i] = 34; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 180; Assets.itemSpriteIds[i] = 146;
    i++; Assets.itemKinds[i] = 36; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 181; Assets.itemSpriteIds[i] = 147;
    i++; Assets.itemKinds[i] = 7; Assets.itemStates[i] = 0; Assets.itemFlags[i] = 1; Assets.itemImageIds[i] = 182; Assets.itemSpriteIds[i] = 148;
    i++;
    
    // audio

    Assets.themeIndex = 0;
    Assets.themeMusic = "/theme.mid";

    Assets.themeIndex = 3;
    Assets.musicCount = 1;

    Assets.stoneMusic = "/stone.mid";
    Assets.metalMusic = "/metal.mid";
    Assets.swapMusic = "/swap.mid";
    Assets.wordMusic = "/word.mid";

    Assets.musicCount += 4;
    
    Assets.bombMusicCount = 6;
    Assets.bombMusic = new String[Assets.bombMusicCount];
    Assets.bombMusic[0] = "/1firework.mid";
    Assets.bombMusic[1] = "/2grenade.mid";
    Assets.bombMusic[2] = "/3dynamite.mid";
    Assets.bombMusic[3] = "/4bomb.mid";
    Assets.bombMusic[4] = "/5timebomb.mid";
    Assets.bombMusic[5] = "/6nuke.mid";
    Assets.musicCount += Assets.bombMusicCount;
    
    Assets.newFishMusic = "/new_fish.mid";
    Assets.partialFishMusic = "/partial_fish.mid";
    
    Assets.musicCount += 2;
    
    // levels: standard, bonus, challenge
    Assets.levelCount = 100;
    Assets.levelCount += 25;
    Assets.levelCount += 25;

    Assets.initCount = 1;

    Assets.initCount++;
  }

  public static String levelFileName(int i, int type)
  {
    if (i < 100) return new StringBuffer().append("/std").append(i + 1).append(".lvl").toString(); else i -= 100;	
    if (i < 25) return new StringBuffer().append("/bns").append(i + 1).append(".lvl").toString(); else i -= 25;
    if (i < 25) return new StringBuffer().append("/chg").append(i + 1).append(".lvl").toString(); else {return null;}
  }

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
  
  public static int menuLeftX, menuTopY, menuRightX, menuBottomY;
  public static int quitLeftX, quitTopY;

  public static int levelCount;
  
  public static String starfishImage;

  public static int loadingSprite, loadingAnimation;
  public static int evenBubbleSprite, oddBubbleSprite;
  public static int evenBubbleAnimation, oddBubbleAnimation;
  public static int windowFrame;

  public static int initCount;

  // audio

  public static int soundLevel;
  public static boolean soundEnabled;

  public static int itemCount;
  public static int[] itemKinds;
  public static int[] itemStates;
  public static int[] itemFlags;
  public static int[] itemImageIds;
  public static int[] itemSpriteIds;

  public static int themeIndex;
  public static String themeMusic;
  public static int musicCount;
  public static String stoneMusic;
  public static String metalMusic;
  public static String swapMusic;
  public static String wordMusic;
  public static String newFishMusic;
  public static String partialFishMusic;
  public static int bombMusicCount;
  public static String[] bombMusic;
}
