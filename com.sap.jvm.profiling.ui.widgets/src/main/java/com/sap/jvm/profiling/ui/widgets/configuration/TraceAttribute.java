/*
 * Builds the list of labeled values shown for a running profiling trace, chosen by the trace's
 * type. Each attribute holds a display name, a tooltip and an icon key. Its subclasses take their
 * current value from the trace through a Getter callback when refresh is called.
 * getAttributesForTrace is the usual entry point: it asks getAttributesForTraceImpl for the
 * attributes that fit the trace type, then refreshes each one against that same trace, so callers
 * get attributes that already hold values.
 */
package com.sap.jvm.profiling.ui.widgets.configuration;

import com.sap.jvm.profiling.controller.trace.AllocationTrace;
import com.sap.jvm.profiling.controller.trace.GcTrace;
import com.sap.jvm.profiling.controller.trace.HprofDumpTrace;
import com.sap.jvm.profiling.controller.trace.IOTrace;
import com.sap.jvm.profiling.controller.trace.MethodParameterTrace;
import com.sap.jvm.profiling.controller.trace.NetworkTrace;
import com.sap.jvm.profiling.controller.trace.PerformanceHotspotTrace;
import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.controller.trace.SynchronizationTrace;
import com.sap.jvm.profiling.controller.trace.ThreadDumpTrace;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.Duration;
import com.sap.jvm.profiling.presentation.typed.entries.InterpretedFraction;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBlockedEvents;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocations;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjects;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjectsMax;
import com.sap.jvm.profiling.presentation.typed.entries.Progress;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpProperties;

public abstract class TraceAttribute {

	/**
	 * Package-private rather than private, so the attribute subclasses in this package can read it
	 * directly without the getter.
	 */
	final String name;
	private final String toolTip;
	
	final String iconKey;

	/**
	 * Package-private, so only classes in this package can define attributes. The icon key is
	 * stored as given, and the constructor does not check it.
	 */
	TraceAttribute(String name, String toolTip, String iconKey) {
		this.name = name;
		this.iconKey = iconKey;
		this.toolTip = toolTip;
	}

	public String getName() {
		return name;
	}

	public String getToolTip() {
		return toolTip;
	}

	/**
	 * Subclasses read their value from the trace here. getAttributesForTrace calls this once on
	 * each attribute before returning the array.
	 */
	public abstract void refresh(ProfilingTrace trace);

	public abstract ProviderEntry getValue();
	
	public abstract Class<?> getValueType();

	public String getIconKey() {
		return iconKey;
	}
	
	/**
	 * Every attribute is visible by default. A subclass can override this to hide itself.
	 */
	public boolean isVisible(){
		return true;
	}

	/**
	 * The refresh loop runs over whatever the factory returns. For a trace type with no case, the
	 * array is empty and the loop does nothing, so callers never get null.
	 */
	public static TraceAttribute[] getAttributesForTrace(ProfilingTrace trace) {
		TraceAttribute[] result = getAttributesForTraceImpl(trace);
		for (TraceAttribute attribute : result)
			attribute.refresh(trace);
		return result;
	}

