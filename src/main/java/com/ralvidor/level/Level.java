/*
 * Keeps one level's board as a grid of packed 16-bit cells, together with weighted glyph and score
 * tables, and applies the game's rules to that board. The glyph and score tables must be read in
 * before loadLevel or applyMove run, because loadLevel draws random glyphs and applyMove indexes
 * the score arrays by chain length. loadLevel decodes the compact level format and then settles
 * the board by calling applyGravity until nothing more changes. Play then goes through
 * swapCells/undoSwap and applyMove, which explodes cells and bombs, updates the counters and may
 * plant wildcards. Every reader uses the shared RalvidorGame.instance.saveBuffer, so reads must
 * not interleave, and each board change is reported to the optional listener.
 */
package com.ralvidor.level;

import com.ralvidor.ByteStream;
import com.ralvidor.RalvidorGame;
import com.ralvidor.maglet.Maglet;

import java.io.IOException;
import java.io.InputStream;

public class Level {

    public String name;
    public String description;
    /**
     * Column and row counts of the board; x indexes the first array dimension of cells and y the
     * second, and both come from 4-bit nibbles when a level is loaded.
     */
    public byte width;
    public byte height;
    // Cell bits: 0x3f kind, 0x40 locked, 0x80 marked, 0x300 cover, 0xc00 target hits.
    public short[][] cells;

    /**
     * True while a tentative swap from swapCells is in place; applyMove, undoSwap and clearCells
     * clear it.
     */
    public boolean hasSwap;

    /**
     * Coordinates of the pending swap, stored as given to swapCells; they are compared in either
     * order to detect that the same swap was requested again.
     */
    public byte swapX1;
    public byte swapY1;
    public byte swapX2;
    public byte swapY2;

    /**
     * Parallel arrays, one entry per glyph; totalGlyphWeight is the sum of glyphWeights and is the
     * modulus for pickRandomGlyph.
     */
    public int glyphCount;
    public int totalGlyphWeight;
    public char[] glyphChars;
    public short[] glyphWeights;
    public boolean[] glyphFlags;

    /**
     * Parallel arrays indexed by chain length minus one, so a chain of length n reads entry n-1
     * and n must lie in 1..scoreCount.
     */
    public int scoreCount;
    public byte[] scoreBase;
    public byte[] scorePerBomb;
    public byte[] bombStrengths;
    public short[] scoreMultipliers;

    public int score;
    public int pointsEarned;
    /**
     * Sum of chain lengths over all moves, plus one extra for each 'q' cell in a chain;
     * computeFinalScore divides it by moveCount.
     */
    public int movedCells;
    public int moveCount;
    /**
     * Time allowed in milliseconds, decoded from one byte by loadLevel.
     */
    public int timeLimit;
    /**
     * Remaining target hits on the board; explodeCell lowers it by one per target hit, and
     * reaching zero there fires onAllTargetsCleared.
     */
    public int pendingTargets;
    /**
     * Step for the row scan in applyGravity: 1 scans from row 0 upward, -1 from the last row
     * downward.
     */
    public int fallDirection;

    public boolean hasRise;
    /**
     * hasGravity makes loadLevel lock the source cells that collapseLocked refills; hasRise is
     * only decoded and saved here.
     */
    public boolean hasGravity;

    /**
     * Receiver of board events; every callback is skipped while it is null, which loadLevel uses
     * to load silently.
     */
    public GameScene listener;
    /**
     * Largest bomb strength and largest pre-hit target count seen during the latest applyMove;
     * both are reset at its start.
     */
    public int maxChainStrength;
    public int maxTargetHits;

    /**
     * Reads the glyph table from a named resource through readGlyphs; a failure on close is
     * ignored.
     */
    public void loadGlyphs(String name) {
        InputStream stream = Maglet.openResource(name);
        readGlyphs(stream);
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }

