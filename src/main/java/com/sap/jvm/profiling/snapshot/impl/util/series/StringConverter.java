/*
 * Turns a String into bytes and back. The format is one version byte followed by the string as
 * DataOutputStream.writeUTF writes it. A null object maps to an empty array, and an empty array
 * maps back to null.
 */
package com.sap.jvm.profiling.snapshot.impl.util.series;

import com.sap.jvm.util.persistence.VersionMismatchException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Implementation of a {@link DataConverter} that converts String objects.
 */
public class StringConverter implements DataConverter
{
  private static final byte VERSION = 0;
  
  /** 
   * {@inheritDoc}
   */
  public Object convert(byte[] data)
  {
    if (data.length == 0)
    {
      return null;
    }
    ByteArrayInputStream bis = new ByteArrayInputStream(data);
    DataInputStream dis = new DataInputStream(bis);
    try
    {
      int version = dis.readByte();
      // Only a leading byte of 0 is accepted. Any other value raises VersionMismatchException
      // before any string bytes are read.
      if (version < 0 || version > VERSION)
      {
        throw new VersionMismatchException(version, VERSION, VERSION);
      }
      return dis.readUTF();
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  /** 
   * {@inheritDoc}
   */
  public byte[] convert(Object obj)
  {
    if (null == obj)
    {
      return new byte[0];
    }
    
    // A non-String argument fails here with ClassCastException.
    String s = (String)obj;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(bos);
    try
    {
      dos.writeByte(VERSION);
      // writeUTF puts a two-byte length first, so an encoded string over 65535 bytes throws
      // UTFDataFormatException, which is rethrown unchecked below.
      dos.writeUTF(s);
      dos.close();
      return bos.toByteArray();
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }

}
