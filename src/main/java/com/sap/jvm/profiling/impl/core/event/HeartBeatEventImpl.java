/*
 * Builds heartbeat samples of memory, thread, GC, class, compiler, CPU and IO counters, either
 * from a full packet of absolute values or from a compact packet of one-byte indices. Each sample
 * keeps running totals and derives per-interval "event" deltas against the previous sample passed
 * in. Samples must therefore be read in time order, with each result fed as prevEvent to the next
 * read. The static read methods construct a sample and hand it to every handler in the given array
 * before returning it. The load getters turn the deltas into percentages using CPU counts from the
 * session's SystemInfo, and write always emits the full layout.
 */
package com.sap.jvm.profiling.impl.core.event;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.event.HeartBeatEvent;
import com.sap.jvm.profiling.core.event.HeartBeatEventHandler;
import com.sap.jvm.profiling.core.event.HeartBeatGCStatistic;
import com.sap.jvm.profiling.core.event.SystemInfo;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;
import java.util.ArrayList;

public final class HeartBeatEventImpl extends ProfilingPacketImpl implements HeartBeatEvent {
	/**
	 * Shared zero-length array used whenever a sample has no GC statistics, so no new array is
	 * allocated per sample.
	 */
	private static final HeartBeatGCStatisticImpl[] emptyGcStatistic = new HeartBeatGCStatisticImpl[0] ;
	/**
	 * Lookup table indexed by the file and network IO bytes of compact packets. The selected entry
	 * is multiplied by a scale derived from elapsed time and added to the running IO totals, and
	 * an index past the table's end throws ArrayIndexOutOfBoundsException.
	 */
	private static int[] expMapping = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 19, 20, 22, 23, 25, 27, 29, 31, 34, 36, 39, 42, 45, 49, 52, 56, 61, 65, 70, 75, 81, 87, 94, 101, 108, 116, 125, 134, 144, 155, 167, 179, 193, 207, 223, 239, 257, 276, 297, 319, 343, 369, 397, 426, 458, 492, 529, 569, 611, 657, 706, 758, 815, 876, 941, 1012, 1087, 1169, 1256, 1350, 1450, 1559, 1675, 1800, 1935, 2079, 2235, 2401, 2581, 2773, 2980, 3203, 3442, 3699, 3975, 4272, 4591, 4934, 5302, 5698, 6124, 6581, 7072, 7600, 8168, 8777, 9433, 10137, 10894, 11707, 12581, 13521, 14530, 15615, 16780, 18033, 19380, 20826, 22381, 24052, 25848, 27778, 29851, 32080, 34475, 37049, 39815, 42787, 45981, 49414, 53103, 57068, 61328, 65907, 70827, 76114, 81797, 87903, 94466, 101518, 109097, 117242, 125995, 135401, 145509, 156373, 168047, 180592, 194075, 208563, 224134, 240866, 258848, 278173, 298940, 321258, 345241, 371015, 398714, 428480, 460468, 494845, 531787, 571488, 614153, 660003, 709275, 762227, 819131, 880284, 946002, 1016626, 1092522, 1174085, 1261737, 1355932, 1457160, 1565944, 1682851, 1808484, 1943497, 2088590, 2244514, 2412079, 2592154, 2785672, 2993638, 3217129, 3457305, 3715411, 3992786, 4290869, 4611206, 4955457, 5325408, 5722978, 6150229, 6609377, 7102802, 7633064, 8202913, 8815305, 9473414, 10180655, 10940696, 11757477, 12635236, 13578524, 14592233, 15681621, 16852338, 18110455, 19462498, 20915477, 22476929, 24154952, 25958249, 27896171, 29978769, 32216844, 34622004, 37206721, 39984402, 42969451, 46177351, 49624737, 53329488, 57310820, 61589379, 66187355, 71128595, 76438725, 82145284, 88277869, 94868283, 101950708, 109561873, 117741252, 126531266, 135977501, 146128948, 157038255, 168762000, 181360985, 194900552, 209450920, 225087550, 241891539, 259950035, 279356695, 300212165, 322624607, 346710258, 372594032, 400410168, 430302926, 462427340, 496950012};

	private final ProfilingSession session;
	
	/**
	 * Compact packets derive this from time and the SystemInfo reference, while full packets read
	 * it directly; print multiplies it by 1000 before formatting.
	 */
	private final long timeStamp;
	
	/**
	 * Same clock as SystemInfo.getTimeMillis; compact packets compute elapsed intervals and the
	 * next sample's time from it.
	 */
	private final long time ;
	
	private final long memSize;
	private final long memCapacity;

	/**
	 * These thread counts, and the GC and class counts below, are read from full packets and set
	 * to -1 by the compact constructor.
	 */
	private final int threadsCount;
	private final int runningThreads;
	
	private final int totalGCs;
	private final long millisSinceLastGC;
	private boolean gcActive;
	
	private long classesCount;
	private long classesSize;

	private long compileCount;
	
	
	private long compilerQueueLength ;

	/**
	 * Running totals; the matching event fields hold the growth since the previous sample and are
	 * computed once, in the constructors.
	 */
	private long cpuUserTime;
	private long cpuSystemTime;
	private long cpuJitTime;

	/**
	 * These are the differences of the totals scaled by 1000, and they are zero for the first
	 * sample.
	 */
	private long cpuSystemEventTime;
	private long cpuUserEventTime;
	private long cpuJitEventTime;
	
	/**
	 * Zero for the first sample, which makes every load getter return 0.
	 */
	private long elapsedEventTime;
	
	/** io bytes */
	private long fileReadBytes;
	private long fileEventReadBytes;
	private long fileWrittenBytes;
	private long fileEventWrittenBytes;

	private long netReadBytes;
	private long netEventReadBytes;
	private long netWrittenBytes;
	private long netEventWrittenBytes;


	/**
	 * Only the optional IO section of full packets sets this, and write emits it unchanged;
	 * otherwise it stays false.
	 */
	private boolean missed_threads_io_update;
	
	/**
	 * Never null, since both constructors fall back to the shared empty array.
	 */
	private HeartBeatGCStatisticImpl[] gcStatistics;

	/** reads a full heart beat packet and passes it to the handlers */
	public static HeartBeatEventImpl read(final HeartBeatEventImpl prevEvent, final ResourceReader reader, final ProfilingSession session, final HeartBeatEventHandler[] handlers) throws IOException {
		HeartBeatEventImpl result = new HeartBeatEventImpl(prevEvent, reader, session);
		for(HeartBeatEventHandler handler : handlers){
			handler.handle(result);
		}
		return result;
	}

	public static HeartBeatEventImpl readSmallKey(final HeartBeatEventImpl prevEvent, final ResourceReader reader, final ProfilingSession session, final HeartBeatEventHandler[] handlers, final ArrayList<GcStatistic> gcStatistics) throws IOException {
		// The absolute 64-bit time is read before the shared compact body, so this variant also
		// works for the first sample.
		final long time = reader.readInt64();
		HeartBeatEventImpl result = new HeartBeatEventImpl(prevEvent, reader, session, time, gcStatistics);
		for(HeartBeatEventHandler handler : handlers){
			handler.handle(result);
		}
		return result;
	}

	public static HeartBeatEventImpl readSmallDiff(final HeartBeatEventImpl prevEvent, final ResourceReader reader, final ProfilingSession session, final HeartBeatEventHandler[] handlers, final long interval, final ArrayList<GcStatistic> gcStatistics) throws IOException {
		// Without a previous sample the time cannot be reconstructed, so null is returned and
		// nothing is read from the reader.
		if (prevEvent == null) {
			return null;
		}
		int intervalDiff = reader.readUint8();
		// Example: a previous time of 1000, an interval of 500 and a byte of 3 give 1503; the byte
		// adds at most 255 on top of the interval.
		long time = prevEvent.time + intervalDiff + interval;
		HeartBeatEventImpl result = new HeartBeatEventImpl(prevEvent, reader, session, time, gcStatistics);
		for (HeartBeatEventHandler handler : handlers) {
			handler.handle(result);
		}
		return result;
	}

	public static HeartBeatEventImpl readSmallDiff2(final HeartBeatEventImpl prevEvent, final ResourceReader reader, final ProfilingSession session, final HeartBeatEventHandler[] handlers, final ArrayList<GcStatistic> gcStatistics) throws IOException {
		if( prevEvent == null ){
			return null;
		} 
		// No fixed interval is added here; the unsigned 16-bit delta alone reaches up to 65535
		// past the previous time.
		int diff = reader.readUint16();
		long time = prevEvent.time + diff;
		HeartBeatEventImpl result = new HeartBeatEventImpl(prevEvent, reader, session, time, gcStatistics);
		for(HeartBeatEventHandler handler : handlers){
			handler.handle(result);
		}
		return result;
	}

	/**
	 * Compact constructor: reads five unsigned bytes (heap, CPU, JIT CPU, file IO, net IO) and
	 * estimates the rest. Counters this layout lacks become -1 or 0, and the totals grow from
	 * prevEvent's totals, so the first sample starts every total at 0.
	 */
	public HeartBeatEventImpl(final HeartBeatEventImpl prevEvent, final ResourceReader reader, final ProfilingSession session, final long time, final ArrayList<GcStatistic> fullGcStatistics) throws IOException {
		// compute cpu, memory
		final int heapOccupancy = reader.readUint8() ;
		final int cpuOccupancy = reader.readUint8() ;
		final int jitCpuOccupancy = reader.readUint8() ;
		
		final int fileIoIndex = reader.readUint8() ;
		final int netIoIndex = reader.readUint8() ;

		this.session = session;
		final SystemInfo info = session.getSystemInfo();
		// The first sample has zero elapsed time, so every increment derived below is 0.
		final long elapsed = (prevEvent == null) ? 0 : time - prevEvent.time ;
		final long max_cpu = elapsed * info.getNrOfCpus() ;
		final long cpu_tick = max_cpu * 5L;
		// Example: 100 elapsed with 4 CPUs gives max_cpu 400 and cpu_tick 2000, and a CPU byte of
		// 10 adds 20000 to the user total. The user delta scaled by 1000 is then 20,000,000
		// against an elapsedEventTime of 100,000,000, and getUserCPULoad yields 5. Each byte step
		// is therefore half a percent, and a byte of 200 gives 100.
		final long elapsedCpuTime = cpu_tick * cpuOccupancy;
		// Same scheme as the CPU time, but it multiplies by the number of compile threads instead
		// of CPUs.
		final long elapsedJitCPuTime = info.getNrOfCompileThreads() * elapsed * 5 * jitCpuOccupancy;

		this.threadsCount = -1;
		this.runningThreads = -1;
		this.memCapacity = info.getMaxHeapCapacity() ;
		// The division happens first and truncates: a capacity of 2550 with a byte of 51 gives
		// 510, and a byte of 255 gives the full 2550.
		this.memSize = ((memCapacity/255L)*heapOccupancy);
		this.totalGCs = -1;
		this.millisSinceLastGC = -1 ;
		this.gcActive = false;
		this.classesCount = -1 ;
		this.classesSize = -1 ;
		this.cpuUserTime = (prevEvent == null) ? 0 : prevEvent.cpuUserTime + elapsedCpuTime ;
		this.cpuSystemTime = 0 ;
		// Shifts the SystemInfo reference timestamp by this sample's offset from getTimeMillis
		// times 1,000,000; an offset of 50 adds 50,000,000.
		this.timeStamp = info.getTimeStamp() + (1000000L)*(time - info.getTimeMillis()) ;
		this.time = time ;
		this.compileCount = -1 ;
		this.compilerQueueLength = -1 ;
		// The caller's list is cleared after its statistics are wrapped, so each collected
		// statistic is attached to exactly one sample.
		if (fullGcStatistics.isEmpty()) {
			this.gcStatistics = emptyGcStatistic ;
		} else {
			this.gcStatistics = new HeartBeatGCStatisticImpl[fullGcStatistics.size()];
			for (int i = 0; i < gcStatistics.length; i++) {
				this.gcStatistics[i] = new HeartBeatGCStatisticImpl(fullGcStatistics.get(i));
			}
			fullGcStatistics.clear();
		}
		this.cpuJitTime = (prevEvent == null) ? 0 : prevEvent.cpuJitTime + elapsedJitCPuTime;
		
		// Integer division: an elapsed time below 10 gives a scale of 0 and adds no IO, while 100
		// elapsed adds ten times the table entry.
		final long scale = elapsed/10;
		this.fileReadBytes = (prevEvent == null) ? 0 : prevEvent.fileReadBytes + scale * expMapping[fileIoIndex];
		this.fileWrittenBytes = 0;
		this.netReadBytes = (prevEvent == null) ? 0 : prevEvent.netReadBytes + scale * expMapping[netIoIndex];
		this.netWrittenBytes = 0;
		
		if (prevEvent == null) {
			this.cpuSystemEventTime = 0 ;
			this.cpuUserEventTime = 0 ;
			this.elapsedEventTime = 0 ;
			this.fileEventReadBytes = 0 ;
			this.fileEventWrittenBytes = 0 ;
			this.netEventReadBytes = 0 ;
			this.netEventWrittenBytes = 0 ;
			this.cpuJitEventTime = 0 ;
		} else {
			// cpuSystemTime is always 0 on this path, so this delta is 0 whenever the previous
			// sample is also compact.
			this.cpuSystemEventTime = 1000L*(cpuSystemTime - prevEvent.cpuSystemTime) ;
			this.cpuUserEventTime = 1000L*(cpuUserTime - prevEvent.cpuUserTime) ;
			// Uses the same 1,000,000 factor applied to timeStamp, whereas the full constructor
			// subtracts the timeStamps.
			this.elapsedEventTime = 1000000 * (time - prevEvent.time) ;
			this.fileEventReadBytes = fileReadBytes - prevEvent.getFileIOReadBytes() ;
			this.fileEventWrittenBytes = fileWrittenBytes - prevEvent.getFileIOWrittenBytes() ;
			this.netEventReadBytes = netReadBytes - prevEvent.getNetIOReadBytes() ;
			this.netEventWrittenBytes = netWrittenBytes - prevEvent.getNetIOWrittenBytes() ;
			this.cpuJitEventTime = 1000L*(cpuJitTime - prevEvent.cpuJitTime);
		}
		
	}

	/**
	 * Full constructor: reads fields in exactly the order write emits them, so a change to either
	 * sequence must be mirrored in the other. The trailing memory-after, JIT and IO sections are
	 * optional and read only while reader.hasNext() reports more data. Shorter packets leave those
	 * fields at 0 and false.
	 */
	public HeartBeatEventImpl(final HeartBeatEventImpl prevEvent, final ResourceReader reader, final ProfilingSession session) throws IOException {
		this.session = session;
		this.threadsCount = reader.readInt32();
		this.runningThreads = reader.readInt32();
		this.memSize = reader.readInt64();
		this.memCapacity = reader.readInt64();
		this.totalGCs = reader.readInt32();
		this.millisSinceLastGC = reader.readInt64();
		this.gcActive = reader.readBoolean();
		this.classesCount = reader.readInt64();
		this.classesSize = reader.readInt64();
		this.cpuUserTime = reader.readInt64();
		this.cpuSystemTime = reader.readInt64();
		this.timeStamp = reader.readInt64();
		this.time = reader.readInt64();

		if (prevEvent == null) {
			this.cpuSystemEventTime = 0;
			this.cpuUserEventTime = 0;
			this.elapsedEventTime = 0 ;
		} else {
			this.cpuSystemEventTime = 1000L*(cpuSystemTime - prevEvent.cpuSystemTime);
			this.cpuUserEventTime = 1000L*(cpuUserTime - prevEvent.cpuUserTime) ;
			// Elapsed time here is the difference of the read timestamps, unlike the compact path.
			this.elapsedEventTime = timeStamp - prevEvent.timeStamp ;
		}
		final int nrOfGcStatistics = reader.readInt32();
		if( nrOfGcStatistics == 0 ){
			this.gcStatistics = emptyGcStatistic ;
		} else {
			this.gcStatistics = new HeartBeatGCStatisticImpl[nrOfGcStatistics];
			for (int i = 0; i < gcStatistics.length; i++) {
				this.gcStatistics[i] = new HeartBeatGCStatisticImpl(reader);
			}
		}
		this.compileCount = reader.readInt64();
		this.compilerQueueLength = reader.readInt64();
		
    // One memory-after value per GC statistic, in the same order the statistics were read above.
    if( reader.hasNext() ){
			for (int i = 0; i < gcStatistics.length; i++) {
				final long memAfter = reader.readInt64();
				gcStatistics[i].updateMemAfter(memAfter);	
			}
    } 

    if( reader.hasNext() ){
      this.cpuJitTime = reader.readInt64() ;
    }
    
    if( reader.hasNext() ){
    	
      this.fileReadBytes = reader.readInt64() ;
    	  this.fileWrittenBytes = reader.readInt64() ;

    	  this.netReadBytes = reader.readInt64() ;
    	  this.netWrittenBytes = reader.readInt64() ;

    	  this.missed_threads_io_update = reader.readBoolean() ;

    	  // The IO deltas are set only inside this block, so they stay 0 when the section is
    	  // absent.
    	  if (prevEvent == null) {
				this.fileEventReadBytes = 0;
				this.fileEventWrittenBytes = 0;
				 
				this.netEventReadBytes = 0;
				this.netEventWrittenBytes = 0;
			} else {
				this.fileEventReadBytes = fileReadBytes - prevEvent.getFileIOReadBytes();
				this.fileEventWrittenBytes = fileWrittenBytes - prevEvent.getFileIOWrittenBytes();
				 
				this.netEventReadBytes = netReadBytes - prevEvent.getNetIOReadBytes();
				this.netEventWrittenBytes = netWrittenBytes - prevEvent.getNetIOWrittenBytes();
			}
    }
    
		// Computed after the optional blocks, so it is set for packets both with and without a JIT
		// section.
		this.cpuJitEventTime = (prevEvent == null) ? 0 : 1000L*(cpuJitTime - prevEvent.cpuJitTime) ;
  }

	@Override
	public long getTimeMillis() {
		return this.time ;
	}
	
	@Override
	public long getMemSize(){
		return this.memSize;
	}
	
	@Override
	public long getMemCapacity() {
		return this.memCapacity;
	}
	
	@Override
	public int getRunningThreads() {
		return this.runningThreads;
	}
	
	@Override
	public int getThreadsCount() {
		return this.threadsCount;
	}
	
	@Override
	public long getMillisSinceLastGC() {
		return this.millisSinceLastGC;
	}
	
	@Override
	public int getTotalGCs() {
		return this.totalGCs;
	}
	
	@Override
	public boolean isGCActive() {
		return this.gcActive;
	}
	
	@Override
	public long getLoadedClassesBytes() {
		return this.classesSize;
	}
	
	@Override
	public long getLoadedClassesCount() {
		return this.classesCount;
	}

	@Override
	public double getCPULoad() {
		// Zero elapsed time, as on the first sample, returns 0 instead of dividing by zero.
		if( getEventElapsedTime() == 0 ){
			return 0 ;
		} else {
			// Sums the user and system deltas and divides by elapsed time times the CPU count,
			// capped at 100. The user, system and JIT getters below use the same formula without
			// the cap.
			return Math.min(100,  100*(double)(getEventCpuTime())/(double)((getEventElapsedTime())*(session.getSystemInfo().getNrOfCpus())));
		}
	}
	
	@Override
	public double getUserCPULoad() {
		if( getEventElapsedTime() == 0 ){
			return 0 ;
		} else {
			return 100*(double)(cpuUserEventTime)/(double)((getEventElapsedTime())*session.getSystemInfo().getNrOfCpus());
		}
	}
	@Override
	public double getSystemCPULoad() {
		if( getEventElapsedTime() == 0 ){
			return 0 ;
		} else {
			return 100*(double)(cpuSystemEventTime)/(double)((getEventElapsedTime())*session.getSystemInfo().getNrOfCpus());
		}
	}

	@Override
	public double getJitCPULoad() {
	    if( getEventElapsedTime() == 0 ){
				return 0.0 ;
			} else {
				return 100*(double)(getEventJitCpuTime())/(double)((getEventElapsedTime())*session.getSystemInfo().getNrOfCpus());
			}
	}
	@Override
	public double getCompileThreadsLoad() {
    if( getEventElapsedTime() == 0 ){
    	return 0.0 ;
    } else {
            SystemInfo sysInfo = session.getSystemInfo();
            int cores = sysInfo.getNrOfCompileThreads() ;
            // A non-positive compile thread count falls back to 2, so the divisor never becomes
            // zero or negative.
            if( cores <= 0 ){
                cores = 2;
            }
            return Math.min(100 * (double) (getEventJitCpuTime()) / (double) ((getEventElapsedTime()) * (cores)), 100);
    	}
	}
	
	@Override
	public long getCompileCount() {
		return this.compileCount;
	}

	@Override
	public long getCompilerQueueLength() {
		return this.compilerQueueLength;
	}

	
	@Override
	public long getEventCpuTime() {
		// event cpu time is computed during construction 
		return cpuSystemEventTime + cpuUserEventTime;
	}
	
	@Override
	public long getEventJitCpuTime() {
		return cpuJitEventTime ;
	}
	
	@Override
	public long getEventElapsedTime() {
		return elapsedEventTime;
	}
	
	@Override
	public HeartBeatGCStatistic[] getGCStatistics() {
		return gcStatistics ;
	}

	@Override
	public long getConsumedCpuTime() {
		return getConsumedSystemTime() + getConsumedUserTime() ;
	}
	/**
	 * These values are the totals minus the accumulated times kept in SystemInfo, so they are
	 * relative to that baseline.
	 */
	@Override
	public long getConsumedSystemTime() {
		return cpuSystemTime - session.getSystemInfo().getAccumulatedSystemTime() ;
	}
	@Override
	public long getConsumedUserTime() {
		return cpuUserTime - session.getSystemInfo().getAccumulatedUserTime();
	}

	@Override
	public long getFileIOReadBytes() {
		return fileReadBytes ;
	}
	
	@Override
	public long getFileIOWrittenBytes() {
		return fileWrittenBytes ;
	}
	
	@Override
	public long getNetIOReadBytes() {
		return netReadBytes ;
	}
	
	@Override
	public long getNetIOWrittenBytes() {
		return netWrittenBytes ;
	}

	@Override
	public long getEventFileIOReadBytes() {
		return fileEventReadBytes ;
	}
	
	@Override
	public long getEventFileIOWrittenBytes() {
		return fileEventWrittenBytes ;
	}
	
	@Override
	public long getEventNetIOReadBytes() {
		return netEventReadBytes ;
	}
	
	@Override
	public long getEventNetIOWrittenBytes() {
		return netEventWrittenBytes ;
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.HEART_BEAT_EVENT;
	}

	@Override
	public void print(final ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);
		// timeStamp is multiplied by 1000 and millisSinceLastGC by 1,000,000 before they reach the
		// %*t and %*D formats.
		stream.formatln("Sampled at            : %*t", 1000 * timeStamp );
		stream.formatln("Nr. of threads        : %d threads", this.threadsCount);
		stream.formatln("Running threads       : %d threads", this.runningThreads);
		stream.formatln("Used memory           : %*B", this.memSize);
		stream.formatln("Capacity              : %*B", this.memCapacity);
		stream.formatln("Nr. of GCs            : %d", this.totalGCs);
		stream.formatln("Time since last GC    : %*D", 1000000L*this.millisSinceLastGC);
		stream.formatln("GC active             : %s ", this.gcActive);
		stream.formatln("Loaded classes        : %d classes", this.classesCount);
		stream.formatln("Loaded class size     : %*B", this.classesSize);
		stream.formatln("CPU load              : %.2f %%", this.getCPULoad()); 
		stream.formatln("CPU time              : %*D", getEventCpuTime());
		stream.formatln("User load             : %*D", this.getUserCPULoad());
		stream.formatln("system load           : %*D", this.getSystemCPULoad());
		stream.formatln("Compile count         : %d", this.compileCount);
		stream.formatln("Compile threads load  : %f", this.getCompileThreadsLoad());
		stream.formatln("File IO read bytes    : %d", this.fileReadBytes);
		stream.formatln("File IO written bytes : %d", this.fileWrittenBytes);
		stream.formatln("Net IO read bytes     : %d", this.netReadBytes);
		stream.formatln("Net IO written bytes  : %d", this.netWrittenBytes);

	}

	@Override
	public void write(final PacketResourceWriter writer) throws IOException {
		// Every optional trailing section is always emitted, so a written packet reads back
		// through the full constructor with all fields set. Compact samples are written in this
		// layout too, carrying their -1 values.
		writer.initializePacket((short) 535);
		
		writer.writeInt32(this.threadsCount);
		writer.writeInt32(this.runningThreads);

		writer.writeInt64(this.memSize);
		writer.writeInt64(this.memCapacity);
		writer.writeInt32(this.totalGCs);
		writer.writeInt64(this.millisSinceLastGC);
		writer.writeBoolean(this.gcActive);
		
		writer.writeInt64(this.classesCount);
		writer.writeInt64(this.classesSize);

		writer.writeInt64(cpuUserTime);
		writer.writeInt64(cpuSystemTime);
		writer.writeInt64(timeStamp);
		writer.writeInt64(time);

		writer.writeInt32(this.gcStatistics.length);
		for (int i = 0; i < gcStatistics.length; i++) {
			gcStatistics[i].write(writer);
		}
		
		writer.writeInt64(this.compileCount);
		writer.writeInt64(this.compilerQueueLength);
		
		// The memory-after values follow the compiler counters as a separate list, matching the
		// read side, where they update statistics that were already read.
		for (int i = 0; i < gcStatistics.length; i++) {
			writer.writeInt64(gcStatistics[i].getMemSizeAfter());
		}

		writer.writeInt64(cpuJitTime);

		writer.writeInt64(this.fileReadBytes);
		writer.writeInt64(this.fileWrittenBytes);
		writer.writeInt64(this.netReadBytes); 
		writer.writeInt64(this.netWrittenBytes);
		writer.writeBoolean(this.missed_threads_io_update);
		
		writer.finalizePacket();

	}

	@Override
	public String getPacketName() {
		return "heart beat event";
	}
	
}
