/*
 * Builds the column specs for the IO statistic views and maps a table column index back to a
 * snapshot Column and a display entry. Four index layouts are used: 14 flat IOOperations columns,
 * 19 flat per-file columns led by FD, 28 interleaved self/total columns, and 31 detailed
 * self/total columns (FD, 24 pairs, then 6 details). Each public getColumn or getEntry helper
 * reduces its layout to one of the private switches over IOOperationsColumn,
 * IOOperationsAndDetailsColumn or IODetailsColumn. Counter entries are paired with a
 * statistic-wide or tree-wide total. All methods are static, and no mutable state is shared
 * between calls.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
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
 * Static helpers for the IO views. The spec builders define column order, and the
 * getColumn/getEntry overloads turn a column index back into a snapshot column and a display
 * entry. Both sides share one index contract, so appending, removing or reordering a column in a
 * spec needs the same change in the matching switch.
 */
public final class ProviderUtils {

	/**
	 * Flat per-file spec with 14 columns. It keeps the IOOperations order 0..13, so a column's
	 * position equals its getEntry index.
	 */
	public static TypedColumnSpec getFileStatisticSpec(ResourceName filter) {
		// openCount and closeCount form Group_1. bytes, time, ops, flow, avgBytes and avgDuration
		// share Group_2, and read and write share Group_3. No set in this spec lists trailing
		// positions.
		VisibilitySet openCount = new VisibilitySet("OpenCount", "Group_1", I18n._t(I18n.TextType.XCOL, "Open Count"),
				"tables/col_nr_of.gif", I18n._t(I18n.TextType.XTOL, "Number of open operations"));
		VisibilitySet closeCount = new VisibilitySet("CloseCount", "Group_1", I18n._t(I18n.TextType.XCOL, "Close Count"),
				"tables/col_nr_of.gif", I18n._t(I18n.TextType.XTOL, "Number of close operations"));
		VisibilitySet bytes = new VisibilitySet("Bytes", "Group_2", I18n._t(I18n.TextType.XCOL, "Bytes"),
				"tables/col_bytes.gif", I18n._t(I18n.TextType.XTOL, "Number of read or written bytes"));
		VisibilitySet time = new VisibilitySet("Time", "Group_2", I18n._t(I18n.TextType.XCOL, "Time"),
				"tables/col_time.gif", I18n._t(I18n.TextType.XTOL, "Duration of read or write operations"));
		VisibilitySet ops = new VisibilitySet("Operations", "Group_2", I18n._t(I18n.TextType.XCOL, "Operations"),
				"tables/column.gif", I18n._t(I18n.TextType.XTOL, "Number of read or write operations"));
		VisibilitySet flow = new VisibilitySet("Throughput", "Group_2", I18n._t(I18n.TextType.XCOL, "Throughput"),
				"tables/column.gif", I18n._t(I18n.TextType.XTOL, "Throughput of read or write operations"));
		VisibilitySet avgBytes = new VisibilitySet("AverageBytes", "Group_2",
				I18n._t(I18n.TextType.XCOL, "Average Bytes"), "tables/col_bytes.gif",
				I18n._t(I18n.TextType.XTOL, "Average number of read or written bytes"));
		VisibilitySet avgDuration = new VisibilitySet("AverageDuration", "Group_2",
				I18n._t(I18n.TextType.XCOL, "Average Duration"), "tables/col_time.gif",
				I18n._t(I18n.TextType.XTOL, "Average duration of read or write operations"));
		// Read and write are attached as a second set to every byte, time, operation, throughput
		// and average column below. Each of those columns therefore belongs to one metric set and
		// one direction set.
		VisibilitySet read = new VisibilitySet("Read", "Group_3", I18n._t(I18n.TextType.XCOL, "Read"),
				"tables/col_read_bytes.gif",
				I18n._t(I18n.TextType.XTOL, "Columns linked to reading operations"));
		VisibilitySet write = new VisibilitySet("Write", "Group_3", I18n._t(I18n.TextType.XCOL, "Write"),
				"tables/col_write_bytes.gif",
				I18n._t(I18n.TextType.XTOL, "Columns linked to writing operations"));

		// The names listed here are VisibilitySet ids from the first constructor argument, so
		// renaming a set needs the same change in this string.
		TypedColumnSpec spec = new TypedColumnSpec("Read|Write|OpenCount|Bytes|Time");
		// 45318 is 45062 plus bit 256. In this spec, only this column carries bit 256.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Opened"),
				I18n._t(I18n.TextType.XTOL, "The number of times this file was opened"),
				45318, NrOfOpenedFiles.class, "nr_opened_files", openCount);
		// Position 1, close count. Positions 1..7 all carry 45062, so among the counter columns
		// only Opened at position 0 differs, by bit 256.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Closed"),
				I18n._t(I18n.TextType.XTOL, "The number of times this file was closed"),
				45062, NrOfClosedFiles.class, "nr_closed_files", closeCount);
		// 45062 equals 0x8000 | 0x2000 | 0x1000 | 4 | 2. This is also what the self/total specs
		// produce for a summed column.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Read Bytes"),
				I18n._t(I18n.TextType.XTOL, "The total number of bytes read from this file"),
				45062, NrOfBytes.class, "read_bytes", bytes, read);
		// Position 3. From position 2 onward, read columns take even positions and write columns
		// odd ones, matching the flat getColumn and getEntry switches.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Written Bytes"),
				I18n._t(I18n.TextType.XTOL, "The total number of bytes written to this file"),
				45062, NrOfBytes.class, "written_bytes", bytes, write);
		// Positions 4 and 5 hold read and write time, in nanoseconds per the key names. getEntry
		// divides by these times for throughput at positions 8 and 9.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Read Time"),
				I18n._t(I18n.TextType.XTOL, "The total time spent in reading from this file"),
				45062, ElapsedTime.class,
				"elapsed_time_reading_nanoseconds", time, read);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Write Time"),
				I18n._t(I18n.TextType.XTOL, "The total time spent in writing bytes to this file"),
				45062, ElapsedTime.class,
				"elapsed_time_writing_nanoseconds", time, write);
		// Positions 6 and 7 are the operation counts. getEntry uses them as the divisors for the
		// averages at positions 10..13.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Read Operations"),
				I18n._t(I18n.TextType.XTOL, "The total number of read operations to this file"),
				45062, NrOfInvocations.class, "nr_read_operations", ops,
				read);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Write Operations"),
				I18n._t(I18n.TextType.XTOL, "The total number of write operations to this file"),
				45062, NrOfInvocations.class, "nr_write_operations", ops,
				write);
		// Throughput and average columns use 12290 (0x3002). It has 0x1000 but neither bit 4 nor
		// 0x8000, unlike the counter columns.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Read Throughput"),
				I18n._t(I18n.TextType.XTOL, "The throughput of the read operations to this file"),
				12290, NrOfBytesPerSecond.class,
				"throughput_read_operations_bytes_per_second", flow, read);
		// Position 9. Like position 8, its cell is computed in getEntry from the row's own bytes
		// and time, with no total passed.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Write Throughput"),
				I18n._t(I18n.TextType.XTOL, "The throughput of the write operations to this file"),
				12290, NrOfBytesPerSecond.class,
				"throughput_write_operations_bytes_per_second", flow, write);
		// Positions 10 and 11 reuse NrOfBytes, the entry type of the byte sums, although getEntry
		// fills them with a single per-operation value.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Avg Read Bytes"),
				I18n._t(I18n.TextType.XTOL, "The average number of bytes read from this file"),
				12290, NrOfBytes.class, "read_bytes_average",
				avgBytes, read);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Avg Written Bytes"),
				I18n._t(I18n.TextType.XTOL, "The average number of bytes written to this file"),
				12290, NrOfBytes.class, "written_bytes_average",
				avgBytes, write);
		// Positions 12 and 13 are the last columns. Appending another column here would also need
		// a case 14 in both flat switches.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Avg Read Duration"),
				I18n._t(I18n.TextType.XTOL, "The average time of read operations to this file"),
				12290, ElapsedTime.class,
				"reading_operation_average_time_nanoseconds", avgDuration, read);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Avg Write Duration"),
				I18n._t(I18n.TextType.XTOL, "The average time of write operations to this file"),
				12290, ElapsedTime.class,
				"writing_operation_average_time_nanoseconds", avgDuration, write);
		// Every call builds new VisibilitySet and TypedColumnSpec objects, and nothing is cached
		// between calls.
		return spec;
	}

	/**
	 * Per-file detailed spec with 19 columns. Its positions equal the 0..18 indexes of
	 * getColumn(IOOperationsAndDetailsColumn, int).
	 */
	public static TypedColumnSpec getDetailedFileStatisticSpec(ResourceName filter) {
		// Compared with the flat per-file spec, the open/close count sets are gone and FD,
		// timestamp and thread sets are added. read and write move to Group_5.
		VisibilitySet fd = new VisibilitySet("FD", "Group_1", I18n.__t(I18n.TextType.XCOL, "short for file descriptor", "FD"),
				"tables/column.gif", I18n._t(I18n.TextType.XTOL, "File Descriptor"));
		VisibilitySet bytes = new VisibilitySet("Bytes", "Group_2", I18n._t(I18n.TextType.XCOL, "Bytes"),
				"tables/col_bytes.gif", I18n._t(I18n.TextType.XTOL, "Number of read or written bytes"));
		VisibilitySet time = new VisibilitySet("Time", "Group_2", I18n._t(I18n.TextType.XCOL, "Time"),
				"tables/col_time.gif", I18n._t(I18n.TextType.XTOL, "Duration of read or write operations"));
		VisibilitySet ops = new VisibilitySet("Operations", "Group_2", I18n._t(I18n.TextType.XCOL, "Operations"),
				"tables/column.gif", I18n._t(I18n.TextType.XTOL, "Number of read or write operations"));
		VisibilitySet flow = new VisibilitySet("Throughput", "Group_2", I18n._t(I18n.TextType.XCOL, "Throughput"),
				"tables/column.gif", I18n._t(I18n.TextType.XTOL, "Throughput of read or write operations"));
		VisibilitySet avgBytes = new VisibilitySet("AverageBytes", "Group_2",
				I18n._t(I18n.TextType.XCOL, "Average Bytes"), "tables/col_bytes.gif",
				I18n._t(I18n.TextType.XTOL, "Average number of read or written bytes"));
		VisibilitySet avgDuration = new VisibilitySet("AverageDuration", "Group_2",
				I18n._t(I18n.TextType.XCOL, "Average Duration"), "tables/col_time.gif",
				I18n._t(I18n.TextType.XTOL, "Average duration of read or write operations"));
		// openTs and closeTs share Group_3 here, the group name that holds read and write in the
		// flat specs.
		VisibilitySet openTs = new VisibilitySet("OpenTimestamp", "Group_3",
				I18n._t(I18n.TextType.XCOL, "Open Timestamp"), "decorators/dates.gif",
				I18n._t(I18n.TextType.XTOL, "Open timestamp"));
		VisibilitySet closeTs = new VisibilitySet("CloseTimestamp", "Group_3",
				I18n._t(I18n.TextType.XCOL, "Close Timestamp"), "decorators/dates.gif",
				I18n._t(I18n.TextType.XTOL, "Close timestamp"));
		// Each thread set covers one id column and one name column: positions 15 and 16 for
		// opening, and 17 and 18 for closing.
		VisibilitySet openThread = new VisibilitySet("OpeningThread", "Group_4",
				I18n._t(I18n.TextType.XCOL, "Opening Thread"), "views/thread_statistic.gif",
				I18n._t(I18n.TextType.XTOL, "Opening thread"));
		VisibilitySet closeThread = new VisibilitySet("ClosingThread", "Group_4",
				I18n._t(I18n.TextType.XCOL, "Closing Thread"), "views/thread_statistic.gif",
				I18n._t(I18n.TextType.XTOL, "Closing thread"));
		// The trailing numbers are the positions at which the read columns are appended below (1,
		// 3, ..., 11), and the write set lists the even ones. They must be updated whenever the
		// append order changes.
		VisibilitySet read = new VisibilitySet("Read", "Group_5", I18n._t(I18n.TextType.XCOL, "Read"),
				"tables/col_read_bytes.gif",
				I18n._t(I18n.TextType.XTOL, "Columns linked to reading operations"), 1, 3, 5, 7, 9, 11);
		// Each write position is one above the read position for the same metric, for example
		// written bytes at 2 after read bytes at 1.
		VisibilitySet write = new VisibilitySet("Write", "Group_5", I18n._t(I18n.TextType.XCOL, "Write"),
				"tables/col_write_bytes.gif",
				I18n._t(I18n.TextType.XTOL, "Columns linked to writing operations"), 2, 4, 6, 8, 10, 12);

		// The ids listed must match the VisibilitySet names above. FD, the timestamp sets and
		// ClosingThread are not among them.
		TypedColumnSpec spec = new TypedColumnSpec("Read|Write|Bytes|Time|OpeningThread");
		// FD goes first because index 0 of the detailed switches is the file descriptor. Its flags
		// 8194 (0x2002) lack 0x1000 and 0x8000.
		spec.appendColumn(
				I18n.__t(I18n.TextType.XCOL, "short for file descriptor", "FD"),
				I18n._t(I18n.TextType.XTOL, "The file descriptor"),
				8194, FileDescriptor.class, "file_descriptor", fd);
		// In this spec the 256 bit sits on Read Bytes, not on a count column.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Read Bytes"),
				I18n._t(I18n.TextType.XTOL, "The total number of bytes read from this file"),
				45318, NrOfBytes.class, "read_bytes", bytes, read);
		// Position 2. From here to position 12, odd positions are read columns and even ones are
		// write columns, the reverse of the flat specs.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Written Bytes"),
				I18n._t(I18n.TextType.XTOL, "The total number of bytes written to this file"),
				45062, NrOfBytes.class, "written_bytes", bytes, write);
		// Positions 3 and 4 are read and write time, which getEntryDetailed divides by at
		// positions 7 and 8.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Read Time"),
				I18n._t(I18n.TextType.XTOL, "The total time spent in reading from this file"),
				45062, ElapsedTime.class,
				"elapsed_time_reading_nanoseconds", time, read);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Write Time"),
				I18n._t(I18n.TextType.XTOL, "The total time spent in writing bytes to this file"),
				45062, ElapsedTime.class,
				"elapsed_time_writing_nanoseconds", time, write);
		// Positions 5 and 6 are the operation counts, the divisors for the averages at positions
		// 9..12.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Read Operations"),
				I18n._t(I18n.TextType.XTOL, "The total number of read operations to this file"),
				45062, NrOfInvocations.class, "nr_read_operations", ops,
				read);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Write Operations"),
				I18n._t(I18n.TextType.XTOL, "The total number of write operations to this file"),
				45062, NrOfInvocations.class, "nr_write_operations", ops,
				write);
		// Positions 7..12 are computed per entry in getEntryDetailed and carry 12290, as in the
		// flat spec.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Read Throughput"),
				I18n._t(I18n.TextType.XTOL, "The throughput of the read operations to this file"),
				12290, NrOfBytesPerSecond.class,
				"throughput_read_operations_bytes_per_second", flow, read);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Write Throughput"),
				I18n._t(I18n.TextType.XTOL, "The throughput of the write operations to this file"),
				12290, NrOfBytesPerSecond.class,
				"throughput_write_operations_bytes_per_second", flow, write);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Avg Read Bytes"),
				I18n._t(I18n.TextType.XTOL, "The average number of bytes read from this file"),
				12290, NrOfBytes.class, "read_bytes_average",
				avgBytes, read);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Avg Written Bytes"),
				I18n._t(I18n.TextType.XTOL, "The average number of bytes written to this file"),
				12290, NrOfBytes.class, "written_bytes_average",
				avgBytes, write);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Avg Read Duration"),
				I18n._t(I18n.TextType.XTOL, "The average time of read operations to this file"),
				12290, ElapsedTime.class,
				"reading_operation_average_time_nanoseconds", avgDuration, read);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Avg Write Duration"),
				I18n._t(I18n.TextType.XTOL, "The average time of write operations to this file"),
				12290, ElapsedTime.class,
				"writing_operation_average_time_nanoseconds", avgDuration, write);
		// Timestamps are milliseconds since midnight 1970-01-01 UTC, and 0 is shown as a
		// placeholder by getEntryDetailed.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Opened At"),
				I18n._t(I18n.TextType.XTOL, "Timestamp when the file was opened"),
				8194, Timestamp.class,
				"timestamp_file_opened_milliseconds_since_midnight_1970-01-01_UTC", openTs);
		// Position 14. A zero close timestamp is shown with the never-closed placeholder in
		// getEntryDetailed.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Closed At"),
				I18n._t(I18n.TextType.XTOL, "Timestamp when the file was closed"),
				8194, Timestamp.class,
				"timestamp_file_closed_milliseconds_since_midnight_1970-01-01_UTC", closeTs);
		// Thread id and name columns carry only flag 2.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Opening Thread ID"),
				I18n._t(I18n.TextType.XTOL, "The id of the thread which opened the file."),
				2, NormalThreadId.class, "opening_thread_id",
				openThread);
		// Position 16, the opening thread name. getEntryDetailed passes it a placeholder text for
		// a missing name.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Opening Thread Name"),
				I18n._t(I18n.TextType.XTOL, "One name of the thread which opened the file."),
				2, NormalThreadName.class, "opening_thread_name",
				openThread);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Closing Thread ID"),
				I18n._t(I18n.TextType.XTOL, "The id of the thread which closed the file."),
				2, NormalThreadId.class, "closing_thread_id",
				closeThread);
		// Position 18, the last column; this spec has 19 columns in total, positions 0..18.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Closing Thread Name"),
				I18n._t(I18n.TextType.XTOL, "One name of the thread which closed the file."),
				2, NormalThreadName.class, "closing_thread_name",
				closeThread);
		return spec;
	}

	/**
	 * Self/total spec with 28 columns, alternating self (even position) and total (odd position)
	 * for each IOOperations index. getColumn(int, SelfAndTotalValueStatistic) depends on this
	 * interleaving.
	 */
	public static TypedColumnSpec getSelfAndTotalSpec(ResourceName filter, boolean asc,
			SumBehavior sumBehaviour, String subject) {
		// 4100 is 4096 | 4, so bit 4 is set exactly when sumBehaviour asks for summing that side.
		// For example, with summing on, 0x2002 | 4100 | 0x8000 equals 45062.
		int sumSelf = sumBehaviour.sumSelf() ? 4100 : 4096;
		// Both sides use the same derivation, so self and total counter flags differ only when
		// SumBehavior sums one side but not the other.
		int sumTotal = sumBehaviour.sumTotal() ? 4100 : 4096;

		// The set definitions match getFileStatisticSpec, plus Self and Total in Group_4. Every
		// column below joins exactly one of self or total.
		VisibilitySet openCount = new VisibilitySet("OpenCount", "Group_1", I18n._t(I18n.TextType.XCOL, "Open Count"),
				"tables/col_nr_of.gif", I18n._t(I18n.TextType.XTOL, "Number of open operations"));
		VisibilitySet closeCount = new VisibilitySet("CloseCount", "Group_1", I18n._t(I18n.TextType.XCOL, "Close Count"),
				"tables/col_nr_of.gif", I18n._t(I18n.TextType.XTOL, "Number of close operations"));
		VisibilitySet bytes = new VisibilitySet("Bytes", "Group_2", I18n._t(I18n.TextType.XCOL, "Bytes"),
				"tables/col_bytes.gif", I18n._t(I18n.TextType.XTOL, "Number of read or written bytes"));
		VisibilitySet time = new VisibilitySet("Time", "Group_2", I18n._t(I18n.TextType.XCOL, "Time"),
				"tables/col_time.gif", I18n._t(I18n.TextType.XTOL, "Duration of read or write operations"));
		VisibilitySet ops = new VisibilitySet("Operations", "Group_2", I18n._t(I18n.TextType.XCOL, "Operations"),
				"tables/column.gif", I18n._t(I18n.TextType.XTOL, "Number of read or write operations"));
		VisibilitySet flow = new VisibilitySet("Throughput", "Group_2", I18n._t(I18n.TextType.XCOL, "Throughput"),
				"tables/column.gif", I18n._t(I18n.TextType.XTOL, "Throughput of read or write operations"));
		VisibilitySet avgBytes = new VisibilitySet("AverageBytes", "Group_2",
				I18n._t(I18n.TextType.XCOL, "Average Bytes"), "tables/col_bytes.gif",
				I18n._t(I18n.TextType.XTOL, "Average number of read or written bytes"));
		VisibilitySet avgDuration = new VisibilitySet("AverageDuration", "Group_2",
				I18n._t(I18n.TextType.XCOL, "Average Duration"), "tables/col_time.gif",
				I18n._t(I18n.TextType.XTOL, "Average duration of read or write operations"));
		VisibilitySet read = new VisibilitySet("Read", "Group_3", I18n._t(I18n.TextType.XCOL, "Read"),
				"tables/col_read_bytes.gif", I18n._t(I18n.TextType.XTOL, "Columns linked to reading operations"));
		VisibilitySet write = new VisibilitySet("Write", "Group_3", I18n._t(I18n.TextType.XCOL, "Write"),
				"tables/col_write_bytes.gif", I18n._t(I18n.TextType.XTOL, "Columns linked to writing operations"));
		VisibilitySet self = new VisibilitySet("Self", "Group_4", I18n._t(I18n.TextType.XCOL, "Self"),
				"tables/col_self_nr_of.gif", I18n._t(I18n.TextType.XTOL, "Self"));
		VisibilitySet total = new VisibilitySet("Total", "Group_4", I18n._t(I18n.TextType.XCOL, "Total"),
				"tables/col_total_nr_of.gif", I18n._t(I18n.TextType.XTOL, "Total"));

		// The ids Self and Total must match the VisibilitySets below.
		TypedColumnSpec spec = new TypedColumnSpec("Read|Write|Self|Total|Bytes|Time");
		// Position 0, self open count at index 0. With summing off, 0x2002 | 4096 | 0x8000 is
		// 45058, which differs from the summed 45062 only by bit 4.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Opened"),
				I18n._t(I18n.TextType.XTOL, "The total number of files directly opened within {0}", subject),
				0x2002 | sumSelf | 0x8000, NrOfOpenedFiles.class, "self_nr_opened_files",
				openCount, self);
		// Position 1. Every metric is appended self first, then total, which produces the even/odd
		// split that getColumn and getEntry depend on.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Opened"),
				I18n._t(I18n.TextType.XTOL, "The total number of files opened within {0}", subject),
				0x2002 | sumTotal | 0x8000, NrOfOpenedFiles.class, "total_nr_opened_files",
				openCount, total);
		// Positions 2 and 3 are the close counts at IOOperations index 1.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Closed"),
				I18n._t(I18n.TextType.XTOL, "The total number of files directly closed within {0}", subject),
				0x2002 | sumSelf | 0x8000, NrOfClosedFiles.class, "self_nr_closed_files",
				closeCount, self);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Closed"),
				I18n._t(I18n.TextType.XTOL, "The total number of files closed within {0}", subject),
				0x2002 | sumTotal | 0x8000, NrOfClosedFiles.class, "total_nr_closed_files",
				closeCount, total);
		// Exactly one of the two read-bytes columns gets bit 256: self when asc is true, total
		// otherwise. 2 | 0x2000 here equals the 0x2002 used elsewhere.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Read Bytes"),
				I18n._t(I18n.TextType.XTOL, "The total number of bytes directly read within {0}", subject),
				2 | (asc ? 256 : 0) | 0x2000 | sumSelf | 0x8000,
				NrOfBytes.class, "self_read_bytes", bytes, read, self);
		// Position 5. For example, with asc false and summing on, 2 | 256 | 0x2000 | 4100 | 0x8000
		// is 45318, the same flags the flat specs give Opened.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Read Bytes"),
				I18n._t(I18n.TextType.XTOL, "The total number of bytes read within {0}", subject),
				2 | (asc ? 0 : 256) | 0x2000 | sumTotal | 0x8000,
				NrOfBytes.class, "total_read_bytes", bytes, read, total);
		// Positions 6 and 7 are written bytes at index 3.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Written Bytes"),
				I18n._t(I18n.TextType.XTOL, "The total number of bytes directly written by {0}", subject),
				0x2002 | sumSelf | 0x8000, NrOfBytes.class, "self_written_bytes", bytes,
				write, self);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Written Bytes"),
				I18n._t(I18n.TextType.XTOL, "The total number of bytes written by {0}", subject),
				0x2002 | sumTotal | 0x8000, NrOfBytes.class, "total_written_bytes", bytes,
				write, total);
		// Positions 8..11 are read and write time at indexes 4 and 5.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Read Time"),
				I18n._t(I18n.TextType.XTOL, "The total time directly spent in {0} for reading bytes", subject),
				0x2002 | sumSelf | 0x8000, ElapsedTime.class,
				"self_elapsed_time_reading_nanoseconds", time, read, self);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Read Time"),
				I18n._t(I18n.TextType.XTOL, "The total time spent in {0} for reading bytes", subject),
				0x2002 | sumTotal | 0x8000, ElapsedTime.class,
				"total_elapsed_time_reading_nanoseconds", time, read, total);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Write Time"),
				I18n._t(I18n.TextType.XTOL, "The total time directly spent in {0} for writing bytes", subject),
				0x2002 | sumSelf | 0x8000, ElapsedTime.class,
				"self_elapsed_time_writing_nanoseconds", time, write, self);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Write Time"),
				I18n._t(I18n.TextType.XTOL, "The total time spent in {0} for writing bytes", subject),
				0x2002 | sumTotal | 0x8000, ElapsedTime.class,
				"total_elapsed_time_writing_nanoseconds", time, write, total);
		// Positions 12..15 are the read and write operation counts at indexes 6 and 7.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Read Operations"),
				I18n._t(I18n.TextType.XTOL, "The total number of read operations performed directly in {0}", subject),
				0x2002 | sumSelf | 0x8000, NrOfInvocations.class,
				"self_nr_read_operations", ops, read, self);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Read Operations"),
				I18n._t(I18n.TextType.XTOL, "The total number of read operations performed in {0}", subject),
				0x2002 | sumTotal | 0x8000, NrOfInvocations.class, "total_nr_read_operations",
				ops, read, total);

		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Write Operations"),
				I18n._t(I18n.TextType.XTOL, "The total number of write operations performed directly in {0}", subject),
				0x2002 | sumSelf | 0x8000, NrOfInvocations.class,
				"self_nr_write_operations", ops, write, self);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Write Operations"),
				I18n._t(I18n.TextType.XTOL, "The total number of write operations performed in {0}", subject),
				0x2002 | sumTotal | 0x8000, NrOfInvocations.class,
				"total_nr_write_operations", ops, write, total);

		// Derived columns keep 12290 regardless of sumBehaviour, so they never get bit 4.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Read Throughput"),
				I18n._t(I18n.TextType.XTOL, "The throughput of read operations directly performed in {0}", subject),
				12290, NrOfBytesPerSecond.class,
				"self_throughput_read_operations_bytes_per_second", flow, read, self);
		// Position 17, total read throughput at index 8. getEntry computes it from the row's or
		// node's total value alone.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Read Throughput"),
				I18n._t(I18n.TextType.XTOL, "The throughput of read operations performed in {0}", subject),
				12290, NrOfBytesPerSecond.class,
				"total_throughput_read_operations_bytes_per_second", flow, read, total);

		// Positions 18 and 19 are the write throughputs at index 9.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Write Throughput"),
				I18n._t(I18n.TextType.XTOL, "The throughput of write operations directly performed in {0}", subject),
				12290, NrOfBytesPerSecond.class,
				"self_throughput_write_operations_bytes_per_second", flow, write, self);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Write Throughput"),
				I18n._t(I18n.TextType.XTOL, "The throughput of write operations performed in {0}", subject),
				12290, NrOfBytesPerSecond.class,
				"total_throughput_write_operations_bytes_per_second", flow, write, total);
		// Positions 20..23 are the byte averages at indexes 10 and 11.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Avg Read Bytes"),
				I18n._t(I18n.TextType.XTOL, "The average number of bytes directly read in {0}", subject),
				12290, NrOfBytes.class, "self_read_bytes_average",
				avgBytes, read, self);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Avg Read Bytes"),
				I18n._t(I18n.TextType.XTOL, "The average number of bytes read in {0}", subject),
				12290, NrOfBytes.class, "total_read_bytes_average",
				avgBytes, read, total);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Avg Written Bytes"),
				I18n._t(I18n.TextType.XTOL, "The average number of bytes directly written in {0}", subject),
				12290, NrOfBytes.class, "self_written_bytes_average",
				avgBytes, write, self);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Avg Written Bytes"),
				I18n._t(I18n.TextType.XTOL, "The average number of bytes written in {0}", subject),
				12290, NrOfBytes.class, "total_written_bytes_average",
				avgBytes, write, total);

		// Positions 24..27 are the duration averages at indexes 12 and 13.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Avg Read Duration"),
				I18n._t(I18n.TextType.XTOL, "The average duration of read operations directly performed in {0}", subject),
				12290, ElapsedTime.class,
				"self_reading_operation_average_time_nanoseconds", avgDuration, read, self);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Avg Read Duration"),
				I18n._t(I18n.TextType.XTOL, "The average duration of read operations performed in {0}", subject),
				12290, ElapsedTime.class,
				"total_reading_operation_average_time_nanoseconds", avgDuration, read, total);

		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Avg Write Duration"),
				I18n._t(I18n.TextType.XTOL, "The average duration of write operations directly performed in {0}", subject),
				12290, ElapsedTime.class,
				"self_writing_operation_average_time_nanoseconds", avgDuration, write, self);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Avg Write Duration"),
				I18n._t(I18n.TextType.XTOL, "The average duration of write operations performed in {0}", subject),
				12290, ElapsedTime.class,
				"total_writing_operation_average_time_nanoseconds", avgDuration, write, total);
		// The spec has 28 columns, positions 0..27, so colIdx / 2 runs over 0..13.
		return spec;
	}

	/**
	 * Detailed self/total spec: FD at 0, the 24 self/total pairs without open/close counts at
	 * 1..24, then six detail columns at 25..30. getColumnDetailed relies on these exact
	 * boundaries.
	 */
	public static TypedColumnSpec getSelfAndTotalDetailedSpec(ResourceName filter, boolean asc,
			SumBehavior sumBehaviour, String subject) {
		// The flags are derived the same way as in getSelfAndTotalSpec: 4100 when that side is
		// summed, otherwise 4096.
		int sumSelf = sumBehaviour.sumSelf() ? 4100 : 4096;
		int sumTotal = sumBehaviour.sumTotal() ? 4100 : 4096;

		// The sets repeat those of getDetailedFileStatisticSpec. Here, though, read and write list
		// no positions, and Self and Total form Group_6.
		VisibilitySet fd = new VisibilitySet("FD", "Group_1", I18n.__t(I18n.TextType.XCOL, "short for file descriptor", "FD"),
				"tables/column.gif", I18n._t(I18n.TextType.XTOL, "File Descriptor"));
		VisibilitySet bytes = new VisibilitySet("Bytes", "Group_2", I18n._t(I18n.TextType.XCOL, "Bytes"),
				"tables/col_bytes.gif", I18n._t(I18n.TextType.XTOL, "Number of read or written bytes"));
		VisibilitySet time = new VisibilitySet("Time", "Group_2", I18n._t(I18n.TextType.XCOL, "Time"),
				"tables/col_time.gif", I18n._t(I18n.TextType.XTOL, "Duration of read or write operations"));
		VisibilitySet ops = new VisibilitySet("Operations", "Group_2", I18n._t(I18n.TextType.XCOL, "Operations"),
				"tables/column.gif", I18n._t(I18n.TextType.XTOL, "Number of read or write operations"));
		VisibilitySet flow = new VisibilitySet("Throughput", "Group_2", I18n._t(I18n.TextType.XCOL, "Throughput"),
				"tables/column.gif", I18n._t(I18n.TextType.XTOL, "Throughput of read or write operations"));
		VisibilitySet avgBytes = new VisibilitySet("AverageBytes", "Group_2",
				I18n._t(I18n.TextType.XCOL, "Average Bytes"), "tables/col_bytes.gif",
				I18n._t(I18n.TextType.XTOL, "Average number of read or written bytes"));
		VisibilitySet avgDuration = new VisibilitySet("AverageDuration", "Group_2",
				I18n._t(I18n.TextType.XCOL, "Average Duration"), "tables/col_time.gif",
				I18n._t(I18n.TextType.XTOL, "Average duration of read or write operations"));
		VisibilitySet openTs = new VisibilitySet("OpenTimestamp", "Group_3",
				I18n._t(I18n.TextType.XCOL, "Open Timestamp"), "decorators/dates.gif",
				I18n._t(I18n.TextType.XTOL, "Open timestamp"));
		VisibilitySet closeTs = new VisibilitySet("CloseTimestamp", "Group_3",
				I18n._t(I18n.TextType.XCOL, "Close Timestamp"), "decorators/dates.gif",
				I18n._t(I18n.TextType.XTOL, "Close timestamp"));
		VisibilitySet openThread = new VisibilitySet("OpeningThread", "Group_4",
				I18n._t(I18n.TextType.XCOL, "Opening Thread"), "views/thread_statistic.gif",
				I18n._t(I18n.TextType.XTOL, "Opening thread"));
		VisibilitySet closeThread = new VisibilitySet("ClosingThread", "Group_4",
				I18n._t(I18n.TextType.XCOL, "Closing Thread"), "views/thread_statistic.gif",
				I18n._t(I18n.TextType.XTOL, "Closing thread"));
		VisibilitySet read = new VisibilitySet("Read", "Group_5", I18n._t(I18n.TextType.XCOL, "Read"),
				"tables/col_read_bytes.gif", I18n._t(I18n.TextType.XTOL, "Columns linked to reading operations"));
		VisibilitySet write = new VisibilitySet("Write", "Group_5", I18n._t(I18n.TextType.XCOL, "Write"),
				"tables/col_write_bytes.gif", I18n._t(I18n.TextType.XTOL, "Columns linked to writing operations"));
		VisibilitySet self = new VisibilitySet("Self", "Group_6", I18n._t(I18n.TextType.XCOL, "Self"),
				"tables/col_self_nr_of.gif", I18n._t(I18n.TextType.XTOL, "Self"));
		VisibilitySet total = new VisibilitySet("Total", "Group_6", I18n._t(I18n.TextType.XCOL, "Total"),
				"tables/col_total_nr_of.gif", I18n._t(I18n.TextType.XTOL, "Total"));

		// The id OpeningThread shows up here and must match the VisibilitySet name.
		TypedColumnSpec spec = new TypedColumnSpec("Read|Write|Self|Total|Bytes|Time|OpeningThread");
		// Position 0 is FD. getColumnDetailed serves it from IODetails index 0 through
		// getOtherColumn, not from the IOOperations switch.
		spec.appendColumn(
				I18n.__t(I18n.TextType.XCOL, "short for file descriptor", "FD"),
				I18n._t(I18n.TextType.XTOL, "The file descriptor"),
				8194, FileDescriptor.class, "file_descriptor", fd);
		// As in the flat self/total spec, asc moves bit 256 between self and total read bytes.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Read Bytes"),
				I18n._t(I18n.TextType.XTOL, "The total number of bytes directly read within {0}", subject),
				0x2002 | sumSelf | (asc ? 256 : 0) | 0x8000, NrOfBytes.class,
				"self_read_bytes", bytes, read, self);
		// Position 2, total read bytes. getColumnDetailed turns it into 5, which is odd, giving
		// index 2.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Read Bytes"),
				I18n._t(I18n.TextType.XTOL, "The total number of bytes read within {0}", subject),
				0x2002 | sumTotal | (asc ? 0 : 256) | 0x8000, NrOfBytes.class,
				"total_read_bytes", bytes, read, total);
		// Positions 3 and 4 are written bytes. 3 + 3 = 6 gives self at index 3.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Written Bytes"),
				I18n._t(I18n.TextType.XTOL, "The total number of bytes directly written by {0}", subject),
				0x2002 | sumSelf | 0x8000, NrOfBytes.class, "self_written_bytes", bytes,
				write, self);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Written Bytes"),
				I18n._t(I18n.TextType.XTOL, "The total number of bytes written by {0}", subject),
				0x2002 | sumTotal | 0x8000, NrOfBytes.class, "total_written_bytes", bytes,
				write, total);
		// Positions 5..8 are read and write time. 5 + 3 = 8 gives self at index 4.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Read Time"),
				I18n._t(I18n.TextType.XTOL, "The total time directly spent in {0} for reading bytes", subject),
				0x2002 | sumSelf | 0x8000, ElapsedTime.class,
				"self_elapsed_time_reading_nanoseconds", time, read, self);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Read Time"),
				I18n._t(I18n.TextType.XTOL, "The total time spent in {0} for reading bytes", subject),
				0x2002 | sumTotal | 0x8000, ElapsedTime.class,
				"total_elapsed_time_reading_nanoseconds", time, read, total);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Write Time"),
				I18n._t(I18n.TextType.XTOL, "The total time directly spent in {0} for writing bytes", subject),
				0x2002 | sumSelf | 0x8000, ElapsedTime.class,
				"self_elapsed_time_writing_nanoseconds", time, write, self);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Write Time"),
				I18n._t(I18n.TextType.XTOL, "The total time spent in {0} for writing bytes", subject),
				0x2002 | sumTotal | 0x8000, ElapsedTime.class,
				"total_elapsed_time_writing_nanoseconds", time, write, total);
		// Positions 9..12 are the operation counts. 9 + 3 = 12 gives self at index 6.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Read Operations"),
				I18n._t(I18n.TextType.XTOL, "The total number of read operations performed directly in {0}", subject),
				0x2002 | sumSelf | 0x8000, NrOfInvocations.class,
				"self_nr_read_operations", ops, read, self);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Read Operations"),
				I18n._t(I18n.TextType.XTOL, "The total number of read operations performed in {0}", subject),
				0x2002 | sumTotal | 0x8000, NrOfInvocations.class, "total_nr_read_operations",
				ops, read, total);

		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Write Operations"),
				I18n._t(I18n.TextType.XTOL, "The total number of write operations performed directly in {0}", subject),
				0x2002 | sumSelf | 0x8000, NrOfInvocations.class,
				"self_nr_write_operations", ops, write, self);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Write Operations"),
				I18n._t(I18n.TextType.XTOL, "The total number of write operations performed in {0}", subject),
				0x2002 | sumTotal | 0x8000, NrOfInvocations.class,
				"total_nr_write_operations", ops, write, total);

		// Positions 13..16 are throughputs computed per entry. Their flags stay 12290 whatever
		// sumBehaviour is.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Read Throughput"),
				I18n._t(I18n.TextType.XTOL, "The throughput of read operations directly performed in {0}", subject),
				12290, NrOfBytesPerSecond.class,
				"self_throughput_read_operations_bytes_per_second", flow, read, self);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Read Throughput"),
				I18n._t(I18n.TextType.XTOL, "The throughput of read operations performed in {0}", subject),
				12290, NrOfBytesPerSecond.class,
				"total_throughput_read_operations_bytes_per_second", flow, read, total);

		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Write Throughput"),
				I18n._t(I18n.TextType.XTOL, "The throughput of write operations directly performed in {0}", subject),
				12290, NrOfBytesPerSecond.class,
				"self_throughput_write_operations_bytes_per_second", flow, write, self);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Write Throughput"),
				I18n._t(I18n.TextType.XTOL, "The throughput of write operations performed in {0}", subject),
				12290, NrOfBytesPerSecond.class,
				"total_throughput_write_operations_bytes_per_second", flow, write, total);
		// Positions 17..20 are the byte averages. 17 + 3 = 20 gives self at index 10.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Avg Read Bytes"),
				I18n._t(I18n.TextType.XTOL, "The average number of bytes directly read in {0}", subject),
				12290, NrOfBytes.class, "self_read_bytes_average",
				avgBytes, read, self);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Avg Read Bytes"),
				I18n._t(I18n.TextType.XTOL, "The average number of bytes read in {0}", subject),
				12290, NrOfBytes.class, "total_read_bytes_average",
				avgBytes, read, total);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Avg Written Bytes"),
				I18n._t(I18n.TextType.XTOL, "The average number of bytes directly written in {0}", subject),
				12290, NrOfBytes.class, "self_written_bytes_average",
				avgBytes, write, self);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Avg Written Bytes"),
				I18n._t(I18n.TextType.XTOL, "The average number of bytes written in {0}", subject),
				12290, NrOfBytes.class, "total_written_bytes_average",
				avgBytes, write, total);

		// Positions 21..24 are the duration averages. 24 is the last position handled by the +3
		// shift, because anything above 24 goes to the details.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Avg Read Duration"),
				I18n._t(I18n.TextType.XTOL, "The average duration of read operations directly performed in {0}", subject),
				12290, ElapsedTime.class,
				"self_reading_operation_average_time_nanoseconds", avgDuration, read, self);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Avg Read Duration"),
				I18n._t(I18n.TextType.XTOL, "The average duration of read operations performed in {0}", subject),
				12290, ElapsedTime.class,
				"total_reading_operation_average_time_nanoseconds", avgDuration, read, total);

		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Avg Write Duration"),
				I18n._t(I18n.TextType.XTOL, "The average duration of write operations directly performed in {0}", subject),
				12290, ElapsedTime.class,
				"self_writing_operation_average_time_nanoseconds", avgDuration, write, self);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Avg Write Duration"),
				I18n._t(I18n.TextType.XTOL, "The average duration of write operations performed in {0}", subject),
				12290, ElapsedTime.class,
				"total_writing_operation_average_time_nanoseconds", avgDuration, write, total);

		// Positions 25..30 start here and map to detail indexes 1..6 by subtracting 24.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Opened At"),
				I18n._t(I18n.TextType.XTOL, "Timestamp when the file was opened"),
				8194, Timestamp.class,
				"timestamp_file_opened_milliseconds_since_midnight_1970-01-01_UTC", openTs);
		// Position 26, detail index 2, the close timestamp.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Closed At"),
				I18n._t(I18n.TextType.XTOL, "Timestamp when the file was closed"),
				8194, Timestamp.class,
				"timestamp_file_closed_milliseconds_since_midnight_1970-01-01_UTC", closeTs);
		// Positions 27 and 28 map to detail indexes 3 and 4, the opening thread id and name.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Opening Thread ID"),
				I18n._t(I18n.TextType.XTOL, "The id of the thread which opened the file."),
				2, NormalThreadId.class, "opening_thread_id",
				openThread);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Opening Thread Name"),
				I18n._t(I18n.TextType.XTOL, "One name of the thread which opened the file."),
				2, NormalThreadName.class, "opening_thread_name",
				openThread);
		// Positions 29 and 30 map to detail indexes 5 and 6, the closing thread id and name. The
		// spec has 31 columns in total.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Closing Thread ID"),
				I18n._t(I18n.TextType.XTOL, "The id of the thread which closed the file."),
				2, NormalThreadId.class, "closing_thread_id",
				closeThread);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Closing Thread Name"),
				I18n._t(I18n.TextType.XTOL, "One name of the thread which closed the file."),
				2, NormalThreadName.class, "closing_thread_name",
				closeThread);
		return spec;
	}

	/**
	 * Flat spec keyed by subject. Positions 0..13 are the IOOperations indexes used by
	 * getColumn(int, ValueStatistic) and getEntry(int, int, ValueStatistic, IOProvider).
	 */
	public static TypedColumnSpec getIOStatisticBaseSpec(ResourceName filter, String subject) {
		// Unlike getFileStatisticSpec, these tooltips take subject as the argument for their {0}
		// placeholder. Every set except openCount lists positions.
		VisibilitySet openCount = new VisibilitySet("OpenCount", "Group_1", I18n._t(I18n.TextType.XCOL, "Open Count"),
				"tables/col_nr_of.gif", I18n._t(I18n.TextType.XTOL, "Number of open operations"));
		// From here on, the trailing numbers are the column positions appended below. Bytes, time,
		// operations, throughput and the averages each cover one read/write pair.
		VisibilitySet closeCount = new VisibilitySet("CloseCount", "Group_1", I18n._t(I18n.TextType.XCOL, "Close Count"),
				"tables/col_nr_of.gif", I18n._t(I18n.TextType.XTOL, "Number of close operations"), 1);
		VisibilitySet bytes = new VisibilitySet("Bytes", "Group_2", I18n._t(I18n.TextType.XCOL, "Bytes"),
				"tables/col_bytes.gif", I18n._t(I18n.TextType.XTOL, "Number of read or written bytes"), 2, 3);
		VisibilitySet time = new VisibilitySet("Time", "Group_2", I18n._t(I18n.TextType.XCOL, "Time"),
				"tables/col_time.gif", I18n._t(I18n.TextType.XTOL, "Duration of read or write operations"), 4, 5);
		VisibilitySet ops = new VisibilitySet("Operations", "Group_2", I18n._t(I18n.TextType.XCOL, "Operations"),
				"tables/column.gif", I18n._t(I18n.TextType.XTOL, "Number of read or write operations"), 6, 7);
		VisibilitySet flow = new VisibilitySet("Throughput", "Group_2", I18n._t(I18n.TextType.XCOL, "Throughput"),
				"tables/column.gif", I18n._t(I18n.TextType.XTOL, "Throughput of read or write operations"), 8, 9);
		VisibilitySet avgBytes = new VisibilitySet("AverageBytes", "Group_2",
				I18n._t(I18n.TextType.XCOL, "Average Bytes"), "tables/col_bytes.gif",
				I18n._t(I18n.TextType.XTOL, "Average number of read or written bytes"), 10, 11);
		VisibilitySet avgDuration = new VisibilitySet("AverageDuration", "Group_2",
				I18n._t(I18n.TextType.XCOL, "Average Duration"), "tables/col_time.gif",
				I18n._t(I18n.TextType.XTOL, "Average duration of read or write operations"), 12, 13);
		// Read columns are the even positions 2..12 and write columns the odd positions 3..13, the
		// reverse parity of the detailed spec.
		VisibilitySet read = new VisibilitySet("Read", "Group_3", I18n._t(I18n.TextType.XCOL, "Read"),
				"tables/col_read_bytes.gif",
				I18n._t(I18n.TextType.XTOL, "Columns linked to reading operations"), 2, 4, 6, 8, 10, 12);
		VisibilitySet write = new VisibilitySet("Write", "Group_3", I18n._t(I18n.TextType.XCOL, "Write"),
				"tables/col_write_bytes.gif",
				I18n._t(I18n.TextType.XTOL, "Columns linked to writing operations"), 3, 5, 7, 9, 11, 13);

		// The ids listed here must match the VisibilitySet names above.
		TypedColumnSpec spec = new TypedColumnSpec("Read|Write|OpenCount|Bytes|Time");
		// Position 0 carries 45318, the same flags as Opened in getFileStatisticSpec.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Opened"),
				I18n._t(I18n.TextType.XTOL, "The number of times a file was opened by {0}", subject),
				45318, NrOfOpenedFiles.class, "nr_opened_files", openCount);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Closed"),
				I18n._t(I18n.TextType.XTOL, "The number of times a file was closed by {0}", subject),
				45062, NrOfClosedFiles.class, "nr_closed_files", closeCount);
		// Position 2, read bytes. It belongs to bytes (positions 2 and 3) and to read (even
		// positions from 2).
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Read Bytes"),
				I18n._t(I18n.TextType.XTOL, "The total number of bytes read by {0}", subject),
				45062, NrOfBytes.class, "read_bytes", bytes, read);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Written Bytes"),
				I18n._t(I18n.TextType.XTOL, "The total number of bytes written by {0}", subject),
				45062, NrOfBytes.class, "written_bytes", bytes, write);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Read Time"),
				I18n._t(I18n.TextType.XTOL, "The total time spent in reading files by {0}", subject),
				45062, ElapsedTime.class,
				"elapsed_time_reading_nanoseconds", time, read);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Write Time"),
				I18n._t(I18n.TextType.XTOL, "The total time spent in writing files by {0}", subject),
				45062, ElapsedTime.class, "elapsed_time_writing_nanoseconds", time, write);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Read Operations"),
				I18n._t(I18n.TextType.XTOL, "The total number of read operations performed by {0}", subject),
				45062, NrOfInvocations.class, "nr_read_operations", ops, read);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Write Operations"),
				I18n._t(I18n.TextType.XTOL, "The total number of write operations performed by {0}", subject),
				45062, NrOfInvocations.class, "nr_write_operations", ops, write);
		// Positions 8..13 use 12290, as in the other flat spec, and getEntry computes their cells
		// from the row alone.
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Read Throughput"),
				I18n._t(I18n.TextType.XTOL, "The throughput of the read operations performed by {0}", subject),
				12290, NrOfBytesPerSecond.class, "throughput_read_operations_bytes_per_second", flow, read);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Write Throughput"),
				I18n._t(I18n.TextType.XTOL, "The throughput of the write operations performed by {0}", subject),
				12290, NrOfBytesPerSecond.class, "throughput_write_operations_bytes_per_second", flow, write);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Avg Read Bytes"),
				I18n._t(I18n.TextType.XTOL, "The average number of bytes read by {0}", subject),
				12290, NrOfBytes.class, "read_bytes_average", avgBytes, read);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Avg Written Bytes"),
				I18n._t(I18n.TextType.XTOL, "The average number of bytes written by {0}", subject),
				12290, NrOfBytes.class, "written_bytes_average", avgBytes, write);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Avg Read Duration"),
				I18n._t(I18n.TextType.XTOL, "The average time of read operations performed by {0}", subject),
				12290, ElapsedTime.class, "reading_operation_average_time_nanoseconds", avgDuration, read);
		spec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Avg Write Duration"),
				I18n._t(I18n.TextType.XTOL, "The average time of write operations performed by {0}", subject),
				12290, ElapsedTime.class, "writing_operation_average_time_nanoseconds", avgDuration, write);
		// The spec has 14 columns, positions 0..13, each equal to its getColumn and getEntry
		// index.
		return spec;
	}

	/**
	 * Index order 0..13 is open count, close count, then read/write pairs for bytes, time,
	 * operations, throughput, bytes per operation and time per operation. Even indexes from 2 up
	 * are read columns and odd ones are write columns.
	 */
	public static Column getColumn(IOOperationsColumn col, int index) {
		// The index is used as given, so the self/total callers halve or shift it before calling.
		switch (index) {
		case 0:
			return col.getOpenCountColumn();
		case 1:
			return col.getCloseCountColumn();
		case 2:
			return col.getReadBytesColumn();
		case 3:
			return col.getWrittenBytesColumn();
		case 4:
			return col.getReadTimeColumn();
		case 5:
			return col.getWriteTimeColumn();
		case 6:
			return col.getReadOperationsColumn();
		case 7:
			return col.getWriteOperationsColumn();
		case 8:
			return col.getReadTroughputColumn();
		case 9:
			return col.getWriteThroughputColumn();
		case 10:
			return col.getReadBytesPerOperationColumn();
		case 11:
			return col.getWrittenBytesPerOperationColumn();
		case 12:
			return col.getTimePerReadOperationColumn();
		case 13:
			return col.getTimePerWriteOperationColumn();
		// An index outside 0..13 fails the assertion when assertions are enabled and returns null
		// otherwise.
		default:
			assert false;
			return null;
		}
	}
	
	/**
	 * Maps an IOOperations index 0..13 to a display entry. The order must match
	 * getColumn(IOOperationsColumn, int). Counters and sums are paired with the matching value
	 * from total, while throughput and averages are single values computed from io alone.
	 */
	private static Quantity getEntry(IOOperations io, int index, IOOperations total, IOProvider currentProvider) {
		// Every case reads io. total is read only for indexes 0..7, the counts and sums.
		switch (index) {
		case 0:
			// For example, an io open count of 3 and a total of 12 are both passed to create
			// unchanged.
			return NrOfOpenedFiles.PROTOTYPE.create(io.getOpenCount(), total.getOpenCount());
		case 1:
			return NrOfClosedFiles.PROTOTYPE.create(io.getCloseCount(), total.getCloseCount());
		case 2:
			// Index 2 here is read bytes, while in getEntryDetailed index 1 is read bytes. The two
			// switches do not share an index numbering.
			return NrOfBytes.PROTOTYPE.create(io.getReadBytes(), total.getReadBytes());
		case 3:
			return NrOfBytes.PROTOTYPE.create(io.getWrittenBytes(), total.getWrittenBytes());
		case 4: 
			return ElapsedTime.PROTOTYPE.create(io.getReadTime(), total.getReadTime());
		case 5:
			return ElapsedTime.PROTOTYPE.create(io.getWriteTime(), total.getWriteTime());
		case 6:
			// The operation counts at 6 and 7 are also the divisors used by the averages at
			// 10..13.
			return NrOfInvocations.PROTOTYPE.create(io.getReadOperations(), total.getReadOperations());
		case 7:
			return NrOfInvocations.PROTOTYPE.create(io.getWriteOperations(), total.getWriteOperations());
		case 8:
			// Times are in nanoseconds, as the column names state, so bytes * 1e9 / ns gives bytes
			// per second. For example, 1,000,000 bytes in 500,000,000 ns gives 2,000,000.
			// Multiplying by the double 1e9 keeps the product out of long arithmetic, and the cast
			// truncates the result.
			return NrOfBytesPerSecond.PROTOTYPE.create(io.getReadTime() == 0 ? 0 : (long)(io.getReadBytes()*1e9/io.getReadTime()));
		// Zero write time yields 0. Without the check, a non-zero byte count over zero time would
		// divide to infinity, which the long cast turns into Long.MAX_VALUE.
		case 9:
			// For example, 4096 bytes written in 2,048,000 ns gives 2,000,000 bytes per second.
			return NrOfBytesPerSecond.PROTOTYPE.create(io.getWriteTime() == 0 ? 0 : (long)(io.getWrittenBytes()*1e9/io.getWriteTime()));
		case 10:
			// A zero operation count yields 0 instead of dividing by zero. For example, 8192 bytes
			// over 4 reads gives 2048 bytes per read.
			return NrOfBytes.PROTOTYPE.create(io.getReadOperations() == 0 ? 0 : io.getReadBytes()/io.getReadOperations());
		// Long division truncates, so 1000 bytes over 3 writes gives 333.
		case 11:
			return NrOfBytes.PROTOTYPE.create(io.getWriteOperations() == 0 ? 0 : io.getWrittenBytes()/io.getWriteOperations());
		// Average time per read operation in nanoseconds, with the same zero-operation guard.
		case 12:
			// For example, 900 ns over 4 reads gives 225 ns. A non-zero read time with zero reads
			// still yields 0.
			return ElapsedTime.PROTOTYPE.create(io.getReadOperations() == 0 ? 0 : io.getReadTime()/io.getReadOperations());
		case 13:
			// For example, 1,000 ns over 3 writes gives 333 ns after truncation.
			return ElapsedTime.PROTOTYPE.create(io.getWriteOperations() == 0 ? 0 : io.getWriteTime()/io.getWriteOperations());
		// Any index outside 0..13 fails the assertion, and returns null when assertions are
		// disabled.
		default:
			assert false;
			return null;
		}
	}

	/**
	 * Index order 0..18 is FD, the twelve read/write columns at 1..12 (odd = read, even = write),
	 * then open and close timestamps, then opening and closing thread id and name. This matches
	 * the append order of getDetailedFileStatisticSpec.
	 */
	private static Column getColumn(IOOperationsAndDetailsColumn statistic, int colIdx) {
		// Positions 1..12 hold the same twelve columns as flat indexes 2..13, shifted down by one,
		// because FD at 0 replaces the two count columns.
		switch (colIdx) {
		case 0:
			return statistic.getFdColumn();
		case 1:
			return statistic.getReadBytesColumn();
		case 2:
			return statistic.getWrittenBytesColumn();
		case 3:
			return statistic.getReadTimeColumn();
		case 4:
			return statistic.getWriteTimeColumn();
		case 5:
			return statistic.getReadOperationsColumn();
		case 6:
			return statistic.getWriteOperationsColumn();
		case 7:
			return statistic.getReadTroughputColumn();
		case 8:
			return statistic.getWriteThroughputColumn();
		case 9:
			return statistic.getReadBytesPerOperationColumn();
		case 10:
			return statistic.getWrittenBytesPerOperationColumn();
		case 11:
			return statistic.getTimePerReadOperationColumn();
		case 12:
			return statistic.getTimePerWriteOperationColumn();
		case 13:
			// Indexes 13 and 14 are the timestamp columns, in milliseconds per their spec keys.
			return statistic.getOpenTimestampColumn();
		case 14:
			return statistic.getCloseTimestampColumn();
		case 15:
			// Indexes 15..18 are the thread columns, with the id before the name for the opening
			// and then the closing thread.
			return statistic.getOpeningThreadIdColumn();
		case 16:
			return statistic.getOpeningThreadNameColumn();
		case 17:
			return statistic.getClosingThreadIdColumn();
		case 18:
			return statistic.getClosingThreadNameColumn();
		// An index outside 0..18 fails the assertion, or returns null when assertions are
		// disabled.
		default:
			assert false;
			return null;
		}
	}
	
	/**
	 * Entries for the 0..18 layout of getColumn(IOOperationsAndDetailsColumn, int). The computed
	 * columns 7..12 use the same formulas and zero guards as getEntry(IOOperations, ...).
	 */
	private static ProviderEntry getEntryDetailed(IOOperationsAndDetails entry, int colIdx, IOOperationsAndDetails total, IOProvider cur) {
		// The index layout matches getColumn(IOOperationsAndDetailsColumn, int). Cases 1..6 pair
		// the row with total, and the other cases do not read total.
		switch (colIdx) {
		case 0:
			// The file descriptor is shown as is, with no total to compare against.
			return new FileDescriptor(entry.getFd());
		case 1:
			// For example, 500 read bytes in this row and 2,000 in total are both passed to
			// create.
			return NrOfBytes.PROTOTYPE.create(entry.getReadBytes(), total.getReadBytes());
		case 2:
			return NrOfBytes.PROTOTYPE.create(entry.getWrittenBytes(), total.getWrittenBytes());
		case 3:
			return ElapsedTime.PROTOTYPE.create(entry.getReadTime(), total.getReadTime());
		case 4:
			return ElapsedTime.PROTOTYPE.create(entry.getWriteTime(), total.getWriteTime());
		case 5:
			return NrOfInvocations.PROTOTYPE.create(entry.getReadOperations(), total.getReadOperations());
		case 6:
			return NrOfInvocations.PROTOTYPE.create(entry.getWriteOperations(), total.getWriteOperations());
		case 7:
			// For example, 3,000 bytes in 1,500 ns gives 2,000,000,000 bytes per second.
			return NrOfBytesPerSecond.PROTOTYPE.create(entry.getReadTime() == 0 ? 0 : (long)(entry.getReadBytes() * 1e9 / entry.getReadTime()));
		case 8:
			return NrOfBytesPerSecond.PROTOTYPE.create(entry.getWriteTime() == 0 ? 0 : (long)(entry.getWrittenBytes() * 1e9 / entry.getWriteTime()));
		case 9:
			// For example, 10 bytes over 4 reads gives 2 after truncation, and zero reads gives 0.
			return NrOfBytes.PROTOTYPE.create(entry.getReadOperations() == 0 ? 0 : entry.getReadBytes() / entry.getReadOperations());
		case 10:
			return NrOfBytes.PROTOTYPE.create(entry.getWriteOperations() == 0 ? 0 : entry.getWrittenBytes() / entry.getWriteOperations());
		case 11:
			return ElapsedTime.PROTOTYPE.create(entry.getReadOperations() == 0 ? 0 : entry.getReadTime() / entry.getReadOperations());
		case 12:
			return ElapsedTime.PROTOTYPE.create(entry.getWriteOperations() == 0 ? 0 : entry.getWriteTime() / entry.getWriteOperations());
		// A timestamp of 0 is treated as absent and shown as placeholder text. This means a real
		// value of 0 ms since 1970-01-01 UTC cannot be displayed.
		case 13: {
			long ot = entry.getOpenTimestamp();
			if (ot != 0)
				return new Timestamp(ot);
			// The placeholder still goes into a Timestamp, which keeps the entry type that the
			// spec declares for this column.
			return new Timestamp(I18n.__("Missing timestamp|File open", "<not available>"));
		}
		// A missing close timestamp is read as the file never having been closed, so its
		// placeholder differs from the open case.
		case 14: {
			// This is the same zero check as case 13, applied to the close timestamp.
			long ct = entry.getCloseTimestamp();
			if (ct != 0)
				return new Timestamp(ct);
			return new Timestamp(I18n.__("Missing timestamp|File close", "<never closed>"));
		}
		case 15:
			// Thread ids are created without a placeholder argument, unlike the names at 16 and
			// 18.
			return new NormalThreadId(entry.getOpeningThreadId());
		case 16:
			// The opening and closing thread names use the same placeholder wording as the
			// matching timestamps.
			return new NormalThreadName(entry.getOpeningThreadName(), I18n.__("Missing thread name|File open", "<not available>"));
		case 17:
			return new NormalThreadId(entry.getClosingThreadId());
		case 18:
			return new NormalThreadName(entry.getClosingThreadName(), I18n.__("Missing thread name|File close", "<never closed>"));
		default:
			assert false;
			return null;
		}
	}

	/**
	 * Detail indexes as used by getColumnDetailed: 0 is FD, 1 and 2 are the open and close
	 * timestamps, and 3 and 4 are the opening thread id and name.
	 */
	private static Column getColumn(IODetailsColumn column, int colIdx) {
		// Serves FD at detailed position 0, and the six detail columns at positions 25..30 after
		// getColumnDetailed subtracts 24.
		switch (colIdx) {
		case 0:
			return column.getFdColumn();
		case 1:
			// Reached from detailed position 25.
			return column.getOpenTimestampColumn();
		case 2:
			// Reached from detailed position 26.
			return column.getCloseTimestampColumn();
		case 3:
			// Positions 27 and 28 reach the opening thread id and name.
			return column.getOpeningThreadIdColumn();
		case 4:
			return column.getOpeningThreadNameColumn();
		case 5:
			// Positions 29 and 30 reach the closing thread id and name.
			return column.getClosingThreadIdColumn();
		case 6:
			return column.getClosingThreadNameColumn();
		default:
			assert false;
			return null;
		}
	}

	/**
	 * Entry side of the 0..6 detail layout. Indexes 1..6 are reached from detailed column indexes
	 * 25..30.
	 */
	private static ProviderEntry getEntry(IODetails statistic, int colIdx) {
		// Uses the same placeholder rules as getEntryDetailed cases 0 and 13..18, with the indexes
		// compressed to 0..6.
		switch (colIdx) {
		case 0:
			return new FileDescriptor(statistic.getFd());
		case 1: {
			// Zero means missing, so a real timestamp of 0 would be shown as the placeholder.
			long ot = statistic.getOpenTimestamp();
			if (ot != 0)
				return new Timestamp(ot);
			return new Timestamp(I18n.__("Missing timestamp|File open", "<not available>"));
		}
		case 2: {
			long ct = statistic.getCloseTimestamp();
			if (ct != 0)
				return new Timestamp(ct);
			return new Timestamp(I18n.__("Missing timestamp|File close", "<never closed>"));
		}
		case 3:
			// Reached from position 27 of the detailed self/total spec.
			return new NormalThreadId(statistic.getOpeningThreadId());
		case 4:
			return new NormalThreadName(statistic.getOpeningThreadName(), I18n.__("Missing thread name|File open", "<not available>"));
		case 5:
			return new NormalThreadId(statistic.getClosingThreadId());
		case 6:
			// Position 30, the last detail column.
			return new NormalThreadName(statistic.getClosingThreadName(), I18n.__("Missing thread name|File close", "<never closed>"));
		default:
			assert false;
			return null;
		}
	}
	
	/**
	 * Even colIdx selects the self column and odd selects the total, and colIdx / 2 is the
	 * IOOperations index 0..13. For example, 5 gives total read bytes, matching the sixth column
	 * appended in getSelfAndTotalSpec.
	 */
	public static Column getColumn(int colIdx, SelfAndTotalValueStatistic<?, IOOperations> statistic) {
		// For example, colIdx 8 is even and gives the self column at index 4, read time. (colIdx &
		// 1) tests the low bit.
		if ((colIdx & 1) == 0)
			return getColumn((IOOperationsColumn)statistic.getSelfColumn(), colIdx / 2);
		// colIdx 9 also halves to 4, so it reaches the total read time column.
		return getColumn((IOOperationsColumn)statistic.getTotalColumn(), colIdx / 2);
	}

	/**
	 * Same even/odd split as getColumn above. Self and total entries are both created against
	 * statistic.getTotal(), the statistic-wide total, not the entry's own total.
	 */
	public static Quantity getEntry(int entryIdx, int colIdx, SelfAndTotalValueStatistic<?, IOOperations> statistic, IOProvider currentProvider) {
		// For example, colIdx 12 gives row entryIdx's self read operations, paired with
		// statistic.getTotal().
		if ((colIdx & 1) == 0)
			return getEntry(statistic.getSelf(entryIdx), colIdx / 2, statistic.getTotal(), currentProvider);
		// For example, colIdx 13 gives the row's total read operations, still paired with the
		// statistic-wide total.
		return getEntry(statistic.getTotal(entryIdx), colIdx / 2, statistic.getTotal(), currentProvider);
	}

	// Column 0 and the columns after the 24 self/total columns belong to the file details.
	public static Column getColumnDetailed(int colIdx, SelfTotalAndOtherValueStatistic<?, IOOperations, IODetails> statistic) {
		// The detailed self/total layout is FD at 0, then 24 interleaved self/total columns at
		// 1..24, then six detail columns at 25..30. This follows the append order in
		// getSelfAndTotalDetailedSpec.
		if (colIdx == 0)
			return getColumn((IODetailsColumn)statistic.getOtherColumn(), colIdx);
		// 25..30 map to detail indexes 1..6. For example, 25 becomes 1, which is the open
		// timestamp column.
		if (colIdx > 24)
			return getColumn((IODetailsColumn)statistic.getOtherColumn(), colIdx - 24);
		// The detailed layout has no open/close count pairs, which are flat indexes 0..3. Adding 3
		// lines colIdx up with the 28-column self/total numbering after FD's slot. For example, 1
		// becomes 4, which is self at IOOperations index 2 (read bytes); 24 becomes 27, which is
		// total at index 13 (time per write).
		colIdx = colIdx + 3;
		// For example, colIdx 5 becomes 8, which is even, giving self read time at index 4.
		if ((colIdx & 1) == 0)
			return getColumn((IOOperationsColumn)statistic.getSelfColumn(), colIdx / 2);
		// For example, colIdx 6 becomes 9, which is odd, giving total read time at index 4.
		return getColumn((IOOperationsColumn)statistic.getTotalColumn(), colIdx / 2);
	}

	/**
	 * Entry counterpart of getColumnDetailed for the self, total and other statistic. FD and
	 * detail cells come from the row's IODetails value via getOther. Value cells come from the
	 * row's self or total, which the flat getEntry pairs with statistic.getTotal().
	 */
	public static ProviderEntry getEntryDetailed(int entryIdx, int colIdx,
			SelfTotalAndOtherValueStatistic<?, IOOperations, IODetails> statistic,
			IOProvider currentProvider) {
		// Same split as getColumnDetailed, so the column and the entry for one index always come
		// from the same source.
		if (colIdx == 0)
			return getEntry(statistic.getOther(entryIdx), colIdx);
		// For example, colIdx 30 becomes detail index 6, the closing thread name of row entryIdx.
		if (colIdx > 24)
			return getEntry(statistic.getOther(entryIdx), colIdx - 24);
		// The +3 shift must stay identical to getColumnDetailed. Otherwise cells would show a
		// different quantity than the column they sit in.
		colIdx = colIdx + 3;
		// For example, colIdx 1 becomes 4, which is even, giving the row's self read bytes paired
		// with the statistic's total.
		if ((colIdx & 1) == 0)
			return getEntry(statistic.getSelf(entryIdx), colIdx / 2, statistic.getTotal(), currentProvider);
		// For example, colIdx 24 becomes 27, giving the row's total time per write operation at
		// index 13, a single computed value.
		return getEntry(statistic.getTotal(entryIdx), colIdx / 2, statistic.getTotal(), currentProvider);
	}
	
	private static final long INVALID = 0;

	/**
	 * Flat layout: colIdx is the IOOperations index 0..13 directly, matching
	 * getIOStatisticBaseSpec.
	 */
	public static Column getColumn(int colIdx, ValueStatistic<?, IOOperations> statistic) {
		// The cast expects an IOOperationsColumn. Any other value column type throws
		// ClassCastException.
		return getColumn((IOOperationsColumn)statistic.getValueColumn(), colIdx);
	}

	/**
	 * Each entry's value is paired with statistic.getValue(), the value for the whole statistic.
	 */
	public static Quantity getEntry(int entryIdx, int colIdx, ValueStatistic<?, IOOperations> statistic, IOProvider currentProvider) {
		// For example, colIdx 3 gives this row's written bytes, with the whole statistic's written
		// bytes as the second value.
		return getEntry(statistic.getValue(entryIdx), colIdx, statistic.getValue(), currentProvider);
	}

	/**
	 * Flat detailed layout: colIdx is the 0..18 index of getColumn(IOOperationsAndDetailsColumn,
	 * int), matching getDetailedFileStatisticSpec.
	 */
	public static Column getColumnDetailed(int colIdx, ValueStatistic<?, IOOperationsAndDetails> statistic) {
		// The cast expects an IOOperationsAndDetailsColumn value column, and any other type throws
		// ClassCastException.
		return getColumn((IOOperationsAndDetailsColumn)statistic.getValueColumn(), colIdx);
	}

	/**
	 * As above, the per-entry value is paired with the whole statistic's value as its total.
	 */
	public static ProviderEntry getEntryDetailed(int entryIdx, int colIdx, ValueStatistic<?, IOOperationsAndDetails> statistic,
			IOProvider currentProvider) {
		// For example, colIdx 13 reads the row's open timestamp. The whole-statistic value passed
		// as total is not read by that case.
		return getEntryDetailed(statistic.getValue(entryIdx), colIdx, statistic.getValue(), currentProvider);
	}

	/**
	 * Same split for a tree node: self (even) and total (odd) values of this node are both paired
	 * with the whole tree's total.
	 */
	public static Quantity getEntry(SelfAndTotalValueTreeNode<?, IOOperations> node, int colIdx, ValueTreeBase<?, IOOperations, ?> statistic, IOProvider currentProvider) {
		// For example, colIdx 16 is even and gives the node's self read throughput at index 8,
		// computed from the node's self value alone.
		if ((colIdx & 1) == 0)
			return getEntry(node.getSelf(), colIdx / 2, statistic.getTotal(), currentProvider);
		// For example, colIdx 1 gives the node's total open count paired with
		// statistic.getTotal().
		return getEntry(node.getTotal(), colIdx / 2, statistic.getTotal(), currentProvider);
	}
}
