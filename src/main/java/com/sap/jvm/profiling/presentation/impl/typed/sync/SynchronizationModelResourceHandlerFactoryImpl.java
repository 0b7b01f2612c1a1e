/*
 * Fills, at construction time, a fixed table that pairs creator objects from Elements with the
 * provider classes of the synchronization model, using the add method inherited from
 * ProviderResourceHandlerFactory. The constructor makes fifty-eight such registrations and nothing
 * else, and the final class declares no fields of its own. The pairs fall into a blocked family
 * and a blocking family of twenty-eight each, matched entry by entry in the same order, plus two
 * entries for waiting threads. Every creator is built with a fixed argument: an empty MethodFilter
 * array, the literal 0, or nothing.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.presentation.impl.resource.ProviderResourceHandlerFactory;
import com.sap.jvm.profiling.presentation.typed.sync.Elements;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

/**
 * Factory to create instances of synchronization model resource handlers.
 */
public final class SynchronizationModelResourceHandlerFactoryImpl
        extends ProviderResourceHandlerFactory {

    /**
     * Constructor.
     */
    public SynchronizationModelResourceHandlerFactoryImpl() {
        // super() runs before any add call, so the inherited state that add works on is set up
        // first; Java would insert this call anyway, and it must stay first in the constructor.
        super();
        // The provider class names are not imported, so Java resolves them from this package. The
        // filter-based creators receive a zero-length MethodFilter array instead of null, and each
        // of the four filter creators gets its own new array.
        add(new Elements.CreateBlockedCalledFilterStatisticProvider(new MethodFilter[0]),
                BlockedCalledFilterStatisticProvider.class);
        add(new Elements.CreateBlockedCalledFilterTreeProvider(new MethodFilter[0]),
                BlockedCalledFilterTreeProvider.class);
        // Called-method statistics come in five groupings, in this order: plain, by class, by
        // class loader, by package and by package tree. A method tree provider follows, and the
        // calling-side and blocking-side lists repeat the same sequence.
        add(new Elements.CreateBlockedCalledMethodStatisticProvider(),
                BlockedCalledMethodStatisticProvider.class);
        add(new Elements.CreateBlockedCalledMethodStatisticByClassProvider(),
                BlockedCalledMethodStatisticByClassProvider.class);
        add(new Elements.CreateBlockedCalledMethodStatisticByClassLoaderProvider(),
                BlockedCalledMethodStatisticByClassLoaderProvider.class);
        add(new Elements.CreateBlockedCalledMethodStatisticByPackageProvider(),
                BlockedCalledMethodStatisticByPackageProvider.class);
        add(new Elements.CreateBlockedCalledMethodStatisticByPackageTreeProvider(),
                BlockedCalledMethodStatisticByPackageTreeProvider.class);
        add(new Elements.CreateBlockedCalledMethodTreeProvider(),
                BlockedCalledMethodTreeProvider.class);
        // The six thread-annotation creators in this constructor all receive the same literal 0,
        // and no other creator takes an int.
        add(new Elements.CreateBlockedCalledThreadAnnotationStatisticProvider(0),
                BlockedCalledThreadAnnotationStatisticProvider.class);
        // Thread id and thread name statistics follow the annotation entry here and in each later
        // group, so every group keeps the order annotation, id, name.
        add(new Elements.CreateBlockedCalledThreadIdStatisticProvider(),
                BlockedCalledThreadIdStatisticProvider.class);
        add(new Elements.CreateBlockedCalledThreadNameStatisticProvider(),
                BlockedCalledThreadNameStatisticProvider.class);
        // A time series provider closes the blocked-called group. The blocked-calling group has no
        // time series entry, so the two sides are not fully symmetric.
        add(new Elements.CreateBlockedCalledTimeSeriesProvider(),
                BlockedCalledTimeSeriesProvider.class);
        // The blocked-calling group repeats the method statistic and tree entries of the called
        // group but has no filter-based entries. Only the called side gets creators that take a
        // MethodFilter array.
        add(new Elements.CreateBlockedCallingMethodStatisticProvider(),
                BlockedCallingMethodStatisticProvider.class);
        add(new Elements.CreateBlockedCallingMethodStatisticByClassProvider(),
                BlockedCallingMethodStatisticByClassProvider.class);
        add(new Elements.CreateBlockedCallingMethodStatisticByClassLoaderProvider(),
                BlockedCallingMethodStatisticByClassLoaderProvider.class);
        add(new Elements.CreateBlockedCallingMethodStatisticByPackageProvider(),
                BlockedCallingMethodStatisticByPackageProvider.class);
        add(new Elements.CreateBlockedCallingMethodStatisticByPackageTreeProvider(),
                BlockedCallingMethodStatisticByPackageTreeProvider.class);
        add(new Elements.CreateBlockedCallingMethodTreeProvider(),
                BlockedCallingMethodTreeProvider.class);
        add(new Elements.CreateBlockedCallingThreadAnnotationStatisticProvider(0),
                BlockedCallingThreadAnnotationStatisticProvider.class);
        add(new Elements.CreateBlockedCallingThreadIdStatisticProvider(),
                BlockedCallingThreadIdStatisticProvider.class);
        add(new Elements.CreateBlockedCallingThreadNameStatisticProvider(),
                BlockedCallingThreadNameStatisticProvider.class);
        // These entries are not split into called and calling: event, monitor and reentrant lock
        // statistics come first, followed by thread annotation, id, name and time series providers
        // for the blocked case as a whole.
        add(new Elements.CreateBlockedEventStatisticProvider(),
                BlockedEventStatisticProvider.class);
        add(new Elements.CreateBlockedMonitorStatisticProvider(),
                BlockedMonitorStatisticProvider.class);
        add(new Elements.CreateBlockedReentrantLockStatisticProvider(),
                BlockedReentrantLockStatisticProvider.class);
        add(new Elements.CreateBlockedThreadAnnotationStatisticProvider(0),
                BlockedThreadAnnotationStatisticProvider.class);
        add(new Elements.CreateBlockedThreadIdStatisticProvider(),
                BlockedThreadIdStatisticProvider.class);
        add(new Elements.CreateBlockedThreadNameStatisticProvider(),
                BlockedThreadNameStatisticProvider.class);
        add(new Elements.CreateBlockedTimeSeriesProvider(),
                BlockedTimeSeriesProvider.class);
        // The blocking family starts here and lists the same twenty-eight kinds in the same order
        // as the blocked family, with Blocking in place of Blocked. Keeping the two lists aligned
        // makes a missing counterpart easy to see when adding a kind to one of them.
        add(new Elements.CreateBlockingCalledFilterStatisticProvider(new MethodFilter[0]),
                BlockingCalledFilterStatisticProvider.class);
        add(new Elements.CreateBlockingCalledFilterTreeProvider(new MethodFilter[0]),
                BlockingCalledFilterTreeProvider.class);
        add(new Elements.CreateBlockingCalledMethodStatisticProvider(),
                BlockingCalledMethodStatisticProvider.class);
        add(new Elements.CreateBlockingCalledMethodStatisticByClassProvider(),
                BlockingCalledMethodStatisticByClassProvider.class);
        add(new Elements.CreateBlockingCalledMethodStatisticByClassLoaderProvider(),
                BlockingCalledMethodStatisticByClassLoaderProvider.class);
        add(new Elements.CreateBlockingCalledMethodStatisticByPackageProvider(),
                BlockingCalledMethodStatisticByPackageProvider.class);
        add(new Elements.CreateBlockingCalledMethodStatisticByPackageTreeProvider(),
                BlockingCalledMethodStatisticByPackageTreeProvider.class);
        add(new Elements.CreateBlockingCalledMethodTreeProvider(),
                BlockingCalledMethodTreeProvider.class);
        add(new Elements.CreateBlockingCalledThreadAnnotationStatisticProvider(0),
                BlockingCalledThreadAnnotationStatisticProvider.class);
        add(new Elements.CreateBlockingCalledThreadIdStatisticProvider(),
                BlockingCalledThreadIdStatisticProvider.class);
        add(new Elements.CreateBlockingCalledThreadNameStatisticProvider(),
                BlockingCalledThreadNameStatisticProvider.class);
        // As on the blocked side, only the called group ends with a time series entry.
        add(new Elements.CreateBlockingCalledTimeSeriesProvider(),
                BlockingCalledTimeSeriesProvider.class);
        add(new Elements.CreateBlockingCallingMethodStatisticProvider(),
                BlockingCallingMethodStatisticProvider.class);
        add(new Elements.CreateBlockingCallingMethodStatisticByClassProvider(),
                BlockingCallingMethodStatisticByClassProvider.class);
        add(new Elements.CreateBlockingCallingMethodStatisticByClassLoaderProvider(),
                BlockingCallingMethodStatisticByClassLoaderProvider.class);
        add(new Elements.CreateBlockingCallingMethodStatisticByPackageProvider(),
                BlockingCallingMethodStatisticByPackageProvider.class);
        add(new Elements.CreateBlockingCallingMethodStatisticByPackageTreeProvider(),
                BlockingCallingMethodStatisticByPackageTreeProvider.class);
        add(new Elements.CreateBlockingCallingMethodTreeProvider(),
                BlockingCallingMethodTreeProvider.class);
        add(new Elements.CreateBlockingCallingThreadAnnotationStatisticProvider(0),
                BlockingCallingThreadAnnotationStatisticProvider.class);
        add(new Elements.CreateBlockingCallingThreadIdStatisticProvider(),
                BlockingCallingThreadIdStatisticProvider.class);
        add(new Elements.CreateBlockingCallingThreadNameStatisticProvider(),
                BlockingCallingThreadNameStatisticProvider.class);
        // The blocking event, monitor and reentrant lock entries mirror their blocked counterparts
        // one for one, including the argument of 0 given to the thread-annotation creator.
        add(new Elements.CreateBlockingEventStatisticProvider(),
                BlockingEventStatisticProvider.class);
        add(new Elements.CreateBlockingMonitorStatisticProvider(),
                BlockingMonitorStatisticProvider.class);
        add(new Elements.CreateBlockingReentrantLockStatisticProvider(),
                BlockingReentrantLockStatisticProvider.class);
        add(new Elements.CreateBlockingThreadAnnotationStatisticProvider(0),
                BlockingThreadAnnotationStatisticProvider.class);
        add(new Elements.CreateBlockingThreadIdStatisticProvider(),
                BlockingThreadIdStatisticProvider.class);
        add(new Elements.CreateBlockingThreadNameStatisticProvider(),
                BlockingThreadNameStatisticProvider.class);
        add(new Elements.CreateBlockingTimeSeriesProvider(),
                BlockingTimeSeriesProvider.class);
        // The waiting case registers only thread id and thread name statistics, with no method,
        // monitor, annotation or time series providers, so a request for another waiting view has
        // no pair in this table.
        add(new Elements.CreateWaitingThreadIdStatisticProvider(),
                WaitingThreadIdStatisticProvider.class);
        add(new Elements.CreateWaitingThreadNameStatisticProvider(),
                WaitingThreadNameStatisticProvider.class);
    }

}
