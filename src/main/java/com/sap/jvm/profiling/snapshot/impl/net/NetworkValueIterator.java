package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;
import com.sap.jvm.profiling.snapshot.net.NetworkSnapshot;
import com.sap.jvm.profiling.snapshot.net.StackIterator;

import java.io.IOException;

/**
 * Iterator yielding NetworkOperations values, built either from the events of a snapshot or from
 * the stacks of a stack statistic.
 */
public final class NetworkValueIterator extends
    NetworkValueIteratorBase<NetworkOperations> {

  /**
   * Creates a new iterator from given parameters.
   * 
   * @param snapshot
   *          snapshot for which the iterator is requested.
   * @param name
   *          the ResourceName corresponding to this iterator.
   * @param reporter
   *          Reporter for notifying progress and canceling operation.
   * @throws OperationCanceledException
   *           Thrown if the operation is canceled by the user.
   */
  public NetworkValueIterator(final NetworkSnapshot snapshot,
      final ResourceName name, final ProgressReporter reporter,
      final String message) throws OperationCanceledException {
    super(snapshot, name, reporter, message, false);
  }

  /**
   * Creates a new iterator from given parameters.
   * 
   * @param name
   *          the ResourceName corresponding to this iterator.
   * @param reporter
   *          Reporter for notifying progress and canceling operation.
   * @throws OperationCanceledException
   *           Thrown if the operation is canceled by the user.
   */
  public NetworkValueIterator(final ResourceName name,
      final ProgressReporter reporter, String message)
      throws OperationCanceledException {
    super(name, reporter, message, false);
  }

  /**
   * Creates a new iterator from given parameters.
   * 
   * @param name
   *          the ResourceName corresponding to this iterator.
   * @param reporter
   *          Reporter for notifying progress and canceling operation.
   * @throws OperationCanceledException
   *           Thrown if the operation is canceled by the user.
   */
  public NetworkValueIterator(final ResourceName name,
      final ProgressReporter reporter, String message,
      final boolean useEventIteration) throws OperationCanceledException {
    super(name, reporter, message, useEventIteration);
  }

  /**
   * Creates an iterator from a stack iterator.
   * @param it the <tt>StackIterator</tt> from which this iterator is created.
   * @param name
   *          the ResourceName corresponding to this iterator.
   * @param reporter
   *          Reporter for notifying progress and canceling operation.
   */
  public NetworkValueIterator(final StackIterator it,
      final ResourceName name,
      final ProgressReporter reporter) {
    super(it, name, reporter);
  }

  /**
   * Constructs an event iterator from given snapshot or root resource-name.
   * 
   * @param name
   *          where to start iterator
   * @param reporter
   *          progress reporter
   * @return an iterator which is valid for events
   * @throws IOException
   *           in case of any I/O error
   */
  public static NetworkValueIterator getEventIterator(final ResourceName name,
      final ProgressReporter reporter, final String message)
      throws IOException {
    // Asks for one iterator in event mode, so the array always has exactly one entry.
    return NetworkValueIterator.getIterators(
        name, 1, reporter, message, true)[0];
  }

  /**
   * Get iterators from given snapshot or root resource-name.
   * 
   * @param name
   *          where to start iterators
   * @param reporter
   *          progress reporter
   * @return any array of iterators which are valid for stacks and events. names
   *         corresponding to iterator, in the default order defined by the
   *         resource
   * @throws IOException
   *           in case of any I/O error
   */
  public static NetworkValueIterator[] getIterators(final ResourceName name,
      final ProgressReporter reporter, final String message, boolean usesEvents)
      throws IOException {
    // Default count is the session's number of threads. Fewer iterators may come back.
    return NetworkValueIterator.getIterators(name, name.getSession()
        .getNrOfThreads(), reporter, message, usesEvents);
  }

  /**
   * Constructs event iterators from given snapshot or root resource-name.
   * 
   * @param name
   *          where to start iterator
   * @param nrOfIterators
   *          the maximum number of return iterators
   * @param reporter
   *          progress reporter
   * @return any array of iterators which are valid for events per thread.
   * @throws IOException
   *           in case of any I/O error
   */
  public static NetworkValueIterator[] getIterators(final ResourceName name,
      final int nrOfIterators, final ProgressReporter reporter,
      final String message, final boolean usesEvents) throws IOException {

    final ProfilingSession session = name.getSession();
    final NetworkSnapshot snapshot = (NetworkSnapshot) SnapshotResourceManagerFactory
        .get(session).getSnapshot(name);
    // In event mode, exactly one iterator is returned, whatever nrOfIterators is.
    if (usesEvents || needsEventIteration(name)) {
      return new NetworkValueIterator[] { new NetworkValueIterator(snapshot,
          name, reporter, message) };
    } else {
      // The stack statistic is requested for the snapshot's own resource name plus
      // CreateStackStatistic, while the iterators below carry the given name.
      final ResourceName sName = snapshot.asResourceName().addElement(
          new Elements.CreateStackStatistic());
      final StackStatisticImpl statistic = (StackStatisticImpl)session.getResourceManager().get(
          sName, reporter);
      // A null statistic is reported as cancellation.
      if (statistic == null) {
        throw new OperationCanceledException();
      }
      final StackIterator[] baseIterators = statistic
          .getIterators(nrOfIterators);
      // Length follows what the statistic returns, which may be less than nrOfIterators.
      final NetworkValueIterator[] result = new NetworkValueIterator[baseIterators.length];
      // result[0] reports to the given reporter. Each further iterator gets a child reporter, with
      // the index shifted down by one.
      final ProgressReporter[] dummyReporters = reporter.getChildren(nrOfIterators - 1);
      result[0] = new NetworkValueIterator(baseIterators[0], name, reporter);
      for (int i = 1; i < result.length; i++) {
        result[i] = new NetworkValueIterator(baseIterators[i], name, dummyReporters[i - 1]);
      }
      // Total work is taken from the first iterator's maximum progress only.
      reporter.setWork(message, result[0].it.getMaxProgress());
      return result;
    }
  }
  @Override
  public NetworkOperations getEmptyValue() {
    // NetworkOperations.EMPTY is the value used when there are no operations.
    return NetworkOperations.EMPTY;
  }

  @Override
  public NetworkOperations getValue() {
    return getNetworkOperationsValue();
  }
}
