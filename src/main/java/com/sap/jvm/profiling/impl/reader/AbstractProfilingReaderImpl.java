/*
 * Decodes a stream of typed profiling packets from a PacketResourceReader into event and response
 * objects. Each decoded object goes to the handler arrays registered for its kind and can be
 * copied to event, heart beat and alert writers. nextPacket drives the flow:
 * getNextEventPacketType peeks at types and consumes mapping packets (400–499) into the shared
 * mapping information. getNextEventPacket then counts the packet, dispatches responses (1000–1099)
 * or common events by type, tracks the latest timestamp and writes the result. Packets that decode
 * to null are not counted, and the loop moves on. The reader also handles its own thread events,
 * to keep per-thread filter flags, and GC statistics, to build a bounded cache used by compact
 * heart beat packets.
 */
package com.sap.jvm.profiling.impl.reader;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.ProfilingVersion;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.event.HeartBeatEventHandler;
import com.sap.jvm.profiling.core.event.SnapshotMarkerHandler;
import com.sap.jvm.profiling.core.event.TestContentEventHandler;
import com.sap.jvm.profiling.core.event.ThreadAnnotationChanged;
import com.sap.jvm.profiling.core.event.ThreadEventHandler;
import com.sap.jvm.profiling.core.event.ThreadNameChanged;
import com.sap.jvm.profiling.core.event.ThreadStarted;
import com.sap.jvm.profiling.core.event.ThreadStopped;
import com.sap.jvm.profiling.core.event.ThreadUserChanged;
import com.sap.jvm.profiling.core.type.FileManager;
import com.sap.jvm.profiling.core.type.SocketManager;
import com.sap.jvm.profiling.core.type.ThreadManager;
import com.sap.jvm.profiling.exception.event.ExceptionEventHandler;
import com.sap.jvm.profiling.impl.alert.event.ErrorEventImpl;
import com.sap.jvm.profiling.impl.alert.event.OutOfMemoryEventImpl;
import com.sap.jvm.profiling.impl.alert.event.SpuriousWackupEventImpl;
import com.sap.jvm.profiling.impl.alert.event.StackoverflowEventImpl;
import com.sap.jvm.profiling.impl.alert.event.StartAllocationAnalysisEventImpl;
import com.sap.jvm.profiling.impl.alert.event.StartClassStatisticAnalysisEventImpl;
import com.sap.jvm.profiling.impl.alert.event.StartDebuggingEventImpl;
import com.sap.jvm.profiling.impl.alert.event.StartFileAnalysisEventImpl;
import com.sap.jvm.profiling.impl.alert.event.StartGarbageCollectionAnalysisEventImpl;
import com.sap.jvm.profiling.impl.alert.event.StartHeapDumpAnalysisEventImpl;
import com.sap.jvm.profiling.impl.alert.event.StartMethodParameterAnalysisEventImpl;
import com.sap.jvm.profiling.impl.alert.event.StartNetworkIoAnalysisEventImpl;
import com.sap.jvm.profiling.impl.alert.event.StartPerformanceHotspotAnalysisEventImpl;
import com.sap.jvm.profiling.impl.alert.event.StartProfilingEventImpl;
import com.sap.jvm.profiling.impl.alert.event.StartSynchronizationAnalysisEventImpl;
import com.sap.jvm.profiling.impl.alert.event.StopAllocationAnalysisEventImpl;
import com.sap.jvm.profiling.impl.alert.event.StopClassStatisticAnalysisEventImpl;
import com.sap.jvm.profiling.impl.alert.event.StopDebuggingEventImpl;
import com.sap.jvm.profiling.impl.alert.event.StopFileAnalysisEventImpl;
import com.sap.jvm.profiling.impl.alert.event.StopGarbageCollectionAnalysisEventImpl;
import com.sap.jvm.profiling.impl.alert.event.StopHeapDumpAnalysisEventImpl;
import com.sap.jvm.profiling.impl.alert.event.StopMethodParameterAnalysisEventImpl;
import com.sap.jvm.profiling.impl.alert.event.StopNetworkIoAnalysisEventImpl;
import com.sap.jvm.profiling.impl.alert.event.StopPerformanceHotspotAnalysisEventImpl;
import com.sap.jvm.profiling.impl.alert.event.StopProfilingEventImpl;
import com.sap.jvm.profiling.impl.alert.event.StopSynchronizationAnalysisEventImpl;
import com.sap.jvm.profiling.impl.alert.event.StorableAlertImpl;
import com.sap.jvm.profiling.impl.alert.event.ThreadStopEventImpl;
import com.sap.jvm.profiling.impl.alert.event.TraceEventErrorImpl;
import com.sap.jvm.profiling.impl.alert.event.TraceEventInformationImpl;
import com.sap.jvm.profiling.impl.alert.event.TraceEventWarningImpl;
import com.sap.jvm.profiling.impl.alert.response.DisableAlertResponseImpl;
import com.sap.jvm.profiling.impl.alert.response.EnableAlertResponseImpl;
import com.sap.jvm.profiling.impl.control.response.FlushResponseImpl;
import com.sap.jvm.profiling.impl.control.response.JvmProfForwardResponseImpl;
import com.sap.jvm.profiling.impl.control.response.JvmProfStartProfilingResponseImpl;
import com.sap.jvm.profiling.impl.control.response.PauseTracingResponseImpl;
import com.sap.jvm.profiling.impl.control.response.ProfilingTraceInfoResponseImpl;
import com.sap.jvm.profiling.impl.control.response.ResumeTracingResponseImpl;
import com.sap.jvm.profiling.impl.control.response.ResumeVMResponseImpl;
import com.sap.jvm.profiling.impl.control.response.StopProfilingResponseImpl;
import com.sap.jvm.profiling.impl.core.BookmarkImpl;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.impl.core.ThreadInfoImpl;
import com.sap.jvm.profiling.impl.core.event.DefaultTimeZoneSetEventImpl;
import com.sap.jvm.profiling.impl.core.event.HeartBeatEventImpl;
import com.sap.jvm.profiling.impl.core.event.ObjectIdentificationEventImpl;
import com.sap.jvm.profiling.impl.core.event.ProfilingBufferDumpedImpl;
import com.sap.jvm.profiling.impl.core.event.SystemInfoImpl;
import com.sap.jvm.profiling.impl.core.event.TestContentEventImpl;
import com.sap.jvm.profiling.impl.core.event.ThreadAnnotationChangedImpl;
import com.sap.jvm.profiling.impl.core.event.ThreadNameChangedImpl;
import com.sap.jvm.profiling.impl.core.event.ThreadStartedImpl;
import com.sap.jvm.profiling.impl.core.event.ThreadStoppedImpl;
import com.sap.jvm.profiling.impl.core.event.ThreadUserChangedImpl;
import com.sap.jvm.profiling.impl.core.event.ThreadWithAnnotationsStartedImpl;
import com.sap.jvm.profiling.impl.core.response.ChangeHeartBeatIntervalResponseImpl;
import com.sap.jvm.profiling.impl.core.response.DisableHeartBeatResponseImpl;
import com.sap.jvm.profiling.impl.core.response.EnableHeartBeatResponseImpl;
import com.sap.jvm.profiling.impl.core.response.ExtensionCommandResponseImpl;
import com.sap.jvm.profiling.impl.core.response.SnapshotMarkerResponseImpl;
import com.sap.jvm.profiling.impl.exception.event.ExceptionThrownEventImpl;
import com.sap.jvm.profiling.impl.exception.response.DisableExceptionTraceResponseImpl;
import com.sap.jvm.profiling.impl.exception.response.EnableExceptionTraceResponseImpl;
import com.sap.jvm.profiling.impl.io.event.FileCloseEventImpl;
import com.sap.jvm.profiling.impl.io.event.FileNotFoundEventImpl;
import com.sap.jvm.profiling.impl.io.event.FileOpenEventImpl;
import com.sap.jvm.profiling.impl.io.event.FileReadEventImpl;
import com.sap.jvm.profiling.impl.io.event.FileWriteEventImpl;
import com.sap.jvm.profiling.impl.io.event.ZipFileCloseEventImpl;
import com.sap.jvm.profiling.impl.io.event.ZipFileOpenEventImpl;
import com.sap.jvm.profiling.impl.io.event.ZipFileReadEventImpl;
import com.sap.jvm.profiling.impl.io.response.DisableIOTraceResponseImpl;
import com.sap.jvm.profiling.impl.io.response.EnableIOTraceResponseImpl;
import com.sap.jvm.profiling.impl.jit.event.JitEventMethodCompilationImpl;
import com.sap.jvm.profiling.impl.jit.event.JitEventNMethodStateChangeImpl;
import com.sap.jvm.profiling.impl.jit.response.DisableJitEventsResponseImpl;
import com.sap.jvm.profiling.impl.jit.response.EnableJitEventsResponseImpl;
import com.sap.jvm.profiling.impl.memory.event.ArrayAllocationEventImpl;
import com.sap.jvm.profiling.impl.memory.event.ArrayAllocationNoIdEventImpl;
import com.sap.jvm.profiling.impl.memory.event.ArrayAllocationNoStackAndIdEventImpl;
import com.sap.jvm.profiling.impl.memory.event.ArrayAllocationNoStackEventImpl;
import com.sap.jvm.profiling.impl.memory.event.ArrayStackAllocationNoIdEventImpl;
import com.sap.jvm.profiling.impl.memory.event.ArrayStackAllocationNoStackAndIdEventImpl;
import com.sap.jvm.profiling.impl.memory.event.ClassStatisticDumpEndImpl;
import com.sap.jvm.profiling.impl.memory.event.ClassStatisticDumpStartImpl;
import com.sap.jvm.profiling.impl.memory.event.GcHistoryFileDumpEventImpl;
import com.sap.jvm.profiling.impl.memory.event.GcStatisticConcMarkSweepGcImpl;
import com.sap.jvm.profiling.impl.memory.event.GcStatisticG1GcImpl;
import com.sap.jvm.profiling.impl.memory.event.GcStatisticParallelGcImpl;
import com.sap.jvm.profiling.impl.memory.event.GcStatisticParallelNewGcImpl;
import com.sap.jvm.profiling.impl.memory.event.GcStatisticParallelOldGcImpl;
import com.sap.jvm.profiling.impl.memory.event.GcStatisticSerialGcImpl;
import com.sap.jvm.profiling.impl.memory.event.HprofDumpEndImpl;
import com.sap.jvm.profiling.impl.memory.event.HprofDumpSeekImpl;
import com.sap.jvm.profiling.impl.memory.event.HprofDumpStartImpl;
import com.sap.jvm.profiling.impl.memory.event.HprofDumpWriteAddonImpl;
import com.sap.jvm.profiling.impl.memory.event.HprofDumpWriteImpl;
import com.sap.jvm.profiling.impl.memory.event.MultiArrayAllocationNoIdEventImpl;
import com.sap.jvm.profiling.impl.memory.event.MultiArrayAllocationNoStackAndIdEventImpl;
import com.sap.jvm.profiling.impl.memory.event.MultiArrayStackAllocationNoIdEventImpl;
import com.sap.jvm.profiling.impl.memory.event.MultiArrayStackAllocationNoStackAndIdEventImpl;
import com.sap.jvm.profiling.impl.memory.event.MultiNonArrayAllocationNoIdEventImpl;
import com.sap.jvm.profiling.impl.memory.event.MultiNonArrayAllocationNoStackAndIdEventImpl;
import com.sap.jvm.profiling.impl.memory.event.MultiNonArrayStackAllocationNoIdEventImpl;
import com.sap.jvm.profiling.impl.memory.event.MultiNonArrayStackAllocationNoStackAndIdEventImpl;
import com.sap.jvm.profiling.impl.memory.event.NonArrayAllocationEventImpl;
import com.sap.jvm.profiling.impl.memory.event.NonArrayAllocationNoIdEventImpl;
import com.sap.jvm.profiling.impl.memory.event.NonArrayAllocationNoStackAndIdEventImpl;
import com.sap.jvm.profiling.impl.memory.event.NonArrayAllocationNoStackEventImpl;
import com.sap.jvm.profiling.impl.memory.event.NonArrayStackAllocationNoIdEventImpl;
import com.sap.jvm.profiling.impl.memory.event.NonArrayStackAllocationNoStackAndIdEventImpl;
import com.sap.jvm.profiling.impl.memory.event.ObjectDeathEventImpl;
import com.sap.jvm.profiling.impl.memory.event.OldGenClassStatisticImpl;
import com.sap.jvm.profiling.impl.memory.event.PermGenClassStatisticImpl;
import com.sap.jvm.profiling.impl.memory.event.YoungGenClassStatisticImpl;
import com.sap.jvm.profiling.impl.memory.response.ClassStatisticDumpResponseImpl;
import com.sap.jvm.profiling.impl.memory.response.DisableAllocationMptTraceResponseImpl;
import com.sap.jvm.profiling.impl.memory.response.DisableAllocationTraceResponseImpl;
import com.sap.jvm.profiling.impl.memory.response.DisableGcStatisticResponseImpl;
import com.sap.jvm.profiling.impl.memory.response.DisableObjectDeathTraceResponseImpl;
import com.sap.jvm.profiling.impl.memory.response.DisableOldGenClassStatisticResponseImpl;
import com.sap.jvm.profiling.impl.memory.response.DisablePermGenClassStatisticResponseImpl;
import com.sap.jvm.profiling.impl.memory.response.DisableYoungGenClassStatisticResponseImpl;
import com.sap.jvm.profiling.impl.memory.response.DumpClassStatisticEndResponseImpl;
import com.sap.jvm.profiling.impl.memory.response.DumpClassStatisticStartResponseImpl;
import com.sap.jvm.profiling.impl.memory.response.EnableAdaptiveAllocationMptTraceResponseImpl;
import com.sap.jvm.profiling.impl.memory.response.EnableAdaptiveAllocationTraceResponseImpl;
import com.sap.jvm.profiling.impl.memory.response.EnableAllocationMptTraceResponseImpl;
import com.sap.jvm.profiling.impl.memory.response.EnableAllocationTraceResponseImpl;
import com.sap.jvm.profiling.impl.memory.response.EnableGcStatisticResponseImpl;
import com.sap.jvm.profiling.impl.memory.response.EnableObjectDeathTraceResponseImpl;
import com.sap.jvm.profiling.impl.memory.response.EnableOldGenClassStatisticResponseImpl;
import com.sap.jvm.profiling.impl.memory.response.EnablePermGenClassStatisticResponseImpl;
import com.sap.jvm.profiling.impl.memory.response.EnableYoungGenClassStatisticResponseImpl;
import com.sap.jvm.profiling.impl.memory.response.ForceGcResponseImpl;
import com.sap.jvm.profiling.impl.memory.response.GcHistoryFileDumpEnableResponseImpl;
import com.sap.jvm.profiling.impl.memory.response.HprofDumpResponseImpl;
import com.sap.jvm.profiling.impl.memory.response.WriteHprofHeapDumpResponseImpl;
import com.sap.jvm.profiling.impl.method.event.MethodCoverageEventImpl;
import com.sap.jvm.profiling.impl.method.event.MethodParameterApplyErrorEventImpl;
import com.sap.jvm.profiling.impl.method.event.MethodParameterEntryEventImpl;
import com.sap.jvm.profiling.impl.method.event.MethodParameterExitEventImpl;
import com.sap.jvm.profiling.impl.method.event.MethodParameterMethodToTraceEventImpl;
import com.sap.jvm.profiling.impl.method.event.MethodParameterNearMissEventImpl;
import com.sap.jvm.profiling.impl.method.event.MethodParameterRawTagHandling;
import com.sap.jvm.profiling.impl.method.event.MethodTraceEventImpl;
import com.sap.jvm.profiling.impl.method.event.TimeBasedSamplingEventImpl;
import com.sap.jvm.profiling.impl.method.event.TimeBasedSamplingInitialCpuTimesEventImpl;
import com.sap.jvm.profiling.impl.method.response.DisableMethodCoverageResponseImpl;
import com.sap.jvm.profiling.impl.method.response.DisableMethodParameterTraceResponseImpl;
import com.sap.jvm.profiling.impl.method.response.DisableMethodTraceResponseImpl;
import com.sap.jvm.profiling.impl.method.response.DisableTimeBasedSamplingMptResponseImpl;
import com.sap.jvm.profiling.impl.method.response.DisableTimeBasedSamplingResponseImpl;
import com.sap.jvm.profiling.impl.method.response.EnableMethodCoverageResponseImpl;
import com.sap.jvm.profiling.impl.method.response.EnableMethodParameterTraceResponseImpl;
import com.sap.jvm.profiling.impl.method.response.EnableMethodTraceResponseImpl;
import com.sap.jvm.profiling.impl.method.response.EnableTimeBasedSamplingMptResponseImpl;
import com.sap.jvm.profiling.impl.method.response.EnableTimeBasedSamplingResponseImpl;
import com.sap.jvm.profiling.impl.monitoring.event.MonitoringBoardDiffToInitialEventImpl;
import com.sap.jvm.profiling.impl.monitoring.event.MonitoringBoardDiffToPrevEventImpl;
import com.sap.jvm.profiling.impl.monitoring.event.MonitoringBoardInitialEventImpl;
import com.sap.jvm.profiling.impl.monitoring.response.DisableMonitoringBoardTraceResponseImpl;
import com.sap.jvm.profiling.impl.monitoring.response.EnableMonitoringBoardTraceResponseImpl;
import com.sap.jvm.profiling.impl.net.event.DatagramSocketOpenV4EventImpl;
import com.sap.jvm.profiling.impl.net.event.DatagramSocketOpenV6EventImpl;
import com.sap.jvm.profiling.impl.net.event.DirectedSocketPeekV4EventImpl;
import com.sap.jvm.profiling.impl.net.event.DirectedSocketPeekV6EventImpl;
import com.sap.jvm.profiling.impl.net.event.DirectedSocketReadV4EventImpl;
import com.sap.jvm.profiling.impl.net.event.DirectedSocketReadV6EventImpl;
import com.sap.jvm.profiling.impl.net.event.DirectedSocketWriteV4EventImpl;
import com.sap.jvm.profiling.impl.net.event.DirectedSocketWriteV6EventImpl;
import com.sap.jvm.profiling.impl.net.event.HostLookupV4EventImpl;
import com.sap.jvm.profiling.impl.net.event.HostLookupV6EventImpl;
import com.sap.jvm.profiling.impl.net.event.ReverseHostLookupFailureV4EventImpl;
import com.sap.jvm.profiling.impl.net.event.ReverseHostLookupFailureV6EventImpl;
import com.sap.jvm.profiling.impl.net.event.ReverseHostLookupV4EventImpl;
import com.sap.jvm.profiling.impl.net.event.ReverseHostLookupV6EventImpl;
import com.sap.jvm.profiling.impl.net.event.ServiceDiscoveryEventImpl;
import com.sap.jvm.profiling.impl.net.event.SocketAcceptV4EventImpl;
import com.sap.jvm.profiling.impl.net.event.SocketAcceptV6EventImpl;
import com.sap.jvm.profiling.impl.net.event.SocketBindV4EventImpl;
import com.sap.jvm.profiling.impl.net.event.SocketBindV6EventImpl;
import com.sap.jvm.profiling.impl.net.event.SocketCloseEventImpl;
import com.sap.jvm.profiling.impl.net.event.SocketConnectFailureV4EventImpl;
import com.sap.jvm.profiling.impl.net.event.SocketConnectFailureV6EventImpl;
import com.sap.jvm.profiling.impl.net.event.SocketConnectV4EventImpl;
import com.sap.jvm.profiling.impl.net.event.SocketConnectV6EventImpl;
import com.sap.jvm.profiling.impl.net.event.SocketPeekEventImpl;
import com.sap.jvm.profiling.impl.net.event.SocketReadEventImpl;
import com.sap.jvm.profiling.impl.net.event.SocketWriteEventImpl;
import com.sap.jvm.profiling.impl.net.event.StreamSocketOpenV4EventImpl;
import com.sap.jvm.profiling.impl.net.event.StreamSocketOpenV6EventImpl;
import com.sap.jvm.profiling.impl.net.response.DisableNetworkTraceResponseImpl;
import com.sap.jvm.profiling.impl.net.response.EnableNetworkTraceResponseImpl;
import com.sap.jvm.profiling.impl.session.AbstractProfilingSessionImpl;
import com.sap.jvm.profiling.impl.summary.event.AllocationDeadClassStatisticImpl;
import com.sap.jvm.profiling.impl.summary.event.AllocationLiveClassStatisticImpl;
import com.sap.jvm.profiling.impl.summary.event.ProfilingSummaryEventImpl;
import com.sap.jvm.profiling.impl.summary.response.DisableProfilingSummaryTraceResponseImpl;
import com.sap.jvm.profiling.impl.summary.response.EnableProfilingSummaryTraceResponseImpl;
import com.sap.jvm.profiling.impl.sync.event.MonitorEnterEventImpl;
import com.sap.jvm.profiling.impl.sync.event.MonitorEnteredEventImpl;
import com.sap.jvm.profiling.impl.sync.event.MonitorExitEventImpl;
import com.sap.jvm.profiling.impl.sync.event.MonitorNotifyAllEventImpl;
import com.sap.jvm.profiling.impl.sync.event.MonitorNotifyEventImpl;
import com.sap.jvm.profiling.impl.sync.event.MonitorSlowEnterEventImpl;
import com.sap.jvm.profiling.impl.sync.event.MonitorWaitEnterEventImpl;
import com.sap.jvm.profiling.impl.sync.event.MonitorWaitExitEventImpl;
import com.sap.jvm.profiling.impl.sync.event.ReentrantLockEnterEventImpl;
import com.sap.jvm.profiling.impl.sync.event.ReentrantLockEnteredEventImpl;
import com.sap.jvm.profiling.impl.sync.event.ReentrantLockExitEventImpl;
import com.sap.jvm.profiling.impl.sync.response.DisableMonitorSlowEnterTraceResponseImpl;
import com.sap.jvm.profiling.impl.sync.response.DisableSynchronizationTraceResponseImpl;
import com.sap.jvm.profiling.impl.sync.response.EnableMonitorSlowEnterTraceResponseImpl;
import com.sap.jvm.profiling.impl.sync.response.EnableSynchronizationTraceResponseImpl;
import com.sap.jvm.profiling.impl.thread.event.ThreadDumpsEventImpl;
import com.sap.jvm.profiling.impl.thread.event.ThreadDumpsLastEventImpl;
import com.sap.jvm.profiling.impl.thread.event.ThreadStateSamplingEventImpl;
import com.sap.jvm.profiling.impl.thread.response.DisableThreadDumpsResponseImpl;
import com.sap.jvm.profiling.impl.thread.response.DisableThreadStateSamplingResponseImpl;
import com.sap.jvm.profiling.impl.thread.response.EnableThreadDumpsResponseImpl;
import com.sap.jvm.profiling.impl.thread.response.EnableThreadStateSamplingResponseImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.impl.util.MappingInformationImpl;
import com.sap.jvm.profiling.io.event.IOEventHandler;
import com.sap.jvm.profiling.memory.event.AllocationEventHandler;
import com.sap.jvm.profiling.memory.event.ClassStatisticEventHandler;
import com.sap.jvm.profiling.memory.event.GcEventHandler;
import com.sap.jvm.profiling.memory.event.GcHistoryFileDumpEventHandler;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.HprofDumpEventHandler;
import com.sap.jvm.profiling.memory.response.DisableGcStatisticResponse;
import com.sap.jvm.profiling.memory.response.EnableGcStatisticResponse;
import com.sap.jvm.profiling.method.event.MethodParameterEventHandler;
import com.sap.jvm.profiling.method.event.MethodToTraceHandler;
import com.sap.jvm.profiling.method.event.TimeBasedSamplingEventHandler;
import com.sap.jvm.profiling.monitoring.event.MonitoringEventHandler;
import com.sap.jvm.profiling.net.event.NetworkEventHandler;
import com.sap.jvm.profiling.resource.PacketResourceReader;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.sync.event.SynchronizationEventHandler;
import com.sap.jvm.profiling.thread.event.ThreadDumpEventHandler;
import com.sap.jvm.tracing.Trace;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Abstract base for profiling readers. It puts itself first among the thread event handlers and,
 * once the heart beat interval packet arrives, registers as a GC event handler. Its handle methods
 * below are therefore fed by the same dispatch that serves external handlers. Subclasses reach the
 * shared state (reader, session, mapInfo and the writers) through protected fields.
 */
