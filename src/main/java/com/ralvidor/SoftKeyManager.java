package com.ralvidor;

import com.ralvidor.gfx.Graphics2;
import com.ralvidor.maglet.Maglet;
import com.ralvidor.maglet.MagletCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
    SoftKeyManager draws and manages the game's soft key labels. It:

    1. draws the left, centre and right soft key labels on the game screen
    2. takes its own background and text colours
    3. sets or clears the soft key labels at any time
    4. draws the soft key bar along the bottom of the game screen
    
*/
public class SoftKeyManager{
    private static final Font defaultFont = Font.getDefaultFont();

    // the right soft key's command
    private Command rightCommand;
    // the left soft key's command
    private Command leftCommand;
    // the centre soft key's command
    private Command centerCommand;

    // the Displayable now shown (a screen or the game canvas)
    private Displayable displayable = null;

    // whether the centre soft key is shown (false by default)
    private boolean centerVisible = false;
    // whether the left soft key is shown (false by default)
    private boolean leftVisible = false;
    // whether the right soft key is shown (false by default)
    private boolean rightVisible = false;

    // the height of the soft key bar (the font's height)
    private int barHeight;
    // the soft key bar's background colour
    private int backgroundColor;
    // the soft key labels' text colour
    private int textColor;

    // the font of the soft key labels
    private Font font = defaultFont;

    /**
     * Sets up the soft key bar.
     * @param canvas the canvas it belongs to
     */
    public SoftKeyManager(MagletCanvas canvas) {
        // black text by default
        setTextColor(0x000000);
        // the bar is as high as the default font
        barHeight = defaultFont.getHeight();
        // white background by default
        setBackgroundColor(0xFFFFFF);
    }


    /*
    Draws the bar and the labels of the soft keys that are shown (left, right, centre).

    g: the Graphics2 to draw into

    Returns true.

    */
    public boolean paint(Graphics2 g) {
        // the screen's width and height
        int dispWidth = Maglet.getCanvas().getWidth();
        int dispHeight = Maglet.getCanvas().getHeight();

        // the background colour
        g.setColor(backgroundColor);
        // the bar's background, barHeight pixels up from the bottom
        g.fillRect(0, dispHeight - barHeight, dispWidth, barHeight);
        // the font
        g.getGraphics().setFont(font);
        // the text colour
        g.setColor(textColor);
        // where each label goes
        int leftIndicatorX = 0, centerIndicatorX = dispWidth / 2, rightIndicatorX = dispWidth;
        int leftIndicatorY, centerIndicatorY, rightIndicatorY;
        leftIndicatorY = centerIndicatorY = rightIndicatorY = dispHeight - barHeight;

        // the left label, if shown
        if (leftVisible) {
            // aligned left
            g.drawString(leftCommand.getLabel(), leftIndicatorX, leftIndicatorY, Graphics.TOP | Graphics.LEFT);
        }
        // the right label, if shown
        if (rightVisible) {
            // aligned right
            g.drawString(rightCommand.getLabel(), rightIndicatorX, rightIndicatorY, Graphics.TOP | Graphics.RIGHT);
        }
        // the centre label, if shown
        if (centerVisible) {
            // centred
            g.drawString(centerCommand.getLabel(), centerIndicatorX, centerIndicatorY, Graphics.TOP | Graphics.HCENTER);
        }

        // drawn
        return true;
    }

    /**
     * Sets the soft key bar's background colour.
     * @param color a 24-bit RGB colour
     */
    public void setBackgroundColor(int color) {
        backgroundColor = clampColor(color);
    }

    /**
     * Sets the soft key labels' text colour.
     * @param color a 24-bit RGB colour
     */
    public void setTextColor(int color) {
        textColor = clampColor(color);
    }

    /**
     * The height of the soft key bar.
     * @return the height in pixels
     */
    public int getBarHeight() {
        return barHeight;
    }

    /**
     * Sets the left and the right soft key commands.
     * @param left the left soft key's command
     * @param right the right soft key's command
     * @return whether both were set
     */
    public boolean setLeftAndRightCommands(Command left, Command right) {
        boolean success = true;
        clearSoftKeys();

        success = success && setSoftKey(left, 1);
        success = success && setSoftKey(right, 2);

        return success;
    }

