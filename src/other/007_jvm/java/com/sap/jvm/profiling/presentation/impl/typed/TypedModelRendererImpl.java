/*
 * Maps entry classes of a profiling model to renderer objects that draw them in a viewer, and
 * keeps axis models for charted quantities. A base instance holds only a theme. getForViewer
 * derives a new instance bound to a viewer, which builds its own renderer and axis-model maps by
 * constructing one renderer per registered entry type, each given the viewer, the theme and an
 * optional listener. Themes that load successfully from a spec are cached in a static map shared
 * by every instance, so each spec is loaded once and then reused. Lookups through getRenderer and
 * getAxisModel, and the dispose call that releases the renderers, work only on viewer-bound
 * instances, since base instances carry null maps.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.presentation.impl.typed.renderer.ArrayLengthRangeRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.BasicSampleDistributionRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.BooleanTypeRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.CalledJRubyOfJavaMethodRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.CalledMethodRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.CallingMethodRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.CpuTimeRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.DetailedSampleDistributionRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.DurationRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.ElapsedTimeRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.FileDescriptorRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.GcCauseEntryRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.GcTypeEntryRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.MemoryUsageRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalArrayLengthRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalClassLoaderRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalClassRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalClassTypeRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalFileIdRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalFileNameRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalFilterEntityRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalFilterEntryRenderer;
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
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalThreadIdRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NormalThreadNameRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NrOfBlockedEventsRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NrOfBytesByAgeRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NrOfBytesRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NrOfClosedFilesRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NrOfClosedSocketsRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NrOfInvocationsRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NrOfMethodsRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NrOfObjectsByAgeRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NrOfObjectsRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NrOfOpenedFilesRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NrOfOpenedSocketsRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NrOfReadWriteRoundtripsRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NrOfRoundtripsRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.NrOfWriteReadRoundtripsRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.RendererThemeImpl;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.ThroughputRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.TimestampRenderer;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.DurationAxisModel;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.PercentageAxisModel;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.TimeStampAxisModel;
import com.sap.jvm.profiling.presentation.typed.AxisModel;
import com.sap.jvm.profiling.presentation.typed.EntryRenderer;
import com.sap.jvm.profiling.presentation.typed.QuantityRenderer;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.TypedModelRenderer;
import com.sap.jvm.profiling.presentation.typed.entries.ArrayLengthRange;
import com.sap.jvm.profiling.presentation.typed.entries.ArrayLengthRangePers;
import com.sap.jvm.profiling.presentation.typed.entries.BasicTimeDistributionEntry;
import com.sap.jvm.profiling.presentation.typed.entries.BasicTimeDistributionEntryDiff;
import com.sap.jvm.profiling.presentation.typed.entries.BooleanType;
import com.sap.jvm.profiling.presentation.typed.entries.CalledJRubyOrJavaMethod;
import com.sap.jvm.profiling.presentation.typed.entries.CalledMethod;
import com.sap.jvm.profiling.presentation.typed.entries.CallingMethod;
import com.sap.jvm.profiling.presentation.typed.entries.CpuTime;
import com.sap.jvm.profiling.presentation.typed.entries.CpuTimeDiff;
import com.sap.jvm.profiling.presentation.typed.entries.DetailedTimeDistributionEntry;
import com.sap.jvm.profiling.presentation.typed.entries.DetailedTimeDistributionEntryDiff;
import com.sap.jvm.profiling.presentation.typed.entries.Duration;
import com.sap.jvm.profiling.presentation.typed.entries.DurationDiff;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTimeDiff;
import com.sap.jvm.profiling.presentation.typed.entries.FileDescriptor;
import com.sap.jvm.profiling.presentation.typed.entries.GcCauseEntry;
import com.sap.jvm.profiling.presentation.typed.entries.GcTypeEntry;
import com.sap.jvm.profiling.presentation.typed.entries.MemoryUsage;
import com.sap.jvm.profiling.presentation.typed.entries.MemoryUsageDiff;
import com.sap.jvm.profiling.presentation.typed.entries.NormalArrayLength;
import com.sap.jvm.profiling.presentation.typed.entries.NormalArrayLengthPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileIdPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileName;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntityPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntry;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntryPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalGcId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalGcIdPers;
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
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadIdPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBlockedEvents;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBlockedEventsDiff;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytesByAge;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytesDiff;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfClosedFiles;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfClosedFilesDiff;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfClosedSockets;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfClosedSocketsDiff;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocations;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocationsDiff;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfMethods;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfMethodsDiff;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjects;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjectsByAge;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjectsDiff;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfOpenedFiles;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfOpenedFilesDiff;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfOpenedSockets;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfOpenedSocketsDiff;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfReadWriteRoundtrips;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfReadWriteRoundtripsDiff;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfRoundtrips;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfRoundtripsDiff;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfWriteReadRoundtrips;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfWriteReadRoundtripsDiff;
import com.sap.jvm.profiling.presentation.typed.entries.Throughput;
import com.sap.jvm.profiling.presentation.typed.entries.ThroughputDiff;
import com.sap.jvm.profiling.presentation.typed.entries.Timestamp;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.OSThemeSpec;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.HashMap;

/** This class maps an entry class to an {@link EntryRenderer} that can render an
 * entry of this class. This mapping is done using the {@link #getRenderer(Class)} method.
 * Instances bound to a viewer are obtained through one of the <code>getForViewer</code> methods.
 */
