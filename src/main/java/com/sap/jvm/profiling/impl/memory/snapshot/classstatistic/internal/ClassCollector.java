/*
 * Accumulates, per class, object counts and byte sizes for the young, old and perm generations in
 * a chunked hash table keyed by class identity, and copies the entries into public snapshot
 * arrays. Seven parallel two-dimensional arrays share the same chunk and slot indexes, so every
 * method that allocates, frees, swaps or copies an entry touches all seven in step. Each add
 * method puts the key in a scratch slot, asks findPosToAdd for a flat position, splits it into
 * chunk and slot, stores the key there and adds the two counts.
 */
package com.sap.jvm.profiling.impl.memory.snapshot.classstatistic.internal;

import com.sap.jvm.profiling.impl.core.type.ClassObjectImpl;
import com.sap.jvm.profiling.impl.util.AbstractCollector;

public final class ClassCollector extends AbstractCollector {

    /**
     * Keys compared by reference; a null slot is empty, and chunk 0 slot 0 is overwritten on every
     * add as the lookup key.
     */
    private ClassObjectImpl[][] hashClasses;
    /**
     * One object count and one byte count per generation, indexed in parallel with hashClasses.
     */
    private int[][] hashNrOfYoungGenObjects;
    private int[][] hashNrOfYoungGenBytes;
    private int[][] hashNrOfOldGenObjects;
    private int[][] hashNrOfOldGenBytes;
    private int[][] hashNrOfPermGenObjects;
    private int[][] hashNrOfPermGenBytes;
    /**
     * Filled by moveToSnapshot and public so readers take results directly; indexed in parallel
     * like the hash arrays, but with chunk lengths set by addSnapshotChunk.
     */
    public ClassObjectImpl[][] snapshotClasses;
    public int[][] snapshotNrOfYoungGenObjects;
    public int[][] snapshotNrOfYoungGenBytes;
    public int[][] snapshotNrOfOldGenObjects;
    public int[][] snapshotNrOfOldGenBytes;
    public int[][] snapshotNrOfPermGenObjects;
    public int[][] snapshotNrOfPermGenBytes;

    public ClassCollector() {
        init();
    }

    public void addYoungGen(ClassObjectImpl clazz, long nrOfObjects, long nrOfBytes) {
        // With both counts zero the class is not inserted at all; if only one is zero the class is
        // still inserted and the zero added.
        if (nrOfObjects == 0 && nrOfBytes == 0) {
            return;
        }
        // slot 0 of chunk 0 holds the key being looked up
        hashClasses[0][0] = clazz; 
        // findPosToAdd relies on the key placed in the scratch slot just above, so that store must
        // come first; pos is a flat slot number across chunks.
        int pos = findPosToAdd();
        int chunkIndex = pos / CHUNK_SIZE;
        // The mask keeps the low 16 bits, which equals pos % CHUNK_SIZE only when CHUNK_SIZE is
        // 65536; e.g. pos 70000 gives chunk 1, index 4464.
        int index = pos & 0xffff;
        // The key is stored at the returned slot whether or not it was already there, so the
        // counters below belong to clazz.
        hashClasses[chunkIndex][index] = clazz;
        // add class for occupancy in young gen
        add(nrOfObjects, hashNrOfYoungGenObjects[chunkIndex], index);
        add(nrOfBytes, hashNrOfYoungGenBytes[chunkIndex], index);
    }

    /**
     * Same lookup and insert as addYoungGen; only the old-gen counter arrays receive the counts.
     */
    public void addOldGen(ClassObjectImpl clazz, long nrOfObjects, long nrOfBytes) {
        if (nrOfObjects == 0 && nrOfBytes == 0) {
            return;
        }
        hashClasses[0][0] = clazz; 
        int pos = findPosToAdd();
        int chunkIndex = pos / CHUNK_SIZE;
        int index = pos & 0xffff;
        hashClasses[chunkIndex][index] = clazz;
        // add class for occupancy in old gen
        add(nrOfObjects, hashNrOfOldGenObjects[chunkIndex], index);
        add(nrOfBytes, hashNrOfOldGenBytes[chunkIndex], index);
    }

    /**
     * Same lookup and insert as addYoungGen; only the perm-gen counter arrays receive the counts.
     */
    public void addPermGen(ClassObjectImpl clazz, long nrOfObjects, long nrOfBytes) {
        if (nrOfObjects == 0 && nrOfBytes == 0) {
            return;
        }
        hashClasses[0][0] = clazz; 
        int pos = findPosToAdd();
        int chunkIndex = pos / CHUNK_SIZE;
        int index = pos & 0xffff;
        hashClasses[chunkIndex][index] = clazz;
        // add class for occupancy in perm gen
        add(nrOfObjects, hashNrOfPermGenObjects[chunkIndex], index);
        add(nrOfBytes, hashNrOfPermGenBytes[chunkIndex], index);
    }

