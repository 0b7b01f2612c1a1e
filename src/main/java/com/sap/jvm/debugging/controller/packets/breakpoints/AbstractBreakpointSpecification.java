package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.breakpoints.BreakpointLocation;
import com.sap.jvm.debugging.presentation.BreakpointSpecification;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base class for breakpoint specification implementations.
 */
public abstract class AbstractBreakpointSpecification implements BreakpointSpecification,Cloneable {
	
	/** A reusable empty thread list */
	protected static final long[] EMPTY_THREAD_LIST = new long[0];
	
	/** A reusable empty location list */
	protected static final BreakpointLocation[] EMPTY_LOCATIONS = new BreakpointLocation[0];
	
	//-- breakpoint attributes -----------------------------------------------------------------

	/** Mandatory breakpoint name - never null */
	private final String name;
	
	/** Optional breakpoint attribute */
	private boolean isEnabled = true;
	
	/** Optional breakpoint attribute */
	private boolean suspendsThread = true;
	

	/** Optional breakpoint attribute - -1 if there is no hit count */
	private int hitCount = -1;

	/** Optional breakpoint attribute - only meaningful if there is a condition */
	private boolean isBooleanCondition;

	/** Optional breakpoint attribute - null if and only if there is no condition */
	private String condition = null;
	
	/** Optional breakpoint attribute - 0 if there is no such thread */
	private long threadToBeIgnored = 0;
	
	/** Optional breakpoint attribute - never null, but an empty array */
	private long[] ignoredThreads = EMPTY_THREAD_LIST;

	/** Optional breakpoint attribute - never null, but an empty array */
	private BreakpointLocation[] ignoredLocations = EMPTY_LOCATIONS;

	/** Optional breakpoint attribute - never null, but an empty array */
	private BreakpointLocation[] includedLocations = EMPTY_LOCATIONS;

	
	//-- object lifecycle ----------------------------------------------------------------------

	/**
	 * Create a breakpoint specification with the specified name. 
	 * The name of a breakpoint denotes a unique identifier.
	 * @param name
	 */
	protected AbstractBreakpointSpecification(final String name) {
		// Name is not checked here, but hashCode, equals and writeMandatory all dereference it, so
		// callers must pass non-null.
		this.name = name;
	}
	
	/**
	 * Create a breakpoint specification the specified data input stream.
	 * 
	 * @param in the data input stream
	 * @throws IOException if an I/O error occurs
	 */
	protected AbstractBreakpointSpecification(final DataInputStream in) throws IOException {
		// Reads only the mandatory part, in writeMandatory order: name, enabled, suspend. The
		// other attributes stay at their field defaults unless a subclass then calls readOptional.
		this.name = in.readUTF();
		this.isEnabled = in.readBoolean();
		this.suspendsThread = in.readBoolean();
	}

	/**
	 * Reads the optional breakpoint attributes from specified data input stream.
	 * 
	 * @param in the data input stream
	 * @throws IOException if an I/O error occurs
	 */
	protected void readOptional(final DataInputStream in) throws IOException {
		// The order must mirror writeOptional exactly. It is: hit count; condition flag, then kind
		// and text; thread to ignore; then flag plus list for ignored threads, ignored locations
		// and included locations.
		this.hitCount = in.readInt();
		// A false flag leaves condition null, which means there is no condition.
		if(in.readBoolean()) {
			this.isBooleanCondition = in.readBoolean();
			this.condition = in.readUTF();
		}
		this.threadToBeIgnored = in.readLong();
		if(in.readBoolean()) {
			// The count comes from the stream, so the array starts at no more than 16 entries. It
			// doubles only as entries actually arrive, and a short stream ends in EOFException
			// before any large allocation. Example: count 40 grows 16, 32, 40.
			final int count = readLength(in);
			long[] threads = new long[Math.min(count, 16)];
			for(int i=0; i<count; i++) {
				if(i == threads.length) {
					// Growth is capped at count, so the final array length equals count exactly.
					// Long arithmetic keeps the doubling from overflowing int.
					threads = Arrays.copyOf(threads, (int) Math.min((long) count, threads.length * 2L));
				}
				threads[i] = in.readLong();
			}
			// A flag with count 0 stores a fresh empty array, not EMPTY_THREAD_LIST. Arrays.equals
			// and Arrays.hashCode treat both the same.
			this.ignoredThreads = threads;
		}
		if(in.readBoolean()) {
			this.ignoredLocations = readLocations(in);
		}
		if(in.readBoolean()) {
			this.includedLocations = readLocations(in);
		}
	}

	/** Reads a non-negative length from the specified data input stream */
	private static int readLength(final DataInputStream in) throws IOException {
		final int length = in.readInt();
		// A negative length is a stream format error, so it is reported as IOException.
		if(length < 0) {
			throw new IOException("Illegal length: " + length);
		}
		return length;
	}

