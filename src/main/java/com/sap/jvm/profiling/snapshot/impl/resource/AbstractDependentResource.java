/*
 * Base resource that stores its dependent resource names. setDependent replaces them with a
 * one-element array, or with null when given null, and getDependents returns that stored array
 * itself.
 */
package com.sap.jvm.profiling.snapshot.impl.resource;

import com.sap.jvm.profiling.resource.AbstractResource;
import com.sap.jvm.profiling.resource.ResourceName;

public abstract class AbstractDependentResource extends AbstractResource {
	
	private ResourceName[] dependents;

	public AbstractDependentResource(ResourceName name) {
		super(name);
	}

	public final ResourceName[] getDependents() {
		return dependents;
	}

	public void setDependent(ResourceName dependent) {
		this.dependents = dependent == null ? null : new ResourceName[] {dependent};
	}
	
	

}
