/*
 * Stores a series of (x, y) long points with nondecreasing x in compact form: two 16-bit values
 * per point, plus a short table of uncompressed support points. The first constructor drains a
 * finished XYListBuilder's stream and writes three regions to the output: the 16-bit pairs, then
 * the support x values, then the point index where each support segment starts. The second
 * constructor restores only the header fields that write() emits, and the regions are fetched
 * lazily from the FileCollection. A decoded x is its 16-bit offset shifted left by xLog, added to
 * the x of the support point that opens its segment. A decoded y is minY plus its value shifted
 * left by yLog.
 */
package com.sap.jvm.profiling.snapshot.impl.util.series;

import com.sap.jvm.profiling.resource.BasicResourceReader;
import com.sap.jvm.profiling.resource.BasicResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.util.dataset.XLongPredicate;
import com.sap.jvm.profiling.util.dataset.XYList;
import com.sap.jvm.profiling.util.dataset.XYListIterator;
import com.sap.jvm.profiling.util.splitarray.SplitArray32;
import com.sap.jvm.profiling.util.splitarray.SplitArray64;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class Uint16BasedXYList
implements WritableTimeSeries, XYList {
    /**
     * Format number written by write() and checked by the reading constructor, so both sides must
     * agree.
     */
    private static final int VERSION = 2;
    
    private final long minX;
    private final long maxX;
    private final long minY;
    private final long maxY;
    private final long lastY;
    /**
     * Shift counts used in packing: stored values are offsets shifted right by these, so decoded
     * values lose their low xLog or yLog bits.
     */
    private final int xLog;
    private final int yLog;
    private final int size;
    /** The number of supporting points - at least 1 */
    private final int nrOfSupportPoints;
    /**
     * Views of the three file regions, null until the synchronized getters below first ask the
     * FileCollection for them.
     */
    private FileCollection.Array<long[]> supportingPointsArray;
    private FileCollection.Array<int[]> supportingPointIndicesArray;
    private FileCollection.Array<char[]> dataArray;
    private int fileIndex;
    private FileCollection fileCollection;
    
    /**
     * @param builder a finished {@link XYListBuilder}.
     * */
    public Uint16BasedXYList(DataOutputStream dos, XYListBuilder builder, ProgressReporter reporter)
    throws IOException {
        minX = builder.getMinX();
        maxX = builder.getMaxX();
        minY = builder.getMinY();
        maxY = builder.getMaxY();
        lastY = builder.getLastY();
        // Scale factors (as powers of two) so that compressed values fit into 16 bits
        xLog = getLogForScale(builder.getMinimumXSeparation() / (2*65536));
        // Example: a y range of 100,000 gives 100,000/32768 = 3, so yLog = 2 and the largest
        // stored y is 100,000 >>> 2 = 25,000.
        yLog = getLogForScale(((maxY - minY) / (32768)));
        size = builder.getSize();
        SplitArray64 supportPoints = new SplitArray64();
        SplitArray32 supportPointIndices = new SplitArray32();
        int nrOfPoints = 0;
        int lastPointNr = -1;
        DataInputStream dis = builder.getInputStream();
        long xOff = 0;
        long x = 0;
        long y = 0;
        {
            long prevX = Long.MIN_VALUE;

            try {
                for(int i=0; i<size; ++i) {
                    reporter.reportNextOrThrow();    
                    x = dis.readLong();
                    y = dis.readLong();
                    assert x >= minX && x <= maxX;
                    // Points whose x falls in the same window of width 2^(xLog+16) above minX
                    // share one segment. The first point of each new window becomes a support
                    // point, and the very first point always does because lastPointNr starts at
                    // -1.
                    int pointNr = (int)((x-minX) >>> (xLog+16));
                    if(pointNr>lastPointNr) {
                        lastPointNr = pointNr;
                        supportPoints.resize(nrOfPoints+1);
                        supportPointIndices.resize(nrOfPoints+1);
                        supportPoints.set(nrOfPoints,x);
                        supportPointIndices.set(nrOfPoints,i);
                        xOff = x;
                        ++nrOfPoints;
                    }
                    // x and xOff lie in the same window, so x - xOff is below 2^(xLog+16) and fits
                    // in 16 bits after the shift. The low xLog bits are dropped.
                    int xCompressed = (int)((x - xOff) >>> xLog);
                    int yCompressed = (int)((y - minY) >>> yLog);
                    assert xCompressed < (1<<16) && xCompressed >= 0;
                    assert yCompressed < (1<<16) && yCompressed >= 0;
                    assert prevX <= x;
                    prevX = x;
                    // Each point takes four bytes: the x offset, then y, each as a big-endian
                    // char.
                    dos.writeChar((char)xCompressed);
                    dos.writeChar((char)yCompressed);  
                }
                long[] supportPointArray = new long[nrOfPoints+1];
                for(int i=0; i<nrOfPoints; ++i) {
                    supportPointArray[i] = supportPoints.get(i);
                }
                // Sentinels end both tables: Long.MAX_VALUE-1 as the support x and size as the
                // start index. This lets readers always fetch entry supportingPointIndex+1, even
                // for the last real segment.
                supportPointArray[nrOfPoints] = Long.MAX_VALUE-1;
                supportPoints = null;
                int[] supportPointIndexArray = new int[nrOfPoints+1];
                for(int i=0; i<nrOfPoints; ++i) {
                    supportPointIndexArray[i] = supportPointIndices.get(i);
                }
                supportPointIndexArray[nrOfPoints] = size;
                supportPointIndices = null;
                // All support x values are written as longs, then all start indices as ints; the
                // offsets computed in the getters depend on this order.
                for(int i=0; i<=nrOfPoints; ++i) {
                    dos.writeLong(supportPointArray[i]);
                }
                for(int i=0; i<=nrOfPoints; ++i) {
                    dos.writeInt(supportPointIndexArray[i]);
                }
            } finally {
                // The output is closed even if reading the builder's stream or reporting progress
                // throws.
                dos.close();
            }
            this.nrOfSupportPoints = nrOfPoints+1;
        }
    }
    
    /**
     * Reads the header fields in the same order write() emits them; the packed regions are not
     * loaded until first use.
     */
    public Uint16BasedXYList(FileCollection fileCollection, BasicResourceReader reader, ProgressReporter reporter)
    throws IOException {
        reader.readVersion(VERSION);
        minX = reader.readInt64();
        maxX = reader.readInt64();
        minY = reader.readInt64();
        maxY = reader.readInt64();
        lastY = reader.readInt64();
        xLog = reader.readInt32();
        yLog = reader.readInt32();
        size = reader.readInt32();
        nrOfSupportPoints = reader.readInt32();
        this.fileIndex = reader.readInt32();
        this.assignFile(fileCollection, fileIndex, null, 0);
    }

    /**
     * Points the lazy getters at the given collection and file index.
     */
    public void assignFile(FileCollection fileCollection,
    int fileIndex, FileCollection fileCollection2, int fileIndex2) {
        this.fileIndex = fileIndex;
        this.fileCollection = fileCollection;
    }

    public long getMinX() {
        return minX;
    }

    public long getMaxX() {
        return maxX;
    }

    public long getMinY() {
        return minY;
    }

    public long getMaxY() {
        return maxY;
    }

    public long getLastY() {
        return lastY;
    }

    public int getSize() {
        return size;
    }

    /**
     * The support x values start right after the data region, which holds size points of four
     * bytes each. Synchronization ensures the view is requested only once.
     */
    private synchronized long[] getSupportingPoints() {
        if(supportingPointsArray == null) {
            supportingPointsArray = fileCollection.getLongArray(fileIndex, size*4, nrOfSupportPoints);
        }
        return supportingPointsArray.getContent();
    }
    
    /**
     * The start indices follow the support x values, at size*4 data bytes plus nrOfSupportPoints
     * longs of eight bytes each.
     */
    private synchronized int[] getSupportingPointIndices() {
        if(supportingPointIndicesArray == null) {
            supportingPointIndicesArray = fileCollection.getIntArray(fileIndex, 
            size*4+nrOfSupportPoints*8, nrOfSupportPoints);
        }
        return supportingPointIndicesArray.getContent();
    }
    
    /**
     * The data region starts at offset 0 with two chars per point: the x offset at 2*index and y
     * at 2*index+1.
     */
    private synchronized char[] getData() {
        if(dataArray == null) {
            dataArray = fileCollection.getCharArray(fileIndex, 0, size*2);
        }
        return dataArray.getContent();
    }

    /**
     * Returns the first point whose decoded x equals x, otherwise the last point whose decoded x
     * is below x; queries outside [minX, maxX] clamp to 0 or size-1. Example: decoded x values 10,
     * 20, 30 and a query of 25 return index 1.
     */
    public int getIndexOfX(long x) {
        if(x< minX) {
            return 0;
        } else if(x > maxX) {
            return size-1;
        }
        int pos = Arrays.binarySearch(getSupportingPoints(), x);
        if(pos >= 0) {
            return getSupportingPointIndices()[pos];
        }
        assert pos < -1;
        // binarySearch returned -(insertion point)-1, so this gives insertion point minus one.
        // Example: support x values 100, 500 and a query of 300 return -2, so pos becomes 0.
        pos = -pos-2;
        // Now we know that pos is the index of the last supporting point
        // which x is higher than.
        int index = getSupportingPointIndices()[pos];
        assert getX(index) < x;
        // We still don't know if there is a point at x, because only the supporting points are
        // uncompressed.
        // Note, that index <=supportingPointIndices[pos+1].
        XYListIterator it = getIterator(index, size-1);
        // The scan starts at the support point, whose x is below the query, and raises index by
        // one per point; the first decoded x at or above the query decides the result.
        while(it.next()) {
            if(it.x >=x) {
                assert index > 0;
                it.close();
                return ((it.x==x)?index:(index-1));
            }
            ++index;
        }
        it.close();
        // Reached when every decoded x from this segment on stays below the query, which
        // truncation of low bits can cause.
        return size-1;
    }

    public long getX(int index) {
        // Example: start indices 0, 5, 9 and sentinel 12 with index 7 make binarySearch return -3,
        // so segment 1 (start 5) supplies the base x.
        int supportingPointIndex = Arrays.binarySearch(getSupportingPointIndices(), index);
        if(supportingPointIndex < 0) {
            supportingPointIndex = Math.max(0, -supportingPointIndex-2);
        }
        char raw = getData()[index*2];
        return getSupportingPoints()[supportingPointIndex] + ((long)raw << xLog);         
    }

    public long getY(int index) {
        char raw = getData()[1+index*2];
        // The low yLog bits dropped in packing are lost, so the result can be up to 2^yLog - 1
        // below the y that was added.
        return minY + ((long)raw << yLog);
    }

    public boolean isEmphasized(int index) {
        // No emphasized points allowed
        return false;
    }

    public int getLowest(int index, final XLongPredicate predicate) {
        // Walks down while the predicate holds and returns the lowest index of that run, or
        // index+1 if it fails at index itself. Each step costs a binary search in getX.
        while(index >= 0 && predicate.applies(getX(index))) {
            --index;
        }
        return index+1;
    }

    public int getHighest(int index, XLongPredicate predicate) {
        // Mirror of getLowest: returns the highest index of the upward run, at most size-1, or
        // index-1 if the predicate fails at once.
        while(index < size && predicate.applies(getX(index))) {
            ++index;
        }
        return index-1;
    
    }

    public XYListIterator getIterator(int index, int to) {
        try {
            // Any IOException is rethrown wrapped in an unchecked exception.
            return new ListIterator(index, to);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    public Object getData(long x, long y) {
        return null;
    }

    /**
     * Walks points index through lastIndex in order. It keeps the current segment's base x and the
     * index where the next segment starts, so no step needs a binary search. Results go into the
     * inherited x and y fields.
     */
    class ListIterator extends XYListIterator {
        private int index;
        private int lastIndex;
        private int supportingPointIndex;
        private int nextSupportingPointIndex;
        private long xOff;
        private long[] supportingPoints;
        private int[] supportingPointIndices;
        private char[] data;
        
        public ListIterator(int index, int lastIndex)
        throws IOException {
            this.index = index;
            this.lastIndex = lastIndex;
            // For an empty range nothing is loaded, and next() returns false at once.
            if(index <= lastIndex) {
                supportingPoints = getSupportingPoints();
                supportingPointIndices = getSupportingPointIndices();
                data = Uint16BasedXYList.this.getData();
                int found = Arrays.binarySearch(supportingPointIndices, index);
                supportingPointIndex = (found<0)?(Math.max(0, -found-2)):found;
                // The sentinel start index (size) ensures entry supportingPointIndex+1 exists even
                // in the last segment.
                nextSupportingPointIndex = supportingPointIndices[supportingPointIndex+1];
                xOff = supportingPoints[supportingPointIndex];
            }
        }
        
        public boolean next() {
            if(index > lastIndex) {
                return false;
            }
            // Crossing into the next segment switches the base x before this point is decoded.
            if(index == nextSupportingPointIndex) {
                ++supportingPointIndex;
                nextSupportingPointIndex = supportingPointIndices[supportingPointIndex+1];
                xOff = supportingPoints[supportingPointIndex];
            }
            x = xOff + ((long)data[index*2] << xLog);
            y = minY + ((long)data[index*2+1] << yLog);
            ++index;
            return true;
        }
        
        /**
         * Drops only this iterator's references; the list keeps its own cached views.
         */
        public void close() {
            // TODO: Handle more cleanly
            supportingPoints = null;
            supportingPointIndices = null;
            data = null;
        }
    }

    /**
     * Writes only the header; the packed regions stay in the file at fileIndex. The field order
     * must match the reading constructor.
     */
    public void write(BasicResourceWriter writer, ProgressReporter reporter)
    throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt64(minX);
        writer.writeInt64(maxX);
        writer.writeInt64(minY);
        writer.writeInt64(maxY);
        writer.writeInt64(lastY);
        writer.writeInt32(xLog);
        writer.writeInt32(yLog);
        writer.writeInt32(size);
        writer.writeInt32(nrOfSupportPoints);
        writer.writeInt32(fileIndex);
    }
        
    /**
     * Returns the smallest r with 2^r >= scale, or 0 for a scale of 1 or less. Example: a scale of
     * 5 steps through 1, 2 and 4, stops at 8, and returns 3.
     */
    static int getLogForScale(long scale) {
        int result = 0;
        while((1L << result) < scale) {
            result++;
        }
        return result;
    }
}
