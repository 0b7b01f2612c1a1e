package com.sap.jvm.profiling.snapshot.filter;

import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.method.event.MethodParameterEntryEvent;
import com.sap.jvm.profiling.method.parameters.MethodParameters;
import com.sap.jvm.profiling.method.parameters.Parameter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * <p>Filter a set of parameters with respect to last seen values for each different parameter</p>
 * 
 */
public final class MethodParameterFilter {
	
	/** The filter settings keyed by parameter spec name */
	private HashMap<String,FilterSettings> filters = new HashMap<String, FilterSettings>();
	/** For optimization purposes */
	private String currentSpecName;
	/** For optimization purposes */
	private FilterSettings currentFilterSettings;
	/** <p>Holds the last seen parameter number for some thread during calls to {@link #matchesAll(ThreadInfo)} with an index as key</p> */
	private long[] lastChangeCounts = new long[128 * 4];
	/** <p>Holds whether the last call to matchesAll for the specific thread with an index as key retuned true or false</p> */
	private boolean[] matchedAll = new boolean[128 * 4];
	
	/**
	 * <p>Create a new parameter value filter for a parameter with the given spec name(must be used after creating the filter)</p>
	 * 
	 * @param specName	the parameter spec name
	 */
	public void filterBySpecName(String specName) {
		// Calling this again with a known name keeps that name's earlier values and invocation ids
		// and only makes it current again.
		FilterSettings settings = filters.get(specName);
		
		if (settings == null) {
			settings = new FilterSettings();
			
			filters.put(specName, settings);
		}
		
		currentSpecName = specName;
		currentFilterSettings = settings;
	}
	
	/** 
	 * <p>Set filter to specified values for the last specName set</p>
	 * 
	 * @param values	the values
	 */
	public void filterByValues(Parameter[] values) {
		// filterBySpecName must come first; it put the current name into the map, so the lookup
		// below is never null.
		if (currentSpecName == null) throw new IllegalStateException("No current method parameter specification");
		
		FilterSettings settings = filters.get(currentSpecName);
		settings.values = values;
		currentFilterSettings = settings;
	}
	
	/** 
	 * <p>Set filter to specified invocation ids for the last specName set</p>
	 * 
	 * @param invocationIds	the invocation ids
	 */
	public void filterByInvocationIds(long[] invocationIds) {
		if (currentSpecName == null) throw new IllegalStateException("No current method parameter specification");
		
		FilterSettings settings = filters.get(currentSpecName);
		settings.invocationIds = invocationIds;
		currentFilterSettings = settings;
	}
	
	/**
	 * <p>Returns true if last seen parameter passed to this filter matches the last seen values for the filter for this
	 * parameter name </p>
	 * 
	 * @param paramEntryEvent	a method parameter event
	 */
	private boolean matchesAllCurrent(MethodParameterEntryEvent paramEntryEvent) {
		// Only the first parameter whose spec name equals the current name is tested; the value
		// test runs before the invocation id test.
		MethodParameters methodParameters = paramEntryEvent.getParameters();
		
    	for (int i=0;i < methodParameters.getNrOfParameters();i++) {
	    	if (!currentSpecName.equals(methodParameters.getSpec(i).getName())) continue;
	    	
	    	Parameter[] filterValues = currentFilterSettings.values;
	    		    	
    		// A null or empty value array puts no restriction on the value.
    		if (filterValues != null && filterValues.length > 0) {
        		Parameter paramValue = methodParameters.getParameter(i);
        		boolean matched = false;
        		
        		for (int j=0;j < filterValues.length;j++) {
        			if (filterValues[j].equals(paramValue)) {
        				matched = true;
        			
        				break;
        			}
        		}

        		if (!matched) return false;
	    	}
	    	
	    	long[] filterInvocationIds = currentFilterSettings.invocationIds;
	    		    	
	    	// A null or empty id array accepts any invocation; otherwise the event id must be
	    	// listed.
	    	if (filterInvocationIds != null && filterInvocationIds.length > 0) {
	    		for (int j=0;j < filterInvocationIds.length;j++) {
        			if (filterInvocationIds[j] == paramEntryEvent.getId()) {
        				return true;
        			}
        		}

        		return false;
	    	}
	    	
	    	return true;
    	}
        	
    	return false;	// Last seen parameter is not part of the parameters being filtered
	}
	
