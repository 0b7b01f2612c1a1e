/*
 * Describes the columns of the network and socket profiling tables and turns each row of a
 * snapshot statistic into display entries for those columns. The spec builders fill a
 * TypedColumnSpec in a fixed order with localized headers, tooltips naming the entity, integer
 * flags, an entry class, a key and visibility sets. The prepend helpers add identifying columns in
 * front of a spec. Each getColumn/getEntry switch numbers its cases in the order of the layout it
 * serves, so a column index means the same position on both sides, and reordering one side means
 * reordering the other. Self/total statistics interleave their columns: even indices read the self
 * value and odd ones the total, and the detailed variant also routes its first and trailing
 * columns to per-socket details. Throughputs, averages and scaled latencies are derived here, and
 * every division by a zero count or time yields 0.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.VisibilitySet;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.presentation.typed.entries.FileDescriptor;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkAddress;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkConnectionType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkEndpointType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkLatencyId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkPort;
import com.sap.jvm.profiling.presentation.typed.entries.NormalString;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytesPerSecond;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfClosedSockets;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocations;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfOpenedSockets;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfReadWriteRoundtrips;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfRoundtrips;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfWriteReadRoundtrips;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.Quantity;
import com.sap.jvm.profiling.presentation.typed.entries.Timestamp;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.NetworkConnection;
import com.sap.jvm.profiling.snapshot.net.NetworkConnectionColumn;
import com.sap.jvm.profiling.snapshot.net.NetworkDetails;
import com.sap.jvm.profiling.snapshot.net.NetworkDetailsColumn;
import com.sap.jvm.profiling.snapshot.net.NetworkHost;
import com.sap.jvm.profiling.snapshot.net.NetworkHostColumn;
import com.sap.jvm.profiling.snapshot.net.NetworkLatencies;
import com.sap.jvm.profiling.snapshot.net.NetworkLatenciesColumn;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsAndDetails;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsAndDetailsColumn;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsAndLatencies;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsAndLatenciesColumn;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsColumn;
import com.sap.jvm.profiling.snapshot.net.NetworkService;
import com.sap.jvm.profiling.snapshot.net.NetworkServiceColumn;
import com.sap.jvm.profiling.snapshot.resource.NetworkLatencyId;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.SelfTotalAndOtherValueStatistic;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Holds only static members and no mutable state of its own; the spec builders construct a new
 * TypedColumnSpec on each call.
 */
public final class ProviderUtils {
	
	@SuppressWarnings("unused")
	private static final long INVALID = 0L;
	
