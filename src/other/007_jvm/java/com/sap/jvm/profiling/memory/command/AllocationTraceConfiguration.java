/*
 * Holds the settings for one allocation trace: a fixed trace type plus mutable limits, filters and
 * flags. The constructor sets every default that differs from Java's zero values, while
 * includeInlineCount, useBci, useNonZeroBci and increaseCount start at false or 0. Setters only
 * reject a maximum stack trace size below -1 and replace null filters with defaults, so neither
 * filter field is ever null. equals and hashCode cover every field except increaseCount, so two
 * configurations that differ only there compare equal.
 */
package com.sap.jvm.profiling.memory.command;

import com.sap.jvm.profiling.core.ThreadFilter;

public final class AllocationTraceConfiguration {

	/**
	 * Final and set only by the constructor, so it is the one setting no setter can change.
	 */
	private final AllocationTraceType type;

	private int maxStackTraceSize;
	private boolean includeLineNrs;
	private String  allocatedObjectClassFilter;
	private ThreadFilter allocatedObjectThreadFilter;
	private boolean allowPacketReordering;
	private boolean allowMultiEvents;
	private boolean hideStringResolving;
	private boolean hideFinalizerAllocation;
	private boolean hideStaticInitializers;
	private boolean hideClassLoading;

	/* allocation thresholds */
	private int minSize;
	private int maxSize;

	private int increaseCount;

	private int traceEveryNth;

	private boolean onlyTopPhysicalFrame;

	private boolean includeInlineCount;

	private boolean useBci;
	private boolean useNonZeroBci;

	private boolean supportJRuby;

	
	public AllocationTraceConfiguration(AllocationTraceType type) {
		this.type = type;
		this.maxStackTraceSize = -1;
		this.includeLineNrs = true;
		// The default class filter is "**", not the "*" that setAllocatedObjectClassFilter stores
		// when given null.
		this.allocatedObjectClassFilter = "**";
		this.allocatedObjectThreadFilter = new ThreadFilter();
		this.allowPacketReordering = false;
		this.allowMultiEvents = false;
		this.hideStringResolving = false;
		this.hideFinalizerAllocation = false;
		this.hideStaticInitializers = false;
		this.hideClassLoading = false;

		// 32 and 65535 are only defaults; the setters below store any int without checking it.
		this.minSize = 32;
		this.maxSize = 65535;

		this.traceEveryNth = 0;

		this.onlyTopPhysicalFrame = false;

		this.supportJRuby = false;
	}

	public AllocationTraceType getType() {
		return this.type;
	}
	
	public void setMaxStackTraceSize(int maxStackTraceSize) {
		// -1, the default, is the lowest accepted value; -2 or lower throws
		// IllegalArgumentException and leaves the old size in place.
		if (maxStackTraceSize < -1) {
			throw new IllegalArgumentException("Invalid size " + maxStackTraceSize);
		}
		this.maxStackTraceSize = maxStackTraceSize;
	}

	public int getMaxStackTraceSize() {
		return this.maxStackTraceSize;
	}


	public void setIncludeLineNrs(boolean includeLineNrs) {
		this.includeLineNrs = includeLineNrs;
	}

	public boolean isIncludingLineNrs() {
		return this.includeLineNrs;
	}


	public void setAllocatedObjectClassFilter(String className) {
		// Null resets the filter to "*", which hasAllocatedObjectClassFilter treats as no filter.
		this.allocatedObjectClassFilter = (className == null) ? "*" : className;
	}

	/**
	 * Returns false only for an empty string or exactly "*"; the default "**" gives true, as does
	 * any other pattern.
	 */
	public boolean hasAllocatedObjectClassFilter() {
		return (this.allocatedObjectClassFilter.length() > 0)
			&& !"*".equals(this.allocatedObjectClassFilter);
	}

	public String getAllocatedObjectClassFilter() {
		return this.allocatedObjectClassFilter;
	}


	public void setAllocatedObjectThreadFilter(ThreadFilter threadTraceFilter) {
		// A null argument is replaced by a fresh ThreadFilter, so equals and hashCode can
		// dereference the field without a null check.
		this.allocatedObjectThreadFilter = (threadTraceFilter == null)
			? new ThreadFilter() : threadTraceFilter;
	}

	public ThreadFilter getAllocatedObjectThreadFilter() {
		return this.allocatedObjectThreadFilter;
	}


	public void setAllowPacketReordering(boolean allowPacketReordering) {
		this.allowPacketReordering = allowPacketReordering;
	}

	public boolean isAllowingPacketReordering() {
		return this.allowPacketReordering;
	}


	public void setAllowMultiEvents(boolean allowMultiEvents) {
		this.allowMultiEvents = allowMultiEvents;
	}

	public boolean isAllowingMultiEvents() {
		return this.allowMultiEvents;
	}


	public void setHideStringResolving(boolean hideStringResolving) {
		this.hideStringResolving = hideStringResolving;
	}

	public boolean isHidingStringResolving() {
		return this.hideStringResolving;
	}


	public void setHideFinalizerAllocation(boolean hideFinalizerAllocation) {
		this.hideFinalizerAllocation = hideFinalizerAllocation;
	}

	public boolean isHidingFinalizerAllocation() {
		return this.hideFinalizerAllocation;
	}


	public void setHideStaticInitializers(boolean hideStaticInitializers) {
		this.hideStaticInitializers = hideStaticInitializers;
	}

	public boolean isHidingStaticInitializers() {
		return this.hideStaticInitializers;
	}


	public void setHideClassLoading(boolean hideClassLoading) {
		this.hideClassLoading = hideClassLoading;
	}

