/*
 * Builds the column layouts for file I/O statistic tables and turns a table column index into the
 * matching statistic column or typed cell value. Five spec builders append columns in fixed
 * orders: two give a flat list of fourteen I/O metrics; one gives the twelve read/write metrics
 * framed by a file descriptor and six detail columns; one gives self/total pairs of all fourteen
 * metrics; and one gives self/total pairs of the twelve read/write metrics framed by the
 * descriptor and detail columns. The index-based getColumn and getEntry methods and their Detailed
 * variants decode exactly these orders, so a column added, removed or moved in a builder shifts
 * what those decoders return for every later index. Self/total indices use the low bit to pick
 * self or total and half the index as the metric. Derived cells such as throughput and averages
 * are computed on each call from raw counts, with 0 returned when a divisor is zero.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.VisibilitySet;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.presentation.typed.entries.FileDescriptor;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytesPerSecond;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfClosedFiles;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocations;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfOpenedFiles;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.Quantity;
import com.sap.jvm.profiling.presentation.typed.entries.Timestamp;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.IODetails;
import com.sap.jvm.profiling.snapshot.io.IODetailsColumn;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.io.IOOperationsAndDetails;
import com.sap.jvm.profiling.snapshot.io.IOOperationsAndDetailsColumn;
import com.sap.jvm.profiling.snapshot.io.IOOperationsColumn;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.SelfTotalAndOtherValueStatistic;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Utility class which helps returns an adequate column for a cell of a {@link IOOperations} object.
 * The attributes of an {@link IOOperations} object are mapped as follows to the column indices:
 * <ol start="0">
 * 	<li>open count</li>
 * 	<li>close count</li>
 * 	<li>bytes read</li>
 *  <li>bytes written</li>
 *  <li>read time</li>
 *  <li>write time</li>
 *  <li>read operations</li>
 *  <li>write operations</li>
 *  <li>read throughput</li>
 *  <li>write throughput</li>
 *  <li>read bytes per operation</li>
 *  <li>write bytes per operation</li>
 *  <li>time per read operation</li>
 *  <li>time per write operation</li>
 * </ol>
 */
public final class ProviderUtils {

	/**
	 * Sentinel 0 shared by every derived cell and timestamp check. A zero time or operation count
	 * skips the division and gives a 0 result, and a zero open or close timestamp is shown as
	 * placeholder text instead of a time. A timestamp whose real value is exactly 0 is therefore
	 * shown as missing.
	 */
	private static final long INVALID = 0L;