    /**
     * Sets the left and right soft keys from their labels, with the default types and priorities.
     * @param leftLabel the left soft key's label
     * @param rightLabel the right soft key's label
     * @return whether both were set
     */
    public boolean setSoftKeyLabels(String leftLabel, String rightLabel) {
        return setSoftKeysWithPriority(leftLabel, Command.SCREEN, (short) 2, rightLabel, Command.ITEM, (short) 3);
    }

    /**
     * Sets the left and right soft keys with all their parameters.
     * @param leftLabel the left soft key's label
     * @param leftType the left command's type
     * @param leftPriority the left command's priority
     * @param rightLabel the right soft key's label
     * @param rightType the right command's type
     * @param rightPriority the right command's priority
     * @return whether both were set
     */
    public boolean setSoftKeysWithPriority(String leftLabel, int leftType, short leftPriority,
                                           String rightLabel, int rightType, short rightPriority) {
        return setLeftAndRightCommands(new Command(leftLabel, leftType, leftPriority),
                new Command(rightLabel, rightType, rightPriority));
    }

    /**
     * Sets the soft key in the given position.
     * @param softkey the command
     * @param mode 1 left, 2 right; any other value returns false
     * @return whether both were set
     */
    public boolean setSoftKey(Command softkey, int mode) {
        boolean success = true;
        Command oldKey = null;
        boolean wasVisible = false;
        try {
            switch (mode) {
                case 0:
                    success = false;
                    break;
                case 1:
                    oldKey = leftCommand;
                    wasVisible = leftVisible;
                    leftCommand = softkey;
                    leftVisible = softkey != null;
                    break;
                case 2:
                    oldKey = rightCommand;
                    wasVisible = rightVisible;
                    rightCommand = softkey;
                    rightVisible = softkey != null;
                    break;
                default:
                    success = false;
            }
        } catch (NullPointerException npe) {
            success = false;
        }
        oldKey = null;
        System.gc();
        return success;
    }

    /**
     * Clears every soft key.
     */
    public void clearSoftKeys() {
        int counter = 0;
        try {
            clearSoftKey(counter++);
            clearSoftKey(counter++);
            clearSoftKey(counter++);
        } catch (IllegalArgumentException npe) {
            System.out.println("!!!SoftKeyManager.clearSoftKeys()[" + String.valueOf(counter) + "] : " + "Invalid position constant.");
        }
    }

    /**
     * Clears the soft key in the given position.
     * @param position 0 centre, 1 left, 2 right
     */
    public void clearSoftKey(int position) {
        Command oldCommand;
        boolean oldVisibility;

        switch (position) {
            case 0: // centre
                oldCommand = centerCommand;
                oldVisibility = centerVisible;
                centerCommand = null;
                centerVisible = false;
                break;
            case 1: // left
                oldCommand = leftCommand;
                oldVisibility = leftVisible;
                leftCommand = null;
                leftVisible = false;
                break;
            case 2: // right
                oldCommand = rightCommand;
                oldVisibility = rightVisible;
                rightCommand = null;
                rightVisible = false;
                break;

            default:
                throw invalidPositionException(position);
        }

        // a key that was shown loses its command on the current screen
        if (oldVisibility && displayable != null)
            displayable.removeCommand(oldCommand);

        // drop the reference and ask for a collection
        oldCommand = null;
        System.gc();
    }

    /**
     * Keeps a colour between 0x000000 and 0xFFFFFF.
     * @param color the colour
     * @return the colour within that range
     */
    private int clampColor(int color) {
        if (color > 0xFFFFFF)
            color = 0xFFFFFF;
        if (color < 0x000000)
            color = 0x000000;
        return color;
    }

    /**
     * The exception for a soft key position that does not exist.
     * @param position the position
     * @return the exception
     */
    private IllegalArgumentException invalidPositionException(int position) {
        return new IllegalArgumentException("The position '" + String.valueOf(position) + "' is not valid.\n" +
                "Valid positions lie within the range of 0 to " + String.valueOf(3) + ".\n" +
                "Using the constants prefixed with 'POSITION_' is recommended.");
    }
}
