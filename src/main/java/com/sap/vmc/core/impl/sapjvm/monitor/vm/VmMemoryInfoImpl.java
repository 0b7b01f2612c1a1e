/*
 * Decodes a fixed-layout block of memory figures from a DataInputStream and serves them through
 * VmMemoryInfo getters. The constructor reads eleven longs, copies the shared figures into the
 * shared-data fields, then discards seventeen more. On success it therefore consumes 28 longs (224
 * bytes) and leaves the stream at the next record. VmSnapshotImpl relies on this when it passes
 * the same stream on to VmTimeInfoImpl. Figures absent from the block are reported as zero, such
 * as GC counts and misc or shared class, code and misc memory.
 */
package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.vmc.core.monitor.vm.VmMemoryInfo;

import java.io.DataInputStream;
import java.io.IOException;

@Deprecated
public class VmMemoryInfoImpl implements VmMemoryInfo {

   
	/**
	 * These eight figures are fixed at zero because nothing in the stream is mapped to them; their
	 * getters return 0.
	 */
	private final long miscMemoryConsumption = 0L;
	private final long miscMemoryAllocation = 0L;     
	private final long sharedClassMemoryConsumption = 0L;
	private final long sharedClassMemoryAllocation	= 0L;     
	private final long sharedCodeMemoryConsumption	= 0L;
	private final long sharedCodeMemoryAllocation	= 0L;     
	private final long sharedMiscMemoryConsumption  = 0L;
	private final long sharedMiscMemoryAllocation   = 0L;   
    
	private final long memoryConsumption;
	private final long memoryAllocation;
  
	private final long javaHeapMemoryConsumption;
	private final long javaHeapMemoryAllocation;
  
	private final long classMemoryConsumption;
	private final long classMemoryAllocation;
  
	private final long codeMemoryConsumption;
	private final long codeMemoryAllocation;

	private final long sharedPoolSize;
	private final long sharedMemoryConsumption;
	private final long sharedMemoryAllocation;

	//these two implicitly double entry to have consistent information.
	private final long sharedDataMemoryConsumption;
	private final long sharedDataMemoryAllocation;
  
	/**
	 * The read order differs from the field declaration order. The four consumption values (total,
	 * heap, class, code) come first, then the four allocation values in the same sequence, then
	 * pool size, shared consumption and shared allocation. Reordering these reads would put values
	 * into the wrong fields.
	 */
	public VmMemoryInfoImpl (DataInputStream stream) throws IOException {
    	memoryConsumption           = stream.readLong();
    	javaHeapMemoryConsumption   = stream.readLong();
		classMemoryConsumption      = stream.readLong();
    	codeMemoryConsumption       = stream.readLong();
    	memoryAllocation            = stream.readLong();
    	javaHeapMemoryAllocation    = stream.readLong();
    	classMemoryAllocation       = stream.readLong();
    	codeMemoryAllocation        = stream.readLong();
		sharedPoolSize              = stream.readLong();
		sharedMemoryConsumption     = stream.readLong();
		sharedDataMemoryConsumption = sharedMemoryConsumption;
		sharedMemoryAllocation      = stream.readLong();
		sharedDataMemoryAllocation  = sharedMemoryAllocation;
		// skip the remaining entries, they are not used
		for (int i=0; i<17; i++) {
			// The seventeen skipped longs are 136 bytes. The count must match the layout, or a
			// following decoder on the same stream starts at the wrong offset.
			stream.readLong();
		}
		 
  }
 
  
  // interface methods

  /* (non-Javadoc)
   * @see com.sap.vmc.core.monitor.vm.VmMemoryInfo#getGcCpuTime()
   */
  public long getGcCpuTime() {
    // GC time, count and page-fault figures are not part of the decoded block and are always 0.
    return 0;
  }


  /* (non-Javadoc)
   * @see com.sap.vmc.core.monitor.vm.VmMemoryInfo#getGcNr()
   */
  public long getGcNr() {
    return 0;
  }


  /* (non-Javadoc)
   * @see com.sap.vmc.core.monitor.vm.VmMemoryInfo#getGcPageFaults()
   */
  public long getGcPageFaults() {
    return 0;
  }