public final class TypedModelRendererImpl implements TypedModelRenderer {
    /**
     * Cache of loaded themes keyed by spec. It is static, so every instance and every viewer
     * shares it. Entries are added only by the three-argument getForViewer after a successful load
     * and are never removed in this class. Lookups match specs by their equals and hashCode.
     */
    private static final HashMap<RendererThemeSpec, RendererThemeImpl> themes = new HashMap<>();
    /**
     * Theme handed to every renderer this instance creates and queried by the leading, ascent and
     * descent getters. A viewer-bound instance takes it from its base instance, which is either
     * this object or a temporary base wrapping a cached theme.
     */
    private final RendererThemeImpl theme;
    /**
     * Viewer this instance renders for. It is null on base instances, so getRendererForPlaceholder
     * cannot be used there.
     */
    private final ModelViewer viewer;
    /** The keys to this map are entry types, and the values are renderer objects suitable for
     * rendering the respective key's type.
     */
    private final HashMap<Class<?>, EntryRenderer> renderers;
    /**
     * Holds axis models under two kinds of key: an entry type, filled by addRenderer for quantity
     * renderers, or the axis model's own class, for the three fixed models added at the end of
     * addRenderers. It is null on base instances.
     */
    private final HashMap<Class<?>, AxisModel> axisModels;
    
    /**
     * Base instance with the default theme and no viewer or maps. It only serves as a starting
     * point for getForViewer. Calling getRenderer, getAxisModel, dispose or the placeholder method
     * on it throws NullPointerException.
     */
    public TypedModelRendererImpl() {
        // Each base instance built this way gets its own theme object from the OS theme spec. That
        // theme is not put into the shared cache.
        this.theme = new RendererThemeImpl(new OSThemeSpec());
        this.viewer = null;
        this.renderers = null;
        this.axisModels = null;
    }
    
    /**
     * Wraps an already built theme with no viewer. The spec-based getForViewer uses this as a
     * short-lived base so the derived instance picks up a cached theme.
     */
    public TypedModelRendererImpl(RendererThemeImpl theme) {
        this.theme = theme;
        this.viewer = null;
        this.renderers = null;
        this.axisModels = null;
    }
    
