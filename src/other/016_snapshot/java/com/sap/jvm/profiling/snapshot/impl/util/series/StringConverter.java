/*
 * Turns a String into a payload of one version byte followed by writeUTF's length-prefixed
 * modified UTF-8, and turns that payload back into the String; null and an empty array map to each
 * other.
 */
package com.sap.jvm.profiling.snapshot.impl.util.series;

import com.sap.jvm.util.persistence.VersionMismatchException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class StringConverter implements DataConverter {

    private static final byte VERSION = 0;

    public Object convert(byte[] data) {
        if (data.length == 0) {
            return null;
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bis);
        try {
            int version = dis.readByte();
            // Only version 0 passes; readByte is signed, so stored bytes of 128 and above read as
            // negative and are rejected too.
            if (version < 0 || version > VERSION) {
                throw new VersionMismatchException(version, 0, VERSION);
            }
            return dis.readUTF();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public byte[] convert(Object obj) {
        if (obj == null) {
            return new byte[0];
        }
        String s = (String) obj;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeByte(VERSION);
            // writeUTF throws when the encoded string exceeds 65535 bytes, which reaches the
            // caller as a RuntimeException.
            dos.writeUTF(s);
            dos.close();
            return bos.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
