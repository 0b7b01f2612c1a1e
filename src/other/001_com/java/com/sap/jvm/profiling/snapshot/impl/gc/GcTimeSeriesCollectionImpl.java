/*
 * Turns a stream of recorded GC statistics into hundreds of parallel numeric time series plus a
 * few annotation lists, and also holds a standalone generator that prints matching Java source.
 * The create factory builds an instance, opens a GcStatisticValueIterator over the named resource
 * and runs createTimeSeries. That method walks each statistic, appends points at fixed indexes of
 * the inherited builders array, sends each contained event to a type-specific writer, records load
 * samples and before/after differences, adds alert and concurrent-range annotations to
 * eventBuilders, and finally converts everything. getListTypes and getConverter tell the base
 * class which lists hold annotations.
 */
package com.sap.jvm.profiling.snapshot.impl.gc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcCause;
import com.sap.jvm.profiling.memory.event.GcDurationEventBase;
import com.sap.jvm.profiling.memory.event.GcEventAllGenRefHandling;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcEventClassunloadingPhase1;
import com.sap.jvm.profiling.memory.event.GcEventClassunloadingPhase2;
import com.sap.jvm.profiling.memory.event.GcEventCmsAbortablePrecleaning;
import com.sap.jvm.profiling.memory.event.GcEventCmsAborted;
import com.sap.jvm.profiling.memory.event.GcEventCmsFinalMarking;
import com.sap.jvm.profiling.memory.event.GcEventCmsInitialMarking;
import com.sap.jvm.profiling.memory.event.GcEventCmsMarking;
import com.sap.jvm.profiling.memory.event.GcEventCmsPrecleaning;
import com.sap.jvm.profiling.memory.event.GcEventCmsSweeping;
import com.sap.jvm.profiling.memory.event.GcEventG1BitmapClearing;
import com.sap.jvm.profiling.memory.event.GcEventG1Cleanup;
import com.sap.jvm.profiling.memory.event.GcEventG1ConcurrentCleanup;
import com.sap.jvm.profiling.memory.event.GcEventG1Counting;
import com.sap.jvm.profiling.memory.event.GcEventG1EmptyRegionsReclaim;
import com.sap.jvm.profiling.memory.event.GcEventG1FinalMarking;
import com.sap.jvm.profiling.memory.event.GcEventG1IncrementalGc;
import com.sap.jvm.profiling.memory.event.GcEventG1InitialMarking;
import com.sap.jvm.profiling.memory.event.GcEventG1MarkSweepGc;
import com.sap.jvm.profiling.memory.event.GcEventG1Marking;
import com.sap.jvm.profiling.memory.event.GcEventG1MarkingAborted;
import com.sap.jvm.profiling.memory.event.GcEventG1ParallelFullGc;
import com.sap.jvm.profiling.memory.event.GcEventG1RootScanning;
import com.sap.jvm.profiling.memory.event.GcEventGenerational;
import com.sap.jvm.profiling.memory.event.GcEventOldGenRefHandling;
import com.sap.jvm.profiling.memory.event.GcEventParallelGcMarkSweep;
import com.sap.jvm.profiling.memory.event.GcEventParallelGcParallelCompact;
import com.sap.jvm.profiling.memory.event.GcEventParallelGcScavenge;
import com.sap.jvm.profiling.memory.event.GcEventParallelNewGc;
import com.sap.jvm.profiling.memory.event.GcEventParallelSmallGcForcedFullGc;
import com.sap.jvm.profiling.memory.event.GcEventPartialRefHandling;
import com.sap.jvm.profiling.memory.event.GcEventSerialNewGc;
import com.sap.jvm.profiling.memory.event.GcEventSkippedGc;
import com.sap.jvm.profiling.memory.event.GcEventTenuredGc;
import com.sap.jvm.profiling.memory.event.GcEventYoungGenPromotionFailure;
import com.sap.jvm.profiling.memory.event.GcEventYoungGenRefHandling;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcStatisticBase;
import com.sap.jvm.profiling.memory.event.GcStatisticConcMarkSweepGc;
import com.sap.jvm.profiling.memory.event.GcStatisticG1Gc;
import com.sap.jvm.profiling.memory.event.GcStatisticParallelGc;
import com.sap.jvm.profiling.memory.event.GcStatisticParallelNewGc;
import com.sap.jvm.profiling.memory.event.GcStatisticParallelOldGc;
import com.sap.jvm.profiling.memory.event.GcStatisticSerialGc;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement;
import com.sap.jvm.profiling.snapshot.gc.GcTimeSeriesAnnotation;
import com.sap.jvm.profiling.snapshot.gc.GcTimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.impl.util.series.AbstractTimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.impl.util.series.DataConverter;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Writes through the builders and eventBuilders arrays it inherits from
 * AbstractTimeSeriesCollection, addressing every series by a literal integer index. The index
 * layout is shared by createTimeSeries, the per-event writers, addLoadInfo, getListTypes and
 * getConverter, so moving a series means changing the literal in each of those places together
 * with the 717 list size.
 */
public class GcTimeSeriesCollectionImpl extends AbstractTimeSeriesCollection implements GcTimeSeriesCollection {

	/**
	 * Holds the statistics iterator that create opens; only create assigns it, and the reading
	 * constructor leaves it null.
	 */
	private GcStatisticValueIterator iterator = null;
	/**
	 * Start time of profiling, subtracted from every statistic and event timestamp so that the
	 * series time axis begins at zero. Only the resource-name constructor sets it; the reading
	 * constructor leaves it at 0, and it is only used while series are being created.
	 */
	private long profilingStartupTimeStamp;
	
	
	/**
	 * Constructor for building series from scratch; it takes the start time from the session's
	 * system info, so create must call it before any statistic is processed.
	 */
	public GcTimeSeriesCollectionImpl(ResourceName name) throws IOException {
		super(name);
		
		this.profilingStartupTimeStamp = name.getSession().getSystemInfo().getTimeMillis();
	}

