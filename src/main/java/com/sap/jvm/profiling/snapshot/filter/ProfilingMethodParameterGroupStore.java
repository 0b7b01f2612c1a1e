package com.sap.jvm.profiling.snapshot.filter;

import com.sap.jvm.profiling.method.command.RequestedMethodParameter;

import java.util.List;

/**
 * 
 * Responsible for keeping the different method paramterr groups batween showing and hidding the profiling filter dialog
 */
public interface ProfilingMethodParameterGroupStore<E> {

    /**
     * Check if this store is empty and there is no parameter defined
     * @return if is empty
     */
	public boolean isEmpty();
	
    /**
     * Returns the method parameter for a certain group
     * @return The parameters
     */	
	public String[] getMethodParameters();
	
    /**
     * looks up the global store for the referenced parameters
     * @return The parameters
     */	
	public List<RequestedMethodParameter> lookUpInGlobalStore();
	
	/**
	 * Returns true if method parameter stores time differences
	 * @return if timestamps should be stored
	 */
	public boolean includeTimeStamp();

	/**
	 * Returns true if method parameter stores cputime differences
	 * @return if cputime should be stored
	 */
	public boolean includeCpuTime();
	
	/**
	 * Add this parameters to this group
	 * @param parameters
	 */
	public void addParameters(ProfilingFilterStoreEntry[] parameters);
	
	/**
	 * Add this names to this group
	 * @param names
	 */
	public void addParameters(String[] names);
	
	/**
	 * Removes a parameter from a group
	 * @param parameter the name of the parameter to delete
	 */
	public void removeParameter(String parameter);
	
	/**
	 * removes all parameters from a group
	 */
	public void removeAll();
	
    /**
     * Returns the xml representation
     * @return the xml representation
     */	
	public String getXMLSerializedRepresentation();

    /**
     * Returns the xml representation
     * @return the xml representation
     */	
	public String getXMLSerializedRepresentation(List<RequestedMethodParameter> parameters);
	
    /**
     * sets the xml representation
     * @param xml
     */	
	public void loadFromXMLSerializedRepresentation(String xml);
	
    /**
     * returns the names of the groups
     * @return the names of the groups
     */	
	public String[] getGroups();

	/**
	 * Copy a group with a different name
	 * @param oldName
	 * @param newName
	 */
	public boolean renameGroup(String oldName, String newName);
	/**
	 * Removes a group from the store
	 * @param name
	 */
	public void removeGroup(String name);
	/**
	 * Load data from a file
	 * @param fileName
	 */
	public void load(String fileName);
	/**
	 * Save data to a file
	 * @param fileName
	 */
	public void save(String fileName);

	/**
	 * Export all groups into a resource
	 * @param resource
	 */
	public void exportGroups(E resource);
	
	/**
	 * get all group names from a resource
	 * @param resource
	 * @return the names
	 */
	public String[] getGroups(E resource);
	
	/**
	 * imports all group names fron a resource
	 * @param resource
	 */
	public void importGroups(E resource);
}
