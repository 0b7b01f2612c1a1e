/*
 * Builds typed tree model resources whose name ends in the CreateTypedTreeModel element. The
 * parent name, with that element stripped, is resolved through the name's resource manager to the
 * tree provider the model wraps. Both create and read build the model this way, and read then
 * fills the model from the stored data. Write and the write-work estimate are passed on to the
 * model itself.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.presentation.typed.Elements;
import com.sap.jvm.profiling.presentation.typed.TypedTreeProvider;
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
 * Creator for the tree model.
 */
public final class TypedTreeModelCreator implements ResourceHandler {

	@Override
	public boolean canHandle(ResourceName name) {
		return name.endsWithType(new Elements.CreateTypedTreeModel());
	}

	@Override
	public Resource create(ResourceName name, ProgressReporter reporter) throws IOException {
		// The canHandle precondition is checked only when assertions are enabled.
		assert canHandle(name);
		
		final ResourceName providerName = name.stripLastElement();
		final ResourceManager manager = name.getResourceManager();
		
		final Object rawProvider = manager.get(providerName, reporter);
		// When the parent resource is not a tree provider, the actual class is logged and creation
		// fails with an IOException.
		if(rawProvider instanceof TypedTreeProvider) {
			final TypedTreeProvider provider = (TypedTreeProvider) rawProvider;
			
			final TypedTreeModelImpl model = new TypedTreeModelImpl(provider, name);
			return model;
		} else {
			Trace.error(
					"Expected typed tree provider but got %s for resource <%s>", 
					new Object[]{rawProvider.getClass().getName(), name.toString()});
			throw new IOException("Wrong type");
		}
	}

	@Override
	public Resource read(ResourceName name, ResourceReader reader, ProgressReporter reporter) throws IOException {
		final ResourceName providerName = name.stripLastElement();
		final ResourceManager manager = name.getResourceManager();
		
		// This cast is unchecked, unlike the one in create, so a parent of the wrong type fails
		// here with ClassCastException rather than IOException.
		final TypedTreeProvider provider = (TypedTreeProvider) manager.get(providerName, reporter);
		final TypedTreeModelImpl model = new TypedTreeModelImpl(provider, name);
		model.read(reader, reporter);
		return model;
	}

	@Override
	public void write(ResourceName name, Resource resource, ResourceWriter writer, ProgressReporter reporter)
			throws IOException {
		// The resource must be a TypedTreeModelImpl, as created or read by this handler.
		final TypedTreeModelImpl model = (TypedTreeModelImpl) resource;
		model.write(writer, reporter);
	}

	@Override
	public long calculateWriteWork(ResourceName name, Resource resource) {
		final TypedTreeModelImpl model = (TypedTreeModelImpl) resource;
		return model.calculateWriteWork();
	}

}
