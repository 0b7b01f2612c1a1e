/*
 * Reads the header of an HPROF-style heap dump file: magic number, version string, identifier size
 * and timestamp. It then scans records until the first UTF8 record and returns the creation-date
 * line followed by that record's text.
 */
package com.sap.jvm.impl.extensions.vm;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

public final class HeapDumpInfo {
    /**
     * Compared with the file's first four bytes, read as a big-endian int.
     */
    private static final int MAGIC_NUMBER = 0x4a415641;
    private static final int HPROF_UTF8 = 0x01;
    private static final String[] VERSIONS = {
        " PROFILE 1.0\0",
        " PROFILE 1.0.1\0",
        " PROFILE 1.0.2\0",
    };
    
    private String filename;
    
    public HeapDumpInfo(String filename) {
        this.filename = filename;
    }
    
    /**
     * Matches all version strings in parallel, one byte at a time. A candidate drops out at its
     * first mismatch, and the first one matched through its terminating NUL wins. For the 1.0.2
     * header, candidate 0 drops at the dot after 1.0, candidate 1 drops at the final digit, and
     * index 2 returns on the NUL.
     */
    private int readVersionHeader(DataInputStream dis) throws IOException {
        int candidatesLeft = VERSIONS.length;
        boolean[] matched = new boolean[VERSIONS.length];
        for (int i = 0; i < candidatesLeft; ++i) {
            matched[i] = true;
        }
        int pos = 0;
        while (candidatesLeft > 0) {
            char c = (char) dis.readByte();
            for (int i = 0; i < VERSIONS.length; ++i) {
                if (matched[i]) {
                    if (c != (VERSIONS[i]).charAt(pos)) {
                        matched[i] = false;
                        --candidatesLeft;
                        continue;
                    }
                    if (pos == VERSIONS[i].length()-1) {
                        return i;
                    }
                }
            }
            pos++;
        }
        throw new IOException("Version string not recognized at byte "+(pos+3));
    }
    
    /**
     * Get information about a heap dump file.
     *  
     * @return the creation date of the dump and the text of its first UTF8 record
     * @throws IOException if the file cannot be read or is not a valid heap dump
     */
    public String getInformation() throws IOException {
        DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(filename)));
        int i = dis.readInt();
        if (i != MAGIC_NUMBER) {
            dis.close();
            throw new IOException("Wrong magic number");
        }
        readVersionHeader(dis);
        
        int identifierSize = dis.readInt();
        if (identifierSize != 4 && identifierSize != 8) {
            dis.close();
            throw new IOException("Wrong identifier size of "+identifierSize+".");
        }
        // The long is handed to java.util.Date, which reads it as milliseconds since the epoch.
        String info =
            "Dump file created "+new Date(dis.readLong())+"\n";
        
        while (true) {
            int type;
            try {
                // Reaching end of file between records ends the scan, and the result then holds
                // only the date line.
                type = dis.readUnsignedByte();
            } catch (EOFException e) {
                break;
            }
            // record time stamp
            dis.readInt();
            int length = dis.readInt();
            if (type == HPROF_UTF8) {
                // stringID(identifierSize), length-identifierSize bytes of text
                if (identifierSize == 4) {
                    dis.readInt();
                } else {
                    dis.readLong();
                }
                // The record length includes the string ID, so an 8-byte ID with length 20 leaves
                // 12 bytes of text, which are decoded with the platform default charset.
                byte[] chars = new byte[length - identifierSize];
                dis.readFully(chars);
                info += new String(chars);
                break;
            } else {
                // skip this record
                dis.skipBytes(length);
            }
        }
        dis.close();
        return info;
    }
}
