/*
 * Holds a fixed set of time series whose count and kinds come from the subclass's getListTypes. A
 * new collection first gets one builder per index, chosen by list type; the subclass fills the
 * builders, and convert turns them into finished series and drops them. A collection read from a
 * resource instead rebuilds its series directly from the reader. write and the reading constructor
 * share one layout: version, total write work, series count, each type code, then each series in
 * index order.
 */
package com.sap.jvm.profiling.snapshot.impl.util.series;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.AbstractResource;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.TimeSeriesCollection;
import com.sap.jvm.profiling.util.dataset.TimeSeries;

import java.io.File;
import java.io.IOException;

public abstract class AbstractTimeSeriesCollection extends AbstractResource implements TimeSeriesCollection
{
  private static final int VERSION = 0;

  protected static final int XY_LIST = 0;

  protected static final int DATA_XY_LIST = 1;
  
  protected static final int X_EVENT_LIST = 2;

  /**
   * builders, dataBuilders and eventBuilders run parallel to the list types, and at each index at
   * most one of them is non-null, matching that index's type.
   */
  protected XYListBuilder[] builders;

  protected DataXYListBuilder[] dataBuilders;
  
  protected XEventListBuilder[] eventBuilders;

  private WritableTimeSeries[] series;

  protected AbstractTimeSeriesCollection(ResourceName resourceName) throws IOException
  {
    super(resourceName);
    
    // getListTypes runs inside this constructor, before any subclass fields are initialised, so an
    // override must not depend on instance state.
    int[] listTypes = getListTypes();

    builders = new XYListBuilder[listTypes.length];
    dataBuilders = new DataXYListBuilder[listTypes.length];
    eventBuilders = new XEventListBuilder[listTypes.length];

    series = new WritableTimeSeries[listTypes.length];

    for (int i = 0; i < listTypes.length; i++)
    {
      if (listTypes[i] == XY_LIST)
      {
        builders[i] = new XYListBuilder(getFileName(i));
      }
      else if (listTypes[i] == DATA_XY_LIST)
      {
        dataBuilders[i] = new DataXYListBuilder(getFileName(i), getDataFileName(i), getConverter(i));
      }
      else
      if (listTypes[i] == X_EVENT_LIST)
      {
        eventBuilders[i] = new XEventListBuilder(getFileName(i), getConverter(i));
      }
      
    }
  }

  protected AbstractTimeSeriesCollection(ResourceName resourceName, ResourceReader reader, ProgressReporter reporter, String converting) throws IOException
  {
    super(resourceName);
    
    reader.readVersion(VERSION);
    // The stored write work is registered with the reporter before any series is read.
    long writeWork = reader.readInt64();
    reporter.addWork(converting, writeWork);
    int nrOfSeries = reader.readInt32();
    series = new WritableTimeSeries[nrOfSeries];

    int[] listTypes = getListTypes();

    // Both the count and every type code must match what the subclass declares now; a mismatch
    // fails with IOException before any series is read.
    if (nrOfSeries != listTypes.length) { throw new IOException("Expected " + listTypes.length + " but got " + nrOfSeries); }

    for (int i = 0; i < nrOfSeries; i++)
    {
      int got = reader.readInt32();
      if (got != listTypes[i]) { throw new IOException("Expected type " + listTypes[i] + " but got " + got); }
    }

    for (int i = 0; i < nrOfSeries; i++)
    {
      if (listTypes[i] == XY_LIST)
      {
        series[i] = new Uint16BasedXYList(getFileName(i), reader, reporter);
      }
      else if (listTypes[i] == DATA_XY_LIST)
      {
        series[i] = new Uint16BasedDataXYList(getFileName(i), getDataFileName(i), getConverter(i), reader, reporter);
      }
      else if (listTypes[i] == X_EVENT_LIST)
      {
        series[i] = new XEventListImpl(getFileName(i), getConverter(i), reader, reporter);
      }
      else { throw new IOException("Got unknown type " + listTypes[i] + " for index " + i); }
    }
  }

  /**
   * Must run after all points have been added to the builders. The work total sums only the XY and
   * data XY builder sizes; event builders add nothing. Each builder is closed in a finally block
   * even if building its series fails.
   */
  protected void convert(ProgressReporter reporter) throws IOException
  {
    long work = 0;
    for (XYListBuilder builder : builders)
    {
      if (builder == null)
      {
        continue;
      }
      work += builder.getSize();
    }
    for (DataXYListBuilder builder : dataBuilders)
    {
      if (builder == null)
      {
        continue;
      }
      work += builder.getSize();
    }

    reporter.addWork(I18n.___2("Compacting the graphs... (<%> %)"), work);

    for (int i = 0; i < series.length; i++)
    {
      XYListBuilder builder = builders[i];
      if (builder != null)
      {
        try
        {
          series[i] = new Uint16BasedXYList(builder, reporter);
        }
        finally
        {
          builder.close();
        }
      }

      DataXYListBuilder dataBuilder = dataBuilders[i];
      if (dataBuilder != null)
      {
        try
        {
          series[i] = new Uint16BasedDataXYList(dataBuilder, reporter);
        }
        finally
        {
          dataBuilder.close();
        }
      }
      
      XEventListBuilder eventBuilder = eventBuilders[i];
      if (eventBuilder != null)
      {
        series[i] = new XEventListImpl(eventBuilder);
      }
    }

    // Builders are released once converted; from here on only series is used.
    builders = null;
    dataBuilders = null;
    eventBuilders = null;
  }

  protected abstract int[] getListTypes();
  
  protected abstract DataConverter getConverter(int index);

  /**
   * For index 2 this yields the resource manager's addon prefix followed by -2.dat;
   * getDataFileName gives prefix-data-2.dat for the same index.
   */
  private File getFileName(int index)
  {
    ResourceManager resourceManager = getResourceName().getResourceManager();
    String prefix = resourceManager.getAddonPrefix(getResourceName());
    return new File(prefix + "-" + index + ".dat");
  }

  private File getDataFileName(int index)
  {
    ResourceManager resourceManager = getResourceName().getResourceManager();
    String prefix = resourceManager.getAddonPrefix(getResourceName());
    return new File(prefix + "-data-" + index + ".dat");
  }

  /**
   * Mirrors the reading constructor field for field, and reads series, so it can only run after
   * convert or after reading.
   */
  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
  {
    writer.writeVersion(VERSION);
    writer.writeInt64(calculateWriteWork());
    
    writer.writeInt32(series.length);
    for (int type : getListTypes())
    {
      writer.writeInt32(type);
    }
    for (WritableTimeSeries writableTimeSeries : series)
    {
      writableTimeSeries.write(writer, reporter);
    }
  }
  
  @Override
  public long calculateWriteWork()
  {
    long result = 0;
    for (WritableTimeSeries writableTimeSeries : series)
    {
      result += writableTimeSeries.caclulateWriteAndReadWork();
    }
    return result;
  }

  @Override
  public int getNrOfTimeSeries()
  {
    return series.length;
  }

  @Override
  public TimeSeries getTimeSeries(int index)
  {
    return series[index];
  }

  @Override
  public boolean isModifiable()
  {
    return false;
  }

  @Override
  public ResourceName[] getDependents()
  {
    return null;
  }
}
