/*
 * Builds the column layouts for file IO profiling views and turns a column position into either
 * the snapshot Column behind it or a display entry computed from IOOperations,
 * IOOperationsAndDetails or IODetails values. Five spec builders append columns in a fixed order.
 * The getColumn/getEntry dispatchers decode a position in one of three ways: directly for plain
 * value statistics, by parity and halving for self/total pairs, and for the combined detailed
 * layout with a shift of 3 plus a detail block above 24. Nothing is shared between calls except
 * the INVALID constant, so the one ordering rule is that the append order in a spec and the case
 * numbers in the switches stay in step.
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
 * Holder of static helpers whose only field is a constant, so each method's result depends on its
 * arguments alone and the methods can be called in any order.
 */
public final class ProviderUtils {
	/**
	 * Zero serves as two markers. The entry builders test a divisor against it before computing a
	 * rate or an average, and the timestamp cases treat a zero open or close time as absent and
	 * show placeholder text instead. As a result, a stored timestamp of exactly zero also shows as
	 * missing.
	 */
	private static final long INVALID = 0L;

	/*
	 * Set up columns
	 */
	public static TypedColumnSpec getFileStatisticSpec(final ResourceName supportBundleResourceName) {
		// @formatter:off
		final VisibilitySet cOpen = new VisibilitySet("OpenCount", "Group_1", 
				I18n._t(I18n.TextType.XCOL, "Open Count"), "tables/col_nr_of.gif", 
				I18n._t(I18n.TextType.XTOL, "Number of open operations"));
		// getFileStatisticSpec appends fourteen columns, Opened through Avg Write Duration, in the
		// same order as cases 0 to 13 of getColumn(IOOperationsColumn, int) and
		// getEntry(IOOperations, ...). Position i of this spec lines up with case i through the
		// ValueStatistic dispatchers near the end. A column inserted or moved here must therefore
		// move in both switches as well. Unlike getIOStatisticBaseSpec, the sets built in this
		// method carry no trailing indices.
		final VisibilitySet cClose = new VisibilitySet("CloseCount", "Group_1", 
				I18n._t(I18n.TextType.XCOL, "Close Count"), "tables/col_nr_of.gif", 
				I18n._t(I18n.TextType.XTOL, "Number of close operations"));
		// Bytes set, attached below to Read Bytes and Written Bytes. It shares the Group_2 string
		// with the time, operation, throughput and average sets.
		final VisibilitySet cBytes = new VisibilitySet("Bytes", "Group_2",
				I18n._t(I18n.TextType.XCOL, "Bytes"), "tables/col_bytes.gif", 
				I18n._t(I18n.TextType.XTOL, "Number of read or written bytes"));
		// Time set, given to Read Time and Write Time, whose values getEntry passes on unchanged
		// from IOOperations.
		final VisibilitySet cTime = new VisibilitySet("Time", "Group_2", 
				I18n._t(I18n.TextType.XCOL, "Time"), "tables/col_time.gif", 
				I18n._t(I18n.TextType.XTOL, "Duration of read or write operations"));
		// Operations set, attached to the two operation-count columns. Those counts are also the
		// divisors of every average column.
		final VisibilitySet cOps = new VisibilitySet("Operations", "Group_2", 
				I18n._t(I18n.TextType.XCOL, "Operations"), "tables/column.gif", 
				I18n._t(I18n.TextType.XTOL, "Number of read or write operations"));
		// Throughput set, for the two columns whose value getEntry computes as bytes per second
		// instead of reading it from the snapshot.
		final VisibilitySet cFlow = new VisibilitySet("Throughput", "Group_2", 
				I18n._t(I18n.TextType.XCOL, "Throughput"), "tables/column.gif",
				I18n._t(I18n.TextType.XTOL, "Throughput of read or write operations"));
		// Average bytes set, attached to Avg Read Bytes and Avg Written Bytes.
		final VisibilitySet cAvgBytes = new VisibilitySet("AverageBytes", "Group_2",
				I18n._t(I18n.TextType.XCOL, "Average Bytes"), "tables/col_bytes.gif", 
				I18n._t(I18n.TextType.XTOL, "Average number of read or written bytes"));
		// Average duration set, attached to the two per-operation time columns.
		final VisibilitySet cAvgDuration = new VisibilitySet("AverageDuration", "Group_2", 
				I18n._t(I18n.TextType.XCOL, "Average Duration"), "tables/col_time.gif", 
				I18n._t(I18n.TextType.XTOL, "Average duration of read or write operations"));
		// cRead and cWrite cut across the measure sets. Every read or write column below is
		// appended with one measure set followed by one of these two, so each such column belongs
		// to two sets, while Opened and Closed get neither.
		final VisibilitySet cRead = new VisibilitySet("Read", "Group_3", 
				I18n._t(I18n.TextType.XCOL, "Read"), "tables/col_read_bytes.gif", 
				I18n._t(I18n.TextType.XTOL, "Columns linked to reading operations"));
		final VisibilitySet cWrite = new VisibilitySet("Write", "Group_3",
				I18n._t(I18n.TextType.XCOL, "Write"), "tables/col_write_bytes.gif", 
				I18n._t(I18n.TextType.XTOL, "Columns linked to writing operations"));
		// The constructor string names, by the id given as the first VisibilitySet argument and
		// separated by |, five of the ten sets built above: Read, Write, OpenCount, Bytes and
		// Time.
		final TypedColumnSpec colSpec = new TypedColumnSpec("Read|Write|OpenCount|Bytes|Time");
		// 45318 is 45062 plus 256. Opened is the only column in this method with that extra 256,
		// the same value the self/total builders OR into exactly one column according to
		// sortBySelf.
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Opened"),
				I18n._t(I18n.TextType.XTOL, "The number of times this file was opened"),
				45318,
				NrOfOpenedFiles.class, "nr_opened_files", cOpen);
		// Closed and the following count columns use 45062, which equals 0x2002 | 4100 | 0x8000,
		// the value the self/total builders produce when summing is on.
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Closed"),
				I18n._t(I18n.TextType.XTOL, "The number of times this file was closed"),
				45062,
				NrOfClosedFiles.class, "nr_closed_files", cClose);
		// Read Bytes is listed under both cBytes and cRead. Each snake_case name appears only once
		// within this spec.
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Read Bytes"),
				I18n._t(I18n.TextType.XTOL, "The total number of bytes read from this file"),
				45062,
				NrOfBytes.class, "read_bytes", cBytes, cRead);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Written Bytes"),
				I18n._t(I18n.TextType.XTOL, "The total number of bytes written to this file"),
				45062,
				NrOfBytes.class, "written_bytes", cBytes, cWrite);
		// The time columns are typed ElapsedTime and their snake_case names say nanoseconds, which
		// fits the 1e9 factor getEntry uses to turn bytes per nanosecond into bytes per second.
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Read Time"),
				I18n._t(I18n.TextType.XTOL, "The total time spent in reading from this file"),
				45062,
				ElapsedTime.class, "elapsed_time_reading_nanoseconds", cTime, cRead);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Write Time"),
				I18n._t(I18n.TextType.XTOL, "The total time spent in writing bytes to this file"),
				45062,
				ElapsedTime.class, "elapsed_time_writing_nanoseconds", cTime, cWrite);
		// Read and write operation counts, cases 6 and 7 in getEntry. They are also the
		// zero-checked divisors of cases 10 to 13.
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Read Operations"),
				I18n._t(I18n.TextType.XTOL, "The total number of read operations to this file"),
				45062,
				NrOfInvocations.class, "nr_read_operations", cOps, cRead);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Write Operations"),
				I18n._t(I18n.TextType.XTOL, "The total number of write operations to this file"),
				45062,
				NrOfInvocations.class, "nr_write_operations", cOps, cWrite);
		// Derived columns switch to 12290, which is 0x2002 | 4096 with no 0x8000 part. Their
		// values (getEntry cases 8 to 13) are created from the row alone, without a total.
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Read Throughput"),
				I18n._t(I18n.TextType.XTOL, "The throughput of the read operations to this file"),
				12290,
				NrOfBytesPerSecond.class, "throughput_read_operations_bytes_per_second", cFlow, cRead);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Write Throughput"),
				I18n._t(I18n.TextType.XTOL, "The throughput of the write operations to this file"),
				12290,
				NrOfBytesPerSecond.class, "throughput_write_operations_bytes_per_second", cFlow, cWrite);
		// Average bytes per operation, getEntry cases 10 and 11. A row with no operations shows 0
		// instead of dividing by zero.
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Avg Read Bytes"),
				I18n._t(I18n.TextType.XTOL, "The average number of bytes read from this file"),
				12290,
				NrOfBytes.class, "read_bytes_average", cAvgBytes, cRead);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Avg Written Bytes"),
				I18n._t(I18n.TextType.XTOL, "The average number of bytes written to this file"),
				12290,
				NrOfBytes.class, "written_bytes_average", cAvgBytes, cWrite);
		// Average time per operation in nanoseconds, cases 12 and 13. Like the other averages, it
		// is 0 when the row recorded no operations.
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Avg Read Duration"),
				I18n._t(I18n.TextType.XTOL, "The average time of read operations to this file"),
				12290,
				ElapsedTime.class, "reading_operation_average_time_nanoseconds", cAvgDuration, cRead);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Avg Write Duration"),
				I18n._t(I18n.TextType.XTOL, "The average time of write operations to this file"),
				12290,
				ElapsedTime.class, "writing_operation_average_time_nanoseconds", cAvgDuration, cWrite);
		return colSpec;
	}

	/**
	 * getDetailedFileStatisticSpec lays out nineteen columns in the order of cases 0 to 18 of
	 * getColumn(IOOperationsAndDetailsColumn, int) and getEntryDetailed. The order is: the file
	 * descriptor, then the twelve read/write measures without the open and close counts, then the
	 * open and close timestamps and the opening and closing thread id and name. Position i is
	 * handled by case i through the ValueStatistic overloads of getColumnDetailed and
	 * getEntryDetailed, so the append order here and those switches must change together.
	 */
	public static TypedColumnSpec getDetailedFileStatisticSpec(final ResourceName supportBundleResourceName) {
		// @formatter:off
		final VisibilitySet cFd = new VisibilitySet("FD", "Group_1", 
				I18n.__t(I18n.TextType.XCOL, "short for file descriptor","FD"), "tables/column.gif", 
				I18n._t(I18n.TextType.XTOL, "File Descriptor"));
		// The measure sets repeat those of getFileStatisticSpec. The open and close count sets are
		// absent and the FD set takes their place, as this layout has no count columns.
		final VisibilitySet cBytes = new VisibilitySet("Bytes", "Group_2",
				I18n._t(I18n.TextType.XCOL, "Bytes"), "tables/col_bytes.gif", 
				I18n._t(I18n.TextType.XTOL, "Number of read or written bytes"));
		final VisibilitySet cTime = new VisibilitySet("Time", "Group_2", 
				I18n._t(I18n.TextType.XCOL, "Time"), "tables/col_time.gif", 
				I18n._t(I18n.TextType.XTOL, "Duration of read or write operations"));
		final VisibilitySet cOps = new VisibilitySet("Operations", "Group_2", 
				I18n._t(I18n.TextType.XCOL, "Operations"), "tables/column.gif", 
				I18n._t(I18n.TextType.XTOL, "Number of read or write operations"));
		final VisibilitySet cFlow = new VisibilitySet("Throughput", "Group_2", 
				I18n._t(I18n.TextType.XCOL, "Throughput"), "tables/column.gif",
				I18n._t(I18n.TextType.XTOL, "Throughput of read or write operations"));
		final VisibilitySet cAvgBytes = new VisibilitySet("AverageBytes", "Group_2",
				I18n._t(I18n.TextType.XCOL, "Average Bytes"), "tables/col_bytes.gif", 
				I18n._t(I18n.TextType.XTOL, "Average number of read or written bytes"));
		final VisibilitySet cAvgDuration = new VisibilitySet("AverageDuration", "Group_2", 
				I18n._t(I18n.TextType.XCOL, "Average Duration"), "tables/col_time.gif", 
				I18n._t(I18n.TextType.XTOL, "Average duration of read or write operations"));
		// Timestamp sets in Group_3, each attached to exactly one column, Opened At or Closed At.
		final VisibilitySet cOpenTimestamp = new VisibilitySet("OpenTimestamp", "Group_3", 
				I18n._t(I18n.TextType.XCOL, "Open Timestamp"), "decorators/dates.gif", 
				I18n._t(I18n.TextType.XTOL, "Open timestamp"));
		final VisibilitySet cCloseTimestamp = new VisibilitySet("CloseTimestamp", "Group_3", 
				I18n._t(I18n.TextType.XCOL, "Close Timestamp"), "decorators/dates.gif", 
				I18n._t(I18n.TextType.XTOL, "Close timestamp"));
		// Each thread set covers two columns, the id and the name of the same thread.
		final VisibilitySet cOpeningThread = new VisibilitySet("OpeningThread", "Group_4", 
				I18n._t(I18n.TextType.XCOL, "Opening Thread"), "views/thread_statistic.gif", 
				I18n._t(I18n.TextType.XTOL, "Opening thread"));
		final VisibilitySet cClosingThread = new VisibilitySet("ClosingThread", "Group_4", 
				I18n._t(I18n.TextType.XCOL, "Closing Thread"), "views/thread_statistic.gif", 
				I18n._t(I18n.TextType.XTOL, "Closing thread"));
		// The trailing numbers 1, 3, 5, 7, 9, 11 are exactly the cases of
		// getColumn(IOOperationsAndDetailsColumn, int) that return read columns, and cWrite's 2 to
		// 12 are the write ones. These numbers have to follow any reordering of that switch.
		final VisibilitySet cRead = new VisibilitySet("Read", "Group_5", 
				I18n._t(I18n.TextType.XCOL, "Read"), "tables/col_read_bytes.gif",
				I18n._t(I18n.TextType.XTOL, "Columns linked to reading operations"), 1, 3, 5, 7, 9, 11);
		final VisibilitySet cWrite = new VisibilitySet("Write", "Group_5",
				I18n._t(I18n.TextType.XCOL, "Write"), "tables/col_write_bytes.gif",
				I18n._t(I18n.TextType.XTOL, "Columns linked to writing operations"), 2, 4, 6, 8, 10, 12);
		// Compared with the per-file list, OpeningThread joins the listed set ids and OpenCount,
		// which has no set here, drops out.
		final TypedColumnSpec colSpec = new TypedColumnSpec("Read|Write|Bytes|Time|OpeningThread");
		// FD uses 8194, which is 0x2002 alone. getEntryDetailed builds its value from the
		// descriptor without any total.
		colSpec.appendColumn(
				I18n.__t(I18n.TextType.XCOL, "short for file descriptor","FD"),
				I18n._t(I18n.TextType.XTOL, "The file descriptor"),
				8194,
				FileDescriptor.class, "file_descriptor",  cFd);
		// In this layout the extra 256 (45318) sits on Read Bytes instead of on an Opened column,
		// which this spec does not have.
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Read Bytes"),
				I18n._t(I18n.TextType.XTOL, "The total number of bytes read from this file"),
				45318,
				NrOfBytes.class, "read_bytes", cBytes, cRead);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Written Bytes"),
				I18n._t(I18n.TextType.XTOL, "The total number of bytes written to this file"),
				45062,
				NrOfBytes.class, "written_bytes", cBytes, cWrite);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Read Time"),
				I18n._t(I18n.TextType.XTOL, "The total time spent in reading from this file"),
				45062,
				ElapsedTime.class, "elapsed_time_reading_nanoseconds", cTime, cRead);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Write Time"),
				I18n._t(I18n.TextType.XTOL, "The total time spent in writing bytes to this file"),
				45062,
				ElapsedTime.class, "elapsed_time_writing_nanoseconds", cTime, cWrite);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Read Operations"),
				I18n._t(I18n.TextType.XTOL, "The total number of read operations to this file"),
				45062,
				NrOfInvocations.class, "nr_read_operations", cOps, cRead);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Write Operations"),
				I18n._t(I18n.TextType.XTOL, "The total number of write operations to this file"),
				45062,
				NrOfInvocations.class, "nr_write_operations", cOps, cWrite);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Read Throughput"),
				I18n._t(I18n.TextType.XTOL, "The throughput of the read operations to this file"),
				12290,
				NrOfBytesPerSecond.class, "throughput_read_operations_bytes_per_second", cFlow, cRead);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Write Throughput"),
				I18n._t(I18n.TextType.XTOL, "The throughput of the write operations to this file"),
				12290,
				NrOfBytesPerSecond.class, "throughput_write_operations_bytes_per_second", cFlow, cWrite);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Avg Read Bytes"),
				I18n._t(I18n.TextType.XTOL, "The average number of bytes read from this file"),
				12290,
				NrOfBytes.class, "read_bytes_average", cAvgBytes, cRead);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Avg Written Bytes"),
				I18n._t(I18n.TextType.XTOL, "The average number of bytes written to this file"),
				12290,
				NrOfBytes.class, "written_bytes_average", cAvgBytes, cWrite);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Avg Read Duration"),
				I18n._t(I18n.TextType.XTOL, "The average time of read operations to this file"),
				12290,
				ElapsedTime.class, "reading_operation_average_time_nanoseconds", cAvgDuration, cRead);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Avg Write Duration"),
				I18n._t(I18n.TextType.XTOL, "The average time of write operations to this file"),
				12290,
				ElapsedTime.class, "writing_operation_average_time_nanoseconds", cAvgDuration, cWrite);
		// The snake_case name marks milliseconds since the Unix epoch. getEntryDetailed case 13
		// shows placeholder text instead when the stored value is zero.
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Opened At"),
				I18n._t(I18n.TextType.XTOL, "Timestamp when the file was opened"),
				8194,
				Timestamp.class, "timestamp_file_opened_milliseconds_since_midnight_1970-01-01_UTC", cOpenTimestamp);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Closed At"),
				I18n._t(I18n.TextType.XTOL, "Timestamp when the file was closed"),
				8194,
				Timestamp.class, "timestamp_file_closed_milliseconds_since_midnight_1970-01-01_UTC", cCloseTimestamp);
		// Thread columns use 2, the smallest value in this builder. getEntryDetailed wraps the raw
		// id without testing it against INVALID, unlike the timestamps.
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Opening Thread ID"),
				I18n._t(I18n.TextType.XTOL, "The id of the thread which opened the file."),
				2,
				NormalThreadId.class, "opening_thread_id", cOpeningThread);
		// Name column paired with the id above. Its entry carries a fallback text that differs
		// between the opening and the closing side.
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Opening Thread Name"),
				I18n._t(I18n.TextType.XTOL, "One name of the thread which opened the file."),
				2,
				NormalThreadName.class, "opening_thread_name", cOpeningThread);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Closing Thread ID"),
				I18n._t(I18n.TextType.XTOL, "The id of the thread which closed the file."),
				2,
				NormalThreadId.class, "closing_thread_id", cClosingThread);
		// Last column, position 18, matching the final case of
		// getColumn(IOOperationsAndDetailsColumn, int).
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Closing Thread Name"),
				I18n._t(I18n.TextType.XTOL, "One name of the thread which closed the file."),
				2,
				NormalThreadName.class, "closing_thread_name", cClosingThread);
		return colSpec;
	}

	/**
	 * getSelfAndTotalSpec appends twenty-eight columns as fourteen self/total pairs in the
	 * IOOperations order: position 2k is the self form and 2k + 1 the total form of measure k.
	 * getColumn(int, SelfAndTotalValueStatistic) and the matching getEntry overloads decode a
	 * position the same way, by parity and halving. For example, position 5 is odd and 5 / 2 = 2,
	 * giving the total read-bytes column, which is exactly what position 5 below holds. sortBySelf
	 * and sumBehavior change only the flag values, never the column order.
	 */
	public static TypedColumnSpec getSelfAndTotalSpec(final ResourceName supportBundleResourceName, 
			final boolean sortBySelf, final SumBehavior sumBehavior, final String entity) {
		// @formatter:off
		final int selfSumming = sumBehavior.sumSelf() ? 4100 : 4096;
		// 4100 and 4096 differ only by 4, so each SumBehavior answer decides that one bit for its
		// half of the pairs. With summing on, 0x2002 | 4100 | 0x8000 evaluates to 45062, the value
		// the plain builders use; with summing off it evaluates to 45058.
		final int totalSumming = sumBehavior.sumTotal() ? 4100 : 4096;
		// Same measure and direction sets as getFileStatisticSpec, plus cSelf and cTotal below.
		// Here the open and close counts appear as self/total pairs too.
		final VisibilitySet cOpen = new VisibilitySet("OpenCount", "Group_1", 
				I18n._t(I18n.TextType.XCOL, "Open Count"), "tables/col_nr_of.gif", 
				I18n._t(I18n.TextType.XTOL, "Number of open operations"));
		final VisibilitySet cClose = new VisibilitySet("CloseCount", "Group_1", 
				I18n._t(I18n.TextType.XCOL, "Close Count"), "tables/col_nr_of.gif", 
				I18n._t(I18n.TextType.XTOL, "Number of close operations"));
		final VisibilitySet cBytes = new VisibilitySet("Bytes", "Group_2",
				I18n._t(I18n.TextType.XCOL, "Bytes"), "tables/col_bytes.gif", 
				I18n._t(I18n.TextType.XTOL, "Number of read or written bytes"));
		final VisibilitySet cTime = new VisibilitySet("Time", "Group_2", 
				I18n._t(I18n.TextType.XCOL, "Time"), "tables/col_time.gif", 
				I18n._t(I18n.TextType.XTOL, "Duration of read or write operations"));
		final VisibilitySet cOps = new VisibilitySet("Operations", "Group_2", 
				I18n._t(I18n.TextType.XCOL, "Operations"), "tables/column.gif", 
				I18n._t(I18n.TextType.XTOL, "Number of read or write operations"));
		final VisibilitySet cFlow = new VisibilitySet("Throughput", "Group_2", 
				I18n._t(I18n.TextType.XCOL, "Throughput"), "tables/column.gif",
				I18n._t(I18n.TextType.XTOL, "Throughput of read or write operations"));
		final VisibilitySet cAvgBytes = new VisibilitySet("AverageBytes", "Group_2",
				I18n._t(I18n.TextType.XCOL, "Average Bytes"), "tables/col_bytes.gif", 
				I18n._t(I18n.TextType.XTOL, "Average number of read or written bytes"));
		final VisibilitySet cAvgDuration = new VisibilitySet("AverageDuration", "Group_2", 
				I18n._t(I18n.TextType.XCOL, "Average Duration"), "tables/col_time.gif", 
				I18n._t(I18n.TextType.XTOL, "Average duration of read or write operations"));
		final VisibilitySet cRead = new VisibilitySet("Read", "Group_3",
				I18n._t(I18n.TextType.XCOL, "Read"), "tables/col_read_bytes.gif", 
				I18n._t(I18n.TextType.XTOL, "Columns linked to reading operations"));
		final VisibilitySet cWrite = new VisibilitySet("Write", "Group_3",
				I18n._t(I18n.TextType.XCOL, "Write"), "tables/col_write_bytes.gif",
				I18n._t(I18n.TextType.XTOL, "Columns linked to writing operations"));
		// cSelf and cTotal add a third dimension. Every column below is attached to exactly one of
		// them, so Self Read Bytes belongs to Bytes, Read and Self at once.
		final VisibilitySet cSelf = new VisibilitySet("Self", "Group_4",
				I18n._t(I18n.TextType.XCOL, "Self"), "tables/col_self_nr_of.gif",
				I18n._t(I18n.TextType.XTOL, "Self"));
		final VisibilitySet cTotal = new VisibilitySet("Total", "Group_4",
				I18n._t(I18n.TextType.XCOL, "Total"), "tables/col_total_nr_of.gif",
				I18n._t(I18n.TextType.XTOL, "Total"));
		// The listed set ids add Self and Total to the per-file list and leave out OpenCount.
		final TypedColumnSpec colSpec = new TypedColumnSpec("Read|Write|Self|Total|Bytes|Time");
		// Position 0, the self form of measure 0. The opened and closed columns carry a count set
		// and cSelf or cTotal, but no direction set.
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Opened"),
				I18n._t(I18n.TextType.XTOL, "The total number of files directly opened within {0}", entity),
				0x2002 | selfSumming | 0x8000,
				NrOfOpenedFiles.class, "self_nr_opened_files", cOpen, cSelf);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Opened"),
				I18n._t(I18n.TextType.XTOL, "The total number of files opened within {0}", entity),
				0x2002 | totalSumming | 0x8000,
				NrOfOpenedFiles.class, "total_nr_opened_files", cOpen, cTotal);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Closed"),
				I18n._t(I18n.TextType.XTOL, "The total number of files directly closed within {0}", entity),
				0x2002 | selfSumming | 0x8000,
				NrOfClosedFiles.class, "self_nr_closed_files", cClose, cSelf);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Closed"),
				I18n._t(I18n.TextType.XTOL, "The total number of files closed within {0}", entity),
				0x2002 | totalSumming | 0x8000,
				NrOfClosedFiles.class, "total_nr_closed_files", cClose, cTotal);
		// Only the read-bytes pair looks at sortBySelf. The self column gets 256 when sortBySelf
		// is true and the total column gets it otherwise, so exactly one column of the spec
		// carries it. 2 | 0x2000 has the same bits as the 0x2002 used elsewhere. With sortBySelf
		// and summing both on, this sum is 45318, the per-file Opened value.
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Read Bytes"),
				I18n._t(I18n.TextType.XTOL, "The total number of bytes directly read within {0}", entity),
				2 | (sortBySelf ? 256 : 0) | 0x2000 | selfSumming | 0x8000,
				NrOfBytes.class, "self_read_bytes", cBytes, cRead, cSelf);
		// Mirror of the condition above: this column gets 256 only when sortBySelf is false.
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Read Bytes"),
				I18n._t(I18n.TextType.XTOL, "The total number of bytes read within {0}", entity),
				2 | (sortBySelf ? 0 : 256) | 0x2000 | totalSumming | 0x8000,
				NrOfBytes.class, "total_read_bytes", cBytes, cRead, cTotal);
		// Written bytes pair, positions 6 and 7. entity is passed to I18n with each tooltip that
		// contains {0}.
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Written Bytes"),
				I18n._t(I18n.TextType.XTOL, "The total number of bytes directly written by {0}", entity),
				0x2002 | selfSumming | 0x8000,
				NrOfBytes.class, "self_written_bytes", cBytes, cWrite, cSelf);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Written Bytes"),
				I18n._t(I18n.TextType.XTOL, "The total number of bytes written by {0}", entity),
				0x2002 | totalSumming | 0x8000,
				NrOfBytes.class, "total_written_bytes", cBytes, cWrite, cTotal);
		// Time pairs at positions 8 to 11 hold the nanosecond values that the average-duration
		// columns divide by the operation counts.
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Read Time"),
				I18n._t(I18n.TextType.XTOL, "The total time directly spent in {0} for reading bytes", entity),
				0x2002 | selfSumming | 0x8000,
				ElapsedTime.class, "self_elapsed_time_reading_nanoseconds", cTime, cRead, cSelf);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Read Time"),
				I18n._t(I18n.TextType.XTOL, "The total time spent in {0} for reading bytes", entity),
				0x2002 | totalSumming | 0x8000,
				ElapsedTime.class, "total_elapsed_time_reading_nanoseconds", cTime, cRead, cTotal);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Write Time"),
				I18n._t(I18n.TextType.XTOL, "The total time directly spent in {0} for writing bytes", entity),
				0x2002 | selfSumming | 0x8000,
				ElapsedTime.class, "self_elapsed_time_writing_nanoseconds", cTime, cWrite, cSelf);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Write Time"),
				I18n._t(I18n.TextType.XTOL, "The total time spent in {0} for writing bytes", entity),
				0x2002 | totalSumming | 0x8000,
				ElapsedTime.class, "total_elapsed_time_writing_nanoseconds", cTime, cWrite, cTotal);
		// Operation-count pairs, positions 12 to 15. In getEntry the matching cases 6 and 7 are
		// the zero-checked divisors for the averages.
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Read Operations"),
				I18n._t(I18n.TextType.XTOL, "The total number of read operations performed directly in {0}", entity),
				0x2002 | selfSumming | 0x8000,
				NrOfInvocations.class, "self_nr_read_operations", cOps, cRead, cSelf);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Read Operations"),
				I18n._t(I18n.TextType.XTOL, "The total number of read operations performed in {0}", entity),
				0x2002 | totalSumming | 0x8000,
				NrOfInvocations.class, "total_nr_read_operations", cOps, cRead, cTotal);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Write Operations"),
				I18n._t(I18n.TextType.XTOL, "The total number of write operations performed directly in {0}", entity),
				0x2002 | selfSumming | 0x8000,
				NrOfInvocations.class, "self_nr_write_operations", cOps, cWrite, cSelf);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Write Operations"),
				I18n._t(I18n.TextType.XTOL, "The total number of write operations performed in {0}", entity),
				0x2002 | totalSumming | 0x8000,
				NrOfInvocations.class, "total_nr_write_operations", cOps, cWrite, cTotal);
		// From here on the derived pairs use the fixed 12290, so neither sumBehavior nor
		// sortBySelf affects throughput or average columns.
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Read Throughput"),
				I18n._t(I18n.TextType.XTOL, "The throughput of read operations directly performed in {0}", entity),
				12290,
				NrOfBytesPerSecond.class, "self_throughput_read_operations_bytes_per_second", cFlow, cRead, cSelf);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Read Throughput"),
				I18n._t(I18n.TextType.XTOL, "The throughput of read operations performed in {0}", entity),
				12290,
				NrOfBytesPerSecond.class, "total_throughput_read_operations_bytes_per_second", cFlow, cRead, cTotal);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Write Throughput"),
				I18n._t(I18n.TextType.XTOL, "The throughput of write operations directly performed in {0}", entity),
				12290,
				NrOfBytesPerSecond.class, "self_throughput_write_operations_bytes_per_second", cFlow, cWrite, cSelf);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Write Throughput"),
				I18n._t(I18n.TextType.XTOL, "The throughput of write operations performed in {0}", entity),
				12290,
				NrOfBytesPerSecond.class, "total_throughput_write_operations_bytes_per_second", cFlow, cWrite, cTotal);
		// Average byte pairs at positions 20 to 23. A self average divides the row's self figures
		// and a total average its total figures, each computed from one IOOperations value.
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Avg Read Bytes"),
				I18n._t(I18n.TextType.XTOL, "The average number of bytes directly read in {0}", entity),
				12290,
				NrOfBytes.class, "self_read_bytes_average", cAvgBytes, cRead, cSelf);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Avg Read Bytes"),
				I18n._t(I18n.TextType.XTOL, "The average number of bytes read in {0}", entity),
				12290,
				NrOfBytes.class, "total_read_bytes_average", cAvgBytes, cRead, cTotal);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Avg Written Bytes"),
				I18n._t(I18n.TextType.XTOL, "The average number of bytes directly written in {0}", entity),
				12290,
				NrOfBytes.class, "self_written_bytes_average", cAvgBytes, cWrite, cSelf);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Avg Written Bytes"),
				I18n._t(I18n.TextType.XTOL, "The average number of bytes written in {0}", entity),
				12290,
				NrOfBytes.class, "total_written_bytes_average", cAvgBytes, cWrite, cTotal);
		// Average duration pairs close the layout at positions 24 to 27, which are IOOperations
		// indices 12 and 13 after halving.
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Avg Read Duration"),
				I18n._t(I18n.TextType.XTOL, "The average duration of read operations directly performed in {0}", entity),
				12290,
				ElapsedTime.class, "self_reading_operation_average_time_nanoseconds", cAvgDuration, cRead, cSelf);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Avg Read Duration"),
				I18n._t(I18n.TextType.XTOL, "The average duration of read operations performed in {0}", entity),
				12290,
				ElapsedTime.class, "total_reading_operation_average_time_nanoseconds", cAvgDuration, cRead, cTotal);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Avg Write Duration"),
				I18n._t(I18n.TextType.XTOL, "The average duration of write operations directly performed in {0}", entity),
				12290,
				ElapsedTime.class, "self_writing_operation_average_time_nanoseconds", cAvgDuration, cWrite, cSelf);
		// Position 27 is the largest: 27 / 2 = 13, the last case of getColumn(IOOperationsColumn,
		// int).
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Avg Write Duration"),
				I18n._t(I18n.TextType.XTOL, "The average duration of write operations performed in {0}", entity),
				12290,
				ElapsedTime.class, "total_writing_operation_average_time_nanoseconds", cAvgDuration, cWrite, cTotal);
		return colSpec;
	}

	/**
	 * getSelfAndTotalDetailedSpec puts the FD column at position 0, twenty-four self/total columns
	 * from Self Read Bytes to Total Avg Write Duration at positions 1 to 24, and the six timestamp
	 * and thread columns at 25 to 30. getColumnDetailed and getEntryDetailed with a
	 * SelfTotalAndOtherValueStatistic decode this layout. Position 0 and positions above 24 go to
	 * the IODetails side, and the middle ones are shifted by 3 onto the self/total scheme. The
	 * open and close count pairs are not in this layout, so IOOperations indices 0 and 1 are never
	 * reached from it.
	 */
	public static TypedColumnSpec getSelfAndTotalDetailedSpec(
			final ResourceName supportBundleResourceName, final boolean sortBySelf, final SumBehavior sumBehavior, final String entity) {
		// @formatter:off
		final int selfSumming = sumBehavior.sumSelf() ? 4100 : 4096;
		// Summing values as in getSelfAndTotalSpec: 4100 when the matching SumBehavior answer is
		// true, 4096 otherwise.
		final int totalSumming = sumBehavior.sumTotal() ? 4100 : 4096;
		// FD set, attached only to the position-0 column.
		final VisibilitySet cFd = new VisibilitySet("FD", "Group_1", 
				I18n.__t(I18n.TextType.XCOL, "short for file descriptor","FD"), "tables/column.gif", 
				I18n._t(I18n.TextType.XTOL, "File Descriptor"));
		final VisibilitySet cBytes = new VisibilitySet("Bytes", "Group_2",
				I18n._t(I18n.TextType.XCOL, "Bytes"), "tables/col_bytes.gif",
				I18n._t(I18n.TextType.XTOL, "Number of read or written bytes"));
		final VisibilitySet cTime = new VisibilitySet("Time", "Group_2", 
				I18n._t(I18n.TextType.XCOL, "Time"), "tables/col_time.gif",
				I18n._t(I18n.TextType.XTOL, "Duration of read or write operations"));
		final VisibilitySet cOps = new VisibilitySet("Operations", "Group_2",
				I18n._t(I18n.TextType.XCOL, "Operations"), "tables/column.gif",
				I18n._t(I18n.TextType.XTOL, "Number of read or write operations"));
		final VisibilitySet cFlow = new VisibilitySet("Throughput", "Group_2", 
				I18n._t(I18n.TextType.XCOL, "Throughput"), "tables/column.gif",
				I18n._t(I18n.TextType.XTOL, "Throughput of read or write operations"));
		final VisibilitySet cAvgBytes = new VisibilitySet("AverageBytes", "Group_2",
				I18n._t(I18n.TextType.XCOL, "Average Bytes"), "tables/col_bytes.gif",
				I18n._t(I18n.TextType.XTOL, "Average number of read or written bytes"));
		final VisibilitySet cAvgDuration = new VisibilitySet("AverageDuration", "Group_2", 
				I18n._t(I18n.TextType.XCOL, "Average Duration"), "tables/col_time.gif",
				I18n._t(I18n.TextType.XTOL, "Average duration of read or write operations"));
		final VisibilitySet cOpenTimestamp = new VisibilitySet("OpenTimestamp", "Group_3", 
				I18n._t(I18n.TextType.XCOL, "Open Timestamp"), "decorators/dates.gif",
				I18n._t(I18n.TextType.XTOL, "Open timestamp"));
		final VisibilitySet cCloseTimestamp = new VisibilitySet("CloseTimestamp", "Group_3", 
				I18n._t(I18n.TextType.XCOL, "Close Timestamp"), "decorators/dates.gif",
				I18n._t(I18n.TextType.XTOL, "Close timestamp"));
		final VisibilitySet cOpeningThread = new VisibilitySet("OpeningThread", "Group_4", 
				I18n._t(I18n.TextType.XCOL, "Opening Thread"), "views/thread_statistic.gif",
				I18n._t(I18n.TextType.XTOL, "Opening thread"));
		final VisibilitySet cClosingThread = new VisibilitySet("ClosingThread", "Group_4", 
				I18n._t(I18n.TextType.XCOL, "Closing Thread"), "views/thread_statistic.gif",
				I18n._t(I18n.TextType.XTOL, "Closing thread"));
		// Unlike getDetailedFileStatisticSpec, cRead and cWrite here get no trailing indices.
		final VisibilitySet cRead = new VisibilitySet("Read", "Group_5", 
				I18n._t(I18n.TextType.XCOL, "Read"), "tables/col_read_bytes.gif", 
				I18n._t(I18n.TextType.XTOL, "Columns linked to reading operations"));
		final VisibilitySet cWrite = new VisibilitySet("Write", "Group_5", 
				I18n._t(I18n.TextType.XCOL, "Write"), "tables/col_write_bytes.gif",
				I18n._t(I18n.TextType.XTOL, "Columns linked to writing operations"));
		// Self and Total use Group_6 here. Group_3, Group_4 and Group_5 already hold the
		// timestamp, thread and direction sets.
		final VisibilitySet cSelf = new VisibilitySet("Self", "Group_6",
				I18n._t(I18n.TextType.XCOL, "Self"), "tables/col_self_nr_of.gif",
				I18n._t(I18n.TextType.XTOL, "Self"));
		final VisibilitySet cTotal = new VisibilitySet("Total", "Group_6",
				I18n._t(I18n.TextType.XCOL, "Total"), "tables/col_total_nr_of.gif",
				I18n._t(I18n.TextType.XTOL, "Total"));
		// The listed set ids combine the self/total list with OpeningThread.
		final TypedColumnSpec colSpec = new TypedColumnSpec("Read|Write|Self|Total|Bytes|Time|OpeningThread");
		// Position 0. getColumnDetailed takes it from vStat's other (IODetails) column holder at
		// index 0, not from the self/total block.
		colSpec.appendColumn(
				I18n.__t(I18n.TextType.XCOL, "short for file descriptor","FD"),
				I18n._t(I18n.TextType.XTOL, "The file descriptor"),
				8194,
				FileDescriptor.class, "file_descriptor",  cFd);
		// Position 1: 1 + 3 = 4 is even and 4 / 2 = 2, so the dispatchers read the self read-bytes
		// figure. The flag expression has the same bits as the one in getSelfAndTotalSpec, only
		// written with 0x2002.
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Read Bytes"),
				I18n._t(I18n.TextType.XTOL, "The total number of bytes directly read within {0}", entity),
				0x2002 | selfSumming | (sortBySelf ? 256 : 0) | 0x8000,
				NrOfBytes.class, "self_read_bytes", cBytes, cRead, cSelf);
		// Position 2: 2 + 3 = 5 is odd, which gives the total read-bytes figure at the same index
		// 2.
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Read Bytes"),
				I18n._t(I18n.TextType.XTOL, "The total number of bytes read within {0}", entity),
				0x2002 | totalSumming | (sortBySelf ? 0 : 256) | 0x8000,
				NrOfBytes.class, "total_read_bytes", cBytes, cRead, cTotal);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Written Bytes"),
				I18n._t(I18n.TextType.XTOL, "The total number of bytes directly written by {0}", entity),
				0x2002 | selfSumming | 0x8000,
				NrOfBytes.class, "self_written_bytes", cBytes, cWrite, cSelf);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Written Bytes"),
				I18n._t(I18n.TextType.XTOL, "The total number of bytes written by {0}", entity),
				0x2002 | totalSumming | 0x8000,
				NrOfBytes.class, "total_written_bytes", cBytes, cWrite, cTotal);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Read Time"),
				I18n._t(I18n.TextType.XTOL, "The total time directly spent in {0} for reading bytes", entity),
				0x2002 | selfSumming | 0x8000,
				ElapsedTime.class, "self_elapsed_time_reading_nanoseconds", cTime, cRead, cSelf);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Read Time"),
				I18n._t(I18n.TextType.XTOL, "The total time spent in {0} for reading bytes", entity),
				0x2002 | totalSumming | 0x8000,
				ElapsedTime.class, "total_elapsed_time_reading_nanoseconds", cTime, cRead, cTotal);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Write Time"),
				I18n._t(I18n.TextType.XTOL, "The total time directly spent in {0} for writing bytes", entity),
				0x2002 | selfSumming | 0x8000,
				ElapsedTime.class, "self_elapsed_time_writing_nanoseconds", cTime, cWrite, cSelf);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Write Time"),
				I18n._t(I18n.TextType.XTOL, "The total time spent in {0} for writing bytes", entity),
				0x2002 | totalSumming | 0x8000,
				ElapsedTime.class, "total_elapsed_time_writing_nanoseconds", cTime, cWrite, cTotal);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Read Operations"),
				I18n._t(I18n.TextType.XTOL, "The total number of read operations performed directly in {0}", entity),
				0x2002 | selfSumming | 0x8000,
				NrOfInvocations.class, "self_nr_read_operations", cOps, cRead, cSelf);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Read Operations"),
				I18n._t(I18n.TextType.XTOL, "The total number of read operations performed in {0}", entity),
				0x2002 | totalSumming | 0x8000,
				NrOfInvocations.class, "total_nr_read_operations", cOps, cRead, cTotal);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Write Operations"),
				I18n._t(I18n.TextType.XTOL, "The total number of write operations performed directly in {0}", entity),
				0x2002 | selfSumming | 0x8000,
				NrOfInvocations.class, "self_nr_write_operations", cOps, cWrite, cSelf);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Write Operations"),
				I18n._t(I18n.TextType.XTOL, "The total number of write operations performed in {0}", entity),
				0x2002 | totalSumming | 0x8000,
				NrOfInvocations.class, "total_nr_write_operations", cOps, cWrite, cTotal);
		// Positions 13 to 16 become 16 to 19 after the shift, the throughput pairs at IOOperations
		// indices 8 and 9. They keep 12290 whatever sumBehavior says.
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Read Throughput"),
				I18n._t(I18n.TextType.XTOL, "The throughput of read operations directly performed in {0}", entity),
				12290,
				NrOfBytesPerSecond.class, "self_throughput_read_operations_bytes_per_second", cFlow, cRead, cSelf);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Read Throughput"),
				I18n._t(I18n.TextType.XTOL, "The throughput of read operations performed in {0}", entity),
				12290,
				NrOfBytesPerSecond.class, "total_throughput_read_operations_bytes_per_second", cFlow, cRead, cTotal);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Write Throughput"),
				I18n._t(I18n.TextType.XTOL, "The throughput of write operations directly performed in {0}", entity),
				12290,
				NrOfBytesPerSecond.class, "self_throughput_write_operations_bytes_per_second", cFlow, cWrite, cSelf);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Write Throughput"),
				I18n._t(I18n.TextType.XTOL, "The throughput of write operations performed in {0}", entity),
				12290,
				NrOfBytesPerSecond.class, "total_throughput_write_operations_bytes_per_second", cFlow, cWrite, cTotal);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Avg Read Bytes"),
				I18n._t(I18n.TextType.XTOL, "The average number of bytes directly read in {0}", entity),
				12290,
				NrOfBytes.class, "self_read_bytes_average", cAvgBytes, cRead, cSelf);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Avg Read Bytes"),
				I18n._t(I18n.TextType.XTOL, "The average number of bytes read in {0}", entity),
				12290,
				NrOfBytes.class, "total_read_bytes_average", cAvgBytes, cRead, cTotal);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Avg Written Bytes"),
				I18n._t(I18n.TextType.XTOL, "The average number of bytes directly written in {0}", entity),
				12290,
				NrOfBytes.class, "self_written_bytes_average", cAvgBytes, cWrite, cSelf);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Avg Written Bytes"),
				I18n._t(I18n.TextType.XTOL, "The average number of bytes written in {0}", entity),
				12290,
				NrOfBytes.class, "total_written_bytes_average", cAvgBytes, cWrite, cTotal);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Avg Read Duration"),
				I18n._t(I18n.TextType.XTOL, "The average duration of read operations directly performed in {0}", entity),
				12290,
				ElapsedTime.class, "self_reading_operation_average_time_nanoseconds", cAvgDuration, cRead, cSelf);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Avg Read Duration"),
				I18n._t(I18n.TextType.XTOL, "The average duration of read operations performed in {0}", entity),
				12290,
				ElapsedTime.class, "total_reading_operation_average_time_nanoseconds", cAvgDuration, cRead, cTotal);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Self Avg Write Duration"),
				I18n._t(I18n.TextType.XTOL, "The average duration of write operations directly performed in {0}", entity),
				12290,
				ElapsedTime.class, "self_writing_operation_average_time_nanoseconds", cAvgDuration, cWrite, cSelf);
		// Position 24 is the last self/total column: 24 + 3 = 27, odd, index 13, the total time
		// per write operation.
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Total Avg Write Duration"),
				I18n._t(I18n.TextType.XTOL, "The average duration of write operations performed in {0}", entity),
				12290,
				ElapsedTime.class, "total_writing_operation_average_time_nanoseconds", cAvgDuration,cWrite, cTotal);
		// Position 25 is above 24, so getColumnDetailed subtracts 24 and asks the IODetails column
		// holder for index 1, the open timestamp.
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Opened At"),
				I18n._t(I18n.TextType.XTOL, "Timestamp when the file was opened"),
				8194,
				Timestamp.class, "timestamp_file_opened_milliseconds_since_midnight_1970-01-01_UTC", cOpenTimestamp);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Closed At"),
				I18n._t(I18n.TextType.XTOL, "Timestamp when the file was closed"),
				8194,
				Timestamp.class, "timestamp_file_closed_milliseconds_since_midnight_1970-01-01_UTC", cCloseTimestamp);
		// Position 27 maps to IODetails index 3, the opening thread id.
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Opening Thread ID"),
				I18n._t(I18n.TextType.XTOL, "The id of the thread which opened the file."),
				2,
				NormalThreadId.class, "opening_thread_id", cOpeningThread);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Opening Thread Name"),
				I18n._t(I18n.TextType.XTOL, "One name of the thread which opened the file."),
				2,
				NormalThreadName.class, "opening_thread_name", cOpeningThread);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Closing Thread ID"),
				I18n._t(I18n.TextType.XTOL, "The id of the thread which closed the file."),
				2,
				NormalThreadId.class, "closing_thread_id", cClosingThread);
		// Position 30 maps to index 6, the last case of getColumn(IODetailsColumn, int). A column
		// appended after it would need a new case there.
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Closing Thread Name"),
				I18n._t(I18n.TextType.XTOL, "One name of the thread which closed the file."),
				2,
				NormalThreadName.class, "closing_thread_name", cClosingThread);
		return colSpec;
	}

	/**
	 * getIOStatisticBaseSpec lays out the same fourteen columns, in the same order, as
	 * getFileStatisticSpec, with positions 0 to 13 matching cases 0 to 13 of
	 * getColumn(IOOperationsColumn, int). Only the tooltips differ, naming the entity passed in.
	 * Here every set except cOpen lists the switch cases it covers, so those numbers must follow
	 * the column order.
	 */
	public static TypedColumnSpec getIOStatisticBaseSpec(final ResourceName supportBundleResourceName, 
			final String entity) {
		// @formatter:off
		final VisibilitySet cOpen = new VisibilitySet("OpenCount", "Group_1",
				I18n._t(I18n.TextType.XCOL, "Open Count"), "tables/col_nr_of.gif", 
				I18n._t(I18n.TextType.XTOL, "Number of open operations"));
		// 1 is the close-count case of getColumn(IOOperationsColumn, int).
		final VisibilitySet cClose = new VisibilitySet("CloseCount", "Group_1", 
				I18n._t(I18n.TextType.XCOL, "Close Count"), "tables/col_nr_of.gif",
				I18n._t(I18n.TextType.XTOL, "Number of close operations"), 1);
		// Indices 2 and 3 are read and written bytes. The time, operation, throughput and average
		// sets continue with the pairs 4-5 through 12-13.
		final VisibilitySet cBytes = new VisibilitySet("Bytes", "Group_2",
				I18n._t(I18n.TextType.XCOL, "Bytes"), "tables/col_bytes.gif", 
				I18n._t(I18n.TextType.XTOL, "Number of read or written bytes"), 2, 3);
		final VisibilitySet cTime = new VisibilitySet("Time", "Group_2", 
				I18n._t(I18n.TextType.XCOL, "Time"), "tables/col_time.gif",
				I18n._t(I18n.TextType.XTOL, "Duration of read or write operations"), 4, 5);
		final VisibilitySet cOps = new VisibilitySet("Operations", "Group_2", 
				I18n._t(I18n.TextType.XCOL, "Operations"), "tables/column.gif",
				I18n._t(I18n.TextType.XTOL, "Number of read or write operations"), 6, 7);
		final VisibilitySet cFlow = new VisibilitySet("Throughput", "Group_2", 
				I18n._t(I18n.TextType.XCOL, "Throughput"), "tables/column.gif",
				I18n._t(I18n.TextType.XTOL, "Throughput of read or write operations"), 8, 9);
		final VisibilitySet cAvgBytes = new VisibilitySet("AverageBytes", "Group_2",
				I18n._t(I18n.TextType.XCOL, "Average Bytes"), "tables/col_bytes.gif", 
				I18n._t(I18n.TextType.XTOL, "Average number of read or written bytes"), 10, 11);
		final VisibilitySet cAvgDuration = new VisibilitySet("AverageDuration", "Group_2", 
				I18n._t(I18n.TextType.XCOL, "Average Duration"), "tables/col_time.gif", 
				I18n._t(I18n.TextType.XTOL, "Average duration of read or write operations"), 12, 13);
		// Read columns sit at the even cases 2 to 12 of that switch, and write columns at the odd
		// cases 3 to 13.
		final VisibilitySet cRead = new VisibilitySet("Read", "Group_3", 
				I18n._t(I18n.TextType.XCOL, "Read"), "tables/col_read_bytes.gif",
				I18n._t(I18n.TextType.XTOL, "Columns linked to reading operations"), 2, 4, 6, 8, 10, 12);
		final VisibilitySet cWrite = new VisibilitySet("Write", "Group_3", 
				I18n._t(I18n.TextType.XCOL, "Write"), "tables/col_write_bytes.gif", 
				I18n._t(I18n.TextType.XTOL, "Columns linked to writing operations"), 3, 5, 7, 9, 11, 13);
		final TypedColumnSpec colSpec = new TypedColumnSpec("Read|Write|OpenCount|Bytes|Time");
		// Opened again carries 45318, the only column of this builder with the extra 256.
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Opened"),
				I18n._t(I18n.TextType.XTOL, "The number of times a file was opened by {0}", entity),
				45318,
				NrOfOpenedFiles.class, "nr_opened_files", cOpen);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Closed"),
				I18n._t(I18n.TextType.XTOL, "The number of times a file was closed by {0}", entity),
				45062,
				NrOfClosedFiles.class, "nr_closed_files", cClose);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Read Bytes"),
				I18n._t(I18n.TextType.XTOL, "The total number of bytes read by {0}", entity),
				45062,
				NrOfBytes.class, "read_bytes", cBytes, cRead);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Written Bytes"),
				I18n._t(I18n.TextType.XTOL, "The total number of bytes written by {0}", entity),
				45062,
				NrOfBytes.class, "written_bytes", cBytes, cWrite);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Read Time"),
				I18n._t(I18n.TextType.XTOL, "The total time spent in reading files by {0}", entity),
				45062,
				ElapsedTime.class, "elapsed_time_reading_nanoseconds", cTime, cRead);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Write Time"),
				I18n._t(I18n.TextType.XTOL, "The total time spent in writing files by {0}", entity),
				45062,
				ElapsedTime.class, "elapsed_time_writing_nanoseconds", cTime, cWrite);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Read Operations"),
				I18n._t(I18n.TextType.XTOL, "The total number of read operations performed by {0}", entity),
				45062,
				NrOfInvocations.class, "nr_read_operations", cOps, cRead);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Write Operations"),
				I18n._t(I18n.TextType.XTOL, "The total number of write operations performed by {0}", entity),
				45062,
				NrOfInvocations.class, "nr_write_operations", cOps, cWrite);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Read Throughput"),
				I18n._t(I18n.TextType.XTOL, "The throughput of the read operations performed by {0}", entity),
				12290,
				NrOfBytesPerSecond.class, "throughput_read_operations_bytes_per_second", cFlow, cRead);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Write Throughput"),
				I18n._t(I18n.TextType.XTOL, "The throughput of the write operations performed by {0}", entity),
				12290,
				NrOfBytesPerSecond.class, "throughput_write_operations_bytes_per_second", cFlow, cWrite);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Avg Read Bytes"),
				I18n._t(I18n.TextType.XTOL, "The average number of bytes read by {0}", entity),
				12290,
				NrOfBytes.class, "read_bytes_average", cAvgBytes, cRead);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Avg Written Bytes"),
				I18n._t(I18n.TextType.XTOL, "The average number of bytes written by {0}", entity),
				12290,
				NrOfBytes.class, "written_bytes_average", cAvgBytes, cWrite);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Avg Read Duration"),
				I18n._t(I18n.TextType.XTOL, "The average time of read operations performed by {0}", entity),
				12290,
				ElapsedTime.class, "reading_operation_average_time_nanoseconds", cAvgDuration, cRead);
		colSpec.appendColumn(
				I18n._t(I18n.TextType.XCOL, "Avg Write Duration"),
				I18n._t(I18n.TextType.XTOL, "The average time of write operations performed by {0}", entity),
				12290,
				ElapsedTime.class, "writing_operation_average_time_nanoseconds", cAvgDuration, cWrite);
		return colSpec;
	}

	/**
	 * Returns a {@link Column} of a {@link IOOperations}
	 * 
	 * @param column
	 *            column holder to take the column from.
	 * @param columnIndex
	 *            index of the column.
	 * @return The column, or null for an unknown index.
	 */
	public static Column getColumn(final IOOperationsColumn column, final int columnIndex) {
		// The cases follow the append order of getFileStatisticSpec and getIOStatisticBaseSpec and
		// the halved positions of the self/total layout. The dispatchers below reach this switch
		// for plain statistics, for self/total statistics and for the middle block of the detailed
		// self/total layout.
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
		default:
			// With assertions enabled, an index outside 0 to 13 throws AssertionError here. The
			// null result is returned only when assertions are disabled.
			assert false;
			return null;
		}
	}

	/**
	 * Returns the value of a {@link IOOperations} for a given column.
	 * 
	 * @param value
	 *            value of getting information from.
	 * @param column
	 *            Column ID. This is the same as the column of
	 *            {@link #getColumn(IOOperationsColumn, int)}.
	 * @param total  {@link IOOperations} of the total
	 * @return The entry of the column.
	 */
	private static Quantity getEntry(final IOOperations value, final int column, final IOOperations total, final IOProvider provider) {
		// Cases 0 to 7 pass create both the row's figure and the same figure of total. Cases 8 to
		// 13 derive one number from value alone and pass no total.
		switch (column) {
		case 0:
			return NrOfOpenedFiles.PROTOTYPE.create(value.getOpenCount(), total.getOpenCount());
		case 1:
			return NrOfClosedFiles.PROTOTYPE.create(value.getCloseCount(), total.getCloseCount());
		case 2:
			return NrOfBytes.PROTOTYPE.create(value.getReadBytes(), total.getReadBytes());
		case 3:
			return NrOfBytes.PROTOTYPE.create(value.getWrittenBytes(), total.getWrittenBytes());
		case 4:
			return ElapsedTime.PROTOTYPE.create(value.getReadTime(), total.getReadTime());
		case 5:
			return ElapsedTime.PROTOTYPE.create(value.getWriteTime(), total.getWriteTime());
		case 6:
			return NrOfInvocations.PROTOTYPE.create(value.getReadOperations(), total.getReadOperations());
		case 7:
			return NrOfInvocations.PROTOTYPE.create(value.getWriteOperations(), total.getWriteOperations());
		case 8:
			// Bytes per second from bytes over nanoseconds. For 4,096 bytes read in 2,000,000 ns
			// the result is 4,096 × 1e9 / 2e6 = 2,048,000. Multiplying by the double 1e9 keeps the
			// product out of long arithmetic before the cast drops any fraction. A zero read time
			// yields 0 instead of a division by zero.
			return NrOfBytesPerSecond.PROTOTYPE
					.create(value.getReadTime() == INVALID ? INVALID : (long) (value.getReadBytes() * 1000000000.0 / value.getReadTime()));
		case 9:
			// Same formula for writes, guarded by the write time.
			return NrOfBytesPerSecond.PROTOTYPE
					.create(value.getWriteTime() == INVALID ? INVALID : (long) (value.getWrittenBytes() * 1000000000.0 / value.getWriteTime()));
		case 10:
			// Average bytes per read: 12,000 bytes over 3 reads gives 4,000. With no reads the
			// entry is 0.
			return NrOfBytes.PROTOTYPE
					.create(value.getReadOperations() == INVALID ? INVALID : value.getReadBytes() / value.getReadOperations());
		case 11:
			return  NrOfBytes.PROTOTYPE
					.create(value.getWriteOperations() == INVALID ? INVALID : value.getWrittenBytes() / value.getWriteOperations());
		case 12:
			// Average read duration in nanoseconds: 9,000,000 ns over 3 reads gives 3,000,000. The
			// guard tests the operation count, not the time.
			return  ElapsedTime.PROTOTYPE
					.create(value.getReadOperations() == INVALID ? INVALID : value.getReadTime() / value.getReadOperations());
		case 13:
			return ElapsedTime.PROTOTYPE
					.create(value.getWriteOperations() == INVALID ? INVALID : value.getWriteTime() / value.getWriteOperations());
		default:
			// Reached only for an index outside 0 to 13: AssertionError with assertions enabled,
			// null otherwise.
			assert false;
			return null;
		}
	}

	/**
	 * Returns a {@link Column} of a {@link IOOperationsAndDetails}
	 * 
	 * @param column
	 *            column holder to take the column from.
	 * @param columnIndex
	 *            index of the column.
	 * @return The column, or null for an unknown index.
	 */
	private static Column getColumn(final IOOperationsAndDetailsColumn column, final int columnIndex) {
		// Index layout of IOOperationsAndDetails: 0 is the descriptor, 1 to 12 are the
		// IOOperations measures shifted down by one (the open and close counts are absent), and 13
		// to 18 are the timestamp and thread columns, in the order of
		// getDetailedFileStatisticSpec.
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
			// The detail block starts at 13 here, while getColumn(IODetailsColumn, int) numbers
			// the same columns 1 to 6.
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
		default:
			// Any index outside 0 to 18 ends here and throws AssertionError when assertions are
			// enabled.
			assert false;
			return null;
		}
	}

	/**
	 * Returns the value of a {@link IOOperationsAndDetails} for a given column.
	 * 
	 * @param value
	 *            value of getting information from.
	 * @param column
	 *            Column ID. This is the same as the column of
	 *            {@link #getColumn(IOOperationsAndDetailsColumn, int)}.
	 * @param total  {@link IOOperationsAndDetails} of the total
	 * @return The entry of the column.
	 */
	private static ProviderEntry getEntryDetailed(final IOOperationsAndDetails value, final int column, final IOOperationsAndDetails total, final IOProvider provider) {
		// Cases 1 to 12 repeat the formulas of getEntry(IOOperations, ...) cases 2 to 13 with the
		// index lowered by one. Cases 13 to 18 repeat getEntry(IODetails, int) cases 1 to 6. A
		// change to one formula has to be made in both places.
		switch (column) {
		case 0:
			// The descriptor entry is made straight from the row, and total plays no part.
			return new FileDescriptor(value.getFd());
		case 1:
			return NrOfBytes.PROTOTYPE.create(value.getReadBytes(), total.getReadBytes());
		case 2:
			return NrOfBytes.PROTOTYPE.create(value.getWrittenBytes(), total.getWrittenBytes());
		case 3:
			return ElapsedTime.PROTOTYPE.create(value.getReadTime(), total.getReadTime());
		case 4:
			return ElapsedTime.PROTOTYPE.create(value.getWriteTime(), total.getWriteTime());
		case 5:
			return NrOfInvocations.PROTOTYPE.create(value.getReadOperations(), total.getReadOperations());
		case 6:
			return NrOfInvocations.PROTOTYPE.create(value.getWriteOperations(), total.getWriteOperations());
		case 7:
			// Throughput guarded by the read time, as in getEntry case 8.
			return NrOfBytesPerSecond.PROTOTYPE
					.create(value.getReadTime() == INVALID ? INVALID : (long) (value.getReadBytes() * 1000000000.0 / value.getReadTime()));
		case 8:
			return NrOfBytesPerSecond.PROTOTYPE
					.create(value.getWriteTime() == INVALID ? INVALID : (long) (value.getWrittenBytes() * 1000000000.0 / value.getWriteTime()));
		case 9:
			// Average bytes per read, with zero reads shown as 0, as in getEntry case 10.
			return NrOfBytes.PROTOTYPE
					.create(value.getReadOperations() == INVALID ? INVALID : value.getReadBytes() / value.getReadOperations());
		case 10:
			return NrOfBytes.PROTOTYPE
					.create(value.getWriteOperations() == INVALID ? INVALID : value.getWrittenBytes() / value.getWriteOperations());
		case 11:
			return ElapsedTime.PROTOTYPE
					.create(value.getReadOperations() == INVALID ? INVALID : value.getReadTime() / value.getReadOperations());
		case 12:
			return ElapsedTime.PROTOTYPE
					.create(value.getWriteOperations() == INVALID ? INVALID : value.getWriteTime() / value.getWriteOperations());
		case 13:
			// A zero open timestamp is read as absent, and the Timestamp gets localized
			// placeholder text from I18n instead of a time value.
			final long openTs = value.getOpenTimestamp();
			return openTs != INVALID ? new Timestamp(openTs) : new Timestamp(
					I18n.__("Missing timestamp|File open", "<not available>"));
		case 14:
			// Same test for the close time. Its placeholder reads "<never closed>", so a zero
			// close time is presented as a file still open.
			final long closeTs = value.getCloseTimestamp();
			return closeTs != INVALID ? new Timestamp(closeTs) : new Timestamp(
					I18n.__("Missing timestamp|File close", "<never closed>"));
		case 15:
			// Thread ids are wrapped without a check; only the timestamps are tested against
			// INVALID.
			return new NormalThreadId(value.getOpeningThreadId());
		case 16:
			// NormalThreadName receives both the recorded name and a fallback text; when the
			// fallback appears is decided inside NormalThreadName.
			return new NormalThreadName(value.getOpeningThreadName(),
					I18n.__("Missing thread name|File open", "<not available>"));
		case 17:
			return new NormalThreadId(value.getClosingThreadId());
		// The close-side name gets the "<never closed>" fallback, the same text as the close
		// timestamp.
		case 18:
			return new NormalThreadName(value.getClosingThreadName(),
					I18n.__("Missing thread name|File close", "<never closed>"));
		default:
			// An index outside 0 to 18 throws AssertionError here when assertions are enabled.
			assert false;
			return null;
		}
	}

	/**
	 * Returns a {@link Column} of a {@link IODetails}
	 * 
	 * @param column
	 *            column holder to take the column from.
	 * @param columnIndex
	 *            index of the column.
	 * @return The column, or null for an unknown index.
	 */
	private static Column getColumn(final IODetailsColumn column, final int columnIndex) {
		// IODetails column holder indices: 0 for the descriptor, then the open and close
		// timestamps and the opening and closing thread id and name at 1 to 6. getColumnDetailed
		// reaches index 0 directly, and 1 to 6 by subtracting 24 from positions 25 to 30.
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
		default:
			// Unknown detail index: AssertionError with assertions enabled, null otherwise.
			assert false;
			return null;
		}
	}

	/**
	 * Returns the value of a {@link IODetails} for a given column.
	 * 
	 * @param value
	 *            value of getting information from.
	 * @param column
	 *            Column ID. This is the same as the column of
	 *            {@link #getColumn(IODetailsColumn, int)}.
	 * @return The entry of the column.
	 */
	private static ProviderEntry getEntry(final IODetails value, final int column) {
		// Builds detail entries with the same branches as cases 0 and 13 to 18 of
		// getEntryDetailed(IOOperationsAndDetails, ...). It takes no total, and no case needs one.
		switch (column) {
		case 0:
			return new FileDescriptor(value.getFd());
		case 1:
			// A zero open time shows placeholder text, exactly as in getEntryDetailed case 13.
			final long openTs = value.getOpenTimestamp();
			return openTs != INVALID ? new Timestamp(openTs) : new Timestamp(
					I18n.__("Missing timestamp|File open", "<not available>"));
		case 2:
			final long closeTs = value.getCloseTimestamp();
			return closeTs != INVALID ? new Timestamp(closeTs) : new Timestamp(
					I18n.__("Missing timestamp|File close", "<never closed>"));
		case 3:
			return new NormalThreadId(value.getOpeningThreadId());
		case 4:
			return new NormalThreadName(value.getOpeningThreadName(),
					I18n.__("Missing thread name|File open", "<not available>"));
		case 5:
			return new NormalThreadId(value.getClosingThreadId());
		case 6:
			return new NormalThreadName(value.getClosingThreadName(),
					I18n.__("Missing thread name|File close", "<never closed>"));
		default:
			// An index outside 0 to 6 throws AssertionError when assertions are enabled.
			assert false;
			return null;
		}
	}

	/*
	 * Value store getters for columns and quantities
	 */
	@SuppressWarnings("rawtypes")
	public static Column getColumn(final int col, final SelfAndTotalValueStatistic<?, IOOperations> vStat) {
		// Even positions read the self column and odd ones the total column, each at half the
		// position. For position 7, 7 & 1 is 1 and 7 / 2 = 3, which gives the total written-bytes
		// column. The casts throw ClassCastException if the statistic holds columns of another
		// type.
		return (col & 1) == 0 
			? getColumn((IOOperationsColumn) vStat.getSelfColumn(), col / 2)
			: getColumn((IOOperationsColumn) vStat.getTotalColumn(), col / 2); 
	}

	/**
	 * Entry counterpart of the method above, for the row numbered value. Even positions take the
	 * row's self IOOperations and odd ones its total. Both branches pass vStat.getTotal() with no
	 * argument as the total, so self and total figures are set against the same overall total.
	 */
	@SuppressWarnings("rawtypes")
	public static Quantity getEntry(final int value, final int col, final SelfAndTotalValueStatistic<?, IOOperations> vStat, final IOProvider provider) {
		return (col & 1) == 0 
			? getEntry(vStat.getSelf(value), col / 2, vStat.getTotal(), provider)
			: getEntry(vStat.getTotal(value), col / 2, vStat.getTotal(), provider); 
	}

	/**
	 * Decodes the combined layout of getSelfAndTotalDetailedSpec: position 0 and positions 25 to
	 * 30 belong to the IODetails side, and positions 1 to 24 to the self/total side.
	 */
	@SuppressWarnings("rawtypes")
	public static Column getColumnDetailed(final int col, final SelfTotalAndOtherValueStatistic<?, IOOperations, IODetails> vStat) {
		// Position 0 is the descriptor; passing col here is the same as passing index 0.
		if (col == 0) {
			return getColumn((IODetailsColumn) vStat.getOtherColumn(), col);
		}
		if (col > 24) { // columns after the self/total block are detail columns
			// Example: position 28 becomes IODetails index 4, the opening thread name.
			return getColumn((IODetailsColumn) vStat.getOtherColumn(), col - 24);
		} 
		// Adding 3 lines position 1 up with self/total index 4, the self read-bytes column, so the
		// open and close pairs (indices 0 to 3) are skipped. Position 24 becomes 27, which is odd,
		// giving the total at index 13.
		final int selfTotalCol = col + 3;
		return (selfTotalCol & 1) == 0 
			? getColumn((IOOperationsColumn) vStat.getSelfColumn(), selfTotalCol / 2)
			: getColumn((IOOperationsColumn) vStat.getTotalColumn(), selfTotalCol / 2);
	}

	/**
	 * Entry side of getColumnDetailed, with the same three-way split on the position. The row
	 * numbered value is looked up in the other, self or total store, as the branch requires.
	 */
	@SuppressWarnings("rawtypes")
	public static ProviderEntry getEntryDetailed(final int value, final int col, 
			final SelfTotalAndOtherValueStatistic<?, IOOperations, IODetails> vStat, final IOProvider provider) {
		if (col == 0) {
			// The descriptor comes from the row's IODetails, not from its IOOperations.
			return getEntry(vStat.getOther(value), col);
		}
		if (col > 24) {
			// Positions 25 to 30 become IODetails cases 1 to 6.
			return getEntry(vStat.getOther(value), col - 24);
		}
		// Same +3 shift as getColumnDetailed. The overall vStat.getTotal() again serves as the
		// total for both self and total rows.
		final int selfTotalCol = col + 3;
		return (selfTotalCol & 1) == 0 
			? getEntry(vStat.getSelf(value), selfTotalCol / 2, vStat.getTotal(), provider)
			: getEntry(vStat.getTotal(value), selfTotalCol / 2, vStat.getTotal(), provider);
	}
	
	/**
	 * Plain value statistics use the position as the IOOperations index with no halving, which is
	 * the layout of getFileStatisticSpec and getIOStatisticBaseSpec.
	 */
	@SuppressWarnings("rawtypes")
	public static Column getColumn(final int col, final ValueStatistic<?, IOOperations> vStat) {
		return getColumn((IOOperationsColumn) vStat.getValueColumn(), col);
	}

	@SuppressWarnings("rawtypes")
	public static Quantity getEntry(final int value, final int col, 
			final ValueStatistic<?, IOOperations> vStat, final IOProvider provider) {
		// The statistic's overall value, vStat.getValue() without a row, serves as the total for
		// the row's counts.
		return getEntry(vStat.getValue(value), col, vStat.getValue(), provider);
	}

	/**
	 * The position is used as the IOOperationsAndDetails index unchanged, 0 to 18 as in
	 * getDetailedFileStatisticSpec.
	 */
	@SuppressWarnings("rawtypes")
	public static Column getColumnDetailed(final int col, final ValueStatistic<?, IOOperationsAndDetails> vStat) {
		return getColumn((IOOperationsAndDetailsColumn) vStat.getValueColumn(), col);
	}

	@SuppressWarnings("rawtypes")
	public static ProviderEntry getEntryDetailed(final int value, final int col, 
			final ValueStatistic<?, IOOperationsAndDetails> vStat, final IOProvider provider) {
		// The overall IOOperationsAndDetails value is the total; only cases 1 to 6 of
		// getEntryDetailed read it.
		return getEntryDetailed(vStat.getValue(value), col, vStat.getValue(), provider);
	}

	/**
	 * Tree variant: the node supplies its own self and total IOOperations, chosen by the same
	 * parity rule. totalValue.getTotal() supplies the reference total for every node.
	 */
	@SuppressWarnings("rawtypes")
	public static Quantity getEntry(final SelfAndTotalValueTreeNode<?, IOOperations> node, final int col,
			final ValueTreeBase<?, IOOperations, ?> totalValue, final IOProvider provider) {
		// Position 4 is even and 4 / 2 = 2, so it yields the node's self read bytes alongside the
		// tree's total read bytes.
		return (col & 1) == 0 
			? getEntry(node.getSelf(), col / 2, totalValue.getTotal(), provider)
			: getEntry(node.getTotal(), col / 2, totalValue.getTotal(), provider); 
	}
}
