/*
 * Wraps a MIDP RecordStore so that every operation reports failure as a plain IOException. Each
 * method forwards to the store and replaces any exception with a new IOException that has no
 * message or cause. open builds the wrapper, and every later call goes to that store.
 */
package com.ralvidor.storage;

import java.io.IOException;

import javax.microedition.rms.RecordStore;

public final class RecordStoreWrapper {
	
	private javax.microedition.rms.RecordStore recordStore;
	public static RecordStoreWrapper open(String name, boolean createIfNecessary)
		throws IOException {
		RecordStore r=null;
		try {
			r=RecordStore.openRecordStore(name, createIfNecessary);
		}
		catch(Exception e) { throw new IOException(); }
		return new RecordStoreWrapper(r);
	}
	
	public RecordStoreWrapper(javax.microedition.rms.RecordStore r) {
		recordStore=r;
	}
	
	public void closeRecordStore() throws IOException {
		try{recordStore.closeRecordStore();}catch(Exception e){throw new IOException();}
	}
	
	public byte[] getRecord(int recordId) throws IOException {		
		try {return recordStore.getRecord(recordId);}catch(Exception e){throw new IOException();}
	}
	
	/**
	 * Copies the record into buffer starting at offset and returns the number of bytes; a buffer
	 * that is too small also ends as IOException.
	 */
	public int getRecord(int recordId, byte[] buffer, int offset) throws IOException {		
		try {return recordStore.getRecord(recordId, buffer, offset);}catch(Exception e){throw new IOException();}
	}
	
	public int getNumRecords() throws IOException {		
		try {return recordStore.getNumRecords();}catch(Exception e){throw new IOException();}
	}
	
	public int addRecord(byte[] data, int offset, int numBytes) throws IOException {		
		try {return recordStore.addRecord(data, offset, numBytes);}catch(Exception e){throw new IOException();}
	}
	
	public void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws IOException {
		try{recordStore.setRecord(recordId, newData, offset, numBytes);}catch(Exception e){throw new IOException();}
	}
	
}