    /**
     * Only the theme is taken from base. The maps are new for each call, so renderers are never
     * shared between viewers or between instances.
     */
    private TypedModelRendererImpl(TypedModelRendererImpl base, ModelViewer viewer, TypedModelListener listener) {
        this.viewer = viewer;
        this.theme = base.theme;
        this.renderers = new HashMap<>();
        this.axisModels = new HashMap<>();
        // This must come after the viewer and both maps are set, because each renderer is built
        // with this.viewer and addRenderer writes into both maps.
        this.addRenderers(listener);
    }
    
    /**
     * Registers one renderer per supported entry type. Plain, Pers and Diff variants of an entry
     * each get their own instance of the same renderer class rather than one shared object. The
     * listener may be null, because the one-argument getForViewer passes null, and it is forwarded
     * unchanged to every renderer.
     */
    private void addRenderers(TypedModelListener listener) {
        // If the same type is registered twice, the later put replaces the earlier renderer in the
        // map. Its axis model is replaced as well when the newer renderer is a quantity renderer.
        addRenderer(NormalClassLoader.class, new NormalClassLoaderRenderer(viewer, theme, listener));
        addRenderer(NormalClass.class, new NormalClassRenderer(viewer, theme, listener));
        addRenderer(NormalClassPers.class, new NormalClassRenderer(viewer, theme, listener));
        addRenderer(NormalClassType.class, new NormalClassTypeRenderer(viewer, theme, listener));
        addRenderer(NormalFilterEntry.class, new NormalFilterEntryRenderer(viewer, theme, listener));
        addRenderer(NormalFilterEntryPers.class, new NormalFilterEntryRenderer(viewer, theme, listener));
        addRenderer(NormalFilterEntity.class, new NormalFilterEntityRenderer(viewer, theme, listener));
        addRenderer(NormalFilterEntityPers.class, new NormalFilterEntityRenderer(viewer, theme, listener));
        addRenderer(NormalMethod.class, new NormalMethodRenderer(viewer, theme, listener));
        addRenderer(NormalMethodAndReceiver.class, new NormalMethodAndReceiverRenderer(viewer, theme, listener));
        addRenderer(NormalMethodPers.class, new NormalMethodRenderer(viewer, theme, listener));
        addRenderer(NormalPackage.class, new NormalPackageRenderer(viewer, theme, listener));
        addRenderer(NormalPackagePers.class, new NormalPackageRenderer(viewer, theme, listener));
        addRenderer(NormalPackagePart.class, new NormalPackagePartRenderer(viewer, theme, listener));
        addRenderer(NormalPackagePartPers.class, new NormalPackagePartRenderer(viewer, theme, listener));
        addRenderer(CalledMethod.class, new CalledMethodRenderer(viewer, theme, listener));
        addRenderer(CpuTime.class, new CpuTimeRenderer(viewer, theme, listener));
        addRenderer(CpuTimeDiff.class, new CpuTimeRenderer(viewer, theme, listener));
        addRenderer(ElapsedTime.class, new ElapsedTimeRenderer(viewer, theme, listener));
        addRenderer(ElapsedTimeDiff.class, new ElapsedTimeRenderer(viewer, theme, listener));
        addRenderer(CallingMethod.class, new CallingMethodRenderer(viewer, theme, listener));
        addRenderer(MemoryUsage.class, new MemoryUsageRenderer(viewer, theme, listener));
        addRenderer(MemoryUsageDiff.class, new MemoryUsageRenderer(viewer, theme, listener));
        addRenderer(NrOfBytes.class, new NrOfBytesRenderer(viewer, theme, listener));
        addRenderer(NrOfBytesDiff.class, new NrOfBytesRenderer(viewer, theme, listener));
        addRenderer(NrOfBytesByAge.class, new NrOfBytesByAgeRenderer(viewer, theme, listener));
        addRenderer(NrOfObjects.class, new NrOfObjectsRenderer(viewer, theme, listener));
        addRenderer(NrOfObjectsDiff.class, new NrOfObjectsRenderer(viewer, theme, listener));
        addRenderer(NrOfObjectsByAge.class, new NrOfObjectsByAgeRenderer(viewer, theme, listener));
        addRenderer(NrOfBlockedEvents.class, new NrOfBlockedEventsRenderer(viewer, theme, listener));
        addRenderer(NrOfBlockedEventsDiff.class, new NrOfBlockedEventsRenderer(viewer, theme, listener));
        addRenderer(NrOfMethods.class, new NrOfMethodsRenderer(viewer, theme, listener));
        addRenderer(NrOfMethodsDiff.class, new NrOfMethodsRenderer(viewer, theme, listener));
        addRenderer(NrOfReadWriteRoundtrips.class, new NrOfReadWriteRoundtripsRenderer(viewer, theme, listener));
        addRenderer(NrOfReadWriteRoundtripsDiff.class, new NrOfReadWriteRoundtripsRenderer(viewer, theme, listener));
        addRenderer(NrOfRoundtrips.class, new NrOfRoundtripsRenderer(viewer, theme, listener));
        addRenderer(NrOfRoundtripsDiff.class, new NrOfRoundtripsRenderer(viewer, theme, listener));
        addRenderer(NrOfWriteReadRoundtrips.class, new NrOfWriteReadRoundtripsRenderer(viewer, theme, listener));
        addRenderer(NrOfWriteReadRoundtripsDiff.class, new NrOfWriteReadRoundtripsRenderer(viewer, theme, listener));
        addRenderer(NormalParameterSpec.class, new NormalParameterSpecRenderer(viewer, theme, listener));
        addRenderer(NormalParameterSpecPers.class, new NormalParameterSpecRenderer(viewer, theme, listener));
        addRenderer(NormalThreadAnnotation.class, new NormalThreadAnnotationRenderer(viewer, theme, listener));
        addRenderer(NormalThreadAnnotationPers.class, new NormalThreadAnnotationRenderer(viewer, theme, listener));
        addRenderer(NormalThreadId.class, new NormalThreadIdRenderer(viewer, theme, listener));
        addRenderer(NormalThreadIdPers.class, new NormalThreadIdRenderer(viewer, theme, listener));
        addRenderer(NormalThreadName.class, new NormalThreadNameRenderer(viewer, theme, listener));
        addRenderer(NormalFileName.class, new NormalFileNameRenderer(viewer, theme, listener));
        addRenderer(NormalArrayLength.class, new NormalArrayLengthRenderer(viewer, theme, listener));
        addRenderer(NormalArrayLengthPers.class, new NormalArrayLengthRenderer(viewer, theme, listener));
        addRenderer(Duration.class, new DurationRenderer(viewer, theme, listener));
        addRenderer(DurationDiff.class, new DurationRenderer(viewer, theme, listener));
        // Time distribution entries, plain and diff, are drawn by the sample distribution
        // renderers.
        addRenderer(BasicTimeDistributionEntry.class, new BasicSampleDistributionRenderer(viewer, theme, listener));
        addRenderer(BasicTimeDistributionEntryDiff.class, new BasicSampleDistributionRenderer(viewer, theme, listener));
        addRenderer(DetailedTimeDistributionEntry.class, new DetailedSampleDistributionRenderer(viewer, theme, listener));
        addRenderer(DetailedTimeDistributionEntryDiff.class, new DetailedSampleDistributionRenderer(viewer, theme, listener));
        addRenderer(NrOfInvocations.class, new NrOfInvocationsRenderer(viewer, theme, listener));
        addRenderer(NrOfInvocationsDiff.class, new NrOfInvocationsRenderer(viewer, theme, listener));
        addRenderer(NrOfOpenedFiles.class, new NrOfOpenedFilesRenderer(viewer, theme, listener));
        addRenderer(NrOfOpenedFilesDiff.class, new NrOfOpenedFilesRenderer(viewer, theme, listener));
        addRenderer(NrOfClosedFiles.class, new NrOfClosedFilesRenderer(viewer, theme, listener));
        addRenderer(NrOfClosedFilesDiff.class, new NrOfClosedFilesRenderer(viewer, theme, listener));
        addRenderer(NrOfOpenedSockets.class, new NrOfOpenedSocketsRenderer(viewer, theme, listener));
        addRenderer(NrOfOpenedSocketsDiff.class, new NrOfOpenedSocketsRenderer(viewer, theme, listener));
        addRenderer(NrOfClosedSockets.class, new NrOfClosedSocketsRenderer(viewer, theme, listener));
        addRenderer(NrOfClosedSocketsDiff.class, new NrOfClosedSocketsRenderer(viewer, theme, listener));
        addRenderer(Throughput.class, new ThroughputRenderer(viewer, theme, listener));
        addRenderer(ThroughputDiff.class, new ThroughputRenderer(viewer, theme, listener));
        addRenderer(NormalMonitorId.class, new NormalMonitorIdRenderer(viewer, theme, listener));
        addRenderer(NormalMonitorIdPers.class, new NormalMonitorIdRenderer(viewer, theme, listener));
        addRenderer(NormalParameterValue.class, new NormalParameterValueRenderer(viewer, theme, listener));
        addRenderer(NormalParameterValuePers.class, new NormalParameterValueRenderer(viewer, theme, listener));
        addRenderer(NormalMethodInvocationId.class, new NormalMethodInvocationIdRenderer(viewer, theme, listener));
        addRenderer(NormalMethodInvocationIdPers.class, new NormalMethodInvocationIdRenderer(viewer, theme, listener));
        addRenderer(NormalReentrantLockId.class, new NormalReentrantLockIdRenderer(viewer, theme, listener));
        addRenderer(NormalReentrantLockIdPers.class, new NormalReentrantLockIdRenderer(viewer, theme, listener));
        addRenderer(NormalString.class, new NormalStringRenderer(viewer, theme, listener));
        addRenderer(NormalSynchronizationEventId.class, new NormalSynchronizationEventIdRenderer(viewer, theme, listener));
        addRenderer(NormalSynchronizationEventIdPers.class, new NormalSynchronizationEventIdRenderer(viewer, theme, listener));
        addRenderer(BooleanType.class, new BooleanTypeRenderer(viewer, theme, listener));
        addRenderer(Timestamp.class, new TimestampRenderer(viewer, theme, listener));
        addRenderer(NormalStringPers.class, new NormalStringRenderer(viewer, theme, listener));
        addRenderer(ArrayLengthRange.class, new ArrayLengthRangeRenderer(viewer, theme, listener));
        addRenderer(ArrayLengthRangePers.class, new ArrayLengthRangeRenderer(viewer, theme, listener));
        addRenderer(FileDescriptor.class, new FileDescriptorRenderer(viewer, theme, listener));
        addRenderer(NormalFileId.class, new NormalFileIdRenderer(viewer, theme, listener));
        addRenderer(NormalFileIdPers.class, new NormalFileIdRenderer(viewer, theme, listener));
        addRenderer(NormalGcId.class, new NormalGcIdRenderer(viewer, theme, listener));
        addRenderer(NormalGcIdPers.class, new NormalGcIdRenderer(viewer, theme, listener));
        addRenderer(NormalMonitorId.class, new NormalMonitorIdRenderer(viewer, theme, listener));
        addRenderer(NormalMonitorIdPers.class, new NormalMonitorIdRenderer(viewer, theme, listener));
        addRenderer(NormalSocketId.class, new NormalSocketIdRenderer(viewer, theme, listener));
        addRenderer(NormalSocketIdPers.class, new NormalSocketIdRenderer(viewer, theme, listener));
        addRenderer(NormalNetworkAddress.class, new NormalNetworkAddressRenderer(viewer, theme, listener));
        addRenderer(NormalNetworkAddressPers.class, new NormalNetworkAddressRenderer(viewer, theme, listener));
        addRenderer(NormalNetworkConnectionType.class, new NormalNetworkConnectionTypeRenderer(viewer, theme, listener));
        addRenderer(NormalNetworkConnectionTypePers.class, new NormalNetworkConnectionTypeRenderer(viewer, theme, listener));
        addRenderer(NormalNetworkEndpointType.class, new NormalNetworkEndpointTypeRenderer(viewer, theme, listener));
        addRenderer(NormalNetworkEndpointTypePers.class, new NormalNetworkEndpointTypeRenderer(viewer, theme, listener));
        addRenderer(NormalNetworkLatencyId.class, new NormalNetworkLatencyIdRenderer(viewer, theme, listener));
        addRenderer(NormalNetworkLatencyIdPers.class, new NormalNetworkLatencyIdRenderer(viewer, theme, listener));
        addRenderer(NormalNetworkPort.class, new NormalNetworkPortRenderer(viewer, theme, listener));
        addRenderer(NormalNetworkPortPers.class, new NormalNetworkPortRenderer(viewer, theme, listener));
        addRenderer(GcCauseEntry.class, new GcCauseEntryRenderer(viewer, theme, listener));
        addRenderer(GcTypeEntry.class, new GcTypeEntryRenderer(viewer, theme, listener));
        // Mapping is by exact class. A subclass of a registered entry type gets no renderer from
        // getRenderer unless that subclass is registered itself.
        addRenderer(CalledJRubyOrJavaMethod.class, new CalledJRubyOfJavaMethodRenderer(viewer, theme, listener));

        // These three models are keyed by their own class rather than by an entry type. For
        // example, getAxisModel(PercentageAxisModel.class) returns this percentage model straight
        // from the map without looking at any renderer. All three use the theme's number locale.
        this.axisModels.put(PercentageAxisModel.class, new PercentageAxisModel(theme.getNumberLocale()));
        this.axisModels.put(DurationAxisModel.class, new DurationAxisModel(theme.getNumberLocale()));
        this.axisModels.put(TimeStampAxisModel.class, new TimeStampAxisModel(theme.getNumberLocale()));
    }

