/*
 * Builds one aggregate handler factory by registering everything in its constructor: ten domain
 * sub-factories from the impl subpackages, two resource-creating elements each paired with the
 * class that implements the created resource, and a long series of filter and root-selection
 * elements. All registration goes through the add overloads inherited from
 * SnapshotResourceHandlerFactory, so this class declares no fields of its own. Because everything
 * happens during construction, an instance is fully populated as soon as the constructor returns,
 * and callers need no separate setup call.
 */
package com.sap.jvm.profiling.snapshot.impl;

import com.sap.jvm.profiling.snapshot.elements.FilterByBlockedEvent;
import com.sap.jvm.profiling.snapshot.elements.FilterByBlockingEvent;
import com.sap.jvm.profiling.snapshot.elements.FilterByFileFilterResource;
import com.sap.jvm.profiling.snapshot.elements.FilterByFileId;
import com.sap.jvm.profiling.snapshot.elements.FilterByFileName;
import com.sap.jvm.profiling.snapshot.elements.FilterByGcEventType;
import com.sap.jvm.profiling.snapshot.elements.FilterByGcId;
import com.sap.jvm.profiling.snapshot.elements.FilterByGcPromotionFailures;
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
import com.sap.jvm.profiling.snapshot.elements.GcEventColumnsElement;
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
import com.sap.jvm.profiling.snapshot.elements.ThreadRunName;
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
import com.sap.jvm.profiling.snapshot.impl.alloc.AllocationResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.snapshot.impl.cls.ClsDumpResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.snapshot.impl.gc.GcHistoryFileResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.snapshot.impl.gc.GcResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.snapshot.impl.io.IOResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.snapshot.impl.mpt.MethodParameterResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.snapshot.impl.net.NetResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.snapshot.impl.sync.SynchronizationResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.snapshot.impl.tbs.PerformanceResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.snapshot.impl.thread.ThreadDumpResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.snapshot.impl.util.series.GeneralTimeSeriesImpl;
import com.sap.jvm.profiling.snapshot.impl.util.series.TimestampToBookmarkConverterImpl;
import com.sap.jvm.profiling.snapshot.tbs.elements.FilterByRunningType;
import com.sap.jvm.profiling.snapshot.util.Elements;

/**
 * Declared final, so the registration set cannot be extended by subclassing. Adding a handler or
 * element means adding another add call to the constructor.
 */
public final class ResourceHandlerFactoryImpl extends SnapshotResourceHandlerFactory {

