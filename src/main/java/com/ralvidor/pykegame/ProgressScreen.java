/*
 * Shows a loading screen that first clears the other layers, then runs another layer's per-item
 * work in time-limited chunks while drawing a progress bar, and finally hands control to that
 * layer and removes itself. start stores the task and pushes this screen. update, called each
 * frame, advances state through 1, 2, 3 and 5. paint fills the background in states 1 to 3 and
 * adds the bar only in state 2. The progress field counts the items handled so far and is read by
 * both update and drawProgressBar.
 */
package com.ralvidor.pykegame;

import com.ralvidor.RalvidorGame;
import com.ralvidor.TextBuilder;
import com.ralvidor.TextLayout;
import com.ralvidor.gfx.Graphics2;
import com.ralvidor.maglet.Maglet;
import com.ralvidor.sprite.Sprite;

public class ProgressScreen extends Layer {

    public ProgressScreen(RalvidorGame game) {
        super(game);
        // Field initializers run before this body, so this 100 replaces the field's default of 0.
        frameBudgetMs = 100;
    }

    public void start(Layer layer, boolean clearBackground, boolean removeOthers) {
        task = layer;
        this.clearBelow = clearBackground;
        closeOthers = removeOthers;
        // State 1 makes the next update remove the other layers before any item is handled.
        state = 1;
        progress = 0;
        game.push(this, true, true, true, true, (byte) 1);
    }

    public void paint(Graphics2 g) {
        switch (state) {
            case 1:
            case 2:
            case 3: {
                g.setColor(backColor);
                g.fillRect(0, 0, game.getCanvasWidth(), game.getContentHeight());
                if (state == 2) {
                    drawProgressBar(g, task.getItemCount());
                }
                break;
            }
            default:
                break;
        }
    }

    public void drawProgressBar(Graphics2 g, int totalWork) {
        int complete = progress;
        int width = game.getCanvasWidth();
        int height = game.getContentHeight();
        // For example, a 240 by 300 canvas gives a 180-wide bar at x 30 and a bar height of 12.
        int barWidth = (75 * width) / 100;
        int barHeight = height / 25;
        barHeight = Math.max(barHeight, 5);
        int x = (width - barWidth) / 2;
        int y = (height - barHeight) / 2;
        // Out-of-range results are clamped to 0..100; with 3 of 8 items done this gives 37%, so 66
        // of 180 pixels are filled.
        int percent = complete * 100 / totalWork;
        if (percent > 100) {
            percent = 100;
        }
        if (percent < 0) {
            percent = 0;
        }
        int completedWidth = (barWidth * percent) / 100;
        g.setColor(borderColor);
        g.drawRect(x - 1, y - 1, barWidth + 2, barHeight + 2);
        g.setColor(fillColor);
        g.fillRect(x, y, completedWidth, barHeight);
        // The unfinished part is painted in the background colour, so the whole bar area is
        // redrawn each frame.
        if (completedWidth < barWidth) {
            g.setColor(backColor);
            g.fillRect(x + completedWidth, y, barWidth - completedWidth, barHeight);
        }
        if (label != null) {
            TextBuilder sb = TextBuilder.shared;
            sb.clear();
            sb.appendInt(percent);
            sb.append('%');
            // Centres the percentage text horizontally under the bar.
            int labelX = x + (barWidth - label.measureChars(sb.chars, 0, sb.length)) / 2;
            int labelY = y + barHeight + 1;
            label.layoutText(g, sb.chars, 0, sb.length, labelX, labelY);
        }
        if (overlay != null) {
            int tipX = x + (barWidth / 2);
            int tipY = y + barHeight + overlay.getMaxHeight();
            overlay.paint(g, tipX, tipY);
        }
    }

    public boolean update(int deltaMs) {
        int t0;
        Layer temp;
        if (overlay != null) {
            // Caps the overlay's step at 100 ms, so a long frame does not make its animation jump.
            overlay.runScript(Math.min(deltaMs, 100));
        }
        switch (state) {
            case 1:
                // closeOthers is passed on for every layer removed.
                for (int n = 0; n < game.size; n++) {
                    if ((temp = game.slots[n].layer) != this) {
                        game.removeLayer(temp, closeOthers);
                    }
                }
                if (game.spriteBank != null) {
                    game.spriteBank.releaseUnused();
                }
                state = 2;
                break;
            case 2: {
                int n = task.getItemCount();
                // Once every item is done, the loop below does not run and the next update
                // finishes.
                if (progress >= n) {
                    state = 3;
                }
                // Handle items until this frame's time budget is used up
                t0 = (int) Maglet.currentTimeMillis();
                // At least one item is handled per call; with a 100 ms budget and 30 ms items,
                // four are handled per frame.
                while (progress < n) {
                    RalvidorGame.loadProgress = progress;
                    task.handleItem(progress);
                    progress++;
                    if (((int) Maglet.currentTimeMillis()) - t0 >= frameBudgetMs) {
                        break;
                    }
                }
                break;
            }
            case 3:
                game.push(task, false, false, false, false, (byte) 0);
                game.backgroundDirty = true;
                state = 5;
                game.setFlags(this, true, false, true, true);
                // Runs state 5 at once, so this screen is removed in the same frame the task is
                // pushed.
                update(deltaMs);
                break;
            case 5: {
                game.removeLayer(this, false);
            }
            default:
                break;
        }
        return true;
    }

    public Layer task;
    public boolean clearBelow;
    public int backColor;
    public int borderColor = 0xffffff;
    public int fillColor = 0xffffff;
    /**
     * progress is the index of the next item to handle.
     */
    public int state, progress;
    public TextLayout label;
    public Sprite overlay;
    public boolean closeOthers;
    public int frameBudgetMs = 0;
}
