/*
 * Reads a board from a file, re-reading the whole file and verifying each copy, since the content
 * can change between reads. One RandomAccessFile is opened lazily and reused; after an I/O error
 * it is closed and dropped, so the next read reopens it. Construction reads and parses once.
 * update re-reads, applies the copy through updateBoard and notifies listeners.
 */
package com.sap.jvm.inspector.board;

import com.sap.jvm.inspector.InspectorInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Iterator;

public class BoardFileBasedImpl extends BoardImpl {

	private final File theFile;
	/**
	 * Null until the first read and again after an IOException; otherwise reused across reads.
	 */
	private RandomAccessFile theRaFile;
	
	
	public BoardFileBasedImpl(String boardFile, int pid) {
		super(pid);
		theFile = new File(boardFile);
		theRaFile = null;
		init(getCurrentByteBuffer(), pid);
	}

	public String getFileName() {
		return theFile.getAbsolutePath();
	}	

	/**
	 * The array is sized from the file length at the moment of the call. Returns null when the
	 * file cannot be opened or reading fails.
	 */
	private byte [] readBoardFileContent() {
		byte[] result = new byte[(int)theFile.length()];
		try {
			if (theRaFile == null) {
				theRaFile = new RandomAccessFile(theFile, "r");
			}
			theRaFile.seek(0);
			theRaFile.read(result);
			return result;
		} catch (FileNotFoundException e) {
				return null;
			} catch (IOException e) {
				if (theRaFile != null) {
					try {
						theRaFile.close();
					} catch (IOException e1) {
					}
				}
				theRaFile = null;
				return null;
		}
	}
	
	@Override
	synchronized public ByteBuffer getCurrentByteBuffer() {
		if (isAlive()) {
			byte [] content = readBoardFileContent();
			// Same 100 tries about 1 ms apart as the direct-buffer variant, but a null read also
			// counts as a try, so a missing file is retried for roughly 100 ms before null is
			// returned.
			int tries = 0;;
			do {
				if (content != null) {
					ByteBuffer candidate =  ByteBuffer.wrap(content); 
					if (verifyByteBuffer(candidate)) {
						return candidate;
					}
				}
				tries++;
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {						
				}
				content = readBoardFileContent();
				
			} while (tries < 100);
			
			return null;
		}
		return null;
	}
	
	/**
	 * Returns false without notifying when no verified copy exists or updateBoard returns false.
	 * An IOException is rethrown as MonitorBoardFormatException.
	 */
	synchronized public boolean update() throws MonitorBoardFormatException {
		ByteBuffer buffer = getCurrentByteBuffer();
		if (buffer != null) {
			try {
				if (! updateBoard(buffer, true)) {
					return false;
				}
				
				Iterator<BoardUpdateListener> iter = updateListener.iterator(); 
				while (iter.hasNext()) {
					iter.next().updateHasBeenProcessed(this);;
				}
				return true;
			} catch (MonitorBoardFormatException ex) {
				trace.debug(ex, "MonitorBoardFormatException during update");
				throw ex;
			} catch (IOException ex) { 
				trace.debug(ex,"IOException during update");
				throw new MonitorBoardFormatException("Got IOException " + ex.getMessage());
			}
		} else {
			return false;
		}
	}

	@Override
	public boolean belongsToOwnProcess() {
		return InspectorInfo.getOwnProcessId() == getPid();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof BoardFileBasedImpl) {
			BoardFileBasedImpl other = (BoardFileBasedImpl) obj;
			return (getPid() ==  other.getPid() && getStartingTimeStamp() == other.getStartingTimeStamp()) ;
		}
		return false;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 31 * getPid() + (int) (getStartingTimeStamp() ^ (getStartingTimeStamp() >>> 32));
		return result;
	}
}
