/*
 * Abstract base for GC events that carry a duration, a CPU time and three page-fault counts on top
 * of what GcEventBaseImpl holds. The constructor only passes the reader on to the superclass, so a
 * subclass has to call readDurationsAndPageFaults at the right point in its own parsing, otherwise
 * all five values stay 0. print appends them after the superclass output.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcDurationEventBase;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

public abstract class GcDurationEventBaseImpl extends GcEventBaseImpl implements
        GcDurationEventBase {

    private long duration;
    private long cpuTime;
    private long pageFaults;
    private long majorPageFaults;
    private long minorPageFaults;
    
    public GcDurationEventBaseImpl(ByteArrayBasicResourceReader reader, MappingInformation mapInfo, GcStatisticImpl statistic) throws IOException {
        super(reader, mapInfo, statistic);
    }
    
    @Override
    public void print(ProfilingPrintStream stream) {
        super.print(stream);
        stream.formatln("Duration                                : %.2f ms", this.duration / 1000.0);
        stream.formatln("CPU time                                : %.2f ms", this.cpuTime / 1000.0);
        stream.println("Page faults                             : " + this.pageFaults);
        stream.println("Major page faults                       : " + this.majorPageFaults);
        stream.println("Minor page faults                       : " + this.minorPageFaults);
    }
    
    protected void readDurationsAndPageFaults(ByteArrayBasicResourceReader reader, MappingInformation mapInfo, GcStatisticImpl statistic) throws IOException {
        boolean exact = statistic.isExact();
        // Both times are read as scaled 32-bit ints with factor 1000, following the statistic's
        // exact flag; print divides them by 1000.0 to show milliseconds.
        this.duration = reader.readScaledInt32(1000L, exact);
        this.cpuTime = reader.readScaledInt32(1000L, exact);
        // The three counts are read in the fixed order total, major, minor, so the stream must
        // hold them in that order.
        this.pageFaults = reader.readCompressedInt32();
        this.majorPageFaults = reader.readCompressedInt32();
        this.minorPageFaults = reader.readCompressedInt32();
    }
    
	@Override
	public long getCpuTime() {
		return this.cpuTime;
	}
	
	@Override
	public long getDuration() {
		return this.duration;
	}

	@Override
	public long getPageFaults() {
		return this.pageFaults;
	}

	@Override
	public long getMajorPageFaults() {
		return this.majorPageFaults;
	}

	@Override
	public long getMinorPageFaults() {
		return this.minorPageFaults;
	}
}
