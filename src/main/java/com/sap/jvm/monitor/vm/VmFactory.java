package com.sap.jvm.monitor.vm;

import com.sap.jvm.APIFactory;
import com.sap.jvm.monitor.thread.Deadlock;

/**
 * Factory class for creating the VM and its components.
 */
public class VmFactory {

   /**
    * Resolved once at class initialization. VmInfo holds its own reference obtained from the same
    * APIFactory call.
    */
   private static VmFactoryInterface theVmFactory = APIFactory.getVmFactory();

   /** 
    * Interface for the VM factory implementation 
    */
   public interface VmFactoryInterface {

      /** See {@link VmFactory#getCurrentVm()} */
      public Vm getCurrentVm();

      /** See {@link VmFactory#getAllVms()} */ 
      public Vm[] getAllVms();
      
      /** See {@link VmFactory#decode(String)} */
      public Vm decodeVmHandle(String encodedVmHandle);
      
      /** See {@link Vm#encode()} */
      public String encodeVmHandle();
      
      /** See {@link Vm#getVmSnapshot()} */
      public ExtendedVmSnapshot getVmSnapshot();

      /** See {@link Vm#getMemoryInfo()} */
      public VmMemoryInfo getVmMemoryInfo();

      /** See {@link Vm#getTimeInfo()} */
      public VmTimeInfo getVmTimeInfo();

      /** See {@link Vm#getStateInfo()} */
      public VmStateInfo getVmStateInfo();

      /** See {@link Vm#getStartInfo()} */
      public VmStartInfo getVmStartInfo();

      /** See {@link Vm#getDebugInfo()} */
      public VmDebugInfo getVmDebugInfo();

      /** See {@link Vm#getProfilingInfo()} */
      public VmProfilingInfo getVmProfilingInfo();
      
      /** See {@link VmInfo#getAllThreadIds()} */
      public long[] getAllThreadIds();

      /** See {@link VmInfo#getThread(long)} */
      public Thread getThread(long threadId);
      
      /** See {@link VmInfo#getAllThreadSnapshot()} */
      public ThreadSnapshot[] getAllThreadSnapshots();

      /** See {@link VmInfo#getThreadSnapshot(Thread)} */
      public ThreadSnapshot getThreadSnapshot(Thread thread);
      
      /** See {@link VmInfo#getThreadSnapshot(long)} */
      public ThreadSnapshot getThreadSnapshot(long threadId);
      
      /** See {@link VmInfo#getThreadTimeInfo(Thread)} */
      public ThreadTimeInfo getThreadTimeInfo(Thread thread);
      
      /** See {@link VmInfo#getThreadTimeInfo(long)} */
      public ThreadTimeInfo getThreadTimeInfo(long threadId);
      
      /** See {@link VmInfo#getThreadMemoryInfo(Thread)} */
      public ThreadMemoryInfo getThreadMemoryInfo(Thread thread);
      
      /** See {@link VmInfo#getThreadMemoryInfo(long)} */
      public ThreadMemoryInfo getThreadMemoryInfo(long threadId);
      
      /** See {@link VmInfo#getThreadStateInfo(Thread)} */
      public ThreadStateInfo getThreadStateInfo(Thread thread);
      
      /** See {@link VmInfo#getThreadStateInfo(long)} */
      public ThreadStateInfo getThreadStateInfo(long threadId);
      
      /** See {@link VmInfo#getThreadAppInfo(Thread)} */
      public ThreadAppInfo getThreadAppInfo(Thread thread);
      
      /** See {@link VmInfo#getThreadAppInfo(long)} */
      public ThreadAppInfo getThreadAppInfo(long threadId);
      
      /** See {@link VmInfo#getThreadIoInfo(Thread)} */
      public ThreadIoInfo getThreadIoInfo(Thread thread);

      /** See {@link VmInfo#getThreadIoInfo(long)} */
      public ThreadIoInfo getThreadIoInfo(long threadId);
      
      /** See {@link VmInfo#getCurrentThreadNetworkTraffic()} */
      public long[] getCurrentThreadNetworkTraffic();
      
      /** See {@link VmInfo#resetThreadStackDumpCounters()} */
      public void resetThreadStackDumpCounters();
      
      /** See {@link VmInfo#getThreadTag()} */
      public short getThreadTag();
      
      /** See {@link VmInfo#getThreadTag(Thread)} */
      public short getThreadTag(Thread thread);

      /** See {@link VmInfo#getThreadTag(long)} */
      public short getThreadTag(long threadId);
      
      /** See {@link VmInfo#setThreadTag(short)} */
      public void setThreadTag(short tag);
      
      /** See {@link VmInfo#setThreadTag(Thread, short)} */
      public void setThreadTag(Thread thread, short tag);
      
      /** See {@link VmInfo#setThreadTag(long, short)} */
      public void setThreadTag(long threadId, short tag);
      
      /** See {@link VmInfo#findDeadlocks()} */
      public Deadlock[] findDeadlocks();
      
      /** See {@link VmInfo#getMonitorInfo()} */
      public MonitorInfo[] getMonitorInfo();
   }
   
	/**
	 * Returns the local VM, where the current thread runs in.
	 * 
	 * @return the local VM. 
	 */
	public static Vm getCurrentVm() {
        // All three static methods delegate directly. Null results or exceptions come only from
        // the implementation.
        return theVmFactory.getCurrentVm();
    }
	
	/**
	 * Returns all VMs in the current JVM.
	 * 
	 * @return an array of VMs.
	 */
	public static Vm[] getAllVms() {
	   // Returns every VM in this JVM, not just the one running the calling thread.
	   return theVmFactory.getAllVms();
	}
	
	/**
	 * Returns the VM from the passed encoding.
	 *  
	 * @param encodedVmHandle the string containing the information from which the VM can be created.
	 * @return the Vm created from this string.
	 */
	public static Vm decode(String encodedVmHandle) {
	   // The inverse of Vm.encode. The string is passed to the implementation unchecked, so a
	   // malformed or stale handle is handled there.
	   return theVmFactory.decodeVmHandle(encodedVmHandle);
	}
}
