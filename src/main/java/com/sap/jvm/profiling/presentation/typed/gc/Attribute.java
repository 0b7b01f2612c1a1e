package com.sap.jvm.profiling.presentation.typed.gc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.snapshot.gc.StatisticValueElement;

/**
 * Represents the attributes hold by {@link AbstractEvent} and {@link BaseSnapshot}
 * 
 * @param <T> The {@link AbstractEvent} or {@link BaseSnapshot} belonging to the attribute
 */
public interface Attribute<T> {

	/**
	 * 
	 * @return {@link ProviderEntry} class for diff units for {@link #getBaseType()}
	 */
	Class<? extends ProviderEntry> getType();

	/**
	 * Returns the {@link ProviderEntry} class for the {@link ProviderEntry#getBaseValue()}
	 */
	Class< ? extends ProviderEntry> getBaseType();

	/**
	 * 
	 * @return the column flags according to {@link ProviderEntryColumnFlags}
	 */
	int getColumnFlags();

	/**
	 * 
	 * @return the value for the attribute picked from the given resource 
	 */
	ProviderEntry getValue(T resource);

	/**
	 * 
	 * @param session
	 * @return the 1-line description from the attribute
	 */
	String getShortDescription(ProfilingSession session);

	/**
	 * 
	 * @param session
	 * @return the multiple-lines description for the attribute
	 */
	String getLongDescription(ProfilingSession session);

	/**
	 * Depends on the session like both descriptions, but takes no resource, so one name serves
	 * every event or snapshot of type T.
	 */
	String getColumnName(ProfilingSession session);

	/**
	 * 
	 * @return true if the attribute support {@link #getSubAttributes(Object)}
	 */
	boolean hasSubAttributes();

	/**
	 * 
	 * @return the sub-attributes if the attribute supports them
	 */
	Attribute<T>[] getSubAttributes(T resource);
	
	/**
	 * Takes no resource, so the index is fixed per attribute, not per event or snapshot.
	 */
	int getTimeSeriesIndex();
	
	/**
	 * Also resource-independent, returning one element per attribute.
	 */
	StatisticValueElement getValueElement();
	
}
