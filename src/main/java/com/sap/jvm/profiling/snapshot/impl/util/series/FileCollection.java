/*
 * Reads one file that holds several independently gzip-compressed entries in the layout
 * FileCollectionCreator writes: a validity byte, an entry count, then a start position and a
 * length per entry. An Array view names an entry, a byte offset into its uncompressed data and an
 * element count. getContent decodes the view lazily and registers it in a static list shared by
 * all collections. That list and a shared budget of element counts are guarded by the
 * FileCollection class lock. Loading past the budget evicts randomly chosen loaded arrays, which
 * reload on their next getContent.
 */
package com.sap.jvm.profiling.snapshot.impl.util.series;

import com.sap.jvm.profiling.util.io.RandomAccessFileInputStream;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class FileCollection {
    private final File filename;
    private final int nrOfFiles;
    /**
     * Remaining budget, charged with each loaded array's len (an element count, not bytes) and
     * credited back when that array is cleared; it may go negative.
     */
    private static int availableSpace = 20971520;
    /**
     * Eviction starts only once more than this many arrays are loaded, so small working sets stay
     * resident even when over budget.
     */
    private static int minimalConcurrent = 20;
    private static ArrayList<Array<?>> arrays = new ArrayList<Array<?>>();
    
    public abstract class Array<T> {
        protected final int offset;
        protected final int len;
        protected final int index;
        /**
         * Slot in the static arrays list while loaded, kept current by the swap in removeLoaded.
         */
        private int id; // index in arrays
        protected T data;
        
        protected Array(int index, int offset, int len) {
            // Rejects indexes outside the entry count that the enclosing collection read from the
            // header.
            if (index < 0 || index >= nrOfFiles) {
                throw new RuntimeException("Invalid index " + index + " (max files " + nrOfFiles + ")");
            }
            this.offset = offset;
            this.len = len;
            this.index = index;
        }
        
        public final T getContent() {
            // Same lock as the static synchronized addLoaded and removeLoaded, so loading,
            // clearing and eviction never interleave; the lock is reentrant, so addLoaded can run
            // while getContent holds it.
            synchronized (FileCollection.class) {
                if (data == null) {
                    DataInputStream dis = null;
                    try {
                        dis = getInputStream(index, offset);
                        data = createData(dis);
                        // Registered only after createData succeeded, so a failed read leaves data
                        // null and charges nothing to the budget.
                        addLoaded(this);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    } finally {
                        if (dis != null) {
                            try {
                                dis.close();
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                }
                return data;
            }
        }
        
        public void clearData() {
            synchronized (FileCollection.class) {
                if (data != null) {
                    data = null;
                    removeLoaded(this);
                }
            }
        }
        
        protected abstract T createData(DataInputStream dis) throws IOException;

        @Override
        public void finalize() {
            clearData();
        }
    }
    
    public FileCollection(File filename) throws IOException {
        this.filename = filename;
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(filename, "r");
            // FileCollectionCreator writes 0 here first and sets 1 only in finish, so an
            // unfinished file is refused.
            if (file.read() != 1) {
                throw new IOException("FileCollection not marked as valid");
            }
            this.nrOfFiles = file.readInt();
        } finally {
            if (file != null) {
                file.close();
            }
        }
    }
    
    private static synchronized void addLoaded(Array<?> array) {
        int len = array.len;
        availableSpace -= len;
        if (arrays.size() > minimalConcurrent) {
            // Each eviction goes through clearData and removeLoaded, which shrinks the list and
            // refunds that array's len; the loop ends when the budget is non-negative or the list
            // is empty. The array being added is not in the list yet, so it is never picked.
            while (availableSpace < 0 && arrays.size() > 0) {
                int toRemove = (int)(Math.random() * arrays.size());
                arrays.get(toRemove).clearData();
            }
        }
        arrays.add(array);
        array.id = arrays.size() - 1;

    }

    private static synchronized void removeLoaded(Array<?> array) {
        availableSpace += array.len;
        // Swap-remove: the last element moves into the freed slot and takes over its id, e.g.
        // removing A from [A, B, C] leaves [C, B] with C.id 0.
        arrays.set(array.id, arrays.get(arrays.size() - 1));
        arrays.get(array.id).id = array.id;
        arrays.remove(arrays.size() - 1);
    }

    public DataInputStream getInputStream(int index, int offset) throws IOException {
        RandomAccessFile file = new RandomAccessFile(filename, "r");
        // An entry's header slot sits after the one-byte flag and the four-byte count, at 16 bytes
        // per entry with the start position first; entry 2 starts at 5 + 32 = 37.
        file.seek(1 + Integer.SIZE / Byte.SIZE + (long) index * (Long.SIZE / Byte.SIZE + Long.SIZE / Byte.SIZE));
        long fileOffset = file.readLong();
        file.seek(fileOffset);
        DataInputStream result = new DataInputStream(new BufferedInputStream(new GZIPInputStream(
                new RandomAccessFileInputStream(file))));
        // The offset counts bytes of uncompressed data and is skipped after decompression.
        result.skip(offset);
        return result;
    }

    public Array<char[]> getCharArray(int index, int offset, int len) {
        return new Array<char[]>(index, offset, len) {
            // Reads len chars of two bytes each, beginning at the array's offset; the int and long
            // variants below do the same with 4 and 8 bytes.
            @Override protected char[] createData(DataInputStream dis) throws IOException {
                char[] result = new char[this.len];
                for (int i = 0; i < result.length; i++) {
                    result[i] = dis.readChar();
                }
                return result;
            }
        };
    }

    public Array<int[]> getIntArray(int index, int offset, int len) {
        return new Array<int[]>(index, offset, len) {
            @Override protected int[] createData(DataInputStream dis) throws IOException {
                int[] result = new int[this.len];
                for (int i = 0; i < result.length; i++) {
                    result[i] = dis.readInt();
                }
                return result;
            }
        };
    }

    public Array<long[]> getLongArray(int index, int offset, int len) {
        return new Array<long[]>(index, offset, len) {
            @Override protected long[] createData(DataInputStream dis) throws IOException {
                long[] result = new long[this.len];
                for (int i = 0; i < result.length; i++) {
                    result[i] = dis.readLong();
                }
                return result;
            }
        };
    }
}
