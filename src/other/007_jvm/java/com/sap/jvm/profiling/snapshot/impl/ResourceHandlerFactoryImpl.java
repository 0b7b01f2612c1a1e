/*
 * Builds one composite factory whose constructor hands a fixed set of objects to the add methods
 * inherited from SnapshotResourceHandlerFactory, and keeps no fields of its own. It first adds
 * eight sub-factories from the alloc, tbs, mpt, io, sync, net, gc and cls packages. Next it adds
 * two elements, each paired with an implementation class. Last, it adds one instance of each
 * listed snapshot element type. Each element is built with empty arrays, empty strings, null or
 * zero, so none of them holds filter values, ids, paths or root targets.
 */
package com.sap.jvm.profiling.snapshot.impl;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByBlockedEvent;
import com.sap.jvm.profiling.snapshot.elements.FilterByBlockingEvent;
import com.sap.jvm.profiling.snapshot.elements.FilterByFileFilterResource;
import com.sap.jvm.profiling.snapshot.elements.FilterByFileId;
import com.sap.jvm.profiling.snapshot.elements.FilterByFileName;
import com.sap.jvm.profiling.snapshot.elements.FilterByGcId;
import com.sap.jvm.profiling.snapshot.elements.FilterByInvocationIds;
import com.sap.jvm.profiling.snapshot.elements.FilterByMethodParameter;
import com.sap.jvm.profiling.snapshot.elements.FilterByMonitor;
import com.sap.jvm.profiling.snapshot.elements.FilterByNetworkHost;
import com.sap.jvm.profiling.snapshot.elements.FilterByNetworkService;
import com.sap.jvm.profiling.snapshot.elements.FilterByParameterValues;
import com.sap.jvm.profiling.snapshot.elements.FilterByReentrantLock;
import com.sap.jvm.profiling.snapshot.elements.FilterBySocketConnection;
import com.sap.jvm.profiling.snapshot.elements.FilterBySocketFilterResource;
import com.sap.jvm.profiling.snapshot.elements.FilterBySocketId;
import com.sap.jvm.profiling.snapshot.elements.FilterMethodsByFilter;
import com.sap.jvm.profiling.snapshot.elements.InlineByFilter;
import com.sap.jvm.profiling.snapshot.elements.InlineByPredefinedFilter;
import com.sap.jvm.profiling.snapshot.elements.NarrowSnapshotByPacketNr;
import com.sap.jvm.profiling.snapshot.elements.RemoveInliners;
import com.sap.jvm.profiling.snapshot.elements.RemovePredefinedInliners;
import com.sap.jvm.profiling.snapshot.elements.SetBottomOfStackAsRoots;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledFilterEntitySelfPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledFilterEntityTotalPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledMethodPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCallingMethodPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftCalledRoots;
import com.sap.jvm.profiling.snapshot.elements.ShiftCallingRoots;
import com.sap.jvm.profiling.snapshot.elements.SwitchToBlocked;
import com.sap.jvm.profiling.snapshot.elements.SwitchToBlocking;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UndoLastStackExtractorStep;
import com.sap.jvm.profiling.snapshot.elements.UseCalledFilterCombinerBottomSelfAsRoots;
import com.sap.jvm.profiling.snapshot.elements.UseCalledFilterCombinerBottomTotalAsRoots;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCalledRoots;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCallingRoots;
import com.sap.jvm.profiling.snapshot.elements.UseMethodParameterAsCalledRoots;
import com.sap.jvm.profiling.snapshot.elements.UseMethodsAsCalledRoots;
import com.sap.jvm.profiling.snapshot.elements.UseMethodsAsCallingRoots;
import com.sap.jvm.profiling.snapshot.elements.UseNonFilteredAsCallingRoots;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.elements.UseParameterValuesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.elements.UseSubPackagesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.elements.UseSubPackagesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.impl.alloc.AllocationResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.snapshot.impl.cls.ClsDumpResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.snapshot.impl.gc.GcResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.snapshot.impl.io.IOResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.snapshot.impl.mpt.MethodParameterResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.snapshot.impl.net.NetResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.snapshot.impl.sync.SynchronizationResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.snapshot.impl.tbs.PerformanceResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.snapshot.impl.util.series.GeneralTimeSeriesImpl;
import com.sap.jvm.profiling.snapshot.impl.util.series.TimestampToBookmarkConverterImpl;
import com.sap.jvm.profiling.snapshot.net.NetworkConnection;
import com.sap.jvm.profiling.snapshot.net.NetworkHost;
import com.sap.jvm.profiling.snapshot.net.NetworkService;
import com.sap.jvm.profiling.snapshot.resource.SynchronizationEventId;
import com.sap.jvm.profiling.snapshot.sync.MonitorObject;
import com.sap.jvm.profiling.snapshot.sync.ReentrantLockObject;
import com.sap.jvm.profiling.snapshot.tbs.elements.FilterByRunningType;
import com.sap.jvm.profiling.snapshot.tbs.elements.RunningType;
import com.sap.jvm.profiling.snapshot.util.Elements;

