package com.sap.jvm.profiling.snapshot.filter;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.method.response.MethodParameterIncludeType;

/**
 * Profiling filter store entry
 */
public interface ProfilingFilterStoreEntry {

	/**
	 * Enum for all possible entry types
	 */
	public enum EntryType {
		/**
		 * Besides the kinds reported by getType, these values are passed to getChildren and to the
		 * store's copy, clear, export and import calls to choose which entries take part.
		 */
		CLASS_FILTER, METHOD_FILTER, FILTERS, METHOD_PARAMETER, METHOD_DEFINITION, DIRECTORY, ALL;
	}

	/**
	 * Gets the type of the entry.
	 * 
	 * @return one of the {@link EntryType}s defined by this class
	 */
	public EntryType getType();

	/**
	 * Gets the entry name
	 * 
	 * @return the name
	 */
	public String getName();

	/**
	 * Gets the path of this entry
	 * 
	 * @return the entry path
	 */
	public String getPath();

	/**
	 * Gets the depth of this filter store entry
	 * 
	 * @return the depth of this filter store entry
	 */
	public int getDepth();

	/**
	 * Gets the read-only state of this entry
	 * 
	 * @return <code>true</code> if this is a read-only entry
	 */
	public boolean isReadOnly();

	/**
	 * Gets the selection state
	 * 
	 * @return <code>true</code> if this entry is selected
	 */
	public boolean isSelected();

	/**
	 * Gets the partial selection state
	 * 
	 * @return <code>true</code> if this entry is partially selected, else <code>false</code>
	 */
	public boolean isPartialSelected();

	/**
	 * Sets the selection and partial selection state
	 * 
	 * @param selected
	 *            the new selection state
	 * @param partialSelected
	 *            the new partial selection state
	 */
	public void setSelection(boolean selected, boolean partialSelected);

	/**
	 * Sets the new name of this filter (if possible)
	 * 
	 * @param newName
	 *            the new name
	 * @return <code>true</code> if successful, else <code>false</code>
	 */
	public boolean setName(String newName);

	/**
	 * Gets the filter description
	 * 
	 * @return the filter description
	 */
	public String getDescription();

	/**
	 * Sets the filter description
	 * 
	 * @param description
	 *            of this entry
	 */
	public void setDescription(String description);

	/**
	 * Gets the filter pattern if valid
	 * 
	 * @return the filter pattern or <code>null</code>
	 */
	public String getFilterPattern();

	/**
	 * Sets the filter pattern
	 * 
	 * @param pattern
	 *            the new pattern
	 */
	public void setFilterPattern(String pattern);
	
	/**
	 * Gets the method filter pattern if valid
	 * 
	 * @return the filter pattern or <code>null</code>
	 */
	public String getMethod();
	
	/**
	 * Sets the method filter pattern.
	 * 
	 * @param pattern
	 *            the new pattern
	 */
	public void setMethod(String pattern);
	
	/**
	 * Sets the parameter index for this entry
	 * 
	 * @param parameterIndex
	 *            the parameter index for this entry
	 */
	public void setParameterIndex(int parameterIndex);

	/**
	 * Gets the parameter index for this entry
	 * 
	 * @return the parameter index
	 */
	public int getParameterIndex();
	
	/**
	 * Sets the modifier list of this method parameter entry (may be empty)
	 * 
	 * @param parameterModifiers
	 *            the parameter modifiers for this entry
	 */
	public void setParameterModifiers(String[] parameterModifiers);

	/**
	 * Gets the parameter modifiers for this entry
	 * 
	 * @return the parameter modifiers
	 */
	public String[] getParameterModifiers();
	
	/**
	 * Sets the parameter include type for this entry
	 * 
	 * @param includeType
	 *            the parameter include type for this entry
	 */
	public void setParameterIncludeType(MethodParameterIncludeType includeType);

	/**
	 * Gets the parameter include type for this entry
	 *
	 * @return the parameter include type
	 */
	public MethodParameterIncludeType getParameterIncludeType();

	/**
	 * Sets the parameter type of this method parameter entry (may be null)
	 * 
	 * @param parameterType
	 *            the parameter type for this entry
	 */
	public void setParameterType(String parameterType);

	/**
	 * Gets the parameter type for this entry
	 * 
	 * @return the parameter type
	 */
	public String getParameterType();
	
	/**
	 * Gets the parent entry
	 * 
	 * @return the parent entry or <code>null</code> if at root level
	 */
	public ProfilingFilterStoreEntry getParent();

	/**
	 * Gets the child nodes if this is a directory entry
	 * 
	 * @param parameterEntryType
	 *            the children of the entry type to return
	 * @return the children of this entry
	 */
	public ProfilingFilterStoreEntry[] getChildren(EntryType parameterEntryType);

	/**
	 * Is this a directory entry?
	 * 
	 * @return <code>true</code> if this is a directory entry, else <code>false</code>
	 */
	public boolean isDirectory();

	/**
	 * Is this a class filter entry?
	 * 
	 * @return <code>true</code> if this is a class filter entry, else <code>false</code>
	 */
	public boolean isClassFilter();

	/**
	 * Is this a method filter entry?
	 * 
	 * @return <code>true</code> if this is a method filter entry, else <code>false</code>
	 */
	public boolean isMethodFilter();
	
	/**
	 * Is this a method parameter entry?
	 * 
	 * @return <code>true</code> if this is a method parameter entry, else <code>false</code>
	 */
	public boolean isMethodParameter();
	
	/**
	 * Is this a method definition entry?
	 * 
	 * @return <code>true</code> if this is a method definition entry, else <code>false</code>
	 */
	public boolean isMethodDefinition();

	/**
	 * Is this a valid entry?
	 * 
	 * @return <code>true</code> if this is a valid entry, else <code>false</code>
	 */
	public boolean isValid();
	
	/**
	 * Sets the validity state of this entry
	 * 
	 * @param validState the new validity state
	 */
	public void setValid(boolean validState);
	
	/**
	 * Gets the exception of the last validation step of this filter pattern 
	 * 
	 * @return the parse exception of the last validation
	 */
	public FilterParseException getParseException();

	/**
	 * Gets this entry as class filter
	 * 
	 * @param profilingSession the current session
	 * @return the formated class filter
	 */
	public ClassFilter asClassFilter(ProfilingSession profilingSession);
	
	/**
	 * Gets this entry as method filter
	 * 
	 * @param  profilingSession the current session
	 * @return the formated method filter
	 */
	public MethodFilter asMethodFilter(ProfilingSession profilingSession);
	
	/**
	 * Gets this entry as method parameter
	 * 
	 * @param  profilingSession the current session
	 * @return the formated method parameter filter
	 */
	public RequestedMethodParameter asMethodParameter(ProfilingSession profilingSession);

	/**
	 * Check the entry for existence of a child with this name
	 * 
	 * @param name
	 *            the name of the entry to look for
	 * @return <code>true</code> if a child with this name exists, else <code>false</code>
	 */
	public boolean containsName(String name);

	/**
	 * Gets a certain entry child entry of this one
	 * 
	 * @param name
	 *            the name of the entry to look for
	 * @return the found entry or <code>null</code>
	 */
	public ProfilingFilterStoreEntry getEntry(String name);

	/**
	 * Removes the filter from its parent
	 * 
	 * @return this detached filter node
	 */
	public ProfilingFilterStoreEntry detach();

	/**
	 * Checks whether this filter is contained in a container
	 * 
	 * @param container
	 *            the container to look for
	 * @return <code>true</code> if the container contains this filter, otherwise <code>false</code>
	 */
	public boolean isContainedIn(ProfilingFilterStoreEntry container);
}
