/*
 * Resource handler for controller resources whose name ends with one given element. It builds a
 * resource by calling the resource class's (ResourceName, ProgressReporter) constructor and stores
 * no state beyond a version marker. Creating and reading both give a freshly constructed resource;
 * writing emits only version 0, which read consumes before constructing.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.util.CtorWrapper;

import java.io.IOException;

public final class ResourceControllerHandler implements ResourceHandler {
    private final CtorWrapper constructor;
    private final ResourceNameElement element;
    
    public ResourceControllerHandler(final ResourceNameElement element, final Class<? extends ResourceController> resource) {
        this.element = element;
        // The constructor is resolved through CtorWrapper once here and reused by both create and
        // read.
        this.constructor = new CtorWrapper(resource, ResourceName.class, ProgressReporter.class);
    }

    @Override
    public boolean canHandle(ResourceName resourceName) {
        return resourceName.endsWithType(element);
    }

    @Override
    public Resource create(ResourceName resourceName, ProgressReporter progress) {
        return (Resource)constructor.newInstance(resourceName, progress);
    }

    @Override
    public Resource read(ResourceName resourceName, ResourceReader reader, ProgressReporter progress) throws IOException {
        reader.readVersion(0, 0);
        return (Resource)constructor.newInstance(resourceName, progress);
    }

    @Override
    public void write(ResourceName resourceName, Resource resource, ResourceWriter writer, ProgressReporter progress) throws IOException {
        writer.writeVersion(0);
    }

    @Override
    public long calculateWriteWork(ResourceName resourceName, Resource resource) {
        // Only a version number is written, so this handler reports no write work to progress.
        return 0;
    }
}