	/**
	 * Returns the fourteen-column layout, appended in the same order as the cases of
	 * getColumn(IOOperationsColumn, int). Column i here is read back as metric i by getColumn(int,
	 * ValueStatistic) and getEntry(int, int, ValueStatistic, IOProvider). A new spec and new
	 * visibility sets are built on every call, and nothing is kept between calls.
	 */
	public static TypedColumnSpec getFileStatisticSpec(ResourceName resourceName) {
		// Each visibility set carries a group string. Open and close count share one group, the
		// six metric kinds share a second, and read and write share a third, so each directional
		// metric column below is attached to one kind set and one direction set.
		VisibilitySet open = new VisibilitySet(
			"OpenCount",
			"Group_1",
			I18n._t(TextType.XCOL,"Open Count"),
			"tables/col_nr_of.gif",
			I18n._t(TextType.XTOL, "Number of open operations")
		);

		VisibilitySet close = new VisibilitySet(
			"CloseCount",
			"Group_1",
			I18n._t(TextType.XCOL, "Close Count"),
			"tables/col_nr_of.gif",
			I18n._t(TextType.XTOL, "Number of close operations")
		);

		VisibilitySet bytes = new VisibilitySet(
			"Bytes",
			"Group_2",
			I18n._t(TextType.XCOL, "Bytes"),
			"tables/col_bytes.gif",
			I18n._t(TextType.XTOL, "Number of read or written bytes")
		);

		VisibilitySet time = new VisibilitySet(
			"Time",
			"Group_2",
			I18n._t(TextType.XCOL, "Time"),
			"tables/col_time.gif",
			I18n._t(TextType.XTOL, "Duration of read or write operations")
		);

		VisibilitySet ops = new VisibilitySet(
			"Operations",
			"Group_2",
			I18n._t(TextType.XCOL, "Operations"),
			"tables/column.gif",
			I18n._t(TextType.XTOL, "Number of read or write operations")
		);

		VisibilitySet throughput = new VisibilitySet(
			"Throughput",
			"Group_2",
			I18n._t(TextType.XCOL, "Throughput"),
			"tables/column.gif",
			I18n._t(TextType.XTOL, "Throughput of read or write operations")
		);

		VisibilitySet average_bytes = new VisibilitySet(
			"AverageBytes",
			"Group_2",
			I18n._t(TextType.XCOL, "Average Bytes"),
			"tables/col_bytes.gif",
			I18n._t(TextType.XTOL, "Average number of read or written bytes")
		);

		VisibilitySet avg_duration = new VisibilitySet(
			"AverageDuration",
			"Group_2",
			I18n._t(TextType.XCOL, "Average Duration"),
			"tables/col_time.gif",
			I18n._t(TextType.XTOL, "Average duration of read or write operations")
		);

		// Read and write are passed as the last argument of every directional appendColumn call
		// below, after the metric-kind set.
		VisibilitySet read = new VisibilitySet(
			"Read", "Group_3",
			I18n._t(TextType.XCOL, "Read"),
			"tables/col_read_bytes.gif",
			I18n._t(TextType.XTOL, "Columns linked to reading operations")
		);

		VisibilitySet write = new VisibilitySet(
			"Write",
			"Group_3",
			I18n._t(TextType.XCOL, "Write"),
			"tables/col_write_bytes.gif",
			I18n._t(TextType.XTOL, "Columns linked to writing operations")
		);

		// The constructor string lists visibility set ids separated by pipes: Read, Write,
		// OpenCount, Bytes and Time. CloseCount, Operations, Throughput, AverageBytes and
		// AverageDuration are left out. An id renamed above no longer matches this string unless
		// it is renamed here too.
		TypedColumnSpec spec = new TypedColumnSpec("Read|Write|OpenCount|Bytes|Time");

		// Index 0. Its flag value 262 is 256 | 6, which makes it the only column of this spec that
		// carries the 256 bit; every other column here uses 6 or 2.
		spec.appendColumn(
			I18n._t(TextType.XCOL,"Opened"),
			I18n._t(TextType.XTOL, "The number of times this file was opened"),
			262,
			NrOfOpenedFiles.class, "nr_opened_files",
			open
		);

		// Index 1. The stored counts and totals at indices 1 to 7 use 6, which is 2 | 4, while the
		// derived columns from index 8 on use 2 alone. The 4 bit therefore separates values read
		// directly from values that getEntry computes per cell.
		spec.appendColumn(
			I18n._t(TextType.XCOL,"Closed"),
			I18n._t(TextType.XTOL, "The number of times this file was closed"),
			6,
			NrOfClosedFiles.class, "nr_closed_files",
			close
		);

		// Index 2. From here on, each column is attached to two visibility sets, first a metric
		// kind and then a direction.
		spec.appendColumn(
			I18n._t(TextType.XCOL,"Read Bytes"),
			I18n._t(TextType.XTOL, "The total number of bytes read from this file"),
			6,
			NrOfBytes.class, "read_bytes",
			bytes, read
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL,"Written Bytes"),
			I18n._t(TextType.XTOL,"The total number of bytes written to this file"),
			6,
			NrOfBytes.class, "written_bytes",
			bytes, write
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL,"Read Time"),
			I18n._t(TextType.XTOL,"The total time spent in reading from this file"),
			6,
			ElapsedTime.class, "elapsed_time_reading_nanoseconds",
			time, read
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL,"Write Time"),
			I18n._t(TextType.XTOL,"The total time spent in writing bytes to this file"),
			6,
			ElapsedTime.class, "elapsed_time_writing_nanoseconds",
			time, write
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL,"Read Operations"),
			I18n._t(TextType.XTOL,"The total number of read operations to this file"),
			6,
			NrOfInvocations.class, "nr_read_operations",
			ops, read
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL,"Write Operations"),
			I18n._t(TextType.XTOL,"The total number of write operations to this file"),
			6,
			NrOfInvocations.class, "nr_write_operations",
			ops, write
		);

		// Index 8, the first derived column. Its cells are not stored values: getEntry divides
		// read bytes by read time and returns 0 when the read time is 0.
		spec.appendColumn(
			I18n._t(TextType.XCOL,"Read Throughput"),
			I18n._t(TextType.XTOL,"The throughput of the read operations to this file"),
			2,
			NrOfBytesPerSecond.class, "throughput_read_operations_bytes_per_second",
			throughput, read
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL,"Write Throughput"),
			I18n._t(TextType.XTOL,"The throughput of the write operations to this file"),
			2,
			NrOfBytesPerSecond.class, "throughput_write_operations_bytes_per_second",
			throughput, write
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL,"Avg Read Bytes"),
			I18n._t(TextType.XTOL,"The average number of bytes read from this file"),
			2,
			NrOfBytes.class, "read_bytes_average",
			average_bytes, read
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL,"Avg Written Bytes"),
			I18n._t(TextType.XTOL,"The average number of bytes written to this file"),
			2,
			NrOfBytes.class, "written_bytes_average",
			average_bytes, write
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL,"Avg Read Duration"),
			I18n._t(TextType.XTOL,"The average time of read operations to this file"),
			2,
			ElapsedTime.class, "reading_operation_average_time_nanoseconds",
			avg_duration, read
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL,"Avg Write Duration"),
			I18n._t(TextType.XTOL,"The average time of write operations to this file"),
			2,
			ElapsedTime.class, "writing_operation_average_time_nanoseconds",
			avg_duration, write
		);

		// Fourteen columns, indices 0 to 13, in the same order as getIOStatisticBaseSpec and as
		// the cases of getColumn(IOOperationsColumn, int) and getEntry(IOOperations, ...).
		return spec;
	}

	/**
	 * Returns the nineteen-column layout for single file records: a descriptor at index 0, the
	 * twelve read/write metrics at 1 to 12 without open and close counts, open and close
	 * timestamps at 13 and 14, then opening and closing thread id and name at 15 to 18. This order
	 * equals the cases of getColumn(IOOperationsAndDetailsColumn, int) and
	 * getEntryDetailed(IOOperationsAndDetails, ...), which getColumnDetailed and getEntryDetailed
	 * on a ValueStatistic call with the index unchanged.
	 */
	public static TypedColumnSpec getDetailedFileStatisticSpec(ResourceName resourceName) {
		// The descriptor title uses I18n.__t with an extra context argument, the same call and
		// arguments used for the column header at index 0 below.
		VisibilitySet fd = new VisibilitySet(
			"FD", "Group_1",
			I18n.__t(TextType.XCOL, "short for file descriptor", "FD"),
			"tables/column.gif",
			I18n._t(TextType.XTOL, "File Descriptor")
		);

		VisibilitySet bytes = new VisibilitySet(
			"Bytes", "Group_2",
			I18n._t(TextType.XCOL, "Bytes"),
			"tables/col_bytes.gif",
			I18n._t(TextType.XTOL, "Number of read or written bytes")
		);

		VisibilitySet time = new VisibilitySet(
			"Time",
			"Group_2",
			I18n._t(TextType.XCOL, "Time"),
			"tables/col_time.gif",
			I18n._t(TextType.XTOL, "Duration of read or write operations")
		);

		VisibilitySet ops = new VisibilitySet(
			"Operations",
			"Group_2",
			I18n._t(TextType.XCOL, "Operations"),
			"tables/column.gif",
			I18n._t(TextType.XTOL, "Number of read or write operations")
		);

		VisibilitySet throughput = new VisibilitySet(
			"Throughput",
			"Group_2",
			I18n._t(TextType.XCOL, "Throughput"),
			"tables/column.gif",
			I18n._t(TextType.XTOL, "Throughput of read or write operations")
		);

		VisibilitySet average_bytes = new VisibilitySet(
			"AverageBytes",
			"Group_2",
			I18n._t(TextType.XCOL, "Average Bytes"),
			"tables/col_bytes.gif",
			I18n._t(TextType.XTOL, "Average number of read or written bytes")
		);

		VisibilitySet average_duration = new VisibilitySet(
			"AverageDuration",
			"Group_2",
			I18n._t(TextType.XCOL, "Average Duration"),
			"tables/col_time.gif",
			I18n._t(TextType.XTOL, "Average duration of read or write operations")
		);

		// Each timestamp and thread set covers one kind of detail. Opening thread id and name
		// share one set, and closing thread id and name share another.
		VisibilitySet open_timestamp = new VisibilitySet(
			"OpenTimestamp",
			"Group_3",
			I18n._t(TextType.XCOL, "Open Timestamp"),
			"decorators/dates.gif",
			I18n._t(TextType.XTOL, "Open timestamp")
		);

		VisibilitySet close_timestamp = new VisibilitySet(
			"CloseTimestamp",
			"Group_3",
			I18n._t(TextType.XCOL, "Close Timestamp"),
			"decorators/dates.gif",
			I18n._t(TextType.XTOL, "Close timestamp")
		);

		VisibilitySet opening_thread = new VisibilitySet(
			"OpeningThread",
			"Group_4",
			I18n._t(TextType.XCOL, "Opening Thread"),
			"views/thread_statistic.gif",
			I18n._t(TextType.XTOL, "Opening thread")
		);

		VisibilitySet closing_thread = new VisibilitySet(
			"ClosingThread",
			"Group_4",
			I18n._t(TextType.XCOL, "Closing Thread"),
			"views/thread_statistic.gif",
			I18n._t(TextType.XTOL, "Closing thread")
		);

		// The trailing integers 1, 3, 5, 7, 9 and 11 equal the positions at which this method
		// appends Read Bytes, Read Time, Read Operations, Read Throughput, Avg Read Bytes and Avg
		// Read Duration, and this set is passed to those same columns. Moving one of those columns
		// breaks that correspondence.
		VisibilitySet read = new VisibilitySet(
			"Read", "Group_5",
			I18n._t(TextType.XCOL, "Read"),
			"tables/col_read_bytes.gif",
			I18n._t(TextType.XTOL, "Columns linked to reading operations"),
			1, 3, 5,
			7, 9, 11
		);

		// Likewise, 2, 4, 6, 8, 10 and 12 are the positions of Written Bytes, Write Time, Write
		// Operations, Write Throughput, Avg Written Bytes and Avg Write Duration in this spec.
		VisibilitySet write = new VisibilitySet(
			"Write",
			"Group_5",
			I18n._t(TextType.XCOL,"Write"),
			"tables/col_write_bytes.gif",
			I18n._t(TextType.XTOL, "Columns linked to writing operations"),
			2, 4, 6,
			8, 10, 12
		);

		// Pipe-separated ids, here including OpeningThread. OpenCount is absent, and no open-count
		// set is built in this method. Each id is the same string given to one of the
		// VisibilitySet constructors above.
		TypedColumnSpec spec = new TypedColumnSpec("Read|Write|Bytes|Time|OpeningThread");

		// Index 0, the descriptor, carries only flag 2 and a single set. In this spec the 256 bit
		// moves to Read Bytes.
		spec.appendColumn(
			I18n.__t(TextType.XCOL, "short for file descriptor", "FD"),
			I18n._t(TextType.XTOL,"The file descriptor"),
			2,
			FileDescriptor.class, "file_descriptor",
			fd
		);

		// Index 1 with flag 262 (256 | 6), the only column of this spec that carries the 256 bit.
		spec.appendColumn(
			I18n._t(TextType.XCOL,"Read Bytes"),
			I18n._t(TextType.XTOL, "The total number of bytes read from this file"),
			262,
			NrOfBytes.class, "read_bytes",
			bytes, read
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL,"Written Bytes"),
			I18n._t(TextType.XTOL,"The total number of bytes written to this file"),
			6,
			NrOfBytes.class, "written_bytes",
			bytes, write
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL,"Read Time"),
			I18n._t(TextType.XTOL,"The total time spent in reading from this file"),
			6,
			ElapsedTime.class, "elapsed_time_reading_nanoseconds",
			time, read
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL,"Write Time"),
			I18n._t(TextType.XTOL,"The total time spent in writing bytes to this file"),
			6,
			ElapsedTime.class, "elapsed_time_writing_nanoseconds",
			time, write
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL,"Read Operations"),
			I18n._t(TextType.XTOL,"The total number of read operations to this file"),
			6,
			NrOfInvocations.class, "nr_read_operations",
			ops, read
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL,"Write Operations"),
			I18n._t(TextType.XTOL,"The total number of write operations to this file"),
			6,
			NrOfInvocations.class, "nr_write_operations",
			ops, write
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL,"Read Throughput"),
			I18n._t(TextType.XTOL,"The throughput of the read operations to this file"),
			2,
			NrOfBytesPerSecond.class, "throughput_read_operations_bytes_per_second",
			throughput, read
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL,"Write Throughput"),
			I18n._t(TextType.XTOL,"The throughput of the write operations to this file"),
			2,
			NrOfBytesPerSecond.class, "throughput_write_operations_bytes_per_second",
			throughput, write
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL,"Avg Read Bytes"),
			I18n._t(TextType.XTOL,"The average number of bytes read from this file"),
			2,
			NrOfBytes.class, "read_bytes_average",
			average_bytes, read
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL,"Avg Written Bytes"),
			I18n._t(TextType.XTOL,"The average number of bytes written to this file"),
			2,
			NrOfBytes.class, "written_bytes_average",
			average_bytes, write
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL,"Avg Read Duration"),
			I18n._t(TextType.XTOL,"The average time of read operations to this file"),
			2,
			ElapsedTime.class, "reading_operation_average_time_nanoseconds",
			average_duration, read
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL,"Avg Write Duration"),
			I18n._t(TextType.XTOL,"The average time of write operations to this file"),
			2,
			ElapsedTime.class, "writing_operation_average_time_nanoseconds",
			average_duration, write
		);

		// Index 13. getEntryDetailed shows placeholder text here instead of a time when the stored
		// open timestamp is 0.
		spec.appendColumn(
			I18n._t(TextType.XCOL,"Opened At"),
			I18n._t(TextType.XTOL,"Timestamp when the file was opened"),
			2,
			Timestamp.class, "timestamp_file_opened_milliseconds_since_midnight_1970-01-01_UTC",
			open_timestamp
		);

		// Index 14. A close timestamp of 0 becomes placeholder text that differs from the open
		// one.
		spec.appendColumn(
			I18n._t(TextType.XCOL,"Closed At"),
			I18n._t(TextType.XTOL,"Timestamp when the file was closed"),
			2,
			Timestamp.class, "timestamp_file_closed_milliseconds_since_midnight_1970-01-01_UTC",
			close_timestamp
		);

		// Indices 15 and 16 both attach opening_thread, so the thread id and name are grouped
		// under one set.
		spec.appendColumn(
			I18n._t(TextType.XCOL,"Opening Thread ID"),
			I18n._t(TextType.XTOL,"The id of the thread which opened the file."),
			2,
			NormalThreadId.class, "opening_thread_id",
			opening_thread
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL,"Opening Thread Name"),
			I18n._t(TextType.XTOL,"One name of the thread which opened the file."),
			2,
			NormalThreadName.class, "opening_thread_name",
			opening_thread
		);

		// Indices 17 and 18, the closing thread id and name, share closing_thread in the same way.
		spec.appendColumn(
			I18n._t(TextType.XCOL,"Closing Thread ID"),
			I18n._t(TextType.XTOL, "The id of the thread which closed the file."),
			2,
			NormalThreadId.class, "closing_thread_id",
			closing_thread
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL,"Closing Thread Name"),
			I18n._t(TextType.XTOL, "One name of the thread which closed the file."),
			2,
			NormalThreadName.class, "closing_thread_name",
			closing_thread
		);

		// Nineteen columns, indices 0 to 18.
		return spec;
	}

	/**
	 * Returns twenty-eight columns that interleave self and total forms of the fourteen I/O
	 * metrics. Metric m is self at index 2m and total at 2m + 1, and getColumn(int,
	 * SelfAndTotalValueStatistic) and the matching getEntry split an index the same way, by its
	 * low bit and its half. The entity text goes into every tooltip through the {0} placeholder,
	 * and sortFirstBySelf decides which of the two read-bytes columns gets the 256 flag bit.
	 */
	public static TypedColumnSpec getSelfAndTotalSpec(ResourceName resourceName, boolean sortFirstBySelf, String entity) {
		VisibilitySet open = new VisibilitySet(
			"OpenCount",
			"Group_1",
			I18n._t(TextType.XCOL, "Open Count"),
			"tables/col_nr_of.gif",
			I18n._t(TextType.XTOL, "Number of open operations")
		);

		VisibilitySet close = new VisibilitySet(
			"CloseCount",
			"Group_1",
			I18n._t(TextType.XCOL, "Close Count"),
			"tables/col_nr_of.gif",
			I18n._t(TextType.XTOL, "Number of close operations")
		);

		VisibilitySet bytes = new VisibilitySet(
			"Bytes",
			"Group_2",
			I18n._t(TextType.XCOL, "Bytes"),
			"tables/col_bytes.gif",
			I18n._t(TextType.XTOL, "Number of read or written bytes")
		);

		VisibilitySet time = new VisibilitySet(
			"Time",
			"Group_2",
			I18n._t(TextType.XCOL, "Time"),
			"tables/col_time.gif",
			I18n._t(TextType.XTOL, "Duration of read or write operations")
		);

		VisibilitySet ops = new VisibilitySet(
			"Operations",
			"Group_2",
			I18n._t(TextType.XCOL, "Operations"),
			"tables/column.gif",
			I18n._t(TextType.XTOL, "Number of read or write operations")
		);

		VisibilitySet throughput = new VisibilitySet(
			"Throughput",
			"Group_2",
			I18n._t(TextType.XCOL, "Throughput"),
			"tables/column.gif",
			I18n._t(TextType.XTOL, "Throughput of read or write operations")
		);

		VisibilitySet average_bytes = new VisibilitySet(
			"AverageBytes",
			"Group_2",
			I18n._t(TextType.XCOL, "Average Bytes"),
			"tables/col_bytes.gif",
			I18n._t(TextType.XTOL, "Average number of read or written bytes")
		);

		VisibilitySet average_duration = new VisibilitySet(
			"AverageDuration",
			"Group_2",
			I18n._t(TextType.XCOL, "Average Duration"),
			"tables/col_time.gif",
			I18n._t(TextType.XTOL, "Average duration of read or write operations")
		);

		VisibilitySet read = new VisibilitySet(
			"Read", "Group_3",
			I18n._t(TextType.XCOL, "Read"),
			"tables/col_read_bytes.gif",
			I18n._t(TextType.XTOL, "Columns linked to reading operations")
		);

		VisibilitySet write = new VisibilitySet(
			"Write",
			"Group_3",
			I18n._t(TextType.XCOL, "Write"),
			"tables/col_write_bytes.gif",
			I18n._t(TextType.XTOL, "Columns linked to writing operations")
		);

		// Self and total form their own group. Every column below gets exactly one of them as its
		// last set, after the kind set and the direction set where there is one.
		VisibilitySet self = new VisibilitySet(
			"Self",
			"Group_4",
			I18n._t(TextType.XCOL, "Self"),
			"tables/col_self_nr_of.gif",
			I18n._t(TextType.XTOL, "Self")
		);

		VisibilitySet total = new VisibilitySet(
			"Total",
			"Group_4",
			I18n._t(TextType.XCOL, "Total"),
			"tables/col_total_nr_of.gif",
			I18n._t(TextType.XTOL, "Total")
		);

		// Listed ids are Read, Write, Self, Total, Bytes and Time; neither open nor close count
		// appears.
		TypedColumnSpec spec = new TypedColumnSpec("Read|Write|Self|Total|Bytes|Time");

		// Index 0, the self column of metric 0. For stored metrics, self columns use 6 and their
		// total partners use 2; the derived metrics from index 16 on use 2 on both sides.
		spec.appendColumn(
			I18n._t(TextType.XCOL, "Self Opened"),
			I18n._t(
				TextType.XTOL,
				"The total number of files directly opened within {0}", entity
			),
			6,
			NrOfOpenedFiles.class, "self_nr_opened_files",
			open, self
		);

		// Index 1, the odd partner. getEntry reads this cell from the row's total values rather
		// than its self values.
		spec.appendColumn(
			I18n._t(TextType.XCOL, "Total Opened"),
			I18n._t(
				TextType.XTOL,
				"The total number of files opened within {0}", entity
			),
			2,
			NrOfOpenedFiles.class, "total_nr_opened_files",
			open, total
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Self Closed"),
			I18n._t(
				TextType.XTOL,
				"The total number of files directly closed within {0}", entity
			),
			6,
			NrOfClosedFiles.class, "self_nr_closed_files",
			close, self
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Total Closed"),
			I18n._t(
				TextType.XTOL,
				"The total number of files closed within {0}", entity
			),
			2,
			NrOfClosedFiles.class, "total_nr_closed_files",
			close, total
		);

		// Index 4, self read bytes (metric 2). When sortFirstBySelf is true, the flag here is 6 |
		// 256 = 262 and the total partner below gets 2. When it is false, this column stays 6 and
		// the partner gets 2 | 256 = 258, so exactly one of the pair carries the 256 bit.
		spec.appendColumn(
			I18n._t(TextType.XCOL, "Self Read Bytes"),
			I18n._t(
				TextType.XTOL,
				"The total number of bytes directly read within {0}", entity
			),
			6 | (sortFirstBySelf ? 256 : 0),
			NrOfBytes.class, "self_read_bytes",
			bytes, read, self
		);

		// Index 5. This ternary is the inverse of the one above, which keeps the 256 bit on a
		// single column for either flag value.
		spec.appendColumn(
			I18n._t(TextType.XCOL, "Total Read Bytes"),
			I18n._t(
				TextType.XTOL,
				"The total number of bytes read within {0}", entity
			),
			2 | (sortFirstBySelf ? 0 : 256),
			NrOfBytes.class, "total_read_bytes",
			bytes, read, total
		);

		// From index 6 on, the self/total pattern repeats for written bytes, read and write time,
		// and read and write operations, in the same metric order as the flat spec.
		spec.appendColumn(
			I18n._t(TextType.XCOL, "Self Written Bytes"),
			I18n._t(
				TextType.XTOL,
				"The total number of bytes directly written by {0}", entity
			),
			6,
			NrOfBytes.class, "self_written_bytes",
			bytes, write, self
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Total Written Bytes"),
			I18n._t(
				TextType.XTOL,
				"The total number of bytes written by {0}", entity
			),
			2,
			NrOfBytes.class, "total_written_bytes",
			bytes, write, total
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Self Read Time"),
			I18n._t(
				TextType.XTOL,
				"The total time directly spent in {0} for reading bytes", entity
			),
			6,
			ElapsedTime.class, "self_elapsed_time_reading_nanoseconds",
			time, read, self
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Total Read Time"),
			I18n._t(
				TextType.XTOL,
				"The total time spent in {0} for reading bytes", entity
			),
			2,
			ElapsedTime.class, "total_elapsed_time_reading_nanoseconds",
			time, read, total
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Self Write Time"),
			I18n._t(
				TextType.XTOL,
				"The total time directly spent in {0} for writing bytes", entity
			),
			6,
			ElapsedTime.class, "self_elapsed_time_writing_nanoseconds",
			time, write, self
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Total Write Time"),
			I18n._t(
				TextType.XTOL,
				"The total time spent in {0} for writing bytes", entity
			),
			2,
			ElapsedTime.class, "total_elapsed_time_writing_nanoseconds",
			time, write, total
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Self Read Operations"),
			I18n._t(
				TextType.XTOL,
				"The total number of read operations performed directly in {0}", entity
			),
			6,
			NrOfInvocations.class, "self_nr_read_operations",
			ops, read, self
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Total Read Operations"),
			I18n._t(
				TextType.XTOL,
				"The total number of read operations performed in {0}", entity
			),
			2,
			NrOfInvocations.class, "total_nr_read_operations",
			ops, read, total
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Self Write Operations"),
			I18n._t(
				TextType.XTOL,
				"The total number of write operations performed directly in {0}", entity
			),
			6,
			NrOfInvocations.class, "self_nr_write_operations",
			ops, write, self
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Total Write Operations"),
			I18n._t(
				TextType.XTOL,
				"The total number of write operations performed in {0}", entity
			),
			2,
			NrOfInvocations.class, "total_nr_write_operations",
			ops, write, total
		);

		// Index 16 (metric 8). From here on, derived columns use flag 2 on both the self and the
		// total side.
		spec.appendColumn(
			I18n._t(TextType.XCOL, "Self Read Throughput"),
			I18n._t(
				TextType.XTOL,
				"The throughput of read operations directly performed in {0}", entity
			),
			2,
			NrOfBytesPerSecond.class, "self_throughput_read_operations_bytes_per_second",
			throughput, read, self
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Total Read Throughput"),
			I18n._t(
				TextType.XTOL,
				"The throughput of read operations performed in {0}", entity
			),
			2,
			NrOfBytesPerSecond.class, "total_throughput_read_operations_bytes_per_second",
			throughput, read, total
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Self Write Throughput"),
			I18n._t(
				TextType.XTOL,
				"The throughput of write operations directly performed in {0}", entity
			),
			2,
			NrOfBytesPerSecond.class, "self_throughput_write_operations_bytes_per_second",
			throughput, write, self
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Total Write Throughput"),
			I18n._t(
				TextType.XTOL,
				"The throughput of write operations performed in {0}", entity
			),
			2,
			NrOfBytesPerSecond.class, "total_throughput_write_operations_bytes_per_second",
			throughput, write, total
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Self Avg Read Bytes"),
			I18n._t(
				TextType.XTOL,
				"The average number of bytes directly read in {0}", entity
			),
			2,
			NrOfBytes.class, "self_read_bytes_average",
			average_bytes, read, self
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Total Avg Read Bytes"),
			I18n._t(
				TextType.XTOL,
				"The average number of bytes read in {0}", entity
			),
			2,
			NrOfBytes.class, "total_read_bytes_average",
			average_bytes, read, total
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Self Avg Written Bytes"),
			I18n._t(
				TextType.XTOL,
				"The average number of bytes directly written in {0}", entity
			),
			2,
			NrOfBytes.class, "self_written_bytes_average",
			average_bytes, write, self
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Total Avg Written Bytes"),
			I18n._t(
				TextType.XTOL,
				"The average number of bytes written in {0}", entity
			),
			2,
			NrOfBytes.class, "total_written_bytes_average",
			average_bytes, write, total
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Self Avg Read Duration"),
			I18n._t(
				TextType.XTOL,
				"The average duration of read operations directly performed in {0}", entity
			),
			2,
			ElapsedTime.class, "self_reading_operation_average_time_nanoseconds",
			average_duration, read, self
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Total Avg Read Duration"),
			I18n._t(
				TextType.XTOL,
				"The average duration of read operations performed in {0}", entity
			),
			2,
			ElapsedTime.class, "total_reading_operation_average_time_nanoseconds",
			average_duration, read, total
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Self Avg Write Duration"),
			I18n._t(
				TextType.XTOL,
				"The average duration of write operations directly performed in {0}", entity
			),
			2,
			ElapsedTime.class, "self_writing_operation_average_time_nanoseconds",
			average_duration, write, self
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Total Avg Write Duration"),
			I18n._t(
				TextType.XTOL,
				"The average duration of write operations performed in {0}", entity
			),
			2,
			ElapsedTime.class, "total_writing_operation_average_time_nanoseconds",
			average_duration, write, total
		);

		// Twenty-eight columns, indices 0 to 27.
		return spec;
	}

	/**
	 * Returns thirty-one columns: the descriptor at 0, self/total pairs of the twelve read/write
	 * metrics at 1 to 24 (open and close count pairs left out), then the six file detail columns
	 * at 25 to 30. getColumnDetailed and getEntryDetailed on a SelfTotalAndOtherValueStatistic
	 * decode this layout. They send index 0 and indices above 24 to the detail fields, and shift
	 * indices 1 to 24 up by 3 onto the self/total scheme.
	 */
	public static TypedColumnSpec getSelfAndTotalDetailedSpec(ResourceName resourceName, boolean sortFirstBySelf, String entity) {
		VisibilitySet fd = new VisibilitySet(
			"FD", "Group_1",
			I18n.__t(TextType.XCOL, "short for file descriptor", "FD"),
			"tables/column.gif",
			I18n._t(TextType.XTOL, "File Descriptor")
		);

		VisibilitySet bytes = new VisibilitySet(
			"Bytes", "Group_2",
			I18n._t(TextType.XCOL, "Bytes"),
			"tables/col_bytes.gif",
			I18n._t(TextType.XTOL, "Number of read or written bytes")
		);

		VisibilitySet time = new VisibilitySet(
			"Time",
			"Group_2",
			I18n._t(TextType.XCOL, "Time"),
			"tables/col_time.gif",
			I18n._t(TextType.XTOL, "Duration of read or write operations")
		);

		VisibilitySet ops = new VisibilitySet(
			"Operations",
			"Group_2",
			I18n._t(TextType.XCOL, "Operations"),
			"tables/column.gif",
			I18n._t(TextType.XTOL, "Number of read or write operations")
		);

		VisibilitySet throughput = new VisibilitySet(
			"Throughput",
			"Group_2",
			I18n._t(TextType.XCOL, "Throughput"),
			"tables/column.gif",
			I18n._t(TextType.XTOL, "Throughput of read or write operations")
		);

		VisibilitySet average_bytes = new VisibilitySet(
			"AverageBytes",
			"Group_2",
			I18n._t(TextType.XCOL, "Average Bytes"),
			"tables/col_bytes.gif",
			I18n._t(TextType.XTOL, "Average number of read or written bytes")
		);

		VisibilitySet average_duration = new VisibilitySet(
			"AverageDuration",
			"Group_2",
			I18n._t(TextType.XCOL, "Average Duration"),
			"tables/col_time.gif",
			I18n._t(TextType.XTOL, "Average duration of read or write operations")
		);

		VisibilitySet open_timestamp = new VisibilitySet(
			"OpenTimestamp",
			"Group_3",
			I18n._t(TextType.XCOL, "Open Timestamp"),
			"decorators/dates.gif",
			I18n._t(TextType.XTOL, "Open timestamp")
		);

		VisibilitySet close_timestamp = new VisibilitySet(
			"CloseTimestamp",
			"Group_3",
			I18n._t(TextType.XCOL, "Close Timestamp"),
			"decorators/dates.gif",
			I18n._t(TextType.XTOL, "Close timestamp")
		);

		VisibilitySet opening_thread = new VisibilitySet(
			"OpeningThread",
			"Group_4",
			I18n._t(TextType.XCOL, "Opening Thread"),
			"views/thread_statistic.gif",
			I18n._t(TextType.XTOL, "Opening thread")
		);

		VisibilitySet closing_thread = new VisibilitySet(
			"ClosingThread",
			"Group_4",
			I18n._t(TextType.XCOL, "Closing Thread"),
			"views/thread_statistic.gif",
			I18n._t(TextType.XTOL, "Closing thread")
		);

		VisibilitySet read = new VisibilitySet(
			"Read", "Group_5",
			I18n._t(TextType.XCOL, "Read"),
			"tables/col_read_bytes.gif",
			I18n._t(TextType.XTOL, "Columns linked to reading operations")
		);

		VisibilitySet write = new VisibilitySet(
			"Write",
			"Group_5",
			I18n._t(TextType.XCOL,"Write"),
			"tables/col_write_bytes.gif",
			I18n._t(TextType.XTOL, "Columns linked to writing operations")
		);

		// Self and total use a sixth group string; groups one to five are taken by the descriptor,
		// metric kinds, timestamps, threads and directions.
		VisibilitySet self = new VisibilitySet(
			"Self",
			"Group_6",
			I18n._t(TextType.XCOL, "Self"),
			"tables/col_self_nr_of.gif",
			I18n._t(TextType.XTOL, "Self")
		);

		VisibilitySet total = new VisibilitySet(
			"Total",
			"Group_6",
			I18n._t(TextType.XCOL, "Total"),
			"tables/col_total_nr_of.gif",
			I18n._t(TextType.XTOL, "Total")
		);

		// Listed ids add OpeningThread to the Read, Write, Self, Total, Bytes and Time of the
		// plain self/total spec.
		TypedColumnSpec spec = new TypedColumnSpec("Read|Write|Self|Total|Bytes|Time|OpeningThread");

		// Index 0. getColumnDetailed and getEntryDetailed read it from the detail record, not from
		// the self/total values.
		spec.appendColumn(
			I18n.__t(TextType.XCOL, "short for file descriptor", "FD"),
			I18n._t(TextType.XTOL,"The file descriptor"),
			2,
			FileDescriptor.class, "file_descriptor",
			fd
		);

		// Index 1, the first pair. Adding 3 gives 4, which is even, so it decodes as the self
		// column of metric 2, read bytes. The sortFirstBySelf choice applies to this pair as it
		// does in getSelfAndTotalSpec.
		spec.appendColumn(
			I18n._t(TextType.XCOL, "Self Read Bytes"),
			I18n._t(
				TextType.XTOL,
				"The total number of bytes directly read within {0}", entity
			),
			6 | (sortFirstBySelf ? 256 : 0),
			NrOfBytes.class, "self_read_bytes",
			bytes, read, self
		);

		// Index 2: 2 + 3 = 5, which is odd, so it decodes as the total of metric 5 / 2 = 2, read
		// bytes.
		spec.appendColumn(
			I18n._t(TextType.XCOL, "Total Read Bytes"),
			I18n._t(
				TextType.XTOL,
				"The total number of bytes read within {0}", entity
			),
			2 | (sortFirstBySelf ? 0 : 256),
			NrOfBytes.class, "total_read_bytes",
			bytes, read, total
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Self Written Bytes"),
			I18n._t(
				TextType.XTOL,
				"The total number of bytes directly written by {0}", entity
			),
			6,
			NrOfBytes.class, "self_written_bytes",
			bytes, write, self
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Total Written Bytes"),
			I18n._t(
				TextType.XTOL,
				"The total number of bytes written by {0}", entity
			),
			2,
			NrOfBytes.class, "total_written_bytes",
			bytes, write, total
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Self Read Time"),
			I18n._t(
				TextType.XTOL,
				"The total time directly spent in {0} for reading bytes", entity
			),
			6,
			ElapsedTime.class, "self_elapsed_time_reading_nanoseconds",
			time, read, self
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Total Read Time"),
			I18n._t(
				TextType.XTOL,
				"The total time spent in {0} for reading bytes", entity
			),
			2,
			ElapsedTime.class, "total_elapsed_time_reading_nanoseconds",
			time, read, total
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Self Write Time"),
			I18n._t(
				TextType.XTOL,
				"The total time directly spent in {0} for writing bytes", entity
			),
			6,
			ElapsedTime.class, "self_elapsed_time_writing_nanoseconds",
			time, write, self
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Total Write Time"),
			I18n._t(
				TextType.XTOL,
				"The total time spent in {0} for writing bytes", entity
			),
			2,
			ElapsedTime.class, "total_elapsed_time_writing_nanoseconds",
			time, write, total
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Self Read Operations"),
			I18n._t(
				TextType.XTOL,
				"The total number of read operations performed directly in {0}", entity
			),
			6,
			NrOfInvocations.class, "self_nr_read_operations",
			ops, read, self
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Total Read Operations"),
			I18n._t(
				TextType.XTOL,
				"The total number of read operations performed in {0}", entity
			),
			2,
			NrOfInvocations.class, "total_nr_read_operations",
			ops, read, total
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Self Write Operations"),
			I18n._t(
				TextType.XTOL,
				"The total number of write operations performed directly in {0}", entity
			),
			6,
			NrOfInvocations.class, "self_nr_write_operations",
			ops, write, self
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Total Write Operations"),
			I18n._t(
				TextType.XTOL,
				"The total number of write operations performed in {0}", entity
			),
			2,
			NrOfInvocations.class, "total_nr_write_operations",
			ops, write, total
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Self Read Throughput"),
			I18n._t(
				TextType.XTOL,
				"The throughput of read operations directly performed in {0}", entity
			),
			2,
			NrOfBytesPerSecond.class, "self_throughput_read_operations_bytes_per_second",
			throughput, read, self
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Total Read Throughput"),
			I18n._t(
				TextType.XTOL,
				"The throughput of read operations performed in {0}", entity
			),
			2,
			NrOfBytesPerSecond.class, "total_throughput_read_operations_bytes_per_second",
			throughput, read, total
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Self Write Throughput"),
			I18n._t(
				TextType.XTOL,
				"The throughput of write operations directly performed in {0}", entity
			),
			2,
			NrOfBytesPerSecond.class, "self_throughput_write_operations_bytes_per_second",
			throughput, write, self
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Total Write Throughput"),
			I18n._t(
				TextType.XTOL,
				"The throughput of write operations performed in {0}", entity
			),
			2,
			NrOfBytesPerSecond.class, "total_throughput_write_operations_bytes_per_second",
			throughput, write, total
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Self Avg Read Bytes"),
			I18n._t(
				TextType.XTOL,
				"The average number of bytes directly read in {0}", entity
			),
			2,
			NrOfBytes.class, "self_read_bytes_average",
			average_bytes, read, self
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Total Avg Read Bytes"),
			I18n._t(
				TextType.XTOL,
				"The average number of bytes read in {0}", entity
			),
			2,
			NrOfBytes.class, "total_read_bytes_average",
			average_bytes, read, total
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Self Avg Written Bytes"),
			I18n._t(
				TextType.XTOL,
				"The average number of bytes directly written in {0}", entity
			),
			2,
			NrOfBytes.class, "self_written_bytes_average",
			average_bytes, write, self
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Total Avg Written Bytes"),
			I18n._t(
				TextType.XTOL,
				"The average number of bytes written in {0}", entity
			),
			2,
			NrOfBytes.class, "total_written_bytes_average",
			average_bytes, write, total
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Self Avg Read Duration"),
			I18n._t(
				TextType.XTOL,
				"The average duration of read operations directly performed in {0}", entity
			),
			2,
			ElapsedTime.class, "self_reading_operation_average_time_nanoseconds",
			average_duration, read, self
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Total Avg Read Duration"),
			I18n._t(
				TextType.XTOL,
				"The average duration of read operations performed in {0}", entity
			),
			2,
			ElapsedTime.class, "total_reading_operation_average_time_nanoseconds",
			average_duration, read, total
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Self Avg Write Duration"),
			I18n._t(
				TextType.XTOL,
				"The average duration of write operations directly performed in {0}", entity
			),
			2,
			ElapsedTime.class, "self_writing_operation_average_time_nanoseconds",
			average_duration, write, self
		);

		// Index 24, the last pair column: 24 + 3 = 27, which is odd, so it decodes as the total of
		// metric 13, average write duration.
		spec.appendColumn(
			I18n._t(TextType.XCOL, "Total Avg Write Duration"),
			I18n._t(
				TextType.XTOL,
				"The average duration of write operations performed in {0}", entity
			),
			2,
			ElapsedTime.class, "total_writing_operation_average_time_nanoseconds",
			average_duration, write, total
		);

		// Index 25. getColumnDetailed subtracts 24 and reads detail column 1, the open timestamp.
		spec.appendColumn(
			I18n._t(TextType.XCOL,"Opened At"),
			I18n._t(TextType.XTOL,"Timestamp when the file was opened"),
			2,
			Timestamp.class, "timestamp_file_opened_milliseconds_since_midnight_1970-01-01_UTC",
			open_timestamp
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL,"Closed At"),
			I18n._t(TextType.XTOL,"Timestamp when the file was closed"),
			2,
			Timestamp.class, "timestamp_file_closed_milliseconds_since_midnight_1970-01-01_UTC",
			close_timestamp
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL,"Opening Thread ID"),
			I18n._t(TextType.XTOL,"The id of the thread which opened the file."),
			2,
			NormalThreadId.class, "opening_thread_id",
			opening_thread
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL,"Opening Thread Name"),
			I18n._t(TextType.XTOL,"One name of the thread which opened the file."),
			2,
			NormalThreadName.class, "opening_thread_name",
			opening_thread
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL,"Closing Thread ID"),
			I18n._t(TextType.XTOL, "The id of the thread which closed the file."),
			2,
			NormalThreadId.class, "closing_thread_id",
			closing_thread
		);

		// Index 30, which becomes detail column 6 after subtracting 24.
		spec.appendColumn(
			I18n._t(TextType.XCOL,"Closing Thread Name"),
			I18n._t(TextType.XTOL, "One name of the thread which closed the file."),
			2,
			NormalThreadName.class, "closing_thread_name",
			closing_thread
		);

		// Thirty-one columns, indices 0 to 30.
		return spec;
	}

	/**
	 * Returns the same fourteen columns in the same order as getFileStatisticSpec, with tooltips
	 * that name the entity through {0} and visibility sets that list column positions. The listed
	 * numbers 1 to 13 equal the indices of getColumn(IOOperationsColumn, int), and since the
	 * columns are appended in that order they also equal the append positions.
	 */
	public static TypedColumnSpec getIOStatisticBaseSpec(ResourceName resourceName, String entity) {
		VisibilitySet open = new VisibilitySet(
			"OpenCount",
			"Group_1",
			I18n._t(TextType.XCOL, "Open Count"),
			"tables/col_nr_of.gif",
			I18n._t(TextType.XTOL, "Number of open operations")
		);

		// Close Count lists 1, the position of the Closed column; Open Count lists no positions.
		VisibilitySet close = new VisibilitySet(
			"CloseCount",
			"Group_1",
			I18n._t(TextType.XCOL, "Close Count"),
			"tables/col_nr_of.gif",
			I18n._t(TextType.XTOL, "Number of close operations"),
			1
		);

		// Each metric kind lists its read and write positions, 2m and 2m + 1 for m from 1 to 6:
		// bytes at 2 and 3, time at 4 and 5, and so on up to average duration at 12 and 13.
		VisibilitySet bytes = new VisibilitySet(
			"Bytes",
			"Group_2",
			I18n._t(TextType.XCOL, "Bytes"),
			"tables/col_bytes.gif",
			I18n._t(TextType.XTOL, "Number of read or written bytes"),
			2, 3
		);

		VisibilitySet time = new VisibilitySet(
			"Time",
			"Group_2",
			I18n._t(TextType.XCOL, "Time"),
			"tables/col_time.gif",
			I18n._t(TextType.XTOL, "Duration of read or write operations"),
			4, 5
		);

		VisibilitySet ops = new VisibilitySet(
			"Operations",
			"Group_2",
			I18n._t(TextType.XCOL, "Operations"),
			"tables/column.gif",
			I18n._t(TextType.XTOL, "Number of read or write operations"),
			6, 7
		);

		VisibilitySet throughput = new VisibilitySet(
			"Throughput",
			"Group_2",
			I18n._t(TextType.XCOL, "Throughput"),
			"tables/column.gif",
			I18n._t(TextType.XTOL, "Throughput of read or write operations"),
			8, 9
		);

		VisibilitySet average_bytes = new VisibilitySet(
			"AverageBytes",
			"Group_2",
			I18n._t(TextType.XCOL, "Average Bytes"),
			"tables/col_bytes.gif",
			I18n._t(TextType.XTOL, "Average number of read or written bytes"),
			10, 11
		);

		VisibilitySet average_duration = new VisibilitySet(
			"AverageDuration",
			"Group_2",
			I18n._t(TextType.XCOL, "Average Duration"),
			"tables/col_time.gif",
			I18n._t(TextType.XTOL, "Average duration of read or write operations"),
			12, 13
		);

		// Read lists the even positions 2 to 12 and Write the odd positions 3 to 13, the same
		// split the metric kinds use above.
		VisibilitySet read = new VisibilitySet(
			"Read", "Group_3",
			I18n._t(TextType.XCOL, "Read"),
			"tables/col_read_bytes.gif",
			I18n._t(TextType.XTOL, "Columns linked to reading operations"),
			2, 4, 6,
			8, 10, 12
		);

		VisibilitySet write = new VisibilitySet(
			"Write",
			"Group_3",
			I18n._t(TextType.XCOL,"Write"),
			"tables/col_write_bytes.gif",
			I18n._t(TextType.XTOL, "Columns linked to writing operations"),
			3, 5, 7,
			9, 11, 13
		);

		// Same listed ids as getFileStatisticSpec.
		TypedColumnSpec spec = new TypedColumnSpec("Read|Write|OpenCount|Bytes|Time");

		// Index 0 with flag 262, the one column with the 256 bit, as in getFileStatisticSpec.
		spec.appendColumn(
			I18n._t(TextType.XCOL, "Opened"),
			I18n._t(
				TextType.XTOL,
				"The number of times a file was opened by {0}", entity
			),
			262,
			NrOfOpenedFiles.class, "nr_opened_files",
			open
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Closed"),
			I18n._t(
				TextType.XTOL,
				"The number of times a file was closed by {0}", entity
			),
			6,
			NrOfClosedFiles.class, "nr_closed_files",
			close
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Read Bytes"),
			I18n._t(
				TextType.XTOL,
				"The total number of bytes read by {0}", entity
			),
			6,
			NrOfBytes.class, "read_bytes",
			bytes, read
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Written Bytes"),
			I18n._t(
				TextType.XTOL,
				"The total number of bytes written by {0}", entity
			),
			6,
			NrOfBytes.class, "written_bytes",
			bytes, write
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Read Time"),
			I18n._t(
				TextType.XTOL,
				"The total time spent in reading files by {0}", entity
			),
			6,
			ElapsedTime.class, "elapsed_time_reading_nanoseconds",
			time, read
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Write Time"),
			I18n._t(
				TextType.XTOL,
				"The total time spent in writing files by {0}", entity
			),
			6,
			ElapsedTime.class, "elapsed_time_writing_nanoseconds",
			time, write
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Read Operations"),
			I18n._t(
				TextType.XTOL,
				"The total number of read operations performed by {0}", entity
			),
			6,
			NrOfInvocations.class, "nr_read_operations",
			ops, read
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Write Operations"),
			I18n._t(
				TextType.XTOL,
				"The total number of write operations performed by {0}", entity
			),
			6,
			NrOfInvocations.class, "nr_write_operations",
			ops, write
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Read Throughput"),
			I18n._t(
				TextType.XTOL,
				"The throughput of the read operations performed by {0}", entity
			),
			2,
			NrOfBytesPerSecond.class, "throughput_read_operations_bytes_per_second",
			throughput, read
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Write Throughput"),
			I18n._t(
				TextType.XTOL,
				"The throughput of the write operations performed by {0}", entity
			),
			2,
			NrOfBytesPerSecond.class, "throughput_write_operations_bytes_per_second",
			throughput, write
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Avg Read Bytes"),
			I18n._t(
				TextType.XTOL,
				"The average number of bytes read by {0}", entity
			),
			2,
			NrOfBytes.class, "read_bytes_average",
			average_bytes, read
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Avg Written Bytes"),
			I18n._t(
				TextType.XTOL,
				"The average number of bytes written by {0}", entity
			),
			2,
			NrOfBytes.class, "written_bytes_average",
			average_bytes, write
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Avg Read Duration"),
			I18n._t(
				TextType.XTOL,
				"The average time of read operations performed by {0}", entity
			),
			2,
			ElapsedTime.class, "reading_operation_average_time_nanoseconds",
			average_duration, read
		);

		spec.appendColumn(
			I18n._t(TextType.XCOL, "Avg Write Duration"),
			I18n._t(
				TextType.XTOL,
				"The average time of write operations performed by {0}", entity
			),
			2,
			ElapsedTime.class, "writing_operation_average_time_nanoseconds",
			average_duration, write
		);

		// Fourteen columns, indices 0 to 13.
		return spec;
	}

	/**
	 * Maps an IOOperations metric index from 0 to 13 to the column object for that metric. Every
	 * self/total accessor reaches this method after halving its index. Changing the case order
	 * shifts the header shown for every spec column that maps onto the moved metrics, while
	 * getEntry(IOOperations, ...) keeps producing cells in the old order.
	 */
	public static Column getColumn(IOOperationsColumn column, int columnIndex) {
		switch (columnIndex) {
			case 0:
				return column.getOpenCountColumn();

			case 1:
				return column.getCloseCountColumn();

			case 2:
				return column.getReadBytesColumn();

			case 3:
				return column.getWrittenBytesColumn();

			case 4:
				return column.getReadTimeColumn();

			case 5:
				return column.getWriteTimeColumn();

			case 6:
				return column.getReadOperationsColumn();

			case 7:
				return column.getWriteOperationsColumn();

			case 8:
				return column.getReadTroughputColumn();

			case 9:
				return column.getWriteThroughputColumn();

			case 10:
				return column.getReadBytesPerOperationColumn();

			case 11:
				return column.getWrittenBytesPerOperationColumn();

			case 12:
				return column.getTimePerReadOperationColumn();

			case 13:
				return column.getTimePerWriteOperationColumn();
		}

		// Reached only for an index outside 0 to 13. With assertions enabled this throws
		// AssertionError; otherwise null goes back to the caller.
		assert false;
		return null;
	}

	/**
	 * Builds the typed cell for metric index column of one IOOperations record. Cases 0 to 7 pass
	 * the record's value together with the matching field of total, so each cell carries both its
	 * own value and the overall sum. Cases 8 to 13 are computed from the record alone and take no
	 * total.
	 */
	private static Quantity getEntry(IOOperations value, int column, IOOperations total, IOProvider provider) {
		switch (column) {
			case 0:
				return new NrOfOpenedFiles(value.getOpenCount(), total.getOpenCount());

			case 1:
				return new NrOfClosedFiles(value.getCloseCount(), total.getCloseCount());

			case 2:
				return new NrOfBytes(value.getReadBytes(), total.getReadBytes());

			case 3:
				return new NrOfBytes(value.getWrittenBytes(), total.getWrittenBytes());

			case 4:
				return new ElapsedTime(value.getReadTime(), total.getReadTime());

			case 5:
				return new ElapsedTime(value.getWriteTime(), total.getWriteTime());

			case 6:
				return new NrOfInvocations(value.getReadOperations(), total.getReadOperations());

			case 7:
				return new NrOfInvocations(value.getWriteOperations(), total.getWriteOperations());

			// Read throughput scales bytes by 1,000,000,000 per time unit, so with time in
			// nanoseconds the result is bytes per second. For example, 2,000,000 bytes over
			// 500,000,000 gives 2,000,000 * 1,000,000,000 / 500,000,000 = 4,000,000. The product
			// is taken in double because as a long it would overflow once the bytes exceed about
			// 9.2 billion; the cast back to long truncates. A zero read time returns 0 without
			// dividing.
			case 8:
				return
					new NrOfBytesPerSecond((value.getReadTime() == INVALID) ? INVALID : (long)((double) value.getReadBytes() * 1000000000L / value.getReadTime()));

			// Same as case 8, using written bytes and write time.
			case 9:
				return
					new NrOfBytesPerSecond((value.getWriteTime() == INVALID) ? INVALID : (long)((double) value.getWrittenBytes() * 1000000000L / value.getWriteTime()));

			// Average bytes per read, computed by long division, which truncates: 10 bytes over 3
			// reads gives 3. A zero read count returns 0 instead of throwing ArithmeticException.
			case 10:
				return
					new NrOfBytes((value.getReadOperations() == INVALID) ? INVALID : (value.getReadBytes() / value.getReadOperations()));

			case 11:
				return
					new NrOfBytes((value.getWriteOperations() == INVALID) ? INVALID : (value.getWrittenBytes() / value.getWriteOperations()));

			// Average read time per operation, truncated the same way: 1,000 over 3 reads gives
			// 333, and zero reads give 0.
			case 12:
				return
					new ElapsedTime((value.getReadOperations() == INVALID) ? INVALID : (value.getReadTime() / value.getReadOperations()));

			case 13:
				return
					new ElapsedTime((value.getWriteOperations() == INVALID) ? INVALID : (value.getWriteTime() / value.getWriteOperations()));
		}

		// Reached only for an index outside 0 to 13. It fails with AssertionError when assertions
		// are on and returns null otherwise.
		assert false;
		return null;
	}

	/**
	 * Column lookup for the nineteen-column single-file layout. The twelve read/write metrics sit
	 * one index lower than in getColumn(IOOperationsColumn, int), because open and close counts
	 * are absent and the descriptor takes index 0; timestamp and thread columns follow at 13 to
	 * 18.
	 */
	private static Column getColumn(IOOperationsAndDetailsColumn column, int columnIndex) {
		switch (columnIndex) {
			case 0:
				return column.getFdColumn();

			case 1:
				return column.getReadBytesColumn();

			case 2:
				return column.getWrittenBytesColumn();

			case 3:
				return column.getReadTimeColumn();

			case 4:
				return column.getWriteTimeColumn();

			case 5:
				return column.getReadOperationsColumn();

			case 6:
				return column.getWriteOperationsColumn();

			case 7:
				return column.getReadTroughputColumn();

			case 8:
				return column.getWriteThroughputColumn();

			case 9:
				return column.getReadBytesPerOperationColumn();

			case 10:
				return column.getWrittenBytesPerOperationColumn();

			case 11:
				return column.getTimePerReadOperationColumn();

			case 12:
				return column.getTimePerWriteOperationColumn();

			case 13:
				// Indices 13 to 18 are detail columns with no IOOperations counterpart.
				return column.getOpenTimestampColumn();

			case 14:
				return column.getCloseTimestampColumn();

			case 15:
				return column.getOpeningThreadIdColumn();

			case 16:
				return column.getOpeningThreadNameColumn();

			case 17:
				return column.getClosingThreadIdColumn();

			case 18:
				return column.getClosingThreadNameColumn();
		}

		assert false;
		return null;
	}

	/**
	 * Cell counterpart of getColumn(IOOperationsAndDetailsColumn, int), using the same nineteen
	 * indices. Metric cells follow getEntry(IOOperations, ...) one index lower, including the
	 * zero-divisor rule. The descriptor and thread id cells take no total, and a zero timestamp
	 * becomes localized placeholder text.
	 */
	private static ProviderEntry getEntryDetailed(IOOperationsAndDetails value, int column, IOOperationsAndDetails total, IOProvider provider) {
		switch (column) {
			case 0:
				// The descriptor cell is built from the record alone; no total is passed.
				return new FileDescriptor(value.getFd());

			case 1:
				return new NrOfBytes(value.getReadBytes(), total.getReadBytes());

			case 2:
				return new NrOfBytes(value.getWrittenBytes(), total.getWrittenBytes());

			case 3:
				return new ElapsedTime(value.getReadTime(), total.getReadTime());

			case 4:
				return new ElapsedTime(value.getWriteTime(), total.getWriteTime());

			case 5:
				return new NrOfInvocations(value.getReadOperations(), total.getReadOperations());

			case 6:
				return new NrOfInvocations(value.getWriteOperations(), total.getWriteOperations());

			// Throughput is computed in double exactly as in case 8 of getEntry(IOOperations,
			// ...), with a zero read time giving 0.
			case 7:
				return
					new NrOfBytesPerSecond((value.getReadTime() == INVALID) ? INVALID : (long)((double) value.getReadBytes() * 1000000000L / value.getReadTime()));

			case 8:
				return
					new NrOfBytesPerSecond((value.getWriteTime() == INVALID) ? INVALID : (long)((double) value.getWrittenBytes() * 1000000000L / value.getWriteTime()));

			case 9:
				return
					new NrOfBytes((value.getReadOperations() == INVALID) ? INVALID : (value.getReadBytes() / value.getReadOperations()));

			case 10:
				return
					new NrOfBytes((value.getWriteOperations() == INVALID) ? INVALID : (value.getWrittenBytes() / value.getWriteOperations()));

			case 11:
				return
					new ElapsedTime((value.getReadOperations() == INVALID) ? INVALID : (value.getReadTime() / value.getReadOperations()));

			case 12:
				return
					new ElapsedTime((value.getWriteOperations() == INVALID) ? INVALID : (value.getWriteTime() / value.getWriteOperations()));

			case 13:
				// An open timestamp of 0, the INVALID sentinel, yields a Timestamp holding
				// placeholder text rather than a time value. Any other value, including a negative
				// one, is passed through unchanged.
				final long OPEN_TIMESTAMP = value.getOpenTimestamp();

				return (OPEN_TIMESTAMP != INVALID) ? new Timestamp(OPEN_TIMESTAMP) :
					new Timestamp(I18n.__("Missing timestamp|File open", "<not available>"));

			case 14:
				// The close timestamp follows the same rule, but with its own placeholder text,
				// distinct from the open one.
				final long CLOSE_TIMESTAMP = value.getCloseTimestamp();

				return (CLOSE_TIMESTAMP != INVALID) ? new Timestamp(CLOSE_TIMESTAMP) :
					new Timestamp(I18n.__("Missing timestamp|File close", "<never closed>"));

			case 15:
				return new NormalThreadId(value.getOpeningThreadId());

			// The name and a fallback text are both passed to NormalThreadName; unlike the
			// timestamp cases, no check on the name is made here.
			case 16:
				return new NormalThreadName(value.getOpeningThreadName(), I18n.__("Missing thread name|File open", "<not available>"));

			case 17:
				return new NormalThreadId(value.getClosingThreadId());

			case 18:
				return new NormalThreadName(value.getClosingThreadName(), I18n.__("Missing thread name|File close", "<never closed>"));
		}

		assert false;
		return null;
	}

	/**
	 * Column lookup for the seven detail fields alone: descriptor at 0, timestamps at 1 and 2,
	 * thread id and name at 3 to 6. getColumnDetailed reaches index 0 directly and indices 1 to 6
	 * by subtracting 24 from table columns 25 to 30.
	 */
	private static Column getColumn(IODetailsColumn column, int columnIndex) {
		switch (columnIndex) {
			case 0:
				return column.getFdColumn();

			case 1:
				return column.getOpenTimestampColumn();

			case 2:
				return column.getCloseTimestampColumn();

			case 3:
				return column.getOpeningThreadIdColumn();

			case 4:
				return column.getOpeningThreadNameColumn();

			case 5:
				return column.getClosingThreadIdColumn();

			case 6:
				return column.getClosingThreadNameColumn();
		}

		assert false;
		return null;
	}

	/**
	 * Cell counterpart for the seven detail indices. It uses the same timestamp and thread-name
	 * handling as cases 13 to 18 of getEntryDetailed.
	 */
	private static ProviderEntry getEntry(IODetails value, int column) {
		switch (column) {
			case 0:
				return new FileDescriptor(value.getFd());

			case 1:
				final long OPEN_TIMESTAMP = value.getOpenTimestamp();

				return (OPEN_TIMESTAMP != INVALID) ? new Timestamp(OPEN_TIMESTAMP) :
					new Timestamp(I18n.__("Missing timestamp|File open", "<not available>"));

			case 2:
				final long CLOSE_TIMESTAMP = value.getCloseTimestamp();

				return (CLOSE_TIMESTAMP != INVALID) ? new Timestamp(CLOSE_TIMESTAMP) :
					new Timestamp(I18n.__("Missing timestamp|File close", "<never closed>"));

			case 3:
				return new NormalThreadId(value.getOpeningThreadId());

			case 4:
				return new NormalThreadName(value.getOpeningThreadName(), I18n.__("Missing thread name|File open", "<not available>"));

			case 5:
				return new NormalThreadId(value.getClosingThreadId());

			case 6:
				return new NormalThreadName(value.getClosingThreadName(), I18n.__("Missing thread name|File close", "<never closed>"));
		}

		assert false;
		return null;
	}

	// Even columns map to self values, odd columns to total values.
	public static Column getColumn(int column, SelfAndTotalValueStatistic<?, IOOperations> statistic) {
		// The low bit picks the half and column / 2 picks the metric. Column 5 is odd, so it gives
		// the total column of metric 2, read bytes; column 4 gives the self column of the same
		// metric. Columns 0 to 27 map onto the fourteen metrics.
		if ((column & 0x1) == 0)
			return getColumn((IOOperationsColumn) statistic.getSelfColumn(), column / 2);
		else
			return getColumn((IOOperationsColumn) statistic.getTotalColumn(), column / 2);
	}

	/**
	 * Cell for row id. An even column reads that row's self values and an odd one its total
	 * values; in both cases statistic.getTotal(), the statistic-wide total, is passed on as the
	 * reference. For example, column 7 reads getTotal(id) for metric 3, written bytes.
	 */
	public static Quantity getEntry(int id, int column, SelfAndTotalValueStatistic<?, IOOperations> statistic, IOProvider provider) {
		if ((column & 0x1) == 0)
			return getEntry(statistic.getSelf(id), column / 2, statistic.getTotal(), provider);
		else
			return getEntry(statistic.getTotal(id), column / 2, statistic.getTotal(), provider);
	}

	// Column 0 is the file descriptor, columns 1..24 are self/total pairs starting with read bytes,
	// the remaining columns are file details.
	public static Column getColumnDetailed(int column, SelfTotalAndOtherValueStatistic<?, IOOperations, IODetails> statistic) {
		// Column 0 maps to detail index 0, the descriptor, taken from the statistic's other column
		// rather than the self/total ones.
		if (column == 0) {
			return getColumn((IODetailsColumn) statistic.getOtherColumn(), column);
		}
		else if (column > 24) {
			// Columns 25 to 30 become detail indices 1 to 6; for example, column 27 minus 24 is 3,
			// the opening thread id.
			return getColumn((IODetailsColumn) statistic.getOtherColumn(), column - 24);
		}

		// skip the open and close count pairs, which are not shown
		column += 3;

		// Columns 1 to 24 have been shifted by 3 so they land on metrics 2 to 13. Column 1 becomes
		// 4, which is even, giving self read bytes; column 24 becomes 27, which is odd, giving the
		// total of metric 13. A shift of 3 rather than 4 makes the first table column after the
		// descriptor start on a self value.
		if ((column & 0x1) == 0)
			return getColumn((IOOperationsColumn) statistic.getSelfColumn(), column / 2);
		else
			return getColumn((IOOperationsColumn) statistic.getTotalColumn(), column / 2);
	}

	/**
	 * Cell counterpart of getColumnDetailed, using the same three index ranges. Detail cells read
	 * statistic.getOther(id), and pair cells read the row's self or total values with the
	 * statistic-wide total as the reference.
	 */
	public static ProviderEntry getEntryDetailed(int id, int column, SelfTotalAndOtherValueStatistic<?, IOOperations, IODetails> statistic, IOProvider provider) {
		if (column == 0) {
			return getEntry(statistic.getOther(id), column);
		}
		else if (column > 24) {
			return getEntry(statistic.getOther(id), column - 24);
		}

		// Same shift by 3 as getColumnDetailed. If only one of the two methods changes, the header
		// and the cell for a column point at different metrics.
		column += 3;

		if ((column & 0x1) == 0)
			return getEntry(statistic.getSelf(id), column / 2, statistic.getTotal(), provider);
		else
			return getEntry(statistic.getTotal(id), column / 2, statistic.getTotal(), provider);
	}

	/**
	 * Flat layout: the table column is already an IOOperations metric index from 0 to 13 and is
	 * passed on unchanged.
	 */
	public static Column getColumn(int column, ValueStatistic<?, IOOperations> statistic) {
		return getColumn((IOOperationsColumn) statistic.getValueColumn(), column);
	}

	/**
	 * The row's value and the statistic's overall value are passed as value and total, so each
	 * count cell carries both the row's figure and the figure for the whole statistic.
	 */
	public static Quantity getEntry(int id, int column, ValueStatistic<?, IOOperations> statistic, IOProvider provider) {
		return getEntry(statistic.getValue(id), column, statistic.getValue(), provider);
	}

	/**
	 * Nineteen-column single-file layout; the index goes unchanged to
	 * getColumn(IOOperationsAndDetailsColumn, int).
	 */
	public static Column getColumnDetailed(int column, ValueStatistic<?, IOOperationsAndDetails> statistic) {
		return getColumn((IOOperationsAndDetailsColumn) statistic.getValueColumn(), column);
	}

	/**
	 * Same pass-through for cells, with statistic.getValue() as the total record.
	 */
	public static ProviderEntry getEntryDetailed(int id, int column, ValueStatistic<?, IOOperationsAndDetails> statistic, IOProvider provider) {
		return getEntryDetailed(statistic.getValue(id), column, statistic.getValue(), provider);
	}

	/**
	 * Tree variant of the self/total cell lookup. The node supplies its own self and total values
	 * and strategy.getTotal() is the reference, with the same even/odd split and halving as
	 * getEntry(int, int, SelfAndTotalValueStatistic, IOProvider).
	 */
	public static Quantity getEntry(SelfAndTotalValueTreeNode<?, IOOperations> node, int column, ValueTreeBase<?, IOOperations, ?> strategy, IOProvider provider) {
		if ((column & 0x1) == 0)
			return getEntry(node.getSelf(), column / 2, strategy.getTotal(), provider);
		else
			return getEntry(node.getTotal(), column / 2, strategy.getTotal(), provider);
	}

}
