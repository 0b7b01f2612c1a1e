package com.sap.jvm.profiling.snapshot.hprof;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * This class reads the addons file from an hprof dump and creates an in-memory data-structure that
 * allows fast lookups of the ids of objects given only the address.
 * 
 * <p>Both 32-bit and 64-bit addons files are supported.
 * 
 * <pre>
 * File format:
 * ----------------------------------------------------------------
 * Offset         Value       Description
 * ----------------------------------------------------------------
 * 0x00 :  utf8     :  Version string ("HPROF_ADDITIONAL_INFO_SAPJVM_V1.0")
 * ...
 * 0xNN :  utf8     :   Chunk Tag: "HPROF_OBJECT_IDS_INFO_SAPJVM_V1.0_32"
 * 0xNN :  int64    :   Chunk size in bytes
 * 0xNN :  int64    :   # entries
 *                      Each entry:
 *                       4 bytes: address
 *                       8 bytes: id (used as id >>> 26)
 *                 
 * or
 * ...
 * 0xNN :  utf8     :   Chunk Tag: "HPROF_OBJECT_IDS_INFO_SAPJVM_V1.0_64"
 * 0xNN :  int64    :   Chunk size in bytes
 * 0xNN :  int64    :   # entries
 *                      Each entry:
 *                       8 bytes: address
 *                       8 bytes: id (used as id >>> 26)
 *               
 * ----------------------------------------------------------------
 * </pre>
 */
public class HprofAddonsIdReader {

  /* The general idea for the representation of the ids is the following:
   * - addresses are aligned by 8, which means that we have an implicit right shift by 3 
   *   without loosing information. This shift is applied in both the 32 bit and the 64 bit case.
   *   Note:
   *     addressInBytes = addressAligned*8
   * - The difference addressAligned - baseAddress is splitted into an "offset" and an "index" part.
   *   For this, we divide it by 256 (yields the offset) and use the remainder (to be in the interval [0, 255]) 
   *   for the index. Thereby, we are able to use a mostly flat representation with only 1 byte overhead per value.
   * - The ids are directly stored by the address, i.e., the j-th id is the id of the object at 
   *   address 
   *     baseAddress + (offset << 8) + index
   * 	 The ids are taken relative to a baseId and cast to int if the baseId and maximum id differ by less than 2^32.
   */
  private final long baseAddress;
  /**
   * Smallest id seen; stored ids are relative to it. It is 0 when the ids chunk is empty.
   */
  private final long baseId;
  /**
   * Each entry has an index and the corresponding id. Entries are grouped by offset.
   */
  private final byte[] indices;
  /**
   * Used when maxId - minId fits in 32 bits; values are read back as unsigned.
   */
  private final int[] intIds;
  /**
   * Used otherwise. Exactly one of intIds and longIds is non-null unless the chunk has no entries.
   */
  private final long[] longIds;
  /**
   * For a given offset, the entries from offset[offset] to offset[offset+1] belong to that offset.
   */
  private final int[] offsets;
  
