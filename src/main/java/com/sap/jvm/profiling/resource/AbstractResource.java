package com.sap.jvm.profiling.resource;

/**
 * An abstract implementation of a Resource.
 * 
 */
public abstract class AbstractResource implements Resource {

	private final ResourceName name;

	/**
	 * The handle to this resource. Initialized on first request.
	 */
	private int id = -1;

	/**
	 * Instantiates the AbstractResource with the resource name as a parameter.
	 * 
	 * @param name The name of the resource.
	 */
	public AbstractResource(ResourceName name) {
		this.name = name;
	}
	
	/**
	 * Returns the handle. If this is not registered at the resource manager it will be registered.
	 * 
	 * @return The handle for this resource.
	 */
	public synchronized int getId() {
		// -1 marks a resource with no handle yet. The first call registers it with the resource
		// manager and caches the result. Synchronized so that concurrent first calls register only
		// once.
		if (this.id == -1) {
			this.id = name.getResourceManager().getId(this);
		}
		return this.id;
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.Resource#getResourceName()
	 */
	public ResourceName getResourceName() {
		return this.name;
	}
	
	

}
