package com.sap.jvm.profiling.memory.command;

import com.sap.jvm.profiling.core.ThreadFilter;

/**
 * Configuration class for the allocation trace. This class contains configuration attributes that are not implicitly
 * defined by the commands. The default values are:
 * 
 * <table>
 * <tr><td><b> { @link AllocationTraceType}           AllocationTraceType      </b></td>                <td> N/A                    </td></tr>
 * <tr><td>     maximum stack trace depth        </td>            <td> maximum                </td></tr>
 * <tr><td>     include line numbers             </td>                   <td> yes                     </td></tr>
 * <tr><td>     String class filter defaults **  </td>                <td>                              </td></tr>
 * <tr><td>     no packet reordering             </td>                   <td>                              </td></tr>
 * <tr><td>     no multi events                  </td>                   <td>                              </td></tr>
 * <tr><td>                                      </td>                <td>                              </td></tr>
 * 
 * </table>
 * 
 * These are default configuration parameters for the allocation trace if the respective configuration values are not
 * set, or errors occur.
 * 
 * @see com.sap.jvm.profiling.memory.command.EnableAllocationTraceCommand
 * @see AllocationTraceType
 * 
 */

public final class AllocationTraceConfiguration {

    private AllocationTraceType type;
    private int maxStackTraceSize;
    private boolean includeLineNrs;
    private String allocatedObjectClassFilter;
    private boolean allowPacketReordering;
    private boolean allowMultiEvents;
    private boolean hideStringResolving;
    private boolean hideFinalizerAllocation;
    private boolean hideStaticInitializers;
    private boolean hideClassLoading;
    private int minSize;
    private int maxSize;
    private int traceEveryNth;
    private int increaseCount;
    private ThreadFilter allocatedObjectThreadFilter;
    private boolean onlyTopPhysicalFrame;
    private boolean includeInlineCount;
    private boolean useBci;
    private boolean useNonZeroBci;
    private boolean supportJRuby;

    /**
     * Defaults listed in the class comment. increaseCount, includeInlineCount, useBci and
     * useNonZeroBci are left at 0 or false. type is stored as given, but hashCode calls
     * type.hashCode(), so it must be non-null before hashing.
     */
    public AllocationTraceConfiguration(AllocationTraceType type) {
        this.type = type;
        // -1 is the only negative value setMaxStackTraceSize accepts; the class comment lists the
        // default depth as maximum.
        this.maxStackTraceSize = -1;
        this.includeLineNrs = true;
        // Default pattern is "**", which differs from the "*" that setAllocatedObjectClassFilter
        // stores for null.
        this.allocatedObjectClassFilter = "**";
        this.allocatedObjectThreadFilter = new ThreadFilter();
        this.allowPacketReordering = false;
        this.allowMultiEvents = false;
        this.hideStringResolving = false;
        this.hideFinalizerAllocation = false;
        this.hideStaticInitializers = false;
        this.hideClassLoading = false;
        // Default bounds 32 and 65535; setMinSize and setMaxSize check neither sign nor that min
        // stays at or below max.
        this.minSize = 32;
        this.maxSize = 65535;
        // Default 0; setTraceEveryNth accepts any int.
        this.traceEveryNth = 0;
        this.onlyTopPhysicalFrame = false;
        this.supportJRuby = false;
    }

    /**
     * sets the allocation trace type
     */
    public void setType(final AllocationTraceType type) {
        this.type = type;
    }

    /**
     * 
     * returns the allocation trace type.
     * 
     * @return  the allocation trace type.
     */
    public AllocationTraceType getType() {
        return this.type;
    }

    /**
     * defines the maximum stack trace size.
     * 
     * @param size the maximum size of the stack trace
     */
    public void setMaxStackTraceSize(final int size) {
        // Accepts -1, 0 and any positive size; anything below -1 throws IllegalArgumentException.
        if (size < -1) {
            throw new IllegalArgumentException("Invalid size " + size);
        }
        this.maxStackTraceSize = size;
    }