  /**
   * Initializes the data structure necessary for fast-lookup of object ids given an address.
   * 
   * @param addonsFile the addons file
   * @param progressReporter the progress reporter
   * @throws IOException on any IO error
   */
  public HprofAddonsIdReader(File addonsFile, ProgressReporter progressReporter) throws IOException {
    // 1st iteration: determine number of entries and the maximum representable address range
    FileInputStream fis = new FileInputStream(addonsFile);
    BufferedInputStream bis = new BufferedInputStream(fis);
    DataInputStream dis = new DataInputStream(bis);

    String version = dis.readUTF();
    if (!version.equals("HPROF_ADDITIONAL_INFO_SAPJVM_V1.0")) {
      dis.close();
      throw new IOException(I18n._s("File '{0}' is no valid hprof addons file (wrong header: '{1}')", 
          new Object[] { addonsFile, version }));
    }

    // The file is scanned three times: bounds and count, then per-bucket counts, then filling.
    // Only the first ids chunk is used, so every pass must find the same one.
    long minAddress = Long.MAX_VALUE;
    long maxAddress = Long.MIN_VALUE;
    long minId = Long.MAX_VALUE;
    long maxId = Long.MIN_VALUE;
    
    long nrOfIds = 0;
    try {
      while (true) {
        // A chunk that is not an ids chunk is skipped by its length. Reaching end of file without
        // an ids chunk ends in the EOFException handler.
        String chunk = dis.readUTF();
        long length = dis.readLong();
        if (chunk.equals("HPROF_OBJECT_IDS_INFO_SAPJVM_V1.0_32")) {
          nrOfIds = dis.readLong();
          
          progressReporter.addWork(I18n._s("Reading addons file ..."), nrOfIds*3);

          for (long j = 0; j < nrOfIds; ++j) {
            progressReporter.reportNextOrThrow();
            // 32-bit addresses are unsigned; the mask keeps values above 2^31 positive.
            long address = ((long) dis.readInt()) & 0xFFFFFFFFL;
            // Only the bits above 26 form the id, as in the format description.
            long id = dis.readLong() >>> 26;
            // Addresses are 8-byte aligned, so dropping three bits loses nothing.
            address >>>= 3;
            minAddress = Math.min(minAddress, address);
            maxAddress = Math.max(maxAddress, address);
            minId = Math.min(minId, id);
            maxId = Math.max(maxId, id);
          }

          break;
        } else if (chunk.equals("HPROF_OBJECT_IDS_INFO_SAPJVM_V1.0_64")) {
          nrOfIds = dis.readLong();
          
          progressReporter.addWork(I18n._s("Reading addons file ..."), nrOfIds*3);

          for (long j = 0; j < nrOfIds; ++j) {
            progressReporter.reportNextOrThrow();
            long address = dis.readLong();
            long id = dis.readLong() >>> 26;
            address >>>= 3;
            minAddress = Math.min(minAddress, address);
            maxAddress = Math.max(maxAddress, address);
            minId = Math.min(minId, id);
            maxId = Math.max(maxId, id);
          }

          break;
        }

        skipFully(dis, length);
      }
      dis.close();
      
      // With no entries, offsets is empty and offsets.length - 1 is -1, so every lookup returns 0.
      if (nrOfIds == 0) {
        this.offsets = new int[0];
        this.indices = null;
        this.intIds = null;
        this.longIds = null;
        this.baseAddress = 0;
        this.baseId = 0;
        
        // empty addons file
        return;
      }
      
      // ensure that we are able to represent the address range and the number of ids with our int representation 
      long nrOfIntervals = 1 + (long) ((maxAddress - minAddress) / 0x100);
      // Aligned addresses 0..255 give one interval, and 0..256 give two. offsets needs one slot
      // more than the interval count, so the count must stay below Integer.MAX_VALUE.
      if (nrOfIntervals >= 0x7FFFFFFF) {
        throw new IOException(I18n._s("The addons file spans {0} bytes, which is more than we can handle.",
            new Object[] { 8*(maxAddress-minAddress)}));
      }
      if (nrOfIds >= 0x7FFFFFFF) {
        throw new IOException(I18n._s("The addons file contains {0} entries, which is more than we can handle.",
            new Object[] { nrOfIds }));
      }
      
      this.baseAddress = minAddress;
      this.baseId = minId;
      
      this.offsets = new int[1 + (int) nrOfIntervals];
      this.indices = new byte[(int) nrOfIds];
      // Relative ids below 2^32 fit in an int that is read back as unsigned, which halves memory.
      if (maxId-minId < 0x100000000L) {
        this.intIds = new int[(int) nrOfIds];
        this.longIds = null;
      } else {
        this.intIds = null;
        this.longIds = new long[(int) nrOfIds];
      }

      // 2nd iteration: determine offsets for the data-structure    
      fis = new FileInputStream(addonsFile);
      bis = new BufferedInputStream(fis);
      dis = new DataInputStream(bis);

      version = dis.readUTF();
      if (!version.equals("HPROF_ADDITIONAL_INFO_SAPJVM_V1.0")) {
        dis.close();
        throw new IOException(I18n._s("File '{0} is no valid hprof addons file (wrong header: '{1}')", 
            new Object[] { addonsFile, version }));
      }

      while (true) {
        String chunk = dis.readUTF();
        long length = dis.readLong();
        if (chunk.equals("HPROF_OBJECT_IDS_INFO_SAPJVM_V1.0_32")) {
          nrOfIds = dis.readLong();
          
          progressReporter.addWork(I18n._s("Reading addons file ..."), nrOfIds*3);
          
          for (long j = 0; j < nrOfIds; ++j) {
            progressReporter.reportNextOrThrow();
            long address = ((long) dis.readInt()) & 0xFFFFFFFFL;
            dis.readLong(); // skip id
            address >>>= 3;
            // Each bucket spans 256 aligned addresses, which is 2048 bytes of heap.
            int offset = (int) ((address-this.baseAddress) >>> 8);
            this.offsets[offset]++;
          }
          
          break;
        } else if (chunk.equals("HPROF_OBJECT_IDS_INFO_SAPJVM_V1.0_64")) {
          nrOfIds = dis.readLong();

          progressReporter.addWork(I18n._s("Reading addons file ..."), nrOfIds*3);
          
          for (long j = 0; j < nrOfIds; ++j) {
            progressReporter.reportNextOrThrow();
            long address = dis.readLong();
            dis.readLong(); // skip id
            address >>>= 3;
            int offset = (int) ((address-this.baseAddress) >>> 8);
            this.offsets[offset]++;
          }
          
          break;
        }
        skipFully(dis, length);
      }
      // Prefix sum: offsets[k] becomes the end of bucket k. Counts 2,0,3 plus the sentinel 0
      // become 2,2,5,5.
      for (int i = 1; i < this.offsets.length; ++i) {
        this.offsets[i] += this.offsets[i - 1];
      }
      // The sentinel slot is never counted; setting it to the total makes it the end of the last
      // bucket.
      this.offsets[this.offsets.length - 1] = this.indices.length;
      dis.close(); 
      
      // 3rd iteration: fill data-structure
      fis = new FileInputStream(addonsFile);
      bis = new BufferedInputStream(fis);
      dis = new DataInputStream(bis);

      version = dis.readUTF();
      if (!version.equals("HPROF_ADDITIONAL_INFO_SAPJVM_V1.0")) {
        dis.close();
        throw new IOException(I18n._s("File '{0} is no valid hprof addons file (wrong header: '{1}')", 
            new Object[] { addonsFile, version }));
      }

      while (true) {
        String chunk = dis.readUTF();
        long length = dis.readLong();
        if (chunk.equals("HPROF_OBJECT_IDS_INFO_SAPJVM_V1.0_32")) {
          nrOfIds = dis.readLong();

          progressReporter.addWork(I18n._s("Reading addons file ..."), nrOfIds*3);
          
          for (long j = 0; j < nrOfIds; ++j) {
            progressReporter.reportNextOrThrow();
            long address = ((long) dis.readInt()) & 0xFFFFFFFFL;
            long id = dis.readLong() >>> 26;
            address >>>= 3;
            int offset = (int) ((address-this.baseAddress) >>> 8);
            // Low 8 bits of the relative address. Values above 127 become negative bytes, and
            // getIdForAddress matches them with the same cast.
            byte index = (byte)(address-this.baseAddress & 0xFF);
            // Fills each bucket backwards from its end. Afterwards offsets[k] is the start of
            // bucket k (2,2,5,5 becomes 0,2,2,5), and a bucket's entries are in reverse file
            // order.
            this.offsets[offset]--;
            this.indices[this.offsets[offset]] = index;
            if (this.intIds != null) {
              // The cast keeps the low 32 bits; the lookup restores them with an unsigned mask.
              this.intIds[this.offsets[offset]] = (int) (id-this.baseId);
            } else {
              this.longIds[this.offsets[offset]] = id-this.baseId;
            }
          }

          break;
        } else if (chunk.equals("HPROF_OBJECT_IDS_INFO_SAPJVM_V1.0_64")) {
          nrOfIds = dis.readLong();

          progressReporter.addWork(I18n._s("Reading addons file ..."), nrOfIds*3);
          
          for (long j = 0; j < nrOfIds; ++j) {
            progressReporter.reportNextOrThrow();
            long address = dis.readLong();
            long id = dis.readLong() >>> 26;
            address >>>= 3;
            int offset = (int) ((address-this.baseAddress) >>> 8);
            byte index = (byte)(address-this.baseAddress & 0xFF);
            this.offsets[offset]--;
            this.indices[this.offsets[offset]] = index;
            if (this.intIds != null) {
              this.intIds[this.offsets[offset]] = (int) (id-this.baseId);
            } else {
              this.longIds[this.offsets[offset]] = id-this.baseId;
            }
          }

          break;
        }
        skipFully(dis, length);
      }    
      
      dis.close();
    } catch (EOFException e) {
      IOException e2 = new IOException(I18n._s("No ids section found in addons file {0}", new Object[] { addonsFile }));
      e2.initCause(e);
      
      throw e2;
    }
  }