    public void loadScoreTable(String name) {
        InputStream stream = Maglet.openResource(name);
        readScoreTable(stream);
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Decodes a level from input into this board and returns false if the stream reported an
     * error. Counters are reset first, then the header, the nibble-packed cells, the gravity
     * settling, the random fill, then wildcard and preset placements follow in that order.
     */
    public boolean loadLevel(InputStream input) {
        this.score = 0;
        this.pointsEarned = 0;
        this.movedCells = 0;
        this.moveCount = 0;
        this.pendingTargets = 0;
        // The listener is detached so that the refills and moves made while settling the board
        // send no events; every return path puts it back.
        GameScene oldListener = listener;
        listener = null;
        ByteStream stream = RalvidorGame.instance.saveBuffer;
        stream.setInput(input);
        this.name = stream.readString();
        this.description = stream.readString();
        int flags = stream.readUnsignedByte();
        this.hasGravity = (flags & 1) != 0;
        this.hasRise = (flags & 2) != 0;
        int minutes = stream.readUnsignedByte();
        // The tens digit counts whole minutes and the units digit tenths of a minute; a byte of 25
        // gives (2*60 + 5*6) * 1000 = 150000 ms.
        this.timeLimit = (minutes / 10 * 60 + minutes % 10 * 6) * 1000;
        int sizeByte = stream.readUnsignedByte();
        // High nibble is the width and low nibble the height, so a board is at most 15 by 15; 0x86
        // gives 8 columns by 6 rows.
        int width = sizeByte >>> 4;
        int height = sizeByte & 0xF;
        // The header is checked before setSize, so a failed read never resizes or clears the
        // current board.
        if (stream.error != null) {
            listener = oldListener;
            return false;
        } else {
            setSize(width, height);
            this.hasSwap = false;
            this.fallDirection = 1;
            boolean lowNibbleNext = false;
            // One hit count is read for the whole level and given to every target cell.
            short targetHits = stream.readUnsignedByte();
            int cellValue = 0;
            // Each byte holds two cells; the high nibble is used first.
            for (int x = 0; x < this.width; x++) {
                for (int y = 0; y < this.height; y++) {
                    if (lowNibbleNext) {
                        // Shifting left by 4 moves the byte's low nibble into bits 4-7, where the
                        // masks below look. The toggle carries on across columns, so with an odd
                        // height one byte spans two columns.
                        cellValue <<= 4;
                    } else {
                        cellValue = stream.readUnsignedByte();
                    }

                    // Within the active nibble, bit 0 means the cell exists, bit 1 marks a target
                    // and bits 2-3 give the cover. For byte 0x71, the first cell exists as a
                    // target with cover 1, and the second (0x710) exists with neither.
                    boolean exists = (cellValue & 0x10) != 0;
                    boolean isTarget = (cellValue & 0x20) != 0;
                    int cover = (cellValue & 0xC0) >> 6;
                    this.setMarked(x, y, exists);
                    if (exists) {
                        this.setCover(x, y, cover);
                        this.setTargetHits(x, y, isTarget ? targetHits : 0);
                    }

                    if (isTarget) {
                        // Counted even for a target on a cell that does not exist, since this test
                        // is outside the exists branch.
                        this.pendingTargets += targetHits;
                    }

                    lowNibbleNext = !lowNibbleNext;
                }
            }

            if (stream.error != null) {
                listener = oldListener;
                return false;
            } else {
                int x;
                // With gravity on, a marked cell with no marked neighbour in the column to its
                // left (rows y-1, y, y+1) is locked as a source; collapseLocked keeps refilling
                // such cells. x starts at width, where isMarkedAt is false, so the first pass does
                // nothing.
                if (this.hasGravity) {
                    for (x = this.width; x >= 0; --x) {
                        for (int y = 0; y < this.height; ++y) {
                            if (this.isMarkedAt(x, y) && !this.isMarkedAt(x - 1, y) && !this.isMarkedAt(x - 1, y - 1) && !this.isMarkedAt(x - 1, y + 1)) {
                                this.setLocked(x, y, true);
                            }
                        }
                    }
                }

                // Runs gravity until a pass reports no change, capped at 1000 passes so that a
                // pass that keeps reporting pending chains cannot loop forever.
                for (int steps = 1000; this.applyGravity() && steps > 0; --steps) {
                }

                for (x = 0; x < this.width; ++x) {
                    for (int y = 0; y < this.height; ++y) {
                        short cell = this.cellAt(x, y);
                        // Cells that hold a glyph and lie under cover are redrawn from flagged
                        // glyphs only; cells left blank by settling stay blank.
                        if (this.isMarked(cell) && this.getCover(cell) != 0 && !this.isBlank(cell)) {
                            int kind = this.pickRandomGlyph(true);
                            this.setKind(x, y, kind);
                        }
                    }
                }

                int wildcardCount = stream.readUnsignedByte();

                int position;
                for (int i = 0; i < wildcardCount; ++i) {
                    position = stream.readUnsignedByte();
                    // Position byte: high nibble x, low nibble y; kind 27 is the kind charToKind
                    // gives to non-letters.
                    this.setKind(position >>> 4, position & 0xF, 27);
                }

                int presetCount = stream.readUnsignedByte();

                for (int i = 0; i < presetCount; ++i) {
                    position = stream.readUnsignedByte();
                    // Each preset is a position byte followed by a character byte, and setKind
                    // overwrites any random glyph placed there.
                    this.setKind(position >>> 4, position & 0xF, this.charToKind((char) stream.readByte()));
                }

                // The listener is restored before notifying it, and onLevelLoaded fires only for a
                // load that hit no stream error.
                this.listener = oldListener;
                if (stream.error == null && this.listener != null) {
                    this.listener.onLevelLoaded(this);
                }

                return stream.error == null;
            }
        }
    }

    /**
     * Coordinates off the board count as unmarked, so neighbour probes such as x-1 at the edge
     * need no separate checks.
     */
    public boolean isMarkedAt(int x, int y) {
        return x >= 0 && x < width && y >= 0 && y < height ? isMarked(cells[x][y]) : false;
    }

    public boolean isMarked(short value) {
        return (value & 128) != 0;
    }

    /**
     * Returns 0 for off-board or unmarked cells; 0 has the marked bit clear, so callers see such
     * cells as absent.
     */
    public short cellAt(int x, int y) {
        return !isMarkedAt(x, y) ? 0 : cells[x][y];
    }

    public boolean isLocked(short value) {
        return (value & 64) != 0;
    }

    /**
     * A cell is blank when its kind is 0; a kind above 33 makes kindToChar throw here.
     */
    public boolean isBlank(short value) {
        int kind = getKind(value);
        return kindToChar(kind) == '_';
    }

    public int getTargetHits(short value) {
        return (value & 3072) >>> 10;
    }

    public int getCover(short value) {
        return (value & 768) >>> 8;
    }

    public int getKind(short value) {
        return value & 63;
    }

    /**
     * A safe cell exists, holds a glyph and has no cover, which is exactly what gravity may move
     * into a gap.
     */
    public boolean isSafe(short value) {
        return isMarked(value) && !isBlank(value) && getCover(value) == 0;
    }

    /**
     * Reports whether a blank gap at (x, y) will be fed by a safe cell in one of the columns to
     * its left, searching up to depth+1 columns through uncovered blank cells. Covered or missing
     * cells end a path, and a safe cell at (x, y) itself counts as reached.
     */
    public boolean canChainReach(int x, int y, int depth) {
        if (depth < 0) {
            return false;
        } else {
            // depth is lowered before the recursion, so depth 0 looks only at the gap's direct
            // left neighbours and depth 2 at most three columns out.
            --depth;
            short current = cellAt(x, y);
            if (isMarked(current) && getCover(current) == 0) {
                if (isSafe(current)) {
                    return true;
                } else if (isMarked(current) && isBlank(current)) {
                    short left = cellAt(x - 1, y);
                    short leftUp = cellAt(x - 1, y - 1);
                    short leftDown = cellAt(x - 1, y + 1);
                    if (!isSafe(left) && !isSafe(leftUp) && !isSafe(leftDown)) {
                        // Tries straight left, then left-up, then left-down, stopping at the first
                        // path that reaches a safe cell.
                        return canChainReach(x - 1, y, depth) || canChainReach(x - 1, y - 1, depth) || canChainReach(x - 1, y + 1, depth);
                    } else {
                        return true;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    public void setMarked(int x, int y, boolean exists) {
        if (exists) {
            cells[x][y] = (short) (cells[x][y] | 128);
        } else {
            cells[x][y] = (short) (cells[x][y] & ~128);
        }

    }

    public void setLocked(int x, int y, boolean value) {
        if (value) {
            cells[x][y] = (short) (cells[x][y] | 64);
        } else {
            cells[x][y] = (short) (cells[x][y] & ~64);
        }

    }

    /**
     * Only two bits are kept, so a value above 3 wraps: 5 is stored as 1.
     */
    public void setTargetHits(int x, int y, int value) {
        cells[x][y] = (short) (cells[x][y] & ~3072);
        cells[x][y] = (short) (cells[x][y] | value << 10 & 3072);
    }

    public void setCover(int x, int y, int value) {
        cells[x][y] = (short) (cells[x][y] & ~768);
        cells[x][y] = (short) (cells[x][y] | value << 8 & 768);
    }

    /**
     * The kind is kept to six bits; every other bit of the cell stays as it was.
     */
    public void setKind(int x, int y, int value) {
        cells[x][y] = (short) (cells[x][y] & ~63);
        cells[x][y] = (short) (cells[x][y] | value & 63);
    }

    /**
     * Runs one gravity pass in which glyphs move from column x-1 into blank cells of column x,
     * with refills of locked sources before and after. Returns true if anything moved or was
     * refilled, or if a gap is still waiting on a chain, so callers repeat until it returns false.
     */
    public boolean applyGravity() {
        boolean result = false;
        result |= collapseLocked();
        // With fallDirection -1 the scan begins at the last row and the y loop counts down until
        // it leaves the board.
        int start = fallDirection > 0 ? 0 : height - 1;

        // Column 0 is skipped because it has no left neighbour to draw from; scanning from the
        // right lets a freed left cell be filled by a later column in the same pass.
        for (int x = width - 1; x > 0; --x) {
            for (int y = start; y >= 0 && y < height; y += fallDirection) {
                short currentCell = cellAt(x, y);
                if (isMarked(currentCell) && isBlank(currentCell)) {
                    short leftCell = cellAt(x - 1, y);
                    if (isSafe(leftCell)) {
                        moveCell(x - 1, y, x, y);
                        result = true;
                    } else if (canChainReach(x - 1, y, 2)) {
                        result = true;
                    } else {
                        int leftUpY;
                        if (y > 0) {
                            leftUpY = y - 1;
                            leftCell = cellAt(x - 1, leftUpY);
                            short aboveCell = cellAt(x, leftUpY);
                            // A diagonal move is taken only if the cell beside the source in this
                            // column is not itself a gap, so that such a gap fills straight from
                            // its own left first.
                            if (isSafe(leftCell) && (!isMarked(aboveCell) || !isBlank(aboveCell))) {
                                moveCell(x - 1, leftUpY, x, y);
                                result = true;
                                // After a left-up move the gap is filled, so the left-down attempt
                                // must be skipped.
                                continue;
                            }
                            if (canChainReach(x - 1, leftUpY, 0)) {
                                result = true;
                            }
                        }

                        if (y + 1 < height) {
                            leftUpY = y + 1;
                            leftCell = cellAt(x - 1, leftUpY);
                            short aboveCell = cellAt(x, leftUpY);
                            if (isSafe(leftCell) && (!isMarked(aboveCell) || !isBlank(aboveCell))) {
                                moveCell(x - 1, leftUpY, x, y);
                                result = true;
                            } else if (canChainReach(x - 1, leftUpY, 0)) {
                                result = true;
                            }
                        }
                    }
                }
            }
        }

        // The second refill gives back a glyph to any locked source that this pass emptied.
        result |= collapseLocked();
        return result;
    }

    /**
     * Only the kind moves: cover, target, lock and marked bits stay with their positions, and the
     * source is left blank (kind 0).
     */
    public void moveCell(int fromX, int fromY, int toX, int toY) {
        short value = cellAt(fromX, fromY);
        int kind = getKind(value);
        setKind(toX, toY, kind);
        setKind(fromX, fromY, 0);
        if (listener != null) {
            listener.onCellMoved(this, fromX, fromY, toX, toY);
        }

    }

    // Fills blank locked cells with a random glyph.
    public boolean collapseLocked() {
        boolean result = false;

        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                if (isMarkedAt(x, y)) {
                    short currentCell = cellAt(x, y);
                    if (isBlank(currentCell) && isLocked(currentCell)) {
                        // Any glyph may be drawn here, flagged or not, and a refill makes the
                        // caller report progress.
                        setKind(x, y, pickRandomGlyph(false));
                        if (listener != null) {
                            listener.onCellRefilled(this, x, y);
                        }

                        result = true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Reads a count and then, per glyph, a character byte and a weight short, recomputing
     * totalGlyphWeight from scratch.
     */
    public void readGlyphs(InputStream input) {
        ByteStream stream = RalvidorGame.instance.saveBuffer;
        stream.setInput(input);
        glyphCount = stream.readByte();
        glyphChars = new char[glyphCount];
        glyphWeights = new short[glyphCount];
        glyphFlags = new boolean[glyphCount];
        totalGlyphWeight = 0;

        for (int i = 0; i < glyphCount; ++i) {
            byte value = stream.readByte();
            boolean isValid = false;
            // The high bit flags the glyph; the rest is its character.
            if (value < 0) {
                isValid = true;
                // The top bit is the flag: a byte of -31 (0xE1) becomes 97, which is 'a', marked
                // as flagged.
                value = (byte) (value + 128);
            }

            glyphChars[i] = (char) value;
            glyphWeights[i] = stream.readShort();
            glyphFlags[i] = isValid;
            totalGlyphWeight += glyphWeights[i];
        }

    }

    /**
     * Reads the per-chain-length table: base points, points per bomb hit, reward bomb strength and
     * score multiplier, entry i being for chains of length i+1.
     */
    public void readScoreTable(InputStream input) {
        ByteStream stream = RalvidorGame.instance.saveBuffer;
        stream.setInput(input);
        scoreCount = stream.readByte();
        scoreBase = new byte[scoreCount];
        scorePerBomb = new byte[scoreCount];
        bombStrengths = new byte[scoreCount];
        scoreMultipliers = new short[scoreCount];

        for (int i = 0; i < scoreCount; ++i) {
            scoreBase[i] = stream.readByte();
            scorePerBomb[i] = stream.readByte();
            bombStrengths[i] = stream.readByte();
            scoreMultipliers[i] = stream.readShort();
        }

    }

    /**
     * Draws a glyph kind weighted by glyphWeights. rand falls in one weight interval, and the scan
     * takes the first glyph at or after it whose flag passes; if none passes, the draw is
     * repeated. With weights 2,3,5, flags F,T,F and rand 1, glyph one fails, glyph two (sum 5) is
     * taken. A rand of 7 retries.
     */
    public int pickRandomGlyph(boolean requireFlag) {
        for (int attempts = requireFlag ? 1000 : 1; attempts > 0; --attempts) {
            int rand = RalvidorGame.nextRandom() % totalGlyphWeight;
            int runningSum = 0;

            for (int i = 0; i < glyphCount; ++i) {
                runningSum += glyphWeights[i];
                // Without requireFlag the first interval that contains rand always matches, so a
                // single attempt is enough whenever totalGlyphWeight is positive.
                if (rand < runningSum && (!requireFlag || glyphFlags[i])) {
                    return charToKind(glyphChars[i]);
                }
            }
        }

        // When 1000 flagged draws all fail, glyph 0 is used whatever its flag.
        return charToKind(glyphChars[0]);
    }

    /**
     * Blanks every cell, or with keepMarked only the uncovered ones, leaving all other bits
     * unchanged.
     */
    public void clearCells(boolean keepMarked) {
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                if (!keepMarked || getCover(cellAt(x, y)) == 0) {
                    setKind(x, y, 0);
                }
            }
        }

        // The pending swap is forgotten, not undone, so the kinds just cleared are not swapped
        // back.
        hasSwap = false;
    }

    /**
     * Applies a tentative swap of two glyphs. Asking for the pending pair again, in either order,
     * only undoes it and returns true; any other call replaces it. Returns false for the same cell
     * twice, a missing cell or a blank cell.
     */
    public boolean swapCells(int x1, int y1, int x2, int y2) {
        boolean sameSwap = hasSwap && (x1 == swapX1 && y1 == swapY1 && x2 == swapX2 && y2 == swapY2 || x2 == swapX1 && y2 == swapY1 && x1 == swapX2 && y1 == swapY2);
        // The previous swap is undone before the new one is checked, so even a rejected request
        // removes it.
        undoSwap();
        if (sameSwap) {
            return true;
        } else if (x1 == x2 && y1 == y2) {
            return false;
        } else {
            short value1 = cellAt(x1, y1);
            short value2 = cellAt(x2, y2);
            // Cover is not checked, so covered cells may be swapped as long as both exist and hold
            // glyphs.
            if (isMarked(value1) && isMarked(value2)) {
                if (!isBlank(value1) && !isBlank(value2)) {
                    int kind1 = getKind(value1);
                    setKind(x1, y1, getKind(value2));
                    setKind(x2, y2, kind1);
                    hasSwap = true;
                    swapX1 = (byte) x1;
                    swapY1 = (byte) y1;
                    swapX2 = (byte) x2;
                    swapY2 = (byte) y2;
                    if (listener != null) {
                        listener.onCellsSwapped(this, x1, y1, x2, y2);
                    }

                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Swaps the two kinds back and clears hasSwap; with no pending swap it does nothing.
     */
    public void undoSwap() {
        if (hasSwap) {
            short value1 = cellAt(swapX1, swapY1);
            short value2 = cellAt(swapX2, swapY2);
            int kind1 = getKind(value1);
            int kind2 = getKind(value2);
            setKind(swapX1, swapY1, kind2);
            setKind(swapX2, swapY2, kind1);
            hasSwap = false;
            if (listener != null) {
                listener.onSwapUndone(this, swapX1, swapY1, swapX2, swapY2);
            }
        }

    }

    /**
     * Kind 0 maps to '_', kinds 1-26 to 'a'-'z' and kinds 27-33 to the special symbols; any larger
     * kind throws.
     */
    public static char kindToChar(int kind) {
        if (kind == 0) {
            return '_';
        } else {
            --kind;
            if (kind < 26) {
                return (char) (kind + 97);
            } else {
                int value = kind - 26;
                switch (value) {
                    case 0:
                        return '?';
                    case 1:
                        return '?';
                    case 2:
                        return '?';
                    case 3:
                        return '?';
                    case 4:
                        return '?';
                    case 5:
                        return '?';
                    case 6:
                        return '?';
                    default:
                        throw new RuntimeException("Invalid value: " + value);
                }
            }
        }
    }

    /**
     * Inverse of kindToChar for letters and '_'; every other character maps to 27, so presets of
     * non-letters become wildcards.
     */
    public int charToKind(char c) {
        if (c == '_') {
            return 0;
        } else {
            return c >= 'a' && c <= 'z' ? c - 97 + 1 : 27;
        }
    }

    /**
     * Bomb strengths 1-6 map to kinds 28-33, just above wildcard kind 27; strength 3 gives 30.
     */
    public int bombStrengthToKind(int strength) {
        if (strength >= 1 && strength <= 6) {
            return 26 + strength + 1;
        } else {
            throw new RuntimeException("Invalid Bomb Strength" + strength);
        }
    }

    /**
     * Kinds outside 28-33 give 0, meaning not a bomb; kind 30 gives 3 and wildcard 27 gives 0.
     */
    public int kindToBombStrength(int kind) {
        int bombStrength = kind - 26 - 1;
        return bombStrength >= 1 && bombStrength <= 6 ? bombStrength : 0;
    }

    /**
     * Display symbol for a bomb strength, with '^' for any value outside 1-6.
     */
    public static char strengthToSymbol(int strength) {
        switch (strength) {
            case 1:
                return '=';
            case 2:
                return '{';
            case 3:
                return '}';
            case 4:
                return '[';
            case 5:
                return ']';
            case 6:
                return '~';
            default:
                return '^';
        }
    }

    /**
     * Looks up the reward bomb for a chain of this length; a table strength of 0 means none, and
     * any other strength outside 1-6 throws.
     */
    public int getBombReward(int length) {
        byte reward = bombStrengths[length - 1];
        return reward == 0 ? 0 : bombStrengthToKind(reward);
    }

    /**
     * Resolves a move given as the cells xs[start..start+count) and ys alike. It counts the move,
     * settles any pending swap, detonates bombs in the chain, explodes every chain cell, places a
     * reward bomb and, if any target was hit, adds points and score. mul selects the score
     * formula.
     */
    public void applyMove(int[] xs, int[] ys, int start, int count, int mul) {
        maxChainStrength = 0;
        maxTargetHits = 0;
        int numQ = 0;

        int i;
        for (i = start; i < start + count; ++i) {
            short value = cellAt(xs[i], ys[i]);
            int kind = getKind(value);
            // Each 'q' in the chain adds one extra to movedCells.
            if (kindToChar(kind) == 'q') {
                ++numQ;
            }
        }

        movedCells += count;
        movedCells += numQ;
        ++moveCount;
        // A pending swap stands only if the chain uses one of its two cells; otherwise it is
        // reverted before the cells are read again. Either way it is no longer pending.
        if (hasSwap) {
            boolean usesSwapCell = false;

            for (i = start; i < start + count && !usesSwapCell; ++i) {
                usesSwapCell |= xs[i] == swapX1 && ys[i] == swapY1 || xs[i] == swapX2 && ys[i] == swapY2;
            }

            if (!usesSwapCell) {
                undoSwap();
            }

            hasSwap = false;
        }

        i = 0;
        boolean hasBombCell = false;
        int bombHits = 0;

        int j;
        for (j = start; j < start + count; ++j) {
            short cell = cellAt(xs[j], ys[j]);
            int bombStrength = kindToBombStrength(getKind(cell));
            if (bombStrength > 0) {
                // Bombs are detonated before the plain pass, and i adds up the target hits from
                // every blast.
                bombHits = explodeArea(xs[j], ys[j], bombStrength, count);
                hasBombCell = bombHits > 0;
                i += bombHits;
                if (maxChainStrength < bombStrength) {
                    maxChainStrength = bombStrength;
                }
            }
        }

        // Each chain cell is then hit once more on its own, adding any target hits to i.
        for (j = start; j < start + count; ++j) {
            i += explodeCell(xs[j], ys[j], false, count);
        }

        // The reward bomb goes on the last chain cell, which the explosions above have already
        // blanked.
        j = getBombReward(count);
        if (j != 0) {
            setKind(xs[start + count - 1], ys[start + count - 1], j);
        }

        // Score and points change only when at least one target hit happened.
        if (i > 0) {
            int localScore = 0;
            int localPoints = 0;
            localPoints += scoreBase[count - 1];
            if (hasBombCell) {
                localPoints += scorePerBomb[count - 1] * bombHits;
            }

            // mul 1 scales the hits by the points earned before this move (at least 1), mul 0 by
            // the table multiplier (at least 1); any other mul adds no score.
            if (mul == 1) {
                localScore += Math.max(1, pointsEarned) * i;
            }

            if (mul == 0) {
                localScore += Math.max(1, scoreMultipliers[count - 1]) * i;
            }

            // One call per hundred points crossed.
            int wildcards = Math.max(0, (pointsEarned + localPoints) / 100 - pointsEarned / 100);

            // Each hundred-point boundary crossed brings three wildcards: going from 180 to 230
            // points gives 230/100 - 180/100 = 1 call.
            for (int p = 0; p < wildcards; ++p) {
                addRandomWildcards(3);
            }

            pointsEarned += localPoints;
            score += localScore;
            if (listener != null) {
                listener.onScoreChanged(this, score, localScore);
                listener.onPointsChanged(this, pointsEarned, localPoints);
            }
        }

    }

    /**
     * Hits every cell within a disc around (x, y) and returns the total target hits. The radius is
     * held in 8-bit fixed point with half a cell added, and radiusCeiling bounds the square that
     * is scanned.
     */
    public int explodeArea(int x, int y, int radius, int explodeChain) {
        int result = 0;
        // Radius in 8-bit fixed point, with half a cell added.
        int radiusDiv = 8;
        int radiusInt = (radius << radiusDiv) + (1 << radiusDiv) / 2;
        int radiusCeiling = radiusInt >> radiusDiv;
        if (radiusInt - (radiusCeiling << radiusDiv) > 0) {
            ++radiusCeiling;
        }

        // Squared radius in whole cells, truncated: radius 1 gives 384, then 2 (a 3x3 block), and
        // radius 2 gives 640, then 6, which takes in (2,1) but not (2,2) or (3,0). Off-board cells
        // return 0 from explodeCell.
        int radiusSquared = radiusInt * radiusInt >> radiusDiv >> radiusDiv;
        if (radiusCeiling > 0) {
            for (int tx = x - radiusCeiling; tx <= x + radiusCeiling; ++tx) {
                int dx = tx - x;

                for (int ty = y - radiusCeiling; ty <= y + radiusCeiling; ++ty) {
                    int dy = ty - y;
                    if (dx * dx + dy * dy <= radiusSquared) {
                        result += explodeCell(tx, ty, true, explodeChain);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Applies one hit to a cell and returns the target hits this caused, including those from any
     * bomb it held. Cover takes the hit first; only an uncovered cell loses a target hit. The
     * glyph is cleared either way.
     */
    public int explodeCell(int x, int y, boolean isSplash, int explodeChain) {
        int result = 0;
        short value = cellAt(x, y);
        if (!isMarked(value)) {
            return 0;
        } else {
            int targetHits = getTargetHits(value);
            int cover = getCover(value);
            boolean coverHit = false;
            boolean targetHit = false;
            // One cover layer is removed per hit, so a target under cover 2 needs three hits to
            // lose one target hit.
            if (cover > 0) {
                setCover(x, y, cover - 1);
                coverHit = true;
            } else if (targetHits > 0) {
                setTargetHits(x, y, targetHits - 1);
                targetHit = true;
                // Records the target count before it drops, so a cell at 3 hits records 3.
                if (maxTargetHits < targetHits) {
                    maxTargetHits = targetHits;
                }

                --pendingTargets;
            }

            if (targetHit) {
                ++result;
            }

            if (listener != null) {
                listener.onCellHit(this, x, y, explodeChain, isSplash, coverHit, targetHit);
            }

            // Clearing the kind before the blast keeps a bomb that its own blast hits again from
            // going off twice; the kind is still read from the saved value.
            setKind(x, y, 0);
            int kind = getKind(value);
            int bombStrength = kindToBombStrength(kind);
            if (bombStrength > 0) {
                result += explodeArea(x, y, bombStrength, explodeChain);
                if (maxChainStrength < bombStrength) {
                    maxChainStrength = bombStrength;
                }
            }

            // Fires only on the hit that brings pendingTargets to exactly zero.
            if (targetHit && pendingTargets == 0 && listener != null) {
                listener.onAllTargetsCleared(this);
            }

            return result;
        }
    }

    /**
     * Scales score by the average chain length, movedCells/moveCount, in 8-bit fixed point: score
     * 1000, 30 cells over 8 moves gives 7680/8 = 960, then 960000>>8 = 3750. moveCount must be
     * non-zero, or the long division throws ArithmeticException.
     */
    public int computeFinalScore() {
        return (int) ((long) score * ((long) (movedCells << 8) / (long) moveCount) >> 8);
    }

    /**
     * Five points per whole second; 12345 ms gives 60.
     */
    public int millisToBonus(int millis) {
        return millis / 1000 * 5;
    }

    /**
     * Turns up to count letter cells (kinds 1-26) into wildcards, choosing random letters on cells
     * with target hits left first and then any letter for the rest. With count 3 and one letter on
     * a target, that letter is converted and two more come from all letters.
     */
    public void addRandomWildcards(int count) {
        int lettersOnTargets = 0;
        int letters = 0;

        int startIdx;
        int kind;
        int totalRemaining;
        int i;
        for (startIdx = 0; startIdx < width; ++startIdx) {
            for (i = 0; i < height; ++i) {
                short cell = cellAt(startIdx, i);
                totalRemaining = getTargetHits(cell);
                int cellGlyph = getKind(cell);
                if (cellGlyph != 0 && cellGlyph < 27) {
                    ++letters;
                    if (totalRemaining > 0) {
                        ++lettersOnTargets;
                    }
                }
            }
        }

        // Each round picks a random index among the remaining candidates and scans in column order
        // to the cell with that index; the converted cell is no longer a letter, so the candidate
        // count drops by one.
        while (count > 0 && lettersOnTargets > 0) {
            startIdx = RalvidorGame.nextRandom() % lettersOnTargets;
            kind = 0;

            for (i = 0; i < width && kind <= startIdx; ++i) {
                for (int j = 0; j < height && kind <= startIdx; ++j) {
                    short value = cellAt(i, j);
                    totalRemaining = getTargetHits(value);
                    int glyph = getKind(value);
                    if (glyph != 0 && glyph < 27 && totalRemaining > 0) {
                        if (kind == startIdx) {
                            // The scan stops once kind passes the chosen index, so exactly one
                            // cell changes per round.
                            setKind(i, j, 27);
                        }

                        ++kind;
                    }
                }
            }

            --count;
            --lettersOnTargets;
        }

        // Second stage: the same random pick, but over all letter cells whether on a target or
        // not.
        while (count > 0 && letters > 0) {
            startIdx = RalvidorGame.nextRandom() % letters;
            kind = 0;

            for (i = 0; i < width && kind <= startIdx; ++i) {
                for (int j = 0; j < height && kind <= startIdx; ++j) {
                    short value = cellAt(i, j);
                    totalRemaining = getKind(value);
                    if (totalRemaining != 0 && totalRemaining < 27) {
                        if (kind == startIdx) {
                            setKind(i, j, 27);
                        }

                        ++kind;
                    }
                }
            }

            --count;
            --letters;
        }

    }

    /**
     * The array is reallocated only when it is too small in either dimension; otherwise it is
     * reused, and only the width by height region in use is zeroed.
     */
    public void setSize(int width, int height) {
        if (this.cells == null || this.height < height || this.width < width) {
            this.cells = new short[width][height];
        }

        this.width = (byte) width;
        this.height = (byte) height;

        for (int x = 0; x < this.width; ++x) {
            for (int y = 0; y < this.height; ++y) {
                cells[x][y] = 0;
            }
        }

    }

    /**
     * Writes the full board and play state; readState reads the same fields in this exact order,
     * so the two must change together.
     */
    public void writeState(ByteStream stream) {
        stream.writeString(this.name);
        stream.writeString(this.description);
        stream.writeByte(this.width);
        stream.writeByte(this.height);

        for (int x = 0; x < this.width; ++x) {
            for (int y = 0; y < this.height; ++y) {
                stream.writeShort(this.cells[x][y]);
            }
        }

        stream.writeByte((byte) (this.hasSwap ? 1 : 0));
        stream.writeByte(this.swapX1);
        stream.writeByte(this.swapY1);
        stream.writeByte(this.swapX2);
        stream.writeByte(this.swapY2);
        stream.writeInt(this.score);
        stream.writeInt(this.pointsEarned);
        stream.writeInt(this.movedCells);
        stream.writeInt(this.moveCount);
        stream.writeInt(this.timeLimit);
        stream.writeInt(this.pendingTargets);
        stream.writeInt(this.fallDirection);
        stream.writeByte((byte) (this.hasRise ? 1 : 0));
        stream.writeByte((byte) (this.hasGravity ? 1 : 0));
    }

    /**
     * Restores the state written by writeState and returns false on a stream error or a
     * non-positive size. The listener is not notified.
     */
    public boolean readState(ByteStream stream) {
        this.name = stream.readString();
        this.description = stream.readString();
        int w = stream.readByte();
        int h = stream.readByte();
        // Sizes are checked before setSize, so a bad header leaves the current board as it was.
        if (w > 0 && h > 0) {
            setSize(w, h);
            if (stream.error != null) {
                return false;
            } else {
                for (int x = 0; x < this.width; ++x) {
                    for (int y = 0; y < this.height; ++y) {
                        this.cells[x][y] = stream.readShort();
                    }
                }

                this.hasSwap = stream.readByte() != 0;
                this.swapX1 = stream.readByte();
                this.swapY1 = stream.readByte();
                this.swapX2 = stream.readByte();
                this.swapY2 = stream.readByte();
                this.score = stream.readInt();
                this.pointsEarned = stream.readInt();
                this.movedCells = stream.readInt();
                this.moveCount = stream.readInt();
                this.timeLimit = stream.readInt();
                this.pendingTargets = stream.readInt();
                this.fallDirection = stream.readInt();
                this.hasRise = stream.readByte() != 0;
                this.hasGravity = stream.readByte() != 0;
                return stream.error == null;
            }
        } else {
            return false;
        }
    }
}
