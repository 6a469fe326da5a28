package com.ralvidor;

import com.ralvidor.storage.RecordStoreWrapper;

import java.io.IOException;

public class SaveSlot
{
  public SaveSlot(String name)
  {
    this.name = name;
  }
  
  public boolean hasRecord(int i)
  {
    return readRecord(i) != null;
  }
  
  public byte[] readRecord(int i)
  {
    RecordStoreWrapper file = null;
    byte[] data = null;
    try
    {
      file = RecordStoreWrapper.open(name, false);
      data = file.getRecord(i + 1);
      file.closeRecordStore();
      file = null;
    }
    catch (IOException e)
    {
      data = null;
    }

    try
    {
      // clean up if an exception left us with pending opens.
      if (file != null)
      {
        file.closeRecordStore();
        file = null;
      }
    }
    catch (IOException e)
    {}

    // an empty record means 'no record'
    if (isEmptyRecord(data))
      return null;
    
    return data;
  }
  
  // create an empty record, overwriting any existing record
  public boolean createRecord(int i)
  {
    try
    {
      writeEmptyRecord(i);
      return true;
    }
    catch (IOException e)
    {
      return false;
    }
  }

  // write a record, creating any missing records before it
  public void writeRecord(int i, byte[] bytes, int offset, int len) throws IOException
  {
    RecordStoreWrapper file = RecordStoreWrapper.open(name, true);

    try
    {
      // Earlier records may not exist. setRecord() fails on a non-existent record,
      // so create all records up to the one being set.

      boolean added = false;

      int num = file.getNumRecords();
      if (i >= num)
      {
        // add any missing records up to the one being created.
        for (int j = num; j < i; ++j)
          file.addRecord(emptyRecord, 0, emptyRecord.length);
        
        // add the new record at the appropriate location.
        if (i + 1 != file.addRecord(bytes, offset, len))
          // the id of the created record should match the one being created
          throw new IOException();
        
        added = true;
      }

      if (!added)
        // add 1 because records are 1 indexed
        file.setRecord(i + 1, bytes, offset, len);

      file.closeRecordStore();
    }
    catch (IOException e)
    {
      file.closeRecordStore();
      // rethrow as a new exception raised here
      throw new IOException();
    }
  }

  public int readRecordInto(int i, byte[] data, int offset)
  {
    RecordStoreWrapper file = null;
    int read = 0;
    try
    {
      file = RecordStoreWrapper.open(name, false);
      read = file.getRecord(i + 1, data, offset);
      file.closeRecordStore();
      file = null;
    }
    catch (IOException e)
    {
      read = 0;
    }
    
    try
    {
      // clean up if an exception left us with pending opens.
      if (file != null)
      {
        file.closeRecordStore();
        file = null;
      }
    }
    catch (IOException e)
    {}
    
    return read;
  }
  
  private void writeEmptyRecord(int i) throws IOException
  {
    // store a zero-length array
    writeRecord(i, emptyRecord, 0, emptyRecord.length);
  }

  private boolean isEmptyRecord(byte[] data)
  {
    if (data == null)
    {
      return true;
    }
    else if (data.length == emptyRecord.length)
    {
      for (int i = 0; i < emptyRecord.length; ++i)
      {
        if (data[i] != emptyRecord[i])
          return false;
      }
      return true;
    }
    return false;
  }

  public String name;
  
  private final byte[] emptyRecord = new byte[0];
}
