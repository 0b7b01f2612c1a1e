/*
 * Maps profiling entry types to the renderers and axis models that draw them, and hands out
 * per-viewer instances that hold ready-built renderers. A static initializer records, for each
 * entry class, a renderer class and that renderer's (ModelViewer, RendererThemeImpl) constructor.
 * Quantity types that declare a static SPEC field get a SpecBasedRenderer instead, and their specs
 * are gathered lazily into a shared static map. A base instance, made with a public constructor,
 * holds only a theme; getForViewer loads or reuses a cached theme and returns a new instance whose
 * constructor builds renderers through the recorded constructors. Callers then ask that instance
 * for renderers or axis models by entry class, and call dispose to release every renderer it
 * built.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.presentation.impl.typed.renderer.ArrayLengthRangeRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.BasicSampleDistributionRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.BooleanTypeRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.CalledJRubyOfJavaMethodRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.CalledMethodRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.CallingMethodRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.DeadlockCycleEntryRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.DetailedSampleDistributionRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.FileDescriptorRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.GcCauseEntryRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.GcTypeEntryRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.InterpretedFractionRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.LoadAverageRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.MemoryUsageBeforeAndAfterRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.MixedProviderEntryRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.MonitorObjectEntryRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalArrayLengthRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalClassLoaderRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalClassRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalClassTypeRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalFileIdRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalFileNameRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalFilterEntityRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalFilterEntryRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalGcEventIdRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalGcIdRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalMethodAndReceiverRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalMethodInvocationIdRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalMethodRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalMonitorIdRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalNetworkAddressRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalNetworkConnectionTypeRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalNetworkEndpointTypeRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalNetworkLatencyIdRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalNetworkPortRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalPackagePartRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalPackageRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalParameterSpecRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalParameterValueRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalReentrantLockIdRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalSocketIdRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalStringRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalSynchronizationEventIdRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalThreadAnnotationRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalThreadDumpAlertTypeRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalThreadDumpLinkRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalThreadIdRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalThreadNameRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NrOfBytesByAgeRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NrOfObjectsByAgeRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NrOfObjectsMaxRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.ProgressRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.RendererThemeImpl;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.SocketObjectEntryRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.StackFrameEntryRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.ThreadDumpCPUGrowthRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.ThreadDumpNrOfBytesRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.ThreadDumpThreadStatesRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.ThreadStatusEntryRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.TimestampRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.DurationAxisModel;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.PercentageAxisModel;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.TimeStampAxisModel;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.DurationRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.ElapsedTimeRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.MemoryUsageRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.SpecBasedRenderer;
import com.sap.jvm.profiling.presentation.typed.AxisModel;
import com.sap.jvm.profiling.presentation.typed.EntryRenderer;
import com.sap.jvm.profiling.presentation.typed.QuantityRenderer;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.TypedModelRenderer;
import com.sap.jvm.profiling.presentation.typed.entries.ArrayLengthRange;
import com.sap.jvm.profiling.presentation.typed.entries.ArrayLengthRangePers;
import com.sap.jvm.profiling.presentation.typed.entries.BaseQuantity;
import com.sap.jvm.profiling.presentation.typed.entries.BasicTimeDistributionEntry;
import com.sap.jvm.profiling.presentation.typed.entries.BasicTimeDistributionEntryDiff;
import com.sap.jvm.profiling.presentation.typed.entries.BooleanType;
import com.sap.jvm.profiling.presentation.typed.entries.CalledJRubyOrJavaMethod;
import com.sap.jvm.profiling.presentation.typed.entries.CalledMethod;
import com.sap.jvm.profiling.presentation.typed.entries.CallingMethod;
import com.sap.jvm.profiling.presentation.typed.entries.DeadlockCycleEntry;
import com.sap.jvm.profiling.presentation.typed.entries.DetailedTimeDistributionEntry;
import com.sap.jvm.profiling.presentation.typed.entries.DetailedTimeDistributionEntryDiff;
import com.sap.jvm.profiling.presentation.typed.entries.Duration;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.presentation.typed.entries.FileDescriptor;
import com.sap.jvm.profiling.presentation.typed.entries.GcCauseEntry;
import com.sap.jvm.profiling.presentation.typed.entries.GcTypeEntry;
import com.sap.jvm.profiling.presentation.typed.entries.InterpretedFraction;
import com.sap.jvm.profiling.presentation.typed.entries.LoadAverage;
import com.sap.jvm.profiling.presentation.typed.entries.MemoryUsage;
import com.sap.jvm.profiling.presentation.typed.entries.MemoryUsageBeforeAndAfter;
import com.sap.jvm.profiling.presentation.typed.entries.MemoryUsageDiff;
import com.sap.jvm.profiling.presentation.typed.entries.MixedProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.MonitorObjectEntry;
import com.sap.jvm.profiling.presentation.typed.entries.NormalArrayLength;
import com.sap.jvm.profiling.presentation.typed.entries.NormalArrayLengthPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoaderPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileIdPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileName;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntityPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntry;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntryPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalGcEventId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalGcId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethodAndReceiver;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethodInvocationId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethodInvocationIdPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethodPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMonitorId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMonitorIdPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkAddress;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkAddressPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkConnectionType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkConnectionTypePers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkEndpointType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkEndpointTypePers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkLatencyId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkLatencyIdPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkPort;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkPortPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackage;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePartPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterSpec;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterSpecPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterValue;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterValuePers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalReentrantLockId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalReentrantLockIdPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalSocketId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalSocketIdPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalString;
import com.sap.jvm.profiling.presentation.typed.entries.NormalStringPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalSynchronizationEventId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalSynchronizationEventIdPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotationPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadDumpAlertType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadDumpLink;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadIdPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytesByAge;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjectsByAge;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjectsMax;
import com.sap.jvm.profiling.presentation.typed.entries.Progress;
import com.sap.jvm.profiling.presentation.typed.entries.SocketObjectEntry;
import com.sap.jvm.profiling.presentation.typed.entries.StackFrameEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadDumpCPUGrowth;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadDumpNrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadDumpThreadStates;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadStatusEntry;
import com.sap.jvm.profiling.presentation.typed.entries.Timestamp;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.OSThemeSpec;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public final class TypedModelRendererImpl implements TypedModelRenderer {

  /**
   * Theme that every renderer of this instance is built with; a derived instance takes it from its
   * base.
   */
  private final RendererThemeImpl theme;
  /**
   * Viewer passed to every renderer constructor and used for placeholder text nodes; null in a
   * base instance.
   */
  private final ModelViewer viewer;
  /**
   * Renderers built for this instance, keyed by entry class. Each entry class gets its own
   * renderer object, even when several entry classes (such as an entry and its Pers form) map to
   * the same renderer class.
   */
  private final HashMap<Class<?>, EntryRenderer> renderers;
  /**
   * Axis models keyed by the entry class of a quantity renderer, plus, in the full variant, three
   * generic axis models keyed by their own axis-model class.
   */
  private final HashMap<Class<?>, AxisModel> axisModels;
  
  /**
   * Loaded themes shared by all instances, one per spec. A spec is only added once its theme has
   * loaded, so a failed load is attempted again on the next request.
   */
  private static final HashMap<RendererThemeSpec, RendererThemeImpl> themes = new HashMap<RendererThemeSpec, RendererThemeImpl>();
  /**
   * Keyed by renderer class, not entry class: the constructor looked up once for a renderer class
   * serves every entry class mapped to it.
   */
  private static final HashMap<Class<?>, Constructor<?>> ctorsForTypes;
  /**
   * Entry class to renderer class. It is filled only by the static initializer and only read
   * afterwards.
   */
  private static final HashMap<Class<?>, Class<?>> typeToRendererMapping;
  /**
   * Entry class to the SPEC of a quantity type. It starts empty and grows lazily from getRenderer,
   * and every access to it takes the lock on the class object.
   */
  private static final HashMap<Class<?>, BaseQuantityRendererSpec> typeToSpecMapping;
  
  static {
    ctorsForTypes = new HashMap<Class<?>, Constructor<?>>();
    typeToRendererMapping = new HashMap<Class<?>, Class<?>>();
    typeToSpecMapping = new HashMap<Class<?>, BaseQuantityRendererSpec>();
    
    // Each call records the entry mapping and caches the renderer's constructor; an entry class
    // and its Pers form map to the same renderer class.
    addRendererMapping(NormalClassLoader.class, NormalClassLoaderRenderer.class);
    addRendererMapping(NormalClassLoaderPers.class, NormalClassLoaderRenderer.class);
    
    addRendererMapping(NormalClass.class, NormalClassRenderer.class);
    addRendererMapping(NormalClassPers.class, NormalClassRenderer.class);

    addRendererMapping(NormalClassType.class, NormalClassTypeRenderer.class);
    
    addRendererMapping(NormalFilterEntry.class, NormalFilterEntryRenderer.class);
    addRendererMapping(NormalFilterEntryPers.class, NormalFilterEntryRenderer.class);
    
    addRendererMapping(NormalFilterEntity.class, NormalFilterEntityRenderer.class);
    addRendererMapping(NormalFilterEntityPers.class, NormalFilterEntityRenderer.class);
    
    addRendererMapping(NormalMethod.class, NormalMethodRenderer.class);
    addRendererMapping(NormalMethodAndReceiver.class, NormalMethodAndReceiverRenderer.class);    
    addRendererMapping(NormalMethodPers.class, NormalMethodRenderer.class);

    addRendererMapping(NormalPackage.class, NormalPackageRenderer.class);
    addRendererMapping(NormalPackagePers.class, NormalPackageRenderer.class);

    addRendererMapping(NormalPackagePart.class, NormalPackagePartRenderer.class);
    addRendererMapping(NormalPackagePartPers.class, NormalPackagePartRenderer.class);

    addRendererMapping(CalledMethod.class, CalledMethodRenderer.class);

    addRendererMapping(ElapsedTime.class, ElapsedTimeRenderer.class);

    addRendererMapping(CallingMethod.class, CallingMethodRenderer.class);

    addRendererMapping(MemoryUsage.class, MemoryUsageRenderer.class);
    addRendererMapping(MemoryUsageDiff.class, MemoryUsageRenderer.class);

    addRendererMapping(MemoryUsageBeforeAndAfter.class, MemoryUsageBeforeAndAfterRenderer.class);

    addRendererMapping(NrOfBytesByAge.class, NrOfBytesByAgeRenderer.class);
    addRendererMapping(NrOfObjectsByAge.class, NrOfObjectsByAgeRenderer.class);

    addRendererMapping(NormalParameterSpec.class, NormalParameterSpecRenderer.class);
    addRendererMapping(NormalParameterSpecPers.class, NormalParameterSpecRenderer.class);

    addRendererMapping(NormalThreadAnnotation.class, NormalThreadAnnotationRenderer.class);
    addRendererMapping(NormalThreadAnnotationPers.class, NormalThreadAnnotationRenderer.class);

    addRendererMapping(NormalThreadId.class, NormalThreadIdRenderer.class);
    addRendererMapping(NormalThreadIdPers.class, NormalThreadIdRenderer.class);

    addRendererMapping(NormalThreadName.class, NormalThreadNameRenderer.class);
    
    addRendererMapping(NormalFileName.class, NormalFileNameRenderer.class);

    addRendererMapping(NormalArrayLength.class, NormalArrayLengthRenderer.class);
    addRendererMapping(NormalArrayLengthPers.class, NormalArrayLengthRenderer.class);

    addRendererMapping(Duration.class, DurationRenderer.class);
    
    addRendererMapping(BasicTimeDistributionEntry.class, BasicSampleDistributionRenderer.class);
    addRendererMapping(BasicTimeDistributionEntryDiff.class, BasicSampleDistributionRenderer.class);

    addRendererMapping(DetailedTimeDistributionEntry.class, DetailedSampleDistributionRenderer.class);
    addRendererMapping(DetailedTimeDistributionEntryDiff.class, DetailedSampleDistributionRenderer.class);
    
    addRendererMapping(NormalMonitorId.class, NormalMonitorIdRenderer.class);
    addRendererMapping(NormalMonitorIdPers.class, NormalMonitorIdRenderer.class);
    
    addRendererMapping(NormalParameterValue.class, NormalParameterValueRenderer.class);
    addRendererMapping(NormalParameterValuePers.class, NormalParameterValueRenderer.class);
    
    addRendererMapping(NormalMethodInvocationId.class, NormalMethodInvocationIdRenderer.class);
    addRendererMapping(NormalMethodInvocationIdPers.class, NormalMethodInvocationIdRenderer.class);
    
    addRendererMapping(NormalReentrantLockId.class, NormalReentrantLockIdRenderer.class);
    addRendererMapping(NormalReentrantLockIdPers.class, NormalReentrantLockIdRenderer.class);
    
    addRendererMapping(NormalString.class, NormalStringRenderer.class);
    
    addRendererMapping(NormalSynchronizationEventId.class, NormalSynchronizationEventIdRenderer.class);
    addRendererMapping(NormalSynchronizationEventIdPers.class, NormalSynchronizationEventIdRenderer.class);
    
    addRendererMapping(BooleanType.class, BooleanTypeRenderer.class);
    
    addRendererMapping(Timestamp.class, TimestampRenderer.class);
    
    addRendererMapping(NormalStringPers.class, NormalStringRenderer.class);
    
    addRendererMapping(ArrayLengthRange.class, ArrayLengthRangeRenderer.class);
    addRendererMapping(ArrayLengthRangePers.class, ArrayLengthRangeRenderer.class);

    addRendererMapping(FileDescriptor.class, FileDescriptorRenderer.class);

    addRendererMapping(NormalFileId.class, NormalFileIdRenderer.class);
    addRendererMapping(NormalFileIdPers.class, NormalFileIdRenderer.class);

    addRendererMapping(NormalGcId.class, NormalGcIdRenderer.class);
    
    addRendererMapping(NormalGcEventId.class, NormalGcEventIdRenderer.class);

    addRendererMapping(NormalMonitorId.class, NormalMonitorIdRenderer.class);
    addRendererMapping(NormalMonitorIdPers.class, NormalMonitorIdRenderer.class);

    addRendererMapping(NormalSocketId.class, NormalSocketIdRenderer.class);
    addRendererMapping(NormalSocketIdPers.class, NormalSocketIdRenderer.class);

    addRendererMapping(NormalNetworkAddress.class, NormalNetworkAddressRenderer.class);
    addRendererMapping(NormalNetworkAddressPers.class, NormalNetworkAddressRenderer.class);

    addRendererMapping(NormalNetworkConnectionType.class, NormalNetworkConnectionTypeRenderer.class);
    addRendererMapping(NormalNetworkConnectionTypePers.class, NormalNetworkConnectionTypeRenderer.class);

    addRendererMapping(NormalNetworkEndpointType.class, NormalNetworkEndpointTypeRenderer.class);
    addRendererMapping(NormalNetworkEndpointTypePers.class, NormalNetworkEndpointTypeRenderer.class);

    addRendererMapping(NormalNetworkLatencyId.class, NormalNetworkLatencyIdRenderer.class);
    addRendererMapping(NormalNetworkLatencyIdPers.class, NormalNetworkLatencyIdRenderer.class);

    addRendererMapping(NormalNetworkPort.class, NormalNetworkPortRenderer.class);
    addRendererMapping(NormalNetworkPortPers.class, NormalNetworkPortRenderer.class);
    
    addRendererMapping(GcCauseEntry.class, GcCauseEntryRenderer.class);
    addRendererMapping(GcTypeEntry.class, GcTypeEntryRenderer.class);
    
    addRendererMapping(CalledJRubyOrJavaMethod.class, CalledJRubyOfJavaMethodRenderer.class);
    
    addRendererMapping(ThreadStatusEntry.class, ThreadStatusEntryRenderer.class);
    
    addRendererMapping(DeadlockCycleEntry.class, DeadlockCycleEntryRenderer.class);
    
    addRendererMapping(MonitorObjectEntry.class, MonitorObjectEntryRenderer.class);
    
    addRendererMapping(SocketObjectEntry.class, SocketObjectEntryRenderer.class);
    
    addRendererMapping(StackFrameEntry.class, StackFrameEntryRenderer.class);
    
    addRendererMapping(LoadAverage.class, LoadAverageRenderer.class);
    addRendererMapping(InterpretedFraction.class, InterpretedFractionRenderer.class);
    
    addRendererMapping(NormalThreadDumpAlertType.class, NormalThreadDumpAlertTypeRenderer.class);
    addRendererMapping(NormalThreadDumpLink.class, NormalThreadDumpLinkRenderer.class);
    addRendererMapping(ThreadDumpThreadStates.class, ThreadDumpThreadStatesRenderer.class);
    addRendererMapping(ThreadDumpCPUGrowth.class, ThreadDumpCPUGrowthRenderer.class);
    addRendererMapping(ThreadDumpNrOfBytes.class, ThreadDumpNrOfBytesRenderer.class);
    addRendererMapping(NrOfObjectsMax.class, NrOfObjectsMaxRenderer.class);
    addRendererMapping(Progress.class, ProgressRenderer.class);
  }

  /**
   * Both public constructors make a base with no viewer and no renderer maps; it only carries a
   * theme into getForViewer, here the default theme. getRenderer, getAxisModel, dispose and
   * getRendererForPlaceholder need an instance built by getForViewer.
   */
  public TypedModelRendererImpl() {
    // The OSThemeSpec default theme is built directly here and is not placed in the shared themes
    // cache.
    theme = new RendererThemeImpl(new OSThemeSpec());
    viewer = null;
    renderers = null;
    axisModels = null;
  }
  
  /**
   * getForViewer uses this to wrap a freshly loaded theme in a throwaway base. The reference is
   * stored as given, without a null check.
   */
  public TypedModelRendererImpl(RendererThemeImpl theme) {
    this.theme = theme;
    this.viewer = null;
    this.renderers = null;
    this.axisModels = null;
  }
  
  /**
   * Full variant. It builds a renderer for every mapped entry class and for every spec known so
   * far, then adds the mixed-provider renderer and the generic axis models.
   */
  private TypedModelRendererImpl(TypedModelRendererImpl base, ModelViewer viewer) {
    this.viewer = viewer;
    this.theme = base.theme;
    this.renderers = new HashMap<Class<?>, EntryRenderer>();
    this.axisModels = new HashMap<Class<?>, AxisModel>();
    // This must come after every field is set, because addRenderers reads viewer, theme and both
    // maps and passes this instance to MixedProviderEntryRenderer.
    addRenderers();
  }
  
  /**
   * Single-type variant. At most one mapped renderer is built eagerly, and quantity types are left
   * for getRenderer to build on first request. No mixed-provider renderer or generic axis models
   * are added, so getRenderer returns null here for any other non-quantity entry class.
   */
  private TypedModelRendererImpl(TypedModelRendererImpl base, ModelViewer viewer, Class<?> entryClass) {
    this.viewer = viewer;
    this.theme = base.theme;
    this.renderers = new HashMap<Class<?>, EntryRenderer>();
    this.axisModels = new HashMap<Class<?>, AxisModel>();
    // addRenderer needs a mapping for the class; without this check an unmapped class would reach
    // newInstance with no constructor to call.
    if (typeToRendererMapping.containsKey(entryClass)) {
      addRenderer(entryClass);
    }
  }
  
  /**
   * The order of steps matters: mapped renderers first, then spec-based ones, then the
   * mixed-provider renderer and the generic axis models.
   */
  private void addRenderers() {
    for (Class<?> entryClass : typeToRendererMapping.keySet()) {
      addRenderer(entryClass);
    }
    
    Map<Class<?>, BaseQuantityRendererSpec> typeToSpecMappingCopy;
    // The copy is made under the class lock because getRenderer on any instance may add specs to
    // the shared static map at the same time; iterating the live HashMap could then throw
    // ConcurrentModificationException.
    synchronized (TypedModelRendererImpl.class) {
      typeToSpecMappingCopy = new HashMap<Class<?>, BaseQuantityRendererSpec>(typeToSpecMapping);
    }
    
    for (Map.Entry<Class<?>, BaseQuantityRendererSpec> entry : typeToSpecMappingCopy.entrySet()) {
      // Spec-based renderers are put after the mapped ones, so a class present in both maps ends
      // up with the spec-based renderer and its axis model.
      SpecBasedRenderer renderer = new SpecBasedRenderer(viewer, theme, entry.getValue());
      this.renderers.put(entry.getKey(), renderer);
      this.axisModels.put(entry.getKey(), renderer.getAxisModel());
    }
    
    // Unlike the other renderers, this one also receives this instance, which is still inside its
    // constructor at this point.
    this.renderers.put(MixedProviderEntry.class, new MixedProviderEntryRenderer(viewer, theme, this));
    
    // These are keyed by axis-model class rather than entry class, so
    // getAxisModel(PercentageAxisModel.class) and the other two return these shared instances.
    axisModels.put(PercentageAxisModel.class, new PercentageAxisModel());
    axisModels.put(DurationAxisModel.class, new DurationAxisModel());
    axisModels.put(TimeStampAxisModel.class, new TimeStampAxisModel());
  }
  
  /**
   * This runs only from the static initializer. The entry mapping is stored before the constructor
   * lookup, so it stays in place even if the lookup fails and is only logged.
   */
  private static void addRendererMapping(Class<?> type, Class<? extends EntryRenderer> rendererClass) {
    typeToRendererMapping.put(type, rendererClass);
    
    try {
      // Each renderer class must declare a constructor whose parameters are exactly (ModelViewer,
      // RendererThemeImpl), because getDeclaredConstructor matches those exact parameter types.
      Constructor<?> ctor = rendererClass.getDeclaredConstructor(ModelViewer.class, RendererThemeImpl.class);
      // For a renderer class shared by several entry classes, later calls replace the entry with
      // the same renderer class's constructor.
      ctorsForTypes.put(rendererClass, ctor);
    }
    catch (SecurityException e) {
      Trace.error("Could not get constructor", e);
    }
    catch (NoSuchMethodException e) {
      Trace.error("Could not get constructor", e);
    }
  }

  /**
   * Reads the quantity type's static SPEC field through reflection. It is called only while the
   * class lock is held, since it writes the shared spec map. Any reflection failure is logged and
   * leaves no spec stored for the type.
   */
  private static void addRendererMapping(Class<? extends BaseQuantity<?>> type) {
    try {
      // getDeclaredField looks only at fields declared by the type itself, so a subclass that
      // merely inherits SPEC is not found here.
      Field f = type.getDeclaredField("SPEC");
      // The null receiver works because SPEC is read as a static field.
      BaseQuantityRendererSpec spec = (BaseQuantityRendererSpec) f.get(null);
      // With assertions enabled this catches a second registration of the same type; the only
      // caller checks containsKey first.
      assert !typeToSpecMapping.containsKey(type);
      typeToSpecMapping.put(type, spec);                    
    }
    catch (SecurityException e) {
      Trace.error("Could not get field", e);
    }
    catch (NoSuchFieldException e) {
      Trace.error("Could not get field", e);
    }
    catch (IllegalArgumentException e) {
      Trace.error("Could not get field", e);
    }
    catch (IllegalAccessException e) {
      Trace.error("Could not get field", e);
    }
  }
  
  /**
   * Builds a fresh renderer for one mapped entry class, using this instance's viewer and theme.
   * The entry class must be in typeToRendererMapping. A quantity renderer also registers its axis
   * model under the same entry class.
   */
  private void addRenderer(Class<?> entryClass) {
    Class<?> rendererClass = typeToRendererMapping.get(entryClass);
    
    Constructor<?> ctor = ctorsForTypes.get(rendererClass);
    try {
      // newInstance wraps any exception thrown by the renderer's own constructor in
      // InvocationTargetException. That failure is logged below and leaves the class without a
      // renderer.
      EntryRenderer renderer = (EntryRenderer) ctor.newInstance(viewer, theme);
      renderers.put(entryClass, renderer);
      if (renderer instanceof QuantityRenderer) {
        QuantityRenderer quantityRenderer = (QuantityRenderer) renderer;
        axisModels.put(entryClass, quantityRenderer.getAxisModel());
      }
    }
    catch (IllegalArgumentException e) {
      Trace.error("Could not invoke constructor", e);
    }
    catch (InstantiationException e) {
      Trace.error("Could not invoke constructor", e);
    }
    catch (IllegalAccessException e) {
      Trace.error("Could not invoke constructor", e);
    }
    catch (InvocationTargetException e) {
      Trace.error("Could not invoke constructor", e);
    }  
  }
  
  /**
   * Resolves in three steps: this instance's cache first; then, for BaseQuantity subtypes, a
   * SpecBasedRenderer built from the type's SPEC; otherwise null. Example: the first request for a
   * quantity class Q missing from both maps reads Q.SPEC into the shared map, then builds and
   * caches the renderer and its axis model. A later request for Q is served from the cache, and
   * another instance reuses the stored spec but builds its own renderer.
   */
  public synchronized EntryRenderer getRenderer(Class<?> entryType) {
    // A null type gives null before any map lookup.
    if (entryType == null) {
      return null;
    }
    
    EntryRenderer renderer = renderers.get(entryType);
    if (renderer != null) {
      return renderer;
    }
    
    // isAssignableFrom accepts BaseQuantity itself and every subtype, which is what the cast on
    // the registration call relies on.
    if (BaseQuantity.class.isAssignableFrom(entryType)) {
      // Two locks are held here: the instance lock from the method and the class lock guarding the
      // shared spec map.
      synchronized (TypedModelRendererImpl.class) {
        if (!typeToSpecMapping.containsKey(entryType)) {
          addRendererMapping((Class<? extends BaseQuantity<?>>) entryType);
        }
        // A spec stored by an earlier call, possibly from another instance, is reused without
        // reading the field again.
        BaseQuantityRendererSpec spec = typeToSpecMapping.get(entryType);
        SpecBasedRenderer specRenderer = new SpecBasedRenderer(viewer, theme, spec);
        renderers.put(entryType, specRenderer);
        axisModels.put(entryType, specRenderer.getAxisModel());
      }
    }
    
    // The map is read again rather than returning a local variable, so a non-quantity type with no
    // cached renderer yields null.
    return renderers.get(entryType);
  }

  /**
   * Builds a plain text node through the viewer, without going through any entry renderer.
   */
  public RendererNode getRendererForPlaceholder(String text) {
    return viewer.newTextNode(text);
  }
  
  public ModelViewer getModelViewer() {
    return viewer;
  }
  
  /**
   * Returns the spec the theme was built from, which for a theme loaded by getTheme is the key it
   * is cached under.
   */
  public RendererThemeSpec getThemeSpec() {
    return theme.getSpec();
  }
  
  /**
   * This and the next two getters pass the theme's extra line metrics through unchanged.
   */
  public int getAdditionalLeading() {
    return theme.getAdditionalLeading();
  }
  public int getAdditionalAscent() {
    return theme.getAdditionalAscent();
  }
  public int getAdditionalDescent() {
    return theme.getAdditionalDescent();
  }

  @Override
  public synchronized void dispose() {
    // Every renderer this instance built is disposed. The map itself is kept, so getRenderer still
    // returns the disposed renderers afterwards.
    for (EntryRenderer renderer : renderers.values()) {
      renderer.dispose();
    }
  }
  
  /**
   * Returns the shared theme for a spec, loading and caching it on the first request.
   */
  private RendererThemeImpl getTheme(RendererThemeSpec spec) {
    // The spec must not be null; with assertions enabled this fails early, before the map lookup.
    assert spec != null;
    RendererThemeImpl rendererTheme = themes.get(spec);
    if (rendererTheme == null) {
      // On IOException the spec stays out of the cache and null is returned, so the caller falls
      // back to its own theme and a later call tries the load again.
      try {
        rendererTheme = new RendererThemeImpl(spec);
        themes.put(spec, rendererTheme);
      }
      catch (IOException e) {
        Trace.warn("Could not load theme", e);
      }
    }
    return rendererTheme;
  }
  
  /**
   * If the theme cannot be loaded, the new instance keeps this instance's theme, which is the
   * default theme for a base made with the no-argument constructor. Otherwise a throwaway base only
   * carries the loaded theme into the new instance.
   */
  public synchronized TypedModelRendererImpl getForViewer(ModelViewer modelViewer, RendererThemeSpec spec) {
    // The returned theme may already be in use by instances for other viewers that asked for the
    // same spec.
    RendererThemeImpl rendererTheme = getTheme(spec);
    if (rendererTheme == null) {
      return new TypedModelRendererImpl(this, modelViewer);
    }
    
    return new TypedModelRendererImpl(new TypedModelRendererImpl(rendererTheme), modelViewer);
  }
  
  /**
   * Chooses the theme the same way as the other getForViewer, but the result eagerly holds at most
   * the renderer for entryType (see the single-type constructor).
   */
  public synchronized TypedModelRendererImpl getForViewer(ModelViewer modelViewer, RendererThemeSpec spec, Class<?> entryType) {
    RendererThemeImpl rendererTheme = getTheme(spec);
    if (rendererTheme == null) {
      return new TypedModelRendererImpl(this, modelViewer, entryType);
    }
    
    return new TypedModelRendererImpl(new TypedModelRendererImpl(rendererTheme), modelViewer, entryType);
  }
  
  @Override
  public RendererTheme getTheme() {
    return theme;
  }

  @Override
  public AxisModel getAxisModel(Class<?> entryType) {
    AxisModel result = axisModels.get(entryType);
    if (result == null) {
      EntryRenderer renderer = getRenderer(entryType);
      if (renderer instanceof QuantityRenderer) {
        result = ((QuantityRenderer) renderer).getAxisModel();
      }
    }
    
    return result;
  }

}