	/** Reads a length-prefixed list of breakpoint locations from the specified data input stream */
	private static BreakpointLocation[] readLocations(final DataInputStream in) throws IOException {
		final int count = readLength(in);
		// The initial capacity is capped for the same reason as the thread list; the list grows
		// only as locations are actually read.
		final List<BreakpointLocation> locations = new ArrayList<BreakpointLocation>(Math.min(count, 16));
		for(int i=0; i<count; i++) {
			locations.add(new BreakpointLocation(in));
		}
		return locations.toArray(new BreakpointLocation[locations.size()]);
	}

	/**
	 * Writes the mandatory breakpoint attributes to the specified data output stream.
	 * 
	 * @param out the data output stream
	 * @throws IOException if an I/O error occurs
	 */
	protected void writeMandatory(final DataOutputStream out) throws IOException {
		// writeUTF throws UTFDataFormatException if the encoded name exceeds 65535 bytes.
		out.writeUTF(this.name);
		
		// optional attribute
		out.writeBoolean(this.isEnabled);
		
		// optional attribute
		out.writeBoolean(this.suspendsThread);
	}

	/**
	 * Writes the optional breakpoint attributes to the specified data output stream.
	 * 
	 * @param out the data output stream
	 * @throws IOException if an I/O error occurs
	 */
	protected void writeOptional(final DataOutputStream out) throws IOException {
		// The hit count is always written, including -1 for none; readOptional reads it
		// unconditionally.
		out.writeInt(this.hitCount);
		
		// optional attribute
		out.writeBoolean(this.hasCondition());
		// The presence flag just written tells the reader whether kind and text follow.
		if(this.hasCondition()) {
			out.writeBoolean(this.isBooleanCondition);
			out.writeUTF(this.condition);
		}
		
		// optional attribute
		out.writeLong(this.threadToBeIgnored);
		
		// optional attribute
		out.writeBoolean(this.ignoredThreads.length > 0);
		if(this.ignoredThreads.length > 0) {
			out.writeInt(this.ignoredThreads.length);
			for(int i=0; i<this.ignoredThreads.length; i++) {
				out.writeLong(this.ignoredThreads[i]);
			}
		}
		
		// optional attribute
		out.writeBoolean(this.ignoredLocations.length > 0);
		if(this.ignoredLocations.length > 0) {
			out.writeInt(this.ignoredLocations.length);
			for(int i=0; i<this.ignoredLocations.length; i++) {
				this.ignoredLocations[i].write(out);
			}
		}
		
		// optional attribute
		out.writeBoolean(this.includedLocations.length > 0);
		if(this.includedLocations.length > 0) {
			out.writeInt(this.includedLocations.length);
			for(int i=0; i<this.includedLocations.length; i++) {
				this.includedLocations[i].write(out);
			}
		}
	}

	
	//-- Printing to an output stream ----------------------------------------------------------
	
	/**
	 * {@inheritDoc}
	 */
	public void print(final PrintStream stream) {
		stream.println("        Breakpoint name           : " + this.name);
		stream.println("        Breakpoint type           : " + this.getType());
		stream.println("        Enabled                   : " + (this.isEnabled ? "yes" : "no"));
		// setHitCount only stores values above 1 or -1, but readOptional accepts any int, so this
		// prints "none" for anything 0 or below.
		stream.println("        Hit count                 : " + (this.hitCount > 0 ? this.hitCount : "none"));
		stream.println("        Boolean condition         : " + (this.isBooleanCondition() ? this.condition : "none"));
		stream.println("        Value change condition    : " + (this.isValueChangeCondition() ? this.condition : "none"));
		stream.println("        Suspend type              : " + (this.suspendsThread ? "thread" : "vm"));
		if(this.threadToBeIgnored != 0) {
			stream.println("        Thread to be ignored      : " + this.threadToBeIgnored);
		}
		for(int i=0; i<this.ignoredThreads.length; i++) {
			stream.println("        " + (i+1) + ". Ignored thread         : " + this.ignoredThreads[i]);
		}
		for(int i=0; i<this.ignoredLocations.length; i++) {
			stream.println("        " + (i+1) + ". Ignored location       : " + this.ignoredLocations[i]);
		}
		for(int i=0; i<this.includedLocations.length; i++) {
			stream.println("        " + (i+1) + ". Included location      : " + this.includedLocations[i]);
		}
	}

	
	//-- Access to reference data --------------------------------------------------------------
	
	/**
     * {@inheritDoc}
	 */
    public String getName() {
    	return this.name;
    }
	

	//-- Access to attributes ------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
	public boolean isEnabled() {
		return this.isEnabled;
	}

