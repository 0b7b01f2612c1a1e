/*
 * Converts GcTimeSeriesAnnotation values to and from a byte array laid out as one version byte,
 * then the text in the modified UTF-8 form of DataOutputStream.writeUTF, then the icon key as a
 * 4-byte big-endian int. A null object becomes an empty array and an empty array reads back as
 * null, so the two convert methods mirror each other. Any IOException is rethrown wrapped in a
 * RuntimeException.
 */
package com.sap.jvm.profiling.snapshot.impl.gc;

import com.sap.jvm.profiling.snapshot.gc.GcTimeSeriesAnnotation;
import com.sap.jvm.profiling.snapshot.impl.util.series.DataConverter;
import com.sap.jvm.util.persistence.VersionMismatchException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GcTimeSeriesAnnotaionConverter implements DataConverter {
  
  private static final byte VERSION = 1;

  
  public Object convert(byte[] bytes) {
    if (bytes.length == 0) {
      return null;
    }
    ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
    DataInputStream dis = new DataInputStream(bis);    
    
    try {
      int version = dis.readByte();
      // Only a version byte equal to VERSION is accepted; any other value, lower or higher, raises
      // the mismatch.
      if (version < VERSION || version > VERSION) {
        throw new VersionMismatchException(version, VERSION, VERSION);
      }

      String text = dis.readUTF();
      int iconKey = dis.readInt();
      return new GcTimeSeriesAnnotation(text, iconKey);
    } catch (IOException ioe) {
      throw new RuntimeException(ioe);
    }
  }

  
  public byte[] convert(Object object) {
    if (object == null) {
      return new byte[0];
    }
    GcTimeSeriesAnnotation annotation = (GcTimeSeriesAnnotation)object;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(bos);
    
    try {
      dos.writeByte(VERSION);
      
      // writeUTF throws an IOException, wrapped below, when the encoded text is longer than 65535
      // bytes.
      dos.writeUTF(annotation.getText());
      dos.writeInt(annotation.getIconKey());
      
      // Closing flushes the data stream into bos before its bytes are taken.
      dos.close();
      return bos.toByteArray();
    } catch (IOException ioe) {
      throw new RuntimeException(ioe);
    }
  }
}
