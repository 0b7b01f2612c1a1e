package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.resource.AbstractResource;
import com.sap.jvm.profiling.resource.ResourceName;

/**
 *
 * ProviderResource implements a generic resource for providers. Subclasses must factor
 * in an {@link EntryContext} which provides the render with additional
 * context about the entries and their columns. 
 */
public abstract class ProviderResource extends AbstractResource {

	/**
	 * The constructor is protected, so only subclasses can create a resource; the name is handed
	 * unchanged to AbstractResource.
	 */
	protected ProviderResource(ResourceName name) {
		super(name);
	}
	
    /** 
     * Get the associated entry context.
     * @return the associated entry context.
     */
	public abstract EntryContext getEntryContext();
    
	/** Provider resources cannot be modified. */
    public final boolean isModifiable() {
        // This method is final, so no provider subclass can report itself as modifiable.
        return false;
    }
}