public abstract class AbstractProfilingReaderImpl implements ProfilingReader, ThreadEventHandler, GcEventHandler {

	/**
	 * Estimated average time to read one packet, used to extrapolate the timestamp
	 * when no heart beat packet is available.
	 */
	private final static int ESTIMATED_TIME_TO_GET_PACKET = 1;
	/**
	 * Upper bound on the number of GcStatistic events kept in gcStatistics. handle(GcStatistic)
	 * adds entries until the size reaches 1000, warns once, then drops every further statistic.
	 */
	private final static int MAX_GARBAGE_COLLECTION_CACHE_THRESHOLD = 1000;

	/**
	 * Each handler array starts empty and is replaced by the register methods, never changed in
	 * place. An array already passed to a decoder keeps the handlers it had at that moment.
	 */
	private SnapshotMarkerHandler[] snapshotMarkerHandlers;
	private MethodToTraceHandler[] methodToTraceHandlers;
	private AllocationEventHandler[] allocationEventHandlers;
	private TimeBasedSamplingEventHandler[] timeBasedSamplingEventHandlers;
	private HeartBeatEventHandler[] heartBeatEventHandlers;
	private MethodParameterEventHandler[] methodParameterEventHandlers;
	private MonitoringEventHandler[] monitoringEventHandlers;
	/**
	 * Wrapper built over the current method parameter handler array. Entry and raw tag method
	 * parameter packets are dispatched through it rather than through the array itself.
	 * registerMethodParameterEventHandler rebuilds it.
	 */
	private EntryEventHandler methodParameterEntryHandler;
	private IOEventHandler[] ioEventHandlers;
	private GcEventHandler[] gcEventHandlers;
	private SynchronizationEventHandler[] syncEventHandlers;
	private NetworkEventHandler[] netEventHandlers;
	private ExceptionEventHandler[] exceptionEventHandlers;
	private AlertEventHandler[] alertEventHandlers;
	private TestContentEventHandler[] testContentEventHandlers;
	private HprofDumpEventHandler[] hprofDumpEventHandlers;
	/**
	 * Monitor taken by unregisterHprofDumpEventHandler while it swaps the array.
	 * registerHprofDumpEventHandler does not take it.
	 */
	private final Object lockHprofDumpEventHandler=new Object();
	private ClassStatisticEventHandler[] classStatisticEventHandlers;
	/**
	 * Monitor taken by unregisterClassStatisticEventHandler only. The matching register method
	 * swaps the array without it.
	 */
	private final Object lockClassStatisticEventHandlers=new Object();
	private ThreadDumpEventHandler[] threadDumpEventHandlers;
	/**
	 * Monitor taken by unregisterThreadDumpEventHandler only. The register method swaps the array
	 * without it.
	 */
	private final Object lockThreadDumpEventHandler=new Object();
	private GcHistoryFileDumpEventHandler[] gcHistoryFileDumpEventHandlers;
	/**
	 * Taken by both the register and the unregister method for GC history file dump handlers.
	 * Those two array swaps therefore cannot interleave and lose a handler.
	 */
	private final Object lockGcHistoryFileDumpEventHandlers=new Object();
	/**
	 * Starts with this reader as its only entry. Thread start, user and annotation changes
	 * therefore keep threadFilterFlags current without an explicit registration.
	 */
	private ThreadEventHandler[] threadEventHandlers;
	/**
	 * Source of packet types and bodies. Decoders read packet fields straight from it once
	 * reader.nextPacket() has advanced to a packet.
	 */
	protected PacketResourceReader reader;
	protected AbstractProfilingSessionImpl session;
	/**
	 * Shared thread, file, socket and mapping tables. Mapping packets in readMapInfoPacket and
	 * several event decoders fill them, and the three manager getters return them. close sets this
	 * field to null.
	 */
	protected MappingInformation mapInfo;
	/**
	 * Destinations for copies of decoded packets. They are null when the session has no resource
	 * manager and no writer has been registered, and then nothing is copied.
	 */
	protected PacketResourceWriter eventWriter;
	protected PacketResourceWriter heartBeatWriter;
	protected PacketResourceWriter alertsWriter;
	protected SystemInfoImpl systemInfo;
	protected ProfilingVersion versionInfo;
	/**
	 * Indexed by the 16-bit thread index; an entry is true where threadFilter accepts the thread.
	 * handle(ThreadStarted) grows the array, and it is passed to the allocation decoders. It stays
	 * null while there is no filter or before any thread has started.
	 */
	protected boolean[] threadFilterFlags;
	protected ThreadFilter threadFilter;
	/**
	 * the number of packets currently read via public interface from the profiling session.
	 */
	private long nrOfReadPackets;
	/**
	 * The latest calculated timestamp.
	 */
	private long lastlyReadTimestamp;
	/**
	 * The number of packets at the time when the latest timestamp was taken.
	 */
	private long nrOfReadPacketsTimestamp;
	/**
	 * the number of packets which should be read via public interface from the profiling session
	 * when the session is fully initialized. 
	 */
	private final long nrOfPacketsToRead;
	/**
	 * Number of packets read during initialization of reader.
	 */
	private final long nrOfInitiallyReadPackets;
	
