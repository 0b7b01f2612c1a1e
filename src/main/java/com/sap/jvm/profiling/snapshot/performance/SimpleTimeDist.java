/*
 * Holds an immutable eleven-part time distribution, one long per category: the interpreter,
 * inlined and compiled times, the tier1 inlined and compiled times, the native variant of each,
 * and an "other" time. Values come from explicit arguments, from another TimeDist via its getters,
 * or from a ResourceReader stream that write produces. getSum and getTotalTime derive new values
 * from the fields and never change this instance. compareTo orders instances field by field. The
 * reading constructor and write must keep the same field order and version.
 */
package com.sap.jvm.profiling.snapshot.performance;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class SimpleTimeDist implements TimeDist {
    
    /**
     * All-zero distribution; adding it with getSum gives a distribution with the same values, so
     * it serves as a starting value when summing.
     */
    public static final SimpleTimeDist EMPTY = new SimpleTimeDist(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

    /**
     * Written first by write and checked first by the reading constructor; both must be changed
     * together if the stream layout changes.
     */
    private static final int VERSION = 1; 
            
    private final long interpreterTime;
    private final long nativeInterpreterTime;
    private final long inlinedTime;
    private final long nativeInlinedTime;
    private final long compiledTime;
    private final long nativeCompiledTime;
	private final long inlinedTier1Time;
	private final long nativeInlinedTier1Time;
	private final long compiledTier1Time;
	private final long nativeCompiledTier1Time;

    private final long otherTime;
    
    /**
     * Snapshots any TimeDist implementation by reading each getter once, in the same argument
     * order as the long-valued constructor.
     */
    public SimpleTimeDist(TimeDist toCopy) {
        this(toCopy.getInterpreterTime(), toCopy.getNativeInterpreterTime(), toCopy.getInlinedTime(),
                        toCopy.getNativeInlinedTime(), toCopy.getCompiledTime(), toCopy.getNativeCompiledTime(),
						toCopy.getInlinedTier1Time(), toCopy.getNativeInlinedTier1Time(),
						toCopy.getCompiledTier1Time(), toCopy.getNativeCompiledTier1Time(),
						toCopy.getOtherTime());
    }
    
    /**
     * All eleven arguments are longs, so swapped arguments compile silently; the order matches the
     * TimeDist getters, and no value is checked for sign or range.
     */
    public SimpleTimeDist(long interpreterTime, long nativeInterpreterTime, long inlinedTime, long nativeInlinedTime, long compiledTime, 
					long nativeCompiledTime, long inlinedTier1Time, long nativeInlinedTier1Time, long compiledTier1Time, 
					long nativeCompiledTier1Time, long otherTime) {
        this.interpreterTime = interpreterTime;
        this.nativeInterpreterTime = nativeInterpreterTime;
        this.inlinedTime = inlinedTime;
        this.nativeInlinedTime = nativeInlinedTime;
        this.compiledTime = compiledTime;
        this.nativeCompiledTime = nativeCompiledTime;
		this.inlinedTier1Time = inlinedTier1Time;
		this.nativeInlinedTier1Time = nativeInlinedTier1Time;
		this.compiledTier1Time = compiledTier1Time;
		this.nativeCompiledTier1Time = nativeCompiledTier1Time;
        this.otherTime = otherTime;
    }
    
    /**
     * Reads the version marker, passing VERSION for both arguments, and then eleven int64 values
     * in exactly the order write emits them. A short or broken stream surfaces as the IOException
     * from the reader.
     */
    public SimpleTimeDist(ResourceReader reader) throws IOException {
        reader.readVersion(VERSION, VERSION);
        this.interpreterTime = reader.readInt64();
        this.nativeInterpreterTime = reader.readInt64();
        this.inlinedTime = reader.readInt64();
        this.nativeInlinedTime = reader.readInt64();
        this.compiledTime = reader.readInt64();
        this.nativeCompiledTime = reader.readInt64();
		this.inlinedTier1Time = reader.readInt64();
		this.nativeInlinedTier1Time = reader.readInt64();
		this.compiledTier1Time = reader.readInt64();
		this.nativeCompiledTier1Time = reader.readInt64();
        this.otherTime = reader.readInt64();
    }

    @Override
    public long getInterpreterTime() {
        return interpreterTime;
    }
    
    @Override
    public long getNativeInterpreterTime() {
        return nativeInterpreterTime;
    }    
    
    @Override
    public long getInlinedTime() {
        return inlinedTime;
    }
    
    @Override
    public long getNativeInlinedTime() {
        return nativeInlinedTime;
    }
    
    @Override
    public long getCompiledTime() {
        return compiledTime;
    }
     
    @Override
    public long getNativeCompiledTime() {
        return nativeCompiledTime;
    }
    
	@Override
	public long getInlinedTier1Time() {
		return inlinedTier1Time;
	}

	@Override
	public long getNativeInlinedTier1Time() {
		return nativeInlinedTier1Time;
	}

	@Override
	public long getCompiledTier1Time() {
		return compiledTier1Time;
	}

	@Override
	public long getNativeCompiledTier1Time() {
		return nativeCompiledTier1Time;
	}

    @Override
    public long getOtherTime() {
        return otherTime;
    }
    
    /**
     * Adds all eleven categories, including otherTime. Long addition wraps on overflow without an
     * error, as Java arithmetic does.
     */
    @Override
    public long getTotalTime() {
        return interpreterTime + nativeInterpreterTime + inlinedTime + nativeInlinedTime
                + compiledTime + nativeCompiledTime + inlinedTier1Time + nativeInlinedTier1Time 
				+ compiledTier1Time + nativeCompiledTier1Time + otherTime;
    }
    
    /**
     * Adds the two distributions category by category into a new instance and leaves both operands
     * unchanged; for example, interpreter times 5 and 3 give 8. A null argument throws
     * NullPointerException on the first getter call.
     */
    @Override
    public SimpleTimeDist getSum(TimeDist toAdd) {
        return new SimpleTimeDist(interpreterTime + toAdd.getInterpreterTime(),
                        nativeInterpreterTime + toAdd.getNativeInterpreterTime(),
                        inlinedTime + toAdd.getInlinedTime(),
                        nativeInlinedTime + toAdd.getNativeInlinedTime(),
                        compiledTime + toAdd.getCompiledTime(),
                        nativeCompiledTime + toAdd.getNativeCompiledTime(),
						inlinedTier1Time + toAdd.getInlinedTier1Time(),
						nativeInlinedTier1Time + toAdd.getNativeInlinedTier1Time(),
						compiledTier1Time + toAdd.getCompiledTier1Time(),
						nativeCompiledTier1Time + toAdd.getNativeCompiledTier1Time(),
                        otherTime + toAdd.getOtherTime());
    }

    /**
     * Lexicographic order: the first category that differs decides, and later ones are not looked
     * at. The category order is interpreter, native interpreter, compiled, compiled tier1, native
     * compiled, native compiled tier1, other, inlined, inlined tier1, native inlined, native
     * inlined tier1. This is not the field order. Example: with equal interpreter times of 5 and
     * native interpreter times of 2 versus 3, the result is -1, whatever the remaining values are.
     * It returns 0 only if all eleven match.
     */
    public int compareTo(TimeDist other) {
        if(getInterpreterTime() < other.getInterpreterTime()) {
            return -1;
        }
        else if(getInterpreterTime() > other.getInterpreterTime()) {
            return 1;
        }
        if(getNativeInterpreterTime() < other.getNativeInterpreterTime()) {
            return -1;
        }
        else if(getNativeInterpreterTime() > other.getNativeInterpreterTime()) {
            return 1;
        }
        if(getCompiledTime() < other.getCompiledTime()) {
            return -1;
        }
        else if(getCompiledTime() > other.getCompiledTime()) {
            return 1;
        }
	    if(getCompiledTier1Time() < other.getCompiledTier1Time()) {
		    return -1;
	    }
	    else if(getCompiledTier1Time() > other.getCompiledTier1Time()) {
		    return 1;
	    }

        if(getNativeCompiledTime() < other.getNativeCompiledTime()) {
            return -1;
        }
        else if(getNativeCompiledTime() > other.getNativeCompiledTime()) {
            return 1;
        }
	    if(getNativeCompiledTier1Time() < other.getNativeCompiledTier1Time()) {
		    return -1;
	    }
	    else if(getNativeCompiledTier1Time() > other.getNativeCompiledTier1Time()) {
		    return 1;
	    }
        if(getOtherTime() < other.getOtherTime()) {
            return -1;
        }
        else if(getOtherTime() > other.getOtherTime()) {
            return 1;
        }
        if(getInlinedTime() < other.getInlinedTime()) {
            return -1;
        }
        else if(getInlinedTime() > other.getInlinedTime()) {
            return 1;
        }
	    if(getInlinedTier1Time() < other.getInlinedTier1Time()) {
		    return -1;
	    }
	    else if(getInlinedTier1Time() > other.getInlinedTier1Time()) {
		    return 1;
	    }

        if(getNativeInlinedTime() < other.getNativeInlinedTime()) {
            return -1;
        }
        else if(getNativeInlinedTime() > other.getNativeInlinedTime()) {
            return 1;
        }
	    if(getNativeInlinedTier1Time() < other.getNativeInlinedTier1Time()) {
		    return -1;
	    }
	    else if(getNativeInlinedTier1Time() > other.getNativeInlinedTier1Time()) {
		    return 1;
	    }

        return 0;
    }
    
    @Override
    public void write(ResourceWriter writer) throws IOException {
        // Emits the version marker, then the eleven values in field order. The reading constructor
        // expects this exact sequence.
        writer.writeVersion(VERSION);
        writer.writeInt64(interpreterTime);
        writer.writeInt64(nativeInterpreterTime);
        writer.writeInt64(inlinedTime);
        writer.writeInt64(nativeInlinedTime);
        writer.writeInt64(compiledTime);
        writer.writeInt64(nativeCompiledTime);
		writer.writeInt64(inlinedTier1Time);
		writer.writeInt64(nativeInlinedTier1Time);
		writer.writeInt64(compiledTier1Time);
		writer.writeInt64(nativeCompiledTier1Time);
        writer.writeInt64(otherTime);
    }
}
