/*
 * Acts as the game's central object: it builds shared state when the layout starts, loads
 * resources one indexed step per call, turns raw key and drag events into game actions, and paints
 * a tiled background and rising bubbles around the active layer. Other code reaches it through the
 * static instance field. From there it uses the text panel helpers to show messages or yes/no
 * questions built from the string table, the "$X" marker substitution helpers, and the sound
 * wrappers keyed on currentSound. Settings live in record 2 of the save slot as three ints
 * followed by one byte, written and read in that same order. initLayout must run before any load
 * step, because the steps use the random generator, menu font and save slot it creates.
 */
package com.ralvidor;

import com.ralvidor.gfx.GameImage;
import com.ralvidor.gfx.Graphics2;
import com.ralvidor.level.GameScene;
import com.ralvidor.level.LevelInfoScreen;
import com.ralvidor.level.LevelMenu;
import com.ralvidor.level.LevelRecords;
import com.ralvidor.level.MenuScene;
import com.ralvidor.level.SplashScreen;
import com.ralvidor.maglet.Maglet;
import com.ralvidor.pykegame.BitmapFont;
import com.ralvidor.pykegame.Layer;
import com.ralvidor.pykegame.LayeredMaglet;
import com.ralvidor.pykegame.ProgressScreen;
import com.ralvidor.pykegame.TextTable;
import com.ralvidor.pykegame.WindowFrame;
import com.ralvidor.sound.SoundManager;
import com.ralvidor.sprite.Sprite;
import com.ralvidor.sprite.SpriteBank;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;


public class RalvidorGame extends LayeredMaglet {
    /**
     * Set in initLayout; static helpers and the load steps read shared objects through it rather
     * than through this.
     */
    public static RalvidorGame instance;
    public TextTable stringTable;
    public TextLayout menuFont;
    public WindowFrame windowFrame;
    public SpriteBank spriteBank;
    public PatternMatcher dictionary;
    public LevelRecords scoreBoard;
    /**
     * Reused cursor over saveData for both saveSettings and loadSettings; each of them calls
     * setBuffer first, so no position carries over between calls.
     */
    public ByteStream saveBuffer;
    public static Random random;
    public boolean loaded;
    public SaveSlot recordStore;
    public String saveFileName;
    /**
     * Scratch bytes for the settings record; 2048 bytes far exceeds the 13 bytes saveSettings
     * writes.
     */
    public byte[] saveData;
    public OptionMenu mainPanel;
    public OptionMenu statusPanel;
    public OptionMenu textPanel;
    public TextBuilder tempBuffer;
    public TextBuilder messageBuffer;
    /**
     * String ids offered as the two options of every askChars prompt.
     */
    public int[] yesNoIds;
    public Dialog levelSelector;
    public int bubbleCount;
    public Sprite[] bubbles;
    /**
     * Parallel to bubbles: entry i moves sprite i, and both arrays hold bubbleCount entries.
     */
    public Ball[] bubblePaths;
    public TileMap tileMap;
    public TileMapRenderer tileLayer;
    public GameImage starfishImage;
    public GameImage leftArrowImage;
    public GameImage rightArrowImage;
    public GameImage upArrowImage;
    public GameImage downArrowImage;
    public int recordSet;
    public int levelIndex;
    public int scrollWidth;
    public int menuSelection;
    public boolean settingsLoaded;
    /**
     * Depth of the clip stack shared by pushClip and popClip; the four stack arrays allow at most
     * four nested pushes.
     */
    public static int clipDepth;
    public static int[] clipXStack;
    public static int[] clipYStack;
    public static int[] clipWidthStack;
    public static int[] clipHeightStack;
    /**
     * Handle of the loaded music track, or -1 when none is loaded; every sound wrapper checks for
     * -1 before calling SoundManager.
     */
    public static int currentSound;
    public int inputMode;
    /**
     * cycleVolume reads this as 0, 30, 70 or 100; loadSettings defaults it to 70 and forces it to
     * 0 when sound is unavailable.
     */
    public int volume;
    /**
     * Two-bit setting read by cycleVibration and getVibrationLabel: bit 1 and bit 2 are tested
     * separately, and the reachable values are 1, 2 and 3.
     */
    public int vibrationFlags;
    public boolean newFishUnlocked;
    public static int loadProgress;
    public static boolean musicMuted;
    public static boolean sfxMuted;
    public static boolean vibrationEnabled;
    public static boolean allLevelsOpen;
    public static boolean debugMode;
    public int gameMode;
    public ProgressScreen progressScreen;

