package com.sap.jvm.impl.monitor.statistic.allocation;

import com.sap.jvm.impl.extensions.WithExtensionsNativeLib;
import com.sap.jvm.monitor.MonitoringPermission;
import com.sap.jvm.monitor.statistic.allocation.AllocationStatistic;

import java.util.HashMap;
import java.util.Map;

/**
 * <p> Tracks the allocations per tag. </p>
 * 
 * <p> Additionally, this class provides functions for reading the gathered statistics, 
 * as well as
 * enabling/disabling monitoring.</p>
 */
public final class AllocationStatisticTraceImpl extends WithExtensionsNativeLib
{
    
    // the raw array holds four values per tag; tags without entries are skipped
    private static Map<Short, AllocationStatistic> convert(long[] rawStatistics)
    {
        Map<Short, AllocationStatistic> statistics = new HashMap<Short, AllocationStatistic>();
        // The array is read in groups of four values, one group per tag. The tag is the group
        // number, so i = 8 gives tag 2. The length must be a multiple of four, or reading i+1 to
        // i+3 of the last group throws.
        for(int i = 0; i < rawStatistics.length; i += 4)
        {
            // A tag is skipped when the first value of its group is zero or negative. In that case
            // the map has no key for the tag, not a zero entry.
            if(rawStatistics[i] > 0)
            {
                AllocationStatistic statistic = new AllocationStatistic(rawStatistics[i], 
                        rawStatistics[i+1], rawStatistics[i+2], rawStatistics[i+3]);
                // The cast keeps only the low 16 bits of the group number, so tags are limited to
                // the range of short.
                statistics.put((short)(i/4), statistic);
            }
        }
        return statistics;
    }
    
    /**
     * Enables the allocation tracking.
     *
     * @return Returns whether monitoring could be set up successfully.
     * @throws SecurityException
     *      in case no {@link MonitoringPermission#EXECUTE_PERMISSION} is available
     */
    public static boolean start()
    {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        
        // The permission is checked before the native call, so a caller without it never reaches
        // the VM.
        return start0();
    }
    
    /**
     * Gets the gathered statistics.
     * 
     * @return Returns a map from tag to its statistic. Might be
     *          <code>null</code> in case of exceptions within the VM.
     * @throws SecurityException
     *      in case no {@link MonitoringPermission#READ_PERMISSION} is available
     */
    public static Map<Short, AllocationStatistic> get()
    {   
        long[] rawStatistics = getRaw();
        // The READ permission is checked inside getRaw. A null from the VM is passed through
        // instead of being converted.
        return rawStatistics == null ? null : convert(rawStatistics);
    }
    
    /**
     * <p> Gets the gathered statistics. </p>
     * 
     * <p> The array will contain four values for each tag.</p>
     * 
     * @return Returns an array containing the values for each tag. Might be
     *          <code>null</code> in case of exceptions within the VM.
     * @throws SecurityException
     *      in case no {@link MonitoringPermission#READ_PERMISSION} is available
     */
    public static long[] getRaw()
    {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        
        return get0();
    }
    
    /**
     * Gets the current statistics without forcing a gc.
     *
     * @return the read statistics in the same form as in {@link #get()}. Might be
     *          <code>null</code> in case of exceptions within the VM.
     * @throws SecurityException
     *      in case no {@link MonitoringPermission#READ_PERMISSION} is available
     */
    public static Map<Short, AllocationStatistic> getWithoutGC()
    {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        
        // The conversion matches get(), but the values come from a native read that does not force
        // a gc.
        long[] rawStatistics = getWithoutGC0();
        return rawStatistics == null ? null : convert(rawStatistics);
    }
    
    /**
     * Provides the tags for the provided set of objects.
     * 
     * @param trackedObjects objects whose tags are requested
     * 
     * @return An array of tags, null if no objects were given or the tags could not
     *         be determined
     * 
     * @throws SecurityException in case no {@link MonitoringPermission#READ_PERMISSION} is
     *     available
     */
    public static short[] getTagsForObjects(Object[] trackedObjects)
    {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        
        // Null input returns null without calling the VM. An empty array still goes to the native
        // call.
        if(trackedObjects == null)
        {
            return null;
        }
        
        // The native call fills this array, with tags[k] belonging to trackedObjects[k]. It is
        // returned only if that call reports success.
        short[] tags = new short[trackedObjects.length];
        
        return getTagsForObjects0(trackedObjects, tags) ? tags : null;
    }
    
    /**
     * Stops the current monitoring.
     * 
     * @return Returns a map from tag to its statistic. Might be
     *          <code>null</code> in case of exceptions within the VM.
     * @throws SecurityException
     *      in case no {@link MonitoringPermission#EXECUTE_PERMISSION} is available
     */
    public static Map<Short, AllocationStatistic> stop()
    {
        long[] rawStatistics = stopRaw();
        // The EXECUTE permission is checked inside stopRaw.
        return rawStatistics == null ? null : convert(rawStatistics);
    }
    
    /**
     * Stops the current monitoring.
     * 
     * @return Returns an array containing the values for each tag.
     *          Might be <code>null</code> in case of exceptions within the VM.
     * @throws SecurityException
     *      in case no {@link MonitoringPermission#EXECUTE_PERMISSION} is available
     */
    public static long[] stopRaw()
    {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        
        return stop0();
    }
    
    private native static boolean start0();
    private native static long[] get0();
    private native static long[] getWithoutGC0();
    private native static boolean getTagsForObjects0(Object[] trackedObjects, short[] tags);
    private native static long[] stop0();
}
