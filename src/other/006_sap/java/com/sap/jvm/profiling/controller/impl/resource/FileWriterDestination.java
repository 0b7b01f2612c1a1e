/*
 * Writes packet output straight to a RandomAccessFile, which stores ints and longs big-endian and
 * can seek back to patch earlier bytes.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class FileWriterDestination implements PacketWriterDestination {
  private RandomAccessFile file;
  private boolean fileCreated;
  
  public FileWriterDestination(RandomAccessFile file) {
    this.file = file;
    this.fileCreated = false;
  }
  
  /**
   * Creates or truncates the file and writes a 10-byte header (short type id, int marker, short
   * 10, short resource version), so the first getOffset afterwards is 10.
   */
  public FileWriterDestination(String filename, short fileTypeId, short resourceVersion) throws IOException {
    file = new RandomAccessFile(filename, "rw");
    file.setLength(0);
    
    // write file header
    file.writeShort(fileTypeId);
    file.writeInt(0xDEADBEEF);
    file.writeShort(10);
    file.writeShort(resourceVersion);
    
    fileCreated = true;
  }
  
  @Override
  public long getOffset() throws IOException {
    return file.getFilePointer();
  }

  @Override
  public void seek(long pos) throws IOException {
    file.seek(pos);
  }

  @Override
  public void writeBoolean(boolean value) throws IOException {
    file.writeBoolean(value);
  }

  @Override
  public void writeInt(int value) throws IOException {
    file.writeInt(value);
  }

  @Override
  public void writeLong(long value) throws IOException {
    file.writeLong(value);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    file.write(b, off, len);
  }

  @Override
  public void close() throws IOException {
    // Only a file this object opened is closed; one passed to the other constructor stays the
    // caller's to close.
    if (fileCreated) {
      file.close();
    }
  }

}