  private static void skipFully(DataInputStream dis, long n) throws IOException {
    while (n > 0) {
      long skipped = dis.skip(n);
      if (skipped <= 0) {
        dis.readByte();
        skipped = 1;
      }
      n -= skipped;
    }
  }

  /**
   * Get the object id for the object at the given address.
   * 
   * @param objectAddress the object address
   * @return 0 if no id is known for the address, the id otherwise  
   */
  public long getIdForAddress(long objectAddress) {
    // Subtraction binds tighter than >>>, so this is ((address >>> 3) - baseAddress) >>> 8, the
    // same bucket as computed while reading.
    int offset = (int) ((objectAddress >>> 3) - this.baseAddress >>> 8);

    // The last slot of offsets is the sentinel, so valid buckets end one before it.
    if (offset < 0 || offset >= this.offsets.length-1) {
      // address is out of range
      return 0;
    }

    // Subtraction binds tighter than &, giving the same index as stored during construction.
    byte index = (byte) ((objectAddress >>> 3) - this.baseAddress & 0xFF);

    int fromIndex = this.offsets[offset];
    int toIndex = this.offsets[offset+1]; // exclusive

    // A bucket covers 256 addresses, so the scan stays short unless the file repeats addresses.
    // The first match wins.
    for (int i = fromIndex; i < toIndex; ++i) {
      if (this.indices[i] == index) {
        if (intIds != null) {
          // The mask undoes the sign of the int cast made when storing.
          return baseId + (intIds[i] & 0xFFFFFFFFL);
        } else {
          return baseId + longIds[i];
        }
      }
    }

    return 0;    
  }
}