    /**
     * {@inheritDoc}
     */
	public BreakpointSpecification setEnabled(final boolean enabled) {
		// Setters never modify this instance; they return a changed shallow clone. Sharing arrays
		// with the clone is harmless, because arrays are never written after being stored and
		// getters hand out copies.
		final AbstractBreakpointSpecification clone = this.safeClone();
		clone.isEnabled = enabled;
		return clone;
	}

    /**
     * {@inheritDoc}
     */
	public boolean isSuspendThread() {
		return this.suspendsThread;
	}

    /**
     * {@inheritDoc}
     */
	public BreakpointSpecification setSuspendThread(final boolean suspendThread) {
		final AbstractBreakpointSpecification clone = this.safeClone();
		clone.suspendsThread = suspendThread;
		return clone;
	}

    /**
     * {@inheritDoc}
     */
	public int getHitCount() {
		return this.hitCount;
	}

    /**
     * {@inheritDoc}
     */
	public BreakpointSpecification setHitCount(final int hitCount) {
		final AbstractBreakpointSpecification clone = this.safeClone();
		// Values of 1 or less collapse to -1, meaning no hit count. For example, 1 gives -1 and 5
		// gives 5.
		clone.hitCount = hitCount > 1 ? hitCount : -1;
		return clone;
	}


	//-- Methods dealing with conditions -------------------------------------------------------
	
    /**
     * {@inheritDoc}
     */
	public boolean hasCondition() {
		return this.condition != null;
	}

    /**
     * {@inheritDoc}
     */
	public boolean isBooleanCondition() {
		return this.hasCondition() && this.isBooleanCondition;
	}

    /**
     * {@inheritDoc}
     */
	public boolean isValueChangeCondition() {
		return this.hasCondition() && !this.isBooleanCondition;
	}

    /**
     * {@inheritDoc}
     */
	public String getCondition() {
		return this.condition;
	}

    /**
     * {@inheritDoc}
     */
	public BreakpointSpecification setCondition(final String condition, final boolean isBoolean) {
		final AbstractBreakpointSpecification clone = this.safeClone();
		// A null condition clears the condition. isBoolean is still stored, but equals, hashCode,
		// print and createBreakpoint ignore it while condition is null.
		clone.isBooleanCondition = isBoolean;
		clone.condition = condition;
		return clone;
	}

	
	//-- Methods dealing with thread filters ---------------------------------------------------

    /**
     * {@inheritDoc}
     */
	public long getThreadToBeIgnored() {
		return this.threadToBeIgnored;
	}

    /**
     * {@inheritDoc}
     */
	public BreakpointSpecification setThreadToBeIgnored(final long threadId) {
		final AbstractBreakpointSpecification clone = this.safeClone();
		clone.threadToBeIgnored = threadId;
		return clone;
	}

    /**
     * {@inheritDoc}
     */
	public long [] getIgnoredThreads() {
		// A zero-length array cannot be modified, so the shared empty one is returned uncopied.
		return this.ignoredThreads.length > 0 ? this.ignoredThreads.clone() : this.ignoredThreads;
	}

    /**
     * {@inheritDoc}
     */	
	public BreakpointSpecification setIgnoredThreads(final long[] ignoredThreads) {
		final AbstractBreakpointSpecification clone = this.safeClone();
		// Null and empty both map to the shared constant to keep the field non-null. A non-empty
		// input is copied, so later changes by the caller do not leak in.
		if(ignoredThreads == null || ignoredThreads.length == 0) {
			clone.ignoredThreads = EMPTY_THREAD_LIST;
		} else {
			clone.ignoredThreads = ignoredThreads.clone();
		}
		return clone;
	}

	 
	//-- Methods dealing with location filterings ----------------------------------------------
	

    /**
     * {@inheritDoc}
     */
	public BreakpointLocation[] getIgnoredLocations() {
		return this.ignoredLocations.length > 0 ? this.ignoredLocations.clone() : this.ignoredLocations;
	}

    /**
     * {@inheritDoc}
     */
	public BreakpointSpecification setIgnoredLocations(final BreakpointLocation[] ignoredLocations) {
		final AbstractBreakpointSpecification clone = this.safeClone();
		if(ignoredLocations == null || ignoredLocations.length == 0) {
			clone.ignoredLocations = EMPTY_LOCATIONS;
		} else {
			clone.ignoredLocations = ignoredLocations.clone();
		}
		return clone;
	}

    /**
     * {@inheritDoc}
     */	
	public BreakpointLocation[] getIncludedLocations() {
		return this.includedLocations.length > 0 ? this.includedLocations.clone() : this.includedLocations;
	}

    /**
     * {@inheritDoc}
     */	
	public BreakpointSpecification setIncludedLocations(final BreakpointLocation[] includedLocations) {
		final AbstractBreakpointSpecification clone = this.safeClone();
		if(includedLocations == null || includedLocations.length == 0) {
			clone.includedLocations = EMPTY_LOCATIONS;
		} else {
			clone.includedLocations = includedLocations.clone();
		}
		return clone;
	}
	