	/**
	 * Counts heart beat packets copied to heartBeatWriter. close stores the count in the mapping
	 * information.
	 */
	private long nrOfHeartBeatPackets;
	/**
	 * Becomes true on the first type 535 heart beat and stays true. It switches
	 * getLastlyReadTimestamp from extrapolation to returning the stored time.
	 */
	private boolean heartBeatAvailable;
	/**
	 * Running ids of the read synchronization enter and exit events.
	 */
	private long syncEnterEventId = 0;
	/**
	 * Both sync counters are pre-incremented, so the first enter or exit id handed to a decoder is
	 * 1.
	 */
	private long syncExitEventId = 0;
	/**
	 * Running alert id, pre-incremented for the id-carrying alert variants, so the first id is 1.
	 * The paired variants receive -1 and leave the counter unchanged.
	 */
	private long alertEventId = 0;
	/**
	 * The previous heart beat, passed back into each heart beat decoder so that it reads from the
	 * one before it. It is null until the first heart beat.
	 */
	private HeartBeatEventImpl lastHeartBeatEvent;
	/**
	 * Heart beat interval from the type 418 mapping packet, read as a 64-bit value and truncated
	 * to int. Only readSmallDiff, for type 758, receives it.
	 */
	private int hbInterval;
	/**
	 * Cache of GC statistics handed to the compact heart beat decoders (757–759). It is null until
	 * a type 418 mapping packet creates it.
	 */
	private ArrayList<GcStatistic> gcStatistics;
	/**
	 * Makes sure the cache-full warning is traced only once.
	 */
	private boolean gcStatisticsWasAtLimit = false;

	
	/**
	 * Captures the session's mapping information and, when a resource manager exists, its three
	 * writers; otherwise the writers stay null until registered. nrOfReadPackets and
	 * nrOfInitiallyReadPackets both start at the reader's current count. Packets consumed before
	 * this reader existed are therefore excluded from the public counts but included in bookmark
	 * positions.
	 */
	public AbstractProfilingReaderImpl(AbstractProfilingSessionImpl session,
			PacketResourceReader reader, ThreadFilter threadFilter) throws IOException {
		this.session = session;
		this.reader = reader;
		this.mapInfo = session.getMapInfo();
		this.nrOfReadPackets=reader.getNrOfReadPackets();
		this.eventWriter = session.getResourceManager() != null ?
							session.getResourceManager().getEventWriter() : null;
		this.heartBeatWriter = session.getResourceManager() != null ?
							session.getResourceManager().getHeartBeatWriter() : null;
		this.alertsWriter = session.getResourceManager() != null ?
							session.getResourceManager().getAlertsWriter() : null;
		// Read once here. getNrOfPacketsToRead subtracts the initial count, so it reports the
		// share left for the public interface.
		this.nrOfPacketsToRead = reader.getNrOfPacketsToRead();
		this.threadFilter = threadFilter;
		this.snapshotMarkerHandlers = new SnapshotMarkerHandler[0];
		this.methodToTraceHandlers = new MethodToTraceHandler[0];
		this.allocationEventHandlers = new AllocationEventHandler[0];
		this.timeBasedSamplingEventHandlers = new TimeBasedSamplingEventHandler[0];
		this.heartBeatEventHandlers = new HeartBeatEventHandler[0];
		this.methodParameterEventHandlers = new MethodParameterEventHandler[0];
		// Built over the empty array, so entry packets can be dispatched before any method
		// parameter handler is registered.
		this.methodParameterEntryHandler = new EntryEventHandler(methodParameterEventHandlers);
		this.ioEventHandlers = new IOEventHandler[0];
		this.gcEventHandlers = new GcEventHandler[0];
		this.syncEventHandlers = new SynchronizationEventHandler[0];
		this.netEventHandlers = new NetworkEventHandler[0];
		this.nrOfInitiallyReadPackets = reader.getNrOfReadPackets();
		this.exceptionEventHandlers = new ExceptionEventHandler[0];
		this.alertEventHandlers = new AlertEventHandler[0];
		this.hprofDumpEventHandlers = new HprofDumpEventHandler[0];
		this.threadDumpEventHandlers = new ThreadDumpEventHandler[0];
		this.classStatisticEventHandlers = new ClassStatisticEventHandler[0];
		this.testContentEventHandlers = new TestContentEventHandler[0];
		this.monitoringEventHandlers = new MonitoringEventHandler[0];
		// The reader itself is the first thread handler, so it tracks thread filtering with no
		// explicit registration.
		this.threadEventHandlers = new ThreadEventHandler[]{this};
		this.gcHistoryFileDumpEventHandlers = new GcHistoryFileDumpEventHandler[0];
	}

	/**
	 * Taken straight from the reader, without subtracting bytes read before construction, unlike
	 * the packet count below.
	 */
	public long getNrOfReadBytes() {
		return reader.getNrOfReadBytes();
	}

	/**
	 * Reader's live total minus the packets consumed before construction. For example, a total of
	 * 150 with 50 read at construction gives 100.
	 */
	public long getNrOfReadPackets() {
		return reader.getNrOfReadPackets()-nrOfInitiallyReadPackets;
	}

	/**
	 * For example, 500 packets expected in total with 50 read at construction gives 450.
	 */
	public long getNrOfPacketsToRead() {
		return nrOfPacketsToRead-nrOfInitiallyReadPackets;
	}

	/**
	 * Once a type 535 heart beat has been seen, returns the time of the last heart beat or
	 * response. Before that it extrapolates: the gap between the current packet count and the
	 * count stored with the last timestamp, times ESTIMATED_TIME_TO_GET_PACKET (1), is added to
	 * the last timestamp. With last timestamp 5000, nrOfReadPackets 120 and stored count 100, the
	 * result is 20 * 1 + 5000 = 5020. Math.abs keeps the offset non-negative whichever count is
	 * larger.
	 */
	public long getLastlyReadTimestamp() {
		//if heart beat packet available or no estimation to current point in time
		return heartBeatAvailable
		        //heart beat point in time taken
				? lastlyReadTimestamp
				//heart beat point in time with adding of packet number
				//differences multiplied with the estimated time factor
				//to get closer to actual point in time of the caller)
				: Math.abs(nrOfReadPackets-nrOfReadPacketsTimestamp) *
					ESTIMATED_TIME_TO_GET_PACKET
					         //translate based on available heart beat timestamps
				             + lastlyReadTimestamp;
	}

