/*
 * Turns a ByteBuffer whose bytes can change while being read into verified snapshots for the board
 * logic in BoardImpl. getCurrentByteBuffer copies the whole buffer into a private array and
 * returns it only once verifyByteBuffer accepts it. The constructor and update both go through it
 * before handing the copy to init or updateBoard. After each successful update, every registered
 * listener is notified.
 */
package com.sap.jvm.inspector.board;

import com.sap.jvm.inspector.InspectorInfo;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.misc.ByteConverter;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Iterator;

public class BoardDirectBufferImpl extends BoardImpl {

  private final ByteBuffer directBufferContent;

  public BoardDirectBufferImpl(final ByteBuffer boardContentBuffer, int pid) {
    super(pid);
    directBufferContent = boardContentBuffer;
    init(getCurrentByteBuffer(), pid);
  }

  public BoardDirectBufferImpl(final byte[] buffer) {
    // The pid is the 32-bit value stored at byte offset 8 of the array.
    this(ByteBuffer.wrap(buffer), ByteConverter.readInt32(buffer, 8));
  }


  public synchronized ByteBuffer getCurrentByteBuffer() {
    if (!isAlive())
      return null;

    byte[] content = new byte[directBufferContent.capacity()];
    // Resets the shared position before copying; synchronized keeps two readers on this board from
    // moving it at the same time.
    directBufferContent.position(0);
    try {
      directBufferContent.get(content);
    } catch (BufferUnderflowException ex) {
      Trace.get(BoardImpl.class).debug(ex, "BufferUnderflowException while reading direct buffer values...");
      return null;
    }

    // A non-direct buffer is checked once; only a direct buffer is reread.
    if (!directBufferContent.isDirect()) {
      ByteBuffer candidate = ByteBuffer.wrap(content);
      if (verifyByteBuffer(candidate)) {
        return candidate;
      }
      return null;
    }
    // Makes up to 100 copies about 1 ms apart until one passes verifyByteBuffer, and returns null
    // after that.
    int tries = 0;
    do {
      ByteBuffer candidate = ByteBuffer.wrap(content);
      if (verifyByteBuffer(candidate)) {
        return candidate;
      }
      tries++;
      try {
        Thread.sleep(1);
      }
      catch (InterruptedException e) {}
      directBufferContent.position(0);
      directBufferContent.get(content);
    } while (tries < 100);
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
      Trace.get(BoardImpl.class).debug(ex, "IOException during update ");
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
  public boolean equals(final Object obj) {
    if (obj instanceof BoardDirectBufferImpl) {
      final BoardDirectBufferImpl other = (BoardDirectBufferImpl) obj;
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
