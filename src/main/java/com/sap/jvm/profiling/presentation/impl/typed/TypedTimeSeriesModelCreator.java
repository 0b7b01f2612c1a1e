/*
 * Builds, restores and saves time series model resources whose name ends in the time-series
 * creation element. The provider is the resource named by the rest of the name, fetched through
 * that name's resource manager. create wraps it in a new TypedTimeSeriesModelImpl, and read also
 * loads the model's saved state. Writing and the write-work estimate are delegated to the model.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.presentation.typed.Elements;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesProvider;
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
 * Creator for typed time series models.
 */
public class TypedTimeSeriesModelCreator
implements ResourceHandler
{
  @Override
  public boolean canHandle(ResourceName resourceName)
  {
    // Only the final element decides; the prefix names the provider to be fetched.
    return resourceName.endsWithType(new Elements.CreateTypedTimeSeriesModel());
  }

  @Override
  public Resource create(ResourceName resourceName, ProgressReporter reporter) throws IOException
  {
    // With assertions on, a name for another model kind fails here.
    assert canHandle(resourceName);

    final ResourceName providerName = resourceName.stripLastElement();
    final ResourceManager resourceManager = resourceName.getResourceManager();
    // Fetching the stripped name resolves the provider before the model that depends on it exists.
    final Object provider = resourceManager.get(providerName, reporter);
    if (provider instanceof TypedTimeSeriesProvider)
    {
      TypedTimeSeriesProvider ttp = (TypedTimeSeriesProvider) provider;
      final TypedTimeSeriesModel newTable = new TypedTimeSeriesModelImpl(ttp, resourceName);
      return newTable;
    }
    else
    {
      // A provider of the wrong type is logged, then surfaced as an IOException.
      Trace.error("Expected typed time series provider but got %s for resource <%s>",
        provider.getClass().getName(),
        resourceName.toString());
      throw new IOException("Wrong type");
    }
  }

  @Override
  public Resource read(ResourceName resourceName, ResourceReader reader, ProgressReporter reporter) throws IOException
  {
    final ResourceName providerName = resourceName.stripLastElement();
    final ResourceManager resourceManager = resourceName.getResourceManager();
    // No instanceof check here, so a wrong provider type throws ClassCastException instead.
    final TypedTimeSeriesProvider provider = (TypedTimeSeriesProvider) resourceManager.get(providerName, reporter);

    TypedTimeSeriesModelImpl table = new TypedTimeSeriesModelImpl(provider, resourceName);
    // State is read only once the model is bound to its provider.
    table.read(reader, reporter);
    return table;
  }

  @Override
  public void write(ResourceName resourceName, Resource resource, ResourceWriter writer, ProgressReporter reporter) throws IOException
  {
    TypedTimeSeriesModelImpl table = (TypedTimeSeriesModelImpl) resource;
    table.write(writer, reporter);

  }

  @Override
  public long calculateWriteWork(ResourceName resourceName, Resource resource)
  {
    // The cast assumes the resource came from this handler; other types throw ClassCastException.
    final TypedTimeSeriesModelImpl table = (TypedTimeSeriesModelImpl) resource;
    return table.calculateWriteWork();
  }
}
