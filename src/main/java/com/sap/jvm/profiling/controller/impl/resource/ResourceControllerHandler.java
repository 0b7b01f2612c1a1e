/*
 * Handles resource names whose last element matches a given type by creating resources
 * reflectively, through a constructor that takes a ResourceName and a ProgressReporter. Reading
 * consumes only a version marker and then builds a fresh resource the same way create does.
 * Writing stores only a version marker, and write work is always 0, so no resource content goes
 * into the file.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.util.AccessibleObjectWrapper;
import com.sap.jvm.profiling.util.CtorWrapper;

import java.io.IOException;
import java.lang.reflect.AccessibleObject;

public final class ResourceControllerHandler implements ResourceHandler {
    
    /**
     * Makes a reflected member accessible only when it is not already, so non-public constructors
     * can be invoked.
     */
    private static AccessibleObjectWrapper.SetAccessibleHook setAccessibleHook = (AccessibleObject accessibleObject) -> {
        if (!accessibleObject.isAccessible()) {
            accessibleObject.setAccessible(true);
        }
    };

    private final CtorWrapper constructor;
	private final ResourceNameElement element;

	public ResourceControllerHandler(ResourceNameElement element, Class<? extends Resource> resource) {
		this.element = element;
		// The resource class must declare a (ResourceName, ProgressReporter) constructor.
		this.constructor = new CtorWrapper(resource, setAccessibleHook, new Class[]{ResourceName.class, ProgressReporter.class});
	}

	@Override
	public boolean canHandle(ResourceName name) {
		// Matches only on the type of the name's last element.
		return name.endsWithType(this.element);
	}
	
	@Override
	public Resource create(ResourceName name, ProgressReporter reporter) {
		return (Resource) this.constructor.newInstance(new Object[] { name, reporter });
	}
	
	@Override
	public Resource read(ResourceName name, ResourceReader reader, ProgressReporter reporter) throws IOException {
	    // After reading version 0, no stored data is consumed; the resource is rebuilt exactly as
	    // create would build it.
	    reader.readVersion(0, 0);
	    return (Resource) this.constructor.newInstance(new Object[] { name, reporter });
	}
	
	@Override
    public void write(ResourceName name, Resource resource, ResourceWriter writer, ProgressReporter reporter) throws IOException {
        // Writes version 0 and nothing else, which matches what read expects.
        writer.writeVersion(0);
    }

    @Override
    public long calculateWriteWork(ResourceName name, Resource resource) {
        return 0;
    }
}
