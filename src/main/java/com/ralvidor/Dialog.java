/*
 * A dialog layer with a plain box border or a tiled WindowFrame border, optional centered text on
 * one line, and fade or slide open and close animations. open pushes it onto the game's layer
 * stack with default flags. update advances elapsed time and calls dismiss when a closing
 * animation ends. paint draws the dialog on each frame while it animates, and paintUnder draws it
 * when it is still. setBounds snaps the size to whole frame tiles and then calls updateLayout,
 * which works out the content area inside the border and below the text strip. The game's
 * backgroundDirty flag is set whenever a still dialog changes, so the backdrop is redrawn.
 */
package com.ralvidor;

import com.ralvidor.gfx.Graphics2;
import com.ralvidor.pykegame.Layer;
import com.ralvidor.pykegame.WindowFrame;

public class Dialog extends Layer
{
  public Layer parent;

  public int x, y, width, height;

  /**
   * These transition codes also act as alignment modes in setBounds: 1 shrinks to fit the tiles, 2
   * grows to fit them, and 3 picks whichever is nearer.
   */
  public static final int TRANSITION_NONE = 0;
  public static final int TRANSITION_FADE = 1;
  public static final int TRANSITION_SLIDE = 2;
  /**
   * elapsed counts up to duration in the same units as update's delta. A duration of 0 means no
   * animation.
   */
  public int duration, transition, elapsed;
  /**
   * For a fade these give the size the animation starts from or ends at. For a slide, targetWidth
   * holds the direction from 0 to 3, and a nonzero targetHeight lets the text be drawn while the
   * dialog slides.
   */
  public int targetWidth, targetHeight;
  /**
   * When true, close plays the transition in reverse and removes the dialog at its end. When
   * false, close removes it at once.
   */
  public boolean closeOnEnd;
  
  // text block
  public TextLayout font;
  public int textGap;
  public int textId;
  public String text;
  
  // content area
  public int contentX, contentY, contentWidth, contentHeight;

  // border definition
  public static final int BORDER_BOX = 0;
  public static final int BORDER_IMAGE = 1;
  public int borderMode;

  // border for BORDER_BOX
  public int borderColor, fillColor, borderWidth, padding;
  public WindowFrame frame;
  
  public boolean closing;
  public boolean consumesEvents;
  public boolean opaque;
  public boolean consumesUpdates;
  public boolean blocksLifecycle;

  public Dialog(RalvidorGame game)
  {
    super(game);
  }

  // no text until setText gives one
  public void initialize()
  {
    // A textId of -1 means there is no string-table entry, and hasText checks for that value.
    textId = -1;
    text = null;
  }
  
  /**
   * Sets the four layer flags afresh on each call and passes them straight to game.push, so values
   * assigned to these flags before open are overwritten and have no effect.
   */
  public void open(Layer parent)
  {
    // set default parameters, some of which may have been changed
    this.parent = parent;
    consumesEvents = true;
    opaque = false;
    consumesUpdates = false;
    blocksLifecycle = false;
    closing = false;
    elapsed = 0;

    // invalidate background unless a slide transition is running
    if (!isTransitioning() || transition == Dialog.TRANSITION_FADE)
      game.backgroundDirty = true;
    
    game.push(this, consumesEvents, opaque, consumesUpdates, blocksLifecycle, (byte) 0);
  }

  /**
   * Resetting elapsed makes the closing animation run from its start. checkTransitionEnd may first
   * cancel a fade whose target already equals the current size. If the dialog is not removed here,
   * update calls dismiss once elapsed reaches duration.
   */
  public void close()
  {
    // start closing the dialog
    game.backgroundDirty = true;
    closing = true;
    elapsed = 0;
    checkTransitionEnd();
    if (!isTransitioning() || !closeOnEnd)
      dismiss();
  }

  /**
   * The parent's onEnter runs after this dialog has been removed from the stack.
   */
  public void dismiss()
  {
    // really remove this dialog from the layer stack
    closing = false;
    game.removeLayer(this, false);
    if (parent != null)
      parent.onEnter(this);
  }

  /**
   * Integer division rounds the margins down. For example, a canvas width of 240 and a width of
   * 200 give x = 20.
   */
  public void showCentered(int width, int height, int transition)
  {
    setBounds((game.getCanvasWidth() - width) / 2,
        (game.getContentHeight() - height) / 2, width, height, transition);
  }
  
