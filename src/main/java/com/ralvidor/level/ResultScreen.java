/*
 * Shows a level's results as a dialog that reveals its text one row at a time. open picks the
 * first page and setMode sets each page's row count. update adds one revealed row per frameDelay
 * of elapsed time, and paint draws only the rows revealed so far. Once a page is complete, a press
 * followed by a release moves to the next page. setMode closes the dialog on any mode it has no
 * page for, so the pages run 0, 1, 2 and then close, or 4 and then close.
 */
package com.ralvidor.level;

import com.ralvidor.Dialog;
import com.ralvidor.RalvidorGame;
import com.ralvidor.TextBuilder;
import com.ralvidor.TextLayout;
import com.ralvidor.gfx.Graphics2;
import com.ralvidor.pykegame.Layer;

public class ResultScreen extends Dialog
{
	public GameScene scene;
	public TextLayout rowFont;

	public int mode;
	public boolean finished, touched;
	public int frameDelay;
	public int revealTime;
	public int shownCount, totalCount;
	public boolean pausedScroll, scrolling;

	public ResultScreen(RalvidorGame game, GameScene scene, TextLayout font)
	{
		super(game);
		this.scene = scene;
		rowFont = font;
		frameDelay = 200;
	}

	public void open(Layer parent)
	{
		super.open(parent);
		touched = false;

		// A play time over the limit in the timed set (1) shows the three-row page 4 instead of the
		// normal sequence.
		if (scene.playTime > scene.level.timeLimit && game.recordSet == 1)
			setMode(4);
		else
			setMode(0);
	}

	public void close()
	{
		super.close();
	}

	public void advance()
	{
		if (finished)
			setMode(mode+1);
	}

	public void setMode(int m)
	{
		mode = m;
		finished = false;
		shownCount = 0;
		revealTime = 0;
		pausedScroll = false;
		scrolling = false;
		// totalCount is the number of reveal ticks a page waits for before it counts as finished.
		// In mode 0 each optional block adds a blank separator row plus two text rows; in mode 2
		// the timed block adds four rows.
		switch (mode)
		{
		case 0:
			boolean hasLabel = (scene.level.description != null && scene.level.description.length() > 0);
			totalCount = 2;
			if (hasLabel) totalCount += 3;
			if (scene.level.hasRise) totalCount += 3;
			break;
		case 1:
			totalCount = scene.lineCount;
			scrolling = true;
			break;
		case 2:
			totalCount = 9;
			if (game.recordSet == 1)
				totalCount += 4;
			break;
		case 4:
			totalCount = 3;
			break;
		// advance reaches modes 3 and 5 from pages 2 and 4, so this branch is how the dialog ends.
		default:
			close();
		}
	}