    /**
     * Each chunk holds CHUNK_SIZE (65536) slots, matching the pos / CHUNK_SIZE and pos & 0xffff
     * split in the add methods.
     */
    protected void addChunk(int chunkIndex) {
        // All seven arrays get a chunk of the same length, so any chunk and index valid for a key
        // is valid for every counter.
        hashClasses[chunkIndex] = new ClassObjectImpl[CHUNK_SIZE];
        hashNrOfYoungGenObjects[chunkIndex] = new int[CHUNK_SIZE];
        hashNrOfYoungGenBytes[chunkIndex] = new int[CHUNK_SIZE];
        hashNrOfOldGenObjects[chunkIndex] = new int[CHUNK_SIZE];
        hashNrOfOldGenBytes[chunkIndex] = new int[CHUNK_SIZE];
        hashNrOfPermGenObjects[chunkIndex] = new int[CHUNK_SIZE];
        hashNrOfPermGenBytes[chunkIndex] = new int[CHUNK_SIZE];
    }

    protected int hashCode(int chunkIndex, int index) {
        // The slot must be occupied; on an empty slot the null key makes getId throw.
        long objId = hashClasses[chunkIndex][index].getId();
        // shift by 34 and one bit signed
        return (int)(objId >>> 34) ^ (int)(objId & 0x7FFFFFFF);
    }

    protected boolean isEmpty(int chunkIndex, int index) {
        return hashClasses[chunkIndex][index] == null;
    }

    protected boolean isSame(int chunkIndex1, int index1, int chunkIndex2, int index2) {
        // Reference identity, not equals, so two distinct ClassObjectImpl instances with the same
        // id count as different keys.
        return hashClasses[chunkIndex1][index1] == hashClasses[chunkIndex2][index2];
    }

    protected void removeChunk(int chunkIndex) {
        // All seven chunk arrays for the index are dropped together, leaving the outer slot null.
        hashClasses[chunkIndex] = null;
        hashNrOfYoungGenObjects[chunkIndex] = null;
        hashNrOfYoungGenBytes[chunkIndex] = null;
        hashNrOfOldGenObjects[chunkIndex] = null;
        hashNrOfOldGenBytes[chunkIndex] = null;
        hashNrOfPermGenObjects[chunkIndex] = null;
        hashNrOfPermGenBytes[chunkIndex] = null;
    }

    protected void resizeChunkArray(int oldSize, int newSize) {
        ClassObjectImpl[][] newHashClasses = new ClassObjectImpl[newSize][];
        int[][] newHashNrOfYoungGenObjects = new int[newSize][];
        int[][] newHashNrOfYoungGenBytes = new int[newSize][];
        int[][] newHashNrOfOldGenObjects = new int[newSize][];
        int[][] newHashNrOfOldGenBytes = new int[newSize][];
        int[][] newHashNrOfPermGenObjects = new int[newSize][];
        int[][] newHashNrOfPermGenBytes = new int[newSize][]; 
        // arraycopy throws on a null source even for length zero, so the guard covers outer arrays
        // not yet created; newSize must be at least oldSize or the copy overruns.
        if (oldSize > 0) {
            // Only outer references are copied, so existing chunks are shared, and slots from
            // oldSize upward stay null until addChunk fills them.
            System.arraycopy(hashClasses, 0, newHashClasses, 0, oldSize);
            System.arraycopy(hashNrOfYoungGenObjects, 0, newHashNrOfYoungGenObjects, 0, oldSize);
            System.arraycopy(hashNrOfYoungGenBytes, 0, newHashNrOfYoungGenBytes, 0, oldSize);
            System.arraycopy(hashNrOfOldGenObjects, 0, newHashNrOfOldGenObjects, 0, oldSize);
            System.arraycopy(hashNrOfOldGenBytes, 0, newHashNrOfOldGenBytes, 0, oldSize);
            System.arraycopy(hashNrOfPermGenObjects, 0, newHashNrOfPermGenObjects, 0, oldSize);
            System.arraycopy(hashNrOfPermGenBytes, 0, newHashNrOfPermGenBytes, 0, oldSize);
        }
        hashClasses = newHashClasses;
        hashNrOfYoungGenObjects = newHashNrOfYoungGenObjects;
        hashNrOfYoungGenBytes = newHashNrOfYoungGenBytes;
        hashNrOfOldGenObjects = newHashNrOfOldGenObjects;
        hashNrOfOldGenBytes = newHashNrOfOldGenBytes;
        hashNrOfPermGenObjects = newHashNrOfPermGenObjects;
        hashNrOfPermGenBytes = newHashNrOfPermGenBytes;        
    }

