/*
 * Converts a GcTimeSeriesAnnotation to bytes and back, as a version byte, then the text in Java
 * modified UTF-8, then the icon key as a four-byte int. A null annotation becomes an empty array,
 * and an empty array becomes null again.
 */
package com.sap.jvm.profiling.snapshot.impl.gc;

import com.sap.jvm.profiling.resource.VersionMismatchException;
import com.sap.jvm.profiling.snapshot.gc.GcTimeSeriesAnnotation;
import com.sap.jvm.profiling.snapshot.impl.util.series.DataConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GcTimeSeriesAnnotaionConverter implements DataConverter {
    private static final byte VERSION = 1;

    public Object convert(byte[] data) {
        if (data.length == 0) {
            return null;
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bis);
        try {
            int version = dis.readByte();
            // Only version 1 is accepted; any other leading byte raises VersionMismatchException
            // with 1 as both bounds.
            if (version < VERSION || version > VERSION) {
                throw new VersionMismatchException(version, VERSION, VERSION);
            }
            String text = dis.readUTF();
            int iconKey = dis.readInt();
            return new GcTimeSeriesAnnotation(text, iconKey);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    public byte[] convert(Object obj) {
        if (obj == null) {
            return new byte[0];
        }
        GcTimeSeriesAnnotation annotation = (GcTimeSeriesAnnotation) obj;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeByte(VERSION);
            dos.writeUTF(annotation.getText());
            dos.writeInt(annotation.getIconKey());
            // Closing flushes the data stream into bos before its bytes are taken; text whose
            // encoded form exceeds 65535 bytes fails in writeUTF and surfaces as a
            // RuntimeException.
            dos.close();
            return bos.toByteArray();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }
}