  /**
   * The annotation covers the whole constructor body, so a deprecated type registered here raises
   * no compiler warning. That includes any deprecated type added later.
   */
  @SuppressWarnings("deprecation")
  public ResourceHandlerFactoryImpl() {
    // Each sub-factory comes from its own impl subpackage (thread, alloc, tbs, mpt, io, sync, net,
    // gc, cls) and is passed to the add overload that takes another factory.
    add(new ThreadDumpResourceHandlerFactoryImpl());
    add(new AllocationResourceHandlerFactoryImpl());
    add(new PerformanceResourceHandlerFactoryImpl());
    add(new MethodParameterResourceHandlerFactoryImpl());
    add(new IOResourceHandlerFactoryImpl());
    add(new SynchronizationResourceHandlerFactoryImpl());
    add(new NetResourceHandlerFactoryImpl());
    add(new GcResourceHandlerFactoryImpl());
    add(new ClsDumpResourceHandlerFactoryImpl());
    // The gc subpackage contributes two factories: this one and GcResourceHandlerFactoryImpl
    // above.
    add(new GcHistoryFileResourceHandlerFactoryImpl());

    // create resources
    add(new Elements.CreateGeneralTimeSeries(), GeneralTimeSeriesImpl.class);
    // Unlike the elements further down, each resource-creating element is passed together with an
    // implementation class through the two-argument add overload. The created time series maps to
    // GeneralTimeSeriesImpl and the converter to TimestampToBookmarkConverterImpl.
    add(new Elements.CreateTimestampToBookmarkConverter(), TimestampToBookmarkConverterImpl.class);

    // filter elements
    add(new InlineByFilter());
    // From here on every registration uses the single-argument add with a freshly constructed
    // element and no implementation class.
    add(new InlineByPredefinedFilter());
    add(new GcEventColumnsElement());
    // The ThreadElements nested classes come in triples per criterion (annotation, name, id): a
    // plain variant plus Blocked and Blocking variants. The id triple is registered separately
    // further down.
    add(new ThreadElements.FilterByThreadAnnotation());
    add(new ThreadElements.FilterByBlockedThreadAnnotation());
    add(new ThreadElements.FilterByBlockingThreadAnnotation());
    add(new ThreadElements.FilterByThreadName());
    add(new ThreadElements.FilterByBlockedThreadName());
    add(new ThreadElements.FilterByBlockingThreadName());
    // File and socket elements each come as a group of three: a filter-resource variant followed
    // by identifier-based and name-based or connection-based variants.
    add(new FilterByFileFilterResource());
    add(new FilterByFileName());
    add(new FilterByFileId());
    add(new FilterByGcId());
    add(new FilterByGcPromotionFailures());
    add(new FilterByGcEventType());
    add(new FilterBySocketFilterResource());
    add(new FilterBySocketId());
    add(new FilterBySocketConnection());
    add(new FilterByNetworkService());
    add(new FilterByNetworkHost());
    add(new ThreadElements.FilterByThreadId());
    add(new ThreadElements.FilterByBlockedThreadId());
    add(new ThreadElements.FilterByBlockingThreadId());
    add(new FilterMethodsByFilter());

    // This second block, set apart only by a blank line, registers the root-setting, removing,
    // switching, shifting and undo elements. A few more filters are mixed in, such as the method
    // parameter, monitor and lock ones.
    add(new SetBottomOfStackAsRoots());
    add(new RemoveInliners());
    add(new RemovePredefinedInliners());
    // Most Switch, Shift and Use...AsRoots elements are registered in Called/Calling pairs (Switch
    // also has a Blocked/Blocking pair). The two ShiftByCalledFilterEntity elements instead differ
    // by Self/Total path.
    add(new SwitchToBlocked());
    add(new SwitchToBlocking());
    add(new SwitchToCalled());
    add(new SwitchToCalling());
    add(new ShiftCalledRoots());
    add(new ShiftCallingRoots());
    add(new ShiftByCalledMethodPath());
    add(new ShiftByCallingMethodPath());
    add(new ShiftByCalledFilterEntitySelfPath());
    add(new ShiftByCalledFilterEntityTotalPath());
    add(new UseTopOfStackAsCalledRoots());
    add(new UseCalledFilterCombinerBottomTotalAsRoots());
    add(new UseCalledFilterCombinerBottomSelfAsRoots());
    add(new UseMethodsAsCalledRoots());
    add(new UseMethodsAsCallingRoots());
    add(new UseClassesAsCalledRoots());
    add(new UseClassesAsCallingRoots());
    add(new UseLoadersAsCalledRoots());
    add(new UseLoadersAsCallingRoots());
    add(new UsePackagesAsCalledRoots());
    add(new UsePackagesAsCallingRoots());
    add(new UseSubPackagesAsCalledRoots());
    add(new UseSubPackagesAsCallingRoots());
    // Only the calling side has a non-filtered roots element. Top-of-stack, filter-combiner,
    // method-parameter and parameter-value roots have no calling counterpart among these
    // registrations.
    add(new UseNonFilteredAsCallingRoots());
    add(new FilterByMethodParameter());
    add(new FilterByParameterValues());
    add(new FilterByInvocationIds());
    // FilterByRunningType is the one element here imported from the tbs elements package rather
    // than the shared snapshot elements package.
    add(new FilterByRunningType());
    add(new UseMethodParameterAsCalledRoots());
    add(new UseParameterValuesAsCalledRoots());
    add(new FilterByMonitor());
    add(new FilterByReentrantLock());
    add(new FilterByBlockedEvent());
    add(new FilterByBlockingEvent());
    // UndoLastStackExtractorStep is registered like any other element, with no implementation
    // class.
    add(new UndoLastStackExtractorStep());
    // Written fully qualified because the simple name Elements is already imported from the util
    // package for the resource creators above. Importing the hprof Elements class as well would
    // clash with that name.
    add(new com.sap.jvm.profiling.snapshot.hprof.Elements.HprofDumpSnapshotElement());
    // The final registrations, packet-number narrowing and thread run naming, use the same
    // single-argument add as the rest.
    add(new NarrowSnapshotByPacketNr());
    add(new ThreadRunName());
  }

}