    protected void swap(int chunkIndex1, int index1, int chunkIndex2, int index2) {
        // All seven arrays are swapped so counts move with their class; swapping only the key
        // would attach counts to the wrong class.
        ClassObjectImpl tmpClass = hashClasses[chunkIndex1][index1];
        hashClasses[chunkIndex1][index1] = hashClasses[chunkIndex2][index2];
        hashClasses[chunkIndex2][index2] = tmpClass;
        int tmpInt = hashNrOfYoungGenObjects[chunkIndex1][index1];
        hashNrOfYoungGenObjects[chunkIndex1][index1] = hashNrOfYoungGenObjects[chunkIndex2][index2];
        hashNrOfYoungGenObjects[chunkIndex2][index2] = tmpInt;
        tmpInt = hashNrOfYoungGenBytes[chunkIndex1][index1];
        hashNrOfYoungGenBytes[chunkIndex1][index1] = hashNrOfYoungGenBytes[chunkIndex2][index2];
        hashNrOfYoungGenBytes[chunkIndex2][index2] = tmpInt;
        tmpInt = hashNrOfOldGenObjects[chunkIndex1][index1];
        hashNrOfOldGenObjects[chunkIndex1][index1] = hashNrOfOldGenObjects[chunkIndex2][index2];
        hashNrOfOldGenObjects[chunkIndex2][index2] = tmpInt;
        tmpInt = hashNrOfOldGenBytes[chunkIndex1][index1];
        hashNrOfOldGenBytes[chunkIndex1][index1] = hashNrOfOldGenBytes[chunkIndex2][index2];
        hashNrOfOldGenBytes[chunkIndex2][index2] = tmpInt;
        tmpInt = hashNrOfPermGenObjects[chunkIndex1][index1];
        hashNrOfPermGenObjects[chunkIndex1][index1] = hashNrOfPermGenObjects[chunkIndex2][index2];
        hashNrOfPermGenObjects[chunkIndex2][index2] = tmpInt;
        tmpInt = hashNrOfPermGenBytes[chunkIndex1][index1];
        hashNrOfPermGenBytes[chunkIndex1][index1] = hashNrOfPermGenBytes[chunkIndex2][index2];
        hashNrOfPermGenBytes[chunkIndex2][index2] = tmpInt;
    }

    protected void addSnapshotChunk(int chunkIndex, int chunkSize) {
        // chunkSize may differ from CHUNK_SIZE; all seven snapshot chunks get that same length.
        snapshotClasses[chunkIndex] = new ClassObjectImpl[chunkSize];
        snapshotNrOfYoungGenObjects[chunkIndex] = new int[chunkSize];
        snapshotNrOfYoungGenBytes[chunkIndex] = new int[chunkSize];
        snapshotNrOfOldGenObjects[chunkIndex] = new int[chunkSize];
        snapshotNrOfOldGenBytes[chunkIndex] = new int[chunkSize];
        snapshotNrOfPermGenObjects[chunkIndex] = new int[chunkSize];
        snapshotNrOfPermGenBytes[chunkIndex] = new int[chunkSize];
    }

    protected void createSnapshotArray(int size) {
        // Replaces any previous snapshot with outer arrays only; each chunk stays null until
        // addSnapshotChunk allocates it, which must happen before moveToSnapshot writes there.
        snapshotClasses = new ClassObjectImpl[size][];
        snapshotNrOfYoungGenObjects = new int[size][];
        snapshotNrOfYoungGenBytes = new int[size][];
        snapshotNrOfOldGenObjects = new int[size][];
        snapshotNrOfOldGenBytes = new int[size][];
        snapshotNrOfPermGenObjects = new int[size][];
        snapshotNrOfPermGenBytes = new int[size][];
    }

    protected void moveToSnapshot(int hashChunkIndex, int hashIndex, int snapshotChunkIndex, int snapshotIndex) {
        // Copies the key and all six counters; the hash slot is left as it was.
        snapshotClasses[snapshotChunkIndex][snapshotIndex] = hashClasses[hashChunkIndex][hashIndex];
        snapshotNrOfYoungGenObjects[snapshotChunkIndex][snapshotIndex] = hashNrOfYoungGenObjects[hashChunkIndex][hashIndex];
        snapshotNrOfYoungGenBytes[snapshotChunkIndex][snapshotIndex] = hashNrOfYoungGenBytes[hashChunkIndex][hashIndex];
        snapshotNrOfOldGenObjects[snapshotChunkIndex][snapshotIndex] = hashNrOfOldGenObjects[hashChunkIndex][hashIndex];
        snapshotNrOfOldGenBytes[snapshotChunkIndex][snapshotIndex] = hashNrOfOldGenBytes[hashChunkIndex][hashIndex];
        snapshotNrOfPermGenObjects[snapshotChunkIndex][snapshotIndex] = hashNrOfPermGenObjects[hashChunkIndex][hashIndex];
        snapshotNrOfPermGenBytes[snapshotChunkIndex][snapshotIndex] = hashNrOfPermGenBytes[hashChunkIndex][hashIndex];
    }
        
}
