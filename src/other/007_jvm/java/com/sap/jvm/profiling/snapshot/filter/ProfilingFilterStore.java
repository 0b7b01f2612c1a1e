package com.sap.jvm.profiling.snapshot.filter;

import com.sap.jvm.profiling.method.response.MethodParameterIncludeType;

/**
 * Interface for a hierarchical store of filters.
 * 
 * @param <E>
 *            the entry type
 */
public interface ProfilingFilterStore<E> {

	/**
	 * Copies this filter store.
	 * 
	 * @param entryType
	 *            the copy entry type
	 * @return a copy of this filter store
	 */
	public ProfilingFilterStore<E> copy(ProfilingFilterStoreEntry.EntryType entryType);

	/**
	 * Clears all entries of a certain type
	 * 
	 * @param type
	 *            the entry type to clear
	 */
	public void clear(ProfilingFilterStoreEntry.EntryType type);

	/**
	 * Copies the specified entries to the specified target entry
	 * 
	 * @param sources
	 *            an array containing the source entries
	 * @param targetContainer
	 *            the target container to copy to
	 * @return an array of the new entries within the specified target
	 */
	public ProfilingFilterStoreEntry[] copy(ProfilingFilterStoreEntry[] sources, ProfilingFilterStoreEntry targetContainer);

	/**
	 * Moves the specified entries to the specified target entry
	 * 
	 * @param sources
	 *            an array containing the source entries
	 * @param targetContainer
	 *            the target container to move to
	 * @return an array of the new entries within the specified target
	 */
	public ProfilingFilterStoreEntry[] move(ProfilingFilterStoreEntry[] sources, ProfilingFilterStoreEntry targetContainer);

	/**
	 * Exports the specified entries to an aggregated Java data representation.
	 * 
	 * @param target
	 *            the target to export to
	 * @param entry
	 *            the entries to export
	 * @param includeReadOnly
	 *            is <code>true</code> if read-only entries should be exported as well, otherwise <code>false</code>
	 * @param entryType
	 *            the entry type to export
	 */
	public void exportEntries(E target, ProfilingFilterStoreEntry[] entry, boolean includeReadOnly, ProfilingFilterStoreEntry.EntryType entryType);

	/**
	 * Exports all entries to an aggregated Java data representation.
	 * 
	 * @param target
	 *            the target to export to
	 * @param entryType
	 *            the entry type to export
	 */
	public void exportAll(E target, ProfilingFilterStoreEntry.EntryType entryType);

	/**
	 * Imports the specified entries from an aggregated Java data representation.
	 * 
	 * @param source
	 *            the source data source to import from
	 * @param parent
	 *            the parent entry for the imported entries
	 * @param entryType
	 *            the entry type to import
	 * @return the top hierarchy of imported entries
	 */
	public ProfilingFilterStoreEntry[] importEntries(E source, ProfilingFilterStoreEntry parent, ProfilingFilterStoreEntry.EntryType entryType);

	/**
	 * Deletes the specified entries
	 * 
	 * @param entries
	 *            the entries to delete
	 */
	public void delete(ProfilingFilterStoreEntry[] entries);

	/**
	 * Gets the root entry of this filter store
	 * 
	 * @return the root entry
	 */
	public ProfilingFilterStoreEntry getRoot();

	/**
	 * Replaces this filter store content with the given one
	 * 
	 * @param newRoot
	 *            the new root to replace with
	 */
	public void replaceStoreContent(ProfilingFilterStoreEntry newRoot);

	/**
	 * Saves the current store state to some persistency
	 */
	public void save();

	/**
	 * Adds a new filter directory to the specified parent
	 * 
	 * @param parent
	 *            the parent entry
	 * @param name
	 *            the name for the new directory
	 * @param description
	 *            the description for the new directory
	 * @return the newly created directory
	 */
	public ProfilingFilterStoreEntry addDirectory(ProfilingFilterStoreEntry parent, final String name, final String description);

	/**
	 * Adds a new class filter to the specified parent
	 * 
	 * @param container
	 *            the parent entry
	 * @param definition
	 *            the class filter expression
	 * @return the newly created class filter
	 */
	public ProfilingFilterStoreEntry addClassFilter(ProfilingFilterStoreEntry container, String name, String description, String definition, boolean selected, boolean isFromResource);

	/**
	 * Adds a new method filter to the specified parent
	 * 
	 * @param container
	 *            the parent entry
	 * @param definition
	 *            the method filter expression
	 * @return the newly created method filter
	 */
	public ProfilingFilterStoreEntry addMethodFilter(ProfilingFilterStoreEntry container, String name, String description, String definition, boolean selected,
			boolean isFromResource);

	/**
	 * Adds a method parameter rule to the specified parent
	 * 
	 * @param container
	 *            the parent entry
	 * @param name
	 *            its name
	 * @param description
	 *            its description
	 * @param method
	 *            the method definition
	 * @param paramIdx
	 *            the parameter index
	 * @param includeType
	 *            the include type
	 * @param parameterModifiers
	 *            the parameter modifiers
	 * @param parameterType
	 *            the parameter type
	 * @param selected
	 *            the selection state
	 * @param isFromResource
	 *            the read-only state
	 * @param valid
	 *            the validity state
	 * @return the newly created method parameter entry
	 */
	public ProfilingFilterStoreEntry addMethodParameter(ProfilingFilterStoreEntry container, String name, String description, String method, int paramIdx,
			MethodParameterIncludeType includeType, String[] parameterModifiers, String parameterType, boolean selected, boolean isFromResource, boolean valid);

	/**
	 * Gets a certain entry
	 * 
	 * @param path
	 *            the entry path
	 * @return the entry's object or <code>null</code> if it could not be found
	 */
	public ProfilingFilterStoreEntry getEntry(String path);

	/**
	 * Selects the entries that point to the given paths
	 * 
	 * @param paths
	 *            the paths of the entries to select
	 */
	public void setSelection(String[] paths);

	/**
	 * Gets the actual entry diff
	 * 
	 * @param other
	 *            the other filter store to compute the diff with
	 * @return the list of diff entries
	 */
	public ProfilingFilterStoreEntry[] getEntryDiff(ProfilingFilterStore<E> other);

	/**
	 * Normalizes to a list of unique, unselected and correctly ordered entries that are not child of a stored parent
	 * 
	 * @param entries
	 *            the entries to normalize
	 * @return the normalized list of entries
	 */
	public ProfilingFilterStoreEntry[] normalize(ProfilingFilterStoreEntry[] entries);

	/**
	 * Returns all entries having an export container as a source. The first parent export container is part of the returned entries.
	 * 
	 * @param entries
	 *            the set of entries do be checked
	 * @return an array containing either <code>null</code> for entries without an export container as a parent or the export container itself
	 */
	public ProfilingFilterStoreEntry[] getSources(ProfilingFilterStoreEntry[] entries);

}