    public void initLayout() {
        // Runs before instance is assigned, so Assets.initialize receives this directly.
        initResources();
        instance = this;
        saveBuffer = new ByteStream();
        progressScreen = new ProgressScreen(this);
        BitmapFont font = new BitmapFont();
        font.loadFromResource(0);
        menuFont = new TextLayout(font);
        // The clip stack is rebuilt here with four slots each, so pushClip must not be nested more
        // than four deep.
        clipDepth = 0;
        clipXStack = new int[4];
        clipYStack = new int[4];
        clipWidthStack = new int[4];
        clipHeightStack = new int[4];
        // Seeding from the clock gives each run different bubble placements and track choices.
        random = new Random(Maglet.currentTimeMillis());
        saveData = new byte[2048];
        saveFileName = "kahuna.sav";
        // The save slot must exist before loadSettings two lines below reads record 2 from it.
        recordStore = new SaveSlot(saveFileName);
        yesNoIds = new int[]{42, 43};
        settingsLoaded = true;
        // Needs saveBuffer, saveData and recordStore, all created above; moving this call earlier
        // would dereference nulls.
        loadSettings();
        loaded = false;
        // progressScreen must already exist, because setGameMode configures and starts it.
        setGameMode(1);
    }

    public void initResources() {
        Assets.initialize(this);
    }