    /**
     * Stores the renderer under its entry type. For renderers that implement QuantityRenderer, it
     * also caches the renderer's axis model under the same type, so getAxisModel can usually
     * answer with one map lookup. Non-quantity renderers add nothing to axisModels, so
     * getAxisModel later returns null for their types.
     */
    private void addRenderer(Class<?> type, EntryRenderer renderer) {
        this.renderers.put(type, renderer);
        if (renderer instanceof QuantityRenderer) {
            final QuantityRenderer quantityRenderer = (QuantityRenderer) renderer;
            // The renderer's getAxisModel is called once here, at registration. If it returns
            // null, the map holds a null value and getAxisModel asks the renderer again on each
            // later lookup.
            axisModels.put(type, quantityRenderer.getAxisModel());
        }
    }
    
    @Override
    public EntryRenderer getRenderer(Class<?> entryType) {
        // Plain HashMap lookup. It returns null for an unregistered type and for a null argument,
        // since HashMap accepts a null key.
        EntryRenderer result = renderers.get(entryType);
        return result;
    }
    
    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.presentation.typed.TypedModelRenderer#getRendererForPlaceholder(java.lang.String)
     */
    @Override
    public RendererNode getRendererForPlaceholder(String text) {
        // Each call creates a new text node from the viewer holding the given text. The node is
        // unrelated to any entry type or renderer in the maps.
        final TextNode result = this.viewer.newTextNode();
        result.setText(text);
        return result;
    }
    
    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.presentation.typed.TypedModelRenderer#getModelViewer()
     */
    @Override
    public ModelViewer getModelViewer() {
        // Returns null for base instances. Viewer-bound instances return the viewer passed to
        // getForViewer.
        return viewer;
    }

