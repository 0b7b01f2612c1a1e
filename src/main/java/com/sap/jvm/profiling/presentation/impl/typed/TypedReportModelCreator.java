/*
 * Handles resources whose name ends with the create-typed-report-model element, building a
 * TypedReportModelImpl for the provider named by the rest of the name. create makes a fresh model
 * and read fills one from a reader. write and calculateWriteWork pass the stored model to the
 * model's own methods.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.presentation.typed.Elements;
import com.sap.jvm.profiling.presentation.typed.TypedReportModel;
import com.sap.jvm.profiling.presentation.typed.TypedReportProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

/**
 * Does the creation of the standard typed report model for a 
 * typed report provider.
 */
public class TypedReportModelCreator implements ResourceHandler {

	@Override
	public boolean canHandle(ResourceName name) {
		return name.endsWithType(new Elements.CreateTypedReportModel());
	}

	@Override
	public Resource create(ResourceName name, ProgressReporter monitor) throws IOException {
		assert canHandle(name);

		// The provider is the resource named by dropping the last element, loaded through the same
		// resource manager as this name.
		ResourceName providerName = name.stripLastElement();
		ResourceManager manager = name.getResourceManager();
		Object rawProvider = manager.get(providerName, monitor);
		if (rawProvider instanceof TypedReportProvider) {
			TypedReportProvider provider = (TypedReportProvider)rawProvider;
			TypedReportModel model = new TypedReportModelImpl(provider, name);

			return model;
		}

		// Any resource that is not a provider is logged and reported as an IOException.
		Trace.error("Expected typed report provider but got %s for resource <%s>", rawProvider.getClass().getName(), name.toString());
		throw new IOException("Wrong type");
	}

	@Override
	public Resource read(ResourceName name, ResourceReader reader, ProgressReporter reporter) throws IOException {
		ResourceName providerName = name.stripLastElement();

		ResourceManager manager = name.getResourceManager();
		// Unlike create, this casts without a type check, so a resource of the wrong type fails
		// with a ClassCastException.
		TypedReportProvider provider = (TypedReportProvider)manager.get(providerName, reporter);

		TypedReportModelImpl model = new TypedReportModelImpl(provider, name);

		model.read(reader, reporter);

		return model;
	}

	@Override
	public void write(ResourceName name, Resource resource, ResourceWriter writer, ProgressReporter reporter) throws IOException {
		// The resource is expected to be a TypedReportModelImpl, as produced by create or read.
		TypedReportModelImpl model = (TypedReportModelImpl)resource;
		model.write(writer, reporter);
	}

	@Override
	public long calculateWriteWork(ResourceName name, Resource resource) {
		TypedReportModelImpl model = (TypedReportModelImpl)resource;
		return model.calculateWriteWork();
	}

}
