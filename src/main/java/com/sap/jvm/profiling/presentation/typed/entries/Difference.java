package com.sap.jvm.profiling.presentation.typed.entries;

/**
 * Interface used to mark classes like {@link BasicTimeDistributionEntryDiff} and {@link DetailedTimeDistributionEntryDiff} that both have to contain the getSubColumnTypes and getSubColumnTitles method to correctly display the wanted information.
 * 
 *
 */
public interface Difference extends PersistableProviderEntry {

	/**
	 * DiffEntryUtils calls these on the registered prototype instance, so they must answer without
	 * per-row data.
	 */
	public Class<? extends ProviderEntry>[] getSubColumnTypes();
	
	public String[] getSubColumnTitles();
	
	public int getNrOfStandardSubColumns();
	
	/**
	 * Returns a sub entry which is provided for this difference entry.
	 * 
	 * @param index Expected parameter range from 0 to
	 *        {@link Difference#getSubColumnTypes().length}
	 * @return Complete entry to the given subcolumns.
	 */
	public ProviderEntry getSubColumnEntry(int index);
	
	public boolean isNull();
	
	public ProviderEntry getOldValue();
	
	public ProviderEntry getNewValue();
}