    @Override
    public RendererThemeSpec getThemeSpec() {
        // This and the following theme getters only delegate. For a viewer-bound instance they
        // reflect the theme chosen in getForViewer, which is the base instance's theme when
        // loading a spec failed.
        return theme.getSpec();
    }

    @Override
    public int getAdditionalLeading() {
        return theme.getAdditionalLeading();
    }

    @Override
    public int getAdditionalAscent() {
        return theme.getAdditionalAscent();
    }

    @Override
    public int getAdditionalDescent() {
        return theme.getAdditionalDescent();
    }

    /**
     * Disposes each registered renderer. The maps are left unchanged, so getRenderer still returns
     * the disposed renderers afterwards. The theme is not touched, because it can be shared with
     * other instances through the cache or a common base.
     */
    @Override
    public void dispose() {
        // A renderer object appears once per type it is registered under. Here each entry type has
        // its own renderer instance, so each renderer is disposed once.
        for (EntryRenderer renderer : this.renderers.values()) {
            renderer.dispose();
        }
    }

    @Override
    public TypedModelRendererImpl getForViewer(final ModelViewer viewer) {
        // Keeps this instance's theme and passes no listener, so every renderer receives null as
        // its listener. The theme cache is not consulted.
        TypedModelRendererImpl result = new TypedModelRendererImpl(this, viewer, null);
        return result;
    }
    
