package com.sap.jvm.profiling.snapshot.filter;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.method.response.MethodParameterIncludeType;

/**
 * This is an entry in the filter store
 */
public interface ProfilingFilterStoreEntry {
	
	/**
	 * The types of entries in the filter store
	 */
	public enum EntryType{CLASS_FILTER,METHOD_FILTER,FILTERS,METHOD_PARAMETER,METHOD_DEFINITION,DIRECTORY, ALL};

	/**
	 * The type of the element
	 * @return The entry type
	 */
	public EntryType getType();
	
	/**
	 * Get the name
	 * @return The name
	 */
	public String getName();
	
	/**
	 * Returns the path
	 * @return The path
	 */
	public String getPath();
	
	/**
	 * Get the depths of the entry
	 * @return The dept of the entry in the tree
	 */
	public int getDepth();
	
	/**
	 * Return true if entry is readonly
	 * @return The result
	 */	
	public boolean isReadOnly();
	
	/**
	 * Returns true if element is selected
	 * @return The result
	 */
	public boolean isSelected();
	
	/**
	 * Return true if is parcially selected
	 * @return The result
	 */
	public boolean isPartialSelected();
	
	/**
	 * sets the selection
	 * @param selected The selection
	 * @param recursice This true, all subelemenst are setted accordingly
	 */
	public void setSelection(boolean selected, boolean recursice);
	
	/**
	 * Set the name of the filter
	 * @param name The value to be set
	 * @return True if name was changed as specified, false if some string cropping was applied
	 */
	public boolean setName(String name);
	
	/**
	 * Returns the description
	 * @return The description
	 */
	public String getDescription();
	
	/**
	 * Sets the description
	 * @param desription The new description
	 */
	public void setDescription(String desription);
	
	/**
	 * Sets the filter pattern this filter should use
	 * @param filterPattern The pattern to set
	 */
	public void setFilterPattern(String filterPattern);
	
    /**
     * Returns the filter pattern this filter should use
     * @return the filter pattern this filter should use
     */
	public String getFilterPattern();

	/**
	 * 
	 * Sets the method this filter should use
	 * @param method
	 */
	public void setMethod(String method);
	
	/**
	 * Get the method this filter depends one
	 * @return method
	 */
	public String getMethod();

	/**
	 * 
	 * Sets the parameter index this filter depends one
	 * @param parameterIndex
	 */
	public void setParameterIndex(int parameterIndex);
	
	/**
	 * Get the index for the parameter
	 * @return index
	 */
	public int getParameterIndex();

	/**
	 * 
	 * Sets the modifiers array of the filter
	 * @param modifiers
	 */
	public void setParameterModifiers(String[] modifiers);
	
	/**
	 * Get the modifiers array of the parameter
	 * @return modifiers
	 */
	public String[] getParameterModifiers();

	/**
	 * 
	 * Set how the parameter is included.
	 * @param include
	 */
	public void setParameterIncludeType(MethodParameterIncludeType include);
	
	/**
	 * Get the property with whom the method parameter should be included
	 * @return include 
	 */
	public MethodParameterIncludeType getParameterIncludeType();

	/**
	 * 
	 * Set the type of the parameter
	 * @param type
	 */
	public void setParameterType(String type);
	
	/**
	 * Get the saved type of the parameter
	 * @return type 
	 */
	public String getParameterType();

	/**
	 * 
	 * Set if parameter belongs to a static Method
	 * @param staticMethod
	 */
	public void setParameterStyticMethod(boolean staticMethod);
	
	/**
	 * Get if parameter belongs to a static Method
	 * @return true if parameter belongs to a static method
	 */
	public boolean getParameterStaticMethod();

	/**
	 * Get the parent element
	 * @return The parent element
	 */
	public ProfilingFilterStoreEntry getParent();
	
	/**
	 * Returns the children matching a certain type
	 * @param type
	 * @return The children
	 */
	public ProfilingFilterStoreEntry[] getChildren(EntryType type);
	
	/**
	 * Returns true if this is a directory
	 * @return true if it is a directory 
	 */
	public boolean isDirectory();
	
	/**
	 * Returns true if is a class filter
	 * @return true if it is a class filter
	 */
	public boolean isClassFilter();
	
	/**
	 * Returns true if is a method filter
	 * @return true if it is a method filter
	 */
	public boolean isMethodFilter();
	/**
	 * Returns true if is a method parameter filter
	 * @return true if it is a methodparameter filter
	 */
	public boolean isMethodParameter();
	
	/**
	 * Returns true if is a simple methoddefinition
	 * @return true if it is a methoddefinition
	 */
	public boolean isMethodDefinition();
	
	/**
	 * Returns true if filter is valid
	 * @return true if filter is valid
	 */
	public boolean isValid();
	
	/**
	 * Sets filter valid
	 * @param valid 
	 */
	public void setValid(boolean valid);
	
	/**
	 * Returns the parsed exception
	 * @return the exception thrown when parsing the filter
	 */
	public FilterParseException getParseException();
	
	/**
	 * Returns all informations about this profiling filter as a class filter, making this filter active
	 * @param session The current profiling session
	 * @return The corresponding class filter
 	 */
	public ClassFilter asClassFilter(ProfilingSession session);
	
	/**
	 * Returns all informations about this profiling filter as a method filter, making this filter active
	 * @param session The current profiling session
	 * @return The corresponding method filter
	 */
	public MethodFilter asMethodFilter(ProfilingSession session);
	
	/**
	 * All informations about this profiling filter as a method parameter
	 * @param session The current profiling session
	 * @return The corresponding method parameter
	 */
	public RequestedMethodParameter asMethodParameter(ProfilingSession session);
	
	/**
	 * checks if this entry contains a name 
	 * @param name The name to look for
	 * @return The result
	 */
	public boolean containsName(String name);
	
	/**
	 * Returns the children with a given name
	 * @param name 
	 * @return The entry or null
	 */
	public ProfilingFilterStoreEntry getEntry(String name);
	
	/**
	 * Detaches an element from the tree
	 * @return the detached entry
	 */
	public ProfilingFilterStoreEntry detach();
	
	
	/**
	 * check if the entry is contained in the other one
	 * @param other The other onject
	 * @return the comparison result
	 */
	public boolean isContainedIn(ProfilingFilterStoreEntry other);
}
