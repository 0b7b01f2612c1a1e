/*
 * Turns a stream of values into XY time series sampled at heartbeat events. createTimeSeries
 * registers the collection as heartbeat handler and sums the iterator's values into curr. At each
 * heartbeat, the sum since the previous one goes to getValuesForValue, which writes one number per
 * series into values. Those numbers become one point per builder. The number of series comes from
 * a public static NR_OF_SERIES field on the concrete class.
 */
package com.sap.jvm.profiling.snapshot.impl.util.series;

import com.sap.jvm.profiling.core.command.ChangeHeartBeatIntervalCommand;
import com.sap.jvm.profiling.core.event.HeartBeatEvent;
import com.sap.jvm.profiling.core.event.HeartBeatEventHandler;
import com.sap.jvm.profiling.core.response.ChangeHeartBeatIntervalResponse;
import com.sap.jvm.profiling.core.response.DisableHeartBeatResponse;
import com.sap.jvm.profiling.core.response.EnableHeartBeatResponse;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.impl.resource.BasicValueIterator;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;
import java.lang.reflect.Field;

public abstract class AbstractValueTimeSeriesCollection<V extends Value<V>> extends AbstractTimeSeriesCollection implements HeartBeatEventHandler
{
  private HeartBeatEvent currentHeartBeat;

  private V curr;

  private long[] values;

  private IOException currException;

  private long profilingStartupTimeStamp;

  protected AbstractValueTimeSeriesCollection(ResourceName resourceName) throws IOException
  {
    super(resourceName);
    profilingStartupTimeStamp = resourceName.getSession().getSystemInfo().getTimeMillis();
  }

  protected AbstractValueTimeSeriesCollection(ResourceName resourceName, ResourceReader reader, ProgressReporter reporter, String converting) throws IOException
  {
    super(resourceName, reader, reporter, converting);
  }

  /**
   * Even if iteration fails, the finally block discards any sum after the last heartbeat and runs
   * convert. An IOException saved by the heartbeat handler is then thrown, and it replaces any
   * exception from the try block.
   */
  protected void createTimeSeries(BasicValueIterator<V> it) throws IOException
  {
    try
    {
      values = new long[getNrOfTimeSeries()];

      curr = null;
      currentHeartBeat = null;
      currException = null;
      it.getEventReader().registerHeartBeatEventHandler(this);

      while (it.next())
      {
        if (curr == null)
        {
          curr = it.getEmptyValue();
        }
        curr = curr.getSum(it.getValue());
      }
    }
    finally
    {
      curr = null;
      convert(it.getReporter());
      if (currException != null)
      {
        throw currException;
      }
    }
  }

  protected abstract void getValuesForValue(long[] values, long cpu, V value);

  @Override
  public void handle(EnableHeartBeatResponse response)
  {
  }

  @Override
  public void handle(DisableHeartBeatResponse response)
  {
  }

  @Override
  public void handle(ChangeHeartBeatIntervalCommand response)
  {
  }

  @Override
  public void handle(ChangeHeartBeatIntervalResponse response)
  {
  }

  /**
   * The first heartbeat only sets the reference point. Later ones emit a point only if values
   * arrived since the previous heartbeat. With start 1000 ms, previous heartbeat 1400 and this one
   * 1500, x is 500000 microseconds and 100 ms elapsed is passed on. An IOException cannot be
   * thrown from here, so it is kept for createTimeSeries.
   */
  @Override
  public void handle(HeartBeatEvent heartBeatEvent)
  {
    if (currentHeartBeat != null && curr != null)
    {
      long timeStamp = (heartBeatEvent.getTimeMillis() - profilingStartupTimeStamp) * 1000;
      long elapsedMs = heartBeatEvent.getTimeMillis() - currentHeartBeat.getTimeMillis();
      getValuesForValue(values, elapsedMs, curr);
      curr = null;
      try
      {
        for (int i = 0; i < builders.length; i++)
        {
          builders[i].add(timeStamp, values[i]);
        }
      }
      catch (IOException e)
      {
        currException = e;
      }
    }
    currentHeartBeat = heartBeatEvent;
  }

  /**
   * Reads NR_OF_SERIES reflectively from the runtime class; it must be public, static and readable
   * as int, and any reflection failure becomes a RuntimeException. Every series is an XY list, so
   * no converter is needed.
   */
  @Override
  protected int[] getListTypes()
  {
    int nrOfSeries = 0;
    
    try
    {
      Field nrOfSeriesField = getClass().getField("NR_OF_SERIES");
      nrOfSeries = nrOfSeriesField.getInt(null);
    }
    catch (SecurityException e)
    {
      throw new RuntimeException(e);
    }
    catch (NoSuchFieldException e)
    {
      throw new RuntimeException(e);
    }
    catch (IllegalArgumentException e)
    {
      throw new RuntimeException(e);
    }
    catch (IllegalAccessException e)
    {
      throw new RuntimeException(e);
    }

    int[] result = new int[nrOfSeries];
    for (int i = 0; i < result.length; i++)
    {
      result[i] = XY_LIST;
    }
    return result;
  }

  @Override
  protected DataConverter getConverter(int index)
  {
    return null;
  }
}
