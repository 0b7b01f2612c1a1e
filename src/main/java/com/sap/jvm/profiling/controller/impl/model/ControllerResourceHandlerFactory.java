/*
 * Builds a single registry of handlers that construct profiling controllers, filled entirely by
 * inherited add calls in the constructor. Three forms of add appear: a nested per-area factory
 * alone, a handler paired with a controller class, and a handler paired with a creation element
 * from its area's Elements class. Eleven areas contribute a factory. Every area except alerts also
 * contributes at least one snapshot handler, and GC contributes two. The calls run in one fixed
 * sequence, and the closing end tag depends on that sequence.
 */
package com.sap.jvm.profiling.controller.impl.model;

import com.sap.jvm.profiling.controller.impl.model.alerts.AlertsControllerResourceHandlerFactory;
import com.sap.jvm.profiling.controller.impl.model.alloc.AllocationControllerResourceHandlerFactory;
import com.sap.jvm.profiling.controller.impl.model.alloc.AllocationSnapshotControllerResourceHandler;
import com.sap.jvm.profiling.controller.impl.model.alloc.Elements;
import com.sap.jvm.profiling.controller.impl.model.cls.ClsControllerResourceHandlerFactory;
import com.sap.jvm.profiling.controller.impl.model.cls.ClsSnapshotControllerResourceHandler;
import com.sap.jvm.profiling.controller.impl.model.compare.CompareTableControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.compare.CreateCompareTableController;
import com.sap.jvm.profiling.controller.impl.model.gc.GcControllerResourceHandlerFactory;
import com.sap.jvm.profiling.controller.impl.model.gc.GcHistoryFileDumpSnapshotControllerResourceHandler;
import com.sap.jvm.profiling.controller.impl.model.gc.GcSnapshotControllerResourceHandler;
import com.sap.jvm.profiling.controller.impl.model.hprof.HprofDumpControllerResourceHandlerFactory;
import com.sap.jvm.profiling.controller.impl.model.hprof.HprofDumpSnapshotControllerResourceHandler;
import com.sap.jvm.profiling.controller.impl.model.io.IOControllerResourceHandlerFactory;
import com.sap.jvm.profiling.controller.impl.model.io.IOSnapshotControllerResourceHandler;
import com.sap.jvm.profiling.controller.impl.model.mpt.MethodParameterControllerResourceHandlerFactory;
import com.sap.jvm.profiling.controller.impl.model.mpt.MethodParameterSnapshotControllerResourceHandler;
import com.sap.jvm.profiling.controller.impl.model.net.NetControllerResourceHandlerFactory;
import com.sap.jvm.profiling.controller.impl.model.net.NetSnapshotControllerResourceHandler;
import com.sap.jvm.profiling.controller.impl.model.sync.SynchronizationControllerResourceHandlerFactory;
import com.sap.jvm.profiling.controller.impl.model.sync.SynchronizationSnapshotControllerResourceHandler;
import com.sap.jvm.profiling.controller.impl.model.tbs.PerformanceControllerResourceHandlerFactory;
import com.sap.jvm.profiling.controller.impl.model.tbs.PerformanceHotspotSnapshotControllerResourceHandler;
import com.sap.jvm.profiling.controller.impl.model.thread.ThreadDumpControllerResourceHandlerFactory;
import com.sap.jvm.profiling.controller.impl.model.thread.ThreadDumpSnapshotControllerResourceHandler;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;

/**
 * The factory of all handler for the construction of the controllers.
 * 
 */
public final class ControllerResourceHandlerFactory extends ResourceControllerResourceHandlerFactory {

  /**
   * Registers every handler that builds controllers. Per-area factories come first, then the
   * comparison controller, then each snapshot handler paired with its creation element.
   */
  public ControllerResourceHandlerFactory() {
    // Each per-area factory is passed as the only argument, so a whole factory is nested inside
    // this one. Eleven are registered in this block, one per profiling area, in the order written.
    add(new AllocationControllerResourceHandlerFactory());
    add(new PerformanceControllerResourceHandlerFactory());
    add(new MethodParameterControllerResourceHandlerFactory());
    add(new SynchronizationControllerResourceHandlerFactory());
    add(new IOControllerResourceHandlerFactory());
    add(new NetControllerResourceHandlerFactory());
    // Alerts is the only area in this block that has no matching snapshot handler in the paired
    // registrations below.
    add(new AlertsControllerResourceHandlerFactory());
    add(new HprofDumpControllerResourceHandlerFactory());
    // The GC area is the one area with two snapshot handlers below: the plain GC snapshot and the
    // history-file dump.
    add(new GcControllerResourceHandlerFactory());
    add(new ClsControllerResourceHandlerFactory());
    add(new ThreadDumpControllerResourceHandlerFactory());
    
    // Resolves the element added in AbstractTypedController.getComparison to a
    // CompareTableControllerImpl.
    add(new CreateCompareTableController(), CompareTableControllerImpl.class);
    
    // Several packages each define a class named Elements. Only the allocation one is imported;
    // the rest are written with full names to avoid the clash.
    add(new AllocationSnapshotControllerResourceHandler(), new Elements.CreateAllocationSnapshotController());
    // Each snapshot handler is paired with a new element taken from the Elements class of the
    // handler's own package; every pair in this block follows that match. Keep a new area's
    // handler and element in the same package.
    add(new MethodParameterSnapshotControllerResourceHandler(), new com.sap.jvm.profiling.controller.impl.model.mpt.Elements.CreateMethodParameterSnapshotController());
    add(new PerformanceHotspotSnapshotControllerResourceHandler(), new com.sap.jvm.profiling.controller.impl.model.tbs.Elements.CreatePerformanceHotspotSnapshotController());
    add(new SynchronizationSnapshotControllerResourceHandler(), new com.sap.jvm.profiling.controller.impl.model.sync.Elements.CreateSynchronizationSnapshotController());
    add(new IOSnapshotControllerResourceHandler(), new com.sap.jvm.profiling.controller.impl.model.io.Elements.CreateIOSnapshotController());
    // The element name uses Network while the package and handler use net. Search by the element's
    // own name rather than the package abbreviation.
    add(new NetSnapshotControllerResourceHandler(), new com.sap.jvm.profiling.controller.impl.model.net.Elements.CreateNetworkSnapshotController());
    add(new HprofDumpSnapshotControllerResourceHandler(), new com.sap.jvm.profiling.controller.impl.model.hprof.Elements.CreateHprofDumpSnapshotController());
    add(new GcSnapshotControllerResourceHandler(), new com.sap.jvm.profiling.controller.impl.model.gc.Elements.CreateGcSnapshotController());
    // Here the element is named ClassStatisticDump while the package and handler are named cls, so
    // the names do not line up by prefix.
    add(new ClsSnapshotControllerResourceHandler(), new com.sap.jvm.profiling.controller.impl.model.cls.Elements.CreateClassStatisticDumpSnapshotController());
    add(new ThreadDumpSnapshotControllerResourceHandler(), new com.sap.jvm.profiling.controller.impl.model.thread.Elements.CreateThreadDumpSnapshotController());
    // This pair reuses the gc Elements class from the GC snapshot pair, which shows that one
    // Elements class can hold several creation elements. It comes after the thread dump pair, not
    // next to the other GC entry.
    add(new GcHistoryFileDumpSnapshotControllerResourceHandler(), new com.sap.jvm.profiling.controller.impl.model.gc.Elements.CreateGcHistoryFileDumpSnapshotController());
    // make sure the snapshot-end-tag is added as last
    add(new SnapshotEndTag());
  }
}
