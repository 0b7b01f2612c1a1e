package com.sap.jvm.profiling.snapshot.mpt;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

/**
 * A pair of a CPU time and elapsed time.
 *
 */
public abstract class CpuAndElapsedTime implements Value<CpuAndElapsedTime> {

    /**
     * Used when either value needs more than 32 bits.
     */
    private static final class BigCpuAndElapsedTime extends CpuAndElapsedTime {
        
        private final long cpuTime;
        private final long elapsedTime;
        
        public BigCpuAndElapsedTime(long cpuTime, long elapsedTime) {
            this.cpuTime = cpuTime;
            this.elapsedTime = elapsedTime;
        }
        
        @Override
        public long getCpuTime() {
            return cpuTime;
        }
        
        @Override
        public long getElapsedTime() {
            return elapsedTime;
        }
    }
    
    /**
     * Used when both values fit into 32 unsigned bits, so each pair needs two ints instead of two
     * longs.
     */
    private static final class SmallCpuAndElapsedTime extends CpuAndElapsedTime {
        
        private final int cpuTime;
        private final int elapsedTime;
        
        public SmallCpuAndElapsedTime(long cpuTime, long elapsedTime) {
            // Adding Integer.MIN_VALUE maps the unsigned range 0..4294967295 onto the int range.
            // For example, 0 is stored as -2147483648 and 4294967295 as 2147483647.
            this.cpuTime = (int) (cpuTime + Integer.MIN_VALUE);
            this.elapsedTime = (int) (elapsedTime + Integer.MIN_VALUE);
            assert cpuTime == getCpuTime();
            assert elapsedTime == getElapsedTime();
        }
        
        @Override
        public long getCpuTime() {
            // Removes the offset in long arithmetic, so the stored -2147483648 yields 0 again
            // without int overflow.
            return cpuTime - (long) Integer.MIN_VALUE;
        }
        
        @Override
        public long getElapsedTime() {
            return elapsedTime - (long) Integer.MIN_VALUE;
        }
    }
    
    /** Constant empty CPU and elapsed time */
    public static final CpuAndElapsedTime EMPTY = CpuAndElapsedTime.create(0,0);
    
    /**
     * Written before every pair and checked by read. Change it together with the field order in
     * write and read.
     */
    private static final int VERSION = 0;


    /**
     * Factory method which creates a {@link CpuAndElapsedTime} for the given
     * CPU time and elapsed time.
     *
     * @param cpuTime the cpu time
     * @param elapsedTime the elapsed time
     * @return a {@link CpuAndElapsedTime} for the given
     * CPU time and elapsed time.
     */
    public static CpuAndElapsedTime create(long cpuTime, long elapsedTime) {
        assert cpuTime >= 0;
        assert elapsedTime >= 0;
        // Both values fit into 32 bits only if neither has a bit set above bit 31. OR-ing them
        // checks both in one test, and negative values always take the big form.
        if ((cpuTime|elapsedTime) >>> 32 == 0) {
            return new SmallCpuAndElapsedTime(cpuTime,elapsedTime);
        } else {
            return new BigCpuAndElapsedTime(cpuTime,elapsedTime);
        }
    }

    /**
     * Reads the pair from the given resource reader.
     *
     * @param reader the resource reader
     * @return the pair read from the given resource reader
     * @throws IOException if some I/O error happens
     */
    public static CpuAndElapsedTime read(ResourceReader reader) throws IOException {
        reader.readVersion(VERSION);
        // written as elapsed time first, then CPU time
        long elapsedTime = reader.readInt64();
        // create takes the CPU time first, so the value read second is passed first.
        return create(reader.readInt64(),elapsedTime);
    }

    /**
     * Gets the elapsed time.
     *
     * @return the elapsed time
     */
    public abstract long getElapsedTime();

    /**
     * Gets the CPU time.
     *
     * @return the CPU time
     */
    public abstract long getCpuTime();

    /**
     * Writes the object to the given resource writer.
     *
     * @param writer the resource writer. 
     * @throws IOException if an I/O error happens.
     */
    public final void write(ResourceWriter writer) throws IOException {
        // The order must match read: version, elapsed time, then CPU time.
        writer.writeVersion(VERSION);
        writer.writeInt64(getElapsedTime());
        writer.writeInt64(getCpuTime());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CpuAndElapsedTime getSum(CpuAndElapsedTime toAdd) {
        // The sum goes through create again, so two small pairs can add up to a big one. For
        // example, 3000000000 + 2000000000 exceeds 32 bits.
        return create(getCpuTime()+toAdd.getCpuTime(),getElapsedTime()+toAdd.getElapsedTime());
    }

    /**
     * Gets the sum of this object with an object with the corresponding values
     * described by the given arguments.
     *
     * @param cpuTimeToAdd the cpu time to add
     * @param elapsedTimeToAdd the elapsed time to add
     * @return the sum of this object with an object with the corresponding values
     * described by the given arguments
     */
    public CpuAndElapsedTime getSum(long cpuTimeToAdd, long elapsedTimeToAdd) {
        return create(getCpuTime()+cpuTimeToAdd,getElapsedTime()+elapsedTimeToAdd);
    }
}
