/*
 * Converts a GcTimeSeriesAnnotation to and from bytes: a version byte, the text in modified UTF-8
 * via writeUTF, then the icon key as a 4-byte int. Null maps to an empty array and back.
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

public class GcTimeSeriesAnnotaionConverter implements DataConverter{
  
  private static final byte VERSION = 1;

  public Object convert(byte[] data) {
    if(data.length == 0){
      return null;
    }
    ByteArrayInputStream bis = new ByteArrayInputStream(data);
    DataInputStream dis = new DataInputStream(bis);
    try{
      int version = dis.readByte();
      // Only version 1 is accepted.
      if(version < VERSION || version > VERSION){
        throw new VersionMismatchException(version, VERSION, VERSION);
      }
      String text = dis.readUTF();
      // The read order must match the write order in convert(Object).
      int iconKey = dis.readInt();
      return new GcTimeSeriesAnnotation(text, iconKey);
    }
    catch(IOException e){
      // Stream errors, including truncated data, surface as unchecked exceptions.
      throw new RuntimeException(e);
    }
  }

  public byte[] convert(Object obj) {
    if(obj == null){
      return new byte[0];
    }
    GcTimeSeriesAnnotation annotation = (GcTimeSeriesAnnotation)obj;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(bos);
    try{
      dos.writeByte(VERSION);
      dos.writeUTF(annotation.getText());
      dos.writeInt(annotation.getIconKey());
      // Closing flushes the data stream before the buffer is copied out.
      dos.close();
      return bos.toByteArray();
    }
    catch(IOException e){
      throw new RuntimeException(e);
    }
  }

}
