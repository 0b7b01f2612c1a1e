/*
 * Decodes profiling ids and objects from a plain input stream into the session's class, class
 * loader and method objects. The managers are taken from the session once, at construction. Each
 * 32-bit id read by an object reader is resolved through the matching manager. The 8-byte buffer
 * is refilled from the stream by ensureBytes, which reads only as many bytes as requested.
 */
package com.sap.jvm.profiling.resource;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.ClassLoaderManager;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.ClassObjectManager;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.MethodObjectManager;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reader for streams containing profiling resources.
 */
public class InputStreamResourceReader extends AbstractResourceReader {

  private final InputStream is;
  private final ClassObjectManager cm;
  private final ClassLoaderManager clm;
  private final MethodObjectManager mm;

  /**
   * Creates a new instance of this class
   * @param is the input stream to read from
   * @param session the corresponding profiling session
   */
  public InputStreamResourceReader(InputStream is, ProfilingSession session) {
    super(session);
    this.is = is;
    this.cm = session.getClassObjectManager();
    this.clm = session.getClassLoaderManager();
    this.mm = session.getMethodObjectManager();
    // Eight bytes is the most ensureBytes is asked for, so this buffer is never reallocated.
    this.data = new byte[8];
  }

  @Override
  public long readClassLoaderId() throws EOFException {
    return readInt32();
  }

  @Override
  public ClassLoaderObject readClassLoaderObject() throws EOFException {
    // The id is read as a 32-bit value and looked up in the session's class loader manager.
    return clm.getClassLoaderObject(readInt32());
  }

  @Override
  public long readClassObjectId() throws EOFException {
    return readInt32();
  }

  @Override
  public ClassObject readClassObject() throws EOFException {
    return cm.getClassObject(readInt32());
  }

  @Override
  public long readMethodObjectId() throws EOFException {
    return readInt32();
  }

  @Override
  public MethodObject readMethodObject() throws EOFException {
    return mm.getMethodObject(readInt32());
  }

  @Override
  public ResourceName readResourceName() throws IOException {
    throw new RuntimeException("Not implemented");
  }

  @Override
  public int readStackTraceIndex() throws EOFException {
    return readInt32();
  }

  @Override
  public long readUniqueFileId() throws EOFException {
    return readInt64();
  }

  @Override
  public long readUniqueSocketId() throws EOFException {
    return readInt64();
  }
  
  @Override
  public int getStackTraceIndexForObjectId(long objectId) throws EOFException {
    throw new RuntimeException("Not implemented");
  }
  
  @Override
  protected void ensureBytes(int nrOfBytes) throws EOFException {
    
    // Precondition: nrOfBytes must not exceed the 8-byte buffer, or the reads below would write
    // past its end.
    assert nrOfBytes <= 8;

    try {
      int bytesToRead = nrOfBytes;
      // set index and size to start of buffer
      this.index = 0;
      this.size = 0;
      // The loop is needed because read may return fewer bytes than asked. For example, asking for
      // 8 and getting 3 sets size to 3 and bytesToRead to 5, and the next read fills data[3..7].
      while (bytesToRead > 0) {
        int b = is.read(data, this.size, bytesToRead);
        // A result of -1 or 0 ends the refill instead of looping forever.
        if (b <= 0) {
          throw new EOFException();
        }
        this.size += b;
        bytesToRead -= b;
      }
    } catch (IOException e) {
      // Any stream IOException, including the EOF above, is rethrown as an EOFException with the
      // original kept as its cause.
      EOFException eof = new EOFException();
      eof.initCause(e);
      throw eof;
    }
  }
  
  public void close() throws IOException {
    is.close();
  }
}