	public boolean isHidingClassLoading() {
		return this.hideClassLoading;
	}


	public int getMinSize() {
		return this.minSize;
	}

	public void setMinSize(int minSize) {
		this.minSize = minSize;
	}


	public int getMaxSize() {
		return this.maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}


	public int getIncreaseCount() {
		return this.increaseCount;
	}

	public void setIncreaseCount(int increaseCount) {
		this.increaseCount = increaseCount;
	}


	public int getTraceEveryNth() {
		return this.traceEveryNth;
	}

	public void setTraceEveryNth(int traceEveryNth) {
		this.traceEveryNth = traceEveryNth;
	}


	public boolean getOnlyTopPhysicalFrame() {
		return this.onlyTopPhysicalFrame;
	}

	public void setOnlyTopPhysicalFrame(boolean onlyTopPhysicalFrame) {
		this.onlyTopPhysicalFrame = onlyTopPhysicalFrame;
	}

	public boolean includeInlineCount() {
		return this.includeInlineCount;
	}

	public void setIncludeInlineCount(boolean includeInlineCount) {
		this.includeInlineCount = includeInlineCount;
	}

	public boolean useBci() {
		return this.useBci;
	}

	public void setUseBci(boolean useBci) {
		this.useBci = useBci;
	}

	public boolean useNonZeroBci() {
		return this.useNonZeroBci;
	}

	public void setUseNonZeroBci(boolean useNonZeroBci) {
		this.useNonZeroBci = useNonZeroBci;
	}

	public boolean supportsJRuby() {
		return this.supportJRuby;
	}

	public void setSupportsJRuby(boolean supportsJRuby) {
		this.supportJRuby = supportsJRuby;
	}

	@Override
	public boolean equals(Object other) {
		// The type is compared null-safely, last; the two filter fields are compared with equals,
		// which relies on the setters keeping them non-null.
		if(other != null && other instanceof AllocationTraceConfiguration) {
			 AllocationTraceConfiguration otherConfig = (AllocationTraceConfiguration) other;
			 if( otherConfig.includeLineNrs == this.includeLineNrs &&
					 otherConfig.allowPacketReordering == this.allowPacketReordering &&
					 otherConfig.allowMultiEvents == this.allowMultiEvents &&
					 otherConfig.hideStringResolving == this.hideStringResolving &&
					 otherConfig.hideFinalizerAllocation == this.hideFinalizerAllocation &&
					 otherConfig.hideClassLoading == this.hideClassLoading &&
					 otherConfig.hideStaticInitializers == this.hideStaticInitializers &&
					 otherConfig.maxStackTraceSize == this.maxStackTraceSize &&
					 otherConfig.maxSize == this.maxSize &&
					 otherConfig.minSize == this.minSize &&
					 otherConfig.traceEveryNth == this.traceEveryNth &&
					 otherConfig.onlyTopPhysicalFrame == this.onlyTopPhysicalFrame &&
					 otherConfig.includeInlineCount == this.includeInlineCount &&
					 otherConfig.useBci == this.useBci &&
					 otherConfig.useNonZeroBci == this.useNonZeroBci &&
					 otherConfig.allocatedObjectClassFilter.equals(this.allocatedObjectClassFilter) &&
					 otherConfig.allocatedObjectThreadFilter.equals(this.allocatedObjectThreadFilter) &&
					 otherConfig.supportJRuby == this.supportJRuby &&
					 (this.type == null ? otherConfig.type == null : this.type.equals(otherConfig.type))){
				 return true;
			 }
			 return false;
		}
		return false; 
	}

	@Override
	public int hashCode() {
		// Each boolean toggles its own bit, from 0x1 to 0x800, and the int fields plus the type
		// and filter hashes are XORed in whole. With the defaults, includeLineNrs turns 0xFF into
		// 0xFE, and XOR with the maxStackTraceSize of -1 then flips every bit, giving 0xFFFFFF01
		// before minSize is applied.
		int retValue = 0x000000FF;

		retValue ^= (this.includeLineNrs) ? 0x00000001 : 0x00000000;
		retValue ^= (this.allowPacketReordering) ? 0x00000002 : 0x00000000;
		retValue ^= (this.allowMultiEvents) ? 0x00000004 : 0x00000000;
		retValue ^= (this.hideStringResolving) ? 0x00000008 : 0x00000000;
		retValue ^= (this.hideFinalizerAllocation) ? 0x00000010 : 0x00000000;
		retValue ^= (this.hideClassLoading) ? 0x00000020 : 0x00000000;
		retValue ^= (this.hideStaticInitializers) ? 0x00000040 : 0x00000000;
		retValue ^= this.maxStackTraceSize;
		// XOR cancels equal values, so minSize and maxSize both set to 100 contribute 0 together;
		// this only costs hash spread, since equal configurations still hash alike.
		retValue ^= this.minSize;
		retValue ^= this.maxSize;
		retValue ^= this.type.hashCode();
		retValue ^= this.allocatedObjectClassFilter.hashCode();
		retValue ^= this.allocatedObjectThreadFilter.hashCode();
		retValue ^= this.traceEveryNth;
		retValue ^= (this.onlyTopPhysicalFrame) ? 0x00000080 : 0x00000000;
		retValue ^= (this.includeInlineCount) ? 0x00000100 : 0x00000000;
		retValue ^= (this.useBci) ? 0x00000200 : 0x00000000;
		retValue ^= (this.useNonZeroBci) ? 0x00000400 : 0x00000000;
		retValue ^= (this.supportJRuby) ? 0x00000800 : 0x00000000;

		return retValue;
	}
}
