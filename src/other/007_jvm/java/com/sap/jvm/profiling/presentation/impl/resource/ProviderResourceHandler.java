/*
 * Adapts a ProviderResource class into a resource handler. The handler builds a new instance by
 * reflection from the resource name and, when the flag is set, also from the progress reporter.
 * Reading and writing persist only a version marker, so read rebuilds a fresh resource from the
 * name and writing reports no work.
 */
package com.sap.jvm.profiling.presentation.impl.resource;

import com.sap.jvm.profiling.presentation.typed.ProviderResource;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.util.CtorWrapper;

import java.io.IOException;

public class ProviderResourceHandler implements ResourceHandler {

	private final CtorWrapper constructor;
	/**
	 * Set once in the constructor. It decides both which constructor signature is looked up and
	 * which arguments create passes, which keeps the two consistent.
	 */
	private final boolean ctorHasReporterArg;
	private final ResourceNameElement element;
	
	public ProviderResourceHandler(ResourceNameElement element, Class<? extends ProviderResource> resource) {
		// Defaults to a constructor that takes only the resource name.
		this(resource, element, false);
	}
	
	public ProviderResourceHandler(Class<? extends ProviderResource> resource, ResourceNameElement element, boolean hasProgressReporter) {
		this.element = element;
		ctorHasReporterArg = hasProgressReporter;
		if(ctorHasReporterArg) {
			constructor = new CtorWrapper(resource, ResourceName.class, ProgressReporter.class);
		}else {
			constructor = new CtorWrapper(resource, ResourceName.class);
		}
	}
	
	
	@Override
	public boolean canHandle(ResourceName name) {
		return name.endsWithType(element);
	}

	@Override
	public Resource create(ResourceName name, ProgressReporter reporter) {
		if(ctorHasReporterArg) {
			return (Resource) constructor.newInstance(name, reporter);
		}else {
			return (Resource) constructor.newInstance(name);
		}
	}

	@Override
	public Resource read(ResourceName name, ResourceReader reader, ProgressReporter reporter) throws IOException {
		// Only the version marker written by write is consumed; the resource is rebuilt from its
		// name, not from stored data.
		reader.readVersion(0, 0);
		return create(name, reporter);		
	}

	@Override
	public void write(ResourceName name, Resource resource, ResourceWriter writer, ProgressReporter reporter) throws IOException {
		writer.writeVersion(0);
	}

	@Override
	public long calculateWriteWork(ResourceName name, Resource resource) {
		// Zero matches write, which stores nothing but the version.
		return 0;
	}

}
