/*
 * Pages through a block of body text and, once the last page is reached, shows a scrolling list of
 * options taken from a window of an id array, each drawn from the game's string table. setText and
 * setOptions supply the content, and open resets scrolling and selection. keyDown moves the
 * selection and shifts topIndex so the selected row stays visible, while keyUp pages the text or
 * reports the selected id to the parent layer and may close. getVisibleCount decides how many text
 * rows fit on a page; paint, isAtEnd and canScrollBack all use it, and it also clamps visibleRows.
 */
package com.ralvidor;

import com.ralvidor.gfx.Graphics2;
import com.ralvidor.pykegame.Layer;

public class OptionMenu extends Dialog {
    /**
     * Rows held back below the body text on pages before the last, where paint draws a
     * string-table line on the bottom row.
     */
    public static final int TEXT_REQUIRED_ROWS = 1;

    public TextLayout bodyFont;
    public char[] bodyText;
    public int textOffset;
    public int textLength;
    /*
     * Number of lines of text.
     */
    public int lineCount;
    /*
     * The first line to be drawn on screen.
     */
    public int scrollPos;

    public int reservedRows;
    /**
     * Option rows drawn at once; getVisibleCount lowers it to the rows that fit in contentHeight.
     */
    public int visibleRows;

    /**
     * An index into the option window, not an id.
     */
    public int selected;
    /**
     * The index that key 1 in keyUp restores and reports.
     */
    public int initialSelected;
    /**
     * The index selected when the menu opens.
     */
    public int initialIndex;
    public int optionCount;
    /**
     * The options are optionIds[optionOffset] through optionIds[optionOffset + optionCount - 1].
     */
    public int optionOffset;
    public int[] optionIds;
    public int selectedId;
    public boolean closeOnSelect;

    /**
     * Index of the first option row drawn.
     */
    public int topIndex;

    /**
     * Set by keyDown; keyUp does nothing until it is set, so a release with no press since open is
     * ignored.
     */
    public boolean touched;

    public boolean soundEnabled;

    public OptionMenu(RalvidorGame game){
        super(game);
        leftSoftKey = " Back";
    }
    
    public void fitToContent(boolean alignToFrame){
        setBounds(0,0,2000,2000,0);
        // The content height not used by the visibleRows option lines.
        int heightOffset = contentHeight - bodyFont.lineHeight * (visibleRows);

        int maxCompactWidth = 0;
        // The shared builder is cleared before each use, so earlier contents never enter a
        // measurement.
        TextBuilder buf = TextBuilder.shared;
        //Find the maximum text size
        for(int i=0;i<optionCount;i++){
            buf.clear();
            game.stringTable.appendTo(optionIds[optionOffset + i], buf);
            int width = bodyFont.measureChars(buf.chars, 0, buf.length);
            if(width > maxCompactWidth) maxCompactWidth = width;
        }

        //Compare to description size
        buf.clear();
        // The dialog text and the textId string go into one run and are measured as a single line;
        // a textId of -1 adds nothing.
        if(text != null) buf.appendString(text);
        if(textId != -1) game.stringTable.appendTo(textId, buf);
        int width = bodyFont.measureChars(buf.chars, 0, buf.length);
        if(width > maxCompactWidth) maxCompactWidth = width;

        int widthOffset = contentWidth - maxCompactWidth;

        // The new size keeps the frame margin and adds the widest string: with width 2000,
        // contentWidth 1980 and a widest string of 120, the width passed is 2000 - 1860 = 140;
        // height becomes the margin plus visibleRows lines.
        showCentered(this.width - widthOffset, this.height - heightOffset, alignToFrame ? 2 : 0);
    }

    /**Set the text used in the option menu
     * @param font The font.
     * @param text The text.
     */
    public void setText(TextLayout font, char[] text, int offset, int limit){
        bodyFont = font;
        bodyText = text;
        textOffset = offset;
        // The last argument is stored as a length and is passed to countLines as one.
        textLength = limit;
        reservedRows = TEXT_REQUIRED_ROWS;
        updateLineCount();
    }

    public void setOptions(int[] optionIds,
                           int optionOffset,
                           int optionCount,
                           int initialSelection,
                           int initialOption,
                           int visibleRowCount,
                           boolean hasHelp){
        this.optionIds = optionIds;
        this.optionOffset = optionOffset;
        this.optionCount = optionCount;
        // Both lookups map an id to its index, falling back to 0 when the id is absent.
        initialIndex = indexOfOption(initialSelection);
        initialSelected = indexOfOption(initialOption);
        visibleRows = visibleRowCount;
        selected = initialIndex;
        updateSelectedId();

        if(this.optionCount > 0 && hasHelp){
            rightSoftKey = "Help ";
        }else{
            rightSoftKey = "";
        }

        game.softKeysChanged = true;
    }