	/**
	 * <p>Returns true if all seen parameters passed to this filter matches the last seen values for the filter</p>
	 * 
	 * @param paramEntryEvent	a method parameter event
	 */
	public boolean matchesAll(MethodParameterEntryEvent paramEntryEvent) {
		// A missing event matches only when no filters exist.
		if (paramEntryEvent == null && filters.isEmpty()) return true;
		if (paramEntryEvent == null) return false;
		
		// Every filtered name must be removed by at least one parameter of this event, so a
		// filtered name absent from the event makes the result false.
		Set<String> parameterNamesLeft = new HashSet<String>(filters.keySet());	
		MethodParameters methodParameters = paramEntryEvent.getParameters();
			
    	for (int i=0;i < methodParameters.getNrOfParameters();i++) {
			String specName = methodParameters.getSpec(i).getName();
			Parameter paramValue = methodParameters.getParameter(i);
	    	
	    	if (!filters.containsKey(specName)) continue; // We do not filter this parameter
	    	
	    	FilterSettings filterSettings = filters.get(specName);
	    	Parameter[] filterValues = filterSettings.values;
	    	boolean matched = true;
	    	
	    	if (filterValues != null && filterValues.length > 0) {
	    		matched = false;
	    		
	    		for (int j=0;j < filterValues.length;j++) {
        			if (filterValues[j].equals(paramValue)) {
        				matched = true;
        			
        				break;
        			}
        		}
	    	}
	    	
	    	// A value mismatch only skips this parameter; another parameter with the same name may
	    	// still satisfy the filter.
	    	if (!matched) continue;	// Parameter value mismatch
	    	
	    	long[] filterInvocationIds = filterSettings.invocationIds;
	    	
	    	if (filterInvocationIds != null && filterInvocationIds.length > 0) {
	    		for (int j=0;j < filterInvocationIds.length;j++) {
        			if (filterInvocationIds[j] == paramEntryEvent.getId()) {
        				parameterNamesLeft.remove(specName);
        				
        				break;
        			}
        		}
	    	} else parameterNamesLeft.remove(specName);
    	}
    	
    	return parameterNamesLeft.isEmpty();
	}
	
	/**
	 * <p>Returns true if any method parameter event starting from top index down to 0 passed to this filter
	 * with the last seen values set matches</p>
	 * 
	 * @param info	the thread info
	 */
	private boolean matchesAllImpl(ThreadInfo info) {
		// -1 means the thread has no entry events.
		int x = info.getEntryEventTop();
		
		if (x == -1) return filters.isEmpty(); // If no filters specified, everything matches
		
		MethodParameterEntryEvent[] methodParameterEvents = info.getEntryEvents();
		
		// With a single filter the current name is that filter's key, because filterBySpecName
		// both stores and selects it.
		if (filters.size() == 1) {	// Shortcut for only one filter
			// Events are scanned from the top down to 0; the first match ends the scan.
			for (; x >= 0; x--) {
				if (matchesAllCurrent(methodParameterEvents[x])) return true;
			}
					
			return false;
		}
		
		for (; x >= 0; x--) {
			if (matchesAll(methodParameterEvents[x])) return true;
		}
				
		return false;
	}
	
	/**
	 * <p>Returns true if top most method parameter event passed to this filter
	 * matches the last seen values for the filter</p>
	 * 
	 * @param info	the thread info
	 */
    public boolean matchesTop(ThreadInfo info) {
		int x = info.getEntryEventTop();
		
		if (x == -1) return filters.isEmpty(); // If no filters specified, everything matches
		
		MethodParameterEntryEvent[] methodParameterEvents = info.getEntryEvents();
		
		if (filters.size() == 1) {	// Shortcut for only one filter
			return matchesAllCurrent(methodParameterEvents[x]);
		}
		
		return matchesAll(methodParameterEvents[x]);
    }
	
    /**
     * <p>Returns true if any method parameter event passed to this filter matches the last seen values for the filter</p>
     * 
     * @param info	the thread info
     */
    public boolean matchesAll(ThreadInfo info) {
    	// Index -1 maps to slot 0. The char cast keeps the slot in 0..65535.
    	char index = (char)(info.getIndex() + 1);
    	
    	if (index < lastChangeCounts.length) {
    		long lastChangeCount = lastChangeCounts[index];
        	long newChangeCount = info.getParameterChangeCount();
        	
        	// The result is cached per thread and recomputed only when its parameter change count
        	// differs from the stored one.
        	if (lastChangeCount != newChangeCount) {
        		lastChangeCounts[index] = newChangeCount;
        		matchedAll[index] = matchesAllImpl(info);
        	}
        	
        	return matchedAll[index];
    	}
    	
    	assert lastChangeCounts.length == matchedAll.length;
    	
    	// Grows to at least index+1, e.g. index 600 with length 512 gives 1024; the recursive call
    	// then always takes the cached branch above.
    	int length = Math.max(index+1, lastChangeCounts.length * 2);
    	long[] newArray = new long[length];
    	System.arraycopy(lastChangeCounts, 0, newArray, 0, lastChangeCounts.length);
    	lastChangeCounts = newArray;
    	
    	boolean[] newArray2 = new boolean[length];
    	System.arraycopy(matchedAll, 0, newArray2, 0, matchedAll.length);
    	matchedAll = newArray2;
    	
    	return matchesAll(info);
    }

	/**
	 * <p>Returns the name of the last seen parameter</p>
	 */
	public String getLastParameterName() {
		return currentSpecName;
	}
	
	private class FilterSettings {
		public Parameter[] values;
		public long[] invocationIds;
	}
}
