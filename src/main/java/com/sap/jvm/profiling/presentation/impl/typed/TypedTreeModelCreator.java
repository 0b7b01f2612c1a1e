/*
 * Resource handler for tree models whose name is a provider's resource name followed by a
 * CreateTypedTreeModel element. Creating or reading strips that element, loads the provider
 * through the name's resource manager and builds a TypedTreeModelImpl with the provider's child
 * combiner; reading then restores the saved state, while writing and write-work estimates are
 * handed to the model.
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

public final class TypedTreeModelCreator implements ResourceHandler {

	public boolean canHandle(ResourceName resourceName) {
		return resourceName.endsWithType(new Elements.CreateTypedTreeModel());
	}

	public Resource create(ResourceName name, ProgressReporter reporter)
			throws IOException {
		assert canHandle(name);
		ResourceName providerName = name.stripLastElement();
		ResourceManager manager = name.getResourceManager();
		Object rawProvider = manager.get(providerName, reporter);
		if (rawProvider instanceof TypedTreeProvider) {
			TypedTreeProvider provider = (TypedTreeProvider) rawProvider;
			return new TypedTreeModelImpl(provider, name, 
							provider.createTreeChildCombiner());
		} else {
			// Any other provider type is logged with its class name and the resource name, then
			// rejected with an IOException.
			Trace.error("Expected typed tree provider but got %s for resource <%s>", 
							new Object[] { rawProvider.getClass().getName(), name.toString() });
			throw new IOException("Wrong type");
		}
	}

	public Resource read(ResourceName name, ResourceReader reader,
			ProgressReporter reporter) throws IOException {
		ResourceName providerName = name.stripLastElement();
		ResourceManager manager = name.getResourceManager();
		// Here the provider is cast directly, and the new model then reads its saved state from
		// the reader.
		TypedTreeProvider provider = (TypedTreeProvider) manager.get(providerName, reporter);
		TypedTreeModelImpl model = new TypedTreeModelImpl(provider, name, 
						provider.createTreeChildCombiner());
		model.read(reader, reporter);
		return model;
	}

	public void write(ResourceName name, Resource resource, ResourceWriter writer,
			ProgressReporter reporter) throws IOException {
		TypedTreeModelImpl model = (TypedTreeModelImpl) resource;
		model.write(writer, reporter);
	}

	public long calculateWriteWork(ResourceName name, Resource resource) {
		TypedTreeModelImpl model = (TypedTreeModelImpl) resource;
		return model.calculateWriteWork();
	}

}
