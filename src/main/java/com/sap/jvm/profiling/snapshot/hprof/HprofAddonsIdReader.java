/*
 * Builds an in-memory map from object addresses to ids out of an addons file and answers lookups
 * by address. The constructor reads the file up to three times. The first pass finds the address
 * and id ranges and the entry count. The second counts the entries in each 256-wide bucket of
 * address/8. The third stores each entry's low address byte and its id relative to baseId, filling
 * each bucket from its end. Sections other than the two ids sections are skipped by their declared
 * size, and reading stops after the first ids section. getIdForAddress then scans only the one
 * bucket that the address falls into.
 */
package com.sap.jvm.profiling.snapshot.hprof;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class HprofAddonsIdReader {

    /*
     * The offsets, indices and intIds/longIds arrays store a hash of the address -> id mapping.
     *
     * All addresses a/8 are partitioned, relative to baseAddress, into buckets of 256. The entries
     * of a bucket lie at offsets[bucket] <= i < offsets[bucket + 1]; indices[i] holds the lowest
     * 8 bits of (a/8 - baseAddress) of that entry.
     *
     * If the ids span less than 2^32, intIds have the ids minus baseId.
     * Otherwise longIds have the ids minus baseId.
     */

    private final int    []      offsets;
    private final byte   []      indices;
    private final long   []      longIds;
    private final int    []      intIds;
    /**
     * Lowest address seen, already divided by 8 rather than a byte address, so lookups shift the
     * address right by 3 before subtracting it.
     */
    private final long           baseAddress;
    /**
     * Lowest id seen, taken after the stored long was shifted right by 26 bits.
     */
    private final long           baseId;

    /**
     * Throws IOException when the header is wrong, when the address span or entry count exceeds
     * int range, or when the file ends before or inside an ids section. The reporter is called
     * once per entry on each pass.
     */
    public HprofAddonsIdReader(File file, ProgressReporter reporter) throws IOException {
        FileInputStream     fis = new FileInputStream (file);
        BufferedInputStream bis = new BufferedInputStream (fis);
        DataInputStream     dis = new DataInputStream(bis);
        // The header is a string written in DataOutput's modified UTF-8 form and must match
        // exactly.
        String s = dis.readUTF();
        if (!s.equals("HPROF_ADDITIONAL_INFO_SAPJVM_V1.0")) {
            throw new IOException(I18n.___3("File '{0} is no valid hprof addons file (wrong header: '{1}')", file, s));
        }

        long minAddress = Long.MAX_VALUE;
        long maxAddress = Long.MIN_VALUE;
        long minId = Long.MAX_VALUE;
        long maxId = Long.MIN_VALUE;
        // Stays 0 when the ids section declares no entries, which leads to the empty table below.
        long entries = 0;
        try {
            while (true) {
                s = dis.readUTF();
                // Every section starts with its name and a byte size; the size is only used to
                // skip sections that are not recognized.
                long size = dis.readLong();
                if (s.equals("HPROF_OBJECT_IDS_INFO_SAPJVM_V1.0_32")) {
                    entries = dis.readLong();
                    reporter.addWork(I18n.___2("Reading addons file ..."), 3 * entries);
                    for (long i = 0; i < entries; i++) {
                        reporter.reportNextOrThrow();
                        // NB: unsigned
                        long address = (dis.readInt() & 0x0FFFFFFFFl) >>> 3;
                        // An unsigned shift by 26 keeps the id non-negative and below 2^38.
                        long id = (dis.readLong() >>> 26);
                        minAddress = Math.min(minAddress, address);
                        maxAddress = Math.max(maxAddress, address);
                        minId = Math.min(minId, id);
                        maxId = Math.max(maxId, id);
                    }
                    // Only the first ids section is read; anything after it is ignored.
                    break;
                }
                if (s.equals("HPROF_OBJECT_IDS_INFO_SAPJVM_V1.0_64")) {
                    entries = dis.readLong();
                    reporter.addWork(I18n.___2("Reading addons file ..."), 3 * entries);
                    for (long i = 0; i < entries; i++) {
                        reporter.reportNextOrThrow();
                        // The unsigned shift divides the 64-bit address by 8 even when the top bit
                        // is set.
                        long address = dis.readLong() >>> 3;
                        long id = (dis.readLong() >>> 26);
                        minAddress = Math.min(minAddress, address);
                        maxAddress = Math.max(maxAddress, address);
                        minId = Math.min(minId, id);
                        maxId = Math.max(maxId, id);
                    }
                    break;
                }
                long skipSize = 0;
                while (skipSize < size) {
                    // skip may return 0 before the end of the file, so a byte is read to force
                    // progress or to raise EOFException, which ends the loop.
                    long skipped = dis.skip(size - skipSize);
                    if (skipped <= 0) {
                        // no progress: reading a byte throws EOFException at the end of the file
                        dis.readByte();
                        skipped = 1;
                    }
                    skipSize += skipped;
                }
            }
            dis.close();

            // With no entries, offsets has length 0 and every other array is null, so
            // getIdForAddress rejects every bucket and returns 0.
            if (entries == 0) {
                offsets = new int[0];
                indices = null;
                intIds = null;
                longIds = null;
                baseAddress = 0;
                baseId = 0;
                return;
            }

            // Example with addresses already divided by 8: min 1000 and max 1600 give 1 + 600/256
            // = 3 buckets, and 1600 lands in bucket 600 >>> 8 = 2.
            long buckets = 1 + (maxAddress - minAddress) / 256;
            if (buckets >= Integer.MAX_VALUE) {
                throw new IOException(I18n.___3("The addons file spans {0} bytes, which is more than we can handle.", 8 * (maxAddress - minAddress)));
            }
            // The arrays are indexed by int, so both the entry count and the bucket count must fit
            // in one.
            if (entries >= Integer.MAX_VALUE) {
                throw new IOException(I18n.___3("The addons file contains {0} entries, which is more than we can handle.", entries));
            }

            baseAddress = minAddress;
            baseId = minId;
            // The extra slot lets offsets[bucket + 1] bound the last bucket in lookups.
            offsets = new int[1 + (int) buckets];
            indices = new byte[(int) entries];
            // When the ids span less than 2^32, each id fits as an unsigned 32-bit difference.
            // Differences of 2^31 or more wrap negative in the int, and lookup masks them back.
            if (maxId - minId < (1l << 32)) {
                intIds = new int[(int) entries];
                longIds = null;
            } else {
                intIds = null;
                longIds = new long[(int) entries];
            }

            // read again in order to update offsets table

            fis = new FileInputStream (file);
            bis = new BufferedInputStream (fis);
            dis = new DataInputStream(bis);
            // The header is checked again because the file is reread from its start.
            s = dis.readUTF();
            if (!s.equals("HPROF_ADDITIONAL_INFO_SAPJVM_V1.0")) {
                throw new IOException(I18n.___3("File '{0} is no valid hprof addons file (wrong header: '{1}')", file, s));
            }

            while (true) {
                s = dis.readUTF();
                long size = dis.readLong();
                if (s.equals("HPROF_OBJECT_IDS_INFO_SAPJVM_V1.0_32")) {
                    // This pass and the next rely on the file holding the same entries as in the
                    // first pass, since bucket indices use the bounds found there.
                    entries = dis.readLong();
                    reporter.addWork(I18n.___2("Reading addons file ..."), 3 * entries);
                    for (long i = 0; i < entries; i++) {
                        reporter.reportNextOrThrow();
                        // NB: unsigned
                        long address = (dis.readInt() & 0x0FFFFFFFFl) >>> 3;
                        // Ids are skipped here; this pass only counts the entries per bucket.
                        dis.readLong();
                        // Subtraction binds tighter than >>>, so this is (address - baseAddress) /
                        // 256.
                        int bucket = (int) (address - baseAddress >>> 8);
                        offsets[bucket]++;
                    }
                    break;
                }
                if (s.equals("HPROF_OBJECT_IDS_INFO_SAPJVM_V1.0_64")) {
                    entries = dis.readLong();
                    reporter.addWork(I18n.___2("Reading addons file ..."), 3 * entries);
                    for (long i = 0; i < entries; i++) {
                        reporter.reportNextOrThrow();
                        long address = dis.readLong() >>> 3;
                        dis.readLong();
                        int bucket = (int) (address - baseAddress >>> 8);
                        offsets[bucket]++;
                    }
                    break;
                }
                long skipSize = 0;
                while (skipSize < size) {
                    long skipped = dis.skip(size - skipSize);
                    if (skipped <= 0) {
                        // no progress: reading a byte throws EOFException at the end of the file
                        dis.readByte();
                        skipped = 1;
                    }

                    skipSize += skipped;
                }
            }

            // rebuild offsets table second time, with accumulated offsets
            for (int i = 1; i < offsets.length; i++)
                offsets[i] += offsets[i - 1];
            // After the prefix sums, offsets[i] is the exclusive end of bucket i. For example,
            // counts [2,0,3,0] become [2,2,5,5]. The third pass then decrements each bucket's
            // value before writing to it, so the table ends as the bucket starts [0,2,2,5].
            offsets[offsets.length - 1] = indices.length;

            dis.close();

            // read a third time with filled in offsets table - we can mess with it as we want
            fis = new FileInputStream (file);
            bis = new BufferedInputStream (fis);
            dis = new DataInputStream(bis);
            s = dis.readUTF();
            if (!s.equals("HPROF_ADDITIONAL_INFO_SAPJVM_V1.0")) {
                throw new IOException(I18n.___3("File '{0} is no valid hprof addons file (wrong header: '{1}')", file, s));
            }

            while (true) {
                s = dis.readUTF();
                long size = dis.readLong();
                if (s.equals("HPROF_OBJECT_IDS_INFO_SAPJVM_V1.0_32")) {
                    entries = dis.readLong();
                    reporter.addWork(I18n.___2("Reading addons file ..."), 3 * entries);
                    for (long i = 0; i < entries; i++) {
                        reporter.reportNextOrThrow();
                        // NB: unsigned
                        long address = (dis.readInt() & 0x0FFFFFFFFl) >>> 3;
                        long id = (dis.readLong() >>> 26);
                        int bucket = (int) (address - baseAddress >>> 8);
                        // Only the low 8 bits of the relative address are kept; the byte cast
                        // turns 128..255 negative, and lookup compares as bytes, so the two sides
                        // agree.
                        byte index = (byte) ((address - baseAddress) & 0x0FF);
                        // Because slots are taken from the end of the bucket, a later entry for
                        // the same address sits before an earlier one, and lookup returns the
                        // later one.
                        int where = offsets[bucket] - 1;
                        offsets[bucket] = where;
                        indices[where] = index;
                        if (intIds != null) {
                            // The int cast keeps the low 32 bits of the difference.
                            intIds[where] = (int) (id - baseId);
                        } else {
                            longIds[where] = id - baseId;
                        }
                    }
                    break;
                }
                if (s.equals("HPROF_OBJECT_IDS_INFO_SAPJVM_V1.0_64")) {
                    entries = dis.readLong();
                    reporter.addWork(I18n.___2("Reading addons file ..."), 3 * entries);
                    for (long i = 0; i < entries; i++) {
                        reporter.reportNextOrThrow();
                        long address = dis.readLong() >>> 3;
                        long id = (dis.readLong() >>> 26);
                        int bucket = (int) (address - baseAddress >>> 8);
                        byte index = (byte) ((address - baseAddress) & 0x0FF);
                        int where = offsets[bucket] - 1;
                        offsets[bucket] = where;
                        indices[where] = index;
                        if (intIds != null) {
                            intIds[where] = (int) (id - baseId);
                        } else {
                            longIds[where] = id - baseId;
                        }
                    }
                    break;
                }
                long skipSize = 0l;
                while (skipSize < size) {
                    long skipped = dis.skip(size - skipSize);
                    if (skipped <= 0) {
                        // no progress: reading a byte throws EOFException at the end of the file
                        dis.readByte();
                        skipped = 1;
                    }

                    skipSize += skipped;
                }
            }
            dis.close();
        } catch (EOFException e) {
            // Any pass that reaches the end of the file before finishing an ids section is
            // reported as having no ids section, with the EOFException as cause.
            IOException ioe = new IOException(I18n.___3("No ids section found in addons file {0}", file));
            ioe.initCause(e);
            throw ioe;
        }
    }

    /**
     * Takes a byte address, divides it by 8 as the file entries were, and returns 0 when no entry
     * matches.
     */
    public long getIdForAddress(long address) {
        int bucket = (int) ((address >>> 3) - baseAddress >>> 8);
        // The last offsets slot is only an end marker, so valid buckets run below offsets.length -
        // 1. When offsets is empty, every bucket fails this test.
        if (bucket < 0 || bucket >= offsets.length - 1)
            return 0l;
        byte index = (byte) (((address >>> 3) - baseAddress) & 0x0FF);
        int from = offsets[bucket];
        int to = offsets[bucket + 1];
        for (int i = from; i < to; i++) {
            if (indices[i] == index) {
                // Masking with 0xFFFFFFFF undoes the int wrap before baseId is added back.
                if (intIds != null)
                    return (intIds[i] & 0x0FFFFFFFFl) + baseId;
                return longIds[i] + baseId;
            }
        }
        return 0l;
    }
}
