/*
 * Handles snapshot resources of one type by calling the resource class's own create, write and
 * calculateWriteWork methods and its reader constructor through reflection wrappers. The members
 * are looked up once, in the constructor. Each handler method then forwards its arguments
 * unchanged.
 */
package com.sap.jvm.profiling.snapshot.impl;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResource;
import com.sap.jvm.profiling.util.CtorWrapper;
import com.sap.jvm.profiling.util.MethodWrapper;

import java.io.IOException;

/**
 * 
 * Reflection based resource handler for snapshots.
 * 
 * 
 */
public final class SnapshotResourceHandler implements ResourceHandler {
	/**
	 * Constructor of the resource class that takes a reader, a name and a progress reporter; it is
	 * used to read a resource back.
	 */
	private final CtorWrapper readMethod;
	private final MethodWrapper createMethod;
	private final MethodWrapper writeMethod;
	private final MethodWrapper writeWorkMethod;
	private final ResourceNameElement element;

	/**
	 * Creates a resource handler for a certain snapshot type.
	 * 
	 * @param element
	 *            the resource element that handles the snapshot resource
	 * @param resource
	 *            the snapshot resource
	 */
	public SnapshotResourceHandler(ResourceNameElement element,
			Class<? extends SnapshotResource> resource) {
		this.element = element;
		this.createMethod = new MethodWrapper(resource, "create",
				new Class[] { ResourceName.class, ProgressReporter.class });
		this.writeMethod = new MethodWrapper(resource, "write",
				new Class[] { ResourceWriter.class, ProgressReporter.class });
		this.writeWorkMethod = new MethodWrapper(resource,
				"calculateWriteWork", new Class[] {});
		this.readMethod = new CtorWrapper(resource, new Class[] {
				ResourceReader.class, ResourceName.class,
				ProgressReporter.class });
	}

	/**
	 * A handler accepts a name only when the name ends with this handler's element type.
	 */
	public boolean canHandle(ResourceName resourceName) {
		return resourceName.endsWithType(element);
	}

	public Resource create(ResourceName resourceName,
			ProgressReporter progressReporter) throws IOException {
		// No target object is passed, so create is called on the class rather than on an instance.
		return (Resource) createMethod.invokeWithIOException(null,
				new Object[] { resourceName, progressReporter });
	}

	public Resource read(ResourceName resourceName,
			ResourceReader resourceReader, ProgressReporter progressReporter)
			throws IOException {
		// Arguments follow the constructor's parameter order, with the reader first, not this
		// method's own order.
		return (Resource) readMethod.newInstanceWithIOException(new Object[] {
				resourceReader, resourceName, progressReporter });
	}

	public void write(ResourceName resourceName, Resource resourceToWrite,
			ResourceWriter resourceWriter, ProgressReporter progressReporter)
			throws IOException {
		// The write method is invoked on the resource being written.
		writeMethod.invokeWithIOException(resourceToWrite, new Object[] {
				resourceWriter, progressReporter });
	}

	public long calculateWriteWork(ResourceName resourceName, Resource resource) {
		// The result is cast to Long and unboxed, so calculateWriteWork must return a long value.
		return (Long) writeWorkMethod.invoke(resource, new Object[0]);
	}
}
