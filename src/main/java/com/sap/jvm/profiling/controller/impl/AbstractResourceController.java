package com.sap.jvm.profiling.controller.impl;

import com.sap.jvm.profiling.controller.Controller;
import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.resource.AbstractResourceManagerImpl;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.AbstractResource;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

/**
 * Abstract implementation of the interface {@link ResourceController}
 * @param <T> The presentation model
 */
public abstract class AbstractResourceController<T extends TypedModel>
		extends AbstractResource implements ResourceController<T> {
	/** The resource manager to ask for data */
	private final AbstractResourceManagerImpl<T> resourceManager;
	
	/**
	 * Constructor, remember the resource
	 * @param name The resource
	 */
	@SuppressWarnings("unchecked")
	protected AbstractResourceController(final ResourceName name) {
		super(name);
		// Unchecked cast: the manager attached to the name is taken to serve models of type T. A
		// mismatch surfaces only later, as a ClassCastException where a T is used.
		resourceManager = (AbstractResourceManagerImpl<T>) name.getResourceManager();
	}
	
	/** 
	 * Return the Controller of this ResourceController. The
	 * Controller gives general access to all the data sources
	 * of a profiling session.
	 * @return The Controller related to this ResourceController.
	 */
	@Override
	public Controller getController() {
		return ((AbstractResourceManagerImpl<?>) getResourceName().getResourceManager()).getController();
	}
	
	/**
	 * Return the parent controller of this controller, if any
	 * @return the parent controller of this controller, if any
     * Could return <code>null</code>.
	 * @throws IOException Thrown in case of IO errors
	 */
	@Override
	@SuppressWarnings("unchecked")
    public ResourceController<T> getParent() throws IOException {
		// A null parent name marks a root controller. The manager is not asked for a resource
		// then.
		ResourceName parentName = resourceManager.getParent(getResourceName());
		if (parentName == null) {
			return null;
        }
		
        // The reporter is finished on the failure path before rethrowing and on the success path
        // after the lookup, so it is never left open by this method.
        ProgressReporter reporter = new ProgressReporter();
        Resource result = null;
        try {
            result = resourceManager.get(parentName, reporter);
        } catch (final IOException e) {
            reporter.finish();
            throw e;
        }
        reporter.finish();
        
		// A parent that exists but is not a controller is reported as null, the same as having no
		// parent. The cast to T is unchecked.
		if (result instanceof ResourceController<?>) {
		    return (ResourceController<T>)result;
		}
		return null;
	}
	
	/**
	 * @return the name of the parent of this controller
	 */
	@Override
	public ResourceName getParentName() {
	    return resourceManager.getParent(getResourceName());
	}

	/**
	 * Strips the last element of the resource name and returns the result.
	 * @return The base name of this controller
	 */
	public final ResourceName getBaseName() {
		// The base name is the resource name without its last element.
		return getResourceName().stripLastElement();
	}
	
	/**
	 * @return <code>true</code>, if the data / resource should be able to be
	 *         modified otherwise <code>false</code>
	 */
	@Override
	public boolean isModifiable() {
		// Read-only unless a subclass overrides this.
		return false;
	}

	/**
	 * @return a user readable string.
	 */
	@Override
	public String toString() {
		final StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("Controller"); //$NON-NLS-1$
		strBuffer.append(" for '"); //$NON-NLS-1$
		strBuffer.append(getResourceName());
		strBuffer.append("'"); //$NON-NLS-1$
		return strBuffer.toString();
	}

	/**
	 * Opens this resource via the resource manager.
	 */
    @Override
    public void open() {
      resourceManager.open(getResourceName());
    }

    /**
     * Collapses this resource via the resource manager.
     */
    @Override
    public void collapse() {
      resourceManager.collapse(getResourceName());
    }

    /**
     * Expands this resource via the resource manager.
     */
    @Override
    public void expand() {
      resourceManager.expand(getResourceName());
    }

    /**
     * @see com.sap.jvm.profiling.controller.ExpansionController#isExpanded()
     */
    @Override
    public boolean isExpanded() {
      return resourceManager.isExpanded(getResourceName());
    }

    /**
     * @see com.sap.jvm.profiling.controller.ResourceController#getDependents()
     */
    @Override
    public ResourceName[] getDependents() {
      // Returns null rather than an empty array, so callers must check for null.
      return null;
    }

    /**
     * Checks via the resource manager whether this resource is open.
     */
    @Override
    public boolean isOpen() {
      // Unlike the other delegations, this passes the controller itself rather than its name.
      return resourceManager.isOpen(this);
    }

    /**
     * Reports this resource as closed to the resource manager.
     */
    @Override
    public void close() {
      // Only the manager is told; this object keeps no open or closed state of its own.
      resourceManager.closed(getResourceName());
    }
    
    /**
     * Return all children of this controller.
     * 
     * @return All children of this controller.
     * @throws IOException Thrown in case of IO errors
     */
    @Override
    public ResourceController<T>[] getChildren() throws IOException {
        return resourceManager.getChildren(this);
    }
}
