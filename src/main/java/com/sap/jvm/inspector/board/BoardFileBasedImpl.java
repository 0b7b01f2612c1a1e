/*
 * Reads a board from a file and turns its contents into verified snapshots for BoardImpl. A single
 * RandomAccessFile is opened lazily and reused for later reads. getCurrentByteBuffer rereads the
 * whole file until verifyByteBuffer accepts a copy. update passes that copy to updateBoard and
 * then notifies the listeners.
 */
package com.sap.jvm.inspector.board;

import com.sap.jvm.inspector.InspectorInfo;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Iterator;

public class BoardFileBasedImpl extends BoardImpl {

  private final File theFile;
  /**
   * Opened on first read and reused; it is reset to null after an IOException so that the next
   * read reopens the file.
   */
  private RandomAccessFile theRaFile;

  public BoardFileBasedImpl(String boardFile, int pid) {
    super(pid);
    theFile = new File(boardFile);
    theRaFile = null;
    init(getCurrentByteBuffer(), pid);
  }
  
  public String getFileName(){
    return theFile.getAbsolutePath();
  }
  
  private byte[] readBoardFileContent() {
    // Sized by the file length at each call, so a file that has grown or shrunk gets a matching
    // array.
    byte[] result = new byte[(int) theFile.length()];

    // A missing file or a read error returns null; on an IOException the handle is also closed and
    // cleared so the next call starts over.
    try {
      if (theRaFile == null) {
        theRaFile = new RandomAccessFile(theFile, "r");
      }
      theRaFile.seek(0);
      theRaFile.read(result);
      return result;
    } catch (FileNotFoundException ex) {

    } catch (IOException ex) {
      if (theRaFile != null) {
        try {
          theRaFile.close();
        } catch (IOException exx) {
        }
      }
      theRaFile = null;
    }
    return null;
  }

  public synchronized ByteBuffer getCurrentByteBuffer() {
    if (!isAlive()) {
      return null;
    }

    byte[] content = readBoardFileContent();

    // Up to 100 reads about 1 ms apart, each checked by verifyByteBuffer; a null read is simply
    // retried, and null is returned if no read passes.
    for (int tries = 0; tries < 100; tries++) {

      if (null != content) {
        ByteBuffer candidate = ByteBuffer.wrap(content);

        if (verifyByteBuffer(candidate)) {
          return candidate;
        }
      }
      try {
        Thread.sleep(1);
      } catch (InterruptedException e) {
      }
      content = readBoardFileContent();

    }
    return null;
  }

  public synchronized boolean update() throws MonitorBoardFormatException {
    ByteBuffer buffer = getCurrentByteBuffer();
    if (null == buffer) {
      return false;
    }
    try {
      if (updateBoard(buffer, true) == false) {
        return false;
      }
      Iterator<BoardUpdateListener> iter = updateListener.iterator();
      while (iter.hasNext()) {
        iter.next().updateHasBeenProcessed(this);
      }

    } catch (MonitorBoardFormatException ex) {
      Trace.get(BoardImpl.class).debug(ex, "MonitorBoardFormatException during update");
      throw ex;
    } catch (IOException ex) {
      Trace.get(BoardImpl.class).debug(ex, "IOException during update");
      // An IOException is rethrown as MonitorBoardFormatException, so callers handle a single
      // checked exception type.
      throw new MonitorBoardFormatException("Got IOException " + ex.getMessage());
    }

    return true;
  }

  public boolean belongsToOwnProcess() {
    return InspectorInfo.getOwnProcessId() == getPid();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof BoardFileBasedImpl) {

      final BoardFileBasedImpl other = (BoardFileBasedImpl) obj;
      return (getPid() == other.getPid() && getStartingTimeStamp() == other.getStartingTimeStamp());
    }
    return false;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    return prime * getPid() + (int) (getStartingTimeStamp() ^ (getStartingTimeStamp() >>> 32));
  }
}
