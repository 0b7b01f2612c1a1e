/*
 * A hierarchical name made of an ordered sequence of ResourceNameElements, iterable element by
 * element and tied to a session and its ResourceManager; ResourceManager and ResourceHandler take
 * it as the key.
 */
package com.sap.jvm.profiling.resource;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.SessionAssociated;

import java.io.IOException;

public interface ResourceName extends SessionAssociated, Iterable<ResourceNameElement> {
	/**
	 * Redeclaring equals, hashCode and toString adds no compile-time requirement, since Object
	 * already implements them.
	 */
	boolean equals(Object o);
	int hashCode();
	String toString();
	
	int getNrOfElements();
	ResourceNameElement[] getElements();
	ResourceNameElement getLastElement();
	
	boolean endsWith(ResourceNameElement resourceNameElement);
	boolean endsWithType(ResourceNameElement resourceNameElement);
	boolean startsWith(ResourceNameElement resourceNameElement);
	boolean startsWith(Class<? extends ResourceNameElement> resourceNameElementClass);
	boolean startsWith(ResourceName resourceName);
	
	int indexOf(Class<? extends ResourceNameElement> resourceNameElementClass);
	int lastIndexOf(Class<? extends ResourceNameElement> resourceNameElementClass);
	
	/**
	 * These return a ResourceName instead of void.
	 */
	ResourceName addElement(ResourceNameElement resourceNameElement);
	ResourceName addNonNullElement(ResourceNameElement resourceNameElement);
	ResourceName stripLastElement();
	
	ProfilingSession getSession();
	ResourceManager getResourceManager();
	void write(ResourceWriter writer) throws IOException;
}
