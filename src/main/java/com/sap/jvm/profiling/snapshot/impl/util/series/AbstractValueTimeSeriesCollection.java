/*
 * Builds heart-beat-sampled XY series from a stream of values. createTimeSeries walks an iterator
 * and sums the values seen since the last heart beat into curr. handle turns each interval's sum
 * into one point per series through the subclass's getValuesForValue. After the walk, convert
 * always runs, and then any IOException captured while adding points is rethrown. All series are
 * XY lists, and their count comes from a public static NR_OF_SERIES field of the concrete class.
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

public abstract class AbstractValueTimeSeriesCollection<V extends Value<V>> extends AbstractTimeSeriesCollection
  implements HeartBeatEventHandler {
  /**
   * currentHeartBeat is the latest event and lastHeartBeat the one before it. curr sums the values
   * since currentHeartBeat, and lastValue is the sum of the interval emitted last.
   */
  private HeartBeatEvent currentHeartBeat;
  private HeartBeatEvent lastHeartBeat;
  private V curr;
  private V lastValue;
  private V emptyValue;
  private long[] values;
  private IOException currException;
  private long profilingStartupTimeStamp;
  /**
   * Stays -1 until the first heart beat, then keeps that event's time in milliseconds.
   */
  private long heartbeatTime = -1;
  
  protected AbstractValueTimeSeriesCollection(ResourceName name) throws IOException {
    super(name);
    // Set only by the creating constructor; it is the base subtracted from heart beat times to
    // give point x values.
    profilingStartupTimeStamp = name.getSession().getSystemInfo().getTimeMillis();
  }
  
  protected AbstractValueTimeSeriesCollection(ResourceName name, ResourceReader reader, ProgressReporter reporter,
    String message) throws IOException {
    super(name, reader, reporter, message);
  }
  
  protected void createTimeSeries(BasicValueIterator<V> it) throws IOException {
    try {
      // One slot per series, overwritten by getValuesForValue for every point.
      values = new long[getNrOfTimeSeries()];
      curr = null;
      currentHeartBeat = null;
      currException = null;
      emptyValue = it.getEmptyValue();
      lastValue = null;
      it.getEventReader().registerHeartBeatEventHandler(this);
      
      while (it.next()) {
        // curr is reset to null after each emitted interval, so a new sum starts from the
        // iterator's empty value.
        if (curr == null) {
          curr = it.getEmptyValue();
        }
        
        V value = it.getValue();
        curr = curr.getSum(value);
        handleValue(value);
      }
    } finally {
      curr = null;
      emptyValue = null;
      lastValue = null;
      convert(it.getReporter());
      
      if (currException != null) {
        throw currException;
      }
    }
  }
  
  protected void handleValue(V value) {}
  
  protected boolean isHeartBeatBased(int index) {
    return true;
  }
  
  protected abstract void getValuesForValue(long[] values, long elapsed, V value);
  
  protected long getProfilingStart() {
    return profilingStartupTimeStamp;
  }
  
  protected long getFirstHeartBeat() {
    return heartbeatTime;
  }
  
  public void handle(EnableHeartBeatResponse response) {}
  
  public void handle(DisableHeartBeatResponse response) {}
  
  public void handle(ChangeHeartBeatIntervalCommand response) {}
  
  public void handle(ChangeHeartBeatIntervalResponse response) {}
  
  /**
   * The first event is only stored. Later events emit a point only if the interval had values
   * (curr) or the previous one did (lastValue). Trace: E2 after values emits from curr. E3 with no
   * values emits one empty point, and E4 emits nothing. When values resume, the next event first
   * emits an empty point for the preceding idle interval, then the real one. So an idle run is
   * marked by empty points at its ends, not at every beat.
   */
  public void handle(HeartBeatEvent event) {
    if (heartbeatTime == -1) {
      heartbeatTime = event.getTimeMillis();
    }
    if (currentHeartBeat != null && (curr != null || lastValue != null)) {
      if (lastHeartBeat != null && lastValue == null) {
        V tmp = curr;
        curr = null;
        // curr is set aside so this catch-up point uses emptyValue, then restored for the real
        // interval.
        calculateValues(currentHeartBeat, lastHeartBeat);
        curr = tmp;
      }
      
      calculateValues(event, currentHeartBeat);
      lastValue = curr;
      curr = null;
    }
    lastHeartBeat = currentHeartBeat;
    currentHeartBeat = event;
  }
  
  private void calculateValues(HeartBeatEvent current, HeartBeatEvent previous) {
    // Times are in milliseconds and scaled by 1000; a beat 250 ms after the start gives x =
    // 250000. elapsed is the gap between the two beats.
    long timestamp = (current.getTimeMillis() - profilingStartupTimeStamp) * 1000;
    long elapsed = current.getTimeMillis() - previous.getTimeMillis();
    getValuesForValue(values, elapsed, curr != null ? curr : emptyValue);
    try {
      for (int i = 0; i < builders.length; i++) {
        // Series for which isHeartBeatBased returns false get no point here.
        if (isHeartBeatBased(i)) {
          builders[i].add(timestamp, values[i]);
        }
      }
    } catch (IOException e) {
      currException = e;
    }
  }
  
  /**
   * getField finds only public fields, and getInt(null) needs a static one. Any lookup failure
   * becomes a RuntimeException. A static field also works here, when the superclass constructor
   * calls this before subclass fields are set.
   */
  @Override
  protected int[] getListTypes() {
    int nrOfSeries = 0;
    try {
      Field nrOfSeriesField = getClass().getField("NR_OF_SERIES");
      nrOfSeries = nrOfSeriesField.getInt(null);
    } catch (SecurityException e) {
      throw new RuntimeException(e);
    } catch (NoSuchFieldException e) {
      throw new RuntimeException(e);
    } catch (IllegalArgumentException e) {
      throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
    int[] result = new int[nrOfSeries];
    
    for (int i = 0; i < result.length; i++) {
      result[i] = XY_LIST;
    }
    
    return result;
  }
  
  /**
   * XY lists are built without a converter, so none is supplied.
   */
  @Override
  protected DataConverter getConverter(int index) {
    return null;
  }
}