  /**
   * Snapping is done only for an image border with a frame and a transition other than 0. A box
   * border keeps the bounds as given.
   */
  public void setBounds(int x, int y, int width, int height, int transition)
  {
    switch (borderMode)
    {
    case BORDER_IMAGE: {
      // adjust the dialog size so it aligns with frame pieces on two sides
      if (frame != null && transition != TRANSITION_NONE)
      {
        // For example, with corners of 10 + 10 and topW = 16, a width of 90 leaves 70 for the
        // middle, so extraW = 6. Mode 1 makes the width 84 and adds 3 to x. Mode 2 makes it 100
        // and takes 5 from x. Mode 3 shrinks, because 6 < 8.
        int fixedW = frame.topLeftW + frame.topRightW;
        int fixedH = frame.topLeftH + frame.bottomLeftH;

        int movableW = width - fixedW;
        int movableH = height - fixedH;

        // frame.topW and frame.leftH must not be zero, or these % operations throw
        // ArithmeticException.
        int extraW = movableW % frame.topW;
        int extraH = movableH % frame.leftH;

        int widthAlign = transition;
        int heightAlign = transition;

        // 3: shrink or grow each side, whichever is nearer
        if (transition == 3)
        {
          widthAlign = (extraW < frame.topW / 2) ? TRANSITION_FADE : TRANSITION_SLIDE;
          heightAlign = (extraH < frame.leftH / 2) ? TRANSITION_FADE : TRANSITION_SLIDE;
        }

        if (widthAlign == TRANSITION_FADE)
        {
          width -= extraW;
          // Moving x by half of what was removed keeps the dialog centered on the same point.
          x += extraW / 2;
        }
        else
        {
          if (extraW != 0)
          {
            width += (frame.topW - extraW);
            x -= (frame.topW - extraW) / 2;
          }
        }

        if (heightAlign == TRANSITION_FADE)
        {
          height -= extraH;
          y += extraH / 2;
        }
        else
        {
          if (extraH != 0)
          {
            height += (frame.leftH - extraH);
            y -= (frame.leftH - extraH) / 2;
          }
        }
      }
      break;
    }

    case BORDER_BOX:
      break;
    }

    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    updateLayout();
  }
  
  public void setBoxStyle(int borderColor, int fillColor, int borderWidth, int padding)
  {
    this.borderMode = BORDER_BOX;
    this.borderColor = borderColor;
    this.fillColor = fillColor;
    this.borderWidth = borderWidth;
    this.padding = padding;
    updateLayout();
  }

  public void setFrame(WindowFrame frame, int padding)
  {
    borderMode = BORDER_IMAGE;
    this.frame = frame;
    this.padding = padding;
    updateLayout();
  }

  /**
   * Calls checkTransitionEnd at once, so a fade whose target already equals the current size is
   * cancelled before any frame runs.
   */
  public void startTransition(int transition, int duration, int targetWidth, int targetHeight, boolean closeOnEnd)
  {
    this.transition = transition;
    this.duration = duration;
    elapsed = 0;
    this.targetWidth = targetWidth;
    this.targetHeight = targetHeight;
    this.closeOnEnd = closeOnEnd;
    checkTransitionEnd();
  }

  /**
   * Only a fade can be ended early here. Any other transition runs until elapsed reaches duration.
   */
  public void checkTransitionEnd()
  {
    switch (transition)
    {
    case TRANSITION_FADE:
      if (targetWidth == width && targetHeight == height)
        transition = TRANSITION_NONE;
      break;
    }
  }
  
  public boolean isTransitioning()
  {
    return elapsed < duration && (transition != TRANSITION_NONE);
  }

  public void setText(TextLayout font, int textId)
  {
    this.font = font;
    this.textId = textId;
    this.text = null;
    // Half a line of space goes below the text. For example, a lineHeight of 15 gives a textGap of
    // 7.
    this.textGap = font.lineHeight/2;
    updateLayout();
    RalvidorGame.instance.backgroundDirty = true;
  }

  public void setText(TextLayout font, String text)
  {
    this.font = font;
    this.text = text;
    this.textId = -1;
    this.textGap = font.lineHeight/2;
    updateLayout();
    RalvidorGame.instance.backgroundDirty = true;
  }

  /**
   * For example, with a box at x = 10, width 100, borderWidth 2 and padding 3, contentX is 15 and
   * contentWidth is 90. Text with lineHeight 14 and textGap 7 then moves contentY down by 21 and
   * takes 21 off contentHeight.
   */
  public void updateLayout()
  {
    switch (borderMode)
    {
    case BORDER_BOX:
      contentX = x + borderWidth + padding;
      contentY = y + borderWidth + padding;
      contentWidth = width - 2*(borderWidth + padding);
      contentHeight = height - 2*(borderWidth + padding);
      break;
    case BORDER_IMAGE:
      if (frame != null)
      {
        contentX = x + frame.leftW + padding;
        contentY = y + frame.topH + padding;
        contentWidth = width - frame.leftW - frame.rightW - 2*padding;
        contentHeight = height - frame.topH - frame.bottomH - 2*padding;
      }
      break;
    }

    // reserve room for the text line above the content area
    if (hasText())
    {
      int textBlockH = font.lineHeight + textGap;
      contentHeight -= textBlockH;
      contentY += textBlockH;
    }
  }
  