    /**
     * returns the maximum Stack Trace size, which has been set.
     * 
     * @return the maximum stack trace size.
     */
    public int getMaxStackTraceSize() {
        return this.maxStackTraceSize;
    }

    /**
     * defines whether line numbers should be included in the stack information or not.
     * 
     * @param includeLineNrs
     */
    public void setIncludeLineNrs(final boolean includeLineNrs) {
        this.includeLineNrs = includeLineNrs;
    }

    /**
     * whether line numbers are provided in the stack trace information.
     * 
     * @return
     */
    public boolean isIncludingLineNrs() {
        return this.includeLineNrs;
    }

    /**
     * sets the filter for allocated objects.
     * 
     * @param filter the classname filter
     */
    public void setAllocatedObjectClassFilter(final String filter) {
        // Null becomes "*", so the field is never null; hasAllocatedObjectClassFilter, equals and
        // hashCode dereference it.
        this.allocatedObjectClassFilter = filter != null ? filter : "*";
    }

    /**
     * 
     * @return <code>true</code> if an objet class filter is set.
     */
    public boolean hasAllocatedObjectClassFilter() {
        // Empty string and "*" count as no filter; any other pattern, including the constructor
        // default "**", counts as set.
        return (this.allocatedObjectClassFilter.length() > 0) && !"*".equals(this.allocatedObjectClassFilter);
    }

    /**
     * 
     * @return the classname filter for the allocated objects.
     */
    public String getAllocatedObjectClassFilter() {
        return this.allocatedObjectClassFilter;
    }

    /**
     * Sets the {@link ThreadFilter} for the allocated objects.
     *  
     * @param filter the thread filter.
     */
    public void setAllocatedObjectThreadFilter(ThreadFilter filter) {
        // Null becomes a new ThreadFilter, so equals and hashCode can dereference the field.
        this.allocatedObjectThreadFilter = filter != null ? filter : new ThreadFilter();
    }

    /**
     * Returns the {@link ThreadFilter} for the allocated objects.
     *  
     * @return the thread filter.
     */
    public ThreadFilter getAllocatedObjectThreadFilter() {
        return this.allocatedObjectThreadFilter;
    }

    /**
     * defines whether packet reordering is allowed for allocation trace or not. Allocation trace events may be
     * reordered because the allocation trace is a very highly frequent event. A prerequesite for reordering is to avoid
     * transmission of object IDs to reduce the payload size of the Object IDs. (See AllocationWithObjectIDTrace)
     * 
     * @param allowPacketReordering
     */
    public void setAllowPacketReordering(final boolean allowPacketReordering) {
        this.allowPacketReordering = allowPacketReordering;
    }

    /**
     * 
     * @return
     * @see com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration#setAllowPacketReordering(boolean)
     */
    public boolean isAllowingPacketReordering() {
        return this.allowPacketReordering;
    }

    /**
     * defines whether multiple events for a single allocation may be created. This option allows more than one
     * allocation tracing events for an allocation as e.g. occurring in JRuby.
     * 
     * @param allowMultiEvents
     */
    public void setAllowMultiEvents(boolean allowMultiEvents) {
        this.allowMultiEvents = allowMultiEvents;
    }

    /**
     * 
     * @return
     * @see AllocationTraceConfiguration#setAllowMultiEvents(boolean)
     */
    public boolean isAllowingMultiEvents() {
        return this.allowMultiEvents;
    }

    /**
     * defines whether the allocations that arise due to String resolving shall be suppressed in the trace output.
     * 
     * @param hideStringResolving
     */
    public void setHideStringResolving(final boolean hideStringResolving) {
        this.hideStringResolving = hideStringResolving;
    }

    /**
     * 
     * @return true, if string resolving is supressed
     * @see AllocationTraceConfiguration#setHideStringResolving(boolean)
     */
    public boolean isHidingStringResolving() {
        return this.hideStringResolving;
    }

