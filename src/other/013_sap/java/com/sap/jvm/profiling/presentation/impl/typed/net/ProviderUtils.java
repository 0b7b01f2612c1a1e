/*
 * Builds the column layouts for network profiling tables and turns a table column number into the
 * matching snapshot column and display entry. The get...Spec methods append columns to a
 * TypedColumnSpec in a fixed order, and the prepend methods add key columns such as address, port
 * or service in front. The getColumn and getEntry switches number those same columns in the same
 * order, so both sides must change together. Public dispatchers pick self or total by parity, or
 * shift past fixed columns, then call private overloads that build typed entries and derive
 * throughput and averages with zero-divisor guards. An unknown index trips an assertion or, with
 * assertions off, yields null.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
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
 * Common functions for the presentation of specific network entities.
 */
public final class ProviderUtils {
  
  /** 
   * Marks a zero divisor and is also the result used in that case.
   */
  private static final long INVALID = 0;
  
  /** 
   * Returns the spec for the root element
   * 
   * @param rootResourceName the root resource
   * @param entity the name of the entity. This parameter is a string and is not translated.
   * @return the requested spec
   */
  public static TypedColumnSpec getSocketStatisticSpec(ResourceName rootResourceName, String entity) {
    // Each call builds new VisibilitySet objects, so no spec shares sets with another. Within this
    // spec one set goes to several columns: bytes is passed to both Read Bytes and Written Bytes.
    // Most statistic columns also get read or write as a second set, so one column sits in two
    // groupings at once, such as Bytes and Read. The first argument of each set (OpenCount,
    // CloseCount, Bytes and so on) is the id that can reappear in the constructor string further
    // down.
    VisibilitySet openCount = new VisibilitySet("OpenCount", "Group_1",
      I18n._t(I18n.TextType.XCOL, "Open Count"), "tables/col_nr_of.gif", 
      I18n._t(I18n.TextType.XTOL, "Number of open operations"));
    VisibilitySet closeCount = new VisibilitySet("CloseCount", "Group_1",
      I18n._t(I18n.TextType.XCOL, "Close Count"), "tables/col_nr_of.gif", 
      I18n._t(I18n.TextType.XTOL, "Number of close operations"));
    // The bytes, time, ops, flow, avgBytes and avgDuration sets all use Group_2, while openCount
    // and closeCount share Group_1. Each Group_2 set is attached to one read column and one write
    // column. For example, time goes only to Read Time and Write Time.
    VisibilitySet bytes = new VisibilitySet("Bytes", "Group_2",
      I18n._t(I18n.TextType.XCOL, "Bytes"), "tables/col_bytes.gif", 
      I18n._t(I18n.TextType.XTOL, "Number of read or written bytes"));
    VisibilitySet time = new VisibilitySet("Time", "Group_2",
      I18n._t(I18n.TextType.XCOL, "Time"), "tables/col_time.gif", 
      I18n._t(I18n.TextType.XTOL, "Duration of read or write operations"));
    VisibilitySet ops = new VisibilitySet("Operations", "Group_2",
      I18n._t(I18n.TextType.XCOL, "Operations"), "tables/column.gif", 
      I18n._t(I18n.TextType.XTOL, "Number of read or write operations"));
    VisibilitySet flow = new VisibilitySet("Throughput", "Group_2",
        I18n._t(I18n.TextType.XCOL, "Throughput"), "tables/column.gif", 
        I18n._t(I18n.TextType.XTOL, "Throughput of read or write operations"));
    VisibilitySet avgBytes = new VisibilitySet("AverageBytes", "Group_2",
      I18n._t(I18n.TextType.XCOL, "Average Bytes"), "tables/col_bytes.gif", 
      I18n._t(I18n.TextType.XTOL, "Average number of read or written bytes"));
    VisibilitySet avgDuration = new VisibilitySet("AverageDuration", "Group_2",
      I18n._t(I18n.TextType.XCOL, "Average Duration"), "tables/col_time.gif", 
      I18n._t(I18n.TextType.XTOL, "Average duration of read or write operations"));
    // Read and write form their own pair in Group_3. They are passed as the last set of every
    // read-side or write-side statistic column, from Read Bytes through Avg Write Duration.
    // Opened, Closed and the latency columns carry neither of them.
    VisibilitySet read = new VisibilitySet("Read", "Group_3",
      I18n._t(I18n.TextType.XCOL, "Read"), "tables/col_read_bytes.gif", 
      I18n._t(I18n.TextType.XTOL, "Columns linked to reading operations"));
    VisibilitySet write = new VisibilitySet("Write", "Group_3",
      I18n._t(I18n.TextType.XCOL, "Write"), "tables/col_write_bytes.gif", 
      I18n._t(I18n.TextType.XTOL,"Columns linked to writing operations"));
    // The three latency sets share Group_4 and are attached only to the fifteen latency columns at
    // the end, five each. Unlike the camel-case ids above, the ids of rwLatency and wrLatency are
    // the display texts themselves, with a slash and a space. None of the three latency ids
    // appears in the constructor string below.
    VisibilitySet latency = new VisibilitySet("Latency", "Group_4",
        I18n._t(I18n.TextType.XCOL, "Latency"), "tables/col_time.gif",  I18n._t(I18n.TextType.XTOL, 
        "Columns linked to latencies that are relevant for the connection side\nOn the server side, this is the latency between read and write operations\n"
        + "On the client side, this is the latency between write and read operations"));
     VisibilitySet rwLatency = new VisibilitySet("Read/Write Latency", "Group_4",
        I18n._t(I18n.TextType.XCOL, "Read/Write Latency"), "tables/col_time.gif", 
        I18n._t(I18n.TextType.XTOL, "Columns linked to latencies between read and write operations"));
     VisibilitySet wrLatency = new VisibilitySet("Write/Read Latency", "Group_4",
         I18n._t(I18n.TextType.XCOL, "Write/Read Latency"), "tables/col_time.gif", 
         I18n._t(I18n.TextType.XTOL, "Columns linked to latencies between write and read operations"));
    // The constructor string joins five ids from the sets above with '|': Read, Write, OpenCount,
    // Bytes and Time. CloseCount, Operations, Throughput, AverageBytes, AverageDuration and the
    // latency ids are not in it. Renaming one of the listed sets therefore means editing this
    // string as well, or the two stop matching.
    TypedColumnSpec spec = new TypedColumnSpec("Read|Write|OpenCount|Bytes|Time");
    // Append order fixes each column's index. Opened is 0 and Closed 1, then read and write pairs
    // follow up to Avg Write Duration at 13, then the latency block runs from Min Latency at 14 to
    // Avg W/R Latency at 28. That is exactly the numbering of
    // getColumn(NetworkOperationsAndLatenciesColumn, int) and getEntryWithLatencies, so inserting
    // or moving a column here shifts every later index out of step with both switches. The flag
    // 45318 is 45062 | 256. The 256 bit is the one getSelfAndTotalSpec sets on one of its two
    // read-bytes columns, depending on sortBySelf.
    spec.appendColumn(
      I18n._t(I18n.TextType.XCOL, "Opened"),
      I18n._t(I18n.TextType.XTOL, "The number of times {0} was opened", entity),
      45318,
      NrOfOpenedSockets.class, "nr_opened_sockets", openCount);
  // Closed and the totals after it use 45062, which is 0xB006. That equals 2 | 0x3000 | 4 |
  // 0x8000, the value getSelfAndTotalSpec computes for a count column when SumBehavior asks for
  // summing. These plain columns therefore carry the same bits as a summed self or total column.
  spec.appendColumn(
      I18n._t(I18n.TextType.XCOL, "Closed"),
      I18n._t(I18n.TextType.XTOL, "The number of times {0} was closed", entity),
      45062,
      NrOfClosedSockets.class, "nr_closed_sockets", closeCount);
    // Read Bytes is index 2 in the operations numbering shared by
    // getColumn(NetworkOperationsColumn, int) and the latency variant. getEntryWithLatencies fills
    // it with the row's read bytes and the root's read bytes.
    spec.appendColumn(
      I18n._t(I18n.TextType.XCOL, "Read Bytes"),
      I18n._t(I18n.TextType.XTOL, "The total number of bytes read from {0}", entity),
      45062,
      NrOfBytes.class, "read_bytes", bytes, read);
    // Written Bytes sits at index 3, directly after Read Bytes. The read column of each pair comes
    // first, and the index arithmetic in every switch relies on that order.
    spec.appendColumn(
      I18n._t(I18n.TextType.XCOL, "Written Bytes"),
      I18n._t(I18n.TextType.XTOL, "The total number of bytes written to {0}", entity), 
      45062,
      NrOfBytes.class, "written_bytes", bytes, write);
    // Read Time and Write Time are indices 4 and 5 and go to ElapsedTime without scaling. The
    // throughput and per-operation averages later on divide by these same raw times.
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Read Time"),
        I18n._t(I18n.TextType.XTOL, "The total time spent in reading from {0}", entity),
        45062,
        ElapsedTime.class, "elapsed_time_reading_nanoseconds", time, read);
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Write Time"),
        I18n._t(I18n.TextType.XTOL, "The total time spent in writing bytes to {0}", entity), 
        45062,
        ElapsedTime.class, "elapsed_time_writing_nanoseconds", time, write);
    // Read and write operation counts are indices 6 and 7. They are the divisors of the
    // per-operation averages at 10 to 13, which fall back to 0 when the count is zero.
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Read Operations"),
        I18n._t(I18n.TextType.XTOL, "The total number of read operations to {0}", entity), 
        45062,
        NrOfInvocations.class, "nr_read_operations", ops, read);
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Write Operations"),
        I18n._t(I18n.TextType.XTOL, "The total number of write operations to {0}", entity),
        45062,
        NrOfInvocations.class, "nr_write_operations", ops, write);
    // From here the derived columns switch to 12290, which is 0x3002. That is 45062 without the
    // 0x8000 bit and without the 4 bit that getSelfAndTotalSpec sets only when SumBehavior says to
    // sum. In every spec of this class, throughput, averages, minima and maxima carry 12290.
    // Accumulated latency sums and roundtrip counts carry bit 4, as 12294 (0x3006), 45062 or 262.
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Read Throughput"),
        I18n._t(I18n.TextType.XTOL, "The throughput of the read operations to {0}", entity),
        12290,
        NrOfBytesPerSecond.class, "throughput_read_operations_bytes_per_second", flow, read);
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Write Throughput"),
        I18n._t(I18n.TextType.XTOL, "The throughput of the write operations to {0}", entity),
        12290,
        NrOfBytesPerSecond.class, "throughput_write_operations_bytes_per_second", flow, write);
    // Avg Read Bytes is index 10. getEntryWithLatencies computes it as read bytes divided by read
    // operations in long division, so the value shown is truncated: 1000 bytes over 3 reads shows
    // 333.
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Avg Read Bytes"),
        I18n._t(I18n.TextType.XTOL, "The average number of bytes read from {0}", entity),
        12290,
        NrOfBytes.class, "read_bytes_average", avgBytes, read);
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Avg Written Bytes"),
        I18n._t(I18n.TextType.XTOL, "The average number of bytes written to {0}", entity),
        12290,
        NrOfBytes.class, "written_bytes_average", avgBytes, write);
    // Avg Read Duration and Avg Write Duration are indices 12 and 13, the last of the operations
    // block. They are the read or write time divided by the operation count, truncated the same
    // way as the byte averages.
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Avg Read Duration"),
        I18n._t(I18n.TextType.XTOL, "The average time of read operations to {0}", entity),
        12290,
        ElapsedTime.class, "reading_operation_average_time_nanoseconds", avgDuration, read);
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Avg Write Duration"),
        I18n._t(I18n.TextType.XTOL, "The average time of write operations to {0}", entity), 
        12290,
        ElapsedTime.class, "writing_operation_average_time_nanoseconds", avgDuration, write);
    // Each latency kind gets five columns in the order min, max, accumulated sum, roundtrip count
    // and average, repeated for the read/write and write/read kinds. The average is not a stored
    // figure: getEntryWithLatencies derives it from the sum and count of the same kind. Each
    // kind's count uses its own entry type: NrOfRoundtrips, NrOfReadWriteRoundtrips or
    // NrOfWriteReadRoundtrips.
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Min Latency"),
        I18n._t(I18n.TextType.XTOL, "The minimum latency between operations to {0} relevant for the connection side.\n"
            + "On the server side, this is the latency between read and write operations.\n"
            + "On the client side, this is the latency between write and read operations.", entity),
            12290,
            ElapsedTime.class, "min_default_latency", latency);
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Max Latency"),
        I18n._t(I18n.TextType.XTOL, "The maximum latency between operations to {0} relevant for the connection side.\n"
            + "On the server side, this is the latency between read and write operations.\n"
            + "On the client side, this is the latency between write and read operations.", entity), 
            12290,
        ElapsedTime.class, "max_default_latency", latency);
    // The accumulated latency uses 12294 rather than the 12290 of its neighbours. That sets the 4
    // bit, which getSelfAndTotalSpec adds only for columns that SumBehavior marks for summing. The
    // read/write and write/read sums below do the same.
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Latency"),
        I18n._t(I18n.TextType.XTOL, "The accumulated latency between operations to {0} relevant for the connection side.\n"
            + "On the server side, this is the latency between read and write operations.\n"
            + "On the client side, this is the latency between write and read operations.", entity), 
        12294,
        ElapsedTime.class, "default_latency_sum", latency);
    // The default roundtrip count uses 45062, like the operation counts above, while the
    // read/write and write/read counts further down use 12294. The two values differ only in the
    // 0x8000 bit.
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Roundtrips"), I18n._t(
            I18n.TextType.XTOL,
            "The number of roundtrips between operations to {0} relevant for the connection side.\n"
                + "On the server side, this is the number of roundtrips between read and write operations.\n"
                + "On the client side, this is the number of roundtrips between write and read operations.",
            entity), 45062,
            NrOfRoundtrips.class, "default_latency_count", latency);
    // Avg Latency is index 18. Its entry passes no root total, only the computed quotient of sum
    // times one million over count.
    spec.appendColumn(I18n._t(I18n.TextType.XCOL, "Avg Latency"), I18n
        ._t(I18n.TextType.XTOL,
              "The average latency between operations to {0} relevant for the connection side.\n"
                  + "On the server side, this is the latency between read and write operations.\n"
                  + "On the client side, this is the latency between write and read operations.", entity), 
                12290,
        ElapsedTime.class, "avg_default_latency", latency);
    // The read/write block runs from index 19 to 23. Its min, max, sum and average entries are
    // ElapsedTime values scaled by one million in getEntryWithLatencies, unlike Read Time and
    // Write Time, which reach ElapsedTime unscaled.
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Min R/W Latency"),
        I18n._t(I18n.TextType.XTOL, "The minimum latency between read and write operations to {0}", entity),
        12290,
        ElapsedTime.class, "min_read_write_latency", rwLatency);
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Max R/W Latency"),
        I18n._t(I18n.TextType.XTOL, "The maximum latency between read and write operations to {0}", entity), 
        12290,
        ElapsedTime.class, "max_read_write_latency", rwLatency);
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Read/Write Latency"),
        I18n._t(I18n.TextType.XTOL, "The accumulated latency between read and write operations to {0}", entity), 
        12294,
        ElapsedTime.class, "read_write_latency_sum", rwLatency);
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Read/Write Roundtrips"),
        I18n._t(I18n.TextType.XTOL, "The number of roundtrips between read and write operations to {0}", entity), 
        12294,
        NrOfReadWriteRoundtrips.class, "read_write_latency_count", rwLatency);
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Avg R/W Latency"),
        I18n._t(I18n.TextType.XTOL, "The average latency between read and write operations to {0}", entity),
        12290,
        ElapsedTime.class, "avg_read_write_latency", rwLatency);
    // The write/read block runs from index 24 to 28, the highest index getEntryWithLatencies
    // accepts. A column appended after it would have no matching case and would hit the assertion.
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Min W/R Latency"),
        I18n._t(I18n.TextType.XTOL, "The minimum latency between write and read operations to {0}", entity), 
        12290,
        ElapsedTime.class, "min_write_read_latency", wrLatency);
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Max W/R Latency"),
        I18n._t(I18n.TextType.XTOL, "The maximum latency between write and read operations to {0}", entity), 
        12290,
        ElapsedTime.class, "max_write_read_latency", wrLatency);
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Write/Read Latency"),
        I18n._t(I18n.TextType.XTOL, "The accumulated latency between write and read operations to {0}", entity), 
        12294,
        ElapsedTime.class, "write_read_latency_sum", wrLatency);
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Write/Read Roundtrips"),
        I18n._t(I18n.TextType.XTOL, "The number of roundtrips between write and read operations to {0}", entity),
        12294,
        NrOfWriteReadRoundtrips.class, "write_read_latency_count", wrLatency);
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Avg W/R Latency"),
        I18n._t(I18n.TextType.XTOL, "The average latency between write and read operations to {0}", entity), 
        12290,
        ElapsedTime.class, "avg_write_read_latency", wrLatency);
    return spec;
 }

  /** 
   * Returns the spec for the root element
   * 
   * @param rootResourceName the root resource
   * @return the requested spec
   */
  public static TypedColumnSpec getDetailedSocketStatisticSpec(ResourceName rootResourceName) {
    // This layout has no open or close count columns. It starts with a file descriptor column
    // whose label comes from I18n.__t with an explanatory context string, and it adds timestamp
    // and thread sets for per-socket details. Group numbers differ from getSocketStatisticSpec:
    // read and write sit in Group_5 and the latency sets in Group_6.
    VisibilitySet fd = new VisibilitySet("FD", "Group_1",
            I18n.__t(I18n.TextType.XCOL, "short for file descriptor", "FD"), "tables/column.gif", 
            I18n._t(I18n.TextType.XTOL, "File Descriptor"));
    VisibilitySet bytes = new VisibilitySet("Bytes", "Group_2",
          I18n._t(I18n.TextType.XCOL, "Bytes"), "tables/col_bytes.gif", 
          I18n._t(I18n.TextType.XTOL, "Number of read or written bytes"));
    VisibilitySet time = new VisibilitySet("Time", "Group_2",
          I18n._t(I18n.TextType.XCOL, "Time"), "tables/col_time.gif", 
          I18n._t(I18n.TextType.XTOL, "Duration of read or write operations"));
    VisibilitySet ops = new VisibilitySet("Operations", "Group_2",
          I18n._t(I18n.TextType.XCOL, "Operations"), "tables/column.gif", 
          I18n._t(I18n.TextType.XTOL, "Number of read or write operations"));
    VisibilitySet flow = new VisibilitySet("Throughput", "Group_2",
          I18n._t(I18n.TextType.XCOL, "Throughput"), "tables/column.gif", 
          I18n._t(I18n.TextType.XTOL, "Throughput of read or write operations"));
   VisibilitySet avgBytes = new VisibilitySet("AverageBytes", "Group_2",
          I18n._t(I18n.TextType.XCOL, "Average Bytes"), "tables/col_bytes.gif", 
          I18n._t(I18n.TextType.XTOL, "Average number of read or written bytes"));
   VisibilitySet avgDuration = new VisibilitySet("AverageDuration", "Group_2",
          I18n._t(I18n.TextType.XCOL, "Average Duration"), "tables/col_time.gif", 
          I18n._t(I18n.TextType.XTOL, "Average duration of read or write operations"));
   // The two timestamp sets share Group_3 and each holds one column. The two thread sets share
   // Group_4, and each covers an id column and a name column.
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
    VisibilitySet read = new VisibilitySet("Read", "Group_5",
            I18n._t(I18n.TextType.XCOL, "Read"), "tables/col_read_bytes.gif", 
            I18n._t(I18n.TextType.XTOL, "Columns linked to reading operations"));
    VisibilitySet write = new VisibilitySet("Write", "Group_5",
            I18n._t(I18n.TextType.XCOL, "Write"), "tables/col_write_bytes.gif", 
            I18n._t(I18n.TextType.XTOL, "Columns linked to writing operations"));
    VisibilitySet latency = new VisibilitySet("Latency", "Group_6",
            I18n._t(I18n.TextType.XCOL, "Latency"), "tables/col_time.gif",  I18n._t(I18n.TextType.XTOL, 
            "Columns linked to latencies that are relevant for the connection side\nOn the server side, this is the latency between read and write operations\n"
                + "On the client side, this is the latency between write and read operations"));
        VisibilitySet rwLatency = new VisibilitySet("Read/Write Latency", "Group_6",
            I18n._t(I18n.TextType.XCOL, "Read/Write Latency"), "tables/col_time.gif", 
            I18n._t(I18n.TextType.XTOL, "Columns linked to latencies between read and write operations"));
        VisibilitySet wrLatency = new VisibilitySet("Write/Read Latency", "Group_6",
            I18n._t(I18n.TextType.XCOL, "Write/Read Latency"), "tables/col_time.gif", 
            I18n._t(I18n.TextType.XTOL, "Columns linked to latencies between write and read operations"));
    // The constructor string names Read, Write, Bytes, Time and OpeningThread. OpenCount is left
    // out because this spec has no open-count column, and OpeningThread matches the id given to
    // the openThread set.
    TypedColumnSpec spec = new TypedColumnSpec("Read|Write|Bytes|Time|OpeningThread");
    // Column order follows the 0 to 33 numbering of getColumn(NetworkOperationsAndDetailsColumn,
    // int) and getEntryDetailed. FD is 0, the read and write statistics run from 1 to 12, the
    // timestamps and thread columns from 13 to 18, and the fifteen latency columns from 19 to 33.
    // Any insertion here must be mirrored in both switches. The FD flag 8194 is 0x2002, the same
    // value getSelfAndTotalDetailedSpec uses for its FD column.
    spec.appendColumn(
          I18n.__t(I18n.TextType.XCOL, "short for file descriptor", "FD"),
          I18n._t(I18n.TextType.XTOL, "The file descriptor"),
          8194,
          FileDescriptor.class, "file_descriptor", fd);
      // Read Bytes carries 45318, the same 45062 | 256 value that Opened carries in
      // getSocketStatisticSpec. Because there is no open count here, it is the first statistic
      // column, at index 1 rather than 2.
      spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Read Bytes"),
        I18n._t(I18n.TextType.XTOL, "The total number of bytes read from this socket"),
        45318,
        NrOfBytes.class, "read_bytes", bytes, read);
      spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Written Bytes"),
        I18n._t(I18n.TextType.XTOL, "The total number of bytes written to this socket"), 
        45062,
        NrOfBytes.class, "written_bytes", bytes, write);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Read Time"),
          I18n._t(I18n.TextType.XTOL, "The total time spent in reading from this socket"),
          45062,
          ElapsedTime.class, "elapsed_time_reading_nanoseconds", time, read);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Write Time"),
          I18n._t(I18n.TextType.XTOL, "The total time spent in writing bytes to this socket"), 
          45062,
          ElapsedTime.class, "elapsed_time_writing_nanoseconds", time, write);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Read Operations"),
          I18n._t(I18n.TextType.XTOL, "The total number of read operations to this socket"), 
          45062,
          NrOfInvocations.class, "nr_read_operations", ops, read);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Write Operations"),
          I18n._t(I18n.TextType.XTOL, "The total number of write operations to this socket"),
          45062,
          NrOfInvocations.class, "nr_write_operations", ops, write);
      // Throughput columns are indices 7 and 8 here, one lower than in the operations numbering.
      // getEntryDetailed divides bytes times one billion by the raw time and guards a zero time
      // with INVALID.
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Read Throughput"),
          I18n._t(I18n.TextType.XTOL, "The throughput of the read operations to this socket"),
          12290,
          NrOfBytesPerSecond.class, "throughput_read_operations_bytes_per_second", flow, read);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Write Throughput"),
          I18n._t(I18n.TextType.XTOL, "The throughput of the write operations to this socket"),
          12290,
          NrOfBytesPerSecond.class, "throughput_write_operations_bytes_per_second", flow, write);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Avg Read Bytes"),
          I18n._t(I18n.TextType.XTOL, "The average number of bytes read from this socket"),
          12290,
          NrOfBytes.class, "read_bytes_average", avgBytes, read);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Avg Written Bytes"),
          I18n._t(I18n.TextType.XTOL, "The average number of bytes written to this socket"),
          12290,
          NrOfBytes.class, "written_bytes_average", avgBytes, write);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Avg Read Duration"),
          I18n._t(I18n.TextType.XTOL, "The average time of read operations to this socket"),
          12290,
          ElapsedTime.class, "reading_operation_average_time_nanoseconds", avgDuration, read);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Avg Write Duration"),
          I18n._t(I18n.TextType.XTOL, "The average time of write operations to this socket"), 
          12290,
          ElapsedTime.class, "writing_operation_average_time_nanoseconds", avgDuration, write);
      // The timestamp keys describe milliseconds since the 1970 epoch in UTC. getEntryDetailed
      // passes the raw long to Timestamp and uses a text placeholder instead when the stored value
      // is 0; for this close column that text is '<never closed>'.
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Opened At"),
          I18n._t(I18n.TextType.XTOL, "Timestamp when the socket was opened"), 
          12290,
          Timestamp.class, "timestamp_socket_opened_milliseconds_since_midnight_1970-01-01_UTC", openTs);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Closed At"),
          I18n._t(I18n.TextType.XTOL, "Timestamp when the socket was closed"), 
          12290,
          Timestamp.class, "timestamp_socket_closed_milliseconds_since_midnight_1970-01-01_UTC", closeTs);
      // The opening thread id and name both take the openThread set, and the closing pair takes
      // closeThread, so each thread set groups two columns. In this spec their flag is 12290, the
      // same value used for the averages.
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Opening Thread ID"),
          I18n._t(I18n.TextType.XTOL, "The id of the thread which opened the socket."),          
          12290,
          NormalThreadId.class, "opening_thread_id", openThread);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Opening Thread Name"),
          I18n._t(I18n.TextType.XTOL, "One name of the thread which opened the socket."),
          12290,
          NormalThreadName.class, "opening_thread_name", openThread);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Closing Thread ID"),
          I18n._t(I18n.TextType.XTOL, "The id of the thread which closed the socket."),
          12290,
          NormalThreadId.class, "closing_thread_id", closeThread);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Closing Thread Name"),
          I18n._t(I18n.TextType.XTOL, "One name of the thread which closed the socket."),
          12290,
          NormalThreadName.class, "closing_thread_name", closeThread);
    // The latency block repeats getSocketLatencyStatisticSpec's wording with the fixed phrase 'the
    // socket' in place of {0}, because this method takes no entity. Its indices 19 to 33 feed
    // getEntryDetailed, which scales the stored latencies by one million.
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Min Latency"),
        I18n._t(I18n.TextType.XTOL, "The minimum latency between operations to the socket relevant for the connection side.\n"
            + "On the server side, this is the latency between read and write operations.\n"
            + "On the client side, this is the latency between write and read operations."),
            12290,
            ElapsedTime.class, "min_default_latency", latency);
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Max Latency"),
        I18n._t(I18n.TextType.XTOL, "The maximum latency between operations to the socket relevant for the connection side.\n"
            + "On the server side, this is the latency between read and write operations.\n"
            + "On the client side, this is the latency between write and read operations."),
            12290,
        ElapsedTime.class, "max_default_latency", latency);
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Latency"),
        I18n._t(I18n.TextType.XTOL, "The accumulated latency between operations to the socket relevant for the connection side.\n"
            + "On the server side, this is the latency between read and write operations.\n"
            + "On the client side, this is the latency between write and read operations."),
            12294,
        ElapsedTime.class, "default_latency_sum", latency);
    // As in getSocketStatisticSpec, the default roundtrip count takes 45062 while the read/write
    // and write/read counts take 12294.
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Roundtrips"),
        I18n._t(I18n.TextType.XTOL, "The number of roundtrips between operations to the socket relevant for the connection side.\n"
            + "On the server side, this is the number of roundtrips between read and write operations.\n"
            + "On the client side, this is the number of roundtrips between write and read operations."),
            45062,
            NrOfRoundtrips.class, "default_latency_count", latency);
     spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Avg Latency"),        
        I18n._t(I18n.TextType.XTOL, "The average latency between operations to the socket relevant for the connection side.\n"
            + "On the server side, this is the latency between read and write operations.\n"
            + "On the client side, this is the latency between write and read operations."),
            12290,
        ElapsedTime.class, "avg_default_latency", latency);
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Min R/W Latency"),
        I18n._t(I18n.TextType.XTOL, "The minimum latency between read and write operations to this socket"),
        12290,
        ElapsedTime.class, "min_read_write_latency", rwLatency);
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Max R/W Latency"),
        I18n._t(I18n.TextType.XTOL, "The maximum latency between read and write operations to this socket"), 
        12290,
        ElapsedTime.class, "max_read_write_latency", rwLatency);
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Read/Write Latency"),
        I18n._t(I18n.TextType.XTOL, "The accumulated latency between read and write operations to this socket"), 
        12294,
        ElapsedTime.class, "read_write_latency_sum", rwLatency);
    // Read/Write Roundtrips is index 27 and Write/Read Roundtrips index 32 in getEntryDetailed.
    // They are the divisors of the averages at 28 and 33.
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Read/Write Roundtrips"),
        I18n._t(I18n.TextType.XTOL, "The number of roundtrips between read and write operations to this socket"), 
        12294,
        NrOfReadWriteRoundtrips.class, "read_write_latency_count", rwLatency);
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Avg R/W Latency"),
        I18n._t(I18n.TextType.XTOL, "The average latency between read and write operations to this socket"),
        12290,
        ElapsedTime.class, "avg_read_write_latency", rwLatency);
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Min W/R Latency"),
        I18n._t(I18n.TextType.XTOL, "The minimum latency between write and read operations to this socket"), 
        12290,
        ElapsedTime.class, "min_write_read_latency", wrLatency);
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Max W/R Latency"),
        I18n._t(I18n.TextType.XTOL, "The maximum latency between write and read operations to this socket"), 
        12290,
        ElapsedTime.class, "max_write_read_latency", wrLatency);
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Write/Read Latency"),
        I18n._t(I18n.TextType.XTOL, "The accumulated latency between write and read operations to this socket"), 
        12294,
        ElapsedTime.class, "write_read_latency_sum", wrLatency);
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Write/Read Roundtrips"),
        I18n._t(I18n.TextType.XTOL, "The number of roundtrips between write and read operations to this socket"), 
        12294,
        NrOfWriteReadRoundtrips.class, "write_read_latency_count", wrLatency);    
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Avg W/R Latency"),
        I18n._t(I18n.TextType.XTOL, "The average latency between write and read operations to this socket"), 
        12290,
        ElapsedTime.class, "avg_write_read_latency", wrLatency);

    return spec;
  }
  
  /** 
   * Returns the spec for the root element
   * 
   * @param rootResourceName the root resource
   * @param sortBySelf if true the self read bytes are the sort criterion, otherwise the total read bytes
   * @param sumBehavior the behavior used for calculating the sum of self / total values
   * @param entity the name of the entity. This parameter is a string and is not translated.
   * @return the requested spec
   */
  public static TypedColumnSpec getSelfAndTotalSpec(ResourceName rootResourceName,
    boolean sortBySelf, SumBehavior sumBehavior, String entity) {
    // sumSelf and sumTotal start from 0x3000 and add bit 4 only when SumBehavior says so. With
    // sumSelf() true, sumSelf is 0x3004 = 12292, and a self count column gets 2 | 12292 | 0x8000 =
    // 45062, the literal used for counts in getSocketStatisticSpec. With it false, sumSelf is
    // 12288 and the same column gets 45058. The two values are computed independently, so self
    // columns can be summed while total columns are not, or the other way round.
    int sumSelf = 0x3000 |
      (sumBehavior.sumSelf() ? 4 : 0);
    int sumTotal = 0x3000 |
      (sumBehavior.sumTotal() ? 4 : 0);
    VisibilitySet openCount = new VisibilitySet("OpenCount", "Group_1",
          I18n._t(I18n.TextType.XCOL, "Open Count"), "tables/col_nr_of.gif", 
          I18n._t(I18n.TextType.XTOL, "Number of open operations"));
    VisibilitySet closeCount = new VisibilitySet("CloseCount", "Group_1",
          I18n._t(I18n.TextType.XCOL, "Close Count"), "tables/col_nr_of.gif", 
          I18n._t(I18n.TextType.XTOL, "Number of close operations"));
    VisibilitySet bytes = new VisibilitySet("Bytes", "Group_2",
          I18n._t(I18n.TextType.XCOL, "Bytes"), "tables/col_bytes.gif", 
          I18n._t(I18n.TextType.XTOL, "Number of read or written bytes"));
    VisibilitySet time = new VisibilitySet("Time", "Group_2",
          I18n._t(I18n.TextType.XCOL, "Time"), "tables/col_time.gif", 
          I18n._t(I18n.TextType.XTOL, "Duration of read or write operations"));
    VisibilitySet ops = new VisibilitySet("Operations", "Group_2",
         I18n._t(I18n.TextType.XCOL, "Operations"), "tables/column.gif", 
         I18n._t(I18n.TextType.XTOL, "Number of read or write operations"));
    VisibilitySet flow = new VisibilitySet("Throughput", "Group_2",
         I18n._t(I18n.TextType.XCOL, "Throughput"), "tables/column.gif", 
         I18n._t(I18n.TextType.XTOL, "Throughput of read or write operations"));
   VisibilitySet avgBytes = new VisibilitySet("AverageBytes", "Group_2",
          I18n._t(I18n.TextType.XCOL, "Average Bytes"), "tables/col_bytes.gif", 
          I18n._t(I18n.TextType.XTOL, "Average number of read or written bytes"));
   VisibilitySet avgDuration = new VisibilitySet("AverageDuration", "Group_2",
          I18n._t(I18n.TextType.XCOL, "Average Duration"), "tables/col_time.gif", 
          I18n._t(I18n.TextType.XTOL, "Average duration of read or write operations"));
    VisibilitySet read = new VisibilitySet("Read", "Group_3",
            I18n._t(I18n.TextType.XCOL, "Read"), "tables/col_read_bytes.gif", 
            I18n._t(I18n.TextType.XTOL, "Columns linked to reading operations"));
    VisibilitySet write = new VisibilitySet("Write", "Group_3",
            I18n._t(I18n.TextType.XCOL, "Write"), "tables/col_write_bytes.gif", 
            I18n._t(I18n.TextType.XTOL, "Columns linked to writing operations"));
    // Self and total share Group_4, and every column of this spec takes exactly one of them as its
    // last set. From Self Read Bytes on, each column also takes read or write, so it belongs to a
    // direction and to the self/total split at once.
    VisibilitySet self = new VisibilitySet("Self", "Group_4",
            I18n._t(I18n.TextType.XCOL, "Self"), "tables/col_self_nr_of.gif", 
            I18n._t(I18n.TextType.XTOL, "Self"));
    VisibilitySet total = new VisibilitySet("Total", "Group_4",
            I18n._t(I18n.TextType.XCOL, "Total"), "tables/col_total_nr_of.gif", 
            I18n._t(I18n.TextType.XTOL, "Total"));
    // The constructor string names Read, Write, Self, Total, Bytes and Time. OpenCount, CloseCount
    // and the operation, average and throughput sets are not listed.
    TypedColumnSpec spec = new TypedColumnSpec("Read|Write|Self|Total|Bytes|Time");
    // Columns alternate self then total, so table column c holds index c / 2 of
    // getColumn(NetworkOperationsColumn, int) and is a self column when c is even. Self Opened is
    // 0, Total Opened 1, Self Read Bytes 4 and Total Avg Write Duration 27. getColumn(int,
    // SelfAndTotalValueStatistic) and the matching getEntry decode columns by that parity, so a
    // column added out of pair order would flip every later self/total assignment.
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Self Opened"),
        I18n._t(I18n.TextType.XTOL, "The total number of sockets directly opened within {0}", entity),
        2 | sumSelf | 0x8000,
        NrOfOpenedSockets.class, "self_nr_opened_sockets", openCount, self);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Total Opened"),
          I18n._t(I18n.TextType.XTOL, "The total number of sockets opened within {0}", entity),
          2 | sumTotal | 0x8000,
          NrOfOpenedSockets.class, "total_nr_opened_sockets", openCount, total);    
      // Self Closed and Total Closed are columns 2 and 3, so index 1, the close count.
      // getSelfAndTotalDetailedSpec drops this pair and the open pair, which is why
      // getColumnDetailed shifts its columns by three.
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Self Closed"),
          I18n._t(I18n.TextType.XTOL, "The total number of sockets directly closed within {0}", entity),
          2 | sumSelf | 0x8000,
          NrOfClosedSockets.class, "self_nr_closed_sockets", closeCount, self);    
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Total Closed"),
          I18n._t(I18n.TextType.XTOL, "The total number of sockets closed within {0}", entity),
          2 | sumTotal | 0x8000,
          NrOfClosedSockets.class, "total_nr_closed_sockets", closeCount, total);    
      // Exactly one of the two read-bytes columns gets the 256 bit. With sortBySelf true, this
      // self column gets 2 | sumSelf | 256 | 0x8000, for example 45318 when summing, and Total
      // Read Bytes gets none. With sortBySelf false it is the other way round. No other column in
      // this spec carries 256.
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Self Read Bytes"),
          I18n._t(I18n.TextType.XTOL, "The total number of bytes directly read within {0}", entity), 
          2 | sumSelf | (sortBySelf ? 256 : 0) | 0x8000,
          NrOfBytes.class, "self_read_bytes", bytes, read, self);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Total Read Bytes"), 
          I18n._t(I18n.TextType.XTOL, "The total number of bytes read within {0}", entity),
          2 | sumTotal | (sortBySelf ? 0 : 256) | 0x8000,
          NrOfBytes.class, "total_read_bytes", bytes, read, total);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Self Written Bytes"), 
          I18n._t(I18n.TextType.XTOL, "The total number of bytes directly written by {0}", entity),
          2 | sumSelf | 0x8000,
          NrOfBytes.class, "self_written_bytes", bytes, write, self);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Total Written Bytes"), 
          I18n._t(I18n.TextType.XTOL, "The total number of bytes written by {0}", entity),
          2 | sumTotal | 0x8000,
          NrOfBytes.class, "total_written_bytes", bytes, write, total);
      // Self and total read times are columns 8 and 9, index 4. The self value comes from
      // statistic.getSelf(id) and the total from getTotal(id), and both are measured against the
      // same root total.
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Self Read Time"),
          I18n._t(I18n.TextType.XTOL, "The total time directly spent in {0} for reading bytes", entity),
          2 | sumSelf | 0x8000,
          ElapsedTime.class, "self_elapsed_time_reading_nanoseconds", time, read, self);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Total Read Time"),
          I18n._t(I18n.TextType.XTOL, "The total time spent in {0} for reading bytes", entity),
          2 | sumTotal | 0x8000,
          ElapsedTime.class, "total_elapsed_time_reading_nanoseconds", time, read, total);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Self Write Time"), 
          I18n._t(I18n.TextType.XTOL, "The total time directly spent in {0} for writing bytes", entity), 
          2 | sumSelf | 0x8000,
          ElapsedTime.class, "self_elapsed_time_writing_nanoseconds", time, write, self);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Total Write Time"), 
          I18n._t(I18n.TextType.XTOL, "The total time spent in {0} for writing bytes", entity),
          2 | sumTotal | 0x8000,
          ElapsedTime.class, "total_elapsed_time_writing_nanoseconds", time, write, total);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Self Read Operations"),
          I18n._t(I18n.TextType.XTOL, "The total number of read operations performed directly in {0}", entity), 
          2 | sumSelf | 0x8000,
          NrOfInvocations.class, "self_nr_read_operations", ops, read, self);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Total Read Operations"),
          I18n._t(I18n.TextType.XTOL, "The total number of read operations performed in {0}", entity), 
          2 | sumTotal | 0x8000,
          NrOfInvocations.class, "total_nr_read_operations", ops, read, total);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Self Write Operations"), 
          I18n._t(I18n.TextType.XTOL, "The total number of write operations performed directly in {0}", entity),
          2 | sumSelf | 0x8000,
          NrOfInvocations.class, "self_nr_write_operations", ops, write, self);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Total Write Operations"), 
          I18n._t(I18n.TextType.XTOL, "The total number of write operations performed in {0}", entity),
          2 | sumTotal | 0x8000,
          NrOfInvocations.class, "total_nr_write_operations", ops, write, total);
      // Throughput and average columns use the fixed 12290 instead of sumSelf or sumTotal.
      // SumBehavior has no effect on them, and they never carry bit 4, 0x8000 or the 256 sort bit.
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Self Read Throughput"),
          I18n._t(I18n.TextType.XTOL, "The throughput of read operations directly performed in {0}", entity),
          12290,
          NrOfBytesPerSecond.class, "self_throughput_read_operations_bytes_per_second", flow, read, self);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Total Read Throughput"),
          I18n._t(I18n.TextType.XTOL, "The throughput of read operations performed in {0}", entity),
          12290,
          NrOfBytesPerSecond.class, "total_throughput_read_operations_bytes_per_second", flow, read, total);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Self Write Throughput"), 
          I18n._t(I18n.TextType.XTOL, "The throughput of write operations directly performed in {0}", entity), 
          12290,
          NrOfBytesPerSecond.class, "self_throughput_write_operations_bytes_per_second", flow, write, self);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Total Write Throughput"), 
          I18n._t(I18n.TextType.XTOL, "The throughput of write operations performed in {0}", entity),
          12290,
          NrOfBytesPerSecond.class, "total_throughput_write_operations_bytes_per_second", flow, write, total);
       // Self Avg Read Bytes is column 20, index 10. The average is computed separately from the
       // self value and the total value, each as its own truncated quotient, not as a share of the
       // other.
       spec.appendColumn(
              I18n._t(I18n.TextType.XCOL, "Self Avg Read Bytes"),
              I18n._t(I18n.TextType.XTOL, "The average number of bytes directly read in {0}", entity),
              12290,
              NrOfBytes.class, "self_read_bytes_average", avgBytes, read, self);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Total Avg Read Bytes"),
          I18n._t(I18n.TextType.XTOL, "The average number of bytes read in {0}", entity),
          12290,
          NrOfBytes.class, "total_read_bytes_average", avgBytes, read, total);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Self Avg Written Bytes"),
          I18n._t(I18n.TextType.XTOL, "The average number of bytes directly written in {0}", entity),
          12290,
          NrOfBytes.class, "self_written_bytes_average", avgBytes, write, self);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Total Avg Written Bytes"),
          I18n._t(I18n.TextType.XTOL, "The average number of bytes written in {0}", entity),
          12290,
          NrOfBytes.class, "total_written_bytes_average", avgBytes, write, total);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Self Avg Read Duration"),
          I18n._t(I18n.TextType.XTOL, "The average duration of read operations directly performed in {0}", entity), 
          12290,
          ElapsedTime.class, "self_reading_operation_average_time_nanoseconds", avgDuration, read, self);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Total Avg Read Duration"),
          I18n._t(I18n.TextType.XTOL, "The average duration of read operations performed in {0}", entity),
          12290,
          ElapsedTime.class, "total_reading_operation_average_time_nanoseconds", avgDuration, read, total);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Self Avg Write Duration"), 
          I18n._t(I18n.TextType.XTOL, "The average duration of write operations directly performed in {0}", entity),
          12290,
          ElapsedTime.class, "self_writing_operation_average_time_nanoseconds", avgDuration, write, self);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Total Avg Write Duration"), 
          I18n._t(I18n.TextType.XTOL, "The average duration of write operations performed in {0}", entity),
          12290,
          ElapsedTime.class, "total_writing_operation_average_time_nanoseconds", avgDuration, write, total);
      return spec;
    }
  
  /** 
   * Returns the spec for the root element (detailed)
   * 
   * @param rootResourceName the root resource
   * @param sortBySelf if true the self read bytes are the sort criterion, otherwise the total read bytes
   * @param sumBehavior the behavior used for calculating the sum of self / total values
   * @param entity the name of the entity
   * @return the requested spec
   */
  public static TypedColumnSpec getSelfAndTotalDetailedSpec(ResourceName rootResourceName,
          boolean sortBySelf, SumBehavior sumBehavior, String entity) {
	  // The flag arithmetic is the same as in getSelfAndTotalSpec: 0x3000 plus bit 4 per
	  // SumBehavior, computed separately for self and total.
	  int sumSelf = 0x3000 |
	      (sumBehavior.sumSelf() ? 4 : 0);
	  int sumTotal = 0x3000 |
	      (sumBehavior.sumTotal() ? 4 : 0);
	  // This method builds the same six Group_1 to Group_4 style sets as
	  // getDetailedSocketStatisticSpec, shifted so that self and total land in Group_6 alongside
	  // read and write in Group_5.
	  VisibilitySet fd = new VisibilitySet("FD", "Group_1",
              I18n.__t(I18n.TextType.XCOL, "short for file descriptor", "FD"), "tables/column.gif", 
              I18n._t(I18n.TextType.XTOL, "File Descriptor"));
	  VisibilitySet bytes = new VisibilitySet("Bytes", "Group_2",
              I18n._t(I18n.TextType.XCOL, "Bytes"), "tables/col_bytes.gif", 
              I18n._t(I18n.TextType.XTOL, "Number of read or written bytes"));
	  VisibilitySet time = new VisibilitySet("Time", "Group_2",
              I18n._t(I18n.TextType.XCOL, "Time"), "tables/col_time.gif", 
              I18n._t(I18n.TextType.XTOL, "Duration of read or write operations"));
	  VisibilitySet ops = new VisibilitySet("Operations", "Group_2",
              I18n._t(I18n.TextType.XCOL, "Operations"), "tables/column.gif", 
              I18n._t(I18n.TextType.XTOL, "Number of read or write operations"));
	  VisibilitySet flow = new VisibilitySet("Throughput", "Group_2",
              I18n._t(I18n.TextType.XCOL, "Throughput"), "tables/column.gif", 
              I18n._t(I18n.TextType.XTOL, "Throughput of read or write operations"));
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
        VisibilitySet read = new VisibilitySet("Read", "Group_5",
                I18n._t(I18n.TextType.XCOL, "Read"), "tables/col_read_bytes.gif", 
                I18n._t(I18n.TextType.XTOL, "Columns linked to reading operations"));
        VisibilitySet write = new VisibilitySet("Write", "Group_5",
                I18n._t(I18n.TextType.XCOL, "Write"), "tables/col_write_bytes.gif", 
                I18n._t(I18n.TextType.XTOL, "Columns linked to writing operations"));
        VisibilitySet self = new VisibilitySet("Self", "Group_6",
                I18n._t(I18n.TextType.XCOL, "Self"), "tables/col_self_nr_of.gif", 
                I18n._t(I18n.TextType.XTOL, "Self"));
        VisibilitySet total = new VisibilitySet("Total", "Group_6",
                I18n._t(I18n.TextType.XCOL, "Total"), "tables/col_total_nr_of.gif", 
                I18n._t(I18n.TextType.XTOL, "Total"));     
	  // The constructor string is that of getSelfAndTotalSpec with OpeningThread added.
	  TypedColumnSpec spec = new TypedColumnSpec("Read|Write|Self|Total|Bytes|Time|OpeningThread");
	  // FD is column 0, then 24 alternating self and total statistic columns fill 1 to 24, from
	  // Self Read Bytes to Total Avg Write Duration, then six detail columns fill 25 to 30.
	  // getColumnDetailed and getEntryDetailed(int, int, SelfTotalAndOtherValueStatistic, ...)
	  // decode exactly this layout: column 0 and columns above 24 go to the details, and the rest
	  // are shifted past the open and close counts, which this spec omits.
	  spec.appendColumn(
        I18n.__t(I18n.TextType.XCOL, "short for file descriptor", "FD"),
        I18n._t(I18n.TextType.XTOL, "The file descriptor"),
        8194,
        FileDescriptor.class, "file_descriptor", fd);
	  // Self Read Bytes sits at column 1, which getColumnDetailed turns into 1 + 3 = 4: even, so
	  // the self column at index 2, read bytes. Total Read Bytes at column 2 turns into 5: odd, so
	  // the total column at the same index 2. The 256 bit goes to whichever of the two sortBySelf
	  // selects.
	  spec.appendColumn(
              I18n._t(I18n.TextType.XCOL, "Self Read Bytes"),
              I18n._t(I18n.TextType.XTOL, "The total number of bytes directly read within {0}", entity),
              2 | sumSelf | (sortBySelf ? 256 : 0) | 0x8000,
              NrOfBytes.class, "self_read_bytes", bytes, read, self);
          spec.appendColumn(
              I18n._t(I18n.TextType.XCOL, "Total Read Bytes"),
              I18n._t(I18n.TextType.XTOL, "The total number of bytes read within {0}", entity),
              2 | sumTotal | (sortBySelf ? 0 : 256) | 0x8000,
              NrOfBytes.class, "total_read_bytes", bytes, read, total);
          spec.appendColumn(
              I18n._t(I18n.TextType.XCOL, "Self Written Bytes"), 
              I18n._t(I18n.TextType.XTOL, "The total number of bytes directly written by {0}", entity),
              2 | sumSelf | 0x8000,
              NrOfBytes.class, "self_written_bytes", bytes, write, self);
          spec.appendColumn(
              I18n._t(I18n.TextType.XCOL, "Total Written Bytes"), 
              I18n._t(I18n.TextType.XTOL, "The total number of bytes written by {0}", entity),
              2 | sumTotal | 0x8000,
              NrOfBytes.class, "total_written_bytes", bytes, write, total);
          spec.appendColumn(
              I18n._t(I18n.TextType.XCOL, "Self Read Time"),
              I18n._t(I18n.TextType.XTOL, "The total time directly spent in {0} for reading bytes", entity),
              2 | sumSelf | 0x8000,
              ElapsedTime.class, "self_elapsed_time_reading_nanoseconds", time, read, self);
          spec.appendColumn(
              I18n._t(I18n.TextType.XCOL, "Total Read Time"),
              I18n._t(I18n.TextType.XTOL, "The total time spent in {0} for reading bytes", entity),
              2 | sumTotal | 0x8000,
              ElapsedTime.class, "total_elapsed_time_reading_nanoseconds", time, read, total);
          spec.appendColumn(
              I18n._t(I18n.TextType.XCOL, "Self Write Time"), 
              I18n._t(I18n.TextType.XTOL, "The total time directly spent in {0} for writing bytes", entity), 
              2 | sumSelf | 0x8000,
              ElapsedTime.class, "self_elapsed_time_writing_nanoseconds", time, write, self);
          spec.appendColumn(
              I18n._t(I18n.TextType.XCOL, "Total Write Time"), 
              I18n._t(I18n.TextType.XTOL, "The total time spent in {0} for writing bytes", entity),
              2 | sumTotal | 0x8000,
              ElapsedTime.class, "total_elapsed_time_writing_nanoseconds", time, write, total);
          spec.appendColumn(
              I18n._t(I18n.TextType.XCOL, "Self Read Operations"),
              I18n._t(I18n.TextType.XTOL, "The total number of read operations performed directly in {0}", entity), 
              2 | sumSelf | 0x8000,
              NrOfInvocations.class, "self_nr_read_operations", ops, read, self);
          spec.appendColumn(
              I18n._t(I18n.TextType.XCOL, "Total Read Operations"),
              I18n._t(I18n.TextType.XTOL, "The total number of read operations performed in {0}", entity), 
              2 | sumTotal | 0x8000,
              NrOfInvocations.class, "total_nr_read_operations", ops, read, total);
          spec.appendColumn(
              I18n._t(I18n.TextType.XCOL, "Self Write Operations"), 
              I18n._t(I18n.TextType.XTOL, "The total number of write operations performed directly in {0}", entity),
              2 | sumSelf | 0x8000,
              NrOfInvocations.class, "self_nr_write_operations", ops, write, self);
          spec.appendColumn(
              I18n._t(I18n.TextType.XCOL, "Total Write Operations"), 
              I18n._t(I18n.TextType.XTOL, "The total number of write operations performed in {0}", entity),
              2 | sumTotal | 0x8000,
              NrOfInvocations.class, "total_nr_write_operations", ops, write, total);
          // Throughput keeps the fixed 12290 here too. Self Read Throughput is column 13, which
          // maps to 16, even, so the self column at index 8.
          spec.appendColumn(
              I18n._t(I18n.TextType.XCOL, "Self Read Throughput"),
              I18n._t(I18n.TextType.XTOL, "The throughput of read operations directly performed in {0}", entity),
              12290,
              NrOfBytesPerSecond.class, "self_throughput_read_operations_bytes_per_second", flow, read, self);
            spec.appendColumn(
                I18n._t(I18n.TextType.XCOL, "Total Read Throughput"),
                I18n._t(I18n.TextType.XTOL, "The throughput of read operations performed in {0}", entity),
                12290,
                NrOfBytesPerSecond.class, "total_throughput_read_operations_bytes_per_second", flow, read, total);
            spec.appendColumn(
                I18n._t(I18n.TextType.XCOL, "Self Write Throughput"), 
                I18n._t(I18n.TextType.XTOL, "The throughput of write operations directly performed in {0}", entity), 
                12290,
                NrOfBytesPerSecond.class, "self_throughput_write_operations_bytes_per_second", flow, write, self);
            spec.appendColumn(
                I18n._t(I18n.TextType.XCOL, "Total Write Throughput"), 
                I18n._t(I18n.TextType.XTOL, "The throughput of write operations performed in {0}", entity),
                12290,
                NrOfBytesPerSecond.class, "total_throughput_write_operations_bytes_per_second", flow, write, total);
           spec.appendColumn(
                    I18n._t(I18n.TextType.XCOL, "Self Avg Read Bytes"),
                    I18n._t(I18n.TextType.XTOL, "The average number of bytes directly read in {0}", entity),
                    12290,
                    NrOfBytes.class, "self_read_bytes_average", avgBytes, read, self);
            spec.appendColumn(
                I18n._t(I18n.TextType.XCOL, "Total Avg Read Bytes"),
                I18n._t(I18n.TextType.XTOL, "The average number of bytes read in {0}", entity),
                12290,
                NrOfBytes.class, "total_read_bytes_average", avgBytes, read, total);
            spec.appendColumn(
                I18n._t(I18n.TextType.XCOL, "Self Avg Written Bytes"),
                I18n._t(I18n.TextType.XTOL, "The average number of bytes directly written in {0}", entity),
                12290,
                NrOfBytes.class, "self_written_bytes_average", avgBytes, write, self);
            spec.appendColumn(
                I18n._t(I18n.TextType.XCOL, "Total Avg Written Bytes"),
                I18n._t(I18n.TextType.XTOL, "The average number of bytes written in {0}", entity),
                12290,
                NrOfBytes.class, "total_written_bytes_average", avgBytes, write, total);
            spec.appendColumn(
                I18n._t(I18n.TextType.XCOL, "Self Avg Read Duration"),
                I18n._t(I18n.TextType.XTOL, "The average duration of read operations directly performed in {0}", entity), 
                12290,
                ElapsedTime.class, "self_reading_operation_average_time_nanoseconds", avgDuration, read, self);
            spec.appendColumn(
                I18n._t(I18n.TextType.XCOL, "Total Avg Read Duration"),
                I18n._t(I18n.TextType.XTOL, "The average duration of read operations performed in {0}", entity),
                12290,
                ElapsedTime.class, "total_reading_operation_average_time_nanoseconds", avgDuration, read, total);
            spec.appendColumn(
                I18n._t(I18n.TextType.XCOL, "Self Avg Write Duration"), 
                I18n._t(I18n.TextType.XTOL, "The average duration of write operations directly performed in {0}", entity),
                12290,
                ElapsedTime.class, "self_writing_operation_average_time_nanoseconds", avgDuration, write, self);
            spec.appendColumn(
                I18n._t(I18n.TextType.XCOL, "Total Avg Write Duration"), 
                I18n._t(I18n.TextType.XTOL, "The average duration of write operations performed in {0}", entity),
                12290,
                ElapsedTime.class, "total_writing_operation_average_time_nanoseconds", avgDuration, write, total);
	  // The detail columns here pass the plain flag 2, without the 0x3000 bits the same columns
	  // carry in getDetailedSocketStatisticSpec. Opened At is table column 25 and reaches
	  // getColumn(NetworkDetailsColumn, int) as 25 - 24 = 1, the open-timestamp case. Closing
	  // Thread Name at 30 reaches case 6.
	  spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Opened At"),
          I18n._t(I18n.TextType.XTOL, "Timestamp when the socket was opened"), 2,
          Timestamp.class, "timestamp_socket_opened_milliseconds_since_midnight_1970-01-01_UTC", openTs);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Closed At"),
          I18n._t(I18n.TextType.XTOL, "Timestamp when the socket was closed"), 2,
          Timestamp.class, "timestamp_socket_closed_milliseconds_since_midnight_1970-01-01_UTC", closeTs);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Opening Thread ID"),
          I18n._t(I18n.TextType.XTOL, "The id of the thread which opened the socket."),
          2,
          NormalThreadId.class, "opening_thread_id", openThread);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Opening Thread Name"),
          I18n._t(I18n.TextType.XTOL, "One name of the thread which opened the socket."),
          2,
          NormalThreadName.class, "opening_thread_name", openThread);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Closing Thread ID"),
          I18n._t(I18n.TextType.XTOL, "The id of the thread which closed the socket."),
          2,
          NormalThreadId.class, "closing_thread_id", closeThread);
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Closing Thread Name"),
          I18n._t(I18n.TextType.XTOL, "One name of the thread which closed the socket."),
          2,
          NormalThreadName.class, "closing_thread_name", closeThread);
	  return spec;
  }
  
  /** 
   * Returns the base spec for the providers which display statistics over sockets 
   * 
   * @param rootResourceName the root resource
   * @param entity the name of the entity. This parameter is a string and is not translated.
   * @return the requested spec
   */
  public static TypedColumnSpec getNetStatisticBaseSpec(ResourceName rootResourceName, String entity) {
    // This base layout is the 0 to 13 numbering of getColumn(NetworkOperationsColumn, int) with no
    // latency columns. It pairs with getColumn(int, ValueStatistic) and getEntry(int, int,
    // ValueStatistic, ...), which pass the column number through unchanged. Its sets, constructor
    // string and flags repeat those of getSocketStatisticSpec's first fourteen columns.
    VisibilitySet openCount = new VisibilitySet("OpenCount", "Group_1",
    I18n._t(I18n.TextType.XCOL, "Open Count"), "tables/col_nr_of.gif", 
    I18n._t(I18n.TextType.XTOL, "Number of open operations"));
    VisibilitySet closeCount = new VisibilitySet("CloseCount", "Group_1",
    I18n._t(I18n.TextType.XCOL, "Close Count"), "tables/col_nr_of.gif", 
    I18n._t(I18n.TextType.XTOL, "Number of close operations"));
    VisibilitySet bytes = new VisibilitySet("Bytes", "Group_2",
    I18n._t(I18n.TextType.XCOL, "Bytes"), "tables/col_bytes.gif", 
    I18n._t(I18n.TextType.XTOL, "Number of read or written bytes"));
    VisibilitySet time = new VisibilitySet("Time", "Group_2",
    I18n._t(I18n.TextType.XCOL, "Time"), "tables/col_time.gif", 
    I18n._t(I18n.TextType.XTOL, "Duration of read or write operations"));
    VisibilitySet ops = new VisibilitySet("Operations", "Group_2",
    I18n._t(I18n.TextType.XCOL, "Operations"), "tables/column.gif", 
    I18n._t(I18n.TextType.XTOL, "Number of read or write operations"));
    VisibilitySet flow = new VisibilitySet("Throughput", "Group_2",
    I18n._t(I18n.TextType.XCOL, "Throughput"), "tables/column.gif", 
    I18n._t(I18n.TextType.XTOL, "Throughput of read or write operations"));
     VisibilitySet avgBytes = new VisibilitySet("AverageBytes", "Group_2",
    I18n._t(I18n.TextType.XCOL, "Average Bytes"), "tables/col_bytes.gif", 
    I18n._t(I18n.TextType.XTOL, "Average number of read or written bytes"));
     VisibilitySet avgDuration = new VisibilitySet("AverageDuration", "Group_2",
    I18n._t(I18n.TextType.XCOL, "Average Duration"), "tables/col_time.gif", 
    I18n._t(I18n.TextType.XTOL, "Average duration of read or write operations"));
    VisibilitySet read = new VisibilitySet("Read", "Group_3",
      I18n._t(I18n.TextType.XCOL, "Read"), "tables/col_read_bytes.gif", 
      I18n._t(I18n.TextType.XTOL, "Columns linked to reading operations"));
    VisibilitySet write = new VisibilitySet("Write", "Group_3",
      I18n._t(I18n.TextType.XCOL, "Write"), "tables/col_write_bytes.gif", 
      I18n._t(I18n.TextType.XTOL,"Columns linked to writing operations"));      
    TypedColumnSpec spec = new TypedColumnSpec("Read|Write|OpenCount|Bytes|Time");
    // Opened again carries 45062 | 256 = 45318. The tooltips here put the entity as the one
    // performing the operations ('by {0}') rather than as their target.
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Opened"),
        I18n._t(I18n.TextType.XTOL, "The number of times a socket was opened by {0}", entity),
        45318,
        NrOfOpenedSockets.class, "nr_opened_sockets", openCount);
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Closed"),
        I18n._t(I18n.TextType.XTOL, "The number of times a socket was closed by {0}", entity), 
        45062,
        NrOfClosedSockets.class, "nr_closed_sockets", closeCount);
    spec.appendColumn(
      I18n._t(I18n.TextType.XCOL, "Read Bytes"),
      I18n._t(I18n.TextType.XTOL, "The total number of bytes read by {0}", entity), 
      45062,
      NrOfBytes.class, "read_bytes", bytes, read);
    spec.appendColumn(
      I18n._t(I18n.TextType.XCOL, "Written Bytes"),
      I18n._t(I18n.TextType.XTOL, "The total number of bytes written by {0}", entity), 
      45062,
      NrOfBytes.class, "written_bytes", bytes, write);
    spec.appendColumn(
      I18n._t(I18n.TextType.XCOL, "Read Time"),
      I18n._t(I18n.TextType.XTOL, "The total time spent in reading sockets by {0}", entity), 
      45062,
      ElapsedTime.class, "elapsed_time_reading_nanoseconds", time, read);
      spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Write Time"),
        I18n._t(I18n.TextType.XTOL, "The total time spent in writing sockets by {0}", entity),
        45062,
        ElapsedTime.class, "elapsed_time_writing_nanoseconds", time, write);
      spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Read Operations"),
        I18n._t(I18n.TextType.XTOL, "The total number of read operations performed by {0}", entity), 
        45062,
        NrOfInvocations.class, "nr_read_operations", ops, read);
      spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Write Operations"),
        I18n._t(I18n.TextType.XTOL, "The total number of write operations performed by {0}", entity),
        45062,
        NrOfInvocations.class, "nr_write_operations", ops, write);
      // Read and write throughput are indices 8 and 9. They are computed from bytes and time of
      // the same row, with no root total attached.
      spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Read Throughput"),
        I18n._t(I18n.TextType.XTOL, "The throughput of the read operations performed by {0}", entity),
        12290,
        NrOfBytesPerSecond.class, "throughput_read_operations_bytes_per_second", flow, read);
      spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Write Throughput"),
        I18n._t(I18n.TextType.XTOL, "The throughput of the write operations performed by {0}", entity),
        12290,
        NrOfBytesPerSecond.class, "throughput_write_operations_bytes_per_second", flow, write);
      spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Avg Read Bytes"),
        I18n._t(I18n.TextType.XTOL, "The average number of bytes read by {0}", entity),
        12290,
        NrOfBytes.class, "read_bytes_average", avgBytes, read);
      spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Avg Written Bytes"),
        I18n._t(I18n.TextType.XTOL, "The average number of bytes written by {0}", entity),
        12290,
        NrOfBytes.class, "written_bytes_average", avgBytes, write);
      spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Avg Read Duration"),
        I18n._t(I18n.TextType.XTOL, "The average time of read operations performed by {0}", entity), 
        12290,
        ElapsedTime.class, "reading_operation_average_time_nanoseconds", avgDuration, read);
      spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Avg Write Duration"),
        I18n._t(I18n.TextType.XTOL, "The average time of write operations performed by {0}", entity),
        12290,
        ElapsedTime.class, "writing_operation_average_time_nanoseconds", avgDuration, write);
      return spec;
  }
  
  /** 
   * Returns the spec for the show latency per socket provider
   * 
   * @param resourceName the root resource
   * @return the requested spec
   */
  public static TypedColumnSpec getSocketLatencyStatisticSpec(ResourceName resourceName) {    
    // This latency-only layout has three columns, in the order default, read/write, write/read,
    // which matches getColumn(NetworkLatenciesColumn, int) and getEntryWithLatenciesOnly. Its
    // visibility sets are created inline, one per column, all in Group_4, and the constructor
    // string names only Latency.
    TypedColumnSpec spec = new TypedColumnSpec("Latency");
    // The default latency sum uses 262, which is 0x106: the 256 bit that getSelfAndTotalSpec
    // assigns according to sortBySelf, plus bits 4 and 2. It lacks the 0x3000 bits that the other
    // two columns keep in 12294.
    spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Latency"),
          I18n._t(I18n.TextType.XTOL, "The latency between operations to this socket relevant for the connection side.\n"
              + "On the server side, this is the latency between read and write operations.\n"
              + "On the client side, this is the latency between write and read operations."),
          262,
          ElapsedTime.class, "default_latency_sum", 
          new VisibilitySet("Latency", "Group_4", I18n._t(I18n.TextType.XCOL, "Latency"), "tables/col_time.gif",  
              I18n._t(I18n.TextType.XTOL,
                  "Columns linked to latencies that are relevant for the connection side\n"
                      + "On the server side, this is the latency between read and write operations\n"
                      + "On the client side, this is the latency between write and read operations")));       
          // The read/write and write/read sums carry 12294. Their entries come from
          // getEntryWithLatenciesOnly, which multiplies both the row's sum and the root's sum by
          // one million.
          spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Read/Write Latency"),
          I18n._t(I18n.TextType.XTOL, "The latency between read and write operations to this socket"),
          12294,
          ElapsedTime.class, "read_write_latency_sum", 
          new VisibilitySet("Read/Write Latency", "Group_4",
              I18n._t(I18n.TextType.XCOL, "Read/Write Latency"), "tables/col_time.gif", 
              I18n._t(I18n.TextType.XTOL, "Columns linked to latencies between read and write operations")));
      spec.appendColumn(
          I18n._t(I18n.TextType.XCOL, "Write/Read Latency"),
          I18n._t(I18n.TextType.XTOL, "The latency between write and read operations to this socket"), 
          12294,
          ElapsedTime.class, "write_read_latency_sum", 
          new VisibilitySet("Write/Read Latency", "Group_4",
              I18n._t(I18n.TextType.XCOL, "Write/Read Latency"), "tables/col_time.gif",
              I18n._t(I18n.TextType.XTOL, "Columns linked to latencies between write and read operations")));
    return spec;
  }

  /** 
   * Prepends network connection information to the provider spec     
   * 
   * @param base the base provider spec
   * @return the spec with prepended address / port information
   */
  public static TypedColumnSpec prependNetworkConnection(TypedColumnSpec base) {
    // The five prepends are chained from protocol back to local address, the reverse of the order
    // used by getColumn(NetworkConnectionColumn, int) and getEntry(NetworkConnection, int): local
    // address 0 up to socket type 4. That lines up when each prepend places its column in front of
    // those already added. Both address columns share the key network_address and both ports share
    // network_port. All five carry 1289 (0x509).
    return base
            .prepend(
                     I18n._t(I18n.TextType.XCOL, "Protocol"),
                     I18n._t(I18n.TextType.XTOL, "Indicates whether a stream (TCP) or datagram (UDP) connection was used"), 
                     1289,
                     NormalNetworkConnectionType.class, "network_connection_type")
            .prepend(
                     I18n._t(I18n.TextType.XCOL, "Remote Port"),
                     I18n._t(I18n.TextType.XTOL, "The remote port of the socket"), 
                     1289,
                     NormalNetworkPort.class, "network_port")
            .prepend(
                     I18n._t(I18n.TextType.XCOL, "Remote Address"),
                     I18n._t(I18n.TextType.XTOL, "The remote address of the socket"), 
                     1289,
                     NormalNetworkAddress.class, "network_address")
            .prepend(I18n._t(I18n.TextType.XCOL, "Local Port"),
                     I18n._t(I18n.TextType.XTOL, "The local port of the socket"), 
                     1289,
                     NormalNetworkPort.class, "network_port")
            .prepend(I18n._t(I18n.TextType.XCOL, "Local Address"),
                     I18n._t(I18n.TextType.XTOL, "The local address of the socket"),
                     1289,
                     NormalNetworkAddress.class, "network_address");
  }

  /** 
   * Prepends network service information to the provider spec
   * 
   * @param base the base provider spec
   * @return the spec with prepended service / direction information
   */
  public static TypedColumnSpec prependNetworkService(TypedColumnSpec base) {
    // The prepend chain runs from protocol back to service name, the reverse of the 0 to 3
    // numbering of getColumn(NetworkServiceColumn, int) and getEntry(NetworkService, int). Service
    // Name is the only one flagged 265 (0x109) rather than 1289 (0x509). prependNetworkHost makes
    // the same split between host name and address.
    return base
            .prepend(
                     I18n._t(I18n.TextType.XCOL, "Protocol"),
                     I18n._t(I18n.TextType.XTOL, "Indicates whether a stream (TCP) or datagram (UDP) connection was used"), 
                     1289, 
                     NormalNetworkConnectionType.class,  "network_connection_type")
            .prepend(I18n._t(I18n.TextType.XCOL, "Server/Client"),
                     I18n._t(I18n.TextType.XTOL, "Type of the connection side"), 
                     1289,
                     NormalNetworkEndpointType.class, "network_endpoint_type")
            .prepend(I18n._t(I18n.TextType.XCOL, "Service Port"),
                     I18n._t(I18n.TextType.XTOL, "The port of the network service"), 
                     1289,
                     NormalNetworkPort.class, "network_port")
            .prepend(I18n._t(I18n.TextType.XCOL, "Service Name"),
                     I18n._t(I18n.TextType.XTOL, "The short name of the network service"), 
                     265,
                     NormalString.class, "network_service_name");
  }
  
  /** 
   * Prepends host information to the provider spec     
   * 
   * @param base the base provider spec
   * @return the spec with prepended address / host name information
   */
  public static TypedColumnSpec prependNetworkHost(TypedColumnSpec base) {
    // Address is prepended first with 1289 and Host Name last with 265. That lines up with
    // getColumn(NetworkHostColumn, int), where host name is 0 and address 1, when prepend places
    // its column in front.
    return base.prepend(
                     I18n._t(I18n.TextType.XCOL, "Address"),
                     I18n._t(I18n.TextType.XTOL, "The IP address of the host"), 
                     1289,
                     NormalNetworkAddress.class, "network_address")
                .prepend(I18n._t(I18n.TextType.XCOL, "Host Name"),
                     I18n._t(I18n.TextType.XTOL, "The host name or IP address of the remote host"), 
                     265,
                     NormalString.class, "network_host_name");            
  }
  
  /** 
   * Prepends network latency information to the provider spec     
   * 
   * @param base the base provider spec
   * @return the spec with prepended operation index / timestamp
   */
  public static TypedColumnSpec prependNetworkLatencyIndex(TypedColumnSpec base) {
    // Both prepended columns use the key network_latency_id. Index shows the id itself through
    // NormalNetworkLatencyId, and Timestamp shows the id's timestamp, as
    // getEntry(NetworkLatencyId, int) builds them in cases 0 and 1. Timestamp is flagged 8457
    // (0x2109) and Index 265 (0x109).
    return base.prepend(
        I18n._t(I18n.TextType.XCOL, "Timestamp"),
        I18n._t(I18n.TextType.XTOL, "The timestamp of the first operation"), 
        8457,
        Timestamp.class, "network_latency_id")
          .prepend(
           I18n._t(I18n.TextType.XCOL, "Index"), 
           I18n._t(I18n.TextType.XTOL, "The index of the roundtrip"), 
           265,
           NormalNetworkLatencyId.class, "network_latency_id");
  }

  /** 
   * Determines a request column (per operation type)
   * 
   * @param column the column holder
   * @param columnIndex the index (0 ... 13)
   * @return the requested column
   */
  public static Column getColumn(NetworkOperationsColumn column, int columnIndex) {
    // Index order matches the append order of getNetStatisticBaseSpec and the first fourteen
    // columns of getSocketStatisticSpec. Self/total callers reach it with column / 2.
    // getColumnDetailed reaches it with (column + 3) / 2, so indices 0 and 1, the open and close
    // counts, are never reached from that path.
    switch(columnIndex) {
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
    // An index outside 0 to 13 falls through the switch. With assertions enabled (-ea) this throws
    // AssertionError; otherwise the method returns null and the caller receives no column.
    assert(false);
    return null;
  }
  
  /** 
   * Creates the entry of a request column (per operation type)
   * 
   * @param value the underlying value
   * @param columnIndex the index (0 ... 13)
   * @param total the root value
   * @param provider the requesting provider
   * @return the requested entry
   */
  private static Quantity getEntry(NetworkOperations value, int columnIndex, NetworkOperations total,
                                  NetworkProvider provider) {
    // Cases 0 to 7 pass the row's figure together with the same field of total, which callers fill
    // with the root or whole-statistic value, so each entry carries both its own figure and the
    // overall figure. The derived cases from 8 on pass only the single computed figure.
    switch(columnIndex) {
      // Open and close counts are read only through this overload and getEntryWithLatencies. The
      // detailed overloads have no case for them.
      case 0: return NrOfOpenedSockets.PROTOTYPE.create(value.getOpenCount(), total.getOpenCount());    
      case 1: return NrOfClosedSockets.PROTOTYPE.create(value.getCloseCount(), total.getCloseCount());
      case 2: return NrOfBytes.PROTOTYPE.create(value.getReadBytes(), total.getReadBytes());
      case 3: return NrOfBytes.PROTOTYPE.create(value.getWrittenBytes(), total.getWrittenBytes());
      case 4: return ElapsedTime.PROTOTYPE.create(value.getReadTime(), total.getReadTime());
      case 5: return ElapsedTime.PROTOTYPE.create(value.getWriteTime(), total.getWriteTime()); 
      case 6: return NrOfInvocations.PROTOTYPE.create(value.getReadOperations(), total.getReadOperations());
      case 7: return NrOfInvocations.PROTOTYPE.create(value.getWriteOperations(), total.getWriteOperations());
      // Reading time in nanoseconds, as the spec key elapsed_time_reading_nanoseconds labels it,
      // bytes * 1e9 / time gives bytes per second: 5000 bytes over 2,000,000 gives 2,500,000. The
      // literal 1000000000. is a double, so the product cannot overflow a long, and the cast
      // truncates toward zero. A zero time returns INVALID (0) instead of dividing, which in
      // double arithmetic would give Infinity or NaN.
      case 8: return NrOfBytesPerSecond.PROTOTYPE.create(value.getReadTime() == INVALID ? INVALID :
        (long)(value.getReadBytes() * 1000000000. / value.getReadTime()));
      case 9: return NrOfBytesPerSecond.PROTOTYPE.create(value.getWriteTime() == INVALID ? INVALID :
        (long)(value.getWrittenBytes() * 1000000000. / value.getWriteTime()));
      // Average bytes per read uses long division, so it truncates: 1000 bytes over 3 reads gives
      // 333. The INVALID check matters more here than for throughput, because a long division by
      // zero would throw ArithmeticException instead of returning a value.
      case 10: return NrOfBytes.PROTOTYPE.create(value.getReadOperations() == INVALID ? INVALID :
          value.getReadBytes() / value.getReadOperations());      
      case 11: return NrOfBytes.PROTOTYPE.create(value.getWriteOperations() == INVALID ? INVALID :
          value.getWrittenBytes() / value.getWriteOperations());
      // Average time per read divides the raw read time by the read count, so 7,000,000 over 2
      // reads gives 3,500,000, in the unit getReadTime returns. Zero reads give 0 through INVALID.
      case 12: return ElapsedTime.PROTOTYPE.create(value.getReadOperations() == INVALID ? INVALID :
         value.getReadTime() / value.getReadOperations());      
      case 13: return ElapsedTime.PROTOTYPE.create(value.getWriteOperations() == INVALID ? INVALID :
          value.getWriteTime() / value.getWriteOperations());      
      }
    assert(false);
    return null;
  }

  /**
   * Determines a request column (per operation type and details)
   * 
   * @param column the column holder
   * @param columnIndex the index (0 ... 33)
   * @return the requested column
   */
  private static Column getColumn(NetworkOperationsAndDetailsColumn column, int columnIndex) {
    // The numbering follows getDetailedSocketStatisticSpec column for column. FD is 0; the read
    // and write statistics 1 to 12 are in the same order as indices 2 to 13 of the
    // NetworkOperationsColumn overload; six detail columns fill 13 to 18 and fifteen latency
    // columns 19 to 33. This private overload is called only from getColumnDetailed(int,
    // ValueStatistic).
    switch(columnIndex) {
    // operations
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
      // details
      case 13: return column.getOpenTimestampColumn();
      case 14: return column.getCloseTimestampColumn();
      case 15: return column.getOpeningThreadIdColumn();
      case 16: return column.getOpeningThreadNameColumn();
      case 17: return column.getClosingThreadIdColumn();
      case 18: return column.getClosingThreadNameColumn();
    // latencies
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
    assert(false);
    return null;
  }
  
  /**
   * Creates the entry of a request column (per operation type and details)
   * 
   * @param value the underlying value
   * @param columnIndex the index (0 ... 33)
   * @param total the root value
   * @param provider the requesting provider
   * @return the requested entry
   */
  private static ProviderEntry getEntryDetailed(NetworkOperationsAndDetails value, int columnIndex, NetworkOperationsAndDetails total,
      NetworkProvider provider) {
    // Cases 0 to 18 build the same entries as getEntry(NetworkOperations, ...) and
    // getEntry(NetworkDetails, int), but from one NetworkOperationsAndDetails value. Statistic
    // indices are one lower because this layout has no open or close counts: read bytes is case 1
    // here and case 2 there.
    switch(columnIndex) {
      // operations
      case 0: return new FileDescriptor(value.getFd());
      case 1: return NrOfBytes.PROTOTYPE.create(value.getReadBytes(), total.getReadBytes());
      case 2: return NrOfBytes.PROTOTYPE.create(value.getWrittenBytes(), total.getWrittenBytes());
      case 3: return ElapsedTime.PROTOTYPE.create(value.getReadTime(), total.getReadTime());
      case 4: return ElapsedTime.PROTOTYPE.create(value.getWriteTime(), total.getWriteTime()); 
      case 5: return NrOfInvocations.PROTOTYPE.create(value.getReadOperations(), total.getReadOperations());
      case 6: return NrOfInvocations.PROTOTYPE.create(value.getWriteOperations(), total.getWriteOperations());
      case 7: return NrOfBytesPerSecond.PROTOTYPE.create(value.getReadTime() == INVALID ? INVALID : 
        (long)(value.getReadBytes() * 1000000000. / value.getReadTime()));
      case 8: return NrOfBytesPerSecond.PROTOTYPE.create(value.getWriteTime() == INVALID ? INVALID :
        (long)(value.getWrittenBytes() * 1000000000. / value.getWriteTime()));
      case 9: return NrOfBytes.PROTOTYPE.create(value.getReadOperations() == INVALID ? INVALID :
        value.getReadBytes() / value.getReadOperations());
      case 10: return NrOfBytes.PROTOTYPE.create(value.getWriteOperations() == INVALID ? INVALID :
        value.getWrittenBytes() / value.getWriteOperations());
      case 11: return ElapsedTime.PROTOTYPE.create(value.getReadOperations() == INVALID ? INVALID :
        value.getReadTime() / value.getReadOperations());
      case 12: return ElapsedTime.PROTOTYPE.create(value.getWriteOperations() == INVALID ? INVALID :
        value.getWriteTime() / value.getWriteOperations());
      // details
      case 13: {
        // A stored open timestamp of 0 is shown as the localized '<not available>' text instead of
        // a date. Any other value goes to Timestamp as a raw long, which the spec key describes as
        // milliseconds since 1970 UTC.
        long timestamp = value.getOpenTimestamp(); 
        if (timestamp != 0) {
          return new Timestamp(timestamp);
        } else {
          return new Timestamp(I18n.__("Missing timestamp|Socket open", "<not available>")); //$NON-NLS-1$ //$NON-NLS-3$
        }
      }
      case 14: {
        // The close timestamp uses the same zero test with a different fallback, '<never closed>',
        // so a zero close time renders as that text.
        long timestamp = value.getCloseTimestamp(); 
        if (timestamp != 0) {
          return new Timestamp(timestamp);
        } else {
          return new Timestamp(I18n.__("Missing timestamp|Socket close", "<never closed>")); //$NON-NLS-1$ //$NON-NLS-3$
        }
      }
      // Thread ids are wrapped directly. Each thread name goes to NormalThreadName together with a
      // fallback text: '<not available>' on the opening side and '<never closed>' on the closing
      // side.
      case 15: return new NormalThreadId(value.getOpeningThreadId());
      case 16: return new NormalThreadName(value.getOpeningThreadName(), I18n.__("Missing thread name|Socket open", "<not available>")); //$NON-NLS-1$ //$NON-NLS-3$
      case 17: return new NormalThreadId(value.getClosingThreadId());
      case 18: return new NormalThreadName(value.getClosingThreadName(), I18n.__("Missing thread name|Socket close" ,"<never closed>")); //$NON-NLS-1$ //$NON-NLS-3$
    // latencies
      case 19: return ElapsedTime.PROTOTYPE
          .create(value.getMinDefaultLatency() * 1000000L, total.getMinDefaultLatency() * 1000000L);
      // Latency min, max and sum are multiplied by 1,000,000L for both the value and the total, so
      // 3 stored units become 3,000,000 in the ElapsedTime entry. The multiplication is done in
      // long arithmetic, before any division.
      case 20: return ElapsedTime.PROTOTYPE
          .create(value.getMaxDefaultLatency() * 1000000L, total.getMaxDefaultLatency() * 1000000L);
      case 21: return ElapsedTime.PROTOTYPE
          .create(value.getDefaultLatencySum() * 1000000L, total.getDefaultLatencySum() * 1000000L);
      case 22: return NrOfRoundtrips.PROTOTYPE.create(value.getDefaultLatencyCount(),
          total.getDefaultLatencyCount());
      // The average is computed as sum * 1,000,000 / count, multiplying before dividing to keep
      // precision: sum 7 over count 2 gives 7,000,000 / 2 = 3,500,000, where dividing first would
      // give 3,000,000. A zero count returns 0, written as the literal 0 rather than INVALID, and
      // the average carries no total.
      case 23: return ElapsedTime.PROTOTYPE.create(value.getDefaultLatencyCount() == 0 ? 0
          : value.getDefaultLatencySum() * 1000000L / value.getDefaultLatencyCount());
      case 24: return ElapsedTime.PROTOTYPE
          .create(value.getMinReadWriteLatency() * 1000000L, total.getMinReadWriteLatency() * 1000000L);
      case 25: return ElapsedTime.PROTOTYPE
          .create(value.getMaxReadWriteLatency() * 1000000L, total.getMaxReadWriteLatency() * 1000000L);
      case 26: return ElapsedTime.PROTOTYPE
          .create(value.getReadWriteLatencySum() * 1000000L, total.getReadWriteLatencySum() * 1000000L);
      case 27: return NrOfReadWriteRoundtrips.PROTOTYPE.create(value.getReadWriteLatencyCount(),
          total.getReadWriteLatencyCount());
      case 28: return ElapsedTime.PROTOTYPE.create(value.getReadWriteLatencyCount() == 0 ? 0
          : value.getReadWriteLatencySum() * 1000000L / value.getReadWriteLatencyCount());
      case 29: return ElapsedTime.PROTOTYPE
          .create(value.getMinWriteReadLatency() * 1000000L, total.getMinWriteReadLatency() * 1000000L);
      case 30: return ElapsedTime.PROTOTYPE
          .create(value.getMaxWriteReadLatency() * 1000000L, total.getMaxWriteReadLatency() * 1000000L);
      case 31: return ElapsedTime.PROTOTYPE
          .create(value.getWriteReadLatencySum() * 1000000L, total.getWriteReadLatencySum() * 1000000L);
      case 32: return NrOfWriteReadRoundtrips.PROTOTYPE.create(value.getWriteReadLatencyCount(),
          total.getWriteReadLatencyCount());
      case 33: return ElapsedTime.PROTOTYPE.create(value.getWriteReadLatencyCount() == 0 ? 0
          : value.getWriteReadLatencySum() * 1000000L / value.getWriteReadLatencyCount());
    }
    assert(false);
    return null;
  }
  
  /**
   * Determines a request column (per operation type and latencies)
   * 
   * @param column the column holder
   * @param columnIndex the index (0 ... 28)
   * @return the requested column
   */
  public static Column getColumn(NetworkOperationsAndLatenciesColumn column, int columnIndex) {
    // This 0 to 28 numbering is the column order of getSocketStatisticSpec. The
    // NetworkOperationsColumn indices 0 to 13 are unchanged, followed by five columns each for
    // default, read/write and write/read latency starting at 14.
    switch(columnIndex) {
      // operations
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
      // latencies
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
    assert(false);
    return null;
  }
  
  /**
   * Creates the entry of a request column (per operation type and latencies)
   * 
   * @param value the underlying value
   * @param columnIndex the index (0 ... 28)
   * @param total the root value
   * @param provider the requesting provider
   * @return the requested entry
   */
  private static Quantity getEntryWithLatencies(NetworkOperationsAndLatencies value, int columnIndex, NetworkOperationsAndLatencies total,
      NetworkProvider provider) {
    // Cases 0 to 13 repeat getEntry(NetworkOperations, ...) against a
    // NetworkOperationsAndLatencies value. Cases 14 to 28 repeat the latency cases 19 to 33 of
    // getEntryDetailed, five lower, with the same scaling by one million and the same zero-count
    // guard on averages.
    switch(columnIndex) {
    // operations
      case 0: return NrOfOpenedSockets.PROTOTYPE.create(value.getOpenCount(), total.getOpenCount());    
      case 1: return NrOfClosedSockets.PROTOTYPE.create(value.getCloseCount(), total.getCloseCount());
      case 2: return NrOfBytes.PROTOTYPE.create(value.getReadBytes(), total.getReadBytes());
      case 3: return NrOfBytes.PROTOTYPE.create(value.getWrittenBytes(), total.getWrittenBytes());
      case 4: return ElapsedTime.PROTOTYPE.create(value.getReadTime(), total.getReadTime());
      case 5: return ElapsedTime.PROTOTYPE.create(value.getWriteTime(), total.getWriteTime()); 
      case 6: return NrOfInvocations.PROTOTYPE.create(value.getReadOperations(), total.getReadOperations());
      case 7: return NrOfInvocations.PROTOTYPE.create(value.getWriteOperations(), total.getWriteOperations());
      // Throughput again guards on a read time equal to INVALID. A read time of 0 with a nonzero
      // byte count therefore shows 0 bytes per second rather than an unbounded rate.
      case 8: return NrOfBytesPerSecond.PROTOTYPE.create(value.getReadTime() == INVALID ? INVALID : 
        (long)(value.getReadBytes() * 1000000000. / value.getReadTime()));
      case 9: return NrOfBytesPerSecond.PROTOTYPE.create(value.getWriteTime() == INVALID ? INVALID : 
        (long)(value.getWrittenBytes() * 1000000000. / value.getWriteTime()));
      case 10: return NrOfBytes.PROTOTYPE.create(value.getReadOperations() == INVALID ? INVALID :
          value.getReadBytes() / value.getReadOperations());      
      case 11: return NrOfBytes.PROTOTYPE.create(value.getWriteOperations() == INVALID ? INVALID :
          value.getWrittenBytes() / value.getWriteOperations());
      case 12: return ElapsedTime.PROTOTYPE.create(value.getReadOperations() == INVALID ? INVALID :
         value.getReadTime() / value.getReadOperations());      
      case 13: return ElapsedTime.PROTOTYPE.create(value.getWriteOperations() == INVALID ? INVALID :
          value.getWriteTime() / value.getWriteOperations());  
  // latencies
      case 14: return ElapsedTime.PROTOTYPE
          .create(value.getMinDefaultLatency() * 1000000L, total.getMinDefaultLatency() * 1000000L);
      case 15: return ElapsedTime.PROTOTYPE
          .create(value.getMaxDefaultLatency() * 1000000L, total.getMaxDefaultLatency() * 1000000L);
      case 16: return ElapsedTime.PROTOTYPE
          .create(value.getDefaultLatencySum() * 1000000L, total.getDefaultLatencySum() * 1000000L);
      case 17: return NrOfRoundtrips.PROTOTYPE.create(value.getDefaultLatencyCount(),
          total.getDefaultLatencyCount());
      // For the average default latency, sum 10 and count 4 give 10 * 1,000,000 / 4 = 2,500,000,
      // and a count of 0 gives 0. The read/write and write/read averages at 23 and 28 follow the
      // same rule with their own sums and counts.
      case 18: return ElapsedTime.PROTOTYPE.create(value.getDefaultLatencyCount() == 0 ? 0
          : value.getDefaultLatencySum() * 1000000L / value.getDefaultLatencyCount());
      case 19: return ElapsedTime.PROTOTYPE
          .create(value.getMinReadWriteLatency() * 1000000L, total.getMinReadWriteLatency() * 1000000L);
      case 20: return ElapsedTime.PROTOTYPE
          .create(value.getMaxReadWriteLatency() * 1000000L, total.getMaxReadWriteLatency() * 1000000L);
      case 21: return ElapsedTime.PROTOTYPE
          .create(value.getReadWriteLatencySum() * 1000000L, total.getReadWriteLatencySum() * 1000000L);
      case 22: return NrOfReadWriteRoundtrips.PROTOTYPE.create(value.getReadWriteLatencyCount(),
          total.getReadWriteLatencyCount());
      case 23: return ElapsedTime.PROTOTYPE.create(value.getReadWriteLatencyCount() == 0 ? 0
          : value.getReadWriteLatencySum() * 1000000L / value.getReadWriteLatencyCount());
      case 24: return ElapsedTime.PROTOTYPE
          .create(value.getMinWriteReadLatency() * 1000000L, total.getMinWriteReadLatency() * 1000000L);
      case 25: return ElapsedTime.PROTOTYPE
          .create(value.getMaxWriteReadLatency() * 1000000L, total.getMaxWriteReadLatency() * 1000000L);
      case 26: return ElapsedTime.PROTOTYPE
          .create(value.getWriteReadLatencySum() * 1000000L, total.getWriteReadLatencySum() * 1000000L);
      case 27: return NrOfWriteReadRoundtrips.PROTOTYPE.create(value.getWriteReadLatencyCount(),
          total.getWriteReadLatencyCount());
      case 28: return ElapsedTime.PROTOTYPE.create(value.getWriteReadLatencyCount() == 0 ? 0
          : value.getWriteReadLatencySum() * 1000000L / value.getWriteReadLatencyCount());
      }
    assert(false);
    return null;
  }
  
  /**
   * Determines a request column (latencies)
   * 
   * @param column the column holder
   * @param columnIndex the index (0 ... 2)
   * @return the requested column
   */
  public static Column getColumn(NetworkLatenciesColumn column, int columnIndex) {
    // Only the three sums are offered, in the order of getSocketLatencyStatisticSpec: default,
    // read/write, write/read. This switch has no min, max, count or average cases.
    switch(columnIndex) {
      case 0: return column.getDefaultLatencySumColumn();
      case 1: return column.getReadWriteLatencySumColumn();
      case 2: return column.getWriteReadLatencySumColumn();
    }
    assert(false);
    return null;
  }
  
  /**
   * Creates the entry of a request column (latencies)
   * 
   * @param value the underlying value
   * @param columnIndex the index (0 ... 2)
   * @param total the root value
   * @param provider the requesting provider
   * @return the requested entry
   */
  private static Quantity getEntryWithLatenciesOnly(NetworkLatencies value, int columnIndex, NetworkLatencies total,
      NetworkProvider provider) {
    // Each case scales both the row's sum and the root's sum by one million, the same latency
    // scaling used in getEntryDetailed and getEntryWithLatencies.
    switch(columnIndex) {
      case 0: return ElapsedTime.PROTOTYPE
          .create(value.getDefaultLatencySum() * 1000000L, total.getDefaultLatencySum() * 1000000L);
      case 1: return ElapsedTime.PROTOTYPE
          .create(value.getReadWriteLatencySum() * 1000000L, total.getReadWriteLatencySum() * 1000000L);
      case 2: return ElapsedTime.PROTOTYPE
          .create(value.getWriteReadLatencySum() * 1000000L, total.getWriteReadLatencySum() * 1000000L);
    }
    assert(false);
    return null;
  } 
  
  /**
   * Determines an additional column (details)
   * 
   * @param column the column holder
   * @param columnIndex the index (0 ... 6)
   * @return the requested column
   */
  private static Column getColumn(NetworkDetailsColumn column, int columnIndex) {
    // Details are numbered 0 to 6: FD, the open and close timestamps, the opening thread id and
    // name, then the closing thread id and name. getColumnDetailed reaches index 0 directly and
    // indices 1 to 6 as table columns 25 to 30 minus 24.
    switch(columnIndex) {
      case 0: return column.getFdColumn();
      case 1: return column.getOpenTimestampColumn();
      case 2: return column.getCloseTimestampColumn();
      case 3: return column.getOpeningThreadIdColumn();
      case 4: return column.getOpeningThreadNameColumn();
      case 5: return column.getClosingThreadIdColumn();
      case 6: return column.getClosingThreadNameColumn();
    }
    assert(false);
    return null;
  }
  
  /**
   * Creates the entry of an additional column (details)
   * 
   * @param value the underlying value
   * @param columnIndex the index (0 ... 6)
   * @return the requested entry
   */
  private static ProviderEntry getEntry(NetworkDetails value, int columnIndex) {
    // The entries mirror cases 0 and 13 to 18 of getEntryDetailed, over a standalone
    // NetworkDetails value. No root total is involved, and the return type is ProviderEntry
    // because the FileDescriptor, Timestamp and thread entries built here are not Quantity values.
    switch(columnIndex) {
      case 0: return new FileDescriptor(value.getFd());
      case 1: {
        long timestamp = value.getOpenTimestamp(); 
        if (timestamp != 0) {
          return new Timestamp(timestamp);
        } else {
          return new Timestamp(I18n.__("Missing timestamp|Socket open", "<not available>")); //$NON-NLS-1$ //$NON-NLS-3$
        }
      }
      case 2: {
        long timestamp = value.getCloseTimestamp(); 
        if (timestamp != 0) {
          return new Timestamp(timestamp);
        } else {
          return new Timestamp(I18n.__("Missing timestamp|Socket close", "<never closed>")); //$NON-NLS-1$ //$NON-NLS-3$
        }
      }
      case 3: return new NormalThreadId(value.getOpeningThreadId());
      case 4: return new NormalThreadName(value.getOpeningThreadName(),
        I18n.__("Missing thread name|Socket open", "<not available>")); //$NON-NLS-1$ //$NON-NLS-3$
      case 5: return new NormalThreadId(value.getClosingThreadId());
      case 6: return new NormalThreadName(value.getClosingThreadName(), 
        I18n.__("Missing thread name|Socket close" ,"<never closed>")); //$NON-NLS-1$ //$NON-NLS-3$
    }
    assert(false);
    return null;
  }
  
  /** 
   * Retrieves the requested column in the node data
   *  
   * @param column the column of the table; even columns are self values, odd columns are total values
   * @param statistic the statistic holding the self and total values
   * @return the column definition 
   */
  public static Column getColumn(int column, SelfAndTotalValueStatistic<?, NetworkOperations> statistic) {
    // Bit 0 of the table column picks self (even) or total (odd), and column / 2 picks the
    // operations index. Column 5 is odd, so it is the total column at index 2, read bytes. This
    // matches the pairing laid out in getSelfAndTotalSpec.
    if ((column & 1) == 0) {
      return getColumn((NetworkOperationsColumn) statistic.getSelfColumn(), column / 2);
    } else {
      return getColumn((NetworkOperationsColumn) statistic.getTotalColumn(), column / 2);       
    }
  }
  
  /** 
   * Retrieves the requested entry in the node data
   *  
   * @param id the id of the node
   * @param column the column of the table; even columns are self values, odd columns are total values
   * @param statistic the statistic holding the self and total values
   * @param provider the requesting provider
   * @return the entry
   */
  public static Quantity getEntry(int id, int column, SelfAndTotalValueStatistic<?, NetworkOperations> statistic,
      NetworkProvider provider) {
    // Both branches pass statistic.getTotal() as the root, so the self and total entries of node
    // id are measured against the same whole-statistic totals. Only the first argument changes:
    // getSelf(id) for even columns and getTotal(id) for odd ones.
    if ((column & 1) == 0) {
      return getEntry(statistic.getSelf(id), column / 2, statistic.getTotal(), provider);
    } else {
      return getEntry(statistic.getTotal(id), column / 2, statistic.getTotal(), provider);
    }
  }
  
  /** 
   * Retrieves the requested column in the node data (detailed)
   *  
   * @param column the column of the table; 0 is the file descriptor, 1 ... 24 are self / total values,
   *          higher columns are details
   * @param statistic the statistic holding the self, total and detail values
   * @return the column definition 
   */
  public static Column getColumnDetailed(int column,
      SelfTotalAndOtherValueStatistic<?, NetworkOperations, NetworkDetails> statistic) {
    // Column 0 goes to detail index 0, the file descriptor, which getSelfAndTotalDetailedSpec
    // places first.
    if (column == 0) {
      return getColumn((NetworkDetailsColumn) statistic.getOtherColumn(), column);
    }
    // Columns 25 and up are shifted down by 24, the number of self/total columns. Column 25
    // becomes the open timestamp at index 1 and column 30 the closing thread name at index 6.
    if (column > 24) {
      return getColumn((NetworkDetailsColumn) statistic.getOtherColumn(), column - 24);
    }
    // skip the open / close count columns
    int selfTotalCol = column + 3;
    // Adding 3 to columns 1 to 24 gives 4 to 27, whose halves are indices 2 to 13. Indices 0 and 1
    // are skipped, and parity still chooses self or total. Column 1 becomes 4, even, so self read
    // bytes; column 24 becomes 27, odd, so total time per write operation.
    if ((selfTotalCol & 1) == 0) {
      return getColumn((NetworkOperationsColumn) statistic.getSelfColumn(), selfTotalCol / 2);
    } else {
      return getColumn((NetworkOperationsColumn) statistic.getTotalColumn(), selfTotalCol / 2);
    }
  }
  
  /** 
   * Retrieves the requested entry in the node data (detailed)
   *  
   * @param id the id of the node
   * @param column the column of the table; 0 is the file descriptor, 1 ... 24 are self / total values,
   *          higher columns are details
   * @param statistic the statistic holding the self, total and detail values
   * @param provider the requesting provider
   * @return the entry
   */
  public static ProviderEntry getEntryDetailed(int id, int column,
      SelfTotalAndOtherValueStatistic<?, NetworkOperations, NetworkDetails> statistic, NetworkProvider provider) {
    // This is the same mapping as getColumnDetailed, reading the entry instead of the column.
    // Column 0 and columns above 24 use the node's detail record from getOther(id), and no total
    // is involved.
    if (column == 0) {
      return getEntry(statistic.getOther(id), column);
    }
    if (column > 24) {
      return getEntry(statistic.getOther(id), column - 24);
    }
    // skip the open / close count columns
    int selfTotalCol = column + 3;
    // For columns 1 to 24 the shifted index chooses self or total by parity, as in
    // getColumnDetailed, and both branches compare against statistic.getTotal(). Column 3 becomes
    // 6, even, so it is the self written bytes of node id.
    if ((selfTotalCol & 1) == 0) {
      return getEntry(statistic.getSelf(id), selfTotalCol / 2, statistic.getTotal(), provider);
    } else {
      return getEntry(statistic.getTotal(id), selfTotalCol / 2, statistic.getTotal(), provider);
    }
  }
  
  /** 
   * Retrieves the requested column of a value statistic
   *  
   * @param column the column of the table
   * @param statistic the statistic holding the values
   * @return the column definition 
   */
  public static Column getColumn(int column, ValueStatistic<?, NetworkOperations> statistic) {
    // A plain value statistic has no self/total split, so the table column is passed straight
    // through as index 0 to 13 of getNetStatisticBaseSpec's layout.
    return getColumn((NetworkOperationsColumn) statistic.getValueColumn(), column);
  }
  
  /** 
   * Retrieves the requested entry of a value statistic
   *  
   * @param id the id of the value
   * @param column the column of the table
   * @param statistic the statistic holding the values
   * @param provider the requesting provider
   * @return the entry
   */
  public static Quantity getEntry(int id, int column, ValueStatistic<?, NetworkOperations> statistic,
      NetworkProvider provider) {
    // The row's value comes from getValue(id) and the root from getValue() with no id. The root
    // supplies the total for counts, bytes and times.
    return getEntry(statistic.getValue(id), column, statistic.getValue(), provider);
  }
  
  /** 
   * Retrieves the requested column of a value statistic (detailed)
   *  
   * @param column the column of the table
   * @param statistic the statistic holding the values
   * @return the column definition 
   */
  public static Column getColumnDetailed(int column, ValueStatistic<?, NetworkOperationsAndDetails> statistic) {
    // The column is passed unchanged into the 0 to 33 numbering of getDetailedSocketStatisticSpec.
    return getColumn((NetworkOperationsAndDetailsColumn) statistic.getValueColumn(), column);
  }
  
  /** 
   * Retrieves the requested entry of a value statistic (detailed)
   *  
   * @param id the id of the value
   * @param column the column of the table
   * @param statistic the statistic holding the values
   * @param provider the requesting provider
   * @return the entry
   */
  public static ProviderEntry getEntryDetailed(int id, int column,
      ValueStatistic<?, NetworkOperationsAndDetails> statistic, NetworkProvider provider) {
    // The detailed row and the statistic's overall value both go to getEntryDetailed. The overall
    // value supplies totals for statistics and latencies, but the FD, timestamp and thread cases
    // do not read it.
    return getEntryDetailed(statistic.getValue(id), column, statistic.getValue(), provider);
  }
  
  /** 
   * Retrieves the requested column of a value statistic (with latencies)
   *  
   * @param column the column of the table
   * @param statistic the statistic holding the values
   * @return the column definition 
   */
  public static Column getColumnWithLatencies(int column, ValueStatistic<?, NetworkOperationsAndLatencies> statistic) {
    // This uses the 0 to 28 numbering of getSocketStatisticSpec directly, with no offset.
    return getColumn((NetworkOperationsAndLatenciesColumn) statistic.getValueColumn(), column);
  }
  
  /** 
   * Retrieves the requested entry of a value statistic (with latencies)
   *  
   * @param id the id of the value
   * @param column the column of the table
   * @param statistic the statistic holding the values
   * @param provider the requesting provider
   * @return the entry
   */
  public static ProviderEntry getEntryWithLatencies(int id, int column,
      ValueStatistic<?, NetworkOperationsAndLatencies> statistic, NetworkProvider provider) {
    // The row value and the overall value are passed through as value and root. The result is
    // declared as ProviderEntry even though getEntryWithLatencies returns a Quantity.
    return getEntryWithLatencies(statistic.getValue(id), column, statistic.getValue(), provider);
  }
  
  /** 
   * Retrieves the requested column of a value statistic (latencies only)
   *  
   * @param column the column of the table
   * @param statistic the statistic holding the values
   * @return the column definition 
   */
  public static Column getColumnWithLatenciesOnly(int column, ValueStatistic<?, NetworkLatencies> statistic) {
    // The column passes unchanged into the three-column numbering of
    // getSocketLatencyStatisticSpec.
    return getColumn((NetworkLatenciesColumn) statistic.getValueColumn(), column);
  }
  
  /** 
   * Retrieves the requested entry of a value statistic (latencies only)
   *  
   * @param id the id of the value
   * @param column the column of the table
   * @param statistic the statistic holding the values
   * @param provider the requesting provider
   * @return the entry
   */
  public static ProviderEntry getEntryWithLatenciesOnly(int id, int column,
      ValueStatistic<?, NetworkLatencies> statistic, NetworkProvider provider) {
    // Row sums and overall sums both reach getEntryWithLatenciesOnly, where each is scaled by one
    // million.
    return getEntryWithLatenciesOnly(statistic.getValue(id), column, statistic.getValue(), provider);
  }
  
  /** 
   * Retrieves the requested entry of a tree node
   *  
   * @param node the tree node
   * @param column the column of the table; even columns are self values, odd columns are total values
   * @param tree the tree holding the total values
   * @param provider the requesting provider
   * @return the entry
   */
  public static Quantity getEntry(SelfAndTotalValueTreeNode<?, NetworkOperations> node, int column,
      ValueTreeBase<?, NetworkOperations, ?> tree, NetworkProvider provider) {
    // The tree variant applies the same parity rule: even columns read the node's self value, odd
    // columns its total, at index column / 2. The root comes from the tree rather than the node,
    // so every node is set against the tree-wide total.
    if ((column & 1) == 0) {
      return getEntry(node.getSelf(), column / 2, tree.getTotal(), provider);
    } else {
      return getEntry(node.getTotal(), column / 2, tree.getTotal(), provider);
    }
  }
  
  /**
   * Determines a network connection column
   * 
   * @param column the column holder
   * @param columnIndex the index (0 ... 4)
   * @return the requested column
   */
  public static Column getColumn(NetworkConnectionColumn column, int columnIndex) {
    // Indices 0 to 4 run local address, local port, remote address, remote port, socket type. That
    // is the order of prependNetworkConnection's chain read back to front.
    switch(columnIndex) {
      case 0: return column.getLocalAddressColumn();
      case 1: return column.getLocalPortColumn();
      case 2: return column.getRemoteAddressColumn();
      case 3: return column.getRemotePortColumn();
      case 4: return column.getSocketTypeColumn();
    }
    assert(false);
    return null;
  }
  
  /**
   * Determines a network service column
   * 
   * @param column the column holder
   * @param columnIndex the index (0 ... 3)
   * @return the requested column
   */
  public static Column getColumn(NetworkServiceColumn column, int columnIndex) {
    // Service columns 0 to 3 are name, port, server/client side and socket type, matching
    // prependNetworkService's chain read back to front.
    switch(columnIndex) {
      case 0: return column.getServiceNameColumn();
      case 1: return column.getPortColumn();
      case 2: return column.getServerClientColumn();
      case 3: return column.getSocketTypeColumn();
    }
    assert(false);
    return null;
  }
  
  /**
   * Determines a network host column
   * 
   * @param column the column holder
   * @param columnIndex the index (0 ... 1)
   * @return the requested column
   */
  public static Column getColumn(NetworkHostColumn column, int columnIndex) {
    // Host name is 0 and address 1, matching the order in which prependNetworkHost adds them.
    switch(columnIndex) {
      case 0: return column.getHostnameColumn();
      case 1: return column.getAddressColumn();
    }
    assert(false);
    return null;
  }
  
  /**
   * Creates the entry of a network connection column
   * 
   * @param connection the network connection
   * @param column the index (0 ... 4)
   * @return the requested entry
   */
  public static ProviderEntry getEntry(NetworkConnection connection, int column) {
    // The local address is wrapped with true and the remote address with false as the second
    // NormalNetworkAddress argument. Ports and the stream flag are wrapped directly.
    switch(column) {
      case 0: return new NormalNetworkAddress(connection.getLocalAddress(), true);
      case 1: return new NormalNetworkPort(connection.getLocalPort());
      case 2: return new NormalNetworkAddress(connection.getRemoteAddress(), false);
      case 3: return new NormalNetworkPort(connection.getRemotePort());
      case 4: return new NormalNetworkConnectionType(connection.isStreamSocket());
    }
    assert(false);
    return null;
  }
  
  /**
   * Creates the entry of a network service column
   * 
   * @param service the network service
   * @param column the index (0 ... 3)
   * @return the requested entry
   */
  public static ProviderEntry getEntry(NetworkService service, int column) {
    // The service name becomes a plain NormalString, and the side type goes to
    // NormalNetworkEndpointType. isStream() feeds the same connection-type entry used for
    // connections.
    switch(column) {
      case 0: return new NormalString(service.getServiceName());
      case 1: return new NormalNetworkPort(service.getPort());
      case 2: return new NormalNetworkEndpointType(service.getSideType());
      case 3: return new NormalNetworkConnectionType(service.isStream());
    }
    assert(false);
    return null;
  }
  
  /**
   * Creates the entry of a network host column
   * 
   * @param host the network host
   * @param column the index (0 ... 1)
   * @return the requested entry
   */
  public static ProviderEntry getEntry(NetworkHost host, int column) {
    // The host address passes false as the second NormalNetworkAddress argument, the same as a
    // remote address in getEntry(NetworkConnection, int).
    switch(column) {
      case 0: return new NormalString(host.getHostname());
      case 1: return new NormalNetworkAddress(host.getAddress(), false);
    }
    assert(false);
    return null;
  }
  
  /**
   * Creates the entry of a network latency column
   * 
   * @param latencyId the latency id
   * @param column the index (0 ... 1)
   * @return the requested entry
   */
  public static ProviderEntry getEntry(NetworkLatencyId latencyId, int column) {
    // One latency id feeds both prepended columns: case 0 shows its id and case 1 its timestamp.
    // The timestamp goes to Timestamp with no zero check, unlike the socket timestamps, which fall
    // back to text for 0.
    switch(column) {
      case 0: return new NormalNetworkLatencyId(latencyId.getId());
      case 1: return new Timestamp(latencyId.getTimestamp());
    }
    assert(false);
    return null;
  }
}