    // loads the resources one step a call
    public void runLoadStep(int step) {
        // Steps depend on earlier ones: 1 and 8 use the sprite bank from step 0, 5 uses the window
        // frame from step 4, and 9 and 10 feed the background painting in preEvent. Indices
        // without a case, including 16, fall to the default and do nothing. Step 17, the last of
        // getLoadStepCount's 18, sets loaded.
        switch (step) {
            case 0:
                try {
                    spriteBank = new SpriteBank("/main.spk");
                } catch (IOException e) {
                }
                break;
            case 1:
                progressScreen.overlay = new Sprite(spriteBank, Assets.loadingSprite);
                progressScreen.overlay.selectSequenceFrames(Assets.loadingAnimation);
                break;
            case 2:
                SoundManager.initialize(Assets.soundCount);
                // Marks that no track is loaded, so stopSound, pauseSound and the other wrappers
                // skip SoundManager until loadSound runs.
                currentSound = -1;
                break;
            case 3:
                try {
                    InputStream stream = Maglet.openResource("/strtab.bin");
                    stringTable = new TextTable();
                    stringTable.load(stream);
                    stream.close();
                } catch (IOException e) {
                }
                break;
            case 4:
                windowFrame = new WindowFrame();
                windowFrame.loadFrame(Assets.windowFrame);
                break;
            case 5:
                mainPanel = new OptionMenu(this);
                mainPanel.initialize();
                mainPanel.setFrame(windowFrame, 5);
                statusPanel = new OptionMenu(this);
                statusPanel.initialize();
                // The two colour values and the two small integers are passed through exactly as
                // they stand.
                statusPanel.setBoxStyle(895963, 34755, 1, 5);
                statusPanel.showCentered(Assets.statusPanelWidth, Assets.statusPanelHeight, Assets.panelAlign);
                textPanel = new OptionMenu(this);
                textPanel.initialize();
                textPanel.setFrame(windowFrame, 5);
                textPanel.showCentered(Assets.textPanelWidth, Assets.textPanelHeight, Assets.panelAlign);
                // The text panel and the level selector share size and transition timing but
                // differ in the third transition argument (2 here, 0 below).
                textPanel.startTransition(2, 500, 2, 0, true);
                levelSelector = new LevelInfoScreen(instance);
                levelSelector.initialize();
                levelSelector.setFrame(instance.windowFrame, 5);
                levelSelector.setText(instance.menuFont, "Level Selection");
                levelSelector.showCentered(Assets.levelPanelWidth, Assets.levelPanelHeight, Assets.panelAlign);
                levelSelector.startTransition(2, 500, 0, 0, true);
                // Both builders hold 2048 characters; messageBuffer backs every text panel message
                // built by showStringById, askString and askStringId.
                tempBuffer = new TextBuilder(2048);
                messageBuffer = new TextBuilder(2048);
                break;
            case 6:
                dictionary = new PatternMatcher();
                dictionary.load(Maglet.openResource("/dictionary.dawg"));
                break;
            case 7:
                scoreBoard = new LevelRecords();
                scoreBoard.load(recordStore, 0);
                break;
            case 8:
                bubbleCount = 5;
                bubbles = new Sprite[bubbleCount];
                bubblePaths = new Ball[bubbleCount];
                for (int index = 0; index < bubbleCount; index++) {
                    bubblePaths[index] = new Ball();
                    boolean even = index % 2 == 0;
                    bubbles[index] = new Sprite(instance.spriteBank, even ? Assets.evenBubbleSprite : Assets.oddBubbleSprite);
                    bubbles[index].selectSequenceFrames(even ? Assets.evenBubbleAnimation : Assets.oddBubbleAnimation);
                    // Each bubble starts at a random point below the screen, so the bubbles do not
                    // rise in step with each other.
                    resetBubble(index);
                }
                break;
            case 9:
                tileMap = new TileMap();
                tileMap.setTileset(loadImage(Assets.backgroundTilesImage), Assets.tileWidth, Assets.tileHeight);
                tileLayer = new TileMapRenderer();
                tileLayer.tileSet = tileMap;
                // Eight columns by eight rows match the 64 entries of the tiles array below, read
                // row by row.
                tileLayer.columns = 8;
                tileLayer.rows = 8;
                tileLayer.originX = 0;
                // Aligns the bottom of the tile grid with the bottom of the content area; for
                // example, a content height of 300 and a tile height of 16 give 300 - 8*16 = 172.
                tileLayer.originY = this.getContentHeight() - tileLayer.rows * tileMap.tileHeight;
                tileLayer.leftRepeat = 0;
                tileLayer.topRepeat = 0;
                tileLayer.bottomRepeat = 2;
                tileLayer.rightRepeat = 1;
                tileLayer.tiles = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 5, 9, 3,
                        10, 11, 0, 0, 0, 23, 25, 2, 24, 12, 22, 0, 21, 26, 18, 19, 0, 0, 30, 31, 29, 27, 25, 34, 32, 32,
                        38, 39, 29, 28, 20, 35, 40, 40, 46, 40};
                break;
            case 10:
                // The background image spans the whole content area, and backgroundDirty asks
                // preEvent to paint the tile layer into it on the next event 1.
                super.background = new GameImage(this.getCanvasWidth(), this.getContentHeight());
                super.backgroundGraphics = super.background.newGraphics();
                super.backgroundDirty = true;
                break;
            case 11:
                starfishImage = loadImage(Assets.starfishImage);
                break;
            case 12:
                leftArrowImage = loadImage(Assets.leftArrowImage);
                break;
            case 13:
                rightArrowImage = loadImage(Assets.rightArrowImage);
                break;
            case 14:
                upArrowImage = loadImage(Assets.upArrowImage);
                break;
            case 15:
                downArrowImage = loadImage(Assets.downArrowImage);
                break;
            case 17:
                instance.loaded = true;
                break;
            default:
                break;
        }
    }

    public int getLoadStepCount() {
        // Must stay one greater than the highest step index (17), or the step that sets loaded
        // would never run.
        return 18;
    }

    public void postEvent(int event, int arg1, int arg2, Object data) {
        Graphics2 graphics;
        switch(event) {
            case 1:
                // Event 1 carries the Graphics2 as data; bubbles are drawn after the layers under
                // a full-content clip, and they are hidden while the progress screen is active.
                graphics = (Graphics2)data;
                graphics.setClip(0, 0, this.getCanvasWidth(), this.getContentHeight());
                if (!this.isActive(this.progressScreen)) {
                    instance.paintBubbles(graphics);
                }
                break;
            case 2:
            case 3:
            case 4:
            default:
                break;
            case 5:
                // Events 5, 6 and 7 only pause, resume or stop the current track, and each does
                // nothing when currentSound is -1.
                pauseSound();
                break;
            case 6:
                resumeSound();
                break;
            case 7:
                stopSound();
                break;
        }
    }

    public void preEvent(int event, int arg1, int arg2, Object data) {
        switch(event) {
            case 1:
                // The tile layer is drawn into the cached background image, not onto the screen,
                // and only when both step 10 has created that image and a change has marked it
                // dirty.
                if (super.background != null && super.backgroundDirty) {
                    instance.paintTileLayer(instance.backgroundGraphics);
                }
            // Case 1 falls through to the shared break, so no other event paints.
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            default:
                break;
        }

    }

    public int mapKey(int event, int arg1, int arg2, Object data) {
        // Defaults to one repetition; only a drag changes it below.
        super.repeat = 1;
        if (event == 8 || event == 9) {
            // Events 8 and 9 are key codes. Game actions map first, and anything not matched as a
            // direction or fire drops to the digit keys, so KEY_NUM1, 3, 7 and 9 give 8 to 11 and
            // other keys give 0.
            switch(this.getGameAction(arg1)) {
                case Canvas.UP:
                    return 4;
                case Canvas.LEFT:
                    return 2;
                case 3:
                case 4:
                case 7:
                default:
                    switch(arg1) {
                        case Canvas.KEY_NUM1:
                            return 8;
                        case Canvas.KEY_NUM2:
                        case Canvas.KEY_NUM4:
                        case Canvas.KEY_NUM6:
                        case Canvas.KEY_NUM8:
                        default:
                            return 0;
                        case Canvas.KEY_NUM3:
                            return 9;
                        case Canvas.KEY_NUM7:
                            return 10;
                        case Canvas.KEY_NUM9:
                            return 11;
                    }
                case Canvas.RIGHT:
                    return 3;
                case Canvas.DOWN:
                    return 5;
                case Canvas.FIRE:
                    return 6;
                // 29, 30 and 31 are compared as raw game action values and map to 1 or 7.
                case 29:
                case 30:
                    return 1;
                case 31:
                    return 7;
            }
        } else if (event == 23) {
            // a drag maps to the arrow of its larger movement
            if (Math.abs(arg1) > Math.abs(arg2)) {
                // repeat carries the drag distance, so a drag of (-12, 5) repeats action 2 (the
                // same as LEFT) twelve times. On a tie, such as (5, 5), the vertical branch wins.
                super.repeat = Math.abs(arg1);
                return arg1 < 0 ? 2 : 3;
            } else {
                super.repeat = Math.abs(arg2);
                return arg2 < 0 ? 4 : 5;
            }
        } else {
            // Events 21 and 22 both give 6, the same as FIRE; any other event gives -1.
            return event != 21 && event != 22 ? -1 : 6;
        }
    }

    /**
     * Writes the characters of a phone keypad key into buffer and returns how many. The buffer
     * needs room for seven, the most any key writes (KEY_NUM1 with digits). For example, KEY_NUM7
     * with includeDigits writes "pqrs7" and returns 5, and KEY_NUM0 without digits returns 0.
     */
    public static int appendKeyChars(int keyCode, char[] buffer, boolean includeDigits) {
        int count = 0;
        if (keyCode == -1) {
            return 0;
        } else {
            // Key codes outside KEY_NUM0 to KEY_NUM9 match no case and return 0, like -1 above.
            switch(keyCode) {
                case Canvas.KEY_NUM0:
                    if (includeDigits) {
                        buffer[count++] = '0';
                    }
                    break;
                case Canvas.KEY_NUM1:
                    if (includeDigits) {
                        buffer[count++] = '1';
                        buffer[count++] = '.';
                        buffer[count++] = ',';
                        buffer[count++] = '@';
                        buffer[count++] = '_';
                        buffer[count++] = '-';
                        buffer[count++] = ' ';
                    }
                    break;
                case Canvas.KEY_NUM2:
                    buffer[count++] = 'a';
                    buffer[count++] = 'b';
                    buffer[count++] = 'c';
                    if (includeDigits) {
                        buffer[count++] = '2';
                    }
                    break;
                case Canvas.KEY_NUM3:
                    buffer[count++] = 'd';
                    buffer[count++] = 'e';
                    buffer[count++] = 'f';
                    if (includeDigits) {
                        buffer[count++] = '3';
                    }
                    break;
                case Canvas.KEY_NUM4:
                    buffer[count++] = 'g';
                    buffer[count++] = 'h';
                    buffer[count++] = 'i';
                    if (includeDigits) {
                        buffer[count++] = '4';
                    }
                    break;
                case Canvas.KEY_NUM5:
                    buffer[count++] = 'j';
                    buffer[count++] = 'k';
                    buffer[count++] = 'l';
                    if (includeDigits) {
                        buffer[count++] = '5';
                    }
                    break;
                case Canvas.KEY_NUM6:
                    buffer[count++] = 'm';
                    buffer[count++] = 'n';
                    buffer[count++] = 'o';
                    if (includeDigits) {
                        buffer[count++] = '6';
                    }
                    break;
                case Canvas.KEY_NUM7:
                    buffer[count++] = 'p';
                    buffer[count++] = 'q';
                    buffer[count++] = 'r';
                    buffer[count++] = 's';
                    if (includeDigits) {
                        buffer[count++] = '7';
                    }
                    break;
                case Canvas.KEY_NUM8:
                    buffer[count++] = 't';
                    buffer[count++] = 'u';
                    buffer[count++] = 'v';
                    if (includeDigits) {
                        buffer[count++] = '8';
                    }
                    break;
                case Canvas.KEY_NUM9:
                    buffer[count++] = 'w';
                    buffer[count++] = 'x';
                    buffer[count++] = 'y';
                    buffer[count++] = 'z';
                    if (includeDigits) {
                        buffer[count++] = '9';
                    }
            }

            return count;
        }
    }

    public static int nextRandom() {
        // Masking to the low 27 bits makes the result non-negative, so callers can use % directly
        // as an index or offset.
        return random.nextInt() & 134217727;
    }

    public void setGameMode(int mode) {
        this.gameMode = mode;
        Layer layer = null;
        // Only modes 1, 3, 4 and 5 build a layer; mode 2 and any other value pass null to the
        // progress screen.
        switch(mode) {
            case 1:
                layer = new SplashScreen(this);
                break;
            case 2:
            default:
                break;
            case 3:
                layer = new GameScene(this);
                break;
            case 4:
                layer = new MenuScene(this);
                break;
            case 5:
                layer = new LevelMenu(this);
        }

        // Colours are reset on every mode change, so any other code that recolours the progress
        // screen is undone here.
        progressScreen.backColor = 0;
        progressScreen.borderColor = 16777215;
        progressScreen.fillColor = progressScreen.borderColor;
        progressScreen.start(layer, true, true);
    }

    public static GameImage loadImage(String name) {
        return GameImage.load(name);
    }

    /**
     * Saves the current clip rectangle so it can be restored later; every pushClip must be matched
     * by exactly one popClip on the same Graphics2, in reverse order.
     */
    public static void pushClip(Graphics2 graphics) {
        clipXStack[clipDepth] = graphics.getClipX();
        clipYStack[clipDepth] = graphics.getClipY();
        clipWidthStack[clipDepth] = graphics.getClipWidth();
        clipHeightStack[clipDepth] = graphics.getClipHeight();
        ++clipDepth;
    }

    public static void popClip(Graphics2 graphics) {
        // Decrements first, so it restores the rectangle saved by the most recent pushClip.
        --clipDepth;
        graphics.setClip(clipXStack[clipDepth], clipYStack[clipDepth], clipWidthStack[clipDepth], clipHeightStack[clipDepth]);
    }

    public void showStringById(int stringId, Layer next, int titleId) {
        // A titleId of -1 shows the panel with no title.
        if (titleId == -1) {
            instance.textPanel.setText(instance.menuFont, null);
        } else {
            instance.textPanel.setText(instance.menuFont, titleId);
        }

        messageBuffer.clear();
        // String 0 gets the MIDlet-Version application property inserted between entries 0 and 1;
        // every other id is shown as its single entry.
        if (stringId == 0) {
            stringTable.appendTo(stringId, messageBuffer);
            messageBuffer.appendString(instance.getAppProperty("MIDlet-Version"));
            stringTable.appendTo(1, messageBuffer);
            this.showChars(messageBuffer.chars, 0, messageBuffer.length, next);
        } else {
            stringTable.appendTo(stringId, messageBuffer);
            this.showChars(messageBuffer.chars, 0, messageBuffer.length, next);
        }

    }

    public void showChars(char[] chars, int offset, int length, Layer next) {
        this.resetTextPanel();
        this.textPanel.setText(instance.menuFont, chars, offset, length);
        // With no options, the panel closes on selection and then opens next.
        this.textPanel.clearOptions();
        this.textPanel.closeOnSelect = true;
        this.textPanel.open(next);
    }

    public void askString(String text, Layer next) {
        messageBuffer.clear();
        messageBuffer.appendString(text);
        this.askChars(messageBuffer.chars, 0, messageBuffer.length, next);
    }

    public void askStringId(int stringId, Layer next) {
        messageBuffer.clear();
        stringTable.appendTo(stringId, messageBuffer);
        this.askChars(messageBuffer.chars, 0, messageBuffer.length, next);
    }

    public void askChars(char[] chars, int offset, int length, Layer next) {
        this.resetTextPanel();
        this.textPanel.setText(instance.menuFont, chars, offset, length);
        // Offers the two yesNoIds strings as options, passing the second id twice in place of the
        // two id arguments.
        this.textPanel.setOptions(this.yesNoIds, 0, 2, yesNoIds[1], yesNoIds[1], 2, false);
        this.textPanel.closeOnSelect = true;
        this.textPanel.open(next);
    }

    public void resetTextPanel() {
        // Re-centres the panel at its standard size before each message, so a resize made for one
        // message does not carry over to the next.
        this.textPanel.showCentered(Assets.textPanelWidth, Assets.textPanelHeight, Assets.panelAlign);
    }

    public void paintTileLayer(Graphics2 graphics) {
        this.tileLayer.draw(graphics, 0, 0, this.getCanvasWidth(), this.getContentHeight());
    }

    public void paintBubbles(Graphics2 graphics) {
        for(int index = 0; index < this.bubbleCount; ++index) {
            this.bubbles[index].paint(graphics, this.bubblePaths[index].getX(), this.bubblePaths[index].getY());
        }

    }

    public boolean updateBubbles(int elapsed) {
        for(int index = 0; index < this.bubbleCount; ++index) {
            this.bubbles[index].runScript(elapsed);
            this.bubblePaths[index].update(elapsed);
            // A bubble is recycled only once it is wholly above the top edge, that is, when its y
            // is below minus its own height.
            if (this.bubblePaths[index].getY() < -this.bubbles[index].getHeight()) {
                this.resetBubble(index);
            }
        }

        // Always returns true.
        return true;
    }

    // puts the bubble back at a random place below the screen, on a new path upwards
    public void resetBubble(int index) {
        int width = instance.getCanvasWidth();
        int height = instance.getContentHeight();
        short spriteWidth = this.bubbles[index].getWidth();
        // nextRandom is non-negative, so for a width of 240 and a sprite width of 16 startX falls
        // in -16 to 255, letting a bubble start partly off either side. startY lies between one
        // and two content heights down, and the duration between 3000 and 9999 ms.
        int startX = nextRandom() % (width + 2 * spriteWidth) - spriteWidth;
        int startY = height + nextRandom() % height;
        int duration = nextRandom() % 7000 + 3000;
        // The path is vertical and ends one content height above the top, which is past the reset
        // threshold checked in updateBubbles.
        this.bubblePaths[index].setPath(startX, startY, startX, -height, duration);
    }

    public void formatTime(int millis, TextBuilder out) {
        // Hours are written only when non-zero, each part padded to two digits: 3725000 ms gives
        // 3725 s, then seconds 5, minutes 2, hours 1, printed as 01:02:05; 125000 ms prints 02:05.
        int total = millis / 1000;
        int seconds = total % 60;
        total /= 60;
        int minutes = total % 60;
        total /= 60;
        if (total > 0) {
            out.appendPadded(total, 2, '0');
            out.append(':');
        }

        out.appendPadded(minutes, 2, '0');
        out.append(':');
        out.appendPadded(seconds, 2, '0');
    }

    // replaces the first "$X" marker in the text with an entry of the string table
    public void replaceMarkerWithStringId(TextBuilder text, int stringId) {
        // The text is copied into the static shared builder first because text is cleared before
        // being rebuilt; any content left in TextBuilder.shared is overwritten.
        TextBuilder copy = TextBuilder.shared;
        copy.clear();
        copy.appendChars(text.chars, 0, text.length);
        int marker = -1;

        // The loop stops at the first match, so only the first "$X" is replaced; text without a
        // marker is left unchanged.
        for(int pos = 0; pos < copy.length - 1 && marker == -1; ++pos) {
            if (copy.chars[pos] == '$' && copy.chars[pos + 1] == 'X') {
                marker = pos;
            }
        }

        if (marker != -1) {
            text.clear();
            text.appendChars(copy.chars, 0, marker);
            stringTable.appendTo(stringId, text);
            // Skips the two marker characters and appends the rest of the copy.
            text.appendChars(copy.chars, marker + 2, copy.length - marker - 2);
        }

    }

    // replaces the first "$X" marker in the text with a number
    public void replaceMarkerWithInt(TextBuilder text, int value) {
        // Same copy-and-rebuild steps as replaceMarkerWithStringId, with the number appended in
        // place of the marker.
        TextBuilder copy = TextBuilder.shared;
        copy.clear();
        copy.appendChars(text.chars, 0, text.length);
        int marker = -1;

        for(int pos = 0; pos < copy.length - 1 && marker == -1; ++pos) {
            if (copy.chars[pos] == '$' && copy.chars[pos + 1] == 'X') {
                marker = pos;
            }
        }

        if (marker != -1) {
            text.clear();
            text.appendChars(copy.chars, 0, marker);
            text.appendInt(value);
            text.appendChars(copy.chars, marker + 2, copy.length - marker - 2);
        }

    }

    // replaces the first "$X" marker in the text with the given string
    public void replaceMarkerWithString(TextBuilder text, String value) {
        // Same copy-and-rebuild steps again, appending value in place of the marker.
        TextBuilder copy = TextBuilder.shared;
        copy.clear();
        copy.appendChars(text.chars, 0, text.length);
        int marker = -1;

        for(int pos = 0; pos < copy.length - 1 && marker == -1; ++pos) {
            if (copy.chars[pos] == '$' && copy.chars[pos + 1] == 'X') {
                marker = pos;
            }
        }

        if (marker != -1) {
            text.clear();
            text.appendChars(copy.chars, 0, marker);
            text.appendString(value);
            text.appendChars(copy.chars, marker + 2, copy.length - marker - 2);
        }

    }

    public void saveSettings() {
        // Field order here must match loadSettings: inputMode, volume and vibrationFlags as ints,
        // then newFishUnlocked as one byte.
        this.saveBuffer.setBuffer(this.saveData, 0, 2048);
        this.saveBuffer.writeInt(this.inputMode);
        this.saveBuffer.writeInt(this.volume);
        this.saveBuffer.writeInt(this.vibrationFlags);
        this.saveBuffer.writeByte((byte)(this.newFishUnlocked ? 1 : 0));

        try {
            // Writes only the bytes produced, measured by the buffer position; a failed write is
            // ignored and the settings stay only in memory.
            this.recordStore.writeRecord(2, this.saveData, 0, this.saveBuffer.position);
        } catch (IOException e) {
        }

    }

    public void loadSettings() {
        int bytesRead = this.recordStore.readRecordInto(2, this.saveData, 0);
        // Zero bytes read means no settings record, so the defaults below apply.
        if (bytesRead != 0) {
            this.saveBuffer.setBuffer(this.saveData, 0, this.saveData.length);
            this.inputMode = this.saveBuffer.readInt();
            this.volume = this.saveBuffer.readInt();
            this.vibrationFlags = this.saveBuffer.readInt();
            this.newFishUnlocked = this.saveBuffer.readByte() != 0;
        } else {
            this.inputMode = 0;
            this.volume = 70;
            this.vibrationFlags = 1;
            this.newFishUnlocked = false;
        }

        boolean soundAvailable = SoundManager.isEnabled();
        // A stored volume of 0 comes back as 70 when SoundManager reports sound enabled, and any
        // volume becomes 0 when it does not.
        if (soundAvailable && this.volume == 0) {
            this.volume = 70;
        }

        if (!soundAvailable) {
            this.volume = 0;
        }

    }

    public void cycleVolume() {
        // Toggles between off and 70: 0 becomes 70, while 30, 70 and 100 become 0; any other value
        // is left as it is but still saved.
        switch(this.volume) {
            case 0:
                this.volume = 70;
                break;
            case 30:
            case 70:
            case 100:
                this.volume = 0;
        }

        // Saves before applying, so the new value persists even if the current track is not
        // loaded.
        instance.saveSettings();
        this.applyVolume();
    }

    public void cycleVibration() {
        boolean lowBit = (this.vibrationFlags & 1) != 0;
        boolean highBit = (this.vibrationFlags & 2) != 0;
        // Cycles 1 to 3 to 2 and back to 1; 0, or any value with only bit 2 set, becomes 1.
        if (lowBit & highBit) {
            this.vibrationFlags = 2;
        } else if (lowBit) {
            this.vibrationFlags = 3;
        } else {
            this.vibrationFlags = 1;
        }

        instance.saveSettings();
    }

    public int getSoundMenuLabel() {
        return this.volume > 0 ? 49 : 50;
    }

    public int getVibrationLabel() {
        boolean lowBit = (this.vibrationFlags & 1) != 0;
        boolean highBit = (this.vibrationFlags & 2) != 0;
        // Picks label 59 for both bits, 57 for bit 1 alone, and 58 otherwise.
        return lowBit && highBit ? 59 : (lowBit ? 57 : 58);
    }

    public void playRandomTrack() {
        if (Assets.trackCount > 0) {
            stopSound();
            // Stops and releases the previous track before loading a new one, so at most one track
            // handle is held in currentSound.
            loadSound(Assets.trackFileName(nextRandom() % Assets.trackCount));
            playCurrentSound();
        }

    }

    public void loadSound(String fileName) {
        currentSound = SoundManager.load(fileName);
    }

    public void stopSound() {
        if (currentSound != -1) {
            // Stopping and releasing must happen before currentSound is cleared, or the handle
            // would be lost while still loaded.
            SoundManager.stopPlayback();
            SoundManager.release(currentSound);
            currentSound = -1;
        }

    }

    public void pauseSound() {
        if (currentSound != -1) {
            SoundManager.pausePlayback();
        }

    }

    public void resumeSound() {
        if (currentSound != -1) {
            SoundManager.resumePlayback();
        }

    }

    public void playCurrentSound() {
        if (currentSound != -1) {
            // Plays the track with -1 as the second argument, where playSound passes 1.
            SoundManager.play(currentSound, -1, instance.volume);
        }

    }

    public void applyVolume() {
        if (currentSound != -1) {
            // With volume above zero the track is re-enabled and restarted at that volume; at
            // zero, playback stops and SoundManager is disabled.
            if (instance.volume > 0) {
                SoundManager.setEnabled(true);
                SoundManager.play(currentSound, -1, instance.volume);
            } else {
                SoundManager.stopPlayback();
                SoundManager.setEnabled(false);
            }
        }

    }

    public int findSound(String fileName) {
        // A null name gives -1 without touching SoundManager, and playSound and releaseSound then
        // ignore that id.
        return fileName == null ? -1 : SoundManager.load(fileName);
    }

    public void playSound(int soundId) {
        if (soundId != -1) {
            SoundManager.play(soundId, 1, instance.volume);
        }

    }

    public void releaseSound(int soundId) {
        if (soundId != -1) {
            SoundManager.release(soundId);
        }

    }

    public void push(Layer layer, boolean consumesEvents, boolean opaque, boolean consumesUpdates, boolean blocksLifecycle, byte order) {
        super.push(layer, consumesEvents, opaque, consumesUpdates, blocksLifecycle, order);
        // In mode 5 every layer push marks the background dirty, so the next paint event has
        // preEvent redraw the tile layer.
        if (this.gameMode == 5) {
            super.backgroundDirty = true;
        }

    }

    public void removeLayer(Layer layer, boolean destroy) {
        super.removeLayer(layer, destroy);
        // Same as push: removing a layer in mode 5 also triggers a background redraw.
        if (this.gameMode == 5) {
            super.backgroundDirty = true;
        }

    }
}