    /**
     * defines whether allocations of finalizer objects are suppressed or not.
     * 
     * @param hideFinalizerAllocation
     */
    public void setHideFinalizerAllocation(final boolean hideFinalizerAllocation) {
        this.hideFinalizerAllocation = hideFinalizerAllocation;
    }

    /**
     * 
     * @return
     * @see AllocationTraceConfiguration#setHideFinalizerAllocation(boolean)
     */
    public boolean isHidingFinalizerAllocation() {
        return this.hideFinalizerAllocation;
    }

    /**
     * defines whether allocations that happen in static initializer shall be suppressed in the trace output.
     * 
     * @param hideStaticInitializers
     */
    public void setHideStaticInitializers(final boolean hideStaticInitializers) {
        this.hideStaticInitializers = hideStaticInitializers;
    }

    /**
     * 
     * @return
     * @see AllocationTraceConfiguration#setHideStaticInitializers(boolean)
     */
    public boolean isHidingStaticInitializers() {
        return this.hideStaticInitializers;
    }

    /**
     * defines whether all allocations that happen in CustomClassLoader.defineClass(...) shall be filtered out of the
     * trace output.
     * 
     * @param hideClassLoading
     */
    public void setHideClassLoading(final boolean hideClassLoading) {
        this.hideClassLoading = hideClassLoading;
    }

    /**
     * 
     * @return <code>true</code> if class loading is hidden.
     */
    public boolean isHidingClassLoading() {
        return this.hideClassLoading;
    }

    /**
     * returns the minimum object size to be registered
     * 
     * @return minimum size
     */
    public int getMinSize() {
        return this.minSize;
    }

    /**
     * set the minimum size for object to be traced
     * 
     * @param minSize the minimum size
     */
    public void setMinSize(final int minSize) {
        // No range check; the value is stored as given.
        this.minSize = minSize;
    }

    /**
     * returns the maximum object size to be registered
     * 
     * @return maximum size
     */
    public int getMaxSize() {
        return this.maxSize;
    }

    /**
     * set the maximum size for object to be traced
     * 
     * @param maxSize the maximum size
     */
    public void setMaxSize(final int maxSize) {
        // No range check, and no check against minSize.
        this.maxSize = maxSize;
    }

    /**
     * returns the number of objects that shall be increased in sampling mode.
     * 
     * @return the value.
     */
    public int getIncreaseCount() {
        return this.increaseCount;
    }

    /**
     * sets the number of objects for sampling.
     * 
     * @param increaseCount the number of objects.
     */
    public void setIncreaseCount(final int increaseCount) {
        // No range check. This value takes part in neither equals nor hashCode.
        this.increaseCount = increaseCount;
    }

    /**
     * Returns the sampling interval set by setTraceEveryNth; 0 unless changed.
     */
    public int getTraceEveryNth() {
        return this.traceEveryNth;
    }

    /**
     * sets the sampling rate: Every N allocation are sampled.
     * @param traceEveryNth
     */
    public void setTraceEveryNth(int traceEveryNth) {
        this.traceEveryNth = traceEveryNth;
    }

    /**
     * False unless set.
     */
    public boolean getOnlyTopPhysicalFrame() {
        return this.onlyTopPhysicalFrame;
    }

    public void setOnlyTopPhysicalFrame(boolean onlyTopPhysicalFrame) {
        this.onlyTopPhysicalFrame = onlyTopPhysicalFrame;
    }

    /**
     * False unless set, since the constructor leaves the field at its default.
     */
    public boolean includeInlineCount() {
        return this.includeInlineCount;
    }

    public void setIncludeInlineCount(boolean includeInlineCount) {
        this.includeInlineCount = includeInlineCount;
    }

    /**
     * Whether BCI should be used.  Default is <code>false</code>
     * @return whether to use BCI
     */
    public boolean useBci() {
        return this.useBci;
    }

    /**
     * Whether BCI should be used
     * @param useBci whether to use BCI
     */
    public void setUseBci(boolean useBci) {
        this.useBci = useBci;
    }

