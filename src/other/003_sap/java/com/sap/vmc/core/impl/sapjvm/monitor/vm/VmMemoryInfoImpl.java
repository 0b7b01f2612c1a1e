/*
 * Holds one VM's memory counters: a consumption and an allocation value each for the whole VM, the
 * Java heap, classes, code and miscellaneous use, then a shared pool size and shared consumption
 * and allocation values for the total, classes, code, data and miscellaneous use. The values are
 * read once in a constructor, from either a DiagBufReader node or a plain DataInputStream, and the
 * getters only return them. Both constructors read the same sequence of 27 longs (10 VM values, 11
 * shared values, 6 discarded), so the layout is 216 bytes. Counters this source does not supply
 * return 0.
 */
package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.vmc.core.monitor.vm.VmMemoryInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.DataInputStream;
import java.io.IOException;

@Deprecated
public class VmMemoryInfoImpl implements VmMemoryInfo {
	
	/**
	 * The field order differs from the read order: the constructors read every consumption value
	 * before the matching allocation values, so the read sequence, not this list, defines the
	 * layout.
	 */
	private final long				memoryConsumption;
	private final long				memoryAllocation;
	private final long				javaHeapMemoryConsumption;
	private final long				javaHeapMemoryAllocation;
	private final long				classMemoryConsumption;
	private final long				classMemoryAllocation;
	private final long				codeMemoryConsumption;
	private final long				codeMemoryAllocation;
	private final long				miscMemoryConsumption;
	private final long				miscMemoryAllocation;
	
	private final long				sharedPoolSize;
	private final long				sharedMemoryConsumption;
	private final long				sharedMemoryAllocation;
	private final long				sharedClassMemoryConsumption;
	private final long				sharedClassMemoryAllocation;
	private final long				sharedCodeMemoryConsumption;
	private final long				sharedCodeMemoryAllocation;
	private final long				sharedDataMemoryConsumption;
	private final long				sharedDataMemoryAllocation;
	private final long				sharedMiscMemoryConsumption;
	private final long				sharedMiscMemoryAllocation;
	
	/**
	 * Package-private reader form: the 27 longs must sit between readNodeStart and readNodeEnd of
	 * a node named VmMemoryInfo, and adding or removing one read shifts every later value.
	 */
	VmMemoryInfoImpl(final DiagBufReader reader) throws IOException {
		reader.readNodeStart("VmMemoryInfo");
		memoryConsumption = reader.readLong();
		javaHeapMemoryConsumption = reader.readLong();
		classMemoryConsumption = reader.readLong();
		codeMemoryConsumption = reader.readLong();
		miscMemoryConsumption = reader.readLong();
		memoryAllocation = reader.readLong();
		javaHeapMemoryAllocation = reader.readLong();
		classMemoryAllocation = reader.readLong();
		codeMemoryAllocation = reader.readLong();
		miscMemoryAllocation = reader.readLong();
		
		// The shared block follows the same pattern: pool size, then five consumption values, then
		// five allocation values.
		sharedPoolSize = reader.readLong();
		sharedMemoryConsumption = reader.readLong();
		sharedClassMemoryConsumption = reader.readLong();
		sharedCodeMemoryConsumption = reader.readLong();
		sharedDataMemoryConsumption = reader.readLong();
		sharedMiscMemoryConsumption = reader.readLong();
		sharedMemoryAllocation = reader.readLong();
		sharedClassMemoryAllocation = reader.readLong();
		sharedCodeMemoryAllocation = reader.readLong();
		sharedDataMemoryAllocation = reader.readLong();
		sharedMiscMemoryAllocation = reader.readLong();
		
		/* remaining values are read and discarded */
		reader.readLong();
		// All six trailing longs must be consumed so the reader ends at the node end and the next
		// part of an enclosing snapshot starts at the right position.
		reader.readLong();
		reader.readLong();
		reader.readLong();
		reader.readLong();
		reader.readLong();
		
		reader.readNodeEnd("VmMemoryInfo");
	}