	/**
	 * Reads packets until a non-empty ProfilingPacket can be returned.
	 * 
	 * @return ProfilingPacket or null if no more packets available  
	 * @throws IOException
	 */
	public ProfilingPacketImpl nextPacket() throws IOException {
		ProfilingPacketImpl retValue = null;
		// Holds the session's monitor for the whole loop. Code synchronizing on the same session
		// object cannot advance the shared reader between peeking at a type and decoding its
		// packet.
		synchronized (session) {
			while (retValue == null) {
				// Mapping packets are consumed inside getNextEventPacketType. The returned type is
				// checked before reader.nextPacket is called, so a 1023 packet is not consumed
				// here.
				int type = getNextEventPacketType();
				// 1023: stop profiling response
				if (type == -1 || type == 1023)
					return null;
				// End of stream between a peeked type and its body reaches the caller as
				// EOFException. End of stream while peeking becomes -1 instead.
				boolean hasNext = reader.nextPacket();
				if (!hasNext)
					throw new EOFException();
				// The loop repeats while decoding yields null, which covers unknown types and
				// packets that only update mapping state. The caller therefore only sees decoded
				// packets.
				retValue = getNextEventPacket();
			}
		}
		return retValue;
	}

	public AbstractProfilingSessionImpl getSession() {
		return session;
	}

	/**
	 * All three manager getters return the same mapping information object, and each returns null
	 * after close.
	 */
	public ThreadManager getThreadManager() {
		return mapInfo;
	}

	public FileManager getFileManager() {
		return mapInfo;
	}

	public SocketManager getSocketManager() {
		return mapInfo;
	}

	/**
	 * Copy-on-write registration: the current array is copied into a list, the handler appended
	 * and a new array assigned. Duplicates are kept, so a handler registered twice appears twice
	 * in the array. The method is not synchronized.
	 */
	public void registerAllocationEventHandler(AllocationEventHandler handler) {
		ArrayList<AllocationEventHandler> newHandlers = new ArrayList<AllocationEventHandler>(
				Arrays.asList(allocationEventHandlers));
		newHandlers.add(handler);
		allocationEventHandlers = newHandlers
				.toArray(new AllocationEventHandler[newHandlers.size()]);
	}

	public void registerTimeBasedSamplingEventHandler(TimeBasedSamplingEventHandler handler) {
		ArrayList<TimeBasedSamplingEventHandler> newHandlers = new ArrayList<TimeBasedSamplingEventHandler>(
				Arrays.asList(timeBasedSamplingEventHandlers));
		newHandlers.add(handler);
		timeBasedSamplingEventHandlers = newHandlers.toArray(new TimeBasedSamplingEventHandler[newHandlers.size()]);
	}

	public void registerHeartBeatEventHandler(HeartBeatEventHandler handler) {
		ArrayList<HeartBeatEventHandler> newHandlers = new ArrayList<HeartBeatEventHandler>(
				Arrays.asList(heartBeatEventHandlers));
		newHandlers.add(handler);
		heartBeatEventHandlers = newHandlers
				.toArray(new HeartBeatEventHandler[newHandlers.size()]);
	}

	public void registerMethodParameterEventHandler(MethodParameterEventHandler handler) {
		ArrayList<MethodParameterEventHandler> newHandlers = new ArrayList<MethodParameterEventHandler>(
				Arrays.asList(methodParameterEventHandlers));
		newHandlers.add(handler);
		methodParameterEventHandlers = newHandlers
				.toArray(new MethodParameterEventHandler[newHandlers.size()]);
		// Rebuilt because the wrapper was created from the previous array. Without this step,
		// entry and raw tag packets would not reach the newly added handler.
		methodParameterEntryHandler = new EntryEventHandler(methodParameterEventHandlers);
	}

	public void registerExceptionEventHandler(ExceptionEventHandler handler) {
		ArrayList<ExceptionEventHandler> newHandlers = new ArrayList<ExceptionEventHandler>(
				Arrays.asList(exceptionEventHandlers));
		newHandlers.add(handler);
		exceptionEventHandlers = newHandlers
				.toArray(new ExceptionEventHandler[newHandlers.size()]);
	}

	public void registerAlertEventHandler(AlertEventHandler handler) {
		ArrayList<AlertEventHandler> newHandlers = new ArrayList<AlertEventHandler>(
				Arrays.asList(alertEventHandlers));
		newHandlers.add(handler);
		alertEventHandlers = newHandlers
				.toArray(new AlertEventHandler[newHandlers.size()]);
	}

	/**
	 * Unlike the unregister method below, this swap does not take lockHprofDumpEventHandler.
	 */
	public void registerHprofDumpEventHandler(HprofDumpEventHandler handler) {
			ArrayList<HprofDumpEventHandler> newHandlers = new ArrayList<HprofDumpEventHandler>(
					Arrays.asList(hprofDumpEventHandlers));
			newHandlers.add(handler);
			hprofDumpEventHandlers = newHandlers.toArray(new HprofDumpEventHandler[newHandlers
					.size()]);
	}

	/**
	 * List.remove drops only the first entry equal to the handler, so one copy of a
	 * twice-registered handler stays. Removing an absent handler assigns an equal copy of the
	 * array.
	 */
	public void unregisterHprofDumpEventHandler(HprofDumpEventHandler handler) {
		synchronized (lockHprofDumpEventHandler) {
			ArrayList<HprofDumpEventHandler> newHandlers = new ArrayList<HprofDumpEventHandler>(
					Arrays.asList(hprofDumpEventHandlers));
			newHandlers.remove(handler);
			hprofDumpEventHandlers = newHandlers
					.toArray(new HprofDumpEventHandler[newHandlers.size()]);
		}
	}

	public void registerClassStatisticEventHandler(
			ClassStatisticEventHandler handler) {
		ArrayList<ClassStatisticEventHandler> newHandlers = new ArrayList<ClassStatisticEventHandler>(
				Arrays.asList(classStatisticEventHandlers));
		newHandlers.add(handler);
		classStatisticEventHandlers = newHandlers
				.toArray(new ClassStatisticEventHandler[newHandlers.size()]);
	}

	/**
	 * Same copy-and-remove scheme under lockClassStatisticEventHandlers. Only the first equal
	 * entry is removed.
	 */
	public void unregisterClassStatisticEventHandler(
			ClassStatisticEventHandler handler) {
		synchronized (lockClassStatisticEventHandlers) {
			ArrayList<ClassStatisticEventHandler> newHandlers = new ArrayList<ClassStatisticEventHandler>(
					Arrays.asList(classStatisticEventHandlers));
			newHandlers.remove(handler);
			classStatisticEventHandlers = newHandlers
					.toArray(new ClassStatisticEventHandler[newHandlers.size()]);
		}
	}

	public void registerThreadDumpEventHandler(ThreadDumpEventHandler handler) {
		ArrayList<ThreadDumpEventHandler> newHandlers = new ArrayList<ThreadDumpEventHandler>(
				Arrays.asList(threadDumpEventHandlers));
		newHandlers.add(handler);
		threadDumpEventHandlers = newHandlers
				.toArray(new ThreadDumpEventHandler[newHandlers.size()]);
	}

	/**
	 * Same copy-and-remove scheme under lockThreadDumpEventHandler.
	 */
	public void unregisterThreadDumpEventHandler(ThreadDumpEventHandler handler) {
		synchronized (lockThreadDumpEventHandler) {
			ArrayList<ThreadDumpEventHandler> newHandlers = new ArrayList<ThreadDumpEventHandler>(
					Arrays.asList(threadDumpEventHandlers));
			newHandlers.remove(handler);
			threadDumpEventHandlers = newHandlers
					.toArray(new ThreadDumpEventHandler[newHandlers.size()]);
		}
	}

	public void registerTestContentEventHandler(TestContentEventHandler handler) {
		ArrayList<TestContentEventHandler> newHandlers = new ArrayList<TestContentEventHandler>(
				Arrays.asList(testContentEventHandlers));
		newHandlers.add(handler);
		testContentEventHandlers = newHandlers.toArray(new TestContentEventHandler[newHandlers.size()]);
	}

	public void registerIOEventHandler(IOEventHandler handler) {
		ArrayList<IOEventHandler> newHandlers = new ArrayList<IOEventHandler>(
				Arrays.asList(ioEventHandlers));
		newHandlers.add(handler);
		ioEventHandlers = newHandlers.toArray(new IOEventHandler[newHandlers.size()]);
	}

	public void registerGcEventHandler(GcEventHandler handler) {
		ArrayList<GcEventHandler> newHandlers = new ArrayList<GcEventHandler>(
				Arrays.asList(gcEventHandlers));
		newHandlers.add(handler);
		gcEventHandlers = newHandlers.toArray(new GcEventHandler[newHandlers.size()]);
	}

	public void registerSynchronizationEventHandler(
			SynchronizationEventHandler handler) {
		ArrayList<SynchronizationEventHandler> newHandlers = new ArrayList<SynchronizationEventHandler>(
				Arrays.asList(syncEventHandlers));
		newHandlers.add(handler);
		syncEventHandlers = newHandlers.toArray(new SynchronizationEventHandler[newHandlers.size()]);
	}

	public void registerNetworkEventHandler(NetworkEventHandler handler) {
		ArrayList<NetworkEventHandler> newHandlers = new ArrayList<NetworkEventHandler>(
				Arrays.asList(netEventHandlers));
		newHandlers.add(handler);
		netEventHandlers = newHandlers.toArray(new NetworkEventHandler[newHandlers.size()]);
	}

	public void registerSnapshotMarkHandler(SnapshotMarkerHandler handler) {
		ArrayList<SnapshotMarkerHandler> newHandlers = new ArrayList<SnapshotMarkerHandler>(
				Arrays.asList(snapshotMarkerHandlers));
		newHandlers.add(handler);
		snapshotMarkerHandlers = newHandlers.toArray(new SnapshotMarkerHandler[newHandlers.size()]);
	}

	public void registerMethodToTraceHandler(MethodToTraceHandler handler) {
		ArrayList<MethodToTraceHandler> newHandlers = new ArrayList<MethodToTraceHandler>(
				Arrays.asList(methodToTraceHandlers));
		newHandlers.add(handler);
		methodToTraceHandlers = newHandlers.toArray(new MethodToTraceHandler[newHandlers.size()]);
	}

	public void registerMonitoringEventHandler(MonitoringEventHandler handler) {
		ArrayList<MonitoringEventHandler> newHandlers = new ArrayList<MonitoringEventHandler>(
				Arrays.asList(monitoringEventHandlers));
		newHandlers.add(handler);
		monitoringEventHandlers = newHandlers.toArray(new MonitoringEventHandler[newHandlers.size()]);
	}

	/**
	 * The new handler is appended after this reader, which stays the first entry.
	 */
	public void registerThreadEventHandler(ThreadEventHandler handler) {
		ArrayList<ThreadEventHandler> newHandlers = new ArrayList<ThreadEventHandler>(
				Arrays.asList(threadEventHandlers));
		newHandlers.add(handler);
		threadEventHandlers = newHandlers.toArray(new ThreadEventHandler[newHandlers.size()]);
	}

	/**
	 * The add here and the remove below hold the same lock. Concurrent register and unregister
	 * calls each start from the array the other produced.
	 */
	public void registerGcHistoryFileDumpEventHandler(GcHistoryFileDumpEventHandler handler) {
		synchronized (lockGcHistoryFileDumpEventHandlers) {
			ArrayList<GcHistoryFileDumpEventHandler> newHandlers = new ArrayList<GcHistoryFileDumpEventHandler>(
					Arrays.asList(gcHistoryFileDumpEventHandlers));
			newHandlers.add(handler);
			gcHistoryFileDumpEventHandlers = newHandlers.toArray(new GcHistoryFileDumpEventHandler[newHandlers.size()]);
		}
	}

	public void unregisterGcHistoryFileDumpEventHandler(GcHistoryFileDumpEventHandler handler) {
		synchronized (lockGcHistoryFileDumpEventHandlers) {
			ArrayList<GcHistoryFileDumpEventHandler> newHandlers = new ArrayList<GcHistoryFileDumpEventHandler>(
					Arrays.asList(gcHistoryFileDumpEventHandlers));
			newHandlers.remove(handler);
			gcHistoryFileDumpEventHandlers = newHandlers.toArray(new GcHistoryFileDumpEventHandler[newHandlers.size()]);
		}
	}