/**
 * Declared final, so no subclass can change which objects the constructor adds.
 */
public final class ResourceHandlerFactoryImpl extends SnapshotResourceHandlerFactory {

    /**
     * All work happens here. Each construction creates new sub-factory and element objects, so two
     * ResourceHandlerFactoryImpl instances never share objects created by this constructor.
     */
    public ResourceHandlerFactoryImpl() {
        // The eight sub-factories are passed alone, one per call, and come before any element, in
        // the order written.
        add(new AllocationResourceHandlerFactoryImpl());
        add(new PerformanceResourceHandlerFactoryImpl());
        add(new MethodParameterResourceHandlerFactoryImpl());
        add(new IOResourceHandlerFactoryImpl());
        add(new SynchronizationResourceHandlerFactoryImpl());
        add(new NetResourceHandlerFactoryImpl());
        add(new GcResourceHandlerFactoryImpl());
        add(new ClsDumpResourceHandlerFactoryImpl());
        // Only these two calls pass a second argument: the class literal of an implementation in
        // the series package, not an instance of it. It is paired with an element nested in the
        // imported util Elements class.
        add(new Elements.CreateGeneralTimeSeries(), GeneralTimeSeriesImpl.class);
        add(new Elements.CreateTimestampToBookmarkConverter(), TimestampToBookmarkConverterImpl.class);
        // A zero-length MethodFilter array, the same as for FilterMethodsByFilter below, so the
        // element carries no method filters.
        add(new InlineByFilter(new MethodFilter[] {}));
        add(new InlineByPredefinedFilter());
        // Each thread filter appears in three forms: plain, blocked and blocking. The same order
        // repeats for annotations, names and ids. The annotation forms take an empty string and an
        // empty String array.
        add(new ThreadElements.FilterByThreadAnnotation("", new String[] {}));
        add(new ThreadElements.FilterByBlockedThreadAnnotation("", new String[] {}));
        add(new ThreadElements.FilterByBlockingThreadAnnotation("", new String[] {}));
        // The name forms take only an empty UTF8String array, with no separate string argument.
        add(new ThreadElements.FilterByThreadName(new UTF8String[] {}));
        add(new ThreadElements.FilterByBlockedThreadName(new UTF8String[] {}));
        add(new ThreadElements.FilterByBlockingThreadName(new UTF8String[] {}));
        // Casting null fixes its static type. If several constructors take one reference argument,
        // a bare null would be ambiguous and would not compile. The same holds for
        // FilterBySocketFilterResource below.
        add(new FilterByFileFilterResource((ResourceName)null));
        add(new FilterByFileName(new UTF8String[] {}));
        // The file and socket id filters each take three separate long arrays, all empty here.
        // FilterByGcId, just after, takes a single long array.
        add(new FilterByFileId(new long[] {}, new long[] {}, new long[] {}));
        add(new FilterByGcId(new long[] {}));
        add(new FilterBySocketFilterResource((ResourceName)null));
        add(new FilterBySocketId(new long[] {}, new long[] {}, new long[] {}));
        // The socket connection, network service and network host filters each get an empty array
        // of their own net type.
        add(new FilterBySocketConnection(new NetworkConnection[] {}));
        add(new FilterByNetworkService(new NetworkService[] {}));
        add(new FilterByNetworkHost(new NetworkHost[] {}));
        // The thread id forms pair an empty long array with an empty UTF8String array.
        add(new ThreadElements.FilterByThreadId(new long[] {}, new UTF8String[] {}));
        add(new ThreadElements.FilterByBlockedThreadId(new long[] {}, new UTF8String[] {}));
        add(new ThreadElements.FilterByBlockingThreadId(new long[] {}, new UTF8String[] {}));
        add(new FilterMethodsByFilter(new MethodFilter[] {}));
        add(new SetBottomOfStackAsRoots());
        add(new RemoveInliners());
        add(new RemovePredefinedInliners());
        add(new SwitchToBlocked());
        add(new SwitchToBlocking());
        add(new SwitchToCalled());
        add(new SwitchToCalling());
        add(new ShiftCalledRoots());
        add(new ShiftCallingRoots());
        // The path shifts take two-dimensional arrays of MethodLocation or FilterEntity. Here the
        // outer array has no rows, so there are no inner arrays at all.
        add(new ShiftByCalledMethodPath(new MethodLocation[][] {}));
        add(new ShiftByCallingMethodPath(new MethodLocation[][] {}));
        add(new ShiftByCalledFilterEntitySelfPath(new FilterEntity[][] {}));
        add(new ShiftByCalledFilterEntityTotalPath(new FilterEntity[][] {}));
        add(new UseTopOfStackAsCalledRoots());
        // The filter-combiner root elements take a one-dimensional FilterEntity array rather than
        // the two-dimensional one the path shifts use.
        add(new UseCalledFilterCombinerBottomTotalAsRoots(new FilterEntity[] {}));
        add(new UseCalledFilterCombinerBottomSelfAsRoots(new FilterEntity[] {}));
        // The methods, classes, loaders, packages and sub-packages root elements, each in called
        // and calling form, all take an empty array of their target type and then two nulls. Those
        // nulls need no cast, because this compiles only when the typed first argument leaves no
        // ambiguity among the constructors.
        add(new UseMethodsAsCalledRoots(new MethodObject[] {}, null, null));
        add(new UseMethodsAsCallingRoots(new MethodObject[] {}, null, null));
        add(new UseClassesAsCalledRoots(new ClassObject[] {}, null, null));
        add(new UseClassesAsCallingRoots(new ClassObject[] {}, null, null));
        add(new UseLoadersAsCalledRoots(new ClassLoaderObject[] {}, null, null));
        add(new UseLoadersAsCallingRoots(new ClassLoaderObject[] {}, null, null));
        add(new UsePackagesAsCalledRoots(new PackageName[] {}, null, null));
        add(new UsePackagesAsCallingRoots(new PackageName[] {}, null, null));
        add(new UseSubPackagesAsCalledRoots(new PackageName[] {}, null, null));
        add(new UseSubPackagesAsCallingRoots(new PackageName[] {}, null, null));
        // This cast, like the (String)null casts below, picks the constructor by the type named in
        // the cast.
        add(new UseNonFilteredAsCallingRoots((MethodFilter)null));
        // Unlike the thread annotation filters, this parameter filter takes an empty string alone,
        // with no array.
        add(new FilterByMethodParameter(""));
        add(new FilterByParameterValues(new Parameter[] {}));
        // The invocation id filter takes one empty long array, and the running type filter after
        // it takes an empty RunningType array.
        add(new FilterByInvocationIds(new long[] {}));
        add(new FilterByRunningType(new RunningType[] {}));
        add(new UseMethodParameterAsCalledRoots((String)null));
        // Pairs a null String, cast for the same reason as above, with an empty Parameter array,
        // matching the array FilterByParameterValues gets.
        add(new UseParameterValuesAsCalledRoots((String)null, new Parameter[] {}));
        // The monitor, reentrant lock, blocked event and blocking event filters each take an empty
        // array of their own object type.
        add(new FilterByMonitor(new MonitorObject[] {}));
        add(new FilterByReentrantLock(new ReentrantLockObject[] {}));
        add(new FilterByBlockedEvent(new SynchronizationEventId[] {}));
        add(new FilterByBlockingEvent(new SynchronizationEventId[] {}));
        // This element and the switches, shifts and other argument-free elements above take no
        // constructor arguments, so nothing about them needs choosing here.
        add(new UndoLastStackExtractorStep());
        // Written with its fully qualified name because the simple name Elements already refers to
        // the imported util class. The nested HprofDumpSnapshotElement gets an int zero.
        add(new com.sap.jvm.profiling.snapshot.hprof.Elements.HprofDumpSnapshotElement(0));
        // Four long zeros, written with the L suffix. The numeric type of each literal fixes which
        // constructor is picked wherever overloads differ only in their numeric parameter types.
        add(new NarrowSnapshotByPacketNr(0L, 0L, 0L, 0L));
    }
}