	/**
	 * Builds the 29-column layout for a statistic that carries both operation counts and
	 * latencies. Positions 0 to 28 match the case numbers of
	 * getColumn(NetworkOperationsAndLatenciesColumn) and getEntryWithLatencies, which supply the
	 * data for the same column. The entity string is substituted for {0} in every tooltip, so it
	 * appears verbatim in the displayed text.
	 */
	public static TypedColumnSpec getSocketStatisticSpec(final ResourceName name, final String entity) {
        
		// Each VisibilitySet takes an id, a group name, a localized label, an icon path and a
		// localized tooltip. Group_1 holds the counts, Group_2 the measures, Group_3 the
		// directions and Group_4 the latencies. The sets are local to this call, so each spec gets
		// its own instances.
		final VisibilitySet openCount = new VisibilitySet("OpenCount", "Group_1", I18n._t(TextType.XCOL, "Open Count"), "tables/col_nr_of.gif", I18n._t(TextType.XTOL, "Number of open operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet closeCount = new VisibilitySet("CloseCount", "Group_1", I18n._t(TextType.XCOL, "Close Count"), "tables/col_nr_of.gif", I18n._t(TextType.XTOL, "Number of close operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet bytes = new VisibilitySet("Bytes", "Group_2", I18n._t(TextType.XCOL, "Bytes"), "tables/col_bytes.gif", I18n._t(TextType.XTOL, "Number of read or written bytes")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet time = new VisibilitySet("Time", "Group_2", I18n._t(TextType.XCOL, "Time"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Duration of read or write operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet ops = new VisibilitySet("Operations", "Group_2", I18n._t(TextType.XCOL, "Operations"), "tables/column.gif", I18n._t(TextType.XTOL, "Number of read or write operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet flow = new VisibilitySet("Throughput", "Group_2", I18n._t(TextType.XCOL, "Throughput"), "tables/column.gif", I18n._t(TextType.XTOL, "Throughput of read or write operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet avgBytes = new VisibilitySet("AverageBytes", "Group_2", I18n._t(TextType.XCOL, "Average Bytes"), "tables/col_bytes.gif", I18n._t(TextType.XTOL, "Average number of read or written bytes")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet avgDuration = new VisibilitySet("AverageDuration", "Group_2", I18n._t(TextType.XCOL, "Average Duration"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Average duration of read or write operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Read and Write form their own group and are attached next to a measure set such as bytes
        // or time, so a read-bytes column belongs both to Bytes and to Read.
        final VisibilitySet read = new VisibilitySet("Read", "Group_3", I18n._t(TextType.XCOL, "Read"), "tables/col_read_bytes.gif", I18n._t(TextType.XTOL, "Columns linked to reading operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet write = new VisibilitySet("Write", "Group_3", I18n._t(TextType.XCOL, "Write"), "tables/col_write_bytes.gif", I18n._t(TextType.XTOL, "Columns linked to writing operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The default latency set covers the side-dependent latency, while rwLatency and wrLatency
        // cover the two fixed directions; each latency column below carries exactly one of the
        // three.
        final VisibilitySet latency = new VisibilitySet("Latency", "Group_4", I18n._t(TextType.XCOL, "Latency"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Columns linked to latencies that are relevant for the connection side\nOn the server side, this is the latency between read and write operations\nOn the client side, this is the latency between write and read operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet rwLatency = new VisibilitySet("Read/Write Latency", "Group_4", I18n._t(TextType.XCOL, "Read/Write Latency"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Columns linked to latencies between read and write operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet wrLatency = new VisibilitySet("Write/Read Latency", "Group_4", I18n._t(TextType.XCOL, "Write/Read Latency"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Columns linked to latencies between write and read operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        
        // Every name in the pipe-separated string is the id of a set built above: Read, Write,
        // OpenCount, Bytes and Time. Sets such as Throughput or Latency are not listed. A set id
        // renamed in its constructor must be renamed here as well to keep the two matching.
        final TypedColumnSpec spec = new TypedColumnSpec("Read|Write|OpenCount|Bytes|Time"); //$NON-NLS-1$
		// Index 0. Its flag 45318 equals 45062 plus 256. In getSelfAndTotalSpec the 256 bit goes
		// to exactly one column chosen by sortBySelf; here it sits only on this first column,
		// while the other plain count columns use 45062.
		spec.appendColumn(I18n._t(TextType.XCOL, "Opened"),
        				  I18n._t(TextType.XTOL, "The number of times {0} was opened", new Object[]{entity}), //$NON-NLS-1$
                          45318,
                          NrOfOpenedSockets.class,
                          "nr_opened_sockets",
                          openCount);
        // Index 1, the close count, which maps to case 1 of the entry switch.
        spec.appendColumn(I18n._t(TextType.XCOL, "Closed"),
        				  I18n._t(TextType.XTOL, "The number of times {0} was closed", new Object[]{entity}), //$NON-NLS-1$
                          45062,
                          NrOfClosedSockets.class,
                          "nr_closed_sockets",
                          closeCount);		
		// Index 2. It belongs to both bytes and read and matches case 2 of getEntryWithLatencies,
		// which pairs the row's read bytes with the statistic-wide total.
		spec.appendColumn(I18n._t(TextType.XCOL, "Read Bytes"),
				  		  I18n._t(TextType.XTOL, "The total number of bytes read from {0}", new Object[]{entity}), //$NON-NLS-1$
                          45062,
                          NrOfBytes.class,
                          "read_bytes",
                          bytes, read);
		spec.appendColumn(I18n._t(TextType.XCOL, "Written Bytes"),
                  		  I18n._t(TextType.XTOL, "The total number of bytes written to {0}", new Object[]{entity}), //$NON-NLS-1$
	            		  45062,
	            		  NrOfBytes.class,
	            		  "written_bytes",
	            		  bytes, write);
		// Index 4. The key names the unit as nanoseconds; the throughput and average-duration
		// columns further down are derived from this same read time.
		spec.appendColumn(I18n._t(TextType.XCOL, "Read Time"),
                  		  I18n._t(TextType.XTOL, "The total time spent in reading from {0}", new Object[]{entity}), //$NON-NLS-1$
	            		  45062,
	            		  ElapsedTime.class,
	            		  "elapsed_time_reading_nanoseconds",
	            		  time, read);

		spec.appendColumn(I18n._t(TextType.XCOL, "Write Time"),
                  		  I18n._t(TextType.XTOL, "The total time spent in writing bytes to {0}", new Object[]{entity}), //$NON-NLS-1$
	            		  45062,
	            		  ElapsedTime.class,
	            		  "elapsed_time_writing_nanoseconds",
	            		  time, write);
		
		// Index 6, the read operation count. It is the divisor for the average-bytes and
		// average-duration columns at indices 10 and 12.
		spec.appendColumn(I18n._t(TextType.XCOL, "Read Operations"),
                  		  I18n._t(TextType.XTOL, "The total number of read operations to {0}", new Object[]{entity}), //$NON-NLS-1$
	            		  45062,
	            		  NrOfInvocations.class,
	            		  "nr_read_operations",
	            		  ops, read);

		spec.appendColumn(I18n._t(TextType.XCOL, "Write Operations"),
                  		  I18n._t(TextType.XTOL, "The total number of write operations to {0}", new Object[]{entity}), //$NON-NLS-1$
	            		  45062,
	            		  NrOfInvocations.class,
	            		  "nr_write_operations",
	            		  ops, write);
		

		// Index 8. Throughput and average columns use flag 12290 (0x3002) instead of 45062
		// (0xB006), so they lack the 4 and 0x8000 bits that the count and sum columns carry. Their
		// entries are created from the row alone, with no total.
		spec.appendColumn(I18n._t(TextType.XCOL, "Read Throughput"),
                  		  I18n._t(TextType.XTOL, "The throughput of the read operations to {0}", new Object[]{entity}), //$NON-NLS-1$
	            		  12290,
	            		  NrOfBytesPerSecond.class,
	            		  "throughput_read_operations_bytes_per_second",
	            		  flow, read);

		spec.appendColumn(I18n._t(TextType.XCOL, "Write Throughput"),
                  		  I18n._t(TextType.XTOL, "The throughput of the write operations to {0}", new Object[]{entity}), //$NON-NLS-1$
	            		  12290,
	            		  NrOfBytesPerSecond.class,
	            		  "throughput_write_operations_bytes_per_second",
	            		  flow, write);
		
		// Index 10: read bytes divided by read operations, computed per row; a row without read
		// operations shows 0.
		spec.appendColumn(I18n._t(TextType.XCOL, "Avg Read Bytes"),
                  		  I18n._t(TextType.XTOL, "The average number of bytes read from {0}", new Object[]{entity}), //$NON-NLS-1$
	            		  12290,
	            		  NrOfBytes.class,
	            		  "read_bytes_average",
	            		  avgBytes, read);

		spec.appendColumn(I18n._t(TextType.XCOL, "Avg Written Bytes"),
                  		  I18n._t(TextType.XTOL, "The average number of bytes written to {0}", new Object[]{entity}), //$NON-NLS-1$
	            		  12290,
	            		  NrOfBytes.class,
	            		  "written_bytes_average",
	            		  avgBytes, write);

		// Index 12: read time divided by read operations. A row without read operations shows 0
		// instead of causing a division by zero.
		spec.appendColumn( I18n._t(TextType.XCOL, "Avg Read Duration"),
                  		   I18n._t(TextType.XTOL, "The average time of read operations to {0}", new Object[]{entity}), //$NON-NLS-1$
	            		   12290,
	            		   ElapsedTime.class,
	            		   "reading_operation_average_time_nanoseconds",
	            		   avgDuration, read);

		spec.appendColumn( I18n._t(TextType.XCOL, "Avg Write Duration"),
                  		   I18n._t(TextType.XTOL, "The average time of write operations to {0}", new Object[]{entity}), //$NON-NLS-1$
	            		   12290,
	            		   ElapsedTime.class,
	            		   "writing_operation_average_time_nanoseconds",
	            		   avgDuration, write);
		
		// Index 14 starts the default-latency block: min, max, sum, count and average, in that
		// order. It matches cases 14 to 18 of getEntryWithLatencies.
		spec.appendColumn( I18n._t(TextType.XCOL, "Min Latency"),
                  		   I18n._t(TextType.XTOL, "The minimum latency between operations to {0} relevant for the connection side.\nOn the server side, this is the latency between read and write operations.\nOn the client side, this is the latency between write and read operations.", new Object[]{entity}), //$NON-NLS-1$
				           12290,
				           ElapsedTime.class,
				           "min_default_latency",
				           latency );
		
		spec.appendColumn( I18n._t(TextType.XCOL, "Max Latency"),
                  		   I18n._t(TextType.XTOL, "The maximum latency between operations to {0} relevant for the connection side.\nOn the server side, this is the latency between read and write operations.\nOn the client side, this is the latency between write and read operations.", new Object[]{entity}), //$NON-NLS-1$
				           12290,
				           ElapsedTime.class,
				           "max_default_latency",
				           latency );
		
		// The sum column uses 12294, which is 12290 plus the 4 bit, the same bit
		// getSelfAndTotalSpec adds when sumBehavior.sumSelf() or sumTotal() is true. Min, max and
		// average keep 12290.
		spec.appendColumn( I18n._t(TextType.XCOL, "Latency"),
                  		   I18n._t(TextType.XTOL, "The accumulated latency between operations to {0} relevant for the connection side.\nOn the server side, this is the latency between read and write operations.\nOn the client side, this is the latency between write and read operations.", new Object[]{entity}), //$NON-NLS-1$
				           12294,
				           ElapsedTime.class,
				           "default_latency_sum",
				           latency );
		
		// Index 17. The default round-trip count uses 45062 like the operation counts, while the
		// read/write and write/read round-trip counts below use 12294.
		spec.appendColumn( I18n._t(TextType.XCOL, "Roundtrips"),
                  		   I18n._t(TextType.XTOL, "The number of roundtrips between operations to {0} relevant for the connection side.\nOn the server side, this is the number of roundtrips between read and write operations.\nOn the client side, this is the number of roundtrips between write and read operations.", new Object[]{entity}), //$NON-NLS-1$
						   45062,
						   NrOfRoundtrips.class,
						   "default_latency_count",
						   latency );
		
		// Index 18. getEntryWithLatencies computes it as the latency sum times 1,000,000 divided
		// by the round-trip count, and gives 0 when the count is 0.
		spec.appendColumn( I18n._t(TextType.XCOL, "Avg Latency"),
                  		   I18n._t(TextType.XTOL, "The average latency between operations to {0} relevant for the connection side.\nOn the server side, this is the latency between read and write operations.\nOn the client side, this is the latency between write and read operations.", new Object[]{entity}), //$NON-NLS-1$
						   12290,
						   ElapsedTime.class,
						   "avg_default_latency",
						   latency );
		
		// Index 19 opens the read/write block with the same five-column pattern as the default
		// block; the write/read block follows at index 24.
		spec.appendColumn( I18n._t(TextType.XCOL, "Min R/W Latency"),
                  		   I18n._t(TextType.XTOL, "The minimum latency between read and write operations to {0}", new Object[]{entity}), //$NON-NLS-1$
				           12290,
				           ElapsedTime.class,
				           "min_read_write_latency",
				           rwLatency );
		
		spec.appendColumn( I18n._t(TextType.XCOL, "Max R/W Latency"),
                  		   I18n._t(TextType.XTOL, "The maximum latency between read and write operations to {0}", new Object[]{entity}), //$NON-NLS-1$
				           12290,
				           ElapsedTime.class,
				           "max_read_write_latency",
				           rwLatency );
		
		spec.appendColumn( I18n._t(TextType.XCOL, "Read/Write Latency"),
                  		   I18n._t(TextType.XTOL, "The accumulated latency between read and write operations to {0}", new Object[]{entity}), //$NON-NLS-1$
				           12294,
				           ElapsedTime.class,
				           "read_write_latency_sum",
				           rwLatency );
		
		// Index 22, the read/write round-trip count, which is not scaled in the entry switch.
		spec.appendColumn( I18n._t(TextType.XCOL, "Read/Write Roundtrips"),
                  		   I18n._t(TextType.XTOL, "The number of roundtrips between read and write operations to {0}", new Object[]{entity}), //$NON-NLS-1$
						   12294,
						   NrOfReadWriteRoundtrips.class,
						   "read_write_latency_count",
						   rwLatency );
		
		spec.appendColumn( I18n._t(TextType.XCOL, "Avg R/W Latency"),
                  		   I18n._t(TextType.XTOL, "The average latency between read and write operations to {0}", new Object[]{entity}), //$NON-NLS-1$
						   12290,
						   ElapsedTime.class,
						   "avg_read_write_latency",
						   rwLatency );
		
		spec.appendColumn( I18n._t(TextType.XCOL, "Min W/R Latency"),
                  		   I18n._t(TextType.XTOL, "The minimum latency between write and read operations to {0}", new Object[]{entity}), //$NON-NLS-1$
				           12290,
				           ElapsedTime.class,
				           "min_write_read_latency",
				           wrLatency );
		
		spec.appendColumn( I18n._t(TextType.XCOL, "Max W/R Latency"),
                  		   I18n._t(TextType.XTOL, "The maximum latency between write and read operations to {0}", new Object[]{entity}), //$NON-NLS-1$
				           12290,
				           ElapsedTime.class,
				           "max_write_read_latency",
				           wrLatency );
		
		spec.appendColumn( I18n._t(TextType.XCOL, "Write/Read Latency"),
                  		   I18n._t(TextType.XTOL, "The accumulated latency between write and read operations to {0}", new Object[]{entity}), //$NON-NLS-1$
				           12294,
				           ElapsedTime.class,
				           "write_read_latency_sum",
				           wrLatency );
		
		// Index 27, the write/read round-trip count.
		spec.appendColumn( I18n._t(TextType.XCOL, "Write/Read Roundtrips"),
                  		   I18n._t(TextType.XTOL, "The number of roundtrips between write and read operations to {0}", new Object[]{entity}), //$NON-NLS-1$
						   12294,
						   NrOfWriteReadRoundtrips.class,
						   "write_read_latency_count",
						   wrLatency );
		
		// Index 28 is the last column. A column appended after it would fall through to assert
		// false in getColumn(NetworkOperationsAndLatenciesColumn) and getEntryWithLatencies until
		// cases are added there.
		spec.appendColumn( I18n._t(TextType.XCOL, "Avg W/R Latency"),
                  		   I18n._t(TextType.XTOL, "The average latency between write and read operations to {0}", new Object[]{entity}), //$NON-NLS-1$
						   12290,
						   ElapsedTime.class,
						   "avg_write_read_latency",
						   wrLatency );
    	
	    return spec;		
    }
	
    /**
     * Builds the 34-column per-socket layout for a ValueStatistic of NetworkOperationsAndDetails.
     * The order is: the file descriptor; twelve operation columns, without open and close counts;
     * two timestamps; four thread columns; then three five-column latency blocks. Positions 0 to
     * 33 match getColumn(NetworkOperationsAndDetailsColumn) and the private getEntryDetailed.
     * Tooltips speak of this socket and take no entity.
     */
    public static TypedColumnSpec getDetailedSocketStatisticSpec(final ResourceName name) {
        
    	// Sets here use groups Group_1 to Group_6, so the direction and latency groups carry other
    	// group names than in getSocketStatisticSpec, although their set ids are the same.
    	final VisibilitySet fd = new VisibilitySet("FD", "Group_1", I18n.__t(TextType.XCOL, "short for file descriptor", "FD"), "tables/column.gif", I18n._t(TextType.XTOL, "File Descriptor")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet bytes = new VisibilitySet("Bytes", "Group_2", I18n._t(TextType.XCOL, "Bytes"), "tables/col_bytes.gif", I18n._t(TextType.XTOL, "Number of read or written bytes")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet time = new VisibilitySet("Time", "Group_2", I18n._t(TextType.XCOL, "Time"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Duration of read or write operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet ops = new VisibilitySet("Operations", "Group_2", I18n._t(TextType.XCOL, "Operations"), "tables/column.gif", I18n._t(TextType.XTOL, "Number of read or write operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet flow = new VisibilitySet("Throughput", "Group_2", I18n._t(TextType.XCOL, "Throughput"), "tables/column.gif", I18n._t(TextType.XTOL, "Throughput of read or write operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet avgBytes = new VisibilitySet("AverageBytes", "Group_2", I18n._t(TextType.XCOL, "Average Bytes"), "tables/col_bytes.gif", I18n._t(TextType.XTOL, "Average number of read or written bytes")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet avgDuration = new VisibilitySet("AverageDuration", "Group_2", I18n._t(TextType.XCOL, "Average Duration"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Average duration of read or write operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Timestamp and thread sets appear only in the two detailed layouts. Each thread set
        // covers both the id column and the name column of one thread.
        final VisibilitySet openTs = new VisibilitySet("OpenTimestamp", "Group_3", I18n._t(TextType.XCOL, "Open Timestamp"), "decorators/dates.gif", I18n._t(TextType.XTOL, "Open timestamp")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet closeTs = new VisibilitySet("CloseTimestamp", "Group_3", I18n._t(TextType.XCOL, "Close Timestamp"), "decorators/dates.gif", I18n._t(TextType.XTOL, "Close timestamp")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet openThread = new VisibilitySet("OpeningThread", "Group_4", I18n._t(TextType.XCOL, "Opening Thread"), "views/thread_statistic.gif", I18n._t(TextType.XTOL, "Opening thread")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet closeThread = new VisibilitySet("ClosingThread", "Group_4", I18n._t(TextType.XCOL, "Closing Thread"), "views/thread_statistic.gif", I18n._t(TextType.XTOL, "Closing thread")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet read = new VisibilitySet("Read", "Group_5", I18n._t(TextType.XCOL, "Read"), "tables/col_read_bytes.gif", I18n._t(TextType.XTOL, "Columns linked to reading operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet write = new VisibilitySet("Write", "Group_5", I18n._t(TextType.XCOL, "Write"), "tables/col_write_bytes.gif", I18n._t(TextType.XTOL, "Columns linked to writing operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet latency = new VisibilitySet("Latency", "Group_6", I18n._t(TextType.XCOL, "Latency"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Columns linked to latencies that are relevant for the connection side\nOn the server side, this is the latency between read and write operations\nOn the client side, this is the latency between write and read operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet rwLatency = new VisibilitySet("Read/Write Latency", "Group_6", I18n._t(TextType.XCOL, "Read/Write Latency"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Columns linked to latencies between read and write operations"));//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet wrLatency = new VisibilitySet("Write/Read Latency", "Group_6", I18n._t(TextType.XCOL, "Write/Read Latency"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Columns linked to latencies between write and read operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        
        // Lists Read, Write, Bytes, Time and OpeningThread. No OpenCount set is built in this
        // method because its columns carry no open or close counts.
        final TypedColumnSpec spec = new TypedColumnSpec("Read|Write|Bytes|Time|OpeningThread"); //$NON-NLS-1$
		
		// Index 0, the file descriptor, with flag 8194 (0x2002). getEntryDetailed case 0 wraps
		// value.getFd() in a FileDescriptor without a total.
		spec.appendColumn(I18n.__t(TextType.XCOL, "short for file descriptor", "FD"),
  			  	 		  I18n._t(TextType.XTOL, "The file descriptor"), //$NON-NLS-1$
  			  	 		  8194,
                          FileDescriptor.class,
                          "file_descriptor",
                          fd);
        
		// Index 1 takes the 45318 flag, the value with the 256 bit, which getSocketStatisticSpec
		// puts on its Opened column instead.
		spec.appendColumn(I18n._t(TextType.XCOL, "Read Bytes"),
				  		  I18n._t(TextType.XTOL, "The total number of bytes read from this socket"), //$NON-NLS-1$
	            		  45318,
	            		  NrOfBytes.class,
	            		  "read_bytes",
	            		  bytes, read);
		
		spec.appendColumn(I18n._t(TextType.XCOL, "Written Bytes"),
                  		  I18n._t(TextType.XTOL, "The total number of bytes written to this socket"), //$NON-NLS-1$
	            		  45062,
	            		  NrOfBytes.class,
	            		  "written_bytes",
	            		  bytes, write);
		
		spec.appendColumn(I18n._t(TextType.XCOL, "Read Time"),
                  		  I18n._t(TextType.XTOL, "The total time spent in reading from this socket"), //$NON-NLS-1$
	            		  45062,
	            		  ElapsedTime.class,
	            		  "elapsed_time_reading_nanoseconds",
	            		  time, read);

		spec.appendColumn(I18n._t(TextType.XCOL, "Write Time"),
                  		  I18n._t(TextType.XTOL, "The total time spent in writing bytes to this socket"), //$NON-NLS-1$
	            		  45062,
	            		  ElapsedTime.class,
	            		  "elapsed_time_writing_nanoseconds",
	            		  time, write);
		
		spec.appendColumn(I18n._t(TextType.XCOL, "Read Operations"),
                  		  I18n._t(TextType.XTOL, "The total number of read operations to this socket"), //$NON-NLS-1$
	            		  45062,
	            		  NrOfInvocations.class,
	            		  "nr_read_operations",
	            		  ops, read);

		spec.appendColumn(I18n._t(TextType.XCOL, "Write Operations"),
                  		  I18n._t(TextType.XTOL, "The total number of write operations to this socket"), //$NON-NLS-1$
	            		  45062,
	            		  NrOfInvocations.class,
	            		  "nr_write_operations",
	            		  ops, write);
		

		// Index 7 is computed per row in getEntryDetailed case 7 from read bytes and read time.
		spec.appendColumn(I18n._t(TextType.XCOL, "Read Throughput"),
                  		  I18n._t(TextType.XTOL, "The throughput of the read operations to this socket"), //$NON-NLS-1$
	            		  12290,
	            		  NrOfBytesPerSecond.class,
	            		  "throughput_read_operations_bytes_per_second",
	            		  flow, read);

		spec.appendColumn(I18n._t(TextType.XCOL, "Write Throughput"),
                  		  I18n._t(TextType.XTOL, "The throughput of the write operations to this socket"), //$NON-NLS-1$
	            		  12290,
	            		  NrOfBytesPerSecond.class,
	            		  "throughput_write_operations_bytes_per_second",
	            		  flow, write);
		
		spec.appendColumn(I18n._t(TextType.XCOL, "Avg Read Bytes"),
                  		  I18n._t(TextType.XTOL, "The average number of bytes read from this socket"), //$NON-NLS-1$
	            		  12290,
	            		  NrOfBytes.class,
	            		  "read_bytes_average",
	            		  avgBytes, read);

		spec.appendColumn(I18n._t(TextType.XCOL, "Avg Written Bytes"),
                  		  I18n._t(TextType.XTOL, "The average number of bytes written to this socket"), //$NON-NLS-1$
	            		  12290,
	            		  NrOfBytes.class,
	            		  "written_bytes_average",
	            		  avgBytes, write);

		spec.appendColumn( I18n._t(TextType.XCOL, "Avg Read Duration"),
                  		   I18n._t(TextType.XTOL, "The average time of read operations to this socket"), //$NON-NLS-1$
	            		   12290,
	            		   ElapsedTime.class,
	            		   "reading_operation_average_time_nanoseconds",
	            		   avgDuration, read);

		spec.appendColumn( I18n._t(TextType.XCOL, "Avg Write Duration"),
                  		   I18n._t(TextType.XTOL, "The average time of write operations to this socket"), //$NON-NLS-1$
	            		   12290,
	            		   ElapsedTime.class,
	            		   "writing_operation_average_time_nanoseconds",
	            		   avgDuration, write);
		
		// Index 13. A zero open timestamp in the snapshot is shown as placeholder text rather than
		// as a date; see getEntryDetailed case 13.
		spec.appendColumn( I18n._t(TextType.XCOL, "Opened At"),
   	            		   I18n._t(TextType.XTOL, "Timestamp when the socket was opened"), //$NON-NLS-1$
	   	           		   12290,
	   	           		   Timestamp.class,
	   	           		   "timestamp_socket_opened_milliseconds_since_midnight_1970-01-01_UTC",
	   	           		   openTs );
		
		// Index 14. A zero close timestamp becomes the '<never closed>' placeholder text.
		spec.appendColumn( I18n._t(TextType.XCOL, "Closed At"),
  			  	 		   I18n._t(TextType.XTOL, "Timestamp when the socket was closed"), //$NON-NLS-1$
  			  	 		   12290,
  			  	 		   Timestamp.class,
  			  	 		   "timestamp_socket_closed_milliseconds_since_midnight_1970-01-01_UTC",
  			  	 		   closeTs );

		// Indices 15 and 16 form the opening-thread pair, both tagged with openThread.
		spec.appendColumn( I18n._t(TextType.XCOL, "Opening Thread ID"),
                  		   I18n._t(TextType.XTOL, "The id of the thread which opened the socket."), //$NON-NLS-1$
  	           		   	   12290,
  	           		   	   NormalThreadId.class,
  	           		   	   "opening_thread_id",
  	           		   	   openThread );
		
		spec.appendColumn( I18n._t(TextType.XCOL, "Opening Thread Name"),
                  		   I18n._t(TextType.XTOL, "One name of the thread which opened the socket."), //$NON-NLS-1$
		  	   		   	   12290,
		  	   		   	   NormalThreadName.class,
		  	   		   	   "opening_thread_name",
		  	   		   	   openThread );

		// Indices 17 and 18 form the closing-thread pair, both tagged with closeThread.
		spec.appendColumn( I18n._t(TextType.XCOL, "Closing Thread ID"),
                  		   I18n._t(TextType.XTOL, "The id of the thread which closed the socket."), //$NON-NLS-1$
  	           		   	   12290,
  	           		   	   NormalThreadId.class,
  	           		   	   "closing_thread_id",
  	           		   	   closeThread );
		
		spec.appendColumn( I18n._t(TextType.XCOL, "Closing Thread Name"),
                  		   I18n._t(TextType.XTOL, "One name of the thread which closed the socket."), //$NON-NLS-1$
		  	   		   	   12290,
		  	   		   	   NormalThreadName.class,
		  	   		   	   "closing_thread_name",
		  	   		   	   closeThread );

		// Index 19 starts the default-latency block, which sits at 14 in getSocketStatisticSpec.
		// The shift of five is the file descriptor plus the six detail columns, minus the two open
		// and close counts this layout lacks.
		spec.appendColumn( I18n._t(TextType.XCOL, "Min Latency"),
                  		   I18n._t(TextType.XTOL, "The minimum latency between operations to the socket relevant for the connection side.\nOn the server side, this is the latency between read and write operations.\nOn the client side, this is the latency between write and read operations."), //$NON-NLS-1$
				           12290,
				           ElapsedTime.class,
				           "min_default_latency",
				           latency );
		
		spec.appendColumn( I18n._t(TextType.XCOL, "Max Latency"),
                  		   I18n._t(TextType.XTOL, "The maximum latency between operations to the socket relevant for the connection side.\nOn the server side, this is the latency between read and write operations.\nOn the client side, this is the latency between write and read operations."), //$NON-NLS-1$
				           12290,
				           ElapsedTime.class,
				           "max_default_latency",
				           latency );
		
		spec.appendColumn( I18n._t(TextType.XCOL, "Latency"),
                  		   I18n._t(TextType.XTOL, "The accumulated latency between operations to the socket relevant for the connection side.\nOn the server side, this is the latency between read and write operations.\nOn the client side, this is the latency between write and read operations."), //$NON-NLS-1$
				           12294,
				           ElapsedTime.class,
				           "default_latency_sum",
				           latency );
		
		// Index 22. As in getSocketStatisticSpec, the default round-trip count carries 45062 while
		// the directional counts carry 12294.
		spec.appendColumn( I18n._t(TextType.XCOL, "Roundtrips"),
                  		   I18n._t(TextType.XTOL, "The number of roundtrips between operations to the socket relevant for the connection side.\nOn the server side, this is the number of roundtrips between read and write operations.\nOn the client side, this is the number of roundtrips between write and read operations."), //$NON-NLS-1$
						   45062,
						   NrOfRoundtrips.class,
						   "default_latency_count",
						   latency );
		
		spec.appendColumn( I18n._t(TextType.XCOL, "Avg Latency"),
                  		   I18n._t(TextType.XTOL, "The average latency between operations to the socket relevant for the connection side.\nOn the server side, this is the latency between read and write operations.\nOn the client side, this is the latency between write and read operations."), //$NON-NLS-1$
						   12290,
						   ElapsedTime.class,
						   "avg_default_latency",
						   latency );
		
		// Index 24 begins the read/write block, cases 24 to 28.
		spec.appendColumn( I18n._t(TextType.XCOL, "Min R/W Latency"),
                  		   I18n._t(TextType.XTOL, "The minimum latency between read and write operations to this socket"), //$NON-NLS-1$
				           12290,
				           ElapsedTime.class,
				           "min_read_write_latency",
				           rwLatency );
		
		spec.appendColumn( I18n._t(TextType.XCOL, "Max R/W Latency"),
                  		   I18n._t(TextType.XTOL, "The maximum latency between read and write operations to this socket"), //$NON-NLS-1$
				           12290,
				           ElapsedTime.class,
				           "max_read_write_latency",
				           rwLatency );
		
		spec.appendColumn( I18n._t(TextType.XCOL, "Read/Write Latency"),
                  		   I18n._t(TextType.XTOL, "The accumulated latency between read and write operations to this socket"), //$NON-NLS-1$
				           12294,
				           ElapsedTime.class,
				           "read_write_latency_sum",
				           rwLatency );
		
		spec.appendColumn( I18n._t(TextType.XCOL, "Read/Write Roundtrips"),
                  		   I18n._t(TextType.XTOL, "The number of roundtrips between read and write operations to this socket"), //$NON-NLS-1$
						   12294,
						   NrOfReadWriteRoundtrips.class,
						   "read_write_latency_count",
						   rwLatency );
		
		spec.appendColumn( I18n._t(TextType.XCOL, "Avg R/W Latency"),
                  		   I18n._t(TextType.XTOL, "The average latency between read and write operations to this socket"), //$NON-NLS-1$
						   12290,
						   ElapsedTime.class,
						   "avg_read_write_latency",
						   rwLatency );
		
		// Index 29 begins the write/read block, cases 29 to 33.
		spec.appendColumn( I18n._t(TextType.XCOL, "Min W/R Latency"),
                  		   I18n._t(TextType.XTOL, "The minimum latency between write and read operations to this socket"), //$NON-NLS-1$
				           12290,
				           ElapsedTime.class,
				           "min_write_read_latency",
				           wrLatency );
		
		spec.appendColumn( I18n._t(TextType.XCOL, "Max W/R Latency"),
                  		   I18n._t(TextType.XTOL, "The maximum latency between write and read operations to this socket"), //$NON-NLS-1$
				           12290,
				           ElapsedTime.class,
				           "max_write_read_latency",
				           wrLatency );
		
		spec.appendColumn( I18n._t(TextType.XCOL, "Write/Read Latency"),
                   		   I18n._t(TextType.XTOL, "The accumulated latency between write and read operations to this socket"), //$NON-NLS-1$
				           12294,
				           ElapsedTime.class,
				           "write_read_latency_sum",
				           wrLatency );
		
		spec.appendColumn( I18n._t(TextType.XCOL, "Write/Read Roundtrips"),
                  		   I18n._t(TextType.XTOL, "The number of roundtrips between write and read operations to this socket"), //$NON-NLS-1$
						   12294,
						   NrOfWriteReadRoundtrips.class,
						   "write_read_latency_count",
						   wrLatency );
		
		// Index 33, the last case of getColumn(NetworkOperationsAndDetailsColumn) and
		// getEntryDetailed.
		spec.appendColumn( I18n._t(TextType.XCOL, "Avg W/R Latency"),
                  		   I18n._t(TextType.XTOL, "The average latency between write and read operations to this socket"), //$NON-NLS-1$
						   12290,
						   ElapsedTime.class,
						   "avg_write_read_latency",
						   wrLatency );
        	
	    return spec;
    }    
    
    /**
     * Builds the 28-column self/total layout, in which every measure appears as a self column
     * followed directly by its total column. The self/total getColumn/getEntry overloads and the
     * tree-node getEntry map an index by parity (even is self, odd is total) and by halving, onto
     * the 14 cases of the operations switch. sortBySelf decides which read-bytes column gets the
     * 256 bit; sumBehavior decides whether self or total count columns get the 4 bit.
     */
    public static TypedColumnSpec getSelfAndTotalSpec(final ResourceName name, final boolean sortBySelf, final SumBehavior sumBehavior, final String entity) {

    	// Both flag bases start at 0x3000, and the 4 bit is added per side. Example: sumSelf()
    	// true and sumTotal() false give sumSelf 0x3004 and sumTotal 0x3000. A self count column
    	// then gets 2|0x3004|0x8000 = 45062, the literal the plain specs use, and its total
    	// partner gets 2|0x3000|0x8000 = 45058.
    	int sumSelf = 0x3000 | (sumBehavior.sumSelf() ? 4 : 0); 
		int sumTotal = 0x3000 | (sumBehavior.sumTotal() ? 4 : 0);
		
		final VisibilitySet openCount = new VisibilitySet("OpenCount", "Group_1", I18n._t(TextType.XCOL, "Open Count"), "tables/col_nr_of.gif", I18n._t(TextType.XTOL, "Number of open operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet closeCount = new VisibilitySet("CloseCount", "Group_1", I18n._t(TextType.XCOL, "Close Count"), "tables/col_nr_of.gif", I18n._t(TextType.XTOL, "Number of close operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet bytes = new VisibilitySet("Bytes", "Group_2", I18n._t(TextType.XCOL, "Bytes"), "tables/col_bytes.gif", I18n._t(TextType.XTOL, "Number of read or written bytes")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet time = new VisibilitySet("Time", "Group_2", I18n._t(TextType.XCOL, "Time"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Duration of read or write operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet ops = new VisibilitySet("Operations", "Group_2", I18n._t(TextType.XCOL, "Operations"), "tables/column.gif", I18n._t(TextType.XTOL, "Number of read or write operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet flow = new VisibilitySet("Throughput", "Group_2", I18n._t(TextType.XCOL, "Throughput"), "tables/column.gif", I18n._t(TextType.XTOL, "Throughput of read or write operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet avgBytes = new VisibilitySet("AverageBytes", "Group_2", I18n._t(TextType.XCOL, "Average Bytes"), "tables/col_bytes.gif", I18n._t(TextType.XTOL, "Average number of read or written bytes")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet avgDuration = new VisibilitySet("AverageDuration", "Group_2", I18n._t(TextType.XCOL, "Average Duration"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Average duration of read or write operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet read = new VisibilitySet("Read", "Group_3", I18n._t(TextType.XCOL, "Read"), "tables/col_read_bytes.gif", I18n._t(TextType.XTOL, "Columns linked to reading operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet write = new VisibilitySet("Write", "Group_3", I18n._t(TextType.XCOL, "Write"), "tables/col_write_bytes.gif", I18n._t(TextType.XTOL, "Columns linked to writing operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Self and Total share Group_4 and are attached to every column, together with a measure
        // set and, from the bytes columns on, a direction set.
        final VisibilitySet self = new VisibilitySet("Self", "Group_4", I18n._t(TextType.XCOL, "Self"), "tables/col_self_nr_of.gif", I18n._t(TextType.XTOL, "Self")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet total = new VisibilitySet("Total", "Group_4", I18n._t(TextType.XCOL, "Total"), "tables/col_total_nr_of.gif", I18n._t(TextType.XTOL, "Total")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        
        // Self and Total are listed alongside Read, Write, Bytes and Time; OpenCount is not in
        // this list, unlike in the plain statistic spec.
        final TypedColumnSpec spec = new TypedColumnSpec("Read|Write|Self|Total|Bytes|Time"); //$NON-NLS-1$ 
		
		// Index 0 is even, so the dispatchers read the self row with index 0/2 = 0, the open
		// count.
		spec.appendColumn(I18n._t(TextType.XCOL, "Self Opened"),
						  I18n._t(TextType.XTOL, "The total number of sockets directly opened within {0}", new Object[]{entity}), //$NON-NLS-1$
				          2 | sumSelf | 0x8000,
				          NrOfOpenedSockets.class,
				          "self_nr_opened_sockets",
				          openCount, self);
		
		// Index 1 is odd, so the dispatchers read the total row with index 1/2 = 0, again the open
		// count.
		spec.appendColumn(I18n._t(TextType.XCOL, "Total Opened"),
				          I18n._t(TextType.XTOL, "The total number of sockets opened within {0}", new Object[]{entity}), //$NON-NLS-1$
				          2 | sumTotal | 0x8000,
				          NrOfOpenedSockets.class,
				          "total_nr_opened_sockets",
				          openCount, total);
        
		// Indices 2 and 3 map to case 1, the close count, for self and total respectively.
		spec.appendColumn(I18n._t(TextType.XCOL, "Self Closed"),
				  		  I18n._t(TextType.XTOL, "The total number of sockets directly closed within {0}", new Object[]{entity}), //$NON-NLS-1$
	                      2 | sumSelf | 0x8000,
	                      NrOfClosedSockets.class,
	                      "self_nr_closed_sockets",
	                      closeCount, self);
			
		spec.appendColumn(I18n._t(TextType.XCOL, "Total Closed"),
				  		  I18n._t(TextType.XTOL, "The total number of sockets closed within {0}", new Object[]{entity}), //$NON-NLS-1$
	                      2 | sumTotal | 0x8000,
	                      NrOfClosedSockets.class,
	                      "total_nr_closed_sockets",
	                      closeCount, total);
		
		// Index 4 maps to case 2, read bytes. With sortBySelf true this column gets the 256 bit,
		// giving 2|0x3004|256|0x8000 = 45318 when sumSelf() is true. With sortBySelf false the bit
		// moves to the total column at index 5, so exactly one column of the pair carries it.
		spec.appendColumn(I18n._t(TextType.XCOL, "Self Read Bytes"), 
				  		  I18n._t(TextType.XTOL, "The total number of bytes directly read within {0}", new Object[]{entity}), //$NON-NLS-1$
			        	  2 | sumSelf | (sortBySelf ? 256 : 0) | 0x8000,
			        	  NrOfBytes.class,
			        	  "self_read_bytes",
			        	  bytes, read, self );
		
		// Index 5 gets 256 only when sortBySelf is false, the complement of the self column above.
		spec.appendColumn(I18n._t(TextType.XCOL, "Total Read Bytes"), 
				  		  I18n._t(TextType.XTOL, "The total number of bytes read within {0}", new Object[]{entity}), //$NON-NLS-1$
			        	  2 | sumTotal | (sortBySelf ? 0 : 256) | 0x8000,
			        	  NrOfBytes.class,
			        	  "total_read_bytes",
			        	  bytes, read, total );
		
		// Indices 6 and 7 map to case 3, written bytes.
		spec.appendColumn(I18n._t(TextType.XCOL, "Self Written Bytes"), 
				  		  I18n._t(TextType.XTOL, "The total number of bytes directly written by {0}", new Object[]{entity}), //$NON-NLS-1$
			        	  2 | sumSelf | 0x8000,
			        	  NrOfBytes.class,
			        	  "self_written_bytes",
			        	  bytes, write, self );
		
		spec.appendColumn(I18n._t(TextType.XCOL, "Total Written Bytes"), 
				  		  I18n._t(TextType.XTOL, "The total number of bytes written by {0}", new Object[]{entity}), //$NON-NLS-1$
			        	  2 | sumTotal | 0x8000,
			        	  NrOfBytes.class,
			        	  "total_written_bytes",
			        	  bytes, write, total );
		
		// Indices 8 to 11 map to cases 4 and 5, read time and then write time, each as a
		// self/total pair.
		spec.appendColumn(I18n._t(TextType.XCOL, "Self Read Time"), 
				  		  I18n._t(TextType.XTOL, "The total time directly spent in {0} for reading bytes", new Object[]{entity}), //$NON-NLS-1$
			        	  2 | sumSelf | 0x8000,
			        	  ElapsedTime.class,
			        	  "self_elapsed_time_reading_nanoseconds",
			        	  time, read, self );
		
		spec.appendColumn(I18n._t(TextType.XCOL, "Total Read Time"), 
				  		  I18n._t(TextType.XTOL, "The total time spent in {0} for reading bytes", new Object[]{entity}), //$NON-NLS-1$
			        	  2 | sumTotal | 0x8000,
			        	  ElapsedTime.class,
			        	  "total_elapsed_time_reading_nanoseconds",
			        	  time, read, total );

		spec.appendColumn(I18n._t(TextType.XCOL, "Self Write Time"), 
				  		  I18n._t(TextType.XTOL, "The total time directly spent in {0} for writing bytes", new Object[]{entity}), //$NON-NLS-1$
			        	  2 | sumSelf | 0x8000,
			        	  ElapsedTime.class,
			        	  "self_elapsed_time_writing_nanoseconds",
			        	  time, write, self );
		
		spec.appendColumn(I18n._t(TextType.XCOL, "Total Write Time"), 
				  		  I18n._t(TextType.XTOL, "The total time spent in {0} for writing bytes", new Object[]{entity}), //$NON-NLS-1$
			        	  2 | sumTotal | 0x8000,
			        	  ElapsedTime.class,
			        	  "total_elapsed_time_writing_nanoseconds",
			        	  time, write, total );
		
		// Indices 12 to 15 map to cases 6 and 7, the read and write operation counts.
		spec.appendColumn(I18n._t(TextType.XCOL, "Self Read Operations"), 
				  		  I18n._t(TextType.XTOL, "The total number of read operations performed directly in {0}", new Object[]{entity}), //$NON-NLS-1$
			        	  2 | sumSelf | 0x8000,
			        	  NrOfInvocations.class,
			        	  "self_nr_read_operations",
			        	  ops, read, self );
		
		spec.appendColumn(I18n._t(TextType.XCOL, "Total Read Operations"), 
				  		  I18n._t(TextType.XTOL, "The total number of read operations performed in {0}", new Object[]{entity}), //$NON-NLS-1$
			        	  2 | sumTotal | 0x8000,
			        	  NrOfInvocations.class,
			        	  "total_nr_read_operations",
			        	  ops, read, total );
		
		spec.appendColumn(I18n._t(TextType.XCOL, "Self Write Operations"), 
				  		  I18n._t(TextType.XTOL, "The total number of write operations performed directly in {0}", new Object[]{entity}), //$NON-NLS-1$
			        	  2 | sumSelf | 0x8000,
			        	  NrOfInvocations.class,
			        	  "self_nr_write_operations",
			        	  ops, write, self );
		
		spec.appendColumn(I18n._t(TextType.XCOL, "Total Write Operations"), 
				  		  I18n._t(TextType.XTOL, "The total number of write operations performed in {0}", new Object[]{entity}), //$NON-NLS-1$
			        	  2 | sumTotal | 0x8000,
			        	  NrOfInvocations.class,
			        	  "total_nr_write_operations",
			        	  ops, write, total );

		// Index 16 maps to case 8. Throughput and average columns keep the fixed 12290 whatever
		// sumBehavior returns, and their entries are computed from the self or total row alone.
		spec.appendColumn( I18n._t(TextType.XCOL, "Self Read Throughput"),
	                  	   I18n._t(TextType.XTOL, "The throughput of read operations directly performed in {0}", new Object[]{entity}), //$NON-NLS-1$
        		  		   12290,
        		  		   NrOfBytesPerSecond.class,
        		  		   "self_throughput_read_operations_bytes_per_second",
        		  		   flow, read, self );
		
		spec.appendColumn( I18n._t(TextType.XCOL, "Total Read Throughput"),
                  		   I18n._t(TextType.XTOL, "The throughput of read operations performed in {0}", new Object[]{entity}), //$NON-NLS-1$
        		  		   12290,
        		  		   NrOfBytesPerSecond.class,
        		  		   "total_throughput_read_operations_bytes_per_second",
        		  		   flow, read, total );
		
		spec.appendColumn( I18n._t(TextType.XCOL, "Self Write Throughput"),
	                  	   I18n._t(TextType.XTOL, "The throughput of write operations directly performed in {0}", new Object[]{entity}), //$NON-NLS-1$
        		  		   12290,
        		  		   NrOfBytesPerSecond.class,
        		  		   "self_throughput_write_operations_bytes_per_second",
        		  		   flow, write, self );
		
		spec.appendColumn( I18n._t(TextType.XCOL, "Total Write Throughput"),
                           I18n._t(TextType.XTOL, "The throughput of write operations performed in {0}", new Object[]{entity}), //$NON-NLS-1$
        		  		   12290,
        		  		   NrOfBytesPerSecond.class,
        		  		   "total_throughput_write_operations_bytes_per_second",
        		  		   flow, write, total );

		// Indices 20 to 23 map to cases 10 and 11, average read bytes and average written bytes.
		spec.appendColumn( I18n._t(TextType.XCOL, "Self Avg Read Bytes"),
                           I18n._t(TextType.XTOL, "The average number of bytes directly read in {0}", new Object[]{entity}), //$NON-NLS-1$
        		  		   12290,
        		  		   NrOfBytes.class,
        		  		   "self_read_bytes_average",
        		  		   avgBytes, read, self );

		spec.appendColumn( I18n._t(TextType.XCOL, "Total Avg Read Bytes"),
                  		   I18n._t(TextType.XTOL, "The average number of bytes read in {0}", new Object[]{entity}), //$NON-NLS-1$
	            		   12290,
	            		   NrOfBytes.class,
	            		   "total_read_bytes_average",
	            		   avgBytes, read, total );

		spec.appendColumn( I18n._t(TextType.XCOL, "Self Avg Written Bytes"),
                  		   I18n._t(TextType.XTOL, "The average number of bytes directly written in {0}", new Object[]{entity}), //$NON-NLS-1$
	            		   12290,
	            		   NrOfBytes.class,
	            		   "self_written_bytes_average",
	            		   avgBytes, write, self );

		spec.appendColumn( I18n._t(TextType.XCOL, "Total Avg Written Bytes"),
                           I18n._t(TextType.XTOL, "The average number of bytes written in {0}", new Object[]{entity}), //$NON-NLS-1$
	            		   12290,
	            		   NrOfBytes.class,
	            		   "total_written_bytes_average",
	            		   avgBytes, write, total );

		// Indices 24 to 27 map to cases 12 and 13, average read duration and average write
		// duration.
		spec.appendColumn( I18n._t(TextType.XCOL, "Self Avg Read Duration"),
                           I18n._t(TextType.XTOL, "The average duration of read operations directly performed in {0}", new Object[]{entity}), //$NON-NLS-1$
        		  		   12290,
        		  		   ElapsedTime.class,
        		  		   "self_reading_operation_average_time_nanoseconds",
        		  		   avgDuration, read, self );

		spec.appendColumn( I18n._t(TextType.XCOL, "Total Avg Read Duration"),
                           I18n._t(TextType.XTOL, "The average duration of read operations performed in {0}", new Object[]{entity}), //$NON-NLS-1$
	            		   12290,
	            		   ElapsedTime.class,
	            		   "total_reading_operation_average_time_nanoseconds",
	            		   avgDuration, read, total );

		spec.appendColumn( I18n._t(TextType.XCOL, "Self Avg Write Duration"),
                           I18n._t(TextType.XTOL, "The average duration of write operations directly performed in {0}", new Object[]{entity}), //$NON-NLS-1$
        		  		   12290,
        		  		   ElapsedTime.class,
        		  		   "self_writing_operation_average_time_nanoseconds",
        		  		   avgDuration, write, self );

		// Index 27 is odd and 27/2 = 13, the last case of getColumn(NetworkOperationsColumn). An
		// index of 28 would map to 14 and fall through to assert false.
		spec.appendColumn( I18n._t(TextType.XCOL, "Total Avg Write Duration"),
                           I18n._t(TextType.XTOL, "The average duration of write operations performed in {0}", new Object[]{entity}), //$NON-NLS-1$
	            		   12290,
	            		   ElapsedTime.class,
	            		   "total_writing_operation_average_time_nanoseconds",
	            		   avgDuration, write, total );

    	return spec;
	}
    
    /**
     * Builds the 31-column per-socket self/total layout: the file descriptor at 0, then the
     * self/total columns of getSelfAndTotalSpec minus the open and close counts at 1 to 24, then
     * timestamps and threads at 25 to 30. getColumnDetailed and getEntryDetailed for
     * SelfTotalAndOtherValueStatistic depend on exactly these boundaries. Column 0 and columns
     * above 24 read the details row; the rest are shifted by 3 onto the self/total interleaving.
     */
    public static TypedColumnSpec getSelfAndTotalDetailedSpec(final ResourceName name, final boolean sortBySelf, final SumBehavior sumBehavior, final String entity) {

    	// Same flag bases as in getSelfAndTotalSpec. The detail columns at the end do not use them
    	// and carry a plain 2.
    	int sumSelf = 0x3000 | (sumBehavior.sumSelf() ? 4 : 0); 
		int sumTotal = 0x3000 | (sumBehavior.sumTotal() ? 4 : 0);
		
		// Groups run from Group_1 to Group_6 here, with Self and Total in Group_6.
		final VisibilitySet fd = new VisibilitySet("FD", "Group_1", I18n.__t(TextType.XCOL, "short for file descriptor", "FD"), "tables/column.gif", I18n._t(TextType.XTOL, "File Descriptor")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet bytes = new VisibilitySet("Bytes", "Group_2", I18n._t(TextType.XCOL, "Bytes"), "tables/col_bytes.gif", I18n._t(TextType.XTOL, "Number of read or written bytes")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet time = new VisibilitySet("Time", "Group_2", I18n._t(TextType.XCOL, "Time"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Duration of read or write operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet ops = new VisibilitySet("Operations", "Group_2", I18n._t(TextType.XCOL, "Operations"), "tables/column.gif", I18n._t(TextType.XTOL, "Number of read or write operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet flow = new VisibilitySet("Throughput", "Group_2", I18n._t(TextType.XCOL, "Throughput"), "tables/column.gif", I18n._t(TextType.XTOL, "Throughput of read or write operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet avgBytes = new VisibilitySet("AverageBytes", "Group_2", I18n._t(TextType.XCOL, "Average Bytes"), "tables/col_bytes.gif", I18n._t(TextType.XTOL, "Average number of read or written bytes")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet avgDuration = new VisibilitySet("AverageDuration", "Group_2", I18n._t(TextType.XCOL, "Average Duration"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Average duration of read or write operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet openTs = new VisibilitySet("OpenTimestamp", "Group_3", I18n._t(TextType.XCOL, "Open Timestamp"), "decorators/dates.gif", I18n._t(TextType.XTOL, "Open timestamp")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet closeTs = new VisibilitySet("CloseTimestamp", "Group_3", I18n._t(TextType.XCOL, "Close Timestamp"), "decorators/dates.gif", I18n._t(TextType.XTOL, "Close timestamp")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet openThread = new VisibilitySet("OpeningThread", "Group_4", I18n._t(TextType.XCOL, "Opening Thread"), "views/thread_statistic.gif", I18n._t(TextType.XTOL, "Opening thread")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet closeThread = new VisibilitySet("ClosingThread", "Group_4", I18n._t(TextType.XCOL, "Closing Thread"), "views/thread_statistic.gif", I18n._t(TextType.XTOL, "Closing thread")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet read = new VisibilitySet("Read", "Group_5", I18n._t(TextType.XCOL, "Read"), "tables/col_read_bytes.gif", I18n._t(TextType.XTOL, "Columns linked to reading operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet write = new VisibilitySet("Write", "Group_5", I18n._t(TextType.XCOL, "Write"), "tables/col_write_bytes.gif", I18n._t(TextType.XTOL, "Columns linked to writing operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet self = new VisibilitySet("Self", "Group_6", I18n._t(TextType.XCOL, "Self"), "tables/col_self_nr_of.gif", I18n._t(TextType.XTOL, "Self")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet total = new VisibilitySet("Total", "Group_6", I18n._t(TextType.XCOL, "Total"), "tables/col_total_nr_of.gif", I18n._t(TextType.XTOL, "Total")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        
        // Lists Self, Total and OpeningThread besides the direction and measure sets;
        // OpenTimestamp, CloseTimestamp, ClosingThread and FD are not in the list.
        final TypedColumnSpec spec = new TypedColumnSpec("Read|Write|Self|Total|Bytes|Time|OpeningThread"); //$NON-NLS-1$
		
		// Index 0. getColumnDetailed and getEntryDetailed send column 0 to the details row, whose
		// case 0 is the file descriptor.
		spec.appendColumn(I18n.__t(TextType.XCOL, "short for file descriptor", "FD"),
				  		  I18n._t(TextType.XTOL, "The file descriptor"), //$NON-NLS-1$
		                  8194,
				          FileDescriptor.class,
				          "file_descriptor",
				          fd);  
				
		// Index 1: adding 3 gives 4, which is even, so the self row is read with case 4/2 = 2,
		// read bytes. That is the same case Self Read Bytes reaches at index 4 in
		// getSelfAndTotalSpec.
		spec.appendColumn(I18n._t(TextType.XCOL, "Self Read Bytes"), 
				  		  I18n._t(TextType.XTOL, "The total number of bytes directly read within {0}", new Object[]{entity}), //$NON-NLS-1$
			        	  2 | sumSelf | (sortBySelf ? 256 : 0) | 0x8000,
			        	  NrOfBytes.class,
			        	  "self_read_bytes",
			        	  bytes, read, self );
		
		// Index 2: 2 + 3 = 5, which is odd, so the total row is read with case 2, read bytes.
		spec.appendColumn(I18n._t(TextType.XCOL, "Total Read Bytes"), 
				  		  I18n._t(TextType.XTOL, "The total number of bytes read within {0}", new Object[]{entity}), //$NON-NLS-1$
			        	  2 | sumTotal | (sortBySelf ? 0 : 256) | 0x8000,
			        	  NrOfBytes.class,
			        	  "total_read_bytes",
			        	  bytes, read, total );
		
		spec.appendColumn(I18n._t(TextType.XCOL, "Self Written Bytes"), 
				  		  I18n._t(TextType.XTOL, "The total number of bytes directly written by {0}", new Object[]{entity}), //$NON-NLS-1$
			        	  2 | sumSelf | 0x8000,
			        	  NrOfBytes.class,
			        	  "self_written_bytes",
			        	  bytes, write, self );
		
		spec.appendColumn(I18n._t(TextType.XCOL, "Total Written Bytes"), 
				  		  I18n._t(TextType.XTOL, "The total number of bytes written by {0}", new Object[]{entity}), //$NON-NLS-1$
			        	  2 | sumTotal | 0x8000,
			        	  NrOfBytes.class,
			        	  "total_written_bytes",
			        	  bytes, write, total );
		
		spec.appendColumn(I18n._t(TextType.XCOL, "Self Read Time"), 
				  		  I18n._t(TextType.XTOL, "The total time directly spent in {0} for reading bytes", new Object[]{entity}), //$NON-NLS-1$
			        	  2 | sumSelf | 0x8000,
			        	  ElapsedTime.class,
			        	  "self_elapsed_time_reading_nanoseconds",
			        	  time, read, self );
		
		spec.appendColumn(I18n._t(TextType.XCOL, "Total Read Time"), 
				  		  I18n._t(TextType.XTOL, "The total time spent in {0} for reading bytes", new Object[]{entity}), //$NON-NLS-1$
			        	  2 | sumTotal | 0x8000,
			        	  ElapsedTime.class,
			        	  "total_elapsed_time_reading_nanoseconds",
			        	  time, read, total );

		spec.appendColumn(I18n._t(TextType.XCOL, "Self Write Time"), 
				  		  I18n._t(TextType.XTOL, "The total time directly spent in {0} for writing bytes", new Object[]{entity}), //$NON-NLS-1$
			        	  2 | sumSelf | 0x8000,
			        	  ElapsedTime.class,
			        	  "self_elapsed_time_writing_nanoseconds",
			        	  time, write, self );
		
		spec.appendColumn(I18n._t(TextType.XCOL, "Total Write Time"), 
				  		  I18n._t(TextType.XTOL, "The total time spent in {0} for writing bytes", new Object[]{entity}), //$NON-NLS-1$
			        	  2 | sumTotal | 0x8000,
			        	  ElapsedTime.class,
			        	  "total_elapsed_time_writing_nanoseconds",
			        	  time, write, total );
		
		// Indices 9 to 12 become 12 to 15 after the shift, which are cases 6 and 7 for read and
		// write operations.
		spec.appendColumn(I18n._t(TextType.XCOL, "Self Read Operations"), 
				  		  I18n._t(TextType.XTOL, "The total number of read operations performed directly in {0}", new Object[]{entity}), //$NON-NLS-1$
			        	  2 | sumSelf | 0x8000,
			        	  NrOfInvocations.class,
			        	  "self_nr_read_operations",
			        	  ops, read, self );
		
		spec.appendColumn(I18n._t(TextType.XCOL, "Total Read Operations"), 
				  		  I18n._t(TextType.XTOL, "The total number of read operations performed in {0}", new Object[]{entity}), //$NON-NLS-1$
			        	  2 | sumTotal | 0x8000,
			        	  NrOfInvocations.class,
			        	  "total_nr_read_operations",
			        	  ops, read, total );
		
		spec.appendColumn(I18n._t(TextType.XCOL, "Self Write Operations"), 
				  		  I18n._t(TextType.XTOL, "The total number of write operations performed directly in {0}", new Object[]{entity}), //$NON-NLS-1$
			        	  2 | sumSelf | 0x8000,
			        	  NrOfInvocations.class,
			        	  "self_nr_write_operations",
			        	  ops, write, self );
		
		spec.appendColumn(I18n._t(TextType.XCOL, "Total Write Operations"), 
				  		  I18n._t(TextType.XTOL, "The total number of write operations performed in {0}", new Object[]{entity}), //$NON-NLS-1$
			        	  2 | sumTotal | 0x8000,
			        	  NrOfInvocations.class,
			        	  "total_nr_write_operations",
			        	  ops, write, total );

		// Index 13 becomes 16, so the self row is read with case 8, read throughput.
		spec.appendColumn( I18n._t(TextType.XCOL, "Self Read Throughput"),
	                  	   I18n._t(TextType.XTOL, "The throughput of read operations directly performed in {0}", new Object[]{entity}), //$NON-NLS-1$
        		  		   12290,
        		  		   NrOfBytesPerSecond.class,
        		  		   "self_throughput_read_operations_bytes_per_second",
        		  		   flow, read, self );
		
		spec.appendColumn( I18n._t(TextType.XCOL, "Total Read Throughput"),
                  		   I18n._t(TextType.XTOL, "The throughput of read operations performed in {0}", new Object[]{entity}), //$NON-NLS-1$
        		  		   12290,
        		  		   NrOfBytesPerSecond.class,
        		  		   "total_throughput_read_operations_bytes_per_second",
        		  		   flow, read, total );
		
		spec.appendColumn( I18n._t(TextType.XCOL, "Self Write Throughput"),
	                  	   I18n._t(TextType.XTOL, "The throughput of write operations directly performed in {0}", new Object[]{entity}), //$NON-NLS-1$
        		  		   12290,
        		  		   NrOfBytesPerSecond.class,
        		  		   "self_throughput_write_operations_bytes_per_second",
        		  		   flow, write, self );
		
		spec.appendColumn( I18n._t(TextType.XCOL, "Total Write Throughput"),
                           I18n._t(TextType.XTOL, "The throughput of write operations performed in {0}", new Object[]{entity}), //$NON-NLS-1$
        		  		   12290,
        		  		   NrOfBytesPerSecond.class,
        		  		   "total_throughput_write_operations_bytes_per_second",
        		  		   flow, write, total );

		spec.appendColumn( I18n._t(TextType.XCOL, "Self Avg Read Bytes"),
                           I18n._t(TextType.XTOL, "The average number of bytes directly read in {0}", new Object[]{entity}), //$NON-NLS-1$
        		  		   12290,
        		  		   NrOfBytes.class,
        		  		   "self_read_bytes_average",
        		  		   avgBytes, read, self );

		spec.appendColumn( I18n._t(TextType.XCOL, "Total Avg Read Bytes"),
                  		   I18n._t(TextType.XTOL, "The average number of bytes read in {0}", new Object[]{entity}), //$NON-NLS-1$
	            		   12290,
	            		   NrOfBytes.class,
	            		   "total_read_bytes_average",
	            		   avgBytes, read, total );

		spec.appendColumn( I18n._t(TextType.XCOL, "Self Avg Written Bytes"),
                           I18n._t(TextType.XTOL, "The average number of bytes directly written in {0}", new Object[]{entity}), //$NON-NLS-1$
	            		   12290,
	            		   NrOfBytes.class,
	            		   "self_written_bytes_average",
	            		   avgBytes, write, self );

		spec.appendColumn( I18n._t(TextType.XCOL, "Total Avg Written Bytes"),
                           I18n._t(TextType.XTOL, "The average number of bytes written in {0}", new Object[]{entity}), //$NON-NLS-1$
	            		   12290,
	            		   NrOfBytes.class,
	            		   "total_written_bytes_average",
	            		   avgBytes, write, total );

		spec.appendColumn( I18n._t(TextType.XCOL, "Self Avg Read Duration"),
                           I18n._t(TextType.XTOL, "The average duration of read operations directly performed in {0}", new Object[]{entity}), //$NON-NLS-1$
        		  		   12290,
        		  		   ElapsedTime.class,
        		  		   "self_reading_operation_average_time_nanoseconds",
        		  		   avgDuration, read, self );

		spec.appendColumn( I18n._t(TextType.XCOL, "Total Avg Read Duration"),
                           I18n._t(TextType.XTOL, "The average duration of read operations performed in {0}", new Object[]{entity}), //$NON-NLS-1$
	            		   12290,
	            		   ElapsedTime.class,
	            		   "total_reading_operation_average_time_nanoseconds",
	            		   avgDuration, read, total );

		spec.appendColumn( I18n._t(TextType.XCOL, "Self Avg Write Duration"),
                           I18n._t(TextType.XTOL, "The average duration of write operations directly performed in {0}", new Object[]{entity}), //$NON-NLS-1$
        		  		   12290,
        		  		   ElapsedTime.class,
        		  		   "self_writing_operation_average_time_nanoseconds",
        		  		   avgDuration, write, self );

		// Index 24 is the last shifted column: 24 + 3 = 27, odd, so the total row is read with
		// case 13, average write duration.
		spec.appendColumn( I18n._t(TextType.XCOL, "Total Avg Write Duration"),
                           I18n._t(TextType.XTOL, "The average duration of write operations performed in {0}", new Object[]{entity}), //$NON-NLS-1$
	            		   12290,
	            		   ElapsedTime.class,
	            		   "total_writing_operation_average_time_nanoseconds",
	            		   avgDuration, write, total );
		
		// Index 25 is the first column above 24, so the dispatchers read the details row with 25 -
		// 24 = 1, the open timestamp. These detail columns use flag 2, whereas
		// getDetailedSocketStatisticSpec gives the same columns 12290.
		spec.appendColumn( I18n._t(TextType.XCOL, "Opened At"),
	            		   I18n._t(TextType.XTOL, "Timestamp when the socket was opened"), //$NON-NLS-1$
	   	           		   2,
	   	           		   Timestamp.class,
	   	           		   "timestamp_socket_opened_milliseconds_since_midnight_1970-01-01_UTC",
	   	           		   openTs );
		
		// Index 26 maps to details case 2, the close timestamp.
		spec.appendColumn( I18n._t(TextType.XCOL, "Closed At"),
  			  	 		   I18n._t(TextType.XTOL, "Timestamp when the socket was closed"), //$NON-NLS-1$
  			  	 		   2,
  			  	 		   Timestamp.class,
  			  	 		   "timestamp_socket_closed_milliseconds_since_midnight_1970-01-01_UTC",
  			  	 		   closeTs );
		
		// Indices 27 and 28 map to details cases 3 and 4, the opening thread id and name.
		spec.appendColumn( I18n._t(TextType.XCOL, "Opening Thread ID"),
                  		   I18n._t(TextType.XTOL, "The id of the thread which opened the socket."), //$NON-NLS-1$
  	           		   	   2,
  	           		   	   NormalThreadId.class,
  	           		   	   "opening_thread_id",
  	           		   	   openThread );
		
		spec.appendColumn( I18n._t(TextType.XCOL, "Opening Thread Name"),
                  		   I18n._t(TextType.XTOL, "One name of the thread which opened the socket."), //$NON-NLS-1$
		  	   		   	   2,
		  	   		   	   NormalThreadName.class,
		  	   		   	   "opening_thread_name",
		  	   		   	   openThread );

		// Indices 29 and 30 map to details cases 5 and 6. Index 30 is the last column; a column 31
		// would reach the missing details case 7.
		spec.appendColumn( I18n._t(TextType.XCOL, "Closing Thread ID"),
                  		   I18n._t(TextType.XTOL, "The id of the thread which closed the socket."), //$NON-NLS-1$
  	           		   	   2,
  	           		   	   NormalThreadId.class,
  	           		   	   "closing_thread_id",
  	           		   	   closeThread );
		
		spec.appendColumn( I18n._t(TextType.XCOL, "Closing Thread Name"),
                  		   I18n._t(TextType.XTOL, "One name of the thread which closed the socket."), //$NON-NLS-1$
		  	   		   	   2,
		  	   		   	   NormalThreadName.class,
		  	   		   	   "closing_thread_name",
		  	   		   	   closeThread );

    	return spec;
	}
    
    /**
     * Builds the 14-column operations-only layout used with a ValueStatistic of NetworkOperations.
     * Positions 0 to 13 match getColumn(NetworkOperationsColumn) and the private getEntry over
     * NetworkOperations. The tooltips name the entity as the actor ('by {0}') rather than naming a
     * socket.
     */
    public static TypedColumnSpec getNetStatisticBaseSpec(final ResourceName name, final String entity) {
  	
	    final VisibilitySet openCount = new VisibilitySet("OpenCount", "Group_1", I18n._t(TextType.XCOL, "Open Count"), "tables/col_nr_of.gif", I18n._t(TextType.XTOL, "Number of open operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet closeCount = new VisibilitySet("CloseCount", "Group_1", I18n._t(TextType.XCOL, "Close Count"), "tables/col_nr_of.gif", I18n._t(TextType.XTOL, "Number of close operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet bytes = new VisibilitySet("Bytes", "Group_2", I18n._t(TextType.XCOL, "Bytes"), "tables/col_bytes.gif", I18n._t(TextType.XTOL, "Number of read or written bytes")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet time = new VisibilitySet("Time", "Group_2", I18n._t(TextType.XCOL, "Time"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Duration of read or write operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet ops = new VisibilitySet("Operations", "Group_2", I18n._t(TextType.XCOL, "Operations"), "tables/column.gif", I18n._t(TextType.XTOL, "Number of read or write operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet flow = new VisibilitySet("Throughput", "Group_2", I18n._t(TextType.XCOL, "Throughput"), "tables/column.gif", I18n._t(TextType.XTOL, "Throughput of read or write operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet avgBytes = new VisibilitySet("AverageBytes", "Group_2", I18n._t(TextType.XCOL, "Average Bytes"), "tables/col_bytes.gif", I18n._t(TextType.XTOL, "Average number of read or written bytes")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet avgDuration = new VisibilitySet("AverageDuration", "Group_2", I18n._t(TextType.XCOL, "Average Duration"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Average duration of read or write operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet read = new VisibilitySet("Read", "Group_3", I18n._t(TextType.XCOL, "Read"), "tables/col_read_bytes.gif", I18n._t(TextType.XTOL, "Columns linked to reading operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final VisibilitySet write = new VisibilitySet("Write", "Group_3", I18n._t(TextType.XCOL, "Write"), "tables/col_write_bytes.gif", I18n._t(TextType.XTOL, "Columns linked to writing operations")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        
        // Lists the same set ids as getSocketStatisticSpec.
        final TypedColumnSpec spec = new TypedColumnSpec("Read|Write|OpenCount|Bytes|Time"); //$NON-NLS-1$
	
		// Index 0 with flag 45318: the 256 bit is on the first column only, as in
		// getSocketStatisticSpec.
		spec.appendColumn(I18n._t(TextType.XCOL, "Opened"),
				  		  I18n._t(TextType.XTOL, "The number of times a socket was opened by {0}", new Object[]{entity}), //$NON-NLS-1$
                          45318,
                          NrOfOpenedSockets.class,
                          "nr_opened_sockets",
                          openCount);
        spec.appendColumn(I18n._t(TextType.XCOL, "Closed"),
        				  I18n._t(TextType.XTOL, "The number of times a socket was closed by {0}", new Object[]{entity}), //$NON-NLS-1$
                          45062,
                          NrOfClosedSockets.class,
                          "nr_closed_sockets",
                          closeCount);		

		spec.appendColumn(I18n._t(TextType.XCOL, "Read Bytes"),
				  		  I18n._t(TextType.XTOL, "The total number of bytes read by {0}", new Object[]{entity}), //$NON-NLS-1$
	            		  45062,
	            		  NrOfBytes.class,
	            		  "read_bytes",
	            		  bytes, read);
		
		spec.appendColumn(I18n._t(TextType.XCOL, "Written Bytes"),
                  		  I18n._t(TextType.XTOL, "The total number of bytes written by {0}", new Object[]{entity}), //$NON-NLS-1$
	            		  45062,
	            		  NrOfBytes.class,
	            		  "written_bytes",
	            		  bytes, write);
		
		spec.appendColumn(I18n._t(TextType.XCOL, "Read Time"),
                  		  I18n._t(TextType.XTOL, "The total time spent in reading sockets by {0}", new Object[]{entity}), //$NON-NLS-1$
	            		  45062,
	            		  ElapsedTime.class,
	            		  "elapsed_time_reading_nanoseconds",
	            		  time, read);

		spec.appendColumn(I18n._t(TextType.XCOL, "Write Time"),
                  		  I18n._t(TextType.XTOL, "The total time spent in writing sockets by {0}", new Object[]{entity}), //$NON-NLS-1$
	            		  45062,
	            		  ElapsedTime.class,
	            		  "elapsed_time_writing_nanoseconds",
	            		  time, write);
		
		spec.appendColumn(I18n._t(TextType.XCOL, "Read Operations"),
                  		  I18n._t(TextType.XTOL, "The total number of read operations performed by {0}", new Object[]{entity}), //$NON-NLS-1$
	            		  45062,
	            		  NrOfInvocations.class,
	            		  "nr_read_operations",
	            		  ops, read);

		spec.appendColumn(I18n._t(TextType.XCOL, "Write Operations"),
                  		  I18n._t(TextType.XTOL, "The total number of write operations performed by {0}", new Object[]{entity}), //$NON-NLS-1$
	            		  45062,
	            		  NrOfInvocations.class,
	            		  "nr_write_operations",
	            		  ops, write);
		
		// Indices 8 to 13 are the derived throughput and average columns, all with flag 12290.
		spec.appendColumn(I18n._t(TextType.XCOL, "Read Throughput"),
                  		  I18n._t(TextType.XTOL, "The throughput of the read operations performed by {0}", new Object[]{entity}), //$NON-NLS-1$
	            		  12290,
	            		  NrOfBytesPerSecond.class,
	            		  "throughput_read_operations_bytes_per_second",
	            		  flow, read);

		spec.appendColumn(I18n._t(TextType.XCOL, "Write Throughput"),
                  		  I18n._t(TextType.XTOL, "The throughput of the write operations performed by {0}", new Object[]{entity}), //$NON-NLS-1$
	            		  12290,
	            		  NrOfBytesPerSecond.class,
	            		  "throughput_write_operations_bytes_per_second",
	            		  flow, write);
		
		spec.appendColumn(I18n._t(TextType.XCOL, "Avg Read Bytes"),
                  		  I18n._t(TextType.XTOL, "The average number of bytes read by {0}", new Object[]{entity}), //$NON-NLS-1$
	            		  12290,
	            		  NrOfBytes.class,
	            		  "read_bytes_average",
	            		  avgBytes, read);

		spec.appendColumn(I18n._t(TextType.XCOL, "Avg Written Bytes"),
                  		  I18n._t(TextType.XTOL, "The average number of bytes written by {0}", new Object[]{entity}), //$NON-NLS-1$
	            		  12290,
	            		  NrOfBytes.class,
	            		  "written_bytes_average",
	            		  avgBytes, write);

		spec.appendColumn( I18n._t(TextType.XCOL, "Avg Read Duration"),
                  		   I18n._t(TextType.XTOL, "The average time of read operations performed by {0}", new Object[]{entity}), //$NON-NLS-1$
	            		   12290,
	            		   ElapsedTime.class,
	            		   "reading_operation_average_time_nanoseconds",
	            		   avgDuration, read);

		spec.appendColumn( I18n._t(TextType.XCOL, "Avg Write Duration"),
                  		   I18n._t(TextType.XTOL, "The average time of write operations performed by {0}", new Object[]{entity}), //$NON-NLS-1$
	            		   12290,
	            		   ElapsedTime.class,
	            		   "writing_operation_average_time_nanoseconds",
	            		   avgDuration, write);

        return spec;
    }
	
    /**
     * Builds a three-column latency-only layout that matches getColumn(NetworkLatenciesColumn) and
     * getEntryWithLatenciesOnly: the default, read/write and write/read latency sums.
     */
    public static TypedColumnSpec getSocketLatencyStatisticSpec(final ResourceName name) {
        	
	    // Only the Latency set id is listed; the read/write and write/read sets created inline
	    // below are not.
	    final TypedColumnSpec spec = new TypedColumnSpec("Latency"); //$NON-NLS-1$
	    // Index 0. Flag 262 is 0x106, that is 6 plus the 256 bit the other specs put on their
	    // first column; the two directional sums use 12294. Each column constructs its own
	    // VisibilitySet inline, all of them in Group_4.
	    spec.appendColumn( I18n._t(TextType.XCOL, "Latency"),
                  		   I18n._t(TextType.XTOL, "The latency between operations to this socket relevant for the connection side.\nOn the server side, this is the latency between read and write operations.\nOn the client side, this is the latency between write and read operations."), //$NON-NLS-1$
						   262,
						   ElapsedTime.class,
						   "default_latency_sum",
						   new VisibilitySet("Latency", "Group_4", I18n._t(TextType.XCOL, "Latency"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Columns linked to latencies that are relevant for the connection side\nOn the server side, this is the latency between read and write operations\nOn the client side, this is the latency between write and read operations")) ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	    // Index 1, the read/write latency sum, scaled by 1,000,000 in getEntryWithLatenciesOnly
	    // case 1.
	    spec.appendColumn( I18n._t(TextType.XCOL, "Read/Write Latency"),
                  		   I18n._t(TextType.XTOL, "The latency between read and write operations to this socket"), //$NON-NLS-1$
						   12294,
						   ElapsedTime.class,
						   "read_write_latency_sum",
						   new VisibilitySet("Read/Write Latency", "Group_4", I18n._t(TextType.XCOL, "Read/Write Latency"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Columns linked to latencies between read and write operations")) ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	    // Index 2, the write/read latency sum, scaled the same way in case 2.
	    spec.appendColumn( I18n._t(TextType.XCOL, "Write/Read Latency"),
                  		   I18n._t(TextType.XTOL, "The latency between write and read operations to this socket"), //$NON-NLS-1$
						   12294,
						   ElapsedTime.class,
						   "write_read_latency_sum",
						   new VisibilitySet("Write/Read Latency", "Group_4", I18n._t(TextType.XCOL, "Write/Read Latency"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Columns linked to latencies between write and read operations")) ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	    return spec;
    }
    
	/**
	 * Adds the five connection-identity columns in front of an existing spec and returns what the
	 * last prepend call returns. The calls run in reverse of the index order of
	 * getColumn(NetworkConnectionColumn) and getEntry(NetworkConnection), where Local Address is 0
	 * and Protocol is 4.
	 */
	public static TypedColumnSpec prependNetworkConnection(final TypedColumnSpec spec) {
		// Local and remote columns share the same entry classes and the keys network_address and
		// network_port; only their headers and tooltips tell them apart. All five columns use flag
		// 1289 (0x509).
		return spec.prepend(I18n._t(TextType.XCOL, "Protocol"),
				            I18n._t(TextType.XTOL, "Indicates whether a stream (TCP) or datagram (UDP) connection was used"), //$NON-NLS-1$
				            1289,
				            NormalNetworkConnectionType.class,
				            "network_connection_type"	)
		            .prepend(I18n._t(TextType.XCOL, "Remote Port"),
		            		 I18n._t(TextType.XTOL, "The remote port of the socket"), //$NON-NLS-1$
		            		 1289,
                             NormalNetworkPort.class,
                             "network_port")
                    .prepend(I18n._t(TextType.XCOL, "Remote Address"),
                    		 I18n._t(TextType.XTOL, "The remote address of the socket"), //$NON-NLS-1$
                    		 1289,
                             NormalNetworkAddress.class,
                             "network_address")
                    .prepend(I18n._t(TextType.XCOL, "Local Port"),
                    		 I18n._t(TextType.XTOL, "The local port of the socket"), //$NON-NLS-1$
                    		 1289,
                             NormalNetworkPort.class,
                             "network_port")
                    .prepend(I18n._t(TextType.XCOL, "Local Address"),
                    		 I18n._t(TextType.XTOL, "The local address of the socket"), //$NON-NLS-1$
                    		 1289,
                             NormalNetworkAddress.class,
                             "network_address");
	}
	
	/**
	 * Adds the service-identity columns in reverse of the order of getColumn(NetworkServiceColumn)
	 * and getEntry(NetworkService): Service Name 0, Service Port 1, Server/Client 2, Protocol 3.
	 */
	public static TypedColumnSpec prependNetworkService(final TypedColumnSpec spec) {
		// Protocol uses flag 1289 (0x509), as do the port and endpoint columns; the text-valued
		// Service Name uses 265 (0x109).
		return spec.prepend(I18n._t(TextType.XCOL, "Protocol"),
				            I18n._t(TextType.XTOL, "Indicates whether a stream (TCP) or datagram (UDP) connection was used"), //$NON-NLS-1$
				            1289,
				            NormalNetworkConnectionType.class,
				            "network_connection_type"	)
                    .prepend(I18n._t(TextType.XCOL, "Server/Client"),
                    		 I18n._t(TextType.XTOL, "Type of the connection side"), //$NON-NLS-1$
                    		 1289,
                             NormalNetworkEndpointType.class,
                             "network_endpoint_type")
		            .prepend(I18n._t(TextType.XCOL, "Service Port"),
		            		 I18n._t(TextType.XTOL, "The port of the network service"), //$NON-NLS-1$
		            		 1289,
                             NormalNetworkPort.class,
                             "network_port")
		            .prepend(I18n._t(TextType.XCOL, "Service Name"),
		            		 I18n._t(TextType.XTOL, "The short name of the network service"), //$NON-NLS-1$
		            		 265,
                             NormalString.class,
                             "network_service_name");
	}
	
	/**
	 * Adds the host columns in reverse of getColumn(NetworkHostColumn) and getEntry(NetworkHost):
	 * Host Name 0, Address 1. Host Name uses 265, like the service name; Address uses 1289, like
	 * the connection addresses.
	 */
	public static TypedColumnSpec prependNetworkHost(final TypedColumnSpec spec) {
		return spec.prepend(I18n._t(TextType.XCOL, "Address"),
				            I18n._t(TextType.XTOL, "The IP address of the host"), //$NON-NLS-1$
				            1289,
				            NormalNetworkAddress.class,
				            "network_address")
		            .prepend(I18n._t(TextType.XCOL, "Host Name"),
		            		 I18n._t(TextType.XTOL, "The host name or IP address of the remote host"), //$NON-NLS-1$
		            		 265,
		            		 NormalString.class,
		            		 "network_host_name");
	}
	
	/**
	 * Adds the roundtrip identity columns so that Index lands at 0 and Timestamp at 1, matching
	 * getEntry(NetworkLatencyId). Both columns use the key network_latency_id. The Timestamp flag
	 * 8457 equals the Index flag 265 plus 0x2000.
	 */
	public static TypedColumnSpec prependNetworkLatencyIndex(final TypedColumnSpec spec) {
        return spec.prepend(I18n._t(TextType.XCOL, "Timestamp"),
                			I18n._t(TextType.XTOL, "The timestamp of the first operation"), //$NON-NLS-1$
                			8457,
                			Timestamp.class,
                			"network_latency_id")
		        .prepend(I18n._t(TextType.XCOL, "Index"),
		        		 I18n._t(TextType.XTOL, "The index of the roundtrip"), //$NON-NLS-1$
		        		 265,
                		 NormalNetworkLatencyId.class,
                		 "network_latency_id");
	}
    
	/**
	 * Maps an index of the 14-column operations layout to the snapshot column of the same measure.
	 * The plain dispatcher, the self/total dispatcher and the shifted detailed dispatcher below
	 * all share it. Indices outside 0 to 13 trip the assertion when assertions are enabled and
	 * otherwise return null.
	 */
	public static Column getColumn(final NetworkOperationsColumn column, final int columnIndex) {
		switch (columnIndex) {
		case 0: return column.getOpenCountColumn();
		case 1: return column.getCloseCountColumn();
		case 2: return column.getReadBytesColumn();
		case 3: return column.getWrittenBytesColumn();
		case 4: return column.getReadTimeColumn();
		case 5: return column.getWriteTimeColumn();
		case 6: return column.getReadOperationsColumn();
		case 7: return column.getWriteOperationsColumn();
		case 8: return column.getReadTroughputColumn();
		case 9: return column.getWriteThroughputColumn();
		case 10: return column.getReadBytesPerOperationColumn();
		case 11: return column.getWrittenBytesPerOperationColumn();
		case 12: return column.getTimePerReadOperationColumn();
		case 13: return column.getTimePerWriteOperationColumn();
		}
		assert false;
		return null;
	}

	/**
	 * Builds the display entry for one operations row at an index of the 14-column layout. Counts,
	 * bytes and times are paired with the same field of total, the statistic-wide value that the
	 * public overloads pass in. The derived columns 8 to 13 are created from the row alone.
	 */
	private static Quantity getEntry(final NetworkOperations value, final int column, final NetworkOperations total, NetworkProvider provider) {
		switch(column) {
		// For a self/total statistic the value may be a self row or a total row, but total is the
		// grand total in both cases.
		case 0: return NrOfOpenedSockets.PROTOTYPE.create(value.getOpenCount(), total.getOpenCount());
		case 1: return NrOfClosedSockets.PROTOTYPE.create(value.getCloseCount(), total.getCloseCount());
		case 2: return NrOfBytes.PROTOTYPE.create(value.getReadBytes(), total.getReadBytes());
		case 3: return NrOfBytes.PROTOTYPE.create(value.getWrittenBytes(), total.getWrittenBytes());
		case 4: return ElapsedTime.PROTOTYPE.create(value.getReadTime(), total.getReadTime());
		case 5: return ElapsedTime.PROTOTYPE.create(value.getWriteTime(), total.getWriteTime());
		case 6: return NrOfInvocations.PROTOTYPE.create(value.getReadOperations(), total.getReadOperations());
		case 7: return NrOfInvocations.PROTOTYPE.create(value.getWriteOperations(), total.getWriteOperations());
		// The read time is in nanoseconds, as its column key states, so multiplying by 1e9 yields
		// bytes per second. The double constant makes the whole expression floating point, which
		// avoids long overflow of bytes times 1e9; the cast then truncates. Example: 1,500 bytes
		// in 3,000,000 ns give 1e9 * 1500 / 3e6 = 500,000. A zero read time returns 0 instead of
		// dividing by zero.
		case 8: return NrOfBytesPerSecond.PROTOTYPE.create(value.getReadTime() == 0 ? 0 : (long)(1000000000d * value.getReadBytes()/ value.getReadTime()));
		case 9: return NrOfBytesPerSecond.PROTOTYPE.create(value.getWriteTime() == 0 ? 0 : (long) (1000000000d * value.getWrittenBytes() / value.getWriteTime() ));
		// Average bytes per read operation; a row that has no read operations, for example one
		// that only opened and closed a socket, gets 0 instead of a division by zero.
		case 10: return NrOfBytes.PROTOTYPE.create((value.getReadOperations()) == 0 ? 0 : value.getReadBytes() / value.getReadOperations());
		case 11: return NrOfBytes.PROTOTYPE.create(value.getWriteOperations() == 0 ? 0 : value.getWrittenBytes() / value.getWriteOperations());
		// Average time per read operation, in the unit of the read time. Example: 9,000,000 ns
		// over 3 reads gives 3,000,000.
		case 12: return ElapsedTime.PROTOTYPE.create(value.getReadOperations() == 0 ? 0 : value.getReadTime() / value.getReadOperations());
		case 13: return ElapsedTime.PROTOTYPE.create(value.getWriteOperations() == 0 ? 0 : value.getWriteTime() / value.getWriteOperations());
		}
		assert false;
		return null;
	}

	/**
	 * Maps the 34 positions of getDetailedSocketStatisticSpec to snapshot columns. It is reached
	 * only through getColumnDetailed(int, ValueStatistic).
	 */
	private static Column getColumn(final NetworkOperationsAndDetailsColumn column, final int columnIndex) {
		switch (columnIndex) {
		case 0: return column.getFdColumn();
		case 1: return column.getReadBytesColumn();
		case 2: return column.getWrittenBytesColumn();
		case 3: return column.getReadTimeColumn();
		case 4: return column.getWriteTimeColumn();
		case 5: return column.getReadOperationsColumn();
		case 6: return column.getWriteOperationsColumn();
		case 7: return column.getReadTroughputColumn();
		case 8: return column.getWriteThroughputColumn();
		case 9: return column.getReadBytesPerOperationColumn();
		case 10: return column.getWrittenBytesPerOperationColumn();
		case 11: return column.getTimePerReadOperationColumn();
		case 12: return column.getTimePerWriteOperationColumn();
		// Cases 13 to 18 are the per-socket details; cases 19 onward are the three latency blocks
		// of five columns each.
		case 13: return column.getOpenTimestampColumn();
		case 14: return column.getCloseTimestampColumn();
		case 15: return column.getOpeningThreadIdColumn();
		case 16: return column.getOpeningThreadNameColumn();
		case 17: return column.getClosingThreadIdColumn();
		case 18: return column.getClosingThreadNameColumn();
		case 19: return column.getMinDefaultLatencyColumn();
		case 20: return column.getMaxDefaultLatencyColumn();
		case 21: return column.getDefaultLatencySumColumn();
		case 22: return column.getDefaultLatencyCountColumn();
		case 23: return column.getAverageDefaultLatencyColumn();
		case 24: return column.getMinReadWriteLatencyColumn();
		case 25: return column.getMaxReadWriteLatencyColumn();
		case 26: return column.getReadWriteLatencySumColumn();
		case 27: return column.getReadWriteLatencyCountColumn();
		case 28: return column.getAverageReadWriteLatencyColumn();
		case 29: return column.getMinWriteReadLatencyColumn();
		case 30: return column.getMaxWriteReadLatencyColumn();
		case 31: return column.getWriteReadLatencySumColumn();
		case 32: return column.getWriteReadLatencyCountColumn();
		case 33: return column.getAverageWriteReadLatencyColumn();
		}
		assert false;
		return null;
	}
	
	/**
	 * Builds the entry for one per-socket row. It mixes entries paired with totals, values derived
	 * per row, and detail entries that do not consult total. The wider ProviderEntry return type
	 * lets it also return FileDescriptor, Timestamp and thread entries.
	 */
	private static ProviderEntry getEntryDetailed(final NetworkOperationsAndDetails value, final int column, final NetworkOperationsAndDetails total, NetworkProvider provider) {
		switch(column) {
		// The file descriptor has no total, so total is not read here.
		case 0: return new FileDescriptor(value.getFd());
		case 1: return NrOfBytes.PROTOTYPE.create(value.getReadBytes(), total.getReadBytes());
		case 2: return NrOfBytes.PROTOTYPE.create(value.getWrittenBytes(), total.getWrittenBytes());
		case 3: return ElapsedTime.PROTOTYPE.create(value.getReadTime(), total.getReadTime());
		case 4: return ElapsedTime.PROTOTYPE.create(value.getWriteTime(), total.getWriteTime());
		case 5: return NrOfInvocations.PROTOTYPE.create(value.getReadOperations(), total.getReadOperations());
		case 6: return NrOfInvocations.PROTOTYPE.create(value.getWriteOperations(), total.getWriteOperations());
		// Same throughput derivation as case 8 of the operations-only getEntry.
		case 7: return NrOfBytesPerSecond.PROTOTYPE.create(value.getReadTime() == 0 ? 0 : (long)(1000000000d * value.getReadBytes()/ value.getReadTime()));
		case 8: return NrOfBytesPerSecond.PROTOTYPE.create(value.getWriteTime() == 0 ? 0 : (long) (1000000000d * value.getWrittenBytes() / value.getWriteTime() ));
		case 9: return NrOfBytes.PROTOTYPE.create((value.getReadOperations()) == 0 ? 0 : value.getReadBytes() / value.getReadOperations());
		case 10: return NrOfBytes.PROTOTYPE.create(value.getWriteOperations() == 0 ? 0 : value.getWrittenBytes() / value.getWriteOperations());
		case 11: return ElapsedTime.PROTOTYPE.create(value.getReadOperations() == 0 ? 0 : value.getReadTime() / value.getReadOperations());
		case 12: return ElapsedTime.PROTOTYPE.create(value.getWriteOperations() == 0 ? 0 : value.getWriteTime() / value.getWriteOperations());
		// A zero open timestamp stands for an absent value. Instead of formatting 0 as a date, the
		// method returns a Timestamp built from localized placeholder text.
		case 13: {
			final long timestamp = value.getOpenTimestamp();
			if (timestamp != 0) {
				return new Timestamp(timestamp);
			} else {
				return new Timestamp(I18n.__("Missing timestamp|Socket open", "<not available>")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// A zero close timestamp produces the '<never closed>' placeholder text instead of a date.
		case 14: {
			final long timestamp = value.getCloseTimestamp();
			if (timestamp != 0) {
				return new Timestamp(timestamp);
			} else {
				return new Timestamp(I18n.__("Missing timestamp|Socket close", "<never closed>")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// Thread ids are wrapped as they are; zero gets no special case here.
		case 15: return new NormalThreadId(value.getOpeningThreadId());
		// The placeholder text is passed to NormalThreadName together with the name. The open and
		// close cases use different placeholder keys, in the same way as the timestamp cases.
		case 16: return new NormalThreadName(value.getOpeningThreadName(),
				                             I18n.__("Missing thread name|Socket open", "<not available>")); //$NON-NLS-1$ //$NON-NLS-2$
		case 17: return new NormalThreadId(value.getClosingThreadId());
		case 18: return new NormalThreadName(value.getClosingThreadName(),
				                             I18n.__("Missing thread name|Socket close", "<never closed>")); //$NON-NLS-1$ //$NON-NLS-2$
		// Latency values are multiplied by 1,000,000 before wrapping, for the row and for the
		// total alike; read and write times pass through unscaled. Example: a minimum of 3 becomes
		// 3,000,000.
		case 19: return ElapsedTime.PROTOTYPE.create(value.getMinDefaultLatency() * 1000000, total.getMinDefaultLatency() * 1000000);
		case 20: return ElapsedTime.PROTOTYPE.create(value.getMaxDefaultLatency() * 1000000, total.getMaxDefaultLatency() * 1000000);
		case 21: return ElapsedTime.PROTOTYPE.create(value.getDefaultLatencySum() * 1000000, total.getDefaultLatencySum() * 1000000);
		// Round-trip counts are plain counts and are not scaled.
		case 22: return NrOfRoundtrips.PROTOTYPE.create(value.getDefaultLatencyCount(), total.getDefaultLatencyCount());
		// Scaling happens before the division: a sum of 10 and a count of 4 give 10,000,000 / 4 =
		// 2,500,000, whereas with integral getters dividing first would truncate 10/4 to 2 and
		// show 2,000,000. A zero count yields 0.
		case 23: return ElapsedTime.PROTOTYPE.create(value.getDefaultLatencyCount() == 0 ? 0 : (value.getDefaultLatencySum() * 1000000) / value.getDefaultLatencyCount());
		// Cases 24 to 28 repeat the default pattern for the read/write direction, and cases 29 to
		// 33 for write/read.
		case 24: return ElapsedTime.PROTOTYPE.create(value.getMinReadWriteLatency() * 1000000, total.getMinReadWriteLatency() * 1000000);
		case 25: return ElapsedTime.PROTOTYPE.create(value.getMaxReadWriteLatency() * 1000000, total.getMaxReadWriteLatency() * 1000000);
		case 26: return ElapsedTime.PROTOTYPE.create(value.getReadWriteLatencySum() * 1000000, total.getReadWriteLatencySum() * 1000000);
		case 27: return NrOfReadWriteRoundtrips.PROTOTYPE.create(value.getReadWriteLatencyCount(), total.getReadWriteLatencyCount());
		case 28: return ElapsedTime.PROTOTYPE.create(value.getReadWriteLatencyCount() == 0 ? 0 : (value.getReadWriteLatencySum() * 1000000) / value.getReadWriteLatencyCount());
		case 29: return ElapsedTime.PROTOTYPE.create(value.getMinWriteReadLatency() * 1000000, total.getMinWriteReadLatency() * 1000000);
		case 30: return ElapsedTime.PROTOTYPE.create(value.getMaxWriteReadLatency() * 1000000, total.getMaxWriteReadLatency() * 1000000);
		case 31: return ElapsedTime.PROTOTYPE.create(value.getWriteReadLatencySum() * 1000000, total.getWriteReadLatencySum() * 1000000);
		case 32: return NrOfWriteReadRoundtrips.PROTOTYPE.create(value.getWriteReadLatencyCount(), total.getWriteReadLatencyCount());
		case 33: return ElapsedTime.PROTOTYPE.create(value.getWriteReadLatencyCount() == 0 ? 0 : (value.getWriteReadLatencySum() * 1000000) / value.getWriteReadLatencyCount());
		}
		assert false;
		return null;
	}

	/**
	 * Maps the 29 positions of getSocketStatisticSpec. Cases 0 to 13 are the same as in
	 * getColumn(NetworkOperationsColumn), and the latency blocks start at 14.
	 */
	public static Column getColumn(final NetworkOperationsAndLatenciesColumn column, final int columnIndex) {
		switch (columnIndex) {
		case 0: return column.getOpenCountColumn();
		case 1: return column.getCloseCountColumn();
		case 2: return column.getReadBytesColumn();
		case 3: return column.getWrittenBytesColumn();
		case 4: return column.getReadTimeColumn();
		case 5: return column.getWriteTimeColumn();
		case 6: return column.getReadOperationsColumn();
		case 7: return column.getWriteOperationsColumn();
		case 8: return column.getReadTroughputColumn();
		case 9: return column.getWriteThroughputColumn();
		case 10: return column.getReadBytesPerOperationColumn();
		case 11: return column.getWrittenBytesPerOperationColumn();
		case 12: return column.getTimePerReadOperationColumn();
		case 13: return column.getTimePerWriteOperationColumn();
		// Here the default-latency block begins at 14, five positions earlier than in the detailed
		// switch.
		case 14: return column.getMinDefaultLatencyColumn();
		case 15: return column.getMaxDefaultLatencyColumn();
		case 16: return column.getDefaultLatencySumColumn();
		case 17: return column.getDefaultLatencyCountColumn();
		case 18: return column.getAverageDefaultLatencyColumn();
		case 19: return column.getMinReadWriteLatencyColumn();
		case 20: return column.getMaxReadWriteLatencyColumn();
		case 21: return column.getReadWriteLatencySumColumn();
		case 22: return column.getReadWriteLatencyCountColumn();
		case 23: return column.getAverageReadWriteLatencyColumn();
		case 24: return column.getMinWriteReadLatencyColumn();
		case 25: return column.getMaxWriteReadLatencyColumn();
		case 26: return column.getWriteReadLatencySumColumn();
		case 27: return column.getWriteReadLatencyCountColumn();
		case 28: return column.getAverageWriteReadLatencyColumn();
		}
		assert false;
		return null;
	}
	
	/**
	 * Builds entries for the 29-column layout. Cases 0 to 13 repeat the operations-only getEntry,
	 * and cases 14 to 28 repeat the latency cases of getEntryDetailed with indices reduced by 5. A
	 * formula changed in one of these three switches differs from its copies until those are
	 * changed too.
	 */
	private static Quantity getEntryWithLatencies(final NetworkOperationsAndLatencies value, final int column, final NetworkOperationsAndLatencies total, NetworkProvider provider) {
		switch(column) {
		case 0: return NrOfOpenedSockets.PROTOTYPE.create(value.getOpenCount(), total.getOpenCount());
		case 1: return NrOfClosedSockets.PROTOTYPE.create(value.getCloseCount(), total.getCloseCount());
		case 2: return NrOfBytes.PROTOTYPE.create(value.getReadBytes(), total.getReadBytes());
		case 3: return NrOfBytes.PROTOTYPE.create(value.getWrittenBytes(), total.getWrittenBytes());
		case 4: return ElapsedTime.PROTOTYPE.create(value.getReadTime(), total.getReadTime());
		case 5: return ElapsedTime.PROTOTYPE.create(value.getWriteTime(), total.getWriteTime());
		case 6: return NrOfInvocations.PROTOTYPE.create(value.getReadOperations(), total.getReadOperations());
		case 7: return NrOfInvocations.PROTOTYPE.create(value.getWriteOperations(), total.getWriteOperations());
		// Throughput is 1e9 times bytes over nanoseconds, as in the other switches, and 0 when no
		// time was recorded.
		case 8: return NrOfBytesPerSecond.PROTOTYPE.create(value.getReadTime() == 0 ? 0 : (long)(1000000000d * value.getReadBytes()/ value.getReadTime()));
		case 9: return NrOfBytesPerSecond.PROTOTYPE.create(value.getWriteTime() == 0 ? 0 : (long) (1000000000d * value.getWrittenBytes() / value.getWriteTime() ));
		case 10: return NrOfBytes.PROTOTYPE.create((value.getReadOperations()) == 0 ? 0 : value.getReadBytes() / value.getReadOperations());
		case 11: return NrOfBytes.PROTOTYPE.create(value.getWriteOperations() == 0 ? 0 : value.getWrittenBytes() / value.getWriteOperations());
		case 12: return ElapsedTime.PROTOTYPE.create(value.getReadOperations() == 0 ? 0 : value.getReadTime() / value.getReadOperations());
		case 13: return ElapsedTime.PROTOTYPE.create(value.getWriteOperations() == 0 ? 0 : value.getWriteTime() / value.getWriteOperations());
		// The latency cases scale row and total by 1,000,000 exactly like getEntryDetailed cases
		// 19 to 33.
		case 14: return ElapsedTime.PROTOTYPE.create(value.getMinDefaultLatency() * 1000000, total.getMinDefaultLatency() * 1000000);
		case 15: return ElapsedTime.PROTOTYPE.create(value.getMaxDefaultLatency() * 1000000, total.getMaxDefaultLatency() * 1000000);
		case 16: return ElapsedTime.PROTOTYPE.create(value.getDefaultLatencySum() * 1000000, total.getDefaultLatencySum() * 1000000);
		case 17: return NrOfRoundtrips.PROTOTYPE.create(value.getDefaultLatencyCount(), total.getDefaultLatencyCount());
		// Average default latency, scaled before dividing; a row without round trips gets 0.
		case 18: return ElapsedTime.PROTOTYPE.create(value.getDefaultLatencyCount() == 0 ? 0 : (value.getDefaultLatencySum() * 1000000) / value.getDefaultLatencyCount());
		case 19: return ElapsedTime.PROTOTYPE.create(value.getMinReadWriteLatency() * 1000000, total.getMinReadWriteLatency() * 1000000);
		case 20: return ElapsedTime.PROTOTYPE.create(value.getMaxReadWriteLatency() * 1000000, total.getMaxReadWriteLatency() * 1000000);
		case 21: return ElapsedTime.PROTOTYPE.create(value.getReadWriteLatencySum() * 1000000, total.getReadWriteLatencySum() * 1000000);
		case 22: return NrOfReadWriteRoundtrips.PROTOTYPE.create(value.getReadWriteLatencyCount(), total.getReadWriteLatencyCount());
		case 23: return ElapsedTime.PROTOTYPE.create(value.getReadWriteLatencyCount() == 0 ? 0 : (value.getReadWriteLatencySum() * 1000000) / value.getReadWriteLatencyCount());
		case 24: return ElapsedTime.PROTOTYPE.create(value.getMinWriteReadLatency() * 1000000, total.getMinWriteReadLatency() * 1000000);
		case 25: return ElapsedTime.PROTOTYPE.create(value.getMaxWriteReadLatency() * 1000000, total.getMaxWriteReadLatency() * 1000000);
		case 26: return ElapsedTime.PROTOTYPE.create(value.getWriteReadLatencySum() * 1000000, total.getWriteReadLatencySum() * 1000000);
		case 27: return NrOfWriteReadRoundtrips.PROTOTYPE.create(value.getWriteReadLatencyCount(), total.getWriteReadLatencyCount());
		case 28: return ElapsedTime.PROTOTYPE.create(value.getWriteReadLatencyCount() == 0 ? 0 : (value.getWriteReadLatencySum() * 1000000) / value.getWriteReadLatencyCount());
		}
		assert false;
		return null;
	}

	/**
	 * Maps the three positions of getSocketLatencyStatisticSpec to the latency-sum columns.
	 */
	public static Column getColumn(final NetworkLatenciesColumn column, final int columnIndex) {
		switch (columnIndex) {
		case 0: return column.getDefaultLatencySumColumn();
		case 1: return column.getReadWriteLatencySumColumn();
		case 2: return column.getWriteReadLatencySumColumn();
		}
		assert false;
		return null;
	}
	
	/**
	 * Builds the three latency-sum entries, each paired with the statistic-wide total and scaled
	 * by 1,000,000. Example: a row sum of 7 against a total of 70 becomes 7,000,000 against
	 * 70,000,000.
	 */
	private static Quantity getEntryWithLatenciesOnly(final NetworkLatencies value, final int column, final NetworkLatencies total, NetworkProvider provider) {
		switch(column) {
		case 0: return ElapsedTime.PROTOTYPE.create(value.getDefaultLatencySum() * 1000000, total.getDefaultLatencySum() * 1000000);
		case 1: return ElapsedTime.PROTOTYPE.create(value.getReadWriteLatencySum() * 1000000, total.getReadWriteLatencySum() * 1000000);
		case 2: return ElapsedTime.PROTOTYPE.create(value.getWriteReadLatencySum() * 1000000, total.getWriteReadLatencySum() * 1000000);
		}
		assert false;
		return null;
	}

	/**
	 * Maps the seven per-socket detail columns. getColumnDetailed uses it for column 0 and, after
	 * subtracting 24, for columns 25 to 30.
	 */
	private static Column getColumn(final NetworkDetailsColumn column, final int columnIndex) {
		switch (columnIndex) {
		case 0: return column.getFdColumn();
		case 1: return column.getOpenTimestampColumn();
		case 2: return column.getCloseTimestampColumn();
		case 3: return column.getOpeningThreadIdColumn();
		case 4: return column.getOpeningThreadNameColumn();
		case 5: return column.getClosingThreadIdColumn();
		case 6: return column.getClosingThreadNameColumn();
		}
		assert false;
		return null;
	}

	/**
	 * Builds detail entries for a NetworkDetails row. Its zero-timestamp and thread-name handling
	 * repeats getEntryDetailed cases 13 to 18, so both layouts show the same placeholders.
	 */
	private static ProviderEntry getEntry(final NetworkDetails value, final int column) {
		switch(column) {
		// Case 0 is reached for column 0 of the detailed self/total layout.
		case 0: return new FileDescriptor(value.getFd());
		// Case 1 is reached for detailed column 25; a value of zero means no timestamp.
		case 1: {
			final long timestamp = value.getOpenTimestamp();
			if (timestamp != 0) {
				return new Timestamp(timestamp);
			} else {
				return new Timestamp(I18n.__("Missing timestamp|Socket open", "<not available>")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// Case 2 is reached for detailed column 26; a zero close timestamp yields the close
		// placeholder.
		case 2: {
			final long timestamp = value.getCloseTimestamp();
			if (timestamp != 0) {
				return new Timestamp(timestamp);
			} else {
				return new Timestamp(I18n.__("Missing timestamp|Socket close", "<never closed>")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		case 3: return new NormalThreadId(value.getOpeningThreadId());
		// Cases 3 to 6 are reached from detailed columns 27 to 30.
		case 4: return new NormalThreadName(value.getOpeningThreadName(),I18n.__("Missing thread name|Socket open", "<not available>")); //$NON-NLS-1$ //$NON-NLS-2$
		case 5: return new NormalThreadId(value.getClosingThreadId());
		case 6: return new NormalThreadName(value.getClosingThreadName(),I18n.__("Missing thread name|Socket close", "<never closed>")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		assert false;
		return null;
	}

    /**
     * Resolves a column of the 28-column self/total layout: even indices take the statistic's self
     * column, odd indices its total column, and the halved index selects the measure. Example:
     * column 9 is odd, so the total column is used and 9/2 = 4 selects the read time. Both columns
     * are cast to NetworkOperationsColumn, so the statistic must expose columns of that type.
     */
    public static Column getColumn(final int column, SelfAndTotalValueStatistic<?, NetworkOperations> statistic) {
	    // column & 1 tests the lowest bit, which equals column % 2 for non-negative indices.
	    if ((column & 1) == 0) {
	        return getColumn((NetworkOperationsColumn) statistic.getSelfColumn(), column / 2);
	    } else {
	        return getColumn((NetworkOperationsColumn) statistic.getTotalColumn(), column / 2);
	    }
	}
    
    /**
     * The entry counterpart of the previous method, for the row with the given id.
     */
    public static Quantity getEntry(int id, int column, SelfAndTotalValueStatistic<?, NetworkOperations> statistic, NetworkProvider provider) {
        if ((column & 1) == 0) {
            // The self row is set against statistic.getTotal(), the grand total, not against the
            // row's own total value.
            return getEntry(statistic.getSelf(id), column / 2, statistic.getTotal(), provider);
        } else {
            // Odd indices read the row's total value; for example, column 3 reads
            // statistic.getTotal(id) at case 1, the close count.
            return getEntry(statistic.getTotal(id), column / 2, statistic.getTotal(), provider);
        }
    }
    
    /**
     * Resolves a column of getSelfAndTotalDetailedSpec. Column 0 and columns 25 to 30 read the
     * details column; columns 1 to 24 are shifted by 3 and then split by parity like
     * getColumn(int, SelfAndTotalValueStatistic). The offset is 3 because four open and close
     * columns are skipped while the file descriptor takes one position, so column 1 lines up with
     * position 4, Self Read Bytes.
     */
    public static Column getColumnDetailed(final int column, SelfTotalAndOtherValueStatistic<?, NetworkOperations, NetworkDetails> statistic) {
        if (column == 0) {
            // other column is always first -> instance
            return getColumn((NetworkDetailsColumn) statistic.getOtherColumn(), column);
        } else {
            // Example: column 25 becomes details index 1, the open timestamp; column 30 becomes 6,
            // the closing thread name.
            if (column > 24) {
                // trailing columns come from the details again
                return getColumn((NetworkDetailsColumn) statistic.getOtherColumn(), column - 24);
            } else {
                // skip open and close counts, which the detailed spec does not show
                final int selfTotalCol = column + 3; 
                // Example: column 1 becomes 4, which is even, giving self case 2, read bytes;
                // column 2 becomes 5, which is odd, giving total case 2.
                if ((selfTotalCol & 1) == 0) {
                    return getColumn((NetworkOperationsColumn) statistic.getSelfColumn(), selfTotalCol / 2);
                } else {
                    return getColumn((NetworkOperationsColumn) statistic.getTotalColumn(), selfTotalCol / 2);
                }
            }
        }
    }
    
    /**
     * The entry counterpart of getColumnDetailed, with the same three-way split. The detail
     * branches pass neither provider nor totals, because the details getEntry takes only the row
     * and the index.
     */
    public static ProviderEntry getEntryDetailed(int id, int column, SelfTotalAndOtherValueStatistic<?, NetworkOperations, NetworkDetails> statistic, NetworkProvider provider) {
        if (column == 0) {
            // other column is always first -> instance
            return getEntry(statistic.getOther(id), column);
        } else {
            // Columns 25 to 30 reach details cases 1 to 6 on the same statistic.getOther(id) row
            // used for column 0.
            if (column > 24) {
                // trailing columns come from the details again
                return getEntry(statistic.getOther(id), column - 24);
            } else {
                // skip open and close counts, which the detailed spec does not show
                final int selfTotalCol = column + 3;
                // Self rows and total rows are both set against statistic.getTotal(), as in the
                // non-detailed self/total getEntry.
                if ((selfTotalCol & 1) == 0) {
                    return getEntry(statistic.getSelf(id), selfTotalCol / 2, statistic.getTotal(), provider);
                } else {
                    return getEntry(statistic.getTotal(id), selfTotalCol / 2, statistic.getTotal(), provider);
                }
            }
        }
    }
    
    /**
     * Plain statistics have no self/total split, so the index passes unchanged to the 14-case
     * operations switch.
     */
    public static Column getColumn(final int column, final ValueStatistic<?, NetworkOperations> statistic) {
        return getColumn((NetworkOperationsColumn) statistic.getValueColumn(), column);
    }
    
    /**
     * statistic.getValue() without an id supplies the total that counts, bytes and times are
     * paired with.
     */
    public static Quantity getEntry(final int id, final int column, final ValueStatistic<?, NetworkOperations> statistic, NetworkProvider provider) {
        return getEntry(statistic.getValue(id), column, statistic.getValue(), provider);
    }
    
    /**
     * Pairs with getDetailedSocketStatisticSpec; the index passes unchanged to the 34-case switch.
     */
    public static Column getColumnDetailed(final int column, final ValueStatistic<?, NetworkOperationsAndDetails> statistic) {
        return getColumn((NetworkOperationsAndDetailsColumn) statistic.getValueColumn(), column);
    }
    
    /**
     * Hands the row value and the statistic-wide value of NetworkOperationsAndDetails to the
     * 34-case entry switch.
     */
    public static ProviderEntry getEntryDetailed(final int id, final int column, final ValueStatistic<?, NetworkOperationsAndDetails> statistic, NetworkProvider provider) {
        return getEntryDetailed(statistic.getValue(id), column, statistic.getValue(), provider);
    }

    /**
     * Pairs with the 29 positions of getSocketStatisticSpec.
     */
    public static Column getColumnWithLatencies(final int column, final ValueStatistic<?, NetworkOperationsAndLatencies> statistic) {
        return getColumn((NetworkOperationsAndLatenciesColumn) statistic.getValueColumn(), column);
    }
    
    public static ProviderEntry getEntryWithLatencies(int id, int column, ValueStatistic<?, NetworkOperationsAndLatencies> statistic, NetworkProvider provider) {
        return getEntryWithLatencies(statistic.getValue(id), column, statistic.getValue(), provider);
    }
    
    /**
     * Pairs with the three positions of getSocketLatencyStatisticSpec.
     */
    public static Column getColumnWithLatenciesOnly(final int column, final ValueStatistic<?, NetworkLatencies> statistic) {
        return getColumn((NetworkLatenciesColumn) statistic.getValueColumn(), column);
    }
    
    public static ProviderEntry getEntryWithLatenciesOnly(int id, int column, ValueStatistic<?, NetworkLatencies> statistic, NetworkProvider provider) {
        return getEntryWithLatenciesOnly(statistic.getValue(id), column, statistic.getValue(), provider);
    }
    
    /**
     * Tree-node counterpart of the self/total getEntry: parity picks node.getSelf() or
     * node.getTotal(), the halved index picks the measure, and tree.getTotal() is the reference
     * value for both.
     */
    public static Quantity getEntry(final SelfAndTotalValueTreeNode<?, NetworkOperations> node, final int column, final ValueTreeBase<?, NetworkOperations, ?> tree, NetworkProvider provider) {
        if ((column & 1) == 0) {
            return getEntry(node.getSelf(), column / 2, tree.getTotal(), provider);
        } else {
            return getEntry(node.getTotal(), column / 2, tree.getTotal(), provider);
        }
    }
    
	/**
	 * Maps the five columns added by prependNetworkConnection, in their final left-to-right order.
	 */
	public static Column getColumn(final NetworkConnectionColumn column, final int columnIndex) {
		switch (columnIndex) {
		case 0: return column.getLocalAddressColumn();
		case 1: return column.getLocalPortColumn();
		case 2: return column.getRemoteAddressColumn();
		case 3: return column.getRemotePortColumn();
		case 4: return column.getSocketTypeColumn();
		}
		assert false;
		return null;
	}
	
	/**
	 * Maps the four columns added by prependNetworkService.
	 */
	public static Column getColumn(final NetworkServiceColumn column, final int columnIndex) {
		switch (columnIndex) {
		case 0: return column.getServiceNameColumn();
		case 1: return column.getPortColumn();
		case 2: return column.getServerClientColumn();
		case 3: return column.getSocketTypeColumn();
		}
		assert false;
		return null;
	}
	
	/**
	 * Maps the two columns added by prependNetworkHost.
	 */
	public static Column getColumn(final NetworkHostColumn column, final int columnIndex) {
		switch (columnIndex) {
		case 0: return column.getHostnameColumn();
		case 1: return column.getAddressColumn();
		}
		assert false;
		return null;
	}

	/**
	 * Builds the connection-identity entries; the boolean passed to NormalNetworkAddress is true
	 * only for the local address.
	 */
	public static ProviderEntry getEntry(final NetworkConnection connection, final int column) {
		switch (column) {
		case 0: return new NormalNetworkAddress(connection.getLocalAddress(), true);
		case 1: return new NormalNetworkPort(connection.getLocalPort());
		case 2: return new NormalNetworkAddress(connection.getRemoteAddress(), false);
		case 3: return new NormalNetworkPort(connection.getRemotePort());
		// The socket type reaches NormalNetworkConnectionType only as the stream flag from
		// isStreamSocket().
		case 4: return new NormalNetworkConnectionType(connection.isStreamSocket());
		}
		assert false;
		return null;
	}

	/**
	 * Builds the service-identity entries in the order of getColumn(NetworkServiceColumn).
	 */
	public static ProviderEntry getEntry(final NetworkService service, final int column) {
		switch (column) {
		case 0: return new NormalString(service.getServiceName());
		case 1: return new NormalNetworkPort(service.getPort());
		// The connection side comes from service.getSideType() and is wrapped unchanged.
		case 2: return new NormalNetworkEndpointType(service.getSideType());
		case 3: return new NormalNetworkConnectionType(service.isStream());
		}
		assert false;
		return null;
	}

	/**
	 * Builds the host entries; the address is created with false, as the remote address is in
	 * getEntry(NetworkConnection).
	 */
	public static ProviderEntry getEntry(final NetworkHost host, final int column) {
		switch (column) {
		case 0: return new NormalString(host.getHostname());
		case 1: return new NormalNetworkAddress(host.getAddress(), false);
		}
		assert false;
		return null;
	}
	
	/**
	 * Builds the roundtrip identity entries for prependNetworkLatencyIndex: index 0 is the id, and
	 * index 1 is its timestamp, wrapped directly.
	 */
	public static ProviderEntry getEntry(final NetworkLatencyId latencyId, final int column) {
		switch (column) {
		case 0: return new NormalNetworkLatencyId(latencyId.getId());
		case 1: return new Timestamp(latencyId.getTimestamp());
		}
		assert false;
		return null;
	}
}