	/**
	 * Constructor for reading series that already exist, handing source, reporter and a progress
	 * message to the base class; it creates no series itself and does not set the startup
	 * timestamp.
	 */
	public GcTimeSeriesCollectionImpl(ResourceReader source, ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, source, reporter, I18n._s("Reading the time series ... (<%> %)"));
	}
	
	/**
	 * Creates the time series from the GC statistics of the given resource.
	 * @param name name of this resource
	 * @param reporter used to report progress
	 * @return a new instance of GcTimeSeriesCollectionImpl holding the created time series
	 */
	public static GcTimeSeriesCollectionImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
		// The instance is built first because createTimeSeries needs the startup timestamp its
		// constructor reads.
		GcTimeSeriesCollectionImpl result = new GcTimeSeriesCollectionImpl(name);
		// Keeps the iterator on the instance and labels its progress output with a creation
		// message, separate from the reading message used by the other constructor.
		result.iterator = new GcStatisticValueIterator(name, reporter, I18n._s("Creating the time series ... (<%> %)"));
		// Consumes the whole iterator and runs the conversion step, so the returned object is
		// complete and no further calls are needed before use.
		result.createTimeSeries(result.iterator);
		return result;
	}
	
	/**
	 * Drives the full build: for each statistic it writes summary values, subtype values,
	 * per-event values, derived values and annotations, all sharing one timestamp, then calls
	 * convert once at the end. An IOException from any builder stops the loop and propagates out
	 * of create.
	 */
	private void createTimeSeries(GcStatisticValueIterator it) throws IOException {
		// Each iteration handles exactly one statistic; the loop ends when next returns false, so
		// an empty resource produces empty series that are still converted.
		while(it.next()) {
			GcStatistic gcStatistic = it.getEvent();
			// Timestamps are taken as milliseconds, matching getTimeMillis for the startup value,
			// and scaled to microseconds. Example: statistic at 1,250,500, startup at 1,250,000,
			// gives 500 × 1000 = 500,000 microseconds.
			long timeStampMicros = (gcStatistic.getTimestamp() - this.profilingStartupTimeStamp) * 1000;
			
			// A statistic counts as skipped only when it holds exactly one event and that event is
			// a GcEventSkippedGc; a skipped entry mixed with other events does not count.
			boolean skipped = ((gcStatistic.getNrOfEvents() == 1) && (gcStatistic.getEvents()[0] instanceof GcEventSkippedGc));
			
			// Concurrent cycles are recognised only for the CMS and G1 types. The casts depend on
			// getGcType agreeing with the statistic's concrete class; a mismatch would raise
			// ClassCastException here.
			boolean isConcurrent = 
				(gcStatistic.getGcType() == GcType.CONC_MARK_SWEEP_GC && ((GcStatisticConcMarkSweepGc)gcStatistic).isConcurrent()) 
				||
				(gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC && ((GcStatisticG1Gc) gcStatistic).isConcurrent())
				;
			
			// Indexes 0 to 11 are written for every statistic. CPU time, duration and the maximum
			// stop-the-world duration are scaled by 1000 in line with the timestamp, while page
			// faults, class counts, allocation goal and GC number pass through unchanged.
			builders[0].add(timeStampMicros, gcStatistic.getCpuTime() * 1000);
			builders[1].add(timeStampMicros, gcStatistic.getDuration() * 1000);
			builders[2].add(timeStampMicros, gcStatistic.getPageFaults());
			builders[3].add(timeStampMicros, gcStatistic.getMajorPageFaults());
			builders[4].add(timeStampMicros, gcStatistic.getMinorPageFaults());
			// After-GC values are left out for skipped collections, so those series simply have no
			// point at that timestamp instead of a misleading value; before-GC values are still
			// written.
			if(!skipped) {
				builders[5].add(timeStampMicros, gcStatistic.getNrOfArrayClassesAfterGc());
			}
			builders[6].add(timeStampMicros, gcStatistic.getNrOfArrayClassesBeforeGc());
			if(!skipped) {
				builders[7].add(timeStampMicros, gcStatistic.getNrOfNonArrayClassesAfterGc());
			}
			builders[8].add(timeStampMicros, gcStatistic.getNrOfNonArrayClassesBeforeGc());
			builders[9].add(timeStampMicros, gcStatistic.getAllocationGoal());
			builders[10].add(timeStampMicros, gcStatistic.getMaxStopTheWorldDuration() * 1000);
			builders[11].add(timeStampMicros, gcStatistic.getGcNr());
			
			// Eden, from, to and young after-GC values are left out for concurrent cycles as well
			// as skipped ones, so these four spaces follow a stricter rule than the old, perm,
			// non-perm and class-space series.
			if(!skipped && !isConcurrent) {
				builders[12].add(timeStampMicros, gcStatistic.getBytesInEdenAfterGc());
			}
			
			builders[13].add(timeStampMicros, gcStatistic.getBytesInEdenBeforeGc());
			
			builders[14].add(timeStampMicros, gcStatistic.getBytesWastedByTLABsBeforeGc());
			
			if(!skipped && !isConcurrent) {
				builders[15].add(timeStampMicros, gcStatistic.getBytesInFromAfterGc());
			}
			
			builders[16].add(timeStampMicros, gcStatistic.getBytesInFromBeforeGc());
			
			// Old-generation after values need only the skipped check, so concurrent cycles still
			// contribute a point here.
			if(!skipped) {
				builders[17].add(timeStampMicros, gcStatistic.getBytesInOldAfterGc());
			}
			
			builders[18].add(timeStampMicros, gcStatistic.getBytesInOldBeforeGc());
			
			if(!skipped && !isConcurrent) {
				builders[19].add(timeStampMicros, gcStatistic.getBytesInToAfterGc());
			}
			builders[20].add(timeStampMicros, gcStatistic.getBytesInToBeforeGc());
			
			if(!skipped) {
				builders[21].add(timeStampMicros, gcStatistic.getBytesInNonPermAfterGc());
			}
			builders[22].add(timeStampMicros, gcStatistic.getBytesInNonPermBeforeGc());
			
			if(!skipped) {
				builders[23].add(timeStampMicros, gcStatistic.getBytesInPermAfterGc());
			}
			builders[24].add(timeStampMicros, gcStatistic.getBytesInPermBeforeGc());
			
			if(!skipped) {
				builders[25].add(timeStampMicros, gcStatistic.getBytesInClassSpaceAfterGc());
			}
			builders[26].add(timeStampMicros, gcStatistic.getBytesInClassSpaceBeforeGc());
			
			if(!skipped && !isConcurrent) {
				builders[27].add(timeStampMicros, gcStatistic.getBytesInYoungAfterGc());
			}
			builders[28].add(timeStampMicros, gcStatistic.getBytesInYoungBeforeGc());

			// The committed-byte series repeat the same rule: young-side after values need both
			// checks, the rest only the skipped check.
			if(!skipped && !isConcurrent) {
				builders[29].add(timeStampMicros, gcStatistic.getCommittedBytesInEdenAfterGc());
			}
			builders[30].add(timeStampMicros, gcStatistic.getCommittedBytesInEdenBeforeGc());
			
			if(!skipped && !isConcurrent) {
				builders[31].add(timeStampMicros, gcStatistic.getCommittedBytesInFromAfterGc());
			}
			builders[32].add(timeStampMicros, gcStatistic.getCommittedBytesInFromBeforeGc());
			
			if(!skipped) {
				builders[33].add(timeStampMicros, gcStatistic.getCommittedBytesInOldAfterGc());
			}
			builders[34].add(timeStampMicros, gcStatistic.getCommittedBytesInOldBeforeGc());
			
			if(!skipped && !isConcurrent) {
				builders[35].add(timeStampMicros, gcStatistic.getCommittedBytesInToAfterGc());
			}
			builders[36].add(timeStampMicros, gcStatistic.getCommittedBytesInToBeforeGc());
			
			if(!skipped && !isConcurrent) {
				builders[37].add(timeStampMicros, gcStatistic.getCommittedBytesInYoungAfterGc());
			}
			builders[38].add(timeStampMicros, gcStatistic.getCommittedBytesInYoungBeforeGc());
			
			if(!skipped) {
				builders[39].add(timeStampMicros, gcStatistic.getCommittedBytesInNonPermAfterGc());
			}
			builders[40].add(timeStampMicros, gcStatistic.getCommittedBytesInNonPermBeforeGc());
			
			if(!skipped) {
				builders[41].add(timeStampMicros, gcStatistic.getCommittedBytesInPermAfterGc());
			}
			builders[42].add(timeStampMicros, gcStatistic.getCommittedBytesInPermBeforeGc());
			
			if(!skipped) {
				builders[43].add(timeStampMicros, gcStatistic.getCommittedBytesInClassSpaceAfterGc());
			}
			builders[44].add(timeStampMicros, gcStatistic.getCommittedBytesInClassSpaceBeforeGc());
			
			
			// Maximum sizes and the tenuring threshold are written for every statistic, skipped or
			// not.
			builders[45].add(timeStampMicros, gcStatistic.getMaxOldGenSize());
			builders[46].add(timeStampMicros, gcStatistic.getMaxPermGenSize());
			builders[47].add(timeStampMicros, gcStatistic.getMaxClassSpaceSize());
			builders[48].add(timeStampMicros, gcStatistic.getMaxNonPermGenSize());
			builders[49].add(timeStampMicros, gcStatistic.getMaxYoungGenSize());
			
			builders[50].add(timeStampMicros, gcStatistic.getTenuringThreshold());
			
			// Indexes 51 to 55 come from the CMS statistic; 54 and 55 are also filled by the G1
			// branch below, so one series carries concurrent class-unloading counts for both
			// collectors.
			if(gcStatistic instanceof GcStatisticConcMarkSweepGc) {
				builders[51].add(timeStampMicros, ((GcStatisticConcMarkSweepGc) gcStatistic).getNrOfThreads());
				builders[52].add(timeStampMicros, ((GcStatisticConcMarkSweepGc) gcStatistic).getBytesFreedConcurrentlyInOld());
				builders[53].add(timeStampMicros, ((GcStatisticConcMarkSweepGc) gcStatistic).getBytesFreedConcurrentlyInPerm());
				builders[54].add(timeStampMicros, ((GcStatisticConcMarkSweepGc) gcStatistic).getNrOfNonArrayClassesUnloadedConcurrently());
				builders[55].add(timeStampMicros, ((GcStatisticConcMarkSweepGc) gcStatistic).getNrOfArrayClassesUnloadedConcurrently());
			}

			// G1 statistics reuse 54 and 55 for concurrently unloaded classes and 56 for scavenge
			// threads, then fill 57 to 73. Region counts come in before/after pairs at even/odd
			// indexes, and each after value is again suppressed for skipped collections.
			if (gcStatistic instanceof GcStatisticG1Gc) {
				builders[54].add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getNrOfNonArrayClassesUnloadedConcurrently());
				builders[55].add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getNrOfArrayClassesUnloadedConcurrently());
				builders[56].add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getNrOfScavengeThreads());
				builders[57].add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getBytesFreedConcurrently());
				
				builders[58].add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getCommittedRegionsBeforeGc());
				
				if(!skipped) {
					builders[59].add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getCommittedRegionsAfterGc());
				}
				
				builders[60].add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getFreeRegionsBeforeGc());
				
				if(!skipped) {
					builders[61].add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getFreeRegionsAfterGc());
				}
				
				builders[62].add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getHumongousRegionsBeforeGc());

				if(!skipped) {
					builders[63].add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getHumongousRegionsAfterGc());
				}
				
				builders[64].add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getHumongousStartRegionsBeforeGc());
				
				if(!skipped) {
					builders[65].add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getHumongousStartRegionsAfterGc());
				}
				
				builders[66].add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getYoungRegionsBeforeGc());

				if(!skipped) {
					builders[67].add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getYoungRegionsAfterGc());
				}
				
				builders[68].add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getSurvivorRegionsBeforeGc());
				
				if(!skipped) {
					builders[69].add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getSurvivorRegionsAfterGc());

				}
				
				builders[70].add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getYoungListTargetRegionsBeforeGc());
				
				if(!skipped) {
					builders[71].add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getYoungListTargetRegionsAfterGc());
				}

				builders[72].add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getYoungListMaximumRegionsBeforeGc());
				if(!skipped) {
					builders[73].add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getYoungListMaximumRegionsAfterGc());
				}
			}
			
			
			// Index 56 is shared by the Parallel, ParallelNew, ParallelOld and G1 branches, giving
			// one scavenge-thread series whatever collector was used. These are separate if tests,
			// so a statistic that matched more than one of these types would add a point for each
			// match.
			if(gcStatistic instanceof GcStatisticParallelGc) {
				builders[56].add(timeStampMicros, ((GcStatisticParallelGc)gcStatistic).getNrOfScavengeThreads());
			}
			
			if(gcStatistic instanceof GcStatisticParallelNewGc) {
				builders[56].add(timeStampMicros, ((GcStatisticParallelNewGc)gcStatistic).getNrOfScavengeThreads());
			}
			
			if(gcStatistic instanceof GcStatisticParallelOldGc) {
				builders[56].add(timeStampMicros, ((GcStatisticParallelOldGc)gcStatistic).getNrOfScavengeThreads());
				// Index 74 holds the compact-thread count and is written only for the ParallelOld
				// statistic.
				builders[74].add(timeStampMicros, ((GcStatisticParallelOldGc)gcStatistic).getNrOfCompactThreads());
			}
			
			// Sends each event to its writer. The continue after each match means the first
			// matching instanceof wins, so the order of these tests matters if one event type
			// extends another. Events with no branch, such as GcEventG1MarkingAborted and
			// GcEventSkippedGc, write no per-event series.
			for(GcEventBase event : gcStatistic.getEvents()) {
				if(event instanceof GcEventClassunloadingPhase1) {
					writeForGcEventClassunloadingPhase1((GcEventClassunloadingPhase1)event, timeStampMicros);
					continue;
				}
				if(event instanceof GcEventClassunloadingPhase2) {
					writeForGcEventClassunloadingPhase2((GcEventClassunloadingPhase2)event, timeStampMicros);
					continue;
				}
				if(event instanceof GcEventCmsAbortablePrecleaning) {
					writeForGcEventCmsAbortablePrecleaning((GcEventCmsAbortablePrecleaning)event, timeStampMicros);
					continue;
				}
				if(event instanceof GcEventCmsFinalMarking) {
					writeForGcEventCmsFinalMarking((GcEventCmsFinalMarking)event, timeStampMicros);
					continue;
				}
				if(event instanceof GcEventCmsInitialMarking) {
					writeForGcEventCmsInitialMarking((GcEventCmsInitialMarking)event, timeStampMicros);
					continue;
				}
				if(event instanceof GcEventCmsMarking) {
					writeForGcEventCmsMarking((GcEventCmsMarking)event, timeStampMicros);
					continue;
				}
				if(event instanceof GcEventCmsPrecleaning) {
					writeForGcEventCmsPrecleaning((GcEventCmsPrecleaning)event, timeStampMicros);
					continue;
				}
				if(event instanceof GcEventCmsSweeping) {
					writeForGcEventCmsSweeping((GcEventCmsSweeping)event, timeStampMicros);
					continue;
				}

				if (event instanceof GcEventG1BitmapClearing) {
					writeForGcEventG1BitmapClearing((GcEventG1BitmapClearing)event, timeStampMicros);
					continue;
				}
				
				if (event instanceof GcEventG1Cleanup) {
					writeForGcEventG1Cleanup((GcEventG1Cleanup)event, timeStampMicros);
					continue;
				}

				if (event instanceof GcEventG1EmptyRegionsReclaim) {
					writeForGcEventG1EmptyRegionsReclaim((GcEventG1EmptyRegionsReclaim)event, timeStampMicros);
					continue;
				}

				if (event instanceof GcEventG1ConcurrentCleanup) {
					writeForGcEventG1ConcurrentCleanup((GcEventG1ConcurrentCleanup)event, timeStampMicros);
					continue;
				}
				
				if (event instanceof GcEventG1Counting) {
					writeForGcEventG1Counting((GcEventG1Counting)event, timeStampMicros);
					continue;
				}
				
				if (event instanceof GcEventG1FinalMarking) {
					writeForGcEventG1FinalMarking((GcEventG1FinalMarking)event, timeStampMicros);
					continue;
				}
				
				if (event instanceof GcEventG1InitialMarking) {
					writeForGcEventG1InitialMarking((GcEventG1InitialMarking)event, timeStampMicros);
					continue;
				}
				
				if (event instanceof GcEventG1Marking) {
					writeForGcEventG1Marking((GcEventG1Marking)event, timeStampMicros);
					continue;
				}
				
				if (event instanceof GcEventG1RootScanning) {
					writeForGcEventG1RootScanning((GcEventG1RootScanning)event, timeStampMicros);
					continue;
				}

				if (event instanceof GcEventG1IncrementalGc) {
					writeForGcEventG1IncrementalGc((GcEventG1IncrementalGc)event, timeStampMicros);
					continue;
				}

				if (event instanceof GcEventG1MarkSweepGc) {
					writeForGcEventG1MarkSweepGc((GcEventG1MarkSweepGc)event, timeStampMicros);
					continue;
				}

				if(event instanceof GcEventG1ParallelFullGc) {
					writeForGcEventG1ParallelFullGc((GcEventG1ParallelFullGc)event, timeStampMicros);
					continue;
				}
				
				if(event instanceof GcEventParallelGcMarkSweep) {
					writeForGcEventParallelGcMarkSweep((GcEventParallelGcMarkSweep)event, timeStampMicros);
					continue;
				}
				if(event instanceof GcEventParallelGcParallelCompact) {
					writeForGcEventParallelGcParallelCompact((GcEventParallelGcParallelCompact)event, timeStampMicros);
					continue;
				}
				if(event instanceof GcEventParallelGcScavenge) {
					writeForGcEventParallelGcScavenge((GcEventParallelGcScavenge)event, timeStampMicros);
					continue;
				}
				
				if(event instanceof GcEventParallelNewGc) {
					writeForGcEventParallelNewGc((GcEventParallelNewGc)event, timeStampMicros);
					continue;
				}
				
				if(event instanceof GcEventSerialNewGc) {
					writeForGcEventSerialNewGc((GcEventSerialNewGc)event, timeStampMicros);
					continue;
				}
				
				if(event instanceof GcEventTenuredGc) {
					writeForGcEventTenuredGc((GcEventTenuredGc)event, timeStampMicros);
					continue;
				}
				
				if(event instanceof GcEventAllGenRefHandling) {
					writeForGcEventAllGenRefHandling((GcEventAllGenRefHandling)event, timeStampMicros);
					continue;
				}
				
				if(event instanceof GcEventOldGenRefHandling) {
					writeForGcEventOldGenRefHandling((GcEventOldGenRefHandling)event, timeStampMicros);
					continue;
				}
				
				if(event instanceof GcEventYoungGenRefHandling) {
					writeForGcEventYoungGenRefHandling((GcEventYoungGenRefHandling)event, timeStampMicros);
					continue;
				}

				if(event instanceof GcEventPartialRefHandling) {
					writeForGcEventPartialRefHandling((GcEventPartialRefHandling)event, timeStampMicros);
					continue;
				}
				
				if(event instanceof GcEventCmsAborted) {
					writeForGcEventCmsAborted((GcEventCmsAborted)event, timeStampMicros);
					continue;
				}
				
				if(event instanceof GcEventParallelSmallGcForcedFullGc) {
					writeForGcEventParallelSmallGcForcedFullGc((GcEventParallelSmallGcForcedFullGc)event, timeStampMicros);
					continue;
				}

				if (event instanceof GcEventYoungGenPromotionFailure) {
					writeForGcEventYoungGenPromotionFailure((GcEventYoungGenPromotionFailure)event, timeStampMicros);
					continue;
				}
			}
			
			
			// Differences are after minus before, so a shrinking space gives a negative value:
			// young at 80,000,000 bytes before and 5,000,000 after gives -75,000,000. The
			// young-side differences use the same skipped and concurrent checks as their after-GC
			// inputs.
			if(!skipped && !isConcurrent) {
				builders[708].add(timeStampMicros, gcStatistic.getBytesInYoungAfterGc() - gcStatistic.getBytesInYoungBeforeGc());
				builders[709].add(timeStampMicros, gcStatistic.getBytesInToAfterGc() - gcStatistic.getBytesInToBeforeGc());
				builders[710].add(timeStampMicros, gcStatistic.getBytesInFromAfterGc() - gcStatistic.getBytesInFromBeforeGc());
				builders[711].add(timeStampMicros, gcStatistic.getBytesInEdenAfterGc() - gcStatistic.getBytesInEdenBeforeGc());
			}
			
			// Old, non-perm and perm differences need only the skipped check, matching the rule
			// for their after-GC series.
			if(!skipped) {
				builders[712].add(timeStampMicros, gcStatistic.getBytesInOldAfterGc() - gcStatistic.getBytesInOldBeforeGc());
				builders[713].add(timeStampMicros, gcStatistic.getBytesInNonPermAfterGc() - gcStatistic.getBytesInNonPermBeforeGc());
				builders[714].add(timeStampMicros, gcStatistic.getBytesInPermAfterGc() - gcStatistic.getBytesInPermBeforeGc());
			}

			// A value of -1 means the time since the last concurrent GC is not available, and no
			// point is written then.
			long timeSinceLastConc = GcStatisticValueElement.TIME_SINCE_LAST_CONC_GC.getValue(gcStatistic);
			if (timeSinceLastConc != -1) {
				builders[716].add(timeStampMicros, timeSinceLastConc);
			}
			
			// Promotions to old are recorded only for collections that are not full GCs.
			if (! gcStatistic.isFullGc()) {
				builders[702].add(timeStampMicros, GcStatisticValueElement.PROMOTIONS_TO_OLD.getValue(gcStatistic));
			}
			
			// As above, -1 means no surviving-young value, so the series gets no point.
			long survivingYoung = GcStatisticValueElement.SURVIVING_YOUNG.getValue(gcStatistic);
			if (survivingYoung != -1) {
				builders[703].add(timeStampMicros, survivingYoung);
			}
			
			// Load samples come from events that carry load data. This loop has no continue, so an
			// event that is an instance of more than one listed type would add a load sample once
			// for each match.
			for(GcEventBase event : gcStatistic.getEvents()) {
				if (event instanceof GcEventGenerational) {
					// Both arrays are passed to addLoadInfo, which reads three load entries and
					// one virtual-CPU entry.
					double[] load = ((GcEventGenerational) event).getSystemLoadAverage();
					double[] virtCpu = ((GcEventGenerational) event).getVirtualCpuUtilization();
					addLoadInfo(timeStampMicros, load, virtCpu);
				}
				
				if (event instanceof GcEventCmsFinalMarking) {
					double[] load = ((GcEventCmsFinalMarking) event).getSystemLoadAverage();
					double[] virtCpu = ((GcEventCmsFinalMarking) event).getVirtualCpuUtilization();
					addLoadInfo(timeStampMicros, load, virtCpu);
				}
				
				if (event instanceof GcEventCmsInitialMarking) {
					double[] load = ((GcEventCmsInitialMarking) event).getSystemLoadAverage();
					double[] virtCpu = ((GcEventCmsInitialMarking) event).getVirtualCpuUtilization();
					addLoadInfo(timeStampMicros, load, virtCpu);
				}
				
				if (event instanceof GcEventG1Cleanup) {
					double[] load = ((GcEventG1Cleanup) event).getSystemLoadAverage();
					double[] virtCpu = ((GcEventG1Cleanup) event).getVirtualCpuUtilization();
					addLoadInfo(timeStampMicros, load, virtCpu);
				}
				
				if (event instanceof GcEventG1EmptyRegionsReclaim) {
					double[] load = ((GcEventG1EmptyRegionsReclaim) event).getSystemLoadAverage();
					double[] virtCpu = ((GcEventG1EmptyRegionsReclaim) event).getVirtualCpuUtilization();
					addLoadInfo(timeStampMicros, load, virtCpu);
				}
				
				if (event instanceof GcEventG1FinalMarking) {
					double[] load = ((GcEventG1FinalMarking) event).getSystemLoadAverage();
					double[] virtCpu = ((GcEventG1FinalMarking) event).getVirtualCpuUtilization();
					addLoadInfo(timeStampMicros, load, virtCpu);
				}
				
				if (event instanceof GcEventG1InitialMarking) {
					double[] load = ((GcEventG1InitialMarking) event).getSystemLoadAverage();
					double[] virtCpu = ((GcEventG1InitialMarking) event).getVirtualCpuUtilization();
					addLoadInfo(timeStampMicros, load, virtCpu);
				}
			}
			
			{
				// The GC-locker cause is annotated on list 698 with the second constructor
				// argument 2, the same list that later gets the full-GC marker with 1.
				if(gcStatistic.getCause() == GcCause.GC_LOCKER) {
					eventBuilders[698].add(timeStampMicros, new GcTimeSeriesAnnotation(GcCause.GC_LOCKER.getShortDescrDisplay(), 2));
				}
				
				// For concurrent cycles a range annotation is placed on list 701 that spans from
				// the first to the last event. With no events nothing is added, which also avoids
				// indexing an empty array.
				if(isConcurrent) {
					GcEventBase[] events = gcStatistic.getEvents();
					if(events.length > 0) {
						long first = events[0].getTimestamp();
						
						GcEventBase lastEvent = events[events.length - 1];
						long last = lastEvent.getTimestamp();
						// Example: first event at 10,000, last at 10,250, both in milliseconds,
						// gives (10,250 - 10,000) × 1000 = 250,000 microseconds before the last
						// event's own duration is added.
						long durationMicros = (last - first) * 1000;
						
						// The last event's own getDuration value is added as returned only when
						// that event has a duration, so the range covers it too.
						if(lastEvent instanceof GcDurationEventBase) {
							durationMicros += ((GcDurationEventBase) lastEvent).getDuration();
						}
						
						// The range start uses the first event's time rather than the statistic's
						// timestamp, converted to the same microsecond axis, and the duration is
						// passed as the range length.
						eventBuilders[701].add((first - this.profilingStartupTimeStamp) * 1000, durationMicros, new GcTimeSeriesAnnotation(I18n._ts(I18n.TextType.XMSG, "Concurrent GC")));
					}
				}
				
				// Adds one alert per matching event, so a statistic with several failure events
				// gets several annotations at the same timestamp on list 699. Concurrent-mode
				// failures from both CMS and G1 use the same text and level 3.
				for(GcEventBase event : gcStatistic.getEvents()) {
					if(event instanceof GcEventYoungGenPromotionFailure) {
						eventBuilders[699].add(timeStampMicros, new GcTimeSeriesAnnotation(I18n._ts(I18n.TextType.XMSG, "Promotion failure")));
					}

					if(event instanceof GcEventCmsAborted) {
						eventBuilders[699].add(timeStampMicros, new GcTimeSeriesAnnotation(I18n._ts(I18n.TextType.XMSG, "Concurrent mode failure"), 3));
					}
					if(event instanceof GcEventG1MarkingAborted) {
						eventBuilders[699].add(timeStampMicros, new GcTimeSeriesAnnotation(I18n._ts(I18n.TextType.XMSG, "Concurrent mode failure"), 3));
					}
				}
				
				// Full GCs are marked on list 698 with level 1.
				if(gcStatistic.isFullGc()) {
					eventBuilders[698].add(timeStampMicros, new GcTimeSeriesAnnotation(I18n._ts(I18n.TextType.XMSG, "Full GC"), 1));
				}
				// The threshold is 60 × 1,000,000 = 60,000,000 in the units getDuration returns;
				// only durations strictly above it are flagged.
				if(gcStatistic.getDuration() > 60 * 1000000) {
					eventBuilders[699].add(timeStampMicros, new GcTimeSeriesAnnotation(I18n._ts(I18n.TextType.XMSG, "Suspiciously long running GC")));
				}
				// A forced soft-reference clear is taken as a sign of memory shortage and flagged
				// on list 699.
				if(gcStatistic.isForcedSoftRefClear()) {
					eventBuilders[699].add(timeStampMicros, new GcTimeSeriesAnnotation(I18n._ts(I18n.TextType.XMSG, "Memory shortage")));
				}
			}
		}
		
		// Runs once after the last statistic, handing the filled builders to the inherited convert
		// step with the iterator's reporter so that progress is still reported during conversion.
		convert(it.getReporter());
	}



	/**
	 * Writes indexes 75 to 83 for the first class-unloading phase: class counts before and after,
	 * then the common tail of CPU time and duration scaled by 1000 and three page-fault counts.
	 * Called only from the dispatch loop with the statistic's timestamp.
	 */
	private void writeForGcEventClassunloadingPhase1(GcEventClassunloadingPhase1 event, long timeStampMicros) throws IOException {
		builders[75].add(timeStampMicros, event.getNrOfNonArrayClassesBefore());
		builders[76].add(timeStampMicros, event.getNrOfNonArrayClassesAfter());
		builders[77].add(timeStampMicros, event.getNrOfArrayClassesBefore());
		builders[78].add(timeStampMicros, event.getNrOfArrayClassesAfter());
		builders[79].add(timeStampMicros, event.getCpuTime() * 1000);
		builders[80].add(timeStampMicros, event.getDuration() * 1000);
		builders[81].add(timeStampMicros, event.getPageFaults());
		builders[82].add(timeStampMicros, event.getMajorPageFaults());
		builders[83].add(timeStampMicros, event.getMinorPageFaults());
	}

	/**
	 * Writes indexes 84 to 96 for the second class-unloading phase: metaspace and class-space used
	 * and committed bytes before and after, in that order, followed by the scaled CPU time and
	 * duration and the page-fault counts.
	 */
	private void writeForGcEventClassunloadingPhase2(GcEventClassunloadingPhase2 event, long timeStampMicros) throws IOException {
		builders[84].add(timeStampMicros, event.getMetaspaceUsedBefore());
		builders[85].add(timeStampMicros, event.getMetaspaceUsedAfter());
		builders[86].add(timeStampMicros, event.getMetaspaceCommittedBefore());
		builders[87].add(timeStampMicros, event.getMetaspaceCommittedAfter());
		builders[88].add(timeStampMicros, event.getClassSpaceUsedBefore());
		builders[89].add(timeStampMicros, event.getClassSpaceUsedAfter());
		builders[90].add(timeStampMicros, event.getClassSpaceCommittedBefore());
		builders[91].add(timeStampMicros, event.getClassSpaceCommittedAfter());
		builders[92].add(timeStampMicros, event.getCpuTime() * 1000);
		builders[93].add(timeStampMicros, event.getDuration() * 1000);
		builders[94].add(timeStampMicros, event.getPageFaults());
		builders[95].add(timeStampMicros, event.getMajorPageFaults());
		builders[96].add(timeStampMicros, event.getMinorPageFaults());
	}

	/**
	 * Writes indexes 97 to 105 for abortable precleaning: cards cleaned and three soft-reference
	 * preprocessing counts, then the common timing and page-fault tail. Precleaning below uses the
	 * same getters but has its own block 155 to 163.
	 */
	private void writeForGcEventCmsAbortablePrecleaning(GcEventCmsAbortablePrecleaning event, long timeStampMicros) throws IOException {
		builders[97].add(timeStampMicros, event.getNrOfCardsCleaned());
		builders[98].add(timeStampMicros, event.getSoftReferencesFoundInPreprocessing());
		builders[99].add(timeStampMicros, event.getDeadSoftReferencesFoundInPreprocessing());
		builders[100].add(timeStampMicros, event.getSoftReferencesResurrectedInPreprocessing());
		builders[101].add(timeStampMicros, event.getCpuTime() * 1000);
		builders[102].add(timeStampMicros, event.getDuration() * 1000);
		builders[103].add(timeStampMicros, event.getPageFaults());
		builders[104].add(timeStampMicros, event.getMajorPageFaults());
		builders[105].add(timeStampMicros, event.getMinorPageFaults());
	}

	/**
	 * Writes indexes 106 to 130 for CMS final marking. Every sub-phase comes as a duration and
	 * CPU-time pair, and each pair is scaled by 1000; the steal and overflow-refill counters are
	 * raw counts.
	 */
	private void writeForGcEventCmsFinalMarking(GcEventCmsFinalMarking event, long timeStampMicros) throws IOException {
		builders[106].add(timeStampMicros, event.getNrOfThreads());
		builders[107].add(timeStampMicros, event.getNrOfCardsCleaned());
		builders[108].add(timeStampMicros, event.getNrOfArrayClassesUnloaded());
		builders[109].add(timeStampMicros, event.getNrOfNonArrayClassesUnloaded());
		builders[110].add(timeStampMicros, event.getRemarkingDuration() * 1000);
		builders[111].add(timeStampMicros, event.getRemarkingCpuTime() * 1000);
		builders[112].add(timeStampMicros, event.getClassUnloadingDuration() * 1000);
		builders[113].add(timeStampMicros, event.getClassUnloadingCpuTime() * 1000);
		builders[114].add(timeStampMicros, event.getSymbolUnloadingDuration() * 1000);
		builders[115].add(timeStampMicros, event.getSymbolUnloadingCpuTime() * 1000);
		builders[116].add(timeStampMicros, event.getReferenceHandlingDuration() * 1000);
		builders[117].add(timeStampMicros, event.getReferenceHandlingCpuTime() * 1000);
		builders[118].add(timeStampMicros, event.getReferenceEqueueingDuration() * 1000);
		builders[119].add(timeStampMicros, event.getReferenceEqueueingCpuTime() * 1000);
		builders[120].add(timeStampMicros, event.getSuccessfulSteals());
		builders[121].add(timeStampMicros, event.getFailedSteals());
		builders[122].add(timeStampMicros, event.getSuccessfulOverflowRefills());
		builders[123].add(timeStampMicros, event.getSuccessfulOverflowRefillObjects());
		builders[124].add(timeStampMicros, event.getFailedOverflowRefills());
		builders[125].add(timeStampMicros, event.getFailedStealsWithYield());
		builders[126].add(timeStampMicros, event.getCpuTime() * 1000);
		builders[127].add(timeStampMicros, event.getDuration() * 1000);
		builders[128].add(timeStampMicros, event.getPageFaults());
		builders[129].add(timeStampMicros, event.getMajorPageFaults());
		builders[130].add(timeStampMicros, event.getMinorPageFaults());
	}

	/**
	 * Writes indexes 131 to 142 for CMS initial marking: thread count, old-generation used and
	 * committed bytes, perm used and committed, class counts, then the common tail.
	 */
	private void writeForGcEventCmsInitialMarking(GcEventCmsInitialMarking event, long timeStampMicros) throws IOException {
		builders[131].add(timeStampMicros, event.getNrOfThreads());
		builders[132].add(timeStampMicros, event.getBytesInOld());
		builders[133].add(timeStampMicros, event.getCommittedBytesInOld());
		builders[134].add(timeStampMicros, event.getPermUsed());
		builders[135].add(timeStampMicros, event.getPermCommitted());
		builders[136].add(timeStampMicros, event.getNrOfNonArrayClasses());
		builders[137].add(timeStampMicros, event.getNrOfArrayClasses());
		builders[138].add(timeStampMicros, event.getCpuTime() * 1000);
		builders[139].add(timeStampMicros, event.getDuration() * 1000);
		builders[140].add(timeStampMicros, event.getPageFaults());
		builders[141].add(timeStampMicros, event.getMajorPageFaults());
		builders[142].add(timeStampMicros, event.getMinorPageFaults());
	}

	/**
	 * Writes indexes 143 to 154 for CMS marking: work-stealing and overflow counters, the GC
	 * thread count, and the common tail.
	 */
	private void writeForGcEventCmsMarking(GcEventCmsMarking event, long timeStampMicros) throws IOException {
		builders[143].add(timeStampMicros, event.getSuccessfulSteals());
		builders[144].add(timeStampMicros, event.getFailedSteals());
		builders[145].add(timeStampMicros, event.getSuccessfulOverflowRefills());
		builders[146].add(timeStampMicros, event.getSuccessfulOverflowRefillObjects());
		builders[147].add(timeStampMicros, event.getFailedOverflowRefills());
		builders[148].add(timeStampMicros, event.getFailedStealsWithYield());
		builders[149].add(timeStampMicros, event.getNrOfGcThreads());
		builders[150].add(timeStampMicros, event.getCpuTime() * 1000);
		builders[151].add(timeStampMicros, event.getDuration() * 1000);
		builders[152].add(timeStampMicros, event.getPageFaults());
		builders[153].add(timeStampMicros, event.getMajorPageFaults());
		builders[154].add(timeStampMicros, event.getMinorPageFaults());
	}

	/**
	 * Writes indexes 155 to 163 for CMS precleaning, the same getters as abortable precleaning but
	 * a separate block, so the two phases never share a series.
	 */
	private void writeForGcEventCmsPrecleaning(GcEventCmsPrecleaning event, long timeStampMicros) throws IOException {
		builders[155].add(timeStampMicros, event.getNrOfCardsCleaned());
		builders[156].add(timeStampMicros, event.getSoftReferencesFoundInPreprocessing());
		builders[157].add(timeStampMicros, event.getDeadSoftReferencesFoundInPreprocessing());
		builders[158].add(timeStampMicros, event.getSoftReferencesResurrectedInPreprocessing());
		builders[159].add(timeStampMicros, event.getCpuTime() * 1000);
		builders[160].add(timeStampMicros, event.getDuration() * 1000);
		builders[161].add(timeStampMicros, event.getPageFaults());
		builders[162].add(timeStampMicros, event.getMajorPageFaults());
		builders[163].add(timeStampMicros, event.getMinorPageFaults());
	}

	/**
	 * Writes indexes 164 to 178 for CMS sweeping: allocated, freed and promoted bytes, the largest
	 * free block, non-coalescable block counts and sizes for old and perm, then the common tail.
	 */
	private void writeForGcEventCmsSweeping(GcEventCmsSweeping event, long timeStampMicros) throws IOException {
		builders[164].add(timeStampMicros, event.getBytesAllocatedInOld());
		builders[165].add(timeStampMicros, event.getBytesAllocatedInPerm());
		builders[166].add(timeStampMicros, event.getBytesFreedInOld());
		builders[167].add(timeStampMicros, event.getBytesFreedInPerm());
		builders[168].add(timeStampMicros, event.getBytesPromotedToOld());
		builders[169].add(timeStampMicros, event.getLargestContiguousBlockInOld());
		builders[170].add(timeStampMicros, event.getNrOfNonCoalesableBlocksInOld());
		builders[171].add(timeStampMicros, event.getSizeOfNonCoalesableBlocksInOld());
		builders[172].add(timeStampMicros, event.getNrOfNonCoalesableBlocksInPerm());
		builders[173].add(timeStampMicros, event.getSizeOfNonCoalesableBlocksInPerm());
		builders[174].add(timeStampMicros, event.getCpuTime() * 1000);
		builders[175].add(timeStampMicros, event.getDuration() * 1000);
		builders[176].add(timeStampMicros, event.getPageFaults());
		builders[177].add(timeStampMicros, event.getMajorPageFaults());
		builders[178].add(timeStampMicros, event.getMinorPageFaults());
	}

	/**
	 * Writes indexes 179 to 185 for G1 bitmap clearing: cleared bytes and yield count, then the
	 * common tail.
	 */
	private void writeForGcEventG1BitmapClearing(GcEventG1BitmapClearing event, long timeStampMicros) throws IOException {
		builders[179].add(timeStampMicros, event.getClearedBitmapBytes());
		builders[180].add(timeStampMicros, event.getYieldCount());
		builders[181].add(timeStampMicros, event.getCpuTime() * 1000);
		builders[182].add(timeStampMicros, event.getDuration() * 1000);
		builders[183].add(timeStampMicros, event.getPageFaults());
		builders[184].add(timeStampMicros, event.getMajorPageFaults());
		builders[185].add(timeStampMicros, event.getMinorPageFaults());
	}

	/**
	 * Writes indexes 186 to 195 for G1 cleanup. The empty-regions-reclaim writer below reads the
	 * same getters into its own block 196 to 205.
	 */
	private void writeForGcEventG1Cleanup(GcEventG1Cleanup event, long timeStampMicros) throws IOException {
		builders[186].add(timeStampMicros, event.getNrOfGcThreads());
		builders[187].add(timeStampMicros, event.getBytesInNonPermBefore());
		builders[188].add(timeStampMicros, event.getLiveBytesInNonPerm());
		builders[189].add(timeStampMicros, event.getGarbageRegionCount());
		builders[190].add(timeStampMicros, event.getBytesInGarbageRegions());
		builders[191].add(timeStampMicros, event.getCpuTime() * 1000);
		builders[192].add(timeStampMicros, event.getDuration() * 1000);
		builders[193].add(timeStampMicros, event.getPageFaults());
		builders[194].add(timeStampMicros, event.getMajorPageFaults());
		builders[195].add(timeStampMicros, event.getMinorPageFaults());		
	}

	/**
	 * Writes indexes 196 to 205 for the empty-regions-reclaim event, mirroring the cleanup layout
	 * field for field.
	 */
	private void writeForGcEventG1EmptyRegionsReclaim(GcEventG1EmptyRegionsReclaim event, long timeStampMicros) throws IOException {
		builders[196].add(timeStampMicros, event.getNrOfGcThreads());
		builders[197].add(timeStampMicros, event.getBytesInNonPermBefore());
		builders[198].add(timeStampMicros, event.getLiveBytesInNonPerm());
		builders[199].add(timeStampMicros, event.getGarbageRegionCount());
		builders[200].add(timeStampMicros, event.getBytesInGarbageRegions());
		builders[201].add(timeStampMicros, event.getCpuTime() * 1000);
		builders[202].add(timeStampMicros, event.getDuration() * 1000);
		builders[203].add(timeStampMicros, event.getPageFaults());
		builders[204].add(timeStampMicros, event.getMajorPageFaults());
		builders[205].add(timeStampMicros, event.getMinorPageFaults());


	}

	/**
	 * Writes indexes 206 to 212 for G1 concurrent cleanup: regions to clean and bytes freed in
	 * non-perm, then the common tail.
	 */
	private void writeForGcEventG1ConcurrentCleanup(GcEventG1ConcurrentCleanup event, long timeStampMicros) throws IOException {
		builders[206].add(timeStampMicros, event.getRegionsToBeCleanedCount());
		builders[207].add(timeStampMicros, event.getBytesFreedInNonPerm());
		builders[208].add(timeStampMicros, event.getCpuTime() * 1000);
		builders[209].add(timeStampMicros, event.getDuration() * 1000);
		builders[210].add(timeStampMicros, event.getPageFaults());
		builders[211].add(timeStampMicros, event.getMajorPageFaults());
		builders[212].add(timeStampMicros, event.getMinorPageFaults());
	}

	/**
	 * Writes indexes 213 to 218 for G1 counting: the iteration count and the common tail.
	 */
	private void writeForGcEventG1Counting(GcEventG1Counting event, long timeStampMicros) throws IOException {
		builders[213].add(timeStampMicros, event.getNrOfIterations());
		builders[214].add(timeStampMicros, event.getCpuTime() * 1000);
		builders[215].add(timeStampMicros, event.getDuration() * 1000);
		builders[216].add(timeStampMicros, event.getPageFaults());
		builders[217].add(timeStampMicros, event.getMajorPageFaults());
		builders[218].add(timeStampMicros, event.getMinorPageFaults());
	}

	/**
	 * Writes indexes 219 to 236 for G1 final marking. Like CMS final marking it records duration
	 * and CPU-time pairs scaled by 1000, but it has no class-unloading pair and adds bytes scanned
	 * and object references reached.
	 */
	private void writeForGcEventG1FinalMarking(GcEventG1FinalMarking event, long timeStampMicros) throws IOException {
		builders[219].add(timeStampMicros, event.getNrOfThreads());
		builders[220].add(timeStampMicros, event.getRemarkingDuration() * 1000);
		builders[221].add(timeStampMicros, event.getRemarkingCpuTime() * 1000);
		builders[222].add(timeStampMicros, event.getSymbolUnloadingDuration() * 1000);
		builders[223].add(timeStampMicros, event.getSymbolUnloadingCpuTime() * 1000);
		builders[224].add(timeStampMicros, event.getReferenceHandlingDuration() * 1000);
		builders[225].add(timeStampMicros, event.getReferenceHandlingCpuTime() * 1000);
		builders[226].add(timeStampMicros, event.getReferenceEqueueingDuration() * 1000);
		builders[227].add(timeStampMicros, event.getReferenceEqueueingCpuTime() * 1000);
		builders[228].add(timeStampMicros, event.getSuccessfulSteals());
		builders[229].add(timeStampMicros, event.getFailedSteals());
		builders[230].add(timeStampMicros, event.getNrOfBytesScanned());
		builders[231].add(timeStampMicros, event.getNrOfObjectReferencesReached());
		builders[232].add(timeStampMicros, event.getCpuTime() * 1000);
		builders[233].add(timeStampMicros, event.getDuration() * 1000);
		builders[234].add(timeStampMicros, event.getPageFaults());
		builders[235].add(timeStampMicros, event.getMajorPageFaults());
		builders[236].add(timeStampMicros, event.getMinorPageFaults());
	}

	/**
	 * Writes indexes 237 to 244 for G1 initial marking: thread count, non-perm used and committed
	 * bytes after the pause, then the common tail.
	 */
	private void writeForGcEventG1InitialMarking(GcEventG1InitialMarking event, long timeStampMicros) throws IOException {
		builders[237].add(timeStampMicros, event.getNrOfThreads());
		builders[238].add(timeStampMicros, event.getBytesInNonPermAfter());
		builders[239].add(timeStampMicros, event.getCommittedBytesInNonPermAfter());
		builders[240].add(timeStampMicros, event.getCpuTime() * 1000);
		builders[241].add(timeStampMicros, event.getDuration() * 1000);
		builders[242].add(timeStampMicros, event.getPageFaults());
		builders[243].add(timeStampMicros, event.getMajorPageFaults());
		builders[244].add(timeStampMicros, event.getMinorPageFaults());
	}

	/**
	 * Writes indexes 245 to 252 for G1 marking: thread count, successful and failed steals, then
	 * the common tail.
	 */
	private void writeForGcEventG1Marking(GcEventG1Marking event, long timeStampMicros) throws IOException {
		builders[245].add(timeStampMicros, event.getNrOfThreads());
		builders[246].add(timeStampMicros, event.getSuccessfulSteals());
		builders[247].add(timeStampMicros, event.getFailedSteals());
		builders[248].add(timeStampMicros, event.getCpuTime() * 1000);
		builders[249].add(timeStampMicros, event.getDuration() * 1000);
		builders[250].add(timeStampMicros, event.getPageFaults());
		builders[251].add(timeStampMicros, event.getMajorPageFaults());
		builders[252].add(timeStampMicros, event.getMinorPageFaults());
	}

	/**
	 * Writes indexes 253 to 259 for G1 root scanning: thread count, scanned root regions, then the
	 * common tail.
	 */
	private void writeForGcEventG1RootScanning(GcEventG1RootScanning event, long timeStampMicros) throws IOException {
		builders[253].add(timeStampMicros, event.getNrOfThreads());
		builders[254].add(timeStampMicros, event.getScannedRootRegions());
		builders[255].add(timeStampMicros, event.getCpuTime() * 1000);
		builders[256].add(timeStampMicros, event.getDuration() * 1000);
		builders[257].add(timeStampMicros, event.getPageFaults());
		builders[258].add(timeStampMicros, event.getMajorPageFaults());
		builders[259].add(timeStampMicros, event.getMinorPageFaults());
	}
	
	/**
	 * Writes indexes 260 to 303 for a G1 incremental collection. Every getter whose name holds
	 * Duration or Time is scaled by 1000, including the predicted base, young and pause times;
	 * region lengths, card counts and PLAB sizes are raw. The space before/after block is written
	 * without any skipped or concurrent check.
	 */
	private void writeForGcEventG1IncrementalGc(GcEventG1IncrementalGc event, long timeStampMicros) throws IOException {
		builders[260].add(timeStampMicros, event.getNrOfThreads());
		builders[261].add(timeStampMicros, event.getReferenceHandlingDuration() * 1000);
		builders[262].add(timeStampMicros, event.getSuccessfulSteals());
		builders[263].add(timeStampMicros, event.getFailedSteals());
		builders[264].add(timeStampMicros, event.getFailedStealsWithYield());
		builders[265].add(timeStampMicros, event.getYoungPLABSize());
		builders[266].add(timeStampMicros, event.getOldPLABSize());
		builders[267].add(timeStampMicros, event.getConcurrentMarkingRootScanWaitDuration() * 1000);
		builders[268].add(timeStampMicros, event.getParallelRootScanningDuration() * 1000);
		builders[269].add(timeStampMicros, event.getParallelSnapshotAtTheBeginningFilteringDuration() * 1000);
		builders[270].add(timeStampMicros, event.getParallelRememberedSetUpdatingDuration() * 1000);
		builders[271].add(timeStampMicros, event.getBuffersProcessedDuringParallelRememberedSetUpdating());
		builders[272].add(timeStampMicros, event.getParallelRememberedSetScanningDuration() * 1000);
		builders[273].add(timeStampMicros, event.getParallelObjectCopyingDuration() * 1000);
		builders[274].add(timeStampMicros, event.getCardTableClearingDuration() * 1000);
		builders[275].add(timeStampMicros, event.getCollectionSetChoosingDuration() * 1000);
		builders[276].add(timeStampMicros, event.getCollectionSetFreeingDuration() * 1000);
		builders[277].add(timeStampMicros, event.getReferenceEnqueueingDuration() * 1000);
		builders[278].add(timeStampMicros, event.getPendingCards());
		builders[279].add(timeStampMicros, event.getPredictedBaseTime() * 1000);
		builders[280].add(timeStampMicros, event.getEdenRegionLength());
		builders[281].add(timeStampMicros, event.getSurvivorRegionLength());
		builders[282].add(timeStampMicros, event.getPredictedYoungTime() * 1000);
		builders[283].add(timeStampMicros, event.getOldRegionLengthMin());
		builders[284].add(timeStampMicros, event.getOldRegionLengthMax());
		builders[285].add(timeStampMicros, event.getExpensiveRegionLength());
		builders[286].add(timeStampMicros, event.getOldRegionLength());
		builders[287].add(timeStampMicros, event.getPredictedPauseTime() * 1000);
		builders[288].add(timeStampMicros, event.getNrOfHumongousReclaimed());
		builders[289].add(timeStampMicros, event.getBytesInEdenAfter());
		builders[290].add(timeStampMicros, event.getBytesInEdenBefore());
		builders[291].add(timeStampMicros, event.getBytesInFromAfter());
		builders[292].add(timeStampMicros, event.getBytesInFromBefore());
		builders[293].add(timeStampMicros, event.getBytesInOldAfter());
		builders[294].add(timeStampMicros, event.getBytesInOldBefore());
		builders[295].add(timeStampMicros, event.getBytesInPermAfter());
		builders[296].add(timeStampMicros, event.getBytesInPermBefore());
		builders[297].add(timeStampMicros, event.getBytesInToAfter());
		builders[298].add(timeStampMicros, event.getBytesInToBefore());
		builders[299].add(timeStampMicros, event.getCpuTime() * 1000);
		builders[300].add(timeStampMicros, event.getDuration() * 1000);
		builders[301].add(timeStampMicros, event.getPageFaults());
		builders[302].add(timeStampMicros, event.getMajorPageFaults());
		builders[303].add(timeStampMicros, event.getMinorPageFaults());
	}

	/**
	 * Writes indexes 304 to 331 for the G1 mark-sweep event: dead-space limits and usage, unloaded
	 * classes, four phase duration/CPU pairs scaled by 1000, space bytes after and before, then
	 * the common tail.
	 */
	private void writeForGcEventG1MarkSweepGc(GcEventG1MarkSweepGc event, long timeStampMicros) throws IOException {
		builders[304].add(timeStampMicros, event.getAllowedNonPermDeadSpace());
		builders[305].add(timeStampMicros, event.getAllowedPermDeadSpace());
		builders[306].add(timeStampMicros, event.getNrOfUnloadedClasses());
		builders[307].add(timeStampMicros, event.getUsedNonPermDeadSpace());
		builders[308].add(timeStampMicros, event.getUsedPermDeadSpace());
		builders[309].add(timeStampMicros, event.getPhase1Duration() * 1000);
		builders[310].add(timeStampMicros, event.getPhase1CpuTime() * 1000);
		builders[311].add(timeStampMicros, event.getPhase2Duration() * 1000);
		builders[312].add(timeStampMicros, event.getPhase2CpuTime() * 1000);
		builders[313].add(timeStampMicros, event.getPhase3Duration() * 1000);
		builders[314].add(timeStampMicros, event.getPhase3CpuTime() * 1000);
		builders[315].add(timeStampMicros, event.getPhase4Duration() * 1000);
		builders[316].add(timeStampMicros, event.getPhase4CpuTime() * 1000);
		builders[317].add(timeStampMicros, event.getBytesInEdenAfter());
		builders[318].add(timeStampMicros, event.getBytesInEdenBefore());
		builders[319].add(timeStampMicros, event.getBytesInFromAfter());
		builders[320].add(timeStampMicros, event.getBytesInFromBefore());
		builders[321].add(timeStampMicros, event.getBytesInOldAfter());
		builders[322].add(timeStampMicros, event.getBytesInOldBefore());
		builders[323].add(timeStampMicros, event.getBytesInPermAfter());
		builders[324].add(timeStampMicros, event.getBytesInPermBefore());
		builders[325].add(timeStampMicros, event.getBytesInToAfter());
		builders[326].add(timeStampMicros, event.getBytesInToBefore());
		builders[327].add(timeStampMicros, event.getCpuTime() * 1000);
		builders[328].add(timeStampMicros, event.getDuration() * 1000);
		builders[329].add(timeStampMicros, event.getPageFaults());
		builders[330].add(timeStampMicros, event.getMajorPageFaults());
		builders[331].add(timeStampMicros, event.getMinorPageFaults());
	}


	/**
	 * Writes indexes 332 to 355 for the G1 parallel full GC: thread count, four scaled phase
	 * pairs, space bytes after and before, then the common tail.
	 */
	private void writeForGcEventG1ParallelFullGc (GcEventG1ParallelFullGc event, long timeStampMicros) throws IOException {
		builders[332].add(timeStampMicros, event.getNrOfThreads());
		builders[333].add(timeStampMicros, event.getPhase1Duration() * 1000);
		builders[334].add(timeStampMicros, event.getPhase1CpuTime() * 1000);
		builders[335].add(timeStampMicros, event.getPhase2Duration() * 1000);
		builders[336].add(timeStampMicros, event.getPhase2CpuTime() * 1000);
		builders[337].add(timeStampMicros, event.getPhase3Duration() * 1000);
		builders[338].add(timeStampMicros, event.getPhase3CpuTime() * 1000);
		builders[339].add(timeStampMicros, event.getPhase4Duration() * 1000);
		builders[340].add(timeStampMicros, event.getPhase4CpuTime() * 1000);
		builders[341].add(timeStampMicros, event.getBytesInEdenAfter());
		builders[342].add(timeStampMicros, event.getBytesInEdenBefore());
		builders[343].add(timeStampMicros, event.getBytesInFromAfter());
		builders[344].add(timeStampMicros, event.getBytesInFromBefore());
		builders[345].add(timeStampMicros, event.getBytesInOldAfter());
		builders[346].add(timeStampMicros, event.getBytesInOldBefore());
		builders[347].add(timeStampMicros, event.getBytesInPermAfter());
		builders[348].add(timeStampMicros, event.getBytesInPermBefore());
		builders[349].add(timeStampMicros, event.getBytesInToAfter());
		builders[350].add(timeStampMicros, event.getBytesInToBefore());
		builders[351].add(timeStampMicros, event.getCpuTime() * 1000);
		builders[352].add(timeStampMicros, event.getDuration() * 1000);
		builders[353].add(timeStampMicros, event.getPageFaults());
		builders[354].add(timeStampMicros, event.getMajorPageFaults());
		builders[355].add(timeStampMicros, event.getMinorPageFaults());
	}
	
	
	/**
	 * Writes indexes 356 to 383 for the Parallel collector's mark-sweep, with the same field
	 * layout as the G1 mark-sweep block.
	 */
	private void writeForGcEventParallelGcMarkSweep(GcEventParallelGcMarkSweep event, long timeStampMicros) throws IOException {
		builders[356].add(timeStampMicros, event.getAllowedNonPermDeadSpace());
		builders[357].add(timeStampMicros, event.getAllowedPermDeadSpace());
		builders[358].add(timeStampMicros, event.getNrOfUnloadedClasses());
		builders[359].add(timeStampMicros, event.getUsedNonPermDeadSpace());
		builders[360].add(timeStampMicros, event.getUsedPermDeadSpace());
		builders[361].add(timeStampMicros, event.getPhase1Duration() * 1000);
		builders[362].add(timeStampMicros, event.getPhase1CpuTime() * 1000);
		builders[363].add(timeStampMicros, event.getPhase2Duration() * 1000);
		builders[364].add(timeStampMicros, event.getPhase2CpuTime() * 1000);
		builders[365].add(timeStampMicros, event.getPhase3Duration() * 1000);
		builders[366].add(timeStampMicros, event.getPhase3CpuTime() * 1000);
		builders[367].add(timeStampMicros, event.getPhase4Duration() * 1000);
		builders[368].add(timeStampMicros, event.getPhase4CpuTime() * 1000);
		builders[369].add(timeStampMicros, event.getBytesInEdenAfter());
		builders[370].add(timeStampMicros, event.getBytesInEdenBefore());
		builders[371].add(timeStampMicros, event.getBytesInFromAfter());
		builders[372].add(timeStampMicros, event.getBytesInFromBefore());
		builders[373].add(timeStampMicros, event.getBytesInOldAfter());
		builders[374].add(timeStampMicros, event.getBytesInOldBefore());
		builders[375].add(timeStampMicros, event.getBytesInPermAfter());
		builders[376].add(timeStampMicros, event.getBytesInPermBefore());
		builders[377].add(timeStampMicros, event.getBytesInToAfter());
		builders[378].add(timeStampMicros, event.getBytesInToBefore());
		builders[379].add(timeStampMicros, event.getCpuTime() * 1000);
		builders[380].add(timeStampMicros, event.getDuration() * 1000);
		builders[381].add(timeStampMicros, event.getPageFaults());
		builders[382].add(timeStampMicros, event.getMajorPageFaults());
		builders[383].add(timeStampMicros, event.getMinorPageFaults());
	}
	
	
	/**
	 * Writes indexes 384 to 415 for parallel compaction: steal counters, dead-space fields, four
	 * scaled phase pairs, the compact thread count, space bytes and the common tail.
	 */
	private void writeForGcEventParallelGcParallelCompact(GcEventParallelGcParallelCompact event, long timeStampMicros) throws IOException {
		builders[384].add(timeStampMicros, event.getSuccessfulSteals());
		builders[385].add(timeStampMicros, event.getFailedSteals());
		builders[386].add(timeStampMicros, event.getFailedStealsWithYield());
		builders[387].add(timeStampMicros, event.getAllowedNonPermDeadSpace());
		builders[388].add(timeStampMicros, event.getAllowedPermDeadSpace());
		builders[389].add(timeStampMicros, event.getNrOfUnloadedClasses());
		builders[390].add(timeStampMicros, event.getUsedNonPermDeadSpace());
		builders[391].add(timeStampMicros, event.getUsedPermDeadSpace());
		builders[392].add(timeStampMicros, event.getPhase1Duration() * 1000);
		builders[393].add(timeStampMicros, event.getPhase1CpuTime() * 1000);
		builders[394].add(timeStampMicros, event.getPhase2Duration() * 1000);
		builders[395].add(timeStampMicros, event.getPhase2CpuTime() * 1000);
		builders[396].add(timeStampMicros, event.getPhase3Duration() * 1000);
		builders[397].add(timeStampMicros, event.getPhase3CpuTime() * 1000);
		builders[398].add(timeStampMicros, event.getPhase4Duration() * 1000);
		builders[399].add(timeStampMicros, event.getPhase4CpuTime() * 1000);
		builders[400].add(timeStampMicros, event.getNrOfParallelCompactThreads());
		builders[401].add(timeStampMicros, event.getBytesInEdenAfter());
		builders[402].add(timeStampMicros, event.getBytesInEdenBefore());
		builders[403].add(timeStampMicros, event.getBytesInFromAfter());
		builders[404].add(timeStampMicros, event.getBytesInFromBefore());
		builders[405].add(timeStampMicros, event.getBytesInOldAfter());
		builders[406].add(timeStampMicros, event.getBytesInOldBefore());
		builders[407].add(timeStampMicros, event.getBytesInPermAfter());
		builders[408].add(timeStampMicros, event.getBytesInPermBefore());
		builders[409].add(timeStampMicros, event.getBytesInToAfter());
		builders[410].add(timeStampMicros, event.getBytesInToBefore());
		builders[411].add(timeStampMicros, event.getCpuTime() * 1000);
		builders[412].add(timeStampMicros, event.getDuration() * 1000);
		builders[413].add(timeStampMicros, event.getPageFaults());
		builders[414].add(timeStampMicros, event.getMajorPageFaults());
		builders[415].add(timeStampMicros, event.getMinorPageFaults());
	}
	
	
	/**
	 * Writes indexes 416 to 434 for a parallel scavenge: steal counters, PLAB size, space bytes
	 * after and before, then the common tail.
	 */
	private void writeForGcEventParallelGcScavenge(GcEventParallelGcScavenge event, long timeStampMicros) throws IOException {
		builders[416].add(timeStampMicros, event.getSuccessfulSteals());
		builders[417].add(timeStampMicros, event.getFailedSteals());
		builders[418].add(timeStampMicros, event.getFailedStealsWithYield());
		builders[419].add(timeStampMicros, event.getPLABSize());
		builders[420].add(timeStampMicros, event.getBytesInEdenAfter());
		builders[421].add(timeStampMicros, event.getBytesInEdenBefore());
		builders[422].add(timeStampMicros, event.getBytesInFromAfter());
		builders[423].add(timeStampMicros, event.getBytesInFromBefore());
		builders[424].add(timeStampMicros, event.getBytesInOldAfter());
		builders[425].add(timeStampMicros, event.getBytesInOldBefore());
		builders[426].add(timeStampMicros, event.getBytesInPermAfter());
		builders[427].add(timeStampMicros, event.getBytesInPermBefore());
		builders[428].add(timeStampMicros, event.getBytesInToAfter());
		builders[429].add(timeStampMicros, event.getBytesInToBefore());
		builders[430].add(timeStampMicros, event.getCpuTime() * 1000);
		builders[431].add(timeStampMicros, event.getDuration() * 1000);
		builders[432].add(timeStampMicros, event.getPageFaults());
		builders[433].add(timeStampMicros, event.getMajorPageFaults());
		builders[434].add(timeStampMicros, event.getMinorPageFaults());
	}
	
	
	/**
	 * Writes indexes 435 to 458 for a ParNew collection: steal and overflow counters, largest old
	 * block, PLAB size, thread count, space bytes and the common tail.
	 */
	private void writeForGcEventParallelNewGc(GcEventParallelNewGc event, long timeStampMicros) throws IOException {
		builders[435].add(timeStampMicros, event.getSuccessfulSteals());
		builders[436].add(timeStampMicros, event.getFailedSteals());
		builders[437].add(timeStampMicros, event.getSuccessfulOverflowRefills());
		builders[438].add(timeStampMicros, event.getSuccessfulOverflowRefillObjects());
		builders[439].add(timeStampMicros, event.getFailedOverflowRefills());
		builders[440].add(timeStampMicros, event.getFailedStealsWithYield());
		builders[441].add(timeStampMicros, event.getLargestContiguousBlockInOld());
		builders[442].add(timeStampMicros, event.getPLABSize());
		builders[443].add(timeStampMicros, event.getNrOfParallelGcThreads());
		builders[444].add(timeStampMicros, event.getBytesInEdenAfter());
		builders[445].add(timeStampMicros, event.getBytesInEdenBefore());
		builders[446].add(timeStampMicros, event.getBytesInFromAfter());
		builders[447].add(timeStampMicros, event.getBytesInFromBefore());
		builders[448].add(timeStampMicros, event.getBytesInOldAfter());
		builders[449].add(timeStampMicros, event.getBytesInOldBefore());
		builders[450].add(timeStampMicros, event.getBytesInPermAfter());
		builders[451].add(timeStampMicros, event.getBytesInPermBefore());
		builders[452].add(timeStampMicros, event.getBytesInToAfter());
		builders[453].add(timeStampMicros, event.getBytesInToBefore());
		builders[454].add(timeStampMicros, event.getCpuTime() * 1000);
		builders[455].add(timeStampMicros, event.getDuration() * 1000);
		builders[456].add(timeStampMicros, event.getPageFaults());
		builders[457].add(timeStampMicros, event.getMajorPageFaults());
		builders[458].add(timeStampMicros, event.getMinorPageFaults());
	}
	
	
	/**
	 * Writes indexes 459 to 474 for a serial young collection: largest old block, space bytes
	 * after and before, then the common tail.
	 */
	private void writeForGcEventSerialNewGc(GcEventSerialNewGc event, long timeStampMicros) throws IOException {
		builders[459].add(timeStampMicros, event.getLargestContiguousBlockInOld());
		builders[460].add(timeStampMicros, event.getBytesInEdenAfter());
		builders[461].add(timeStampMicros, event.getBytesInEdenBefore());
		builders[462].add(timeStampMicros, event.getBytesInFromAfter());
		builders[463].add(timeStampMicros, event.getBytesInFromBefore());
		builders[464].add(timeStampMicros, event.getBytesInOldAfter());
		builders[465].add(timeStampMicros, event.getBytesInOldBefore());
		builders[466].add(timeStampMicros, event.getBytesInPermAfter());
		builders[467].add(timeStampMicros, event.getBytesInPermBefore());
		builders[468].add(timeStampMicros, event.getBytesInToAfter());
		builders[469].add(timeStampMicros, event.getBytesInToBefore());
		builders[470].add(timeStampMicros, event.getCpuTime() * 1000);
		builders[471].add(timeStampMicros, event.getDuration() * 1000);
		builders[472].add(timeStampMicros, event.getPageFaults());
		builders[473].add(timeStampMicros, event.getMajorPageFaults());
		builders[474].add(timeStampMicros, event.getMinorPageFaults());
	}
	
	
	/**
	 * Writes indexes 475 to 503 for a tenured collection, the mark-sweep layout with the largest
	 * contiguous old block added in front.
	 */
	private void writeForGcEventTenuredGc(GcEventTenuredGc event, long timeStampMicros) throws IOException {
		builders[475].add(timeStampMicros, event.getLargestContiguousBlockInOld());
		builders[476].add(timeStampMicros, event.getAllowedNonPermDeadSpace());
		builders[477].add(timeStampMicros, event.getAllowedPermDeadSpace());
		builders[478].add(timeStampMicros, event.getNrOfUnloadedClasses());
		builders[479].add(timeStampMicros, event.getUsedNonPermDeadSpace());
		builders[480].add(timeStampMicros, event.getUsedPermDeadSpace());
		builders[481].add(timeStampMicros, event.getPhase1Duration() * 1000);
		builders[482].add(timeStampMicros, event.getPhase1CpuTime() * 1000);
		builders[483].add(timeStampMicros, event.getPhase2Duration() * 1000);
		builders[484].add(timeStampMicros, event.getPhase2CpuTime() * 1000);
		builders[485].add(timeStampMicros, event.getPhase3Duration() * 1000);
		builders[486].add(timeStampMicros, event.getPhase3CpuTime() * 1000);
		builders[487].add(timeStampMicros, event.getPhase4Duration() * 1000);
		builders[488].add(timeStampMicros, event.getPhase4CpuTime() * 1000);
		builders[489].add(timeStampMicros, event.getBytesInEdenAfter());
		builders[490].add(timeStampMicros, event.getBytesInEdenBefore());
		builders[491].add(timeStampMicros, event.getBytesInFromAfter());
		builders[492].add(timeStampMicros, event.getBytesInFromBefore());
		builders[493].add(timeStampMicros, event.getBytesInOldAfter());
		builders[494].add(timeStampMicros, event.getBytesInOldBefore());
		builders[495].add(timeStampMicros, event.getBytesInPermAfter());
		builders[496].add(timeStampMicros, event.getBytesInPermBefore());
		builders[497].add(timeStampMicros, event.getBytesInToAfter());
		builders[498].add(timeStampMicros, event.getBytesInToBefore());
		builders[499].add(timeStampMicros, event.getCpuTime() * 1000);
		builders[500].add(timeStampMicros, event.getDuration() * 1000);
		builders[501].add(timeStampMicros, event.getPageFaults());
		builders[502].add(timeStampMicros, event.getMajorPageFaults());
		builders[503].add(timeStampMicros, event.getMinorPageFaults());
	}
	
	
	/**
	 * Writes indexes 504 to 550 for all-generation reference handling. The reference-handling
	 * writers for old, young and partial below read the same 47 getters in the same order, so each
	 * block is 47 indexes wide and offsets match across them.
	 */
	private void writeForGcEventAllGenRefHandling(GcEventAllGenRefHandling event, long timeStampMicros) throws IOException {
		builders[504].add(timeStampMicros, event.getSoftReferencesFoundInPreprocessing());
		builders[505].add(timeStampMicros, event.getDeadSoftReferencesFoundInPreprocessing());
		builders[506].add(timeStampMicros, event.getSoftReferencesResurrectedInPreprocessing());
		builders[507].add(timeStampMicros, event.getFinalReferencesEnqueued());
		builders[508].add(timeStampMicros, event.getFinalReferencesFound());
		builders[509].add(timeStampMicros, event.getPhantomReferencesEnqueued());
		builders[510].add(timeStampMicros, event.getPhantomReferencesFound());
		builders[511].add(timeStampMicros, event.getSoftReferencesCleared());
		builders[512].add(timeStampMicros, event.getSoftReferencesEnqueued());
		builders[513].add(timeStampMicros, event.getSoftReferencesFound());
		builders[514].add(timeStampMicros, event.getSoftReferencesNotCleared());
		// The soft-reference last-used time is scaled by 1000 like the durations.
		builders[515].add(timeStampMicros, event.getSoftReferenceMaxLastUsedTime() * 1000);
		builders[516].add(timeStampMicros, event.getWeakReferencesCleared());
		builders[517].add(timeStampMicros, event.getWeakReferencesEnqueued());
		builders[518].add(timeStampMicros, event.getWeakReferencesFound());
		builders[519].add(timeStampMicros, event.getSoftReferencesFoundInSoftReferenceHandling());
		builders[520].add(timeStampMicros, event.getWeakReferencesFoundInSoftReferenceHandling());
		builders[521].add(timeStampMicros, event.getFinalReferencesFoundInSoftReferenceHandling());
		builders[522].add(timeStampMicros, event.getPhantomReferencesFoundInSoftReferenceHandling());
		builders[523].add(timeStampMicros, event.getSoftReferencesFoundInPhantomReferenceHandling());
		builders[524].add(timeStampMicros, event.getWeakReferencesFoundInPhantomReferenceHandling());
		builders[525].add(timeStampMicros, event.getFinalReferencesFoundInPhantomReferenceHandling());
		builders[526].add(timeStampMicros, event.getPhantomReferencesFoundInPhantomReferenceHandling());
		builders[527].add(timeStampMicros, event.getSoftReferencesFoundInFinalReferenceHandling());
		builders[528].add(timeStampMicros, event.getWeakReferencesFoundInFinalReferenceHandling());
		builders[529].add(timeStampMicros, event.getFinalReferencesFoundInFinalReferenceHandling());
		builders[530].add(timeStampMicros, event.getPhantomReferencesFoundInFinalReferenceHandling());
		builders[531].add(timeStampMicros, event.getSoftReferenceHandlingDuration() * 1000);
		builders[532].add(timeStampMicros, event.getSoftReferenceHandlingCpuTime() * 1000);
		builders[533].add(timeStampMicros, event.getWeakReferenceHandlingDuration() * 1000);
		builders[534].add(timeStampMicros, event.getWeakReferenceHandlingCpuTime() * 1000);
		builders[535].add(timeStampMicros, event.getFinalReferenceHandlingDuration() * 1000);
		builders[536].add(timeStampMicros, event.getFinalReferenceHandlingCpuTime() * 1000);
		builders[537].add(timeStampMicros, event.getPhantomReferenceHandlingDuration() * 1000);
		builders[538].add(timeStampMicros, event.getPhantomReferenceHandlingCpuTime() * 1000);
		builders[539].add(timeStampMicros, event.getJNIWeakReferenceHandlingDuration() * 1000);
		builders[540].add(timeStampMicros, event.getJNIWeakReferenceHandlingCpuTime() * 1000);
		builders[541].add(timeStampMicros, event.getSoftReferencesResurrectedByPolicy());
		builders[542].add(timeStampMicros, event.getJNIWeakRefsAlive());
		builders[543].add(timeStampMicros, event.getJNIWeakRefsDeads());
		builders[544].add(timeStampMicros, event.getTransitionToSingleThreadingDuration() * 1000);
		builders[545].add(timeStampMicros, event.getTransitionToSingleThreadingCpuTime() * 1000);
		builders[546].add(timeStampMicros, event.getCpuTime() * 1000);
		builders[547].add(timeStampMicros, event.getDuration() * 1000);
		builders[548].add(timeStampMicros, event.getPageFaults());
		builders[549].add(timeStampMicros, event.getMajorPageFaults());
		builders[550].add(timeStampMicros, event.getMinorPageFaults());
	}
	
	
	/**
	 * Old-generation reference handling, indexes 551 to 597, same order as the all-generation
	 * block.
	 */
	private void writeForGcEventOldGenRefHandling(GcEventOldGenRefHandling event, long timeStampMicros) throws IOException {
		builders[551].add(timeStampMicros, event.getSoftReferencesFoundInPreprocessing());
		builders[552].add(timeStampMicros, event.getDeadSoftReferencesFoundInPreprocessing());
		builders[553].add(timeStampMicros, event.getSoftReferencesResurrectedInPreprocessing());
		builders[554].add(timeStampMicros, event.getFinalReferencesEnqueued());
		builders[555].add(timeStampMicros, event.getFinalReferencesFound());
		builders[556].add(timeStampMicros, event.getPhantomReferencesEnqueued());
		builders[557].add(timeStampMicros, event.getPhantomReferencesFound());
		builders[558].add(timeStampMicros, event.getSoftReferencesCleared());
		builders[559].add(timeStampMicros, event.getSoftReferencesEnqueued());
		builders[560].add(timeStampMicros, event.getSoftReferencesFound());
		builders[561].add(timeStampMicros, event.getSoftReferencesNotCleared());
		builders[562].add(timeStampMicros, event.getSoftReferenceMaxLastUsedTime() * 1000);
		builders[563].add(timeStampMicros, event.getWeakReferencesCleared());
		builders[564].add(timeStampMicros, event.getWeakReferencesEnqueued());
		builders[565].add(timeStampMicros, event.getWeakReferencesFound());
		builders[566].add(timeStampMicros, event.getSoftReferencesFoundInSoftReferenceHandling());
		builders[567].add(timeStampMicros, event.getWeakReferencesFoundInSoftReferenceHandling());
		builders[568].add(timeStampMicros, event.getFinalReferencesFoundInSoftReferenceHandling());
		builders[569].add(timeStampMicros, event.getPhantomReferencesFoundInSoftReferenceHandling());
		builders[570].add(timeStampMicros, event.getSoftReferencesFoundInPhantomReferenceHandling());
		builders[571].add(timeStampMicros, event.getWeakReferencesFoundInPhantomReferenceHandling());
		builders[572].add(timeStampMicros, event.getFinalReferencesFoundInPhantomReferenceHandling());
		builders[573].add(timeStampMicros, event.getPhantomReferencesFoundInPhantomReferenceHandling());
		builders[574].add(timeStampMicros, event.getSoftReferencesFoundInFinalReferenceHandling());
		builders[575].add(timeStampMicros, event.getWeakReferencesFoundInFinalReferenceHandling());
		builders[576].add(timeStampMicros, event.getFinalReferencesFoundInFinalReferenceHandling());
		builders[577].add(timeStampMicros, event.getPhantomReferencesFoundInFinalReferenceHandling());
		builders[578].add(timeStampMicros, event.getSoftReferenceHandlingDuration() * 1000);
		builders[579].add(timeStampMicros, event.getSoftReferenceHandlingCpuTime() * 1000);
		builders[580].add(timeStampMicros, event.getWeakReferenceHandlingDuration() * 1000);
		builders[581].add(timeStampMicros, event.getWeakReferenceHandlingCpuTime() * 1000);
		builders[582].add(timeStampMicros, event.getFinalReferenceHandlingDuration() * 1000);
		builders[583].add(timeStampMicros, event.getFinalReferenceHandlingCpuTime() * 1000);
		builders[584].add(timeStampMicros, event.getPhantomReferenceHandlingDuration() * 1000);
		builders[585].add(timeStampMicros, event.getPhantomReferenceHandlingCpuTime() * 1000);
		builders[586].add(timeStampMicros, event.getJNIWeakReferenceHandlingDuration() * 1000);
		builders[587].add(timeStampMicros, event.getJNIWeakReferenceHandlingCpuTime() * 1000);
		builders[588].add(timeStampMicros, event.getSoftReferencesResurrectedByPolicy());
		builders[589].add(timeStampMicros, event.getJNIWeakRefsAlive());
		builders[590].add(timeStampMicros, event.getJNIWeakRefsDeads());
		builders[591].add(timeStampMicros, event.getTransitionToSingleThreadingDuration() * 1000);
		builders[592].add(timeStampMicros, event.getTransitionToSingleThreadingCpuTime() * 1000);
		builders[593].add(timeStampMicros, event.getCpuTime() * 1000);
		builders[594].add(timeStampMicros, event.getDuration() * 1000);
		builders[595].add(timeStampMicros, event.getPageFaults());
		builders[596].add(timeStampMicros, event.getMajorPageFaults());
		builders[597].add(timeStampMicros, event.getMinorPageFaults());
	}
	
	
	/**
	 * Young-generation reference handling, indexes 598 to 644, same order again.
	 */
	private void writeForGcEventYoungGenRefHandling(GcEventYoungGenRefHandling event, long timeStampMicros) throws IOException {
		builders[598].add(timeStampMicros, event.getSoftReferencesFoundInPreprocessing());
		builders[599].add(timeStampMicros, event.getDeadSoftReferencesFoundInPreprocessing());
		builders[600].add(timeStampMicros, event.getSoftReferencesResurrectedInPreprocessing());
		builders[601].add(timeStampMicros, event.getFinalReferencesEnqueued());
		builders[602].add(timeStampMicros, event.getFinalReferencesFound());
		builders[603].add(timeStampMicros, event.getPhantomReferencesEnqueued());
		builders[604].add(timeStampMicros, event.getPhantomReferencesFound());
		builders[605].add(timeStampMicros, event.getSoftReferencesCleared());
		builders[606].add(timeStampMicros, event.getSoftReferencesEnqueued());
		builders[607].add(timeStampMicros, event.getSoftReferencesFound());
		builders[608].add(timeStampMicros, event.getSoftReferencesNotCleared());
		builders[609].add(timeStampMicros, event.getSoftReferenceMaxLastUsedTime() * 1000);
		builders[610].add(timeStampMicros, event.getWeakReferencesCleared());
		builders[611].add(timeStampMicros, event.getWeakReferencesEnqueued());
		builders[612].add(timeStampMicros, event.getWeakReferencesFound());
		builders[613].add(timeStampMicros, event.getSoftReferencesFoundInSoftReferenceHandling());
		builders[614].add(timeStampMicros, event.getWeakReferencesFoundInSoftReferenceHandling());
		builders[615].add(timeStampMicros, event.getFinalReferencesFoundInSoftReferenceHandling());
		builders[616].add(timeStampMicros, event.getPhantomReferencesFoundInSoftReferenceHandling());
		builders[617].add(timeStampMicros, event.getSoftReferencesFoundInPhantomReferenceHandling());
		builders[618].add(timeStampMicros, event.getWeakReferencesFoundInPhantomReferenceHandling());
		builders[619].add(timeStampMicros, event.getFinalReferencesFoundInPhantomReferenceHandling());
		builders[620].add(timeStampMicros, event.getPhantomReferencesFoundInPhantomReferenceHandling());
		builders[621].add(timeStampMicros, event.getSoftReferencesFoundInFinalReferenceHandling());
		builders[622].add(timeStampMicros, event.getWeakReferencesFoundInFinalReferenceHandling());
		builders[623].add(timeStampMicros, event.getFinalReferencesFoundInFinalReferenceHandling());
		builders[624].add(timeStampMicros, event.getPhantomReferencesFoundInFinalReferenceHandling());
		builders[625].add(timeStampMicros, event.getSoftReferenceHandlingDuration() * 1000);
		builders[626].add(timeStampMicros, event.getSoftReferenceHandlingCpuTime() * 1000);
		builders[627].add(timeStampMicros, event.getWeakReferenceHandlingDuration() * 1000);
		builders[628].add(timeStampMicros, event.getWeakReferenceHandlingCpuTime() * 1000);
		builders[629].add(timeStampMicros, event.getFinalReferenceHandlingDuration() * 1000);
		builders[630].add(timeStampMicros, event.getFinalReferenceHandlingCpuTime() * 1000);
		builders[631].add(timeStampMicros, event.getPhantomReferenceHandlingDuration() * 1000);
		builders[632].add(timeStampMicros, event.getPhantomReferenceHandlingCpuTime() * 1000);
		builders[633].add(timeStampMicros, event.getJNIWeakReferenceHandlingDuration() * 1000);
		builders[634].add(timeStampMicros, event.getJNIWeakReferenceHandlingCpuTime() * 1000);
		builders[635].add(timeStampMicros, event.getSoftReferencesResurrectedByPolicy());
		builders[636].add(timeStampMicros, event.getJNIWeakRefsAlive());
		builders[637].add(timeStampMicros, event.getJNIWeakRefsDeads());
		builders[638].add(timeStampMicros, event.getTransitionToSingleThreadingDuration() * 1000);
		builders[639].add(timeStampMicros, event.getTransitionToSingleThreadingCpuTime() * 1000);
		builders[640].add(timeStampMicros, event.getCpuTime() * 1000);
		builders[641].add(timeStampMicros, event.getDuration() * 1000);
		builders[642].add(timeStampMicros, event.getPageFaults());
		builders[643].add(timeStampMicros, event.getMajorPageFaults());
		builders[644].add(timeStampMicros, event.getMinorPageFaults());
	}
	
	
	/**
	 * Partial reference handling, indexes 645 to 691, the last block in the same layout.
	 */
	private void writeForGcEventPartialRefHandling(GcEventPartialRefHandling event, long timeStampMicros) throws IOException {
		builders[645].add(timeStampMicros, event.getSoftReferencesFoundInPreprocessing());
		builders[646].add(timeStampMicros, event.getDeadSoftReferencesFoundInPreprocessing());
		builders[647].add(timeStampMicros, event.getSoftReferencesResurrectedInPreprocessing());
		builders[648].add(timeStampMicros, event.getFinalReferencesEnqueued());
		builders[649].add(timeStampMicros, event.getFinalReferencesFound());
		builders[650].add(timeStampMicros, event.getPhantomReferencesEnqueued());
		builders[651].add(timeStampMicros, event.getPhantomReferencesFound());
		builders[652].add(timeStampMicros, event.getSoftReferencesCleared());
		builders[653].add(timeStampMicros, event.getSoftReferencesEnqueued());
		builders[654].add(timeStampMicros, event.getSoftReferencesFound());
		builders[655].add(timeStampMicros, event.getSoftReferencesNotCleared());
		builders[656].add(timeStampMicros, event.getSoftReferenceMaxLastUsedTime() * 1000);
		builders[657].add(timeStampMicros, event.getWeakReferencesCleared());
		builders[658].add(timeStampMicros, event.getWeakReferencesEnqueued());
		builders[659].add(timeStampMicros, event.getWeakReferencesFound());
		builders[660].add(timeStampMicros, event.getSoftReferencesFoundInSoftReferenceHandling());
		builders[661].add(timeStampMicros, event.getWeakReferencesFoundInSoftReferenceHandling());
		builders[662].add(timeStampMicros, event.getFinalReferencesFoundInSoftReferenceHandling());
		builders[663].add(timeStampMicros, event.getPhantomReferencesFoundInSoftReferenceHandling());
		builders[664].add(timeStampMicros, event.getSoftReferencesFoundInPhantomReferenceHandling());
		builders[665].add(timeStampMicros, event.getWeakReferencesFoundInPhantomReferenceHandling());
		builders[666].add(timeStampMicros, event.getFinalReferencesFoundInPhantomReferenceHandling());
		builders[667].add(timeStampMicros, event.getPhantomReferencesFoundInPhantomReferenceHandling());
		builders[668].add(timeStampMicros, event.getSoftReferencesFoundInFinalReferenceHandling());
		builders[669].add(timeStampMicros, event.getWeakReferencesFoundInFinalReferenceHandling());
		builders[670].add(timeStampMicros, event.getFinalReferencesFoundInFinalReferenceHandling());
		builders[671].add(timeStampMicros, event.getPhantomReferencesFoundInFinalReferenceHandling());
		builders[672].add(timeStampMicros, event.getSoftReferenceHandlingDuration() * 1000);
		builders[673].add(timeStampMicros, event.getSoftReferenceHandlingCpuTime() * 1000);
		builders[674].add(timeStampMicros, event.getWeakReferenceHandlingDuration() * 1000);
		builders[675].add(timeStampMicros, event.getWeakReferenceHandlingCpuTime() * 1000);
		builders[676].add(timeStampMicros, event.getFinalReferenceHandlingDuration() * 1000);
		builders[677].add(timeStampMicros, event.getFinalReferenceHandlingCpuTime() * 1000);
		builders[678].add(timeStampMicros, event.getPhantomReferenceHandlingDuration() * 1000);
		builders[679].add(timeStampMicros, event.getPhantomReferenceHandlingCpuTime() * 1000);
		builders[680].add(timeStampMicros, event.getJNIWeakReferenceHandlingDuration() * 1000);
		builders[681].add(timeStampMicros, event.getJNIWeakReferenceHandlingCpuTime() * 1000);
		builders[682].add(timeStampMicros, event.getSoftReferencesResurrectedByPolicy());
		builders[683].add(timeStampMicros, event.getJNIWeakRefsAlive());
		builders[684].add(timeStampMicros, event.getJNIWeakRefsDeads());
		builders[685].add(timeStampMicros, event.getTransitionToSingleThreadingDuration() * 1000);
		builders[686].add(timeStampMicros, event.getTransitionToSingleThreadingCpuTime() * 1000);
		builders[687].add(timeStampMicros, event.getCpuTime() * 1000);
		builders[688].add(timeStampMicros, event.getDuration() * 1000);
		builders[689].add(timeStampMicros, event.getPageFaults());
		builders[690].add(timeStampMicros, event.getMajorPageFaults());
		builders[691].add(timeStampMicros, event.getMinorPageFaults());
	}
	
	
	/**
	 * Writes indexes 692 and 693 for an aborted CMS cycle. Unlike most writers there is no timing
	 * or page-fault tail; the matching alert is added separately in createTimeSeries.
	 */
	private void writeForGcEventCmsAborted(GcEventCmsAborted event, long timeStampMicros) throws IOException {
		builders[692].add(timeStampMicros, event.getFullGcsSinceConcGc());
		builders[693].add(timeStampMicros, event.getFullGcsBeforeCompaction());
	}
	
	
	/**
	 * Writes only index 694, the average promoted value, for a small GC that forced a full GC.
	 */
	private void writeForGcEventParallelSmallGcForcedFullGc(GcEventParallelSmallGcForcedFullGc event, long timeStampMicros) throws IOException {
		builders[694].add(timeStampMicros, event.getAveragePromoted());
	}
	
	/**
	 * Writes indexes 695 to 697 for a promotion failure: largest old block, size of the object
	 * that caused it, and failure count; the alert is added separately in createTimeSeries.
	 */
	private void writeForGcEventYoungGenPromotionFailure(GcEventYoungGenPromotionFailure event, long timeStampMicros) throws IOException {
		builders[695].add(timeStampMicros, event.getLargestContiguousBlockInOld());
		builders[696].add(timeStampMicros, event.getCausingObjectSize());
		builders[697].add(timeStampMicros, event.getFailedPromotionsCount());
	}
	
	/**
	 * Stores three load averages at 704 to 706 and virtual CPU utilisation at 707, each times 1000
	 * and rounded to a long so fractions survive as integers: 0.756 becomes 756. load needs at
	 * least three entries and virtCpu at least one, or an ArrayIndexOutOfBoundsException follows;
	 * a negative virtCpu[0] writes no point.
	 */
	private void addLoadInfo(long timeStamp, double[] load, double[] virtCpu) throws IOException {
		builders[704].add(timeStamp, Math.round(load[0] * 1000));
		builders[705].add(timeStamp, Math.round(load[1] * 1000));
		builders[706].add(timeStamp, Math.round(load[2] * 1000));
		if (virtCpu[0] >= 0) {
			builders[707].add(timeStamp, Math.round(virtCpu[0] * 1000));
		}
	}
	

	/**
	 * Tells the base class the kind of each of the 717 lists: 0 for plain value series, 2 for
	 * lists 698 to 701, which receive annotations through eventBuilders. The array length has to
	 * cover the highest index written, 716.
	 */
	@Override
	protected int[] getListTypes() {
		final int[] result = new int[717];
		for(int i=0; i < result.length; i++) {
			result[i] = 0;
		}
		
		// the alert and concurrent GC duration series hold events
		result[698] = 2;
		result[699] = 2;
		result[700] = 2;
		result[701] = 2;
		return result;
	}
	
	
	/**
	 * Gives each annotation list its own new GcTimeSeriesAnnotaionConverter on every call and
	 * returns null for every other list index; these four indexes must stay in step with the ones
	 * getListTypes marks with 2.
	 */
	@Override
	protected DataConverter getConverter(int list) {
		if(list == 700) {
			return new GcTimeSeriesAnnotaionConverter();
		}
		if(list == 699) {
			return new GcTimeSeriesAnnotaionConverter();
		}
		if(list == 698) {
			return new GcTimeSeriesAnnotaionConverter();
		}
		if(list == 701) {
			return new GcTimeSeriesAnnotaionConverter();
		}
		return null;
	}
	
	// ------------------- methods used to automatically create some fragments of the time series definition source code --------------------------------
	
	public static void main(String[] args) {
		// this code is used to generate the constant definitions providing the series indexes 
		// as well as the TimeSeriesDefinitions
		
		// classes to obtain the GetX() methods from.
		final Class<?>[] statClasses = new Class<?>[] {
				GcStatisticBase.class,
				GcStatisticConcMarkSweepGc.class, 
				GcStatisticG1Gc.class,
				GcStatisticParallelGc.class, 
				GcStatisticParallelNewGc.class, 
				GcStatisticParallelOldGc.class, 
				GcStatisticSerialGc.class};
				
		// Event classes whose getters become qualified, per-event constants; their order fixes the
		// order of event indexes in the printed output, in the same way as statClasses does for
		// statistics.
		final Class<?>[] eventClasses = new Class<?>[] {
				GcEventClassunloadingPhase1.class,
				GcEventClassunloadingPhase2.class,
				GcEventCmsAbortablePrecleaning.class, 
				GcEventCmsFinalMarking.class, 
				GcEventCmsInitialMarking.class, 
				GcEventCmsMarking.class,
				GcEventCmsPrecleaning.class,
				GcEventCmsSweeping.class,
				GcEventG1BitmapClearing.class,
				GcEventG1Cleanup.class,
				GcEventG1EmptyRegionsReclaim.class,
				GcEventG1ConcurrentCleanup.class,
				GcEventG1Counting.class,
				GcEventG1FinalMarking.class,
				GcEventG1InitialMarking.class,
				GcEventG1Marking.class,
				GcEventG1RootScanning.class,
				GcEventG1IncrementalGc.class,
				GcEventG1MarkSweepGc.class,
				GcEventG1ParallelFullGc.class,
				GcEventParallelGcMarkSweep.class, 
				GcEventParallelGcParallelCompact.class,
				GcEventParallelGcScavenge.class, 
				GcEventParallelNewGc.class,
				GcEventSerialNewGc.class, 
				GcEventTenuredGc.class, 
				GcEventAllGenRefHandling.class, 
				GcEventOldGenRefHandling.class,
				GcEventYoungGenRefHandling.class, 
				GcEventPartialRefHandling.class,
				GcEventCmsAborted.class,
				GcEventG1MarkingAborted.class,
				GcEventParallelSmallGcForcedFullGc.class,
				GcEventSkippedGc.class,
				GcEventYoungGenPromotionFailure.class};
				
		// the following fields define fields that are not to be used when generating the definitions. 
		final HashSet<String> blacklist = new HashSet<String>();
		// Getter names listed here never produce a series; the set is passed to every findGetters
		// call, so it applies to both statistic and event classes.
		blacklist.addAll(Arrays.asList(new String[]{				
				// summed up values -- no time series are provided for these
				"getNrOfFullGcs",
			    "getCumulativeDuration",
			    "getCumulativeCpuTime",
			    "getCumulativePageFaults",
			    "getCumulativeMajorPageFaults",
			    "getCumulativeMinorPageFaults",
			    "getCumulativeNrOfUnloadedNonArrayClasses",
			    "getCumulativeNrOfUnloadedArrayClasses",
			    "getCumulativeBytesAllocatedInPerm",
			    "getCumulativeBytesFreedInPerm",
			    "getCumulativeBytesAllocatedInNonPerm",
			    "getCumulativeBytesFreedInNonPerm",
			    "getClearedSoftRefsSum",
			    "getEnqueuedSoftRefsSum",
			    "getClearedWeakRefsSum",
			    "getEnqueuedWeakRefsSum",
			    "getEnqueuedFinalRefsSum",
			    "getEnqueuedPhantomRefsSum",

			    // we handle these manually
			    "getPromotionFailureNr",
			    "getTimestamp",
			    "getFirstPromotionFailureTimestamp",
			    "getLastEventEndTimeStamp",
			    "getNrOfEvents",
			    "getMillisSinceLastConcGC",
		}));

		// Getters declared directly on the duration base class and on the generational event
		// class, used below to tell inherited getters from an event's own ones.
		final HashSet<String> durationGetters = new HashSet<String>(findGetters(GcDurationEventBase.class, true, blacklist));
		final HashSet<String> generationalGetters = new HashSet<String>(findGetters(GcEventGenerational.class, true, blacklist));

		// One getter list per statistic class, using declared methods only, so a subclass list
		// holds just the getters that class adds itself.
		final ArrayList<String>[] statGetters = new  ArrayList[statClasses.length];
		for(int i=0;i < statClasses.length; i++) {
			statGetters[i] = findGetters(statClasses[i], true, blacklist);
		}
		
		// Event lists use all public methods, inherited ones included, so every event gets its own
		// copy of shared getters such as CPU time; eventGetterGroups runs parallel to
		// eventGetters, entry for entry.
		final ArrayList<String>[] eventGetters = new  ArrayList[eventClasses.length];
		final ArrayList<String>[] eventGetterGroups = new  ArrayList[eventClasses.length];
		final boolean[] isDuration = new boolean[eventClasses.length];
		final boolean[] isGenerational = new boolean[eventClasses.length];
		for(int classIdx=0;classIdx < eventClasses.length; classIdx++) {
			String className = eventClasses[classIdx].getSimpleName();
			int start = "GcEvent".length();
			// Drops the GcEvent prefix and lowercases the next character: GcEventG1Marking becomes
			// g1Marking.
			String eventName = Character.toLowerCase(className.charAt(start)) + className.substring(start + 1);
			eventGetters[classIdx] = findGetters(eventClasses[classIdx], false, blacklist);
			eventGetterGroups[classIdx] = new ArrayList<String>(eventGetters[classIdx].size());
			isDuration[classIdx] = GcDurationEventBase.class.isAssignableFrom(eventClasses[classIdx]);
			isGenerational[classIdx] = GcEventGenerational.class.isAssignableFrom(eventClasses[classIdx]);
			
			// Counts the getters that are the event's own by subtracting the inherited duration
			// and generational getters.
			int specialGettersCount = eventGetters[classIdx].size();
			if(isDuration[classIdx]) {
				specialGettersCount -= durationGetters.size();
			}
			if(isGenerational[classIdx]) {
				specialGettersCount -= generationalGetters.size();
			}
			
			// An event gets sub-groups only if it is a duration event with more than three own
			// getters. Example: in such an event, a getter declared on the duration base keeps the
			// group g1Marking, a generational getter goes to "g1Marking, generational", and the
			// rest go to "g1Marking, g1MarkingDetails".
			boolean ownGroup = isDuration[classIdx] && specialGettersCount > 3;
			
			for(String getter : eventGetters[classIdx]) {
				String groupName = eventName;
				if(ownGroup && ! durationGetters.contains(getter)) {
					if(generationalGetters.contains(getter)) {
						groupName = groupName + ", generational";
					} else {
						groupName = groupName + ", " + eventName + "Details";
					}
				}
				eventGetterGroups[classIdx].add(groupName);
			}
		}
		
		// Collects constants in output order; a constant's position in this list becomes its
		// printed index value.
		final ArrayList<TimeSeriesConstant> seriesIndexConstants = new ArrayList<TimeSeriesConstant>();
		for(int classIdx=0;classIdx < statClasses.length; classIdx++) {
			Class<?> theClass = statClasses[classIdx];
			for(String getter : statGetters[classIdx]) {
				String constantName = getConstantFromMethodName(getter, theClass.getSimpleName(), false);
				TimeSeriesConstant constant = new TimeSeriesConstant(constantName, getter);
				// Statistic constants are unqualified and carry no group, and TimeSeriesConstant
				// equality uses getter and group only, so a getter present in several statistic
				// classes yields one constant and one shared index.
				if(! seriesIndexConstants.contains(constant)) {
					seriesIndexConstants.add(constant);
				}
			}
		}
		
		for(int classIdx=0;classIdx < eventClasses.length; classIdx++) {
			Class<?> theClass = eventClasses[classIdx];
			for(int i=0;i < eventGetters[classIdx].size(); i++) {
				String getter = eventGetters[classIdx].get(i);
				String group  = eventGetterGroups[classIdx].get(i);
				// Event constants are prefixed with the event name, so the same getter in two
				// events gives two distinct constants.
				String constantName = getConstantFromMethodName(getter, theClass.getSimpleName(), true);
				TimeSeriesConstant constant = new TimeSeriesConstant(constantName, getter, group, true);
				// Event entries always carry a group and are expected never to clash with earlier
				// ones; the check is active only when assertions are enabled.
				assert !seriesIndexConstants.contains(constant);
				seriesIndexConstants.add(constant);
			}
		}
		
		System.out.println("\n\n\n");
		System.out.println("##################### TimeSeries constants (GcTimeSeriesCollection.java) ############################");
		System.out.println("\n\n\n");
		
		// these series will be added to the standard ones computed above.
		final String[][] customSeries = new String[][]{
			{"GC_INFO", "The index for GC alerts of INFO level"},
			{"GC_WARNING", "The index for GC alerts of WARNING level"},
			{"GC_ERROR", "The index for GC alerts of ERROR level"},
			{"CONCURRENT_GC_DURATION", "The index for concurrent GC duration ranges markers"},
			{"PROMOTIONS_TO_OLD", "The index for number of bytes promoted to old"},
			{"SURVIVING_YOUNG", "The index for the number of bytes that survived young GCs"},
			{"SYSTEM_LOAD_1MIN_AVERAGE", "The index for the system load 1min average"},
			{"SYSTEM_LOAD_5MIN_AVERAGE", "The index for the system load 5min average"},
			{"SYSTEM_LOAD_15MIN_AVERAGE", "The index for the system load 15min average"},
			{"VIRTUAL_CPU_UTILIZATION", "The index for the virtual CPU utilization"},
			{"BYTES_IN_YOUNG_DIFFERENCE", "The difference of the number of bytes used in the young generation before and after this GC."},
			{"BYTES_IN_TO_DIFFERENCE", "The difference of the number of bytes used in the to-space before and after this GC."},
			{"BYTES_IN_FROM_DIFFERENCE", "The difference of the number of bytes used in the from-space before and after this GC."},
			{"BYTES_IN_EDEN_DIFFERENCE", "The difference of the number of bytes used in the eden-space before and after this GC."},
			{"BYTES_IN_OLD_DIFFERENCE", "The difference of the number of bytes used in the old generation before and after this GC."},
			{"BYTES_IN_NON_PERM_DIFFERENCE", "The difference of the number of bytes used in the Java heap before and after this GC."},
			{"BYTES_IN_PERM_DIFFERENCE", "The difference of the number of bytes used in the perm generation before and after this GC."},
			{"BYTES_IN_CLASS_SPACE_DIFFERENCE", "The difference of the number of bytes used in the class space before and after this GC."},
			{"TIME_SINCE_LAST_CONC_GC", "The time since the end of the last concurrent GC"},
		};

		
		// Prints one public index constant per generated series, numbered from 0 in list order.
		for(int i=0; i < seriesIndexConstants.size(); i++) {
			TimeSeriesConstant constant = seriesIndexConstants.get(i);
			System.out.println("    /**");
			System.out.println("     * The index for the time series holding the result of " + constant.getter + "()");
			System.out.println("     */");
			System.out.println("    public static final int " + constant.name + " = " + i + ";");
			System.out.println();
		}
		
		for(int i=0; i < customSeries.length; i++) {
			System.out.println("    /**");
			System.out.println("     * " + customSeries[i][1]);
			System.out.println("     */");
			System.out.println("    public static final int " + customSeries[i][0] + " = " + (i + seriesIndexConstants.size()) + ";");
			System.out.println();
		}
		
		System.out.println("    /**");
		System.out.println("     * The number of series.");
		System.out.println("     */");
		// NR_OF_SERIES is the generated count plus the custom count, the figure that must agree
		// with the list size in getListTypes.
		System.out.println("    public static final int NR_OF_SERIES = " + (seriesIndexConstants.size() + customSeries.length) + ";");
		System.out.println();


		System.out.println("\n\n\n");
		System.out.println("############### TimeSeries to attribute mapping #####################");
		System.out.println("##              add this to GcTimeSeriesMetaData                   ##");
		System.out.println("\n\n\n");
		
		// Prints metadata add calls; event constants map to GcEventAttribute with their group, and
		// statistic constants map to GcStatisticAttribute.
		for(int i=0; i < seriesIndexConstants.size(); i++) {
			TimeSeriesConstant constant = seriesIndexConstants.get(i);
			// Strips the get prefix, applies the name rewrites and converts to constant case, so
			// attribute names follow the same renaming as the index constants.
			String attributeName = typoFixup(constant.getter.substring("get".length()));
			System.out.println("        add(" + constant.name + ",");
			if(constant.event) {
				System.out.println("            GcEventAttribute." + toConstantFormat(attributeName) + ", " + constant.groupName + ");");
			} else {
				System.out.println("            GcStatisticAttribute." + toConstantFormat(attributeName) + ");");
			}
		}
		
		
		System.out.println("\n\n\n");
		System.out.println("##################### GcTimeSeriesCollectionImpl.createTimeSeries ############################");
		System.out.println("\n\n\n");
		
		// Prints the statistic part of createTimeSeries; classes with no own getters are skipped
		// so that no empty instanceof block appears.
		for(int classIdx=0;classIdx < statClasses.length; classIdx++) {
			if(statGetters[classIdx].size() == 0) {
				continue;
			}
			String className = statClasses[classIdx].getSimpleName();
			// The first class is the base statistic, written without a cast; the other classes are
			// wrapped in an instanceof test with a cast.
			if(classIdx == 0) {
				// this is the base class
				for(String getter : statGetters[classIdx]) {
					boolean qualify = false;
					String constantName = getConstantFromMethodName(getter, className, qualify);
					writeGetter(constantName, getter, null, "gcStatistic", "            ");
				}
			} else {
				System.out.println();
				System.out.println("            if (gcStatistic instanceof " + className + ") {");
				for(String getter : statGetters[classIdx]) {
					boolean qualify = false;
					String constantName = getConstantFromMethodName(getter, className, qualify);
					writeGetter(constantName, getter, className, "gcStatistic", "                ");
				}
				System.out.println("            }");
			}
		}

		System.out.println();
		System.out.println();
		// Prints the dispatch loop in eventClasses order, one instanceof branch with continue per
		// event that has getters.
		System.out.println("            for(GcEventBase event : gcStatistic.getEvents()) {");
		for(int classIdx=0;classIdx < eventClasses.length; classIdx++) {
			if(eventGetters[classIdx].size() == 0) {
				continue;
			}
			String className = eventClasses[classIdx].getSimpleName();
			System.out.println();
			System.out.println("                if (event instanceof " + className + ") {");
			System.out.println("                    writeFor" + className + "((" + className + ") event, timeStampMicros);");
			System.out.println("                    continue;");
			System.out.println("                }");
		}
		System.out.println("            }");
		
		
		System.out.println("\n\n\n");
		System.out.println("###################################################################");
		System.out.println("\n\n\n");

		// Prints one writer method per event class with getters, using qualified constant names
		// and the event parameter as the receiver.
		for(int classIdx=0;classIdx < eventClasses.length; classIdx++) {
			if(eventGetters[classIdx].size() == 0) {
				continue;
			}
			String className = eventClasses[classIdx].getSimpleName();
			System.out.println();
			System.out.println("    private void writeFor" + className + "(" + className + " event, long timeStampMicros) throws IOException {");
			for(String getter : eventGetters[classIdx]) {
				boolean qualify = true;
				String constantName = getConstantFromMethodName(getter, className, qualify);
				writeGetter(constantName, getter, null, "event", "        ");
			}
			System.out.println("    }");
		}
	}
	
	/**
	 * Collects getter names: names starting with get whose return type is primitive long or int
	 * and not blacklisted. justDeclared picks declared methods, private ones included, over public
	 * methods with inherited ones. Java does not fix the order reflection returns, and that order
	 * carries through to the printed indexes.
	 */
	private static ArrayList<String> findGetters(Class<?> theClass, boolean justDeclared, HashSet<String> blacklist) {
		final ArrayList<String> getters = new ArrayList<String>();

		Method[] allMethods;
		if(justDeclared) {
			allMethods = theClass.getDeclaredMethods();
		} else {
			allMethods = theClass.getMethods();
		}
		for(Method m : allMethods) {
			String getterName = m.getName();
			if(getterName.startsWith("get") && (m.getReturnType() == long.class || m.getReturnType() == int.class)
					&& ! blacklist.contains(getterName)) {
				getters.add(getterName);
			}
		}
		return getters;
	}
	
	/**
	 * Rewrites parts of a getter name before it becomes a constant: "ReferenceEqueueingDuration"
	 * becomes "ReferenceEnqueueingDuration" and "MaxStopTheWorldDuration" becomes "MaxPauseTime".
	 * replaceAll treats its first argument as a regular expression, which is harmless here because
	 * the patterns are plain letters.
	 */
	private static String typoFixup(String getterName) {
		
		// fixes misspellings in the getter names and renames some attributes
		String result = getterName.replaceAll("Equeue", "Enqueue");
		result = result.replaceAll("Coalesable", "Coalescable");
		result = result.replaceAll("MaxStopTheWorldDuration", "MaxPauseTime");
		return result;
	}
	
	/**
	 * Prints one builders add call for a getter. className set means the receiver is cast to that
	 * class first; indent is the prefix for every printed line.
	 */
	private static void writeGetter(String constantName, String getterName, String className, String instanceName, String indent) {
		// Getters ending in AfterGc get the skipped check. Those that also name to, from, eden or
		// young bytes get the concurrent check as well, so CommittedBytesInEdenAfterGc gets both
		// while BytesInOldAfterGc gets only the skipped one.
		boolean skipCheck = getterName.endsWith("AfterGc");
		boolean concurrentCheck = skipCheck && (
				getterName.contains("BytesInTo") 
				|| getterName.contains("BytesInFrom")
				|| getterName.contains("BytesInEden")
				|| getterName.contains("BytesInYoung")
				);
		
		if(skipCheck) {
			System.out.println(indent + "// we don't want to collect \"AfterGc\" data for skipped GCs...");
			if(concurrentCheck) {
				System.out.println(indent + "if (! (skipped || isConcurrent)) {");
			} else {
				System.out.println(indent + "if (!skipped) {");
			}
			// Indents the add call one level inside the printed if block; the closing step below
			// removes the same four characters.
			indent += "    ";
		}

		// Example with className null and receiver gcStatistic for getCpuTime: the printed call
		// reads gcStatistic.getCpuTime() * 1000 against the given constant, with the argument
		// split onto a second, further-indented line.
		System.out.println(indent + "builders[" + constantName + "].add(timeStampMicros,\n" + indent + "        " + 
				(className == null ? (instanceName + ".") : ("((" + className + ") " + instanceName + ").")) + getGetterCall(getterName) + ");");
		
		if(skipCheck) {
			indent = indent.substring(0,indent.length() - 4);
			System.out.println(indent + "}");
		}
	}
	
	/**
	 * returns the name of an index constant for a getter method.
	 * If qualify is set, the class name without its GcEvent or GcStatistic prefix is prepended,
	 * e.g. for GcEventG1Marking#getSuccessfulSteals() it returns G1_MARKING_SUCCESSFUL_STEALS.
	 */
	private static String getConstantFromMethodName(String name, String className, boolean qualify) {
		// Removes the first three characters, which assumes every name passed in starts with get.
		String getterName = name.substring(3);

		final StringBuilder indexConstantName = new StringBuilder();
		if(qualify) {
			// Only the GcEvent and GcStatistic prefixes are recognised; any other class name fails
			// the assertion when assertions are enabled and otherwise gets no prefix. Example:
			// GcEventCmsFinalMarking with getReferenceEqueueingDuration gives
			// CMS_FINAL_MARKING_REFERENCE_ENQUEUEING_DURATION.
			if(className.startsWith("GcEvent")) {
				String eventName = className.substring("GcEvent".length());
				indexConstantName.append(toConstantFormat(eventName));
				indexConstantName.append('_');
			} else if(className.startsWith("GcStatistic")) {
				String gcType = className.substring("GcStatistic".length());
				indexConstantName.append(toConstantFormat(gcType));
				indexConstantName.append('_');
			} else {
				assert false;
			}
		}
		indexConstantName.append(toConstantFormat(typoFixup(getterName)));
		return indexConstantName.toString();
	}

	/** 
	 * transforms a camelCaseString to be of SHOUTY_SNAKE_CASE format 
	 */
	private static String toConstantFormat(String input) {
		// Puts an underscore before an uppercase letter that follows a non-uppercase one, before a
		// digit that follows a lowercase letter, and before a letter that follows a digit, and
		// uppercases everything. Runs of capitals stay joined: JNIWeakRefsAlive gives
		// JNIWEAK_REFS_ALIVE.
		final StringBuilder result = new StringBuilder();
		boolean lastWasLower = true;
		boolean lastWasDigit = false;
		boolean lastWasUpper = false;
		for(int ii=0; ii < input.length(); ii++) {
			char c = input.charAt(ii);
			if(Character.isUpperCase(c)) {
				// The ii != 0 test stops a leading underscore, since lastWasLower starts out true.
				if(!lastWasUpper && ii != 0) {
					result.append('_');
				}
				result.append(c);
				lastWasUpper = true;
				lastWasLower = false;
				lastWasDigit = false;
			} else if(Character.isDigit(c)) {
				// A digit right after a capital gets no underscore, so G1Marking gives G1_MARKING,
				// while Phase1Duration gives PHASE_1_DURATION.
				if(lastWasLower && ii != 0) {
					result.append('_');
				}
				result.append(c);
				lastWasUpper = false;
				lastWasLower = false;
				lastWasDigit = true;
			} else {
				// Any other character, lowercase letters included, gets an underscore only after a
				// digit and is uppercased.
				if(lastWasDigit && ii != 0) {
					result.append('_');
				}
				result.append(Character.toUpperCase(c));
				lastWasUpper = false;
				lastWasLower = true;
				lastWasDigit = false;
			}
		}
		return result.toString();
	}
	
	/**
	 * Builds the call text and appends a factor of 1000 when the lowercased name contains
	 * duration, or contains time but not timestamp. getCpuTime and getSoftReferenceMaxLastUsedTime
	 * are scaled; getTenuringThreshold is not.
	 */
	private static String getGetterCall(String getterName) {
		final StringBuilder result = new StringBuilder();
		result.append(getterName);
		result.append("()");
		String tmp = getterName.toLowerCase();
		if(tmp.contains("duration") || (tmp.contains("time") && ! tmp.contains("timestamp"))) {
			result.append(" * 1000");
		}
		return result.toString();
	}

	/**
	 * One generated index constant with its source getter, optional group and whether it came from
	 * an event class.
	 */
	private static class TimeSeriesConstant {
		final String name;
		final String getter;
		final String groupName;
		private boolean event;
		public TimeSeriesConstant(String constantName, String getterName) {
			this(constantName, getterName, null, false);
		}
		public TimeSeriesConstant(String constant, String getter, String group, boolean event) {
			this.name = constant;
			this.getter = getter;
			this.groupName = group;
			this.event = event;
		}	
		@Override
		public int hashCode() {
			// Uses getter and group only, consistent with equals; the constant name plays no part,
			// so two entries with different names but the same getter and group count as equal.
			return getter.hashCode() ^ (groupName != null ? groupName.hashCode() : 0);
		}
		@Override
		public boolean equals(Object obj) {
			if(this == obj) {
				return true;
			}
			if(obj == null || ! (obj instanceof TimeSeriesConstant)) {
				return false;
			}
			TimeSeriesConstant other = (TimeSeriesConstant)obj;
			// Two null groups count as equal, which is what merges statistic constants that share
			// a getter across statistic classes.
			return getter.equals(other.getter) && 
					((groupName == null && other.groupName == null) ||
					 (groupName != null && groupName.equals(other.groupName)));
		}
	}
}