    /**
     * Chooses a theme for spec: the cached one if present, otherwise a newly loaded theme that is
     * then cached. For example, the first call with spec S loads theme T and stores S to T, and a
     * later call with an equal spec from any instance reuses T. If loading throws IOException, a
     * warning is traced, nothing is cached, and the new instance inherits this instance's theme.
     * The next call with S then tries the load again. The method synchronizes on this instance.
     */
    public synchronized TypedModelRendererImpl getForViewer(ModelViewer viewer,
            RendererThemeSpec spec, TypedModelListener listener) {
        // Checked only when assertions are enabled.
        assert (spec != null);
        // This local variable shadows the theme field, and the field of this instance is not
        // changed by the method.
        RendererThemeImpl theme = themes.get(spec);
        if (theme == null) {
            try {
                // The theme is put into the cache only after its constructor returns. A failed
                // load therefore leaves no entry behind.
                theme = new RendererThemeImpl(spec);
                themes.put(spec, theme);
            } catch (IOException e) {
                Trace.warn("Could not load theme", e);
            }
        }
        // Still null only when the load above threw IOException.
        if (theme == null) {
            // Fallback path: the new instance copies this instance's theme.
            return new TypedModelRendererImpl(this, viewer, listener);
        }
        else {
            // The inner instance exists only so the private constructor can copy the chosen theme
            // from it. It has no viewer or maps and is discarded right after.
            return new TypedModelRendererImpl(new TypedModelRendererImpl(theme), viewer, listener);
        }
    }
    
    @Override
    public RendererTheme getTheme() {
        // Returns the theme object itself. It may be the same object held by other instances that
        // obtained it from the cache or from a common base.
        return theme;
    }

    @Override
    public AxisModel getAxisModel(Class<?> entryType) {
        // The first lookup covers two cases: entry types whose quantity renderer cached a model at
        // registration, and the three fixed models keyed by their own class.
        AxisModel result = axisModels.get(entryType);
        if (result == null) {
            // Reached for a type with no map entry or with a cached null model. For a registered
            // quantity renderer, the renderer is asked again. For an unregistered type,
            // getRenderer returns null, so the instanceof check is false and no exception occurs.
            EntryRenderer renderer = getRenderer(entryType);
            if (renderer instanceof QuantityRenderer) {
                // A model found here is not written back into axisModels. Each later call for the
                // same type repeats this lookup.
                result = ((QuantityRenderer) renderer).getAxisModel();
            }
        }
        // The result is null when the type has no renderer, or has a renderer that is not a
        // QuantityRenderer, or has a quantity renderer whose axis model is null.
        return result;
    }
}
