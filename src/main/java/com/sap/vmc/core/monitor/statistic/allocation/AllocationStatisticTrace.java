package com.sap.vmc.core.monitor.statistic.allocation;

import com.sap.jvm.monitor.statistic.allocation.AllocationStatistic;
import com.sap.jvm.tracing.Trace;

import java.util.Map;

/**
 * Tracing of objects that are created.
 */
@Deprecated
public class AllocationStatisticTrace {

  /**
   * Delegate.
   */
  private static AllocationStatisticTraceDelegate delegate =
      Factory.getInstance();

  /**
   * Implementation class.
   */
  private static final String IMPLEMENTATION_CLASS =
      "com.sap.vmc.core.impl.sapjvm.monitor.statistic.allocation."
          + "AllocationStatisticTrace$AllocationStatisticTraceDelegateImpl";

  /**
   * This method starts to collect statistics about the allocated objects. Only
   * one thread can collect data (but multiple threads can be stopped using the
   * stop operation). If several threads call this method then the first one
   * wins. All other callers get a return value of <code>false</code>.
   * 
   * @return <code>True</code> if no other thread already collected the data,
   *         <code>false</code> otherwise.
   * 
   * @throws IllegalStateException
   *           <code>JVM does not support method</code>.
   */
  public static synchronized boolean start() {
    // All three methods synchronize on the AllocationStatisticTrace class, so start, get and stop
    // never overlap when called through this class. Which thread wins the collection is decided by
    // the delegate.
    return delegate.start();
  }

  /**
   * This method returns the statistics about the allocated objects. This map
   * changes its content if objects will be created during the execution of this
   * method on other threads. If several threads call the method only the calls
   * of the first callers are answered (that is, calls cannot be suspended).
   * 
   * @return The allocations for each class (its class index to be more precise)
   *         that gets instantiated. The returned collection is not modifiable.
   * 
   * @throws IllegalStateException
   *           <code>JVM does not support method</code>.
   */
  public static synchronized Map<Short, AllocationStatistic> get() {
    // The class lock is held for the whole delegate call, so a slow get delays any waiting start
    // or stop.
    return delegate.get();
  }

  /**
   * This method stops the collection of statistics about allocated objects.
   * Collection must have been started by the same thread that calls this
   * method.
   * 
   * @return The allocations for each class (its class index to be more precise)
   *         that gets instantiated. The returned collection is not modifiable.
   *         The value is <code>null</code> if there was no start invocation
   *         before or the thread who started the collection is different from
   *         the thread that stops the collection.
   * 
   * @throws IllegalStateException
   *           <code>JVM does not support method</code>.
   */
  public static synchronized Map<Short, AllocationStatistic> stop() {
    // Per the contract, only the thread that started collection gets a map back. A stop without a
    // prior start, or from another thread, yields null.
    return delegate.stop();
  }

  /**
   * Hide factory from user.
   */
  @Deprecated
  static class Factory {

    /**
     * Gets the implementation.
     * 
     * @return The instance.
     */
    static AllocationStatisticTraceDelegate getInstance() {
      // Returns null on the three reflective failures, which leaves delegate null so that start,
      // get and stop throw NullPointerException. IMPLEMENTATION_CLASS is a compile-time constant,
      // so declaring it below the delegate field does not leave it null here.
      try {
        Class<?> clazz = Class.forName(IMPLEMENTATION_CLASS);
        return (AllocationStatisticTraceDelegate) clazz.newInstance();
      } catch (ClassNotFoundException ex) {
        // This tracing API takes the exception first and the message second.
        Trace.get(AllocationStatisticTrace.class).error(ex,
            "Cannot find the implementation class");
      } catch (InstantiationException ex) {
        Trace.get(AllocationStatisticTrace.class).error(ex,
            "Cannot instantiate the implementation class");
      } catch (IllegalAccessException ex) {
        Trace.get(AllocationStatisticTrace.class).error(ex,
            "Cannot access the implementation class");
      }
      return null;
    }
  }

  /**
   * Delegate.
   */
  @Deprecated
  public interface AllocationStatisticTraceDelegate {

    /**
     * See {@link AllocationStatisticTrace#start()}.
     */
    boolean start();

    /**
     * See {@link AllocationStatisticTrace#get()}.
     */
    Map<Short, AllocationStatistic> get();

    /**
     * See {@link AllocationStatisticTrace#stop()}.
     */
    Map<Short, AllocationStatistic> stop();
  }
}