  /**
   * elapsed is clamped to duration, so the last frame lands exactly on the end state. When a
   * closing animation ends, dismiss is called. When an opening animation ends, the background is
   * marked dirty so that paintUnder starts drawing the dialog. This returns true on each frame in
   * which the animation ran, including the last one.
   */
  public boolean update(int delta)
  {
    if (isTransitioning())
    {
      elapsed += delta;
      if (elapsed > duration) elapsed = duration;
      if (closing && !isTransitioning())
        dismiss();
      else if (!closing && !isTransitioning()) 
      {
         game.backgroundDirty = true;
      }
      return true;
    }
    return false;
  }

  /**
   * paintUnder draws only when no animation is running and paint draws only while one is, so the
   * dialog is drawn by one of the two paths in any frame.
   */
  public void paintUnder(Graphics2 graphics)
  {
    if (!isTransitioning())
      paintDialog(graphics);
  }
  
  public void paint(Graphics2 graphics)
  {
    if (isTransitioning())
      paintDialog(graphics);
  }
  
  public void paintDialog(Graphics2 graphics)
  {
    int canvasWidth = game.getCanvasWidth();
    int contentHeight = game.getContentHeight();
    
    int textH = 0;
    if (hasText())
      textH = font.lineHeight + textGap; 
    
    int w = width, h = height, sx = x, sy = y;
    if (isTransitioning())
    {
      // Counting down while closing plays the opening animation in reverse.
      int t;
      if (closing)
        t = duration - elapsed;
      else
        t = elapsed;
      
      switch (transition)
      {
      case TRANSITION_FADE:
        // For example, a width of 200, a targetWidth of 0, a duration of 10 and t = 5 give w =
        // 100, and sx moves right by 50.
        w = targetWidth + (width - targetWidth)*t/duration;
        h = targetHeight + (height - targetHeight)*t/duration;
        sx += (width - w)/2; // keep the resized dialog centered
        sy += (height - h)/2;
        break;
      
      case TRANSITION_SLIDE:
        switch (targetWidth) // used for direction
        {
        case 0: // right
          // For example, with a canvas width of 240 and x = 20, t = 0 gives sx = 240, just off the
          // right edge, and t = duration gives sx = 20.
          sx = canvasWidth - (canvasWidth - x)*t/duration;
          break;
        case 1: // left
          sx = -width + (width + x)*t/duration;
          break;
        case 2: // top
          sy = -height + (height + y)*t/duration;
          break;
        case 3: // bottom
          sy = contentHeight - (contentHeight - y)*t/duration;
          break;
        }
        break;
      }
    }
    
    // local content area for the current (possibly moving) bounds; the defaults
    // are only kept for an unknown border mode
    int cx = contentX, cy = contentX, cw = contentX, ch = contentX;
    switch (borderMode)
    {
    case BORDER_BOX:
      cx = sx + borderWidth + padding;
      cy = sy + borderWidth + padding;
      cw = w - 2*(borderWidth + padding);
      ch = h - 2*(borderWidth + padding);
      break;
    case BORDER_IMAGE:
      if (frame != null)
      {
        cx = sx + frame.leftW + padding;
        cy = sy + frame.topH + padding;
        cw = w - frame.leftW - frame.rightW - 2*padding;
        ch = h - frame.topH - frame.bottomH - 2*padding;
      }
      break;
    }

    ch -= textH; // text will be rendered between y and y+h
    cy += textH;
    
    switch (borderMode)
    {
    case BORDER_BOX:
      graphics.setColor(borderColor);
      for (int i = 0; i < borderWidth; ++i)
        graphics.drawRect(sx + i, sy + i, w - i - i, h - i - i);
      graphics.setColor(fillColor);
      graphics.fillRect(sx + borderWidth, sy + borderWidth, w - borderWidth*2, h - borderWidth*2);
      break;
      
    case BORDER_IMAGE:
      frame.drawFrame(graphics, sx, sy, w, h);
      // The center is filled over the whole area inside the frame pieces, including the padding
      // and the text strip.
      frame.drawCenter(graphics, cx - padding, cy - textH - padding, cw + 2*padding, ch + textH + 2*padding);
      break;
    }
    
    if (isTransitioning())
    {
      // while transitioning, text is only drawn during a slide with a nonzero targetHeight
      if (transition != TRANSITION_SLIDE || targetHeight == 0)
        return;
    }
    
    if (hasText())
    {
      // The shared buffer is cleared before use, so this relies on no other code holding text in
      // it while the dialog paints.
      TextBuilder buf = TextBuilder.shared;
      buf.clear();
      if (text != null) buf.appendString(text);
      if (textId != -1)
        game.stringTable.appendTo(textId, buf);
      int textWidth = font.measureChars(buf.chars, 0, buf.length);
      // The text is centered across the current width. It sits at the top of the strip reserved
      // above the content area.
      font.layoutText(graphics, buf.chars, 0, buf.length, sx + (w - textWidth)/2, cy - font.lineHeight - textGap);
    }
  }

  /**
   * Text counts only when a font is set and there is either a string-table id or a literal string.
   */
  public boolean hasText()
  {
    return font != null && (textId != -1 || text != null);
  }
}
