/*
 * Builds, restores and saves table model resources whose name ends in the table-model creation
 * element. The backing provider is found by stripping that last element from the name and asking
 * the name's own resource manager for what remains. create wraps that provider in a new
 * TypedTableModelImpl, while read does the same and then loads the model's saved state from the
 * reader. write and calculateWriteWork hand the work to the model itself, so the resource they get
 * must be a TypedTableModelImpl.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.presentation.typed.Elements;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableProvider;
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
 * Resource handler for typed table models.
 */
public final class TypedTableModelCreator
implements ResourceHandler
{

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.resource.ResourceHandler#canHandle(com.sap.jvm.profiling.resource.ResourceName)
   */
  public boolean canHandle(ResourceName resourceName)
  {
    // Only the last element is checked; everything before it is left for the resource manager to
    // resolve as the provider.
    return resourceName.endsWithType(new Elements.CreateTypedTableModel());
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.resource.ResourceHandler#create(com.sap.jvm.profiling.resource.ResourceName, com.sap.jvm.profiling.resource.ProgressReporter)
   */
  public Resource create(ResourceName resourceName, ProgressReporter reporter) throws IOException
  {
    // With assertions on, a name without the table-model element fails here instead of being
    // looked up as some other provider.
    assert canHandle(resourceName);

    final ResourceName providerName = resourceName.stripLastElement();
    final ResourceManager resourceManager = resourceName.getResourceManager();
    // The lookup uses the name minus its creation element, so the provider is resolved, or
    // created, before the model that wraps it.
    Object provider = resourceManager.get(providerName, reporter);
    if (provider instanceof TypedTableProvider)
    {
      TypedTableProvider ttp = (TypedTableProvider) provider;

      final TypedTableModel newTable = new TypedTableModelImpl(ttp, resourceName);
      return newTable;
    }
    else
    {
      // A provider of any other type is logged with its class and the resource name, then reported
      // to the caller as an IOException.
      Trace.error("Expected typed table provider but got %s for resource <%s>",
        provider.getClass().getName(),
        resourceName.toString());
      throw new IOException("Wrong class");
    }
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.resource.ResourceHandler#read(com.sap.jvm.profiling.resource.ResourceName, com.sap.jvm.profiling.resource.ResourceReader, com.sap.jvm.profiling.resource.ProgressReporter)
   */
  public Resource read(ResourceName resourceName, ResourceReader reader, ProgressReporter reporter) throws IOException
  {
    final ResourceName providerName = resourceName.stripLastElement();
    final ResourceManager resourceManager = resourceName.getResourceManager();
    // Unlike create, there is no type check here, so a provider of another type ends in a
    // ClassCastException rather than an IOException.
    final TypedTableProvider provider = (TypedTableProvider) resourceManager.get(providerName, reporter);

    TypedTableModelImpl table = new TypedTableModelImpl(provider, resourceName);
    // Saved state is loaded only after the model is bound to its provider.
    table.read(reader, reporter);
    return table;
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.resource.ResourceHandler#write(com.sap.jvm.profiling.resource.ResourceName, com.sap.jvm.profiling.resource.Resource, com.sap.jvm.profiling.resource.ResourceWriter, com.sap.jvm.profiling.resource.ProgressReporter)
   */
  public void write(ResourceName resourceName, Resource resource, ResourceWriter writer, ProgressReporter reporter) throws IOException
  {
    // The cast expects a resource made by this handler's create or read; any other type throws
    // ClassCastException.
    TypedTableModelImpl table = (TypedTableModelImpl) resource;
    table.write(writer, reporter);
  }

  @Override
  public long calculateWriteWork(ResourceName resourceName, Resource resource)
  {
    TypedTableModelImpl table = (TypedTableModelImpl) resource;
    return table.calculateWriteWork();
  }


}
