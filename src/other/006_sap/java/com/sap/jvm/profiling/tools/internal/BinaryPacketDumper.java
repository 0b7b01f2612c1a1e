/*
 * Copies a profiling file to a new file, keeping its file header and only the packets whose type
 * is selected, then reports how many packets of each type were dumped or skipped. main builds a
 * 0x8000-entry selection table, with every type selected when only input and output are given, or
 * just the listed types otherwise. dumpPackets copies the header byte for byte, then reads each
 * packet as a 4-byte header holding a big-endian 16-bit type and a 16-bit total size, followed by
 * size minus 4 bytes of body. getTagName turns a type number into a constant name by reflection,
 * for the statistics only.
 */
package com.sap.jvm.profiling.tools.internal;

import com.sap.jvm.util.persistence.ProfilingInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * Tool to dump binary packets.
 *
 */
public class BinaryPacketDumper {

    /**
     * Start dumper.
     *
     * @param args command line arguments
     * @throws Exception on error
     */
    public static void main(final String[] args) throws Exception {
        if (args.length < 2) {
            System.out.println("Dumps all packets in the given profiling file in binary format.");
            System.out.println("Can be used to filter out specific kinds of packets.");
            System.out.println();
            System.out.println("Syntax: PacketDumper <input> <output> [<packet index> ...]");
            System.out.println();
            System.out.println("<packet index>: If at least one is given we dump only packets");
            System.out.println("              : which matches one index.");
            System.exit(1);
        }

        if (args.length > 2) {
            final boolean[] indicesToDump = new boolean[0x8000];
            for (int i = 2; i < args.length; i++) {
                // An index outside 0 to 32767, or an argument that is not a number, ends the tool
                // with an exception.
                indicesToDump[Integer.parseInt(args[i])] = true;
            }
            dumpPackets(args[0], args[1], indicesToDump);
        } else {
            final boolean[] indicesToDump = new boolean[0x8000];
            for (int i = 0; i < indicesToDump.length; i++) {
                indicesToDump[i]=true;
            }
            dumpPackets(args[0], args[1], indicesToDump);
        }
    }

    private static void dumpPackets(final String input, final String output,
                                    final boolean[] indicesToDump) throws IOException {
        final FileInputStream fis = new FileInputStream(input);
        final BufferedInputStream bis = new BufferedInputStream(fis);
        // The file header is read directly from bis and the packets through pis, which wraps the
        // same buffered stream, so the header must be consumed before the first packet read.
        final ProfilingInputStream pis = new ProfilingInputStream(bis);

        final FileOutputStream fos = new FileOutputStream(output);
        final BufferedOutputStream bos = new BufferedOutputStream(fos);

        final byte[] header = new byte[4];
        // 0x10000 bytes hold any body, since a 16-bit size minus the 4-byte header is at most
        // 65531 bytes, and any remaining header length is at most 65528.
        final byte[] data = new byte[0x10000];

        // Copy the file header unchanged
        if (!readFully(bis, header, 1)) {
            pis.close();
            bos.close();
            return;
        }
        bos.write(header, 0, 1);

        if (!readFully(bis, header, 4)) {
            pis.close();
            bos.close();
            return;
        }
        bos.write(header, 0, 4);

        if (!readFully(bis, header, 2)) {
            pis.close();
            bos.close();
            return;
        }
        bos.write(header, 0, 2);
        // The 2-byte big-endian value gives the whole header length, of which 1 + 4 + 2 = 7 bytes
        // are already copied; e.g. bytes 0x00 0x20 give 32 - 7 = 25 more bytes.
        final int toSkip = ((((int) header[0] & 0xFF) << 8) + (((int) header[1]) & 0xFF)) - 7;
        if (!readFully(bis, data, toSkip)) {
            pis.close();
            bos.close();
            return;
        }
        bos.write(data, 0, toSkip);

        final long[] nrFound = new long[0x8000];

        // Write packets
        while (readFully(pis, header, header.length)) {
            // Decode header
            final int type = (((int) header[0] & 0xFF) << 8) + (((int) header[1]) & 0xFF);
            // Example: header bytes 0x00 0x05 0x00 0x10 give type 5 and size 16, so 12 body bytes
            // follow.
            final int size = (((int) header[2] & 0xFF) << 8) + (((int) header[3]) & 0xFF);

            // Read data
            if (!readFully(pis, data, size - 4)) {
                break;
            }

            // Count packets per type
            if (type < 0x8000) {
                ++nrFound[type];
            }

            if (indicesToDump[type & 0x7FFF]) {
                bos.write(header);
                bos.write(data, 0, size - 4);
            }
        }

        // Dump statistics
        for (int i = 0; i < 0x8000; i++) {
            if (nrFound[i] > 0 && indicesToDump[i]) {
                System.out.println("Found and dumped " + nrFound[i] + " packets of type " + i + getTagName(i));
            }
        }
        for (int i = 0; i < 0x8000; i++) {
            if (nrFound[i] > 0 && !indicesToDump[i]) {
                System.out.println("Found but ignored " + nrFound[i] + " packets of type " + i + getTagName(i));
            }
        }

        pis.close();
        bos.close();
    }

    /**
     * Loops because a single read may return fewer bytes than asked for; returns false at end of
     * stream or on a zero-byte read, and true at once when len is zero or less.
     */
    private static boolean readFully(final InputStream is, final byte[] buffer, final int len) throws IOException {
        int offset = 0;
        int toRead = len;
        while (toRead > 0) {
            int read = is.read(buffer, offset, toRead);
            if (read <= 0) {
                return false;
            }
            toRead -= read;
            offset += read;
        }
        return true;
    }

    /**
     * Scans the declared fields of the tag class for one whose int value equals the tag and
     * returns the first match's name; returns an empty suffix when the class is not on the
     * classpath, when no field matches, or when a field cannot be accessed.
     */
    private static String getTagName(final int tag) {
        try {
            final Class<?> tagClass = Class.forName("com.sap.jvm.profiling.impl.core.ProfilingTags");
            final Field[] fields = tagClass.getDeclaredFields();
            for (Field field: fields) {
                if (field.getInt(null) == tag) {
                    return " (" + field.getName() + ")";
                }
            }
            return "";
        } catch (ClassNotFoundException e) {
            return "";
        } catch (IllegalAccessException e) {
            return "";
        }
    }
}
