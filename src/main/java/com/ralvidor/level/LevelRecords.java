/*
 * Keeps every level's best results for every record set in one byte array of 11-byte records, and
 * reads or writes each field through the game's shared ByteStream. Each record holds a 4-byte
 * score at offset 0, a 1-byte average at offset 4, a 2-byte rise with a bonus flag at offset 5,
 * and a 4-byte time at offset 7. load and save move the whole array through one SaveSlot record.
 * The counting methods treat a level as solved when its best score is above zero, and turn the
 * solved share into a number of unlocked fish.
 */
package com.ralvidor.level;

import com.ralvidor.Assets;
import com.ralvidor.ByteStream;
import com.ralvidor.RalvidorGame;
import com.ralvidor.SaveSlot;

import java.io.IOException;

public class LevelRecords
{
  public byte[] cells;
  ByteStream store;
  
  public LevelRecords()
  {
    // The same stream also reads level files, so each accessor re-points it at cells before
    // seeking.
    store = RalvidorGame.instance.saveBuffer;
    cells = new byte[Assets.levelCount * Assets.recordSetCount * 11];
  }

  public boolean load(SaveSlot store, int firstRecord)
  {
    // Anything but a full-length read wipes all records to zero and reports failure.
    if (store.readRecordInto(firstRecord, cells, 0) !=
        Assets.levelCount * Assets.recordSetCount * 11)
    {
      reset();
      return false;
    }

    return true;
  }

  public boolean save(SaveSlot store, int firstRecord)
  {
    try
    {
      store.writeRecord(firstRecord, cells, 0,
        Assets.levelCount * Assets.recordSetCount * 11);
    }
    catch (IOException e)
    {
      return false;
    }

    return true;
  }

  public void reset()
  {
    for (int i = 0; i < Assets.levelCount * Assets.recordSetCount * 11; i++)
      cells[i] = 0;
  }

  public long getBestScore(int level, int set)
  {
    store.setBuffer(cells, 0, cells.length);
    // The record index is the level plus levelCount times the set; for example, with 10 levels,
    // level 3 of set 1 starts at byte (3 + 10) * 11 = 143.
    store.seek((level + Assets.levelCount * set) * 11 + 0);
    return store.readUnsignedInt();
  }

  public int getBestAverage(int level, int set)
  {
    store.setBuffer(cells, 0, cells.length);
    store.seek((level + Assets.levelCount * set) * 11 + 4);
    return store.readUnsignedByte();
  }

  public int getBestRise(int level, int set)
  {
    store.setBuffer(cells, 0, cells.length);
    store.seek((level + Assets.levelCount * set) * 11 + 5);
    // The top bit of the short is the bonus flag, so a rise is read as 0 to 32767.
    return store.readUnsignedShort() & 0x7fff;
  }

  public boolean isBonusFound(int level, int set)
  {
    store.setBuffer(cells, 0, cells.length);
    store.seek((level + Assets.levelCount * set) * 11 + 5);
    return (store.readUnsignedInt() & 0x8000) != 0;
  }

  public long getBestTime(int level, int set)
  {
    store.setBuffer(cells, 0, cells.length);
    store.seek((level + Assets.levelCount * set) * 11 + 7);
    return store.readUnsignedInt();
  }

  public void setBestScore(int level, int set, long score)
  {
    store.setBuffer(cells, 0, cells.length);
    store.seek((level + Assets.levelCount * set) * 11 + 0);
    store.writeUnsignedInt(score);
  }

  public void setBestAverage(int level, int set, int steps)
  {
    store.setBuffer(cells, 0, cells.length);
    store.seek((level + Assets.levelCount * set) * 11 + 4);
    store.writeShortAsByte((short)steps);
  }

  public void setBestRise(int level, int set, int rise)
  {
    // Reads the bonus flag first so that writing the rise keeps it.
    boolean preserve = isBonusFound(level, set);
    store.setBuffer(cells, 0, cells.length);
    store.seek((level + Assets.levelCount * set) * 11 + 5);
    store.writeUnsignedShort(rise | (preserve ? 0x8000 : 0));
  }

  public void setBonusFound(int level, int set, boolean found)
  {
    // Reads the rise first so that writing the flag keeps it.
    int rise = getBestRise(level, set);
    store.setBuffer(cells, 0, cells.length);
    store.seek((level + Assets.levelCount * set) * 11 + 5);
    store.writeUnsignedShort(rise | (found ? 0x8000 : 0));
  }

  public void setBestTime(int level, int set, long time)
  {
    store.setBuffer(cells, 0, cells.length);
    store.seek((level + Assets.levelCount * set) * 11 + 7);
    store.writeUnsignedInt(time);
  }

  public boolean hasScore(int x, int y)
  {
    return getBestScore(x, y) > 0;
  }

  public int countCompleted()
  {
    int count = 0;

    for (int y = 0; y < Assets.recordSetCount; y++)
      for (int x = 0; x < Assets.levelCount; x++)
        if (hasScore(x, y))
          count++;

    return count;
  }

  public int percentComplete()
  {
    // Integer division rounds down; for example, 7 of 30 solved gives 23.
    return countCompleted() * 100 / (Assets.levelCount * Assets.recordSetCount);
  }

  public int rightmostSolved(int y)
  {
    for (int x = Assets.levelCount - 1; x >= 0; x--)
      if (hasScore(x, y))
        return x;

    // Returns -1 when no level of the set has a score.
    return -1;
  }

  public int getUnlockedFish()
  {
    int percent = percentComplete();
    // At least 2 fish are always unlocked; for example, with 12 items, 50 percent gives 50 * 10 /
    // 100 + 2 = 7.
    return percent * (Assets.itemCount - 2) / 100 + 2;
  }

  /**
   * Returns how many more levels must be solved before another fish is
   * unlocked in the fish tank.
   */

  public int stepsToNextUnlock()
  {
    int count = countCompleted();

    // Nothing is left to unlock once every record is solved.
    if (count == Assets.levelCount * Assets.recordSetCount)
      return 0;
    
    int current = (count * 100 / (Assets.levelCount * Assets.recordSetCount) *
      (Assets.itemCount - 2) / 100 + 2);

    int steps = 0;
    int next = current;
    
    // Simulates solving one more level at a time with the getUnlockedFish formula until the fish
    // count changes. For example, with 10 levels, 1 set and 12 items, 2 solved gives 4 fish and 3
    // solved gives 5, so the answer is 1.
    while (next == current)
    {
      count++;
      next = (count * 100 / (Assets.levelCount * Assets.recordSetCount) *
        (Assets.itemCount - 2) / 100 + 2);
      steps++;
    }

    return steps;
  }
}
