/*
 * Holds the statistics of one Parallel GC collection, which adds only a GC thread count and class
 * space data to the base fields. The compact constructor takes the thread count from the history.
 * The fixed-width one reads it from the stream, in the order write emits it. The static read picks
 * the constructor, can return null for a skipped statistic, and passes the result to each handler.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventHandler;
import com.sap.jvm.profiling.memory.event.GcStatisticParallelGc;
import com.sap.jvm.profiling.memory.event.GcStatisticTraceLevel;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class GcStatisticParallelGcImpl
	extends GcStatisticImpl
	implements GcStatisticParallelGc
{
	private final int nrOfScavengeThreads;


	public GcStatisticParallelGcImpl(final ResourceReader reader, final MappingInformation mapInfo)
		throws IOException
		{

		super(
			reader,
			mapInfo,
			GcType.PARALLEL_GC);

		GCHistoryInitialValues history = mapInfo.getGcHistoryInitialValues();
		// No thread count is in the compact stream, so the history value is used.
		this.nrOfScavengeThreads = history.getNumberOfGCThreads();

		this.readClassSpace(reader, mapInfo);
		}


	public GcStatisticParallelGcImpl(final ResourceReader reader, final MappingInformation mapInfo, int dummy)
		throws IOException
		{
		super(
			reader,
			mapInfo,
			GcType.PARALLEL_GC,
			dummy);

		this.nrOfScavengeThreads = reader.readInt32();
		this.readClassSpace(reader, mapInfo, dummy);
		}


	/**
	 * Same selection and skipping rules as the other statistic types: the null return happens
	 * before any handler is called.
	 */
	public static GcStatisticParallelGcImpl read(
		final ResourceReader reader,
		final GcEventHandler[] handlers,
		final MappingInformation mapInfo,
		boolean withEvents)
		throws IOException
		{

		final GcStatisticParallelGcImpl result;
		if (withEvents) {
			result = new GcStatisticParallelGcImpl(reader, mapInfo, 0);
		} else {
			result = new GcStatisticParallelGcImpl(reader, mapInfo);
			if (GcStatisticImpl.skipGcStatistic(result)) {
				return null;
			}
		}

		for (final GcEventHandler handler: handlers) {
			handler.handle(result);
		}

		return result;
		}


	@Override
	public void print(final ProfilingPrintStream stream)
		{
		super.print(stream);
		// The thread count is shown only at FULL trace level.
		if (GcStatisticTraceLevel.getCurrentLevel() == GcStatisticTraceLevel.FULL) {
			stream.println(
				"Nr. of scavenge threads                 : "
					+ this.nrOfScavengeThreads);
		}
		this.printEvents(stream);
		}


	@Override
	public void write(final PacketResourceWriter writer)
		throws IOException
		{
		// Packet 693: base fields, then the int32 thread count, then class space data.
		writer.initializePacket((short) 693);
		super.write(writer);

		writer.writeInt32(this.nrOfScavengeThreads);
		this.writeClassSpace(writer);

		writer.finalizePacket();
		}


	@Override
	public int getNrOfScavengeThreads()
		{
		return this.nrOfScavengeThreads;
		}


	@Override
	public ProfilingPacketType getType()
		{
		return ProfilingPacketType.GC_STATISTIC_PARALLEL_GC_EVENT;
		}


	@Override
	public String getPacketName()
		{
		return "Parallel GC event";
		}
}