    /**
     * Whether we should use the frame's non-zero BCI if we have a valid 
     * unmapped line number. Default is <code>false</code>.
     * @return whether to use the non-zero BCI
     */
    public boolean useNonZeroBci() {
        return this.useNonZeroBci;
    }

    /**
     * Whether we should use the frame's non-zero BCI if we have a valid 
     * unmapped line number. 
     * @param useNonZeroBci whether to use the non-zero BCI
     */
    public void setUseNonZeroBci(boolean useNonZeroBci) {
        this.useNonZeroBci = useNonZeroBci;
    }

    /**
     * Whether this configuration supports the JRuby extension.
     * 
     * @return 
     */
    public boolean supportsJRuby() {
        return this.supportJRuby;
    }

    /**
     * Sets whether this configuration supports the JRuby extension.
     * 
     * @param supportJRuby
     */
    public void setSupportsJRuby(boolean supportJRuby) {
        this.supportJRuby = supportJRuby;
    }

    @Override
    public boolean equals(Object obj) {
        if ((obj == null) || (!(obj instanceof AllocationTraceConfiguration))) {
            return false;
        }

        AllocationTraceConfiguration config = (AllocationTraceConfiguration) obj;

        // All listed flags, sizes and both filters must match. The class filter and thread filter
        // are compared with equals, which is safe only because neither field can be null.
        if ((config.includeLineNrs != this.includeLineNrs)
            || (config.allowPacketReordering != this.allowPacketReordering)
            || (config.allowMultiEvents != this.allowMultiEvents)
            || (config.hideStringResolving != this.hideStringResolving)
            || (config.hideFinalizerAllocation != this.hideFinalizerAllocation)
            || (config.hideClassLoading != this.hideClassLoading)
            || (config.hideStaticInitializers != this.hideStaticInitializers)
            || (config.maxStackTraceSize != this.maxStackTraceSize)
            || (config.maxSize != this.maxSize)
            || (config.minSize != this.minSize)
            || (config.traceEveryNth != this.traceEveryNth)
            || (config.onlyTopPhysicalFrame != this.onlyTopPhysicalFrame)
            || (config.includeInlineCount != this.includeInlineCount)
            || (config.useBci != this.useBci)
            || (config.useNonZeroBci != this.useNonZeroBci)
            || (!config.allocatedObjectClassFilter.equals(this.allocatedObjectClassFilter))
            || (!config.allocatedObjectThreadFilter.equals(this.allocatedObjectThreadFilter))
            || (config.supportJRuby != this.supportJRuby)
            || (config.type != this.type)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each boolean flips its own bit (1, 2, 4 ... 2048), so flags never cancel each other. The
        // int fields XOR over the same bits, though, so collisions are possible: with minSize 32,
        // setting hideClassLoading flips bit 32 exactly as changing minSize from 32 to 0 would.
        int retValue = 0xFF;

        retValue ^= this.includeLineNrs ? 1 : 0;
        retValue ^= this.allowPacketReordering ? 2 : 0;
        retValue ^= this.allowMultiEvents ? 4 : 0;
        retValue ^= this.hideStringResolving ? 8 : 0;
        retValue ^= this.hideFinalizerAllocation ? 16 : 0;
        retValue ^= this.hideClassLoading ? 32 : 0;
        retValue ^= this.hideStaticInitializers ? 64 : 0;
        // The default -1 flips every bit of the running value.
        retValue ^= this.maxStackTraceSize;
        retValue ^= this.minSize;
        retValue ^= this.maxSize;
        retValue ^= this.type.hashCode();
        retValue ^= this.allocatedObjectClassFilter.hashCode();
        retValue ^= this.allocatedObjectThreadFilter.hashCode();
        retValue ^= this.traceEveryNth;
        retValue ^= this.onlyTopPhysicalFrame ? 128 : 0;
        retValue ^= this.includeInlineCount ? 256 : 0;
        retValue ^= this.useBci ? 512 : 0;
        retValue ^= this.useNonZeroBci ? 1024 : 0;
        retValue ^= this.supportJRuby ? 2048 : 0;
        return retValue;
    }
}