	/**
	 * Stream form has no node markers; DataInputStream reads big-endian longs, and fewer than 216
	 * remaining bytes makes readLong throw EOFException, which the caller receives.
	 */
	public VmMemoryInfoImpl(final DataInputStream stream) throws IOException {
		memoryConsumption  			 = stream.readLong();
		javaHeapMemoryConsumption 	 = stream.readLong();
		classMemoryConsumption  	 = stream.readLong();
		codeMemoryConsumption 		 = stream.readLong();
		miscMemoryConsumption 		 = stream.readLong();
		memoryAllocation 	   		 = stream.readLong();
		javaHeapMemoryAllocation 	 = stream.readLong();
		classMemoryAllocation 		 = stream.readLong();
		codeMemoryAllocation 	   	 = stream.readLong();
		miscMemoryAllocation 		 = stream.readLong();
		sharedPoolSize 				 = stream.readLong();
		sharedMemoryConsumption 	 = stream.readLong();
		sharedClassMemoryConsumption = stream.readLong();
		sharedCodeMemoryConsumption  = stream.readLong();
		sharedDataMemoryConsumption  = stream.readLong();
		sharedMiscMemoryConsumption  = stream.readLong();
		sharedMemoryAllocation 		 = stream.readLong();
		sharedClassMemoryAllocation  = stream.readLong();
		sharedCodeMemoryAllocation   = stream.readLong();
		sharedDataMemoryAllocation   = stream.readLong();
		sharedMiscMemoryAllocation   = stream.readLong();
		
		/* remaining values are read and discarded */
		stream.readLong();
		// Skipping these six values leaves the stream after exactly 216 bytes, where
		// VmSnapshotImpl starts reading time info.
		stream.readLong();
		stream.readLong();
		stream.readLong();
		stream.readLong();
		stream.readLong();		
	}

	/**
	 * Each getter returns the value exactly as read, with no unit conversion or derived totals.
	 */
	public long getMemoryConsumption() {
		return memoryConsumption;
	}

	public long getMemoryAllocation() {
		return memoryAllocation;
	}
	
	public long getJavaHeapMemoryConsumption() {
		return javaHeapMemoryConsumption;
	}

	public long getJavaHeapMemoryAllocation() {
		return javaHeapMemoryAllocation;
	}
	
	public long getClassesMemoryConsumption() {
		return classMemoryConsumption;
	}

	public long getClassesMemoryAllocation() {
		return classMemoryAllocation;
	}
	
	public long getCodeMemoryConsumption() {
		return codeMemoryConsumption;
	}

	public long getCodeMemoryAllocation() {
		return codeMemoryAllocation;
	}
	
	public long getMiscMemoryConsumption() {
		return miscMemoryConsumption;
	}

	public long getMiscMemoryAllocation() {
		return miscMemoryAllocation;
	}
	
	public long getSharedPoolSize() {
		return sharedPoolSize;
	}
	
	public long getSharedMemoryConsumption() {
		return sharedMemoryConsumption;
	}
	
	public long getSharedMemoryAllocation() {
		return sharedMemoryAllocation;
	}
	
	public long getSharedClassesMemoryConsumption() {
		return sharedClassMemoryConsumption;
	}
		
	public long getSharedClassesMemoryAllocation() {
		return sharedClassMemoryAllocation;
	}
	
	public long getSharedCodeMemoryConsumption() {
		return sharedCodeMemoryConsumption;
	}
			
	public long getSharedCodeMemoryAllocation() {
		return sharedCodeMemoryAllocation;
	}
	
	public long getSharedDataMemoryConsumption() {
		return sharedDataMemoryConsumption;
	}
		
	public long getSharedDataMemoryAllocation() {
		return sharedDataMemoryAllocation;
	}	
	
	public long getSharedMiscMemoryConsumption() {
		return sharedMiscMemoryConsumption;
	}
		
	public long getSharedMiscMemoryAllocation() {
		return sharedMiscMemoryAllocation;
	}	
	
	/**
	 * Not available here; always 0.
	 */
	public long getOldGenFilled50Counter() {
		return 0;
	}
	/**
	 * Not available here; always 0.
	 */
	public long getOldGenFilled75Counter() {
		return 0;
	}
	/**
	 * Not available here; always 0.
	 */
	public long getOldGenFilled90Counter() {
		return 0;
	}
	/**
	 * Not available here; always 0.
	 */
	public long getGcCpuTime() {
		return 0;
	}
	/**
	 * Not available here; always 0.
	 */
	public long getGcPageFaults() {
		return 0;
	}
	/**
	 * Not available here; always 0.
	 */
	public long getGcNr() {
		return 0;
	}
	/**
	 * Not available here; always 0.
	 */
	public long getFullGcNr() {
		return 0;
	}
}
