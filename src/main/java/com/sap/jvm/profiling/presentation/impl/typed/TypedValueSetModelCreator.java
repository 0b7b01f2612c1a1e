/*
 * Builds value-set models for resource names whose last element is the create-model type, by
 * resolving the parent name to a value-set provider and wrapping it, together with the full name,
 * in a TypedValueSetModelImpl. Reading builds the model the same way and then loads its saved
 * state, while writing and the work estimate hand off to the model.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.presentation.typed.Elements;
import com.sap.jvm.profiling.presentation.typed.TypedValueSetProvider;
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
 * The resource handler for the models based on value sets.
 */
public final class TypedValueSetModelCreator implements ResourceHandler {

    /**
     * Returns <code>true</code> iff the given resource name ends with a 
     * {@link Elements#CreateTypedValueSetModel} 
     */
    public boolean canHandle(ResourceName name) {
        return name.endsWithType(new Elements.CreateTypedValueSetModel());
    }

    /**
     * Creates a new model from the given name.
     */
    public Resource create(ResourceName name, ProgressReporter reporter)
            throws IOException {
        assert canHandle(name);
        // The provider is registered under the same name minus its last element, and the manager
        // resolves it using the caller's reporter.
        ResourceName statisticName = name.stripLastElement();
        ResourceManager resourceManager = name.getResourceManager();
        Object o = resourceManager.get(statisticName, reporter);
        if (o instanceof TypedValueSetProvider) {
            TypedValueSetProvider<?,?> statistic = (TypedValueSetProvider<?, ?>) o;
            return new TypedValueSetModelImpl(statistic,
                    name);
        }

        Trace.error("Expected typed value set provider but got %s for resource <%s>", o.getClass().getName(), name.toString());
        throw new IOException("Wrong type");
    }

    public Resource read(ResourceName name, ResourceReader reader,
            ProgressReporter reporter) throws IOException {
        ResourceName statisticName = name.stripLastElement();
        ResourceManager resourceManager = name.getResourceManager();
        // Unlike create, this cast has no type check, so a provider of another type fails with
        // ClassCastException instead of IOException.
        TypedValueSetProvider<?,?> statistic = (TypedValueSetProvider<?, ?>) resourceManager.get(statisticName, reporter);

        TypedValueSetModelImpl model = new TypedValueSetModelImpl(statistic,
                name);
        // Reading must come after construction: the constructor applies the default column
        // visibility, and read then sets the title and a pending state that replaces it once the
        // data is created.
        model.read(reader, reporter);
        return model;
    }

    public void write(ResourceName name, Resource resource,
            ResourceWriter writer, ProgressReporter reporter)
            throws IOException {
        // The cast expects a model built by this handler.
        TypedValueSetModelImpl model = (TypedValueSetModelImpl) resource;
        model.write(writer, reporter);
    }

    public long calculateWriteWork(ResourceName name, Resource resource) {
        TypedValueSetModelImpl model = (TypedValueSetModelImpl) resource;
        // The model reports zero here, so writing adds no work to the progress estimate in
        // advance.
        return model.calculateWriteWork();
    }

}