	/**
	 * Replaces the writer used for every later decoded packet. Passing null stops the copying.
	 */
	public void registerEventWriter(PacketResourceWriter writer) {
		this.eventWriter = writer;
	}

	/**
	 * Also decides whether nrOfHeartBeatPackets is counted and whether close stores that count.
	 */
	public void registerHeartBeatWriter(PacketResourceWriter writer) {
		this.heartBeatWriter = writer;
	}

	/**
	 * Alert decoders receive this field at decode time, so replacing it affects only later alerts.
	 */
	public void registerAlertsWriter(PacketResourceWriter writer) {
		this.alertsWriter = writer;
	}

	/**
	 * The position is the running nrOfReadPackets. It started at the reader's count on
	 * construction and grows by one for each packet that decodes to an object.
	 */
	public BookmarkImpl createBookmark() {
		return new BookmarkImpl(nrOfReadPackets);
	}

	/**
	 * A reader at exactly the bookmark is neither before nor after it. With count 10 and bookmark
	 * 10, both checks return false.
	 */
	public boolean isBeforeBookmark(Bookmark bookmark) {
		assert nrOfReadPackets >= 0;
		return nrOfReadPackets < bookmark.getNrOfReadEvents();
	}

	public boolean isAfterBookmark(Bookmark bookmark) {
		assert nrOfReadPackets >= 0;
		return nrOfReadPackets > bookmark.getNrOfReadEvents();
	}

	/**
	 * Null unless a subclass assigns systemInfo, for example from readSystemInfo.
	 */
	public SystemInfoImpl getSystemInfo() {
		return systemInfo;
	}

	/**
	 * Called for each packet type in 400–499 after the reader has advanced to it. Each known type
	 * goes to the matching add method of the mapping implementation. Other types in that range,
	 * including 407, are skipped without decoding.
	 */
	protected void readMapInfoPacket(MappingInformationImpl mapInfoImpl) throws IOException {
		switch (reader.getType()) {
			case 400:
				mapInfoImpl.addNonArrayClassObject(reader);
				break;
			case 401:
				mapInfoImpl.addArrayClassObject(reader);
				break;
			case 402:
				mapInfoImpl.addPrimitiveClassObject(reader);
				break;
			case 403:
				mapInfoImpl.addInternalClassObject(reader);
				break;
			case 404:
				mapInfoImpl.addClassLoaderObject(reader, true);
				break;
			case 408:
				mapInfoImpl.addMethodObjectFromInternal(reader);
				break;
			case 409:
				mapInfoImpl.addStackTrace(reader);
				break;
			case 410:
				mapInfoImpl.addThreadAnnotationKey(reader);
				break;
			case 414:
				mapInfoImpl.addGCHistoryInitialValues(reader);
				break;
			case 415:
				// Host lookups of types 415 and 416 are decoded here only to fill the host name
				// mapping. They are neither dispatched to network handlers nor returned.
				mapInfoImpl.addHostNameMapping(new HostLookupV4EventImpl(reader));
				break;
			case 416:
				mapInfoImpl.addHostNameMapping(new HostLookupV6EventImpl(reader));
				break;
			case 417:
				mapInfoImpl.addNetworkServiceMapping(new ServiceDiscoveryEventImpl(reader));
				break;
			// Sets the heart beat interval and starts GC statistics caching: a fresh list is
			// created and the reader registers itself as a GC handler, so later GC statistic
			// events fill the list. A second 418 packet replaces the list and registers the reader
			// again.
			case 418:
				// heart beat interval
				hbInterval = (int) reader.readInt64();
				gcStatistics = new ArrayList<GcStatistic>();
				registerGcEventHandler(this);
				break;
			default:
				break;
		}
	}

	/**
	 * Counts and decodes the packet the reader has just advanced to. The count is raised first and
	 * undone when decoding yields null, so nrOfReadPackets counts only packets that produced an
	 * object. Responses in 1000–1099 set the timestamp from their own time; among common events
	 * only type 535 heart beats do. Decoded packets are copied to eventWriter, and 535 heart beats
	 * also go to heartBeatWriter.
	 */
	protected ProfilingPacketImpl getNextEventPacket() throws IOException {
        // Called even for packets that later decode to null and are never written.
        if (eventWriter != null)
        	eventWriter.beforeNewPacket();
        ++nrOfReadPackets;
		if (reader.getType() >= 1000 &&
		    reader.getType() < 1100) {
			ResponseImpl retValue = getNextResponseEventPacket();
			if (retValue == null) {
				--nrOfReadPackets;
			} else {
				// A response time becomes the latest timestamp, but heartBeatAvailable is not set.
				// Extrapolation therefore continues until a 535 heart beat arrives.
				lastlyReadTimestamp = retValue.getTime();
			}
			// The stored count is refreshed even when the response decoded to null.
			nrOfReadPacketsTimestamp = getNrOfReadPackets();
			if (eventWriter != null && retValue != null)
				retValue.write(eventWriter);
			// Type 1023 is decoded and written, but the caller gets null.
			if (reader.getType() == 1023)
				return null;
			return retValue;
		} else {
			ProfilingPacketImpl retValue = getNextCommonEventPacket();
			// Only full heart beats (535) update the timestamp and go to heartBeatWriter. Compact
			// heart beats (757–759) are written only to eventWriter and leave the timestamp
			// unchanged.
			if (retValue != null && reader.getType() == 535) {
				// The cast holds because case 535 of getNextCommonEventPacket returns the
				// HeartBeatEventImpl produced by HeartBeatEventImpl.read.
				lastlyReadTimestamp = ((HeartBeatEventImpl) retValue).getTimeMillis();
				nrOfReadPacketsTimestamp = getNrOfReadPackets();
				heartBeatAvailable = true;
				if (heartBeatWriter != null) {
					retValue.write(heartBeatWriter);
					// Counted only when a heart beat writer exists, so close stores the number of
					// heart beats actually written.
					nrOfHeartBeatPackets++;
				}
			}
			if (retValue != null && eventWriter != null)
				retValue.write(eventWriter);
			if (retValue == null)
				--nrOfReadPackets;
			return retValue;
		}
	}

	/**
	 * Maps response types to decoders. Decoders that take a handler array receive the array as it
	 * stands at this moment; the others are only constructed from the reader. Types without a case
	 * return null, so the packet is skipped and not counted.
	 */
	protected ResponseImpl getNextResponseEventPacket() throws IOException {
		switch (reader.getType()) {
			case 1000:
				return new FlushResponseImpl(reader);

            case 1001:
            	// GC enable and disable responses get gcEventHandlers. After a 418 packet this
            	// array includes the reader itself, which is why it has empty handle methods for
            	// these responses.
            	return EnableGcStatisticResponseImpl.read(reader, gcEventHandlers);

            case 1002:
            	return DisableGcStatisticResponseImpl.read(reader, gcEventHandlers);

			case 1003:
			    return EnableYoungGenClassStatisticResponseImpl.read(reader, classStatisticEventHandlers);

			case 1004:
			    return DisableYoungGenClassStatisticResponseImpl.read(reader, classStatisticEventHandlers);

			case 1005:
			    return EnableOldGenClassStatisticResponseImpl.read(reader, classStatisticEventHandlers);

			case 1006:
			    return DisableOldGenClassStatisticResponseImpl.read(reader, classStatisticEventHandlers);

			case 1007:
				return EnablePermGenClassStatisticResponseImpl.read(reader, classStatisticEventHandlers);

			case 1008:
				return DisablePermGenClassStatisticResponseImpl.read(reader, classStatisticEventHandlers);

    		case 1009:
    			return new PauseTracingResponseImpl(reader);
    			
    		case 1010:
    			return new ResumeTracingResponseImpl(reader);
    			
    		case 1011:
    			return new EnableMethodCoverageResponseImpl(reader);

   			case 1012:
    			return new DisableMethodCoverageResponseImpl(reader);

   			case 1013:
    			// The session's capabilities are fetched at decode time for the allocation and
    			// sampling enable responses.
    			return EnableAllocationTraceResponseImpl.read(reader,getSession().getCapabilities(),allocationEventHandlers);

			case 1014:
				return DisableAllocationTraceResponseImpl.read(reader,allocationEventHandlers);

    		case 1015:
    			return new ExtensionCommandResponseImpl(reader);

            case 1016:
            	return new EnableProfilingSummaryTraceResponseImpl(reader);

            case 1017:
            	return new DisableProfilingSummaryTraceResponseImpl(reader);

            case 1018:
                return EnableTimeBasedSamplingResponseImpl.read(reader,mapInfo,getSession().getCapabilities(),timeBasedSamplingEventHandlers);

            case 1019:
                return DisableTimeBasedSamplingResponseImpl.read(reader,timeBasedSamplingEventHandlers);

            case 1020:
            	return new EnableObjectDeathTraceResponseImpl(reader);

            case 1021:
            	return new DisableObjectDeathTraceResponseImpl(reader);

    		case 1022:
            	return new WriteHprofHeapDumpResponseImpl(reader);

            case 1023:
            	return new StopProfilingResponseImpl(reader);

            case 1024:
            	return new ForceGcResponseImpl(reader);

		case 1025:
			return DumpClassStatisticStartResponseImpl.read(reader, classStatisticEventHandlers);

		case 1026:
			return DumpClassStatisticEndResponseImpl.read(reader, classStatisticEventHandlers);

		case 1027:
			return new EnableThreadStateSamplingResponseImpl(reader);

		case 1028:
			return new DisableThreadStateSamplingResponseImpl(reader);

		case 1029:
			return EnableAdaptiveAllocationTraceResponseImpl.read(reader,getSession().getCapabilities(),allocationEventHandlers);

		case 1030:
			return EnableMethodParameterTraceResponseImpl.read(reader,mapInfo,methodParameterEventHandlers);

		case 1031:
			return DisableMethodParameterTraceResponseImpl.read(reader,mapInfo,methodParameterEventHandlers);

		case 1032:
			return EnableHeartBeatResponseImpl.read(reader,heartBeatEventHandlers);

		case 1033:
			return DisableHeartBeatResponseImpl.read(reader,heartBeatEventHandlers);

		case 1034:
			return SnapshotMarkerResponseImpl.read(reader,snapshotMarkerHandlers);

		case 1035:
			return EnableAllocationMptTraceResponseImpl.read(reader,getSession().getCapabilities(),mapInfo,allocationEventHandlers);

		case 1036:
			return EnableAdaptiveAllocationMptTraceResponseImpl.read(reader,getSession().getCapabilities(),mapInfo,allocationEventHandlers);

		case 1037:
			return DisableAllocationMptTraceResponseImpl.read(reader,allocationEventHandlers);
			
		case 1038:
            return EnableTimeBasedSamplingMptResponseImpl.read(reader,mapInfo,getSession().getCapabilities(),timeBasedSamplingEventHandlers);
		
		case 1039:
            return DisableTimeBasedSamplingMptResponseImpl.read(reader,timeBasedSamplingEventHandlers);

		case 1040:
			return ChangeHeartBeatIntervalResponseImpl.read(reader,heartBeatEventHandlers);

		case 1041:
			return new EnableMethodTraceResponseImpl(reader);

		case 1042:
			return new DisableMethodTraceResponseImpl(reader);

		case 1045:
			return EnableIOTraceResponseImpl.read(reader, ioEventHandlers);
			
		case 1046:
			return DisableIOTraceResponseImpl.read(reader, ioEventHandlers, mapInfo);
			
		case 1047:
			return EnableSynchronizationTraceResponseImpl.read(reader, syncEventHandlers);
			
		case 1048:
			return DisableSynchronizationTraceResponseImpl.read(reader, syncEventHandlers);
			
		case 1049:
			return EnableNetworkTraceResponseImpl.read(reader, netEventHandlers);
			
		case 1050:
			return DisableNetworkTraceResponseImpl.read(reader, netEventHandlers, mapInfo);

		case 1051:
			return EnableExceptionTraceResponseImpl.read(reader, exceptionEventHandlers);
			
		case 1052:
			return DisableExceptionTraceResponseImpl.read(reader, exceptionEventHandlers);
			
		case 1053:
			return new EnableMonitorSlowEnterTraceResponseImpl(reader);
			
		case 1054:
			return new DisableMonitorSlowEnterTraceResponseImpl(reader);

		case 1055:
			return new EnableAlertResponseImpl(reader);

		case 1056:
			return new DisableAlertResponseImpl(reader);

		case 1057:
			return HprofDumpResponseImpl.read(reader, hprofDumpEventHandlers);

		case 1058:
			return new ResumeVMResponseImpl(reader);

		case 1059:
			return new JvmProfForwardResponseImpl(reader);
			
		case 1060:
			return new JvmProfStartProfilingResponseImpl(reader);
			
		case 1061:
			return new ProfilingTraceInfoResponseImpl(reader);
		
		case 1062:
			return ClassStatisticDumpResponseImpl.read(reader, classStatisticEventHandlers);
		
		case 1064:
			return EnableJitEventsResponseImpl.read(reader);
		
		case 1065:
			return DisableJitEventsResponseImpl.read(reader);

            case 1066:
            	return EnableMonitoringBoardTraceResponseImpl.read(reader, monitoringEventHandlers);

            case 1067:
            	return DisableMonitoringBoardTraceResponseImpl.read(reader, monitoringEventHandlers);

		case 1068:
			return GcHistoryFileDumpEnableResponseImpl.read(reader, gcHistoryFileDumpEventHandlers);

		case 1069:
			return EnableThreadDumpsResponseImpl.read(reader, mapInfo, threadDumpEventHandlers);
			
		case 1070:
			return new DisableThreadDumpsResponseImpl(reader);
			
		default:
	        return null;//ignore unknown packets

		}
	}