  /* (non-Javadoc)
   * @see com.sap.vmc.core.monitor.vm.VmMemoryInfo#getJavaHeapMemoryAllocation()
   */
  public long getJavaHeapMemoryAllocation() {
    return javaHeapMemoryAllocation;
  }


  /* (non-Javadoc)
   * @see com.sap.vmc.core.monitor.vm.VmMemoryInfo#getJavaHeapMemoryConsumption()
   */
  public long getJavaHeapMemoryConsumption() {
    return javaHeapMemoryConsumption;
  }

 
  /* (non-Javadoc)
   * @see com.sap.vmc.core.monitor.vm.VmMemoryInfo#getMemoryAllocation()
   */
  public long getMemoryAllocation() {
    return memoryAllocation;
  }

  
  /* (non-Javadoc)
   * @see com.sap.vmc.core.monitor.vm.VmMemoryInfo#getMemoryConsumption()
   */
  public long getMemoryConsumption() {
    return memoryConsumption;
  }

 
  /* (non-Javadoc)
   * @see com.sap.vmc.core.monitor.vm.VmMemoryInfo#getClassesMemoryAllocation()
   */
  public long getClassesMemoryAllocation() {
    return classMemoryAllocation;
  }

  
  /* (non-Javadoc)
   * @see com.sap.vmc.core.monitor.vm.VmMemoryInfo#getClassesMemoryConsumption()
   */
  public long getClassesMemoryConsumption() {
    return classMemoryConsumption;
  }

  
  /* (non-Javadoc)
   * @see com.sap.vmc.core.monitor.vm.VmMemoryInfo#getCodeMemoryAllocation()
   */
  public long getCodeMemoryAllocation() {
    return codeMemoryAllocation;
  }

 
  /* (non-Javadoc)
   * @see com.sap.vmc.core.monitor.vm.VmMemoryInfo#getCodeMemoryConsumption()
   */
  public long getCodeMemoryConsumption() {
    return codeMemoryConsumption;
  }

 
  /* (non-Javadoc)
   * @see com.sap.vmc.core.monitor.vm.VmMemoryInfo#getMiscMemoryAllocation()
   */
  public long getMiscMemoryAllocation() {
    return miscMemoryAllocation;
  }

  
  /* (non-Javadoc)
   * @see com.sap.vmc.core.monitor.vm.VmMemoryInfo#getMiscMemoryConsumption()
   */
  public long getMiscMemoryConsumption() {
    return miscMemoryConsumption;
  }

	/**
	 * The old-generation fill counters and the full GC count are also fixed at 0.
	 */
	public long getOldGenFilled50Counter() {
		return 0;
	}

	public long getOldGenFilled75Counter() {
		return 0;
	}

	public long getOldGenFilled90Counter() {
		return 0;
	}

	public long getFullGcNr() {
		return 0;
	}

	public long getSharedClassesMemoryAllocation() {
		return sharedClassMemoryAllocation;
	}

	public long getSharedClassesMemoryConsumption() {
		return sharedClassMemoryConsumption;
	}

	public long getSharedCodeMemoryAllocation() {
		return sharedCodeMemoryAllocation;
	}

	public long getSharedCodeMemoryConsumption() {
		return sharedCodeMemoryConsumption;
	}

	/**
	 * The constructor copies the shared values into these fields, so the shared-data getters
	 * return the same numbers as getSharedMemoryAllocation and getSharedMemoryConsumption.
	 */
	public long getSharedDataMemoryAllocation() {
		return sharedDataMemoryAllocation;
	}

	public long getSharedDataMemoryConsumption() {
		return sharedDataMemoryConsumption;
	}

	public long getSharedMemoryAllocation() {
		return sharedMemoryAllocation;
	}

	public long getSharedMemoryConsumption() {
		return sharedMemoryConsumption;
	}

	public long getSharedMiscMemoryAllocation() {
		return sharedMiscMemoryAllocation;
	}

	public long getSharedMiscMemoryConsumption() {
		return sharedMiscMemoryConsumption;
	}

	public long getSharedPoolSize() {
		return sharedPoolSize;
	}

}
