/*
 * Registers the synchronization snapshot's resource kinds with the base factory: each add call
 * pairs a creation element from Elements with the implementation class for that cache, statistic,
 * tree or time series. The calls fall into groups in order: the blocking thread cache, then
 * blocked-called, blocked-calling, blocked, blocking-called, blocking-calling and blocking data,
 * then waiting thread statistics. The list ends with the snapshot element itself. All registration
 * happens in the constructor after super() has run, so a constructed instance already holds every
 * pairing listed here.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.impl.SnapshotResourceHandlerFactory;
import com.sap.jvm.profiling.snapshot.impl.sync.util.BlockingThreadCache1;
import com.sap.jvm.profiling.snapshot.sync.Elements;

public final class SynchronizationResourceHandlerFactoryImpl extends SnapshotResourceHandlerFactory {

  public SynchronizationResourceHandlerFactoryImpl() {
    super();

    // The blocking thread cache is paired with BlockingThreadCache1 and comes first, ahead of all
    // statistic entries.
    add(new Elements.CreateBlockingThreadCache(), BlockingThreadCache1.class);

    // Filter-based elements are constructed with an empty MethodFilter array, so the registered
    // element carries no filters of its own.
    add(new Elements.CreateBlockedCalledFilterStatistic(new MethodFilter[] {}), BlockedCalledFilterStatisticImpl.class);
    add(new Elements.CreateBlockedCalledFilterTree(new MethodFilter[] {}), BlockedCalledFilterTreeImpl.class);
    add(new Elements.CreateBlockedCalledMethodStatistic(), BlockedCalledMethodStatisticImpl.class);
    add(new Elements.CreateBlockedCalledMethodStatisticByClass(), BlockedCalledMethodStatisticByClassImpl.class);
    add(new Elements.CreateBlockedCalledMethodStatisticByClassLoader(),
        BlockedCalledMethodStatisticByClassLoaderImpl.class);
    add(new Elements.CreateBlockedCalledMethodStatisticByPackage(), BlockedCalledMethodStatisticByPackageImpl.class);
    add(new Elements.CreateBlockedCalledMethodStatisticByPackageTree(),
        BlockedCalledMethodStatisticByPackageTreeImpl.class);
    add(new Elements.CreateBlockedCalledMethodTree(), BlockedCalledMethodTreeImpl.class);
    // Thread annotation elements take an int argument, which is 0 for every annotation element in
    // this constructor, as is the argument of the snapshot element at the end.
    add(new Elements.CreateBlockedCalledThreadAnnotationStatistic(0),
        BlockedCalledThreadAnnotationStatisticImpl.class);
    add(new Elements.CreateBlockedCalledThreadIdStatistic(), BlockedCalledThreadIdStatisticImpl.class);
    add(new Elements.CreateBlockedCalledThreadNameStatistic(), BlockedCalledThreadNameStatisticImpl.class);
    add(new Elements.CreateBlockedCalledTimeSeriesCollection(), BlockedCalledTimeSeriesCollectionImpl.class);

    // The calling-side group mirrors the called-side group above, except that it has no filter
    // statistic, filter tree or time series entries.
    add(new Elements.CreateBlockedCallingMethodStatistic(), BlockedCallingMethodStatisticImpl.class);
    add(new Elements.CreateBlockedCallingMethodStatisticByClass(), BlockedCallingMethodStatisticByClassImpl.class);
    add(new Elements.CreateBlockedCallingMethodStatisticByClassLoader(),
        BlockedCallingMethodStatisticByClassLoaderImpl.class);
    add(new Elements.CreateBlockedCallingMethodStatisticByPackage(),
        BlockedCallingMethodStatisticByPackageImpl.class);
    add(new Elements.CreateBlockedCallingMethodStatisticByPackageTree(),
        BlockedCallingMethodStatisticByPackageTreeImpl.class);
    add(new Elements.CreateBlockedCallingMethodTree(), BlockedCallingMethodTreeImpl.class);
    add(new Elements.CreateBlockedCallingThreadAnnotationStatistic(0),
        BlockedCallingThreadAnnotationStatisticImpl.class);
    add(new Elements.CreateBlockedCallingThreadIdStatistic(), BlockedCallingThreadIdStatisticImpl.class);
    add(new Elements.CreateBlockedCallingThreadNameStatistic(), BlockedCallingThreadNameStatisticImpl.class);

    // These entries cover blocked data without a called or calling split: event, monitor,
    // reentrant lock, the three thread statistics and a time series.
    add(new Elements.CreateBlockedEventStatistic(), BlockedEventStatisticImpl.class);
    add(new Elements.CreateBlockedMonitorStatistic(), BlockedMonitorStatisticImpl.class);
    add(new Elements.CreateBlockedReentrantLockStatistic(), BlockedReentrantLockStatisticImpl.class);
    add(new Elements.CreateBlockedThreadAnnotationStatistic(0), BlockedThreadAnnotationStatisticImpl.class);
    add(new Elements.CreateBlockedThreadIdStatistic(), BlockedThreadIdStatisticImpl.class);
    add(new Elements.CreateBlockedThreadNameStatistic(), BlockedThreadNameStatisticImpl.class);
    add(new Elements.CreateBlockedTimeSeriesCollection(), BlockedTimeSeriesCollectionImpl.class);

    add(new Elements.CreateBlockingCalledFilterStatistic(new MethodFilter[] {}),
        BlockingCalledFilterStatisticImpl.class);
    add(new Elements.CreateBlockingCalledFilterTree(new MethodFilter[] {}), BlockingCalledFilterTreeImpl.class);
    add(new Elements.CreateBlockingCalledMethodStatistic(), BlockingCalledMethodStatisticImpl.class);
    add(new Elements.CreateBlockingCalledMethodStatisticByClass(), BlockingCalledMethodStatisticByClassImpl.class);
    add(new Elements.CreateBlockingCalledMethodStatisticByClassLoader(),
        BlockingCalledMethodStatisticByClassLoaderImpl.class);
    add(new Elements.CreateBlockingCalledMethodStatisticByPackage(),
        BlockingCalledMethodStatisticByPackageImpl.class);
    add(new Elements.CreateBlockingCalledMethodStatisticByPackageTree(),
        BlockingCalledMethodStatisticByPackageTreeImpl.class);
    add(new Elements.CreateBlockingCalledMethodTree(), BlockingCalledMethodTreeImpl.class);
    // Unlike the blocked groups, the blocking-called and blocking-calling thread annotation, id
    // and name elements map to the same shared BlockingCalledCalling classes, so one class serves
    // both directions and a change to it affects both entries.
    add(new Elements.CreateBlockingCalledThreadAnnotationStatistic(0),
        BlockingCalledCallingThreadAnnotationStatisticImpl.class);
    add(new Elements.CreateBlockingCalledThreadIdStatistic(), BlockingCalledCallingThreadIdStatisticImpl.class);
    add(new Elements.CreateBlockingCalledThreadNameStatistic(), BlockingCalledCallingThreadNameStatisticImpl.class);
    add(new Elements.CreateBlockingCalledTimeSeriesCollection(), BlockingCalledTimeSeriesCollectionImpl.class);

    add(new Elements.CreateBlockingCallingMethodStatistic(), BlockingCallingMethodStatisticImpl.class);
    add(new Elements.CreateBlockingCallingMethodStatisticByClass(), BlockingCallingMethodStatisticByClassImpl.class);
    add(new Elements.CreateBlockingCallingMethodStatisticByClassLoader(),
        BlockingCallingMethodStatisticByClassLoaderImpl.class);
    add(new Elements.CreateBlockingCallingMethodStatisticByPackage(),
        BlockingCallingMethodStatisticByPackageImpl.class);
    add(new Elements.CreateBlockingCallingMethodStatisticByPackageTree(),
        BlockingCallingMethodStatisticByPackageTreeImpl.class);
    add(new Elements.CreateBlockingCallingMethodTree(), BlockingCallingMethodTreeImpl.class);
    add(new Elements.CreateBlockingCallingThreadAnnotationStatistic(0),
        BlockingCalledCallingThreadAnnotationStatisticImpl.class);
    add(new Elements.CreateBlockingCallingThreadIdStatistic(), BlockingCalledCallingThreadIdStatisticImpl.class);
    add(new Elements.CreateBlockingCallingThreadNameStatistic(), BlockingCalledCallingThreadNameStatisticImpl.class);

    add(new Elements.CreateBlockingEventStatistic(), BlockingEventStatisticImpl.class);
    add(new Elements.CreateBlockingMonitorStatistic(), BlockingMonitorStatisticImpl.class);
    add(new Elements.CreateBlockingReentrantLockStatistic(), BlockingReentrantLockStatisticImpl.class);
    add(new Elements.CreateBlockingThreadAnnotationStatistic(0), BlockingThreadAnnotationStatisticImpl.class);
    add(new Elements.CreateBlockingThreadIdStatistic(), BlockingThreadIdStatisticImpl.class);
    add(new Elements.CreateBlockingThreadNameStatistic(), BlockingThreadNameStatisticImpl.class);
    add(new Elements.CreateBlockingTimeSeriesCollection(), BlockingTimeSeriesCollectionImpl.class);

    // Waiting events get only thread id and thread name statistics; both implementations build
    // their data from synchronization wait events.
    add(new Elements.CreateWaitingThreadIdStatistic(), WaitingThreadIdStatisticImpl.class);
    add(new Elements.CreateWaitingThreadNameStatistic(), WaitingThreadNameStatisticImpl.class);

    // The snapshot element is added through the single-argument add, with no implementation class,
    // as the last registration.
    add(new Elements.SynchronizationSnapshotElement(0));
  }
}