	/**
	 * Maps common event types to decoders. Most cases return the decoded packet. A few (536, 551,
	 * 561, 563, 564 and the GC history types) only update mapping state and break out; they end in
	 * the final return null, so the packet is skipped.
	 */
	protected ProfilingPacketImpl getNextCommonEventPacket() throws IOException {
		switch (reader.getType()) {
			case 501:
				return new ProfilingBufferDumpedImpl(reader);

			case 502:
    			return YoungGenClassStatisticImpl.read(reader,classStatisticEventHandlers);

			case 503:
    			return OldGenClassStatisticImpl.read(reader,classStatisticEventHandlers);

			case 504:
				return PermGenClassStatisticImpl.read(reader, classStatisticEventHandlers);

			case 505:
                // The trailing boolean picks one of two variants per collector: false for types
                // 505–508, 532 and 704, true for 693–697 and 705.
                return GcStatisticParallelGcImpl.read(reader, gcEventHandlers,mapInfo,false);

            case 506:
            	return GcStatisticParallelNewGcImpl.read(reader, gcEventHandlers,mapInfo,false);

            case 507:
                return GcStatisticParallelOldGcImpl.read(reader, gcEventHandlers,mapInfo,false);

            case 508:
                return GcStatisticSerialGcImpl.read(reader, gcEventHandlers,mapInfo,false);

    		case 509:
    			return new MethodCoverageEventImpl(reader,mapInfo);

    		case 510:
    			// threadFilterFlags is passed by reference and may be null. It holds the filter
    			// state produced by thread events read earlier in the stream.
    			return NonArrayAllocationEventImpl.read(reader, allocationEventHandlers,threadFilterFlags);

    		case 511:
    			return ArrayAllocationEventImpl.read(reader, allocationEventHandlers,threadFilterFlags);

   	    	case 512:
    			return NonArrayAllocationNoStackEventImpl.read(reader, allocationEventHandlers,threadFilterFlags);

		    case 513:
		    	return ArrayAllocationNoStackEventImpl.read(reader, allocationEventHandlers,threadFilterFlags);

    		case 514:
    			return NonArrayAllocationNoIdEventImpl.read(reader, allocationEventHandlers,threadFilterFlags);

    		case 515:
    			return ArrayAllocationNoIdEventImpl.read(reader, allocationEventHandlers,threadFilterFlags);

   		    case 516:
    			return NonArrayAllocationNoStackAndIdEventImpl.read(reader, allocationEventHandlers,threadFilterFlags);

   		    case 517:
   		    	return ArrayAllocationNoStackAndIdEventImpl.read(reader, allocationEventHandlers,threadFilterFlags);

   		    case 518:
   		    	return new ProfilingSummaryEventImpl(reader);

   		    case 519:
   		    	return new AllocationLiveClassStatisticImpl(reader);

   		    case 520:
   		    	return new AllocationDeadClassStatisticImpl(reader);

   		    case 521:
   		    	// Types 521 and 610 both use TimeBasedSamplingEventImpl, through readInternal and
   		    	// readExternal respectively, and each receives the session.
   		    	return TimeBasedSamplingEventImpl.readInternal(session,mapInfo,reader, timeBasedSamplingEventHandlers);

   		    case 522:
   		    	return new ObjectDeathEventImpl(reader);

   		    case 523:
   		    	// The thread event decoders get threadEventHandlers, whose first entry is this
   		    	// reader, so threadFilterFlags is updated from the same packet.
   		    	return ThreadStartedImpl.read(reader, mapInfo, threadEventHandlers);
   		    	
   		    case 524:
   		    	return ThreadStoppedImpl.read(reader, mapInfo, threadEventHandlers);
   		    
   		    case 525:
   		    	return ThreadNameChangedImpl.read(reader, mapInfo, threadEventHandlers);
   		    
   		    case 526:
   		    	return ThreadUserChangedImpl.read(reader, mapInfo, threadEventHandlers);

   		    case 527:
   		    	return MultiNonArrayAllocationNoIdEventImpl.read(reader, allocationEventHandlers,threadFilterFlags);

   		    case 528:
   		    	return MultiArrayAllocationNoIdEventImpl.read(reader, allocationEventHandlers,threadFilterFlags);

   		    case 529:
   		    	return MultiNonArrayAllocationNoStackAndIdEventImpl.read(reader, allocationEventHandlers,threadFilterFlags);

   		    case 530:
   		    	return MultiArrayAllocationNoStackAndIdEventImpl.read(reader, allocationEventHandlers,threadFilterFlags);

   		    case 531:
   		    	return ThreadStateSamplingEventImpl.read(reader);

			case 532:
				return GcStatisticConcMarkSweepGcImpl.read(reader, gcEventHandlers,mapInfo,false);

		    case 533:
		    	// Entry packets go through the wrapper. Exit packets (534, 550, 565) and the apply
		    	// error and near miss packets use the plain handler array.
		    	return MethodParameterEntryEventImpl.read(reader, mapInfo, methodParameterEntryHandler);

		    case 534:
		    	return MethodParameterExitEventImpl.read(reader,mapInfo, methodParameterEventHandlers);
		    
		    case 535:
		    	// The previous heart beat goes in and the result is stored back, so each heart
		    	// beat decoder builds on the one before it.
		    	lastHeartBeatEvent=HeartBeatEventImpl.read(lastHeartBeatEvent, reader, session, heartBeatEventHandlers);
		    	return lastHeartBeatEvent;
		    	
		    case 536:
		    	// Raw packets of types 536, 561, 563 and 564 are absorbed into the mapping
		    	// information and produce no packet.
		    	MethodParameterRawTagHandling.readEntry(reader, mapInfo);
		    	break;

		    case 537:
		    	return MethodParameterRawTagHandling.readExceptionParameter(reader, mapInfo, methodParameterEntryHandler);

		    case 538:
		    	return MethodParameterRawTagHandling.readNullInCallParameter(reader, mapInfo, methodParameterEntryHandler);

		    case 539:
		    	return MethodParameterRawTagHandling.readNullParameter(reader, mapInfo, methodParameterEntryHandler);

		    case 540:
		    	return MethodParameterRawTagHandling.readStringParameter(reader, mapInfo, methodParameterEntryHandler);

		    case 541:
		    	return MethodParameterRawTagHandling.readClassParameter(reader, mapInfo, methodParameterEntryHandler);

		    case 542:
		    	return MethodParameterRawTagHandling.readDoubleParameter(reader, mapInfo, methodParameterEntryHandler);

		    case 543:
		    	return MethodParameterRawTagHandling.readFloatParameter(reader, mapInfo, methodParameterEntryHandler);

		    case 544:
		    	return MethodParameterRawTagHandling.readLongParameter(reader, mapInfo, methodParameterEntryHandler);

		    case 545:
		    	return MethodParameterRawTagHandling.readIntParameter(reader, mapInfo, methodParameterEntryHandler);

		    case 546:
		    	return MethodParameterRawTagHandling.readCharParameter(reader, mapInfo, methodParameterEntryHandler);

		    case 547:
		    	return MethodParameterRawTagHandling.readShortParameter(reader, mapInfo, methodParameterEntryHandler);

		    case 548:
		    	return MethodParameterRawTagHandling.readByteParameter(reader, mapInfo, methodParameterEntryHandler);

		    case 549:
		    	return MethodParameterRawTagHandling.readBooleanParameter(reader, mapInfo, methodParameterEntryHandler);

		    case 550:
		    	return MethodParameterRawTagHandling.readExit(reader, mapInfo, methodParameterEventHandlers);
		    	
		    case 551:
		    	// Stores a method parameter definition in the mapping; nothing is returned.
		    	mapInfo.addMethodParameterDefinition(reader);
		    	break;
		    	
		    case 552:
		    	return MethodParameterApplyErrorEventImpl.read(reader, mapInfo, methodParameterEventHandlers);
		    	
		    case 553:
		    	return MethodParameterRawTagHandling.readIndexOutOfBoundsParameter(reader, mapInfo, methodParameterEntryHandler);

		    case 554:
		    	return MethodParameterRawTagHandling.readClassCastParameter(reader, mapInfo, methodParameterEntryHandler);

		    case 555:
		    	return MethodParameterRawTagHandling.readEnabledFailedParameter(reader, mapInfo, methodParameterEntryHandler);
		    	
		    case 556:
		    	return ThreadWithAnnotationsStartedImpl.read(reader, mapInfo, threadEventHandlers);
		    	
		    case 557:
		    	return ThreadAnnotationChangedImpl.read(reader, mapInfo, threadEventHandlers);
		    
		    case 558:
		    	return MethodParameterNearMissEventImpl.read(reader, mapInfo, methodParameterEventHandlers);
		    	
		    case 559:
		    	return TimeBasedSamplingInitialCpuTimesEventImpl.read(session, mapInfo, reader);
		    	
		    case 560:
		    	return MethodParameterRawTagHandling.readEntryTimeStamp(reader, mapInfo, methodParameterEntryHandler);
		    	
		    case 561:
		    	MethodParameterRawTagHandling.readExitTimeStamp(reader, mapInfo);
		    	break;

		    case 562:
		    	return MethodParameterRawTagHandling.readEntryCpuTime(reader, mapInfo, methodParameterEntryHandler);
		    	
		    case 563:
		    	MethodParameterRawTagHandling.readExitCpuTime(reader, mapInfo);
		    	break;
		    	
		    case 564:
		    	MethodParameterRawTagHandling.readEntryWithStack(reader, mapInfo);
		    	break;
		    	
		    case 565:
		    	return MethodParameterRawTagHandling.readExitWithStack(reader, mapInfo, methodParameterEventHandlers);
		    	
            // garbage collection history events
            case 566:
            case 567:
            case 568:
            case 569:
            case 570:
            case 571:
            case 572:
            case 573:
            case 574:
            case 575:
            case 576:
            case 577:
            case 578:
            case 579:
            case 580:
            case 581:
            case 582:
            case 583:
            case 584:
            case 585:
            case 586:
            case 587:
            case 588:
            case 589:
            case 700:
            case 701:
            case 702:
            case 703:
            case 706:
            case 707:
            case 708:
            case 709:
            case 710:
            case 711:
            case 712:
            case 713:
            case 754:
            case 755:
            case 786:
            case 787:
            case 788:
            case 789:
            case 930:
				// Each listed type is handed, together with its type code, to the GC history
				// initial values held by the mapping information. No packet is returned, so
				// nextPacket reads on.
				this.mapInfo.getGcHistoryInitialValues().addGCEvent(reader, reader.getType(), mapInfo);
		    	break;

		    case 590:
		    	return MethodParameterRawTagHandling.readUnknownParameter(reader, mapInfo, methodParameterEntryHandler);

		    case 591:
		    	return MethodParameterMethodToTraceEventImpl.read(reader, mapInfo, methodToTraceHandlers);

		    case 594:
		    	return new MethodTraceEventImpl(reader,mapInfo);

		    case 596:
		    	// Enter types 596, 604 and 626 take the next enter id, and exit types 602, 606 and
		    	// 628 take the next exit id. The other monitor and lock variants advance neither
		    	// counter, so the ids depend only on the order in which these packets are read.
		    	return MonitorEnterEventImpl.read(reader, mapInfo, syncEventHandlers, ++syncEnterEventId);

		    case 597:
		    	// The boolean separates two variants of each monitor event: false for 597–601, 614
		    	// and 615, true for 619–625.
		    	return MonitorEnteredEventImpl.read(reader, mapInfo, syncEventHandlers, false);

		    case 598:
		    	return MonitorWaitEnterEventImpl.read(reader, mapInfo, syncEventHandlers, false);

		    case 599:
		    	return MonitorWaitExitEventImpl.read(reader, mapInfo, syncEventHandlers, false);

		    case 600:
		    	return MonitorNotifyEventImpl.read(reader, mapInfo, syncEventHandlers, false);

		    case 601:
		    	return MonitorNotifyAllEventImpl.read(reader, mapInfo, syncEventHandlers, false);

		    case 602:
		    	return MonitorExitEventImpl.read(reader, mapInfo, syncEventHandlers, ++syncExitEventId);

		    case 603:
		    	return ObjectIdentificationEventImpl.read(reader, syncEventHandlers);

			case 604:
				return ReentrantLockEnterEventImpl.read(reader, mapInfo, syncEventHandlers, false, ++syncEnterEventId);
				
			case 605:
				return ReentrantLockEnteredEventImpl.read(reader, mapInfo, syncEventHandlers, false);
			
			case 606:
				return ReentrantLockExitEventImpl.read(reader, mapInfo, syncEventHandlers, false, ++syncExitEventId);
			
			case 607:
				// The file open and file-not-found decoders get the session's system info, not
				// this reader's systemInfo field.
				return FileOpenEventImpl.read(reader, ioEventHandlers, session.getSystemInfo(), mapInfo);
			
			case 608:
				return FileReadEventImpl.read(reader, ioEventHandlers, mapInfo);
			
			case 609:
				return FileCloseEventImpl.read(reader, ioEventHandlers, mapInfo);
			
			case 610:
				return TimeBasedSamplingEventImpl.readExternal(session, mapInfo, reader,
		    			timeBasedSamplingEventHandlers);
			
			case 611:
				return FileWriteEventImpl.read(reader, ioEventHandlers, mapInfo);
				
			case 612:
				return FileNotFoundEventImpl.read(reader, ioEventHandlers, session.getSystemInfo());

			case 614:
				return MonitorEnterEventImpl.read(reader, mapInfo, syncEventHandlers, false);
				
			case 615:
				return MonitorExitEventImpl.read(reader, mapInfo, syncEventHandlers, false);
			
			case 616:
				return ZipFileOpenEventImpl.read(reader, ioEventHandlers, session.getSystemInfo(), mapInfo);
				
			case 617:
				return ZipFileReadEventImpl.read(reader, ioEventHandlers, mapInfo);
			
			case 618:
				return ZipFileCloseEventImpl.read(reader, ioEventHandlers, mapInfo);
				
			case 619:
				return MonitorEnterEventImpl.read(reader, mapInfo, syncEventHandlers, true);

			case 620:
				return MonitorEnteredEventImpl.read(reader, mapInfo, syncEventHandlers, true);

			case 621:
				return MonitorWaitEnterEventImpl.read(reader, mapInfo, syncEventHandlers, true);

			case 622:
				return MonitorWaitExitEventImpl.read(reader, mapInfo, syncEventHandlers, true);

			case 623:
				return MonitorNotifyEventImpl.read(reader, mapInfo, syncEventHandlers, true);

			case 624:
				return MonitorNotifyAllEventImpl.read(reader, mapInfo, syncEventHandlers, true);

			case 625:
				return MonitorExitEventImpl.read(reader, mapInfo, syncEventHandlers, true);

			case 626:
				return ReentrantLockEnterEventImpl.read(reader, mapInfo, syncEventHandlers, true, ++syncEnterEventId);
				
			case 627:
				return ReentrantLockEnteredEventImpl.read(reader, mapInfo, syncEventHandlers, true);
			
			case 628:
				return ReentrantLockExitEventImpl.read(reader, mapInfo, syncEventHandlers, true, ++syncExitEventId);
				
			case 629:
				return ReentrantLockEnterEventImpl.read(reader, mapInfo, syncEventHandlers);
				
			case 630:
				return ReentrantLockExitEventImpl.read(reader, mapInfo, syncEventHandlers);
			
			case 631:
				return StreamSocketOpenV4EventImpl.read(reader, netEventHandlers, mapInfo);
				
			case 632:
				return StreamSocketOpenV6EventImpl.read(reader, netEventHandlers, mapInfo);
				
			case 633:
				return DatagramSocketOpenV4EventImpl.read(reader, netEventHandlers, mapInfo);
				
			case 634:
				return DatagramSocketOpenV6EventImpl.read(reader, netEventHandlers, mapInfo);
								
			case 635:
				return SocketBindV4EventImpl.read(reader, netEventHandlers, mapInfo);
				
			case 636:
				return SocketBindV6EventImpl.read(reader, netEventHandlers, mapInfo);
				
			case 637:
				return SocketAcceptV4EventImpl.read(reader, netEventHandlers, mapInfo);
				
			case 638:
				return SocketAcceptV6EventImpl.read(reader, netEventHandlers, mapInfo);
				
			case 639:
				return SocketConnectV4EventImpl.read(reader, netEventHandlers, mapInfo);
				
			case 640:
				return SocketConnectV6EventImpl.read(reader, netEventHandlers, mapInfo);
				
			case 641:
				return SocketPeekEventImpl.read(reader, netEventHandlers, mapInfo);
				
			case 642:
				return DirectedSocketPeekV4EventImpl.read(reader, netEventHandlers, mapInfo);
				
			case 643:
				return DirectedSocketPeekV6EventImpl.read(reader, netEventHandlers, mapInfo);
				
			case 644:
				return SocketReadEventImpl.read(reader, netEventHandlers, mapInfo);

			case 645:
				return DirectedSocketReadV4EventImpl.read(reader, netEventHandlers, mapInfo);
				
			case 646:
				return DirectedSocketReadV6EventImpl.read(reader, netEventHandlers, mapInfo);
				
			case 647:
				return SocketWriteEventImpl.read(reader, netEventHandlers, mapInfo);
				
			case 648:
				return DirectedSocketWriteV4EventImpl.read(reader, netEventHandlers, mapInfo);
				
			case 649:
				return DirectedSocketWriteV6EventImpl.read(reader, netEventHandlers, mapInfo);
				
			case 650:
				return SocketCloseEventImpl.read(reader, netEventHandlers, mapInfo);
				
			case 651:
				return ExceptionThrownEventImpl.read(reader, exceptionEventHandlers);
				
			case 652:
				return new MonitorSlowEnterEventImpl(reader);

			case 653:
				// Alert types come in pairs: one variant takes the next alertEventId and the other
				// receives -1. For example, 653 takes id n+1 while 680 leaves the counter at n.
				// Every alert decoder also receives alertsWriter.
				return ErrorEventImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

			case 654:
				return StackoverflowEventImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

			case 655:
				return OutOfMemoryEventImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

			case 665:
				return ThreadStopEventImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

			case 667:
				return SpuriousWackupEventImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

			case 668:
				return HprofDumpStartImpl.read(reader, hprofDumpEventHandlers);

			case 669:
				return HprofDumpEndImpl.read(reader, hprofDumpEventHandlers);

			case 670:
				return HprofDumpWriteImpl.read(reader, hprofDumpEventHandlers);

			case 671:
				return HprofDumpSeekImpl.read(reader, hprofDumpEventHandlers);

			case 672:
				return HprofDumpWriteAddonImpl.read(reader, hprofDumpEventHandlers);

            case 673:
                return MethodParameterRawTagHandling.readMethodParameter(reader, mapInfo, methodParameterEntryHandler);

			case 674:
				return TraceEventErrorImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

			case 675:
				// Passing -1 leaves alertEventId untouched.
				return TraceEventErrorImpl.read(reader, alertEventHandlers, alertsWriter, -1);

			case 676:
				return TraceEventInformationImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

			case 677:
				return TraceEventInformationImpl.read(reader, alertEventHandlers, alertsWriter, -1);

			case 678:
				return TraceEventWarningImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

			case 679:
				return TraceEventWarningImpl.read(reader, alertEventHandlers, alertsWriter, -1);

			case 680:
				return ErrorEventImpl.read(reader, alertEventHandlers, alertsWriter, -1);

			case 681:
				return StackoverflowEventImpl.read(reader, alertEventHandlers, alertsWriter, -1);

			case 682:
				return OutOfMemoryEventImpl.read(reader, alertEventHandlers, alertsWriter, -1);

			case 683:
				return ThreadStopEventImpl.read(reader, alertEventHandlers, alertsWriter, -1);

			case 684:
				return SpuriousWackupEventImpl.read(reader, alertEventHandlers, alertsWriter, -1);

			case 685:
				return StartProfilingEventImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

			case 686:
				return StartProfilingEventImpl.read(reader, alertEventHandlers, alertsWriter, -1);

			case 687:
				return StopProfilingEventImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

			case 688:
				return StopProfilingEventImpl.read(reader, alertEventHandlers, alertsWriter, -1);

			case 689:
				return StartDebuggingEventImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

			case 690:
				return StartDebuggingEventImpl.read(reader, alertEventHandlers, alertsWriter, -1);

			case 691:
				return StopDebuggingEventImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

			case 692:
				return StopDebuggingEventImpl.read(reader, alertEventHandlers, alertsWriter, -1);

            case 693:
            	return GcStatisticParallelGcImpl.read(reader, gcEventHandlers,mapInfo,true);

            case 694:
                return GcStatisticParallelNewGcImpl.read(reader, gcEventHandlers,mapInfo,true);

            case 695:
                return GcStatisticParallelOldGcImpl.read(reader, gcEventHandlers,mapInfo,true);

            case 696:
                return GcStatisticSerialGcImpl.read(reader, gcEventHandlers,mapInfo,true);

            case 697:
                return GcStatisticConcMarkSweepGcImpl.read(reader, gcEventHandlers,mapInfo,true);

            case 698:
                return ClassStatisticDumpStartImpl.read(reader, classStatisticEventHandlers);

            case 699:
                return ClassStatisticDumpEndImpl.read(reader, classStatisticEventHandlers);

            case 704:
            	return GcStatisticG1GcImpl.read(reader,gcEventHandlers,mapInfo,false);

            case 705:
            	return GcStatisticG1GcImpl.read(reader,gcEventHandlers,mapInfo,true);

			case 714:
				return StartAllocationAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

			case 715:
				return StartAllocationAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, -1);

			case 716:
				return StopAllocationAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

			case 717:
				return StopAllocationAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, -1);
				