	/**
	 * Each case returns its own array, so no case falls through into the next. Types with no case
	 * reach the empty array at the end. The anonymous getters cast the trace passed to refresh to
	 * the concrete trace class, so refresh must be given a trace of the same kind as theTrace.
	 */
	public static TraceAttribute[] getAttributesForTraceImpl(final ProfilingTrace theTrace) {
		ProfilingTraceType type = theTrace.getType();
		switch (type){
		case ALLOCATION_TRACE:
			return new TraceAttribute[] {
				new NrOfObjectsAttribute(I18n._s("Allocated Objects"), I18n._s("The number of objects allocated since the start of the trace"), new NrOfObjectsAttribute.Getter() {
					public NrOfObjects getValue(ProfilingTrace trace) {
						return NrOfObjects.PROTOTYPE.create(((AllocationTrace)trace).getNrOfAllocations());
					}
				}),
				new NrOfBytesAttribute(I18n._s("Allocated Bytes"), I18n._s("The number of bytes allocated since the start of the trace"), new NrOfBytesAttribute.Getter() {
					public NrOfBytes getValue(ProfilingTrace trace) {
						return NrOfBytes.PROTOTYPE.create(((AllocationTrace)trace).getNrOfAllocatedBytes());
					}
				}),
				new OptionalBooleanAttribute(I18n._s("Heap dump support"), I18n._s("If enabled, heap dumps will include information about the objects allocated during the trace."), "profiling/hprof_dump_analysis.png", new OptionalBooleanAttribute.Getter(){

					public String getValue(ProfilingTrace trace) {
						boolean isOn = ((AllocationTrace)trace).getSpecification().isIncludingIds();
						// When object ids are not included, this returns null instead of a text
						// for the disabled state. How a null value is shown is left to
						// OptionalBooleanAttribute.
						return isOn ? I18n._s("enabled") : null;
					}
					
				})
				};
			
		case PERFORMANCE_HOTSPOT_TRACE:
			return new TraceAttribute[] {
				new DurationAttribute(I18n._s("Duration"), I18n._s("The time the performance hotspot trace is active."), new DurationAttribute.Getter(){
					public Duration getValue(ProfilingTrace trace){
						return Duration.PROTOTYPE.create(((PerformanceHotspotTrace)trace).getSampleTime());
					}
				}),
				
				new NrOfSamplesAttribute(I18n._s("Samples"), I18n._s("The number of time a thread was sampled by the trace."), new NrOfSamplesAttribute.Getter(){
					public NrOfInvocations getValue(ProfilingTrace trace){
						return NrOfInvocations.PROTOTYPE.create(((PerformanceHotspotTrace)trace).getNrOfSamples());
					}
				}),
				
				new InterpretedFractionAttribute(I18n._s("Interpreted"), I18n._s("The fraction of the time the VM was running interpreted code.\nA high value singifies that the application should run a little longer\nso the hot methods could be compiled by the VM."), new InterpretedFractionAttribute.Getter(){
					public InterpretedFraction getValue(ProfilingTrace trace){
						// Unlike the other values, InterpretedFraction is built with its
						// constructor here and not through a PROTOTYPE.
						return new InterpretedFraction(((PerformanceHotspotTrace)trace).getInterpretedFraction());
					}
				})
				
				};
			
		case METHOD_PARAMETER_TRACE:
			return new TraceAttribute[] {
				new NrOfObjectsAttribute(I18n._s("Method Invocations"),  I18n._s("The number of times a trace method was invoked since the start of the trace."), new NrOfObjectsAttribute.Getter() {
					public NrOfObjects getValue(ProfilingTrace trace) {
						return NrOfObjects.PROTOTYPE.create(((MethodParameterTrace)trace).getNrOfInvocations());
					}
				}),
			};
		case SYNCHRONIZATION_TRACE:
			return new TraceAttribute[] {
				new NrOfBlockedEventsAttribute(I18n._s("Thread Blocked Events"), I18n._s("The number of times a thread was blocked since the start of the trace."), new NrOfBlockedEventsAttribute.Getter() {
					public NrOfBlockedEvents getValue(ProfilingTrace trace) {
						return NrOfBlockedEvents.PROTOTYPE.create(((SynchronizationTrace)trace).getNrOfBlockedEvents());
					}
				}),
			};
		case IO_TRACE:
			return new TraceAttribute[] {
				new NrOfBytesAttribute(I18n._s("Transferred Bytes"), I18n._s("The number of bytes transferred in file I/O operations since the start of the trace"), new NrOfBytesAttribute.Getter() {
					public NrOfBytes getValue(ProfilingTrace trace) {
						return NrOfBytes.PROTOTYPE.create(((IOTrace)trace).getNrOfTransferredBytes());
					}
				}),
			};
			
		case NETWORK_TRACE:
			return new TraceAttribute[] {
				new NrOfBytesAttribute(I18n._s("Transferred Bytes"), I18n._s("The number of bytes transferred in network I/O operations since the start of the trace"), new NrOfBytesAttribute.Getter() {
					public NrOfBytes getValue(ProfilingTrace trace) {
						return NrOfBytes.PROTOTYPE.create(((NetworkTrace)trace).getNrOfTransferredBytes());
					}
				}),
			};
			
		case HPROF_DUMP:
			return new TraceAttribute[] {
				new NrOfBytesAttribute(I18n._s("Size"), I18n._s("The current size of the objects already dumped."), new NrOfBytesAttribute.Getter() {
					public NrOfBytes getValue(ProfilingTrace trace) {
						HprofDumpProperties properties = ((HprofDumpTrace)trace).getProperties();
						// The dump properties can be null, for example before any exist. In that
						// case, size and object count below are both reported as 0, and the cast
						// result is not dereferenced.
						return NrOfBytes.PROTOTYPE.create(properties != null ? properties.getSize() : 0L);
					}
				}),
				new NrOfObjectsAttribute(I18n._s("Objects"), I18n._s("The current number of the objects already dumped."), new NrOfObjectsAttribute.Getter() {
					public NrOfObjects getValue(ProfilingTrace trace) {
						HprofDumpProperties properties = ((HprofDumpTrace)trace).getProperties();
						return NrOfObjects.PROTOTYPE.create(properties != null ? properties.getNrOfObjects() : 0L);
					}
				}),
				};
			
		case GC_TRACE:
			return new TraceAttribute[] {
				new DurationAttribute(I18n._s("Duration"), I18n._s("The time the GC trace is active."), new DurationAttribute.Getter(){
					public Duration getValue(ProfilingTrace trace){
						// The trace total is integer-divided by 1000 before it becomes a Duration,
						// so any remainder is dropped. For example, a total of 2500 becomes 2.
						return Duration.PROTOTYPE.create(((GcTrace)trace).getDurationTotal()/1000L);
					}
				}),
				new NrOfObjectsAttribute(I18n._s("GCs"), I18n._s("The number of GCs happening since the trace was started."), new NrOfObjectsAttribute.Getter(){
					public NrOfObjects getValue(ProfilingTrace trace){
						return NrOfObjects.PROTOTYPE.create(((GcTrace)trace).getNrOfGcsTotal());
					}
				}),
				
				};
		case THREAD_DUMP_TRACE:
			// The trace is cast once here, and the getters below capture this final local. They
			// ignore the trace argument given to refresh, so these attributes always read the
			// trace they were built for.
			final ThreadDumpTrace threadDumpTrace = (ThreadDumpTrace)theTrace;
			// The choice between an open-ended count and a count against a fixed maximum is made
			// once, when the attributes are built. If the configuration changes later, this array
			// is not rebuilt.
			if (threadDumpTrace.getSpecification().getConfiguration().unlimitedDumps()){
				
				return new TraceAttribute[] {
						new NrOfObjectsAttribute(I18n._s("Thread dumps"), I18n._s("The number of thread dumps triggered since the start of the trace."), new NrOfObjectsAttribute.Getter() {
							public NrOfObjects getValue(ProfilingTrace trace) {
								return NrOfObjects.PROTOTYPE.create(threadDumpTrace.getNumberThreadDumps());
							}
						}),
						new DurationAttribute(I18n._s("Observed Period"), I18n._s("The period of time the dumps cover of the system activity."), new DurationAttribute.Getter() {
							public Duration getValue(ProfilingTrace trace) {
								return Duration.PROTOTYPE.create(threadDumpTrace.getDuration());
							}
						}),
						new ProgressAttribute(I18n._s("Report quality"), I18n._s("Indicates the expected quality of the report.\nMore thread dumps will create a higher quality report." ), new ProgressAttribute.Getter() {
							public Progress getValue(ProfilingTrace trace) {
								// Quality is shown as progress against a fixed total of 100. For
								// example, a quality of 40 gives a bar at 40 of 100.
								return new Progress(threadDumpTrace.getQuality(), 100L);
							}
						}),
				};
			} else {
				return new TraceAttribute[] {
						new NumberOfMaxAttribute(I18n._s("Thread dumps"), I18n._s("The maximum number of thread dumps to trigger."), new NumberOfMaxAttribute.Getter() {
							public NrOfObjectsMax getValue(ProfilingTrace trace) {
								// Pairs the dumps triggered so far with the configured maximum.
								// For example, 3 triggered with a limit of 10 gives 3 of 10.
								return new NrOfObjectsMax(threadDumpTrace.getNumberThreadDumps(), threadDumpTrace.getSpecification().getConfiguration().getNumThreadDumps());
							}
						}),
				};				
			}
			
		}
		return new TraceAttribute[]{ };
	}
	
}
