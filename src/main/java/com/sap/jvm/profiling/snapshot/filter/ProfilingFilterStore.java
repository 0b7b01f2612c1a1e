package com.sap.jvm.profiling.snapshot.filter;

import com.sap.jvm.profiling.method.response.MethodParameterIncludeType;

/**
 * A PROfiling Filter Store is used to load and save filter data from a store into the memory
 */
public interface ProfilingFilterStore<E> {
	
	/**
	 * Copies and returns the normalized store
	 * @param type 
	 * @return The denormalized filter store
	 */
	public ProfilingFilterStore<E> copy(ProfilingFilterStoreEntry.EntryType type);
	
	/**
	 * Clears the denormalized store
	 * @param type 
	 */
	public void clear(ProfilingFilterStoreEntry.EntryType type);

	/**
	 * Copies the rows and returns them as filtered
	 * 
	 * @param source The rows to copy
	 * @param destination destination entry
	 * @return 
	 */
	public ProfilingFilterStoreEntry[] copy(ProfilingFilterStoreEntry[] source, ProfilingFilterStoreEntry destination); 

	/**
	 * Moves the rows into a new destination and leaves them filtered
	 * @param source The rows to copy
	 * @param destination destination entry
	 * @return The moved rows as filtered
	 */
	public ProfilingFilterStoreEntry[] move(ProfilingFilterStoreEntry[] source, ProfilingFilterStoreEntry destination);
	
	/**
	 * Export the rows to a resource
	 * @param resource The resource to copy to
	 * @param rows The roes to copy
	 * @param includeDirectories true if directories should be copied too
	 * @param type 
	 */
	public void exportEntries(E resource, ProfilingFilterStoreEntry[] rows, boolean includeDirectories, ProfilingFilterStoreEntry.EntryType type);
	
	/**
	 * Export all rows to a resource
	 * @param resource The resource to copy to
	 * @param type 
	 */
	public void exportAll(E resource, ProfilingFilterStoreEntry.EntryType type);
	
	/**
	 * Imports rows from the resource into the parent
	 * @param resource The resource to copy from
	 * @param parent The parent
	 * @param type 
	 * @return The imported entries
	 */
	public ProfilingFilterStoreEntry[] importEntries(E resource, ProfilingFilterStoreEntry parent, ProfilingFilterStoreEntry.EntryType type);
	
	/**
	 * Delete filtered entries
	 * @param rows The rows to delete
	 */
	public void delete(ProfilingFilterStoreEntry[] rows);
	
	/**
	 * Returns the rootcentry
	 * @return The root entry
	 */
	public ProfilingFilterStoreEntry getRoot();
	
	/**
	 * Replace the complete contents of the store by the one specified in entry
	 * @param entry The entry
	 */
	public void replaceStoreContent(ProfilingFilterStoreEntry entry);
	
	/**
	 * Save the contents to the persistent store
	 */
	public void save();
	
	/**
	 * Creates a new directory
	 * @param parent The parent 
	 * @param name The name of the directory
	 * @param description The descrition of the directory
	 * @return The new entry
	 */
	public ProfilingFilterStoreEntry addDirectory(ProfilingFilterStoreEntry parent, String name, String description);
	
	/**
	 * Creates a class filter
	 * @param parent the parent
	 * @param name The name of the filter
	 * @param description The description of the filter
	 * @param filter The filter pattern
	 * @param include include or exclude
	 * @param valid if the pattern is valid
	 * @return The new entry
	 */
	public ProfilingFilterStoreEntry addClassFilter(ProfilingFilterStoreEntry parent, String name, String description, String filter, boolean include, boolean valid);
	
	/**
	 * Creates a new method filter
	 * @param parent the parent
	 * @param name The name of the filter
	 * @param description The description of the filter
	 * @param filter The filter pattern
	 * @param include include or exclude
	 * @param valid if the pattern is valid
	 * @return The new entry
	 */
	public ProfilingFilterStoreEntry addMethodFilter(ProfilingFilterStoreEntry parent, String name, String description, String filter, boolean include, boolean valid);
	
	/**
	 * adds a new parameter
	 * @param parent The parent 
	 * @param name The name of the parameter
	 * @param description The description
	 * @param filter The filter pattern
	 * @param parameterIndex The index
	 * @param includeTime true if time should be pulled
	 * @param modifiers The modifiers of the method
	 * @param method THe method of the parameter
	 * @param replace if true params are to be replaced with parameter 
	 * @param show_hidden_class show hidden classes in parameter call stack
	 * @param show_ignored_frame show ignored frames in parameters call stack
	 * @param valid if the pattern is valid
	 * @return The new entry
	 */
	public ProfilingFilterStoreEntry addMethodParameter(ProfilingFilterStoreEntry parent, String name, String description, String filter, int parameterIndex, 
																						MethodParameterIncludeType includeTime, String[] modifiers, String method, boolean replace, boolean show_hidden_class, boolean show_ignored_frame, boolean valid);
	/**
	 * Get an entry for a path
	 * @param path The path
	 * @return The entry
	 */
	public ProfilingFilterStoreEntry getEntry(String path);
	
	/**
	 * Set the selection of the filtered elements to that of the paths
	 * @param paths the paths to set the selection
	 */
	public void setSelection(String[] paths);
	
	/**
	 * Get the difference between this and another store
	 * @param other
	 * @return the different data element
	 */
	public ProfilingFilterStoreEntry[] getEntryDiff(ProfilingFilterStore<E> other);
	
	/**
	 * Get a normalized version of the selection
	 * @param data
	 * @return The normalized selection
	 */
	public ProfilingFilterStoreEntry[] normalize(ProfilingFilterStoreEntry[] data);
	
	/**
	 * Returns the normalized Sources(Roots of subtress) subtract the data
	 * @param data 
	 * @return the normalized Elements
	 */
	public ProfilingFilterStoreEntry[] getSources(ProfilingFilterStoreEntry[] data);
	
}