	//-- Creating breakpoints ------------------------------------------------------------------
	
    /**
     * {@inheritDoc}
     */
	public final Breakpoint createBreakpoint(final Debugger debugger) {
		// The subclass builds the bare breakpoint; the common attributes are applied here
		// afterwards.
		final Breakpoint breakpoint = this.createBreakpointImpl(debugger);
		
		// The hit count is passed even when it is -1.
		breakpoint.setHitCount(this.hitCount);
		if(this.hasCondition()) {
			if(this.isBooleanCondition()) {
				breakpoint.setBooleanCondition(this.condition);
			} else {
				breakpoint.setValueChangeCondition(this.condition);
			}
		}
		if(this.ignoredThreads.length > 0) {
			// Getters pass copies, so the breakpoint never holds this specification's arrays.
			breakpoint.setIgnoredThreads(this.getIgnoredThreads());
		}
		if(this.ignoredLocations.length > 0) {
			breakpoint.setIgnoredLocations(this.getIgnoredLocations());
		}
		if(this.includedLocations.length > 0) {
			breakpoint.setIncludedLocations(this.getIncludedLocations());
		}
		breakpoint.setSuspendsThread(this.suspendsThread);
		breakpoint.setEnabled(this.isEnabled);
		
		return breakpoint;
	}

	
	//-- hashCode() and equals(...) methods ----------------------------------------------------
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.name.hashCode();
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (this.isEnabled ? 1231 : 1237);
		result = prime * result + (this.suspendsThread ? 1231 : 1237);
		result = prime * result + this.hitCount;
		result = prime * result + (this.condition == null ? 0 : this.condition.hashCode());
		// The condition kind contributes only when a condition exists, matching equals, which
		// ignores it otherwise.
		result = prime * result + (this.condition == null ? 0 : (this.isBooleanCondition ? 1231 : 1237));
		// Same fold as Long.hashCode.
		result = prime * result + (int) (this.threadToBeIgnored ^ (this.threadToBeIgnored >>> 32));
		result = prime * result + Arrays.hashCode(this.ignoredThreads);
		result = prime * result + Arrays.hashCode(this.ignoredLocations);
		result = prime * result + Arrays.hashCode(this.includedLocations);
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null || this.getClass() != obj.getClass()) {
			return false;
		} else {
			//compare attributes - name is mandatory and non-null
			AbstractBreakpointSpecification other = (AbstractBreakpointSpecification) obj;
			// The condition kind is compared only when both conditions are non-null and equal.
			if (this.condition == null) {
				if (other.condition != null) {
					return false;
				}
			} else if (!this.condition.equals(other.condition) ||this.isBooleanCondition != other.isBooleanCondition){
				return false;
			}
			
 			return this.name.equals(other.name) &&
 			       this.isEnabled == other.isEnabled &&
 			       this.suspendsThread == other.suspendsThread &&
 			       this.hitCount == other.hitCount &&
 			       this.threadToBeIgnored == other.threadToBeIgnored &&
 	 			   Arrays.equals(this.ignoredThreads, other.ignoredThreads) &&
 	 			   Arrays.equals(this.ignoredLocations, other.ignoredLocations) &&
 	 			   Arrays.equals(this.includedLocations, other.includedLocations);
		}
	}
	
	
	//-- Comparing ignoring default attributes -------------------------------------------------
	
    /**
     * {@inheritDoc}
     */
	public boolean equalNonDefaultAttributes(final BreakpointSpecification specification) {
		//equality of type is enough to ensure we can compare the non-default attributes
		if(specification == null || this.getClass() != specification.getClass()) {
			return false;
		} else {
			// Any two specifications of the same concrete class count as equal here, whatever
			// their attribute values.
			return true;
		}
	}


	//-- secret methods ------------------------------------------------------------------------
	
	/**
	 * Creates the concrete breakpoint for this specification subclass.
	 * All default attributes such as name, enable state, suspend thread
	 * type, hit count, boolean condition, location filters etc. need
	 * not to be considered.
	 * 
	 * @param debugger the debugger needed to create concrete breakpoint instance
	 * @return the concrete breakpoint, never null
	 */
	protected abstract Breakpoint createBreakpointImpl(final Debugger debugger);
	
	
	//-- Helper methods ------------------------------------------------------------------------
	
	/** Clones this instance safely and casts it to the abstract breakpoint specification type */
	private final AbstractBreakpointSpecification safeClone() {
		try {
			// This class implements Cloneable, so Object.clone never throws here, for any
			// subclass.
			return (AbstractBreakpointSpecification) this.clone();
		} catch(CloneNotSupportedException exception) {
			throw new RuntimeException(exception);
		}
	}
}