			case 718:
				return StartPerformanceHotspotAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

			case 719:
				return StartPerformanceHotspotAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, -1);

			case 720:
				return StopPerformanceHotspotAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

			case 721:
				return StopPerformanceHotspotAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, -1);

			case 722:
				return StartMethodParameterAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

			case 723:
				return StartMethodParameterAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, -1);

			case 724:
				return StopMethodParameterAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

			case 725:
				return StopMethodParameterAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, -1);

			case 730:
				return StartSynchronizationAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

			case 731:
				return StartSynchronizationAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, -1);

			case 732:
				return StopSynchronizationAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

			case 733:
				return StopSynchronizationAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, -1);

			case 734:
				return StartFileAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

			case 735:
				return StartFileAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, -1);

			case 736:
				return StopFileAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

			case 737:
				return StopFileAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, -1);

			case 738:
				return StartNetworkIoAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

			case 739:
				return StartNetworkIoAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, -1);

			case 740:
				return StopNetworkIoAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

			case 741:
				return StopNetworkIoAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, -1);

			case 742:
				return StartGarbageCollectionAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

			case 743:
				return StartGarbageCollectionAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, -1);

			case 744:
				return StopGarbageCollectionAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

			case 745:
				return StopGarbageCollectionAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, -1);

			case 746:
				return StartHeapDumpAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

			case 747:
				return StartHeapDumpAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, -1);

			case 748:
				return StopHeapDumpAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

			case 749:
				return StopHeapDumpAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, -1);

			case 750:
				return StartClassStatisticAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

			case 751:
				return StartClassStatisticAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, -1);

			case 752:
				return StopClassStatisticAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

			case 753:
				return StopClassStatisticAnalysisEventImpl.read(reader, alertEventHandlers, alertsWriter, -1);

            case 756:
                return TestContentEventImpl.read(reader, testContentEventHandlers);

            case 757:
            	// Compact heart beats receive the GC statistics cache, which is null until a 418
            	// packet has been read. Type 758 also needs hbInterval from that packet.
            	lastHeartBeatEvent=HeartBeatEventImpl.readSmallKey(lastHeartBeatEvent, reader, session, heartBeatEventHandlers, gcStatistics);
            	return lastHeartBeatEvent;

            case 758:
            	lastHeartBeatEvent=HeartBeatEventImpl.readSmallDiff(lastHeartBeatEvent, reader, session, heartBeatEventHandlers, hbInterval, gcStatistics);
            	return lastHeartBeatEvent;

            case 759:
            	lastHeartBeatEvent=HeartBeatEventImpl.readSmallDiff2(lastHeartBeatEvent, reader, session, heartBeatEventHandlers, gcStatistics);
            	return lastHeartBeatEvent;

            case 760:
            	return StorableAlertImpl.read(reader, alertEventHandlers, alertsWriter, ++alertEventId);

            case 761:
            	// The initial board is kept both in the session, as the base for later diffs, and
            	// as the mapping's last board.
            	MonitoringBoardInitialEventImpl event = MonitoringBoardInitialEventImpl.read(reader, monitoringEventHandlers);
            	session.setInitialMonitoringBoard(event);
            	mapInfo.setLastMonitoringBoard(event);
            	return session.getInitialMonitoringBoard();

            case 762:
            	// Unlike 761 and 763, handlers for this diff are called here rather than inside a
            	// read method. The last board is set first, so getLastBoardContent is queried
            	// after this diff has been recorded.
            	MonitoringBoardDiffToPrevEventImpl eventPrev = new MonitoringBoardDiffToPrevEventImpl(reader);
            	mapInfo.setLastMonitoringBoard(eventPrev);
            	for (MonitoringEventHandler handler : monitoringEventHandlers) {
            		handler.handle(eventPrev, mapInfo.getLastBoardContent());
            	}
            	return eventPrev;

            case 763:
            	// Needs an initial board stored in the session by an earlier 761 packet; its
            	// content is the base this diff is read against.
            	MonitoringBoardDiffToInitialEventImpl eventInit = MonitoringBoardDiffToInitialEventImpl.read(reader, session.getInitialMonitoringBoard().getContent(), monitoringEventHandlers);
            	mapInfo.setLastMonitoringBoard(eventInit);
            	return eventInit;

			case 764:
				return ThreadDumpsEventImpl.read(reader, mapInfo, threadDumpEventHandlers);
				
			case 765:
				return ThreadDumpsLastEventImpl.read(reader, mapInfo, threadDumpEventHandlers);
				
			case 766:
				return GcHistoryFileDumpEventImpl.read(reader, gcHistoryFileDumpEventHandlers);
				
			case 767:
				// Sets the session's default time zone as a side effect and still returns the
				// packet.
				DefaultTimeZoneSetEventImpl packet = new DefaultTimeZoneSetEventImpl(reader);
				session.setDefaultTimeZone(packet.getTimeZoneId());
				return packet;
				
			case 769:
				return NonArrayStackAllocationNoIdEventImpl.read(reader, allocationEventHandlers,threadFilterFlags);

    		case 771:
				return NonArrayStackAllocationNoStackAndIdEventImpl.read(reader, allocationEventHandlers,threadFilterFlags);

		    case 773:
				return ArrayStackAllocationNoIdEventImpl.read(reader, allocationEventHandlers,threadFilterFlags);

		    case 775:
				return ArrayStackAllocationNoStackAndIdEventImpl.read(reader, allocationEventHandlers,threadFilterFlags);

    		case 776:
				return MultiNonArrayStackAllocationNoIdEventImpl.read(reader, allocationEventHandlers,threadFilterFlags);

    		case 777:
				return MultiNonArrayStackAllocationNoStackAndIdEventImpl.read(reader, allocationEventHandlers,threadFilterFlags);

		    case 778:
				return MultiArrayStackAllocationNoIdEventImpl.read(reader, allocationEventHandlers,threadFilterFlags);

		    case 779:
				return MultiArrayStackAllocationNoStackAndIdEventImpl.read(reader, allocationEventHandlers,threadFilterFlags);
				
				case 780:
					// Reverse host lookup packets (780–783) are only constructed. No handler is
					// called and the mapping is not updated.
					return new ReverseHostLookupV4EventImpl(reader);
					
		    case 781:
					return new ReverseHostLookupV6EventImpl(reader);

				case 782:
					return new ReverseHostLookupFailureV4EventImpl(reader);

			case 783:
					return new ReverseHostLookupFailureV6EventImpl(reader);
			
			case 784:
				return SocketConnectFailureV4EventImpl.read(reader, netEventHandlers, mapInfo);
				
			case 785:
				return SocketConnectFailureV6EventImpl.read(reader, netEventHandlers, mapInfo);
		    	
		    case 920:
		    	return JitEventMethodCompilationImpl.read(reader,mapInfo);
		    
		    case 921:
		    	return JitEventNMethodStateChangeImpl.read(reader, mapInfo);
		    
		    default:
		        return null;//ignore unknown packets
	        }
		  // Reached by the cases that break. The null makes getNextEventPacket undo its count and
		  // makes nextPacket read on.
		  return null;
		  }

	/**
	 * Peeks at packet types and consumes any packet of type 400–499 into the mapping information,
	 * until a type outside that range appears. End of stream, whether while peeking or while
	 * advancing, is caught here: its stack trace is printed and -1 is returned, which nextPacket
	 * treats as end of data.
	 */
	protected int getNextEventPacketType() throws IOException {
		try {
			while (true) {
				int type = reader.nextPacketType();
				// mapping information packets are consumed here
				if (type < 400 || type >= 500)
					return type;
				boolean hasNext = reader.nextPacket();
				if (!hasNext)
					throw new EOFException();
				// The cast requires mapInfo to be a MappingInformationImpl.
				this.readMapInfoPacket((MappingInformationImpl) mapInfo);
			}
		} catch (EOFException ex) {
			ex.printStackTrace();
			return -1;
		}
	}

	/**
	 * Must run before getNextEventPacketType reads this part of the stream. Type 407 lies in
	 * 400–499, so that loop would consume it and readMapInfoPacket would skip it. Any other type
	 * is left for the normal path, and null is returned.
	 */
	protected SystemInfoImpl readSystemInfo() throws IOException {
		int type = reader.nextPacketType();
		if (type == 407) {
			// These assertions run only when assertions are enabled. Otherwise a second 407 is
			// decoded and hasNext goes unchecked.
			assert systemInfo == null;
			boolean hasNext = reader.nextPacket();
			assert hasNext;
			return new SystemInfoImpl(reader);
		}
		return null;
	}

	/**
	 * Grows threadFilterFlags to hold the new thread's index and stores whether the filter accepts
	 * the thread's info; without a filter it does nothing. The new length is 2 * index + 1, capped
	 * at 0x10000. A first thread with index 10 gives 21 entries, and index 40000 gives 65536,
	 * which still covers the largest char index 65535. Existing flags are copied into the new
	 * array.
	 */
	public void handle(ThreadStarted event, ThreadManager threadManager) {
		if (threadFilter == null)
			return;
		char threadIndex = event.getThreadIndex();
		ThreadInfoImpl threadInfo = (ThreadInfoImpl) threadManager.getThreadInfo(threadIndex);
		if ((threadFilterFlags == null) || (threadFilterFlags.length <= threadIndex)) {
		  int length = Math.min(2 * threadIndex + 1, 0x00010000);
		  boolean[] newFlags = new boolean[length];
		  if (threadFilterFlags != null)
		    System.arraycopy(threadFilterFlags, 0, newFlags, 0, threadFilterFlags.length);
		  threadFilterFlags = newFlags;
		}
		threadFilterFlags[threadIndex] = threadFilter.applies(threadInfo);
	}

	/**
	 * A stopped thread keeps its flag. Only start, user change and annotation change recompute it.
	 */
	public void handle(ThreadStopped event, ThreadManager threadManager) {
	}

	public void handle(ThreadNameChanged event, ThreadManager threadManager) {
	}

	/**
	 * Re-evaluates the filter for the thread after the change. The index must already fit the
	 * array, which handle(ThreadStarted) sized when the thread started.
	 */
	public void handle(ThreadUserChanged event, ThreadManager threadManager) {
		if (threadFilter == null)
			return;
		char threadIndex = event.getThreadIndex();
		ThreadInfoImpl threadInfo = (ThreadInfoImpl) threadManager.getThreadInfo(threadIndex);
		threadFilterFlags[threadIndex] = threadFilter.applies(threadInfo);
	}

	/**
	 * Same re-evaluation as for a user change, relying on the array sized at thread start.
	 */
	public void handle(ThreadAnnotationChanged event, ThreadManager threadManager) {
		if (threadFilter == null)
			return;
		char threadIndex = event.getThreadIndex();
		ThreadInfoImpl threadInfo = (ThreadInfoImpl) threadManager.getThreadInfo(threadIndex);
		threadFilterFlags[threadIndex] = threadFilter.applies(threadInfo);
	}

	/**
	 * Closes the packet reader, records the heart beat count in the mapping when a heart beat
	 * writer was set, and drops the mapping and the event and heart beat writers. The alerts
	 * writer is kept. The reader field is not cleared, so a second call closes it again.
	 */
	public void close() {
		if (reader != null) {
			reader.close();
		}
		if (mapInfo != null) {
            if (heartBeatWriter != null)
            	mapInfo.setNrOfHeartBeatPackets(nrOfHeartBeatPackets);
			mapInfo = null;
		}
		heartBeatWriter = null;
		eventWriter = null;
	}

	/**
	 * The reader registers as a GC handler only to collect statistics; enable and disable
	 * responses need no action.
	 */
	@Override
	public void handle(EnableGcStatisticResponse response) {
		//no implementation needed		
	}

	@Override
	public void handle(DisableGcStatisticResponse response) {
		//no implementation needed		
	}

	/**
	 * Fills the bounded cache. The first 1000 statistics are stored, the 1001st traces a single
	 * warning and is dropped, and all later ones are dropped silently. Entries are never removed
	 * here.
	 */
	@Override
	public void handle(GcStatistic event) {
		if (gcStatistics.size() < MAX_GARBAGE_COLLECTION_CACHE_THRESHOLD) {
			gcStatistics.add(event);
		} else if (!gcStatisticsWasAtLimit) {
			gcStatisticsWasAtLimit = true;
			Trace.warn("Profiling heart beat garbage collection cache hit limit.");
		}
	}
}
