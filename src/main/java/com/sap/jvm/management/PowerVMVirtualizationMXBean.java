package com.sap.jvm.management;

/**
 * This MXBean provides an interface for getting information about the current
 * AIX Virtualization environment the JVM runs in. This interface only
 * applies to AIX Power systems.
 *
 */
public interface PowerVMVirtualizationMXBean extends VirtualizationMXBean{
	
	/**
     * Returns the PowerVM version.
     *
     * @return the PowerVM version  <br>
     *         else it returns an empty string.
     */
    public String getVersion();

    /**
     * Returns the description of the PowerVM environment.
     *
     * @return the description of the PowerVM environment  <br>
     *         else it returns an empty string.
     */
    public String getDescription();
   
    /**
     * Returns the processor MHz of the PowerVM environment.
     *
     * @return the processor MHz of the PowerVM environment  <br>
     *         else it returns -1.
     */
    public int getProcessorMHz();
    
	/**
     * Returns the LPAR name.
     *
     * @return the LPAR name <br>
     *         else it returns an empty string.
     */
    public String getLParName();

    /**
     * Returns the LPAR type (shared / dedicated).
     *
     * @return the LPAR type (shared / dedicated) <br>
     *         else it returns an empty string.
     */
    public String getLParType();

    /**
     * Returns the shared processor mode (capped / uncapped).
     *
     * @return the LPAR mode <br>
     *         else it returns an empty string.
     */
    public String getLParMode();

    /**
     * Returns the SMT mode (on / off).
     *
     * @return the SMT mode <br>
     *         else it returns an empty string.
     */
    public String getLParSmt();

    /**
     * Returns the entitled processing capacity of the LPAR.
     *
     * @return the entitled processing capacity of the LPAR. <br>
     *         else it returns -1.
     */
    public float getLParEntitlement();

    /**
     * Returns the number of logical CPUs in the LPAR.
     *
     * @return the number of logical CPUs in the LPAR.<br>
     *         else it returns -1.
     */
    public int getLParLcpu();

     /**
     * Returns the number of threads used by the LPAR.
     *
     * @return the number of threads used by the LPAR. This number combined with the physical SMT mode defines the Ic.<br>
     *         else it returns -1.
     */
    public int getLParThreads();

    /**
     * Returns the number of virtual CPUs in the LPAR.
     *
     * @return the number of virtual CPUs in the LPAR. One virtual CPU has the capacity of 0,1 CPU.<br>
     *         else it returns -1.
     */
    public int getLParVcpu();

    /**
     * Returns the AMS type (on / off).
     *
     * @return the AMS type <br>
     *         else it returns an empty string.
     */
    public String getLParAms();

    /**
     * Returns the AME value (on / off).
     *
     * @return the AME value or an empty string.<br>
     */
    public String getLParAme();

    /**
     * Returns the power saving mode (-on / off-).
     *
     * @return the power saving mode or an empty string.<br>
     */
    public String getLParPowerSaving();

    /**
     * Returns the WPAR type (Local/Versioned/Mobile/Not started).
     *
     * @return the WPAR type (Local/Versioned/Mobile/Not started) <br>
     *         else it returns an empty string.
     */
    public String getWParType();

    /**
     * Returns the WPAR name.
     *
     * @return the WPAR name or an empty string.<br>
     *         else it returns an empty string.
     */
    public String getWParName();

    /**
     * Returns the WPAR ID.
     *
     * @return the WPAR ID or -1.<br>
     */
    public int getWParId();

    /**
     * Returns the taken cpu list.
     *
     * @return the taken cpu list or empty string.<br>
     *         else it returns an empty string.
     */
    public String getWParCpuRset();

    /**
     * Returns the exclusive cpu list.
     *
     * @return the exclusive cpu list or empty string.<br>
     *         else it returns an empty string.
     */
    public String getWParCpuXrset();

    /**
     * Returns the CPU Limits.
     *
     * @return the CPU Limits or empty string.<br>
     *         else it returns an empty string.
     */
    public String getWParCpuLimits();

    /**
     * Returns the Memory Limits.
     *
     * @return the Memory Limits or empty string.<br>
     *         else it returns an empty string.
     */
    public String getWParMemLimits();

    /**
     * Returns the CPU Limit.
     *
     * @return the CPU Limit or -1.<br>
     */
    public int getWParCpuLimit();

    /**
     * Returns the Memory Limit.
     *
     * @return the Memory Limit or -1.<br>
     */
    public int getWParMemLimit();

    /**
     * Returns the shared pool ID of the LPAR.
     *
     * @return the ID of the shared pool to which the LPAR belongs as hexadecimal number <br>
     *         else -1 is returned.
     */
    public int getSharedPoolId();

    /**
     * Returns the shared pool Virtual Processor Capacity Weight.
     *
     * @return the Unallocated Variable Processor Capacity Weight of the shared pool to which this LPAR belongs <br>
     *         else -1 is returned.
     */
    public int getSharedPoolVarProcCapacityWeight();

    /**
     * Returns the Physical CPUs of the shared pool to which this LPAR belongs.
     *
     * @return the Physical CPUs of the shared pool to which this LPAR belongs <br>
     *         else -1 is returned.
     */
    public int getSharedPoolPhysCpusPool();

    /**
     * Returns the Entitled Pool Capacity (EC) of the shared pool to which this LPAR belongs.
     *
     * @return the Entitled Pool Capacity of the shared pool to which this LPAR belongs<br>
     *         else -1 is returned.
     */
    public float getSharedPoolEntitledPoolCapacity();

    /**
     * Returns the desired memory (also called entitled memory) to be made available to the partition.
     *
     * @return the desired memory or -1
     * 		   else -1.is returned.
     */
    public long getAmeTrueMemoryBytes();    
    
    /**
     * Returns the amount of physical memory available in the shared pool.
     *
     * @return the amount of physical memory available in the shared pool.
     * 		   else -1.is returned.
     */
    public long getAmeExpandedMemoryBytes();

    /**
     * Returns the desired memory expansion factor.
     *
     * @return the desired memory expansion factor.
     * 		   else -1. is returned.
     */
    public float getAmeTargetMemexpFactr();

    /**
     * Returns the current memory expansion factor.
     *
     * @return the current memory expansion factor.
     * 		   else -1. is returned.
     */
    public float getAmeCurrentMemexpFactr();

    /**
     * Returns the amount of time spent compressing memory pages already paged out to AIX paging devices.
     *
     * @return the amount of time spent compressing memory pages already paged out to AIX paging devices.
     * 		   else -1.is returned.
     */
    public long getAmeCmcsTotalTime();    
    
}
