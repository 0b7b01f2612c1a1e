/*
 * Builds a view of a board from a byte snapshot and refreshes it from later dynamic-content
 * snapshots. init parses a header (magic number, version, pid, timestamp, state) and then the
 * length-prefixed attribute definitions, replacing the attribute list. update reads new values for
 * dynamic attributes in list order, so its input must follow the order init established. The pid
 * parsed by init is what update checks against. Both methods are synchronized and end by notifying
 * update listeners.
 */
package com.sap.jvm.inspector.board;

import com.sap.jvm.inspector.impl.board.remote.RemoteBoardInfo;
import com.sap.jvm.inspector.impl.board.remote.RemoteBoardInfoEx;
import com.sap.jvm.tracing.Trace;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class BoardControlAreaBasedOnByteBufferImpl extends BoardControlAreaBasedCommonImpl implements BoardEx {
  private int pid;
  private int sizeOfByteBuffer;
  /**
   * Fixed at construction: taken from RemoteBoardInfoEx when the info is that subtype, otherwise
   * TYPE_UNKNOWN.
   */
  private final Connectability canBeAttached;

  public BoardControlAreaBasedOnByteBufferImpl(final RemoteBoardInfo boardInfoRar) throws MonitorBoardFormatException {
    super();
    if (boardInfoRar instanceof RemoteBoardInfoEx) {
      canBeAttached = ((RemoteBoardInfoEx) boardInfoRar).connectabilityState;
    } else {
      canBeAttached = Connectability.TYPE_UNKNOWN;
    }
    init(boardInfoRar);
  }

  public synchronized void init(final RemoteBoardInfo boardInfoRar) throws MonitorBoardFormatException {

    this.attributes.clear();
    final ByteBuffer buffer = ByteBuffer.wrap(boardInfoRar.boardContentBuffer);

    buffer.position(0);
    final int magicNumberOfByteBuffer = buffer.getInt();

    if(magicNumberOfByteBuffer != magicNumberOfFullContent) {
      final MonitorBoardFormatException ex = new MonitorBoardFormatException("Magic number " + magicNumberOfByteBuffer + " is not accepted by BoardControlAreaBasedOnByteBufferImpl( " + magicNumberOfFullContent + ")");
      Trace.get(BoardImpl.class).error(ex, ex.getMessage());
      throw ex;
    }

    // Read as a signed short, so only versions up to 0 pass and a newer layout is rejected before
    // its other fields are read.
    final int versionOfByteBuffer = buffer.getShort();
    if (versionOfByteBuffer > 0) {
      final MonitorBoardFormatException ex = new MonitorBoardFormatException("Version " + versionOfByteBuffer + " is not accepted by BoardControlAreaBasedOnByteBufferImpl( " + 0 + ")");
      Trace.get(BoardImpl.class).error(ex, ex.getMessage());
      throw ex;
    }

    this.pid = buffer.getInt();
    this.timeStampLastUpdate = buffer.getLong();
    this.boardState = BoardState.getGroupType(buffer.getInt());

    final int countOfAttributes = buffer.getInt();
    // Each attribute needs at least its 4-byte size field, so the count may not exceed the
    // remaining bytes divided by 4; for example, 40 bytes left allow at most 10 attributes, and a
    // negative count is refused before it sizes the list.
    checkLength(countOfAttributes, buffer.remaining() / 4, "Count of attributes");

    this.attributes = new ArrayList<Attribute>(countOfAttributes);
    for (int i = 0; i < countOfAttributes; i++) {
      final int sizeOfAttributeDefinition = buffer.getInt();
      // Bounds the length prefix by the bytes left, so the array below is never larger than what
      // buffer.get can fill.
      checkLength(sizeOfAttributeDefinition, buffer.remaining(), "Size of attribute definition");
      final byte[] temp = new byte[sizeOfAttributeDefinition];
      buffer.get(temp);
      this.attributes.add(new AttributeByteArrayBasedImpl(ByteBuffer.wrap(temp)));
    }

    // Counts only the bytes consumed by the header and definitions; bytes after the last attribute
    // are not included.
    sizeOfByteBuffer = buffer.position();

    callUpdateListener();

  }

  private static void checkLength(final int length, final int available, final String what) throws MonitorBoardFormatException {
    if (length < 0 || length > available) {
      final MonitorBoardFormatException ex = new MonitorBoardFormatException(what + " " + length + " is not within the available " + available + " (BoardControlAreaBasedOnByteBufferImpl)");
      Trace.get(BoardImpl.class).error(ex, ex.getMessage());
      throw ex;
    }
  }

  public int getSize() {
    return sizeOfByteBuffer;
  }

  public Connectability getAttachStatus() {
    return canBeAttached;
  }

  public synchronized boolean update(byte[] dynamicContent, boolean writeSize4dynamicCharAttributes) throws MonitorBoardFormatException {

    final ByteBuffer buffer = ByteBuffer.wrap(dynamicContent);

    int magicNumberOfContent = buffer.getInt();

    if(magicNumberOfContent != magicNumberOfDynamicContent) {
      final MonitorBoardFormatException ex = new MonitorBoardFormatException("Magic number " + magicNumberOfContent + " is not accepted by BoardControlAreaBasedOnByteBufferImpl (update)( " + magicNumberOfDynamicContent + ")");
      Trace.get(BoardImpl.class).error(ex, ex.getMessage());
      throw ex;
    }

    int pidInContent = buffer.getInt();

    // Dynamic content is applied only when it comes from the same pid as the full content parsed
    // by init.
    if(pidInContent != pid) {
      final MonitorBoardFormatException ex = new MonitorBoardFormatException("Pid " + pidInContent + " doesn't match to the boards pid " + pid  + "(BoardControlAreaBasedCommonImpl)");
      Trace.get(BoardImpl.class).error(ex, ex.getMessage());
      throw ex;
    }

    this.timeStampLastUpdate = buffer.getLong();
    this.boardState = BoardState.getGroupType(buffer.getInt());

    Iterator<Attribute> attrs = this.getAttributeIterator();

    attrs = this.getAttributeIterator();

    while (attrs.hasNext()) {
      final AttributeByteArrayBasedImpl attribute = (AttributeByteArrayBasedImpl) attrs.next();
      // Static attributes have no bytes in the dynamic content, so skipping them keeps the reads
      // aligned.
      if (attribute.getVariabilityType() == AttributeVariabilityType.TYPE_DYNAMIC) {
        // By default the new value has the length of the current raw data, so an 8-byte attribute
        // consumes exactly 8 bytes.
        byte[] temp = attribute.getCopyOfRawData();

        // With the flag set, char attributes carry a 4-byte length before their data, so the new
        // value may differ in size from the previous one.
        if(writeSize4dynamicCharAttributes && attribute.getDataType()==AttributeDataType.TYPE_CHAR){ 
          //RETRIEVE THE STRING SIZE FIRST  
          int sizeOfDatas = temp.length; 
          sizeOfDatas = buffer.getInt();
          checkLength(sizeOfDatas, buffer.remaining(), "Size of dynamic attribute data");
          temp = new byte[sizeOfDatas];
        } 
        buffer.get(temp);
        attribute.update(temp);
      }
    }
    callUpdateListener();
    return true;
  }

  /**
   * Returns false because this board refreshes only through update(byte[], boolean).
   */
  public boolean update() throws MonitorBoardFormatException {
    return false;
  }

  public boolean belongsToOwnProcess() {
    return false;
  }

  public int getPid() {
    return pid;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof BoardControlAreaBasedOnByteBufferImpl) {

      final BoardControlAreaBasedOnByteBufferImpl other = (BoardControlAreaBasedOnByteBufferImpl) obj;
      return (getPid() == other.getPid() && getStartingTimeStamp() == other.getStartingTimeStamp());
    }
    return false;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    // Mixes the pid with the folded 64-bit starting timestamp, matching equals; for example, pid
    // 100 and timestamp 0 give 3100.
    return prime * getPid() + (int) (getStartingTimeStamp() ^ (getStartingTimeStamp() >>> 32));
  }
}