    public void setSoundEnabled(boolean enabled){
        soundEnabled = enabled;
    }

    public void clearOptions(){
        // With optionCount 0, no lookup touches the null array, both indices become 0 and
        // selectedId keeps its old value.
        setOptions(null, 0, 0, 0, 0, 0, false);
    }

    public void updateLayout(){
        super.updateLayout();
        // Content width may change with layout, so the wrapped line count is recomputed, which
        // also resets scrolling.
        updateLineCount();
    }

    public void updateLineCount(){
        if(bodyFont != null){
            lineCount = bodyFont.countLines(bodyText, textOffset, textLength, contentWidth);
            // An old scroll position could lie beyond the new line count.
            scrollPos = 0;
        }
    }

    public void open(Layer parent){
        super.open(parent);

        scrollPos = 0;
        touched = false;
        selected = initialIndex;
        // The selected row goes on top where possible, but the window never runs past the last
        // option: 5 options, 3 rows and selected 4 give min(4, 2) = 2, showing options 2 to 4.
        topIndex = Math.max(0, Math.min(selected, optionCount - visibleRows));
        updateSelectedId();
    }

    public void setSelected(int i){
        selected = indexOfOption(i);
        updateSelectedId();
    }

    public void updateSelectedId(){
        // Skipped with no options, when optionIds may be null.
        if(optionCount > 0) selectedId = optionIds[optionOffset + selected];
    }

    public int indexOfOption(int optionId){
        for(int i=0;i<optionCount;i++){
            if(optionIds[optionOffset + i] == optionId) return i;
        }
        // Duplicate ids resolve to the first match.
        return 0;
    }

    public void paint(Graphics2 g){
        super.paint(g);
        if(isTransitioning()) return;

        int pageRows = getVisibleCount();
        bodyFont.layoutText(g, bodyText, textOffset, textLength, contentX, contentY, contentWidth, scrollPos, pageRows);

        TextBuilder buf = TextBuilder.shared;
        buf.clear();
        // Past the first page, or on the last, with no options and text filling at least a page,
        // string entry 100 is drawn on the bottom line.
        if(!canScrollBack() || isAtEnd()){
            if(optionCount == 0 && getVisibleCount() <= lineCount){
                game.stringTable.appendTo(100, buf);
                bodyFont.layoutText(g, buf.chars, 0, buf.length, contentX, contentY + contentHeight - bodyFont.lineHeight);
            }
        }

        // Before the last page, entry 98 is drawn right-aligned on the bottom line, so options
        // appear only on the last page.
        if(!isAtEnd()){
            buf.clear();
            game.stringTable.appendTo(98, buf);
            bodyFont.layoutText(g, buf.chars, 0, buf.length,
                    contentX + contentWidth - bodyFont.measureChars(buf.chars, 0, buf.length),
                    contentY + contentHeight - bodyFont.lineHeight);
        }else if(optionCount != 0){
            int top = this.topIndex;
            // Each row reads optionIds[optionOffset + topIndex + i], so the rows shown need
            // topIndex + visibleRows ids from optionOffset on.
            for(int i=0;i<visibleRows;i++){
                buf.clear();
                game.stringTable.appendTo(optionIds[optionOffset + top + i], buf);
                int optionWidth = bodyFont.measureChars(buf.chars, 0, buf.length);

                int yOffset = (bodyFont.baseline);

                int x = contentX + (contentWidth - optionWidth)/2;
                // Row i sits visibleRows - i lines above the content bottom, so with 3 rows row 0
                // is 3 lines up and row 2 is on the bottom line.
                int y = contentY + contentHeight - (bodyFont.lineHeight * (visibleRows - i));
                bodyFont.layoutText(g, buf.chars, 0, buf.length, x, y);
                if(top + i == selected){
                    int iX = game.starfishImage.getWidth();
                    // The marker is centred on the span from the row top to the baseline and drawn
                    // just outside the content on both sides.
                    int iY = y + (yOffset - game.starfishImage.getHeight())/2;
                    game.starfishImage.draw(g, contentX - iX, iY);
                    game.starfishImage.draw(g, contentX + contentWidth, iY);
                }

                // A down arrow goes under the last row when options lie below it; an up arrow goes
                // above the first row when topIndex > 0.
                if(i == visibleRows - 1 && i + top < optionCount - 1) game.downArrowImage.draw(g, contentX + (contentWidth - game.downArrowImage.getWidth())/2, y + yOffset);

                if(i == 0 && top > 0) game.upArrowImage.draw(g, contentX + (contentWidth - game.upArrowImage.getWidth())/2, y - game.upArrowImage.getHeight());
            }
        }
    }

