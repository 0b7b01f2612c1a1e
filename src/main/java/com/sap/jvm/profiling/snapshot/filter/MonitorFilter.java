package com.sap.jvm.profiling.snapshot.filter;

import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 *
 * <p>Holds a list of monitors to match monitors against</p>
 * 
 */
public final class MonitorFilter {
	
	private final MonitorObject[] monitors;
	/* caching */
	private int hashCode;
	
	/**
	 * <p>Create a new monitor filter with a array of monitors</p>
	 * 
	 * @param monitors	the monitors to compare with
	 */
	public MonitorFilter(MonitorObject[] monitors) {
		// The caller's array is kept without copying and sorted in place, so the caller sees it
		// reordered.
		this.monitors = monitors;
		
		// matches uses a binary search, which requires the array to be sorted with this same
		// comparator.
		Arrays.sort(monitors, MonitorObject.getComparator());
	}
	
	/**
	 * <p>Create a new monitor filter by deserializing it</p>
	 * 
	 * @param reader
	 * @throws IOException
	 */
	public MonitorFilter(ResourceReader reader) throws IOException {
		// The count is read first, matching write; a negative count fails when the array is
		// created.
		this.monitors = new MonitorObject[reader.readInt32()];
		
		for (int i=0;i < monitors.length;i++) {
			monitors[i] = MonitorObject.read(reader);
		}
		
		Arrays.sort(monitors, MonitorObject.getComparator());
	}
	
	/**
	 * <p>Return the monitors</p>
	 */
	public MonitorObject[] getMonitors() {
		// A copy is returned so callers cannot reorder the array that the binary search depends
		// on.
		MonitorObject[] result = new MonitorObject[monitors.length];
		System.arraycopy(monitors, 0, result, 0, monitors.length);
		
		return result;
	}
	
	/**
	 * <p>Returns true if the given monitor is included in the list of monitors
	 * 
	 * @param monitor the monitor
	 */
	public boolean matches(MonitorObject monitor) {
		return Arrays.binarySearch(monitors, monitor, MonitorObject.getComparator()) >= 0;
	}
	
	/**
	 * <p>Narrow the set of monitors of this filter with the given filter</p>
	 * 
	 * @param monitorFilter the filter to narrow the monitors with
	 */
	public MonitorFilter narrow(MonitorFilter monitorFilter) {
		return narrow(new MonitorFilter[] { monitorFilter });
	}
	
	/**
	 * <p>Narrow the set of monitors of this filter with the given filters</p>
	 * 
	 * @param monitors the filters to narrow the monitors with
	 */
	public MonitorFilter narrow(MonitorFilter[] monitors) {
		// Duplicates are removed by MonitorObject equals and hashCode, not by the comparator. An
		// empty filter array returns a copy of this set.
		Set<MonitorObject> filters = new HashSet<MonitorObject>();
		filters.addAll(Arrays.asList(this.monitors));
		
		for (MonitorFilter mf : monitors) {
			filters.retainAll(Arrays.asList(mf.monitors));
		}
		
		// The set order is arbitrary; the constructor sorts the new array again.
		return new MonitorFilter(filters.toArray(new MonitorObject[filters.size()]));
	}
	
	/**
	 * <p>Widen the set of monitors of this filter with the given filter</p>
	 * 
	 * @param acceptedMonitors the filter to widen the monitors with
	 */
	public MonitorFilter widen(MonitorFilter acceptedMonitors) {
		return widen(new MonitorFilter[] { acceptedMonitors });
	}
	
	/**
	 * <p>Widen the set of monitors of this filter with the given filters</p>
	 * 
	 * @param monitors the filters to widen the monitors with
	 */
	public MonitorFilter widen(MonitorFilter[] monitors) {
		Set<MonitorObject> filters = new HashSet<MonitorObject>();
		filters.addAll(Arrays.asList(this.monitors));
		
		for (MonitorFilter mf : monitors) {
			filters.addAll(Arrays.asList(mf.monitors));
		}
		
		return new MonitorFilter(filters.toArray(new MonitorObject[filters.size()]));
	}
	
	/**
	 * <p>Serialize the filter</p>
	 * 
	 * @param writer
	 * @throws IOException
	 */
	public void write(ResourceWriter writer) throws IOException {
		// The layout is the count followed by each monitor, in the order the reader constructor
		// expects.
		writer.writeInt32(monitors.length);
		
		for (MonitorObject m : monitors) {
			m.write(writer);
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MonitorFilter) {
			MonitorFilter filter = (MonitorFilter)obj;
			int h1 = hashCode, h2 = filter.hashCode;

			// A cached hash of 0 means not computed yet, so the shortcut is taken only when both
			// hashes are known.
			if (h1 != h2 && h1 != 0 && h2 != 0) {
				return false;
			}
			
			// Both arrays are sorted, so equal sets of monitors compare element by element.
			return Arrays.equals(this.monitors, filter.monitors);
		}
		
		return false;
	}
	
	@Override
	public int hashCode() {
		if (hashCode == 0) {
			hashCode = Arrays.hashCode(this.monitors);
			// 0 is reserved for "not computed", so a real hash of 0 is stored as 1.
			hashCode = hashCode == 0 ? 1 : hashCode;
		}
		
		return hashCode;
	}
	
	@Override
	public String toString() {
		return Arrays.toString(monitors);
	}
}