	public void paint(Graphics2 g)
	{
		super.paint(g);
		if (isTransitioning()) return;

		TextBuilder b = TextBuilder.shared;
		int row = 0;

		// cy centres the rows vertically. With contentHeight 200 and lineHeight 20, rows is 10, and
		// five rows give cy = (200 - 100) / 2 = 50.
		int rows = contentHeight / rowFont.lineHeight;
		int cy = (contentHeight - rowFont.lineHeight * Math.min(totalCount, rows)) / 2;
		int pageNum;

		if (shownCount == 0)
			pageNum = 0;
		else
			pageNum = (shownCount-1) / rows;

		switch (mode)
		{
		case 0:
			boolean hasLabel = (scene.level.description != null && scene.level.description.length() > 0);

			drawStringId(g, 81, row++, cy);
			b.clear(); game.formatTime(scene.playTime, b);
			drawChars(g, b.chars, 0, b.length, row++, cy);

			if (scene.level.hasRise)
			{
				row++;
				drawStringId(g, 82, row++, cy);
				b.clear();
				b.appendInt(scene.level.pointsEarned);
				b.append('%');
				drawChars(g, b.chars, 0, b.length, row++, cy);
			}

			if (hasLabel)
			{
				row++;
				drawStringId(g, 83, row++, cy);
				drawText(g, scene.found ? "Found" : "Not Found", row++, cy);
			}
			break;
		case 1:
			for (int i = pageNum * rows; i < shownCount && i < scene.lineCount; i++)
			{
				b.clear();
				appendEscaped(b, scene.lines[i].chars, 0, scene.lines[i].length);
				drawChars(g, b.chars, 0, b.length, i - pageNum*rows, cy);
			}
			break;
		case 2:
			drawStringId(g, 84, row++, cy);
			b.clear(); b.appendInt(scene.level.score);
			drawChars(g, b.chars, 0, b.length, row++, cy);
			drawText(g, "x", row++, cy);
			drawText(g, "Average", row++, cy);
			drawText(g, "Length", row++, cy);
			// The sum is shifted left 8 bits before dividing, so the quotient keeps 8 bits of
			// fraction. Sum 7 and count 2 give 1792 / 2 = 896, which is 3.5 in that scale.
			b.clear(); b.appendFixed((scene.level.movedCells << 8) / scene.level.moveCount, 8, 2);
			drawChars(g, b.chars, 0, b.length, row++, cy);

			int bonus = 0;
			if (game.recordSet == 1)
			{
				drawText(g, "+", row++, cy);
				drawStringId(g, 85, row++, cy);
				int extra = scene.level.timeLimit - scene.playTime;
				bonus = scene.level.millisToBonus(extra);
				b.clear(); game.formatTime(extra, b);
				drawChars(g, b.chars, 0, b.length, row++, cy);
				b.clear(); b.appendInt(bonus);
				drawChars(g, b.chars, 0, b.length, row++, cy);
			}
			row++;
			drawStringId(g, 86, row++, cy);
			b.clear(); b.appendInt(scene.level.computeFinalScore() + bonus);
			drawChars(g, b.chars, 0, b.length, row++, cy);
			break;
		case 4:
			drawStringId(g, 87, row++, cy);
			row++;
			drawStringId(g, 88, row++, cy);

		}
	}

	public boolean update(int delta)
	{
		super.update(delta);
		if (isTransitioning()) return true;
		if (!finished)
		{
			int rows = contentHeight / rowFont.lineHeight;
			revealTime += delta;
			// Time that passes while paused is consumed without revealing anything, so the next
			// page starts only after a tap plus one more frameDelay.
			while (revealTime > frameDelay)
			{
				revealTime -= frameDelay;
				if (pausedScroll && scrolling) continue;
				shownCount++;
				// Example with 10 rows and 25 lines: reveal stops at 10 and at 20 to wait for
				// taps, then runs on to 25 without pausing.
				if (scrolling && (shownCount % rows) == 0)
					pausedScroll = (shownCount < totalCount);
			}
		}
		finished = (shownCount >= totalCount);
		return true;
	}

	public boolean keyDown(int x, int y)
	{
		if (isTransitioning()) return false;
		touched = true;
		return false;
	}

	public boolean keyUp(int x, int y)
	{
		if (isTransitioning()) return false;
		if (!touched) return false;
		// A tap always clears a scroll pause, but advance moves on only when the page is complete.
		pausedScroll = false;
		advance();
		return true;
	}

	public void drawText(Graphics2 g, String s, int row, int baseY)
	{
		TextBuilder b = TextBuilder.shared;
		b.clear(); b.appendString(s);
		drawChars(g, b.chars, 0, b.length, row, baseY);
	}

	public void drawStringId(Graphics2 g, int id, int row, int baseY)
	{
		TextBuilder b = TextBuilder.shared;
		b.clear(); game.stringTable.appendTo(id, b);
		drawChars(g, b.chars, 0, b.length, row, baseY);
	}

	// Draws the text horizontally centred on the given row, once that row has been revealed
	public void drawChars(Graphics2 g, char[] text, int offset, int length, int row, int baseY)
	{
		if (shownCount <= row) return;

		int w = rowFont.measureChars(text, offset, length);
		rowFont.layoutText(g, text, offset, length, contentX + (contentWidth - w) / 2, contentY + row * rowFont.lineHeight + baseY);
	}

	// Copies the characters, putting a 'U' after every 'Q' and a 'u' after every 'q'
	private void appendEscaped(TextBuilder b, char[] chars, int offset, int length)
	{
		for (int i = 0; i < length; i++)
		{
			char c = chars[offset+i];
			b.append(c);
			if (c == 'Q') b.append('U');
			if (c == 'q') b.append('u');
		}
	}

}