    public boolean update(int deltaT){
        return super.update(deltaT);
    }

    public boolean keyDown(int virtKey, int code){
        if(isTransitioning()) return false;

        touched = true;
        boolean handled = false;
        switch(virtKey){
            case 4:
                // When the selected row is the top row, the window moves up one so it stays
                // visible.
                if(topIndex == selected) topIndex--;
                selected--;
                if(selected < 0){
                    selected = optionCount - 1;
                    // This overrides the transient topIndex: with 5 options, 3 rows, selected 0
                    // and top 0, topIndex goes to -1, then selected becomes 4 and topIndex max(0,
                    // min(4, 2)) = 2.
                    topIndex = Math.max(0, Math.min(selected, optionCount - visibleRows));
                }
                updateSelectedId();
                handled = true;
                break;
            case 5:
                // When the selected row is the bottom visible row, the window moves down one.
                if(topIndex == selected - visibleRows + 1) topIndex++;
                selected++;
                if(selected >= optionCount){
                    selected = 0;
                    topIndex = Math.max(0, Math.min(selected, optionCount - visibleRows));
                }
                updateSelectedId();
                handled = true;
                break;
        }

        // The parent hears of every key that passed the transition check, handled or not.
        if(parent != null) parent.onKeyDown(this, virtKey, code);
        return handled;
    }

    public boolean keyUp(int virtKey, int code){
        if(isTransitioning()) return false;
        if(!touched) return false;

        boolean handled = false;
        switch(virtKey){
            case 1:
                // Key 1 restores initialSelected and reports its id; it closes when closeOnSelect
                // is set or there are no options.
                selected = initialSelected;
                updateSelectedId();
                if(optionCount != 0 && parent != null) parent.onOptionSelected(this, virtKey, code, selectedId);
                if(closeOnSelect || optionCount == 0) close();
                handled = true;
                break;
            case 3:
                // With options, key 3 is consumed; without them it falls into the key 6 case.
                if(optionCount != 0){
                    handled = true;
                    break;
                }//Other than that fall through.
            case 6:
                if(!isAtEnd()){
                    // Page forward; if the new start is at or past lineCount, step back by the
                    // page size computed at the new position, which can differ from the step
                    // forward.
                    scrollPos += getVisibleCount();
                    if(scrollPos >= lineCount) scrollPos -= getVisibleCount();
                }else{
                    if(optionCount != 0 && parent != null) parent.onOptionSelected(this, virtKey, code, selectedId);
                    if(closeOnSelect && optionCount != 0) close();
                }
                handled = true;
                break;
            case 2:
                // Only without options, and only past the first page or on the last. With 10 rows,
                // 1 reserved, visibleRows 0 and 20 lines, the last page holds 10 rows and the
                // others 9; from scrollPos 18 the increment gives 19, and subtracting 10 lands on
                // 9, the start of the previous page.
                if((!canScrollBack() || isAtEnd()) && optionCount == 0){
                    if(isAtEnd()) scrollPos++;
                    scrollPos -= getVisibleCount();
                    if(scrollPos < 0) scrollPos = 0;
                }
                handled = true;
                break;
        }

        if(parent != null) parent.onKeyUp(this, virtKey, code);
        return handled;
    }

    public int getVisibleCount(){
        // Integer division: contentHeight 100 and lineHeight 10 give 10 rows.
        int temp = contentHeight/bodyFont.lineHeight;
    
        if(visibleRows > temp){
            // Writes the field, so this getter lowers visibleRows for good.
            visibleRows = temp;
        }
        int total = temp - reservedRows;
        if(scrollPos + total >= lineCount){
            // On the page that reaches the last line, the reserved rows return to text and the
            // option rows are taken out: with 10 rows, 1 reserved, 3 option rows and 20 lines,
            // scrollPos 0 gives 9 text rows but scrollPos 18 gives 9 + 1 - 3 = 7.
            total += reservedRows - visibleRows;
        }
        return total;
    }

    public boolean canScrollBack(){
        // True while scrollPos is inside the first page; paint and keyUp test its negation to mean
        // a later page.
        return scrollPos < getVisibleCount();
    }

    public boolean isAtEnd(){
        // True when the page starting at scrollPos reaches the last wrapped line.
        return scrollPos + getVisibleCount() >= lineCount;
    }
}
