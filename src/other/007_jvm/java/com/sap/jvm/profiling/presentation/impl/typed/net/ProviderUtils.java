/*
 * Builds the column layouts of the network and socket statistic tables and, for a row and column
 * index, supplies the underlying data column and a typed display entry computed from snapshot
 * values. Each spec method appends localized columns in a fixed order, and the getColumn and
 * getEntry switches follow that same order, so one index can select the matching header, data
 * column and value. Self/total variants interleave the two sides: the lowest index bit picks the
 * side and the index halved picks the metric. Throughput, averages and scaled latencies are
 * derived on the fly, and a zero divisor gives 0.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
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
 * Every member is static, and the class is final. Spec builders and lookup switches are grouped by
 * snapshot data type: NetworkOperations, NetworkOperationsAndDetails,
 * NetworkOperationsAndLatencies, NetworkLatencies, NetworkDetails, and the connection, service,
 * host and latency-id keys. Each group pairs a layout method with index switches that must agree
 * with it.
 */
public final class ProviderUtils {

  /**
   * Sentinel for a timestamp that was never recorded. A stored open or close timestamp equal to 0
   * is shown as placeholder text instead of a time, so a genuine value of exactly 0 cannot be told
   * apart from a missing one.
   */
  private static final long INVALID = 0L;

  /**
   * Builds the 29-column aggregate layout: counts, bytes, times, operations, throughput, averages
   * and the three latency families. openBy is substituted into each {0} placeholder of the column
   * tooltips. The columns follow the order of cases 0..28 of
   * getColumn(NetworkOperationsAndLatenciesColumn, int) and getEntryWithLatencies, so moving an
   * appendColumn call here needs the same move in both switches.
   */
  public static TypedColumnSpec getSocketStatisticSpec(final ResourceName resource, final String openBy) {
    // VisibilitySets are created fresh for each call and shared among the columns of this one
    // spec, and a column passed several sets belongs to each of them. The id given first is the
    // token the defaultVisibleColumns string below refers to. Sets with the same groupId form one
    // group, here Group_1 for open and close counts.
    final /* @NonNull */ VisibilitySet openCountColumnVisibilitySet = new VisibilitySet(/* id = */"OpenCount",
        /* groupId = */"Group_1",
        /* groupName = */I18n._t(TextType.XCOL, "Open Count"),
        /* groupImage = */"tables/col_nr_of.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Number of open operations"));
    // Shares Group_1 and the image with the open-count set; only the id, name and description
    // differ, so the two count columns sit side by side in one group.
    final /* @NonNull */ VisibilitySet closeCountColumnVisibilitySet = new VisibilitySet(/* id = */"CloseCount",
        /* groupId = */"Group_1",
        /* groupName = */I18n._t(TextType.XCOL, "Close Count"),
        /* groupImage = */"tables/col_nr_of.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Number of close operations"));
    // Group_2 holds the six measure kinds: bytes, time, operations, throughput, average bytes and
    // average duration. Each data column pairs one of these with a Read or Write set from Group_3,
    // so the measure and the direction are two independent memberships.
    final /* @NonNull */ VisibilitySet bytesColumnVisibilitySet = new VisibilitySet(/* id = */"Bytes",
        /* groupId = */"Group_2",
        /* groupName = */I18n._t(TextType.XCOL, "Bytes"),
        /* groupImage = */"tables/col_bytes.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Number of read or written bytes"));
    final /* @NonNull */ VisibilitySet timeColumnVisibilitySet = new VisibilitySet(/* id = */"Time",
        /* groupId = */"Group_2",
        /* groupName = */I18n._t(TextType.XCOL, "Time"),
        /* groupImage = */"tables/col_time.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Duration of read or write operations"));
    final /* @NonNull */ VisibilitySet operationsColumnVisibilitySet = new VisibilitySet(/* id = */"Operations",
        /* groupId = */"Group_2",
        /* groupName = */I18n._t(TextType.XCOL, "Operations"),
        /* groupImage = */"tables/column.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Number of read or write operations"));
    final /* @NonNull */ VisibilitySet throughputColumnVisibilitySet = new VisibilitySet(/* id = */"Throughput",
        /* groupId = */"Group_2",
        /* groupName = */I18n._t(TextType.XCOL, "Throughput"),
        /* groupImage = */"tables/column.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Throughput of read or write operations"));
    final /* @NonNull */ VisibilitySet averageBytesColumnVisibilitySet = new VisibilitySet(/* id = */"AverageBytes",
        /* groupId = */"Group_2",
        /* groupName = */I18n._t(TextType.XCOL, "Average Bytes"),
        /* groupImage = */"tables/col_bytes.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Average number of read or written bytes"));
    final /* @NonNull */ VisibilitySet averageDurationColumnVisibilitySet = new VisibilitySet(/* id = */"AverageDuration",
        /* groupId = */"Group_2",
        /* groupName = */I18n._t(TextType.XCOL, "Average Duration"),
        /* groupImage = */"tables/col_time.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Average duration of read or write operations"));
    // The Read and Write sets in Group_3 are the direction axis. Every byte, time, operation,
    // throughput and average column below carries exactly one of them, while count and latency
    // columns carry neither.
    final /* @NonNull */ VisibilitySet readColumnVisibilitySet = new VisibilitySet(/* id = */"Read",
        /* groupId = */"Group_3",
        /* groupName = */I18n._t(TextType.XCOL, "Read"),
        /* groupImage = */"tables/col_read_bytes.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Columns linked to reading operations"));
    final /* @NonNull */ VisibilitySet writeColumnVisibilitySet = new VisibilitySet(/* id = */"Write",
        /* groupId = */"Group_3",
        /* groupName = */I18n._t(TextType.XCOL, "Write"),
        /* groupImage = */"tables/col_write_bytes.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Columns linked to writing operations"));
    // The three latency sets in Group_4 cover the side-dependent latency and the two
    // fixed-direction latencies. Unlike the Group_2 measures, latency columns carry only their
    // latency set, with no Read or Write set.
    final /* @NonNull */ VisibilitySet latencyColumnVisibilitySet = new VisibilitySet(/* id = */"Latency",
        /* groupId = */"Group_4",
        /* groupName = */I18n._t(TextType.XCOL, "Latency"),
        /* groupImage = */"tables/col_time.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Columns linked to latencies that are relevant for the connection side\n"
            + "On the server side, this is the latency between read and write operations\n"
            + "On the client side, this is the latency between write and read operations"));
    // The id reuses the group name text, slash included, and none of the three latency ids appears
    // in the default list below.
    final /* @NonNull */ VisibilitySet readWriteLatencyColumnVisibilitySet = new VisibilitySet(/* id = */"Read/Write Latency",
        /* groupId = */"Group_4",
        /* groupName = */I18n._t(TextType.XCOL, "Read/Write Latency"),
        /* groupImage = */"tables/col_time.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Columns linked to latencies between read and write operations"));
    final /* @NonNull */ VisibilitySet writeReadLatencyColumnVisibilitySet = new VisibilitySet(/* id = */"Write/Read Latency",
        /* groupId = */"Group_4",
        /* groupName = */I18n._t(TextType.XCOL, "Write/Read Latency"),
        /* groupImage = */"tables/col_time.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Columns linked to latencies between write and read operations"));

    // The default list names VisibilitySet ids joined by '|': Read, Write, OpenCount, Bytes and
    // Time. The ids CloseCount, Operations, Throughput, AverageBytes, AverageDuration and the
    // three latency ids are left out.
    final /* @NonNull */ TypedColumnSpec spec = new TypedColumnSpec(/* defaultVisibleColumns = */"Read|Write|OpenCount|Bytes|Time");
    // Column 0. Its mask 262 equals 6 | 256, and it is the only column in this spec carrying the
    // 256 bit. Across the spec, values that add up over rows (counts and sums) use 6, while min,
    // max, average and throughput values use 2. Passing openBy "X" yields the tooltip 'The number
    // of times X was opened'.
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Opened"),
        /* description = */I18n._t(TextType.XTOL, "The number of times {0} was opened", openBy),
        /* columnOptionMask = */262,
        /* entryType = */NrOfOpenedSockets.class,
        /* type = */"nr_opened_sockets",
        /* visibilitySet = */openCountColumnVisibilitySet);
    // Column 1, the closed count, uses mask 6 like every other summable counter.
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Closed"),
        /* description = */I18n._t(TextType.XTOL, "The number of times {0} was closed", openBy),
        /* columnOptionMask = */6,
        /* entryType = */NrOfClosedSockets.class,
        /* type = */"nr_closed_sockets",
        /* visibilitySet = */closeCountColumnVisibilitySet);
    // Column 2. The column belongs to both the Bytes group and the Read group, which is how the
    // measure and direction axes combine for one column.
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Read Bytes"),
        /* description = */I18n._t(TextType.XTOL, "The total number of bytes read from {0}", openBy),
        /* columnOptionMask = */6,
        /* entryType = */NrOfBytes.class,
        /* type = */"read_bytes",
        /* visibilitySet = */bytesColumnVisibilitySet, readColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Written Bytes"),
        /* description = */I18n._t(TextType.XTOL, "The total number of bytes written to {0}", openBy),
        /* columnOptionMask = */6,
        /* entryType = */NrOfBytes.class,
        /* type = */"written_bytes",
        /* visibilitySet = */bytesColumnVisibilitySet, writeColumnVisibilitySet);
    // Columns 4 and 5 hold raw elapsed time. The type string marks the unit as nanoseconds, the
    // unit the throughput and average computations in the getEntry methods assume when they scale
    // by 10^9.
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Read Time"),
        /* description = */I18n._t(TextType.XTOL, "The total time spent in reading from {0}", openBy),
        /* columnOptionMask = */6,
        /* entryType = */ElapsedTime.class,
        /* type = */"elapsed_time_reading_nanoseconds",
        /* visibilitySet = */timeColumnVisibilitySet, readColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Write Time"),
        /* description = */I18n._t(TextType.XTOL, "The total time spent in writing bytes to {0}", openBy),
        /* columnOptionMask = */6,
        /* entryType = */ElapsedTime.class,
        /* type = */"elapsed_time_writing_nanoseconds",
        /* visibilitySet = */timeColumnVisibilitySet, writeColumnVisibilitySet);
    // Columns 6 and 7 count read and write calls. These counts are the divisors for the
    // per-operation average columns 10 to 13.
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Read Operations"),
        /* description = */I18n._t(TextType.XTOL, "The total number of read operations to {0}", openBy),
        /* columnOptionMask = */6,
        /* entryType = */NrOfInvocations.class,
        /* type = */"nr_read_operations",
        /* visibilitySet = */operationsColumnVisibilitySet, readColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Write Operations"),
        /* description = */I18n._t(TextType.XTOL, "The total number of write operations to {0}", openBy),
        /* columnOptionMask = */6,
        /* entryType = */NrOfInvocations.class,
        /* type = */"nr_write_operations",
        /* visibilitySet = */operationsColumnVisibilitySet, writeColumnVisibilitySet);
    // Column 8. Throughput is derived per row as bytes times 10^9 divided by nanoseconds, so it
    // does not add up across rows and takes mask 2, like every derived column.
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Read Throughput"),
        /* description = */I18n._t(TextType.XTOL, "The throughput of the read operations to {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfBytesPerSecond.class,
        /* type = */"throughput_read_operations_bytes_per_second",
        /* visibilitySet = */throughputColumnVisibilitySet, readColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Write Throughput"),
        /* description = */I18n._t(TextType.XTOL, "The throughput of the write operations to {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfBytesPerSecond.class,
        /* type = */"throughput_write_operations_bytes_per_second",
        /* visibilitySet = */throughputColumnVisibilitySet, writeColumnVisibilitySet);
    // Columns 10 to 13 are per-operation averages. They reuse the NrOfBytes and ElapsedTime entry
    // classes of the totals and are distinguished from them only by name and type string.
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Avg Read Bytes"),
        /* description = */I18n._t(TextType.XTOL, "The average number of bytes read from {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfBytes.class,
        /* type = */"read_bytes_average",
        /* visibilitySet = */averageBytesColumnVisibilitySet, readColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Avg Written Bytes"),
        /* description = */I18n._t(TextType.XTOL, "The average number of bytes written to {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfBytes.class,
        /* type = */"written_bytes_average",
        /* visibilitySet = */averageBytesColumnVisibilitySet, writeColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Avg Read Duration"),
        /* description = */I18n._t(TextType.XTOL, "The average time of read operations to {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"reading_operation_average_time_nanoseconds",
        /* visibilitySet = */averageDurationColumnVisibilitySet, readColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Avg Write Duration"),
        /* description = */I18n._t(TextType.XTOL, "The average time of write operations to {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"writing_operation_average_time_nanoseconds",
        /* visibilitySet = */averageDurationColumnVisibilitySet, writeColumnVisibilitySet);
    // Columns 14 to 18 are the side-dependent latency figures: min, max, sum, roundtrip count and
    // average, in the same order as cases 14 to 18 of getEntryWithLatencies. Their descriptions
    // share the same three-line text apart from the leading word.
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Min Latency"),
        /* description = */I18n._t(TextType.XTOL, "The minimum latency between operations to {0} relevant for the connection side.\n"
            + "On the server side, this is the latency between read and write operations.\n"
            + "On the client side, this is the latency between write and read operations.", openBy),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"min_default_latency",
        /* visibilitySet = */latencyColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Max Latency"),
        /* description = */I18n._t(TextType.XTOL, "The maximum latency between operations to {0} relevant for the connection side.\n"
            + "On the server side, this is the latency between read and write operations.\n"
            + "On the client side, this is the latency between write and read operations.", openBy),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"max_default_latency",
        /* visibilitySet = */latencyColumnVisibilitySet);
    // Column 16, the accumulated latency, gets the summable mask 6, while the min, max and average
    // around it get 2.
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Latency"),
        /* description = */I18n._t(TextType.XTOL, "The accumulated latency between operations to {0} relevant for the connection side.\n"
            + "On the server side, this is the latency between read and write operations.\n"
            + "On the client side, this is the latency between write and read operations.", openBy),
        /* columnOptionMask = */6,
        /* entryType = */ElapsedTime.class,
        /* type = */"default_latency_sum",
        /* visibilitySet = */latencyColumnVisibilitySet);
    // Column 17 uses NrOfRoundtrips, while the fixed-direction counts use NrOfReadWriteRoundtrips
    // and NrOfWriteReadRoundtrips, so each roundtrip count keeps its own entry class.
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Roundtrips"),
        /* description = */I18n._t(TextType.XTOL, "The number of roundtrips between operations to {0} relevant for the connection side.\n"
            + "On the server side, this is the number of roundtrips between read and write operations.\n"
            + "On the client side, this is the number of roundtrips between write and read operations.", openBy),
        /* columnOptionMask = */6,
        /* entryType = */NrOfRoundtrips.class,
        /* type = */"default_latency_count",
        /* visibilitySet = */latencyColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Avg Latency"),
        /* description = */I18n._t(TextType.XTOL, "The average latency between operations to {0} relevant for the connection side.\n"
            + "On the server side, this is the latency between read and write operations.\n"
            + "On the client side, this is the latency between write and read operations.", openBy),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"avg_default_latency",
        /* visibilitySet = */latencyColumnVisibilitySet);
    // Columns 19 to 23 repeat the min, max, sum, count and average pattern for read-then-write
    // latency.
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Min R/W Latency"),
        /* description = */I18n._t(TextType.XTOL, "The minimum latency between read and write operations to {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"min_read_write_latency",
        /* visibilitySet = */readWriteLatencyColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Max R/W Latency"),
        /* description = */I18n._t(TextType.XTOL, "The maximum latency between read and write operations to {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"max_read_write_latency",
        /* visibilitySet = */readWriteLatencyColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Read/Write Latency"),
        /* description = */I18n._t(TextType.XTOL, "The accumulated latency between read and write operations to {0}", openBy),
        /* columnOptionMask = */6,
        /* entryType = */ElapsedTime.class,
        /* type = */"read_write_latency_sum",
        /* visibilitySet = */readWriteLatencyColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Read/Write Roundtrips"),
        /* description = */I18n._t(TextType.XTOL, "The number of roundtrips between read and write operations to {0}", openBy),
        /* columnOptionMask = */6,
        /* entryType = */NrOfReadWriteRoundtrips.class,
        /* type = */"read_write_latency_count",
        /* visibilitySet = */readWriteLatencyColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Avg R/W Latency"),
        /* description = */I18n._t(TextType.XTOL, "The average latency between read and write operations to {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"avg_read_write_latency",
        /* visibilitySet = */readWriteLatencyColumnVisibilitySet);
    // Columns 24 to 28 repeat the same five-column pattern for write-then-read latency and close
    // the layout.
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Min W/R Latency"),
        /* description = */I18n._t(TextType.XTOL, "The minimum latency between write and read operations to {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"min_write_read_latency",
        /* visibilitySet = */writeReadLatencyColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Max W/R Latency"),
        /* description = */I18n._t(TextType.XTOL, "The maximum latency between write and read operations to {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"max_write_read_latency",
        /* visibilitySet = */writeReadLatencyColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Write/Read Latency"),
        /* description = */I18n._t(TextType.XTOL, "The accumulated latency between write and read operations to {0}", openBy),
        /* columnOptionMask = */6,
        /* entryType = */ElapsedTime.class,
        /* type = */"write_read_latency_sum",
        /* visibilitySet = */writeReadLatencyColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Write/Read Roundtrips"),
        /* description = */I18n._t(TextType.XTOL, "The number of roundtrips between write and read operations to {0}", openBy),
        /* columnOptionMask = */6,
        /* entryType = */NrOfWriteReadRoundtrips.class,
        /* type = */"write_read_latency_count",
        /* visibilitySet = */writeReadLatencyColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Avg W/R Latency"),
        /* description = */I18n._t(TextType.XTOL, "The average latency between write and read operations to {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"avg_write_read_latency",
        /* visibilitySet = */writeReadLatencyColumnVisibilitySet);
    // The finished spec has 29 columns, indices 0 to 28. Adding one here means adding a matching
    // case to getColumn(NetworkOperationsAndLatenciesColumn, int) and getEntryWithLatencies, whose
    // default branches assert.
    return spec;
  }

  /**
   * Builds the 34-column per-socket layout in the order of cases 0..33 of
   * getColumn(NetworkOperationsAndDetailsColumn, int) and getEntryDetailed. The file descriptor
   * comes first, then byte, time, operation, throughput and average columns without open or close
   * counts, then open and close timestamps and threads, then the three latency families.
   * Descriptions say 'this socket' instead of interpolating a caller string, and the method has no
   * openBy parameter.
   */
  public static TypedColumnSpec getDetailedSocketStatisticSpec(final ResourceName resource) {
    // The group name is fetched with __t, which passes an extra first string ('short for file
    // descriptor') ahead of the text. The FD column header below uses the same call.
    final /* @NonNull */ VisibilitySet fdColumnVisibilitySet = new VisibilitySet(/* id = */"FD",
        /* groupId = */"Group_1",
        /* groupName = */I18n.__t(TextType.XCOL, "short for file descriptor", "FD"),
        /* groupImage = */"tables/column.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "File Descriptor"));
    final /* @NonNull */ VisibilitySet bytesColumnVisibilitySet = new VisibilitySet(/* id = */"Bytes",
        /* groupId = */"Group_2",
        /* groupName = */I18n._t(TextType.XCOL, "Bytes"),
        /* groupImage = */"tables/col_bytes.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Number of read or written bytes"));
    final /* @NonNull */ VisibilitySet timeColumnVisibilitySet = new VisibilitySet(/* id = */"Time",
        /* groupId = */"Group_2",
        /* groupName = */I18n._t(TextType.XCOL, "Time"),
        /* groupImage = */"tables/col_time.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Duration of read or write operations"));
    final /* @NonNull */ VisibilitySet operationsColumnVisibilitySet = new VisibilitySet(/* id = */"Operations",
        /* groupId = */"Group_2",
        /* groupName = */I18n._t(TextType.XCOL, "Operations"),
        /* groupImage = */"tables/column.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Number of read or write operations"));
    final /* @NonNull */ VisibilitySet throughputColumnVisibilitySet = new VisibilitySet(/* id = */"Throughput",
        /* groupId = */"Group_2",
        /* groupName = */I18n._t(TextType.XCOL, "Throughput"),
        /* groupImage = */"tables/column.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Throughput of read or write operations"));
    final /* @NonNull */ VisibilitySet averageBytesColumnVisibilitySet = new VisibilitySet(/* id = */"AverageBytes",
        /* groupId = */"Group_2",
        /* groupName = */I18n._t(TextType.XCOL, "Average Bytes"),
        /* groupImage = */"tables/col_bytes.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Average number of read or written bytes"));
    final /* @NonNull */ VisibilitySet averageDurationColumnVisibilitySet = new VisibilitySet(/* id = */"AverageDuration",
        /* groupId = */"Group_2",
        /* groupName = */I18n._t(TextType.XCOL, "Average Duration"),
        /* groupImage = */"tables/col_time.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Average duration of read or write operations"));
    // Group_3 here holds the open and close timestamps, whereas in getSocketStatisticSpec Group_3
    // is the Read and Write pair. Group ids are reused with different meanings across the spec
    // methods.
    final /* @NonNull */ VisibilitySet openTimestampColumnVisibilitySet = new VisibilitySet(/* id = */"OpenTimestamp",
        /* groupId = */"Group_3",
        /* groupName = */I18n._t(TextType.XCOL, "Open Timestamp"),
        /* groupImage = */"decorators/dates.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Open timestamp"));
    final /* @NonNull */ VisibilitySet closeTimestampColumnVisibilitySet = new VisibilitySet(/* id = */"CloseTimestamp",
        /* groupId = */"Group_3",
        /* groupName = */I18n._t(TextType.XCOL, "Close Timestamp"),
        /* groupImage = */"decorators/dates.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Close timestamp"));
    // Opening and closing thread sets share Group_4. Each gathers an id column and a name column
    // below.
    final /* @NonNull */ VisibilitySet openThreadColumnVisibilitySet = new VisibilitySet(/* id = */"OpeningThread",
        /* groupId = */"Group_4",
        /* groupName = */I18n._t(TextType.XCOL, "Opening Thread"),
        /* groupImage = */"views/thread_statistic.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Opening thread"));
    final /* @NonNull */ VisibilitySet closeThreadColumnVisibilitySet = new VisibilitySet(/* id = */"ClosingThread",
        /* groupId = */"Group_4",
        /* groupName = */I18n._t(TextType.XCOL, "Closing Thread"),
        /* groupImage = */"views/thread_statistic.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Closing thread"));
    // Read and Write sit in Group_5 and the latency sets in Group_6, after the timestamp and
    // thread groups that take Group_3 and Group_4 in this layout.
    final /* @NonNull */ VisibilitySet readColumnVisibilitySet = new VisibilitySet(/* id = */"Read",
        /* groupId = */"Group_5",
        /* groupName = */I18n._t(TextType.XCOL, "Read"),
        /* groupImage = */"tables/col_read_bytes.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Columns linked to reading operations"));
    final /* @NonNull */ VisibilitySet writeColumnVisibilitySet = new VisibilitySet(/* id = */"Write",
        /* groupId = */"Group_5",
        /* groupName = */I18n._t(TextType.XCOL, "Write"),
        /* groupImage = */"tables/col_write_bytes.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Columns linked to writing operations"));
    final /* @NonNull */ VisibilitySet latencyColumnVisibilitySet = new VisibilitySet(/* id = */"Latency",
        /* groupId = */"Group_6",
        /* groupName = */I18n._t(TextType.XCOL, "Latency"),
        /* groupImage = */"tables/col_time.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Columns linked to latencies that are relevant for the connection side\n"
            + "On the server side, this is the latency between read and write operations\n"
            + "On the client side, this is the latency between write and read operations"));
    final /* @NonNull */ VisibilitySet readWriteLatencyColumnVisibilitySet = new VisibilitySet(/* id = */"Read/Write Latency",
        /* groupId = */"Group_6",
        /* groupName = */I18n._t(TextType.XCOL, "Read/Write Latency"),
        /* groupImage = */"tables/col_time.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Columns linked to latencies between read and write operations"));
    final /* @NonNull */ VisibilitySet writeReadLatencyColumnVisibilitySet = new VisibilitySet(/* id = */"Write/Read Latency",
        /* groupId = */"Group_6",
        /* groupName = */I18n._t(TextType.XCOL, "Write/Read Latency"),
        /* groupImage = */"tables/col_time.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Columns linked to latencies between write and read operations"));

    // OpeningThread joins the default list here. OpenCount is absent because this layout defines
    // no open-count set or column.
    final /* @NonNull */ TypedColumnSpec spec = new TypedColumnSpec(/* defaultVisibleColumns = */"Read|Write|Bytes|Time|OpeningThread");
    // Column 0 is the file descriptor. It has mask 2, like the other columns that are not summed.
    spec.appendColumn(/* name = */I18n.__t(TextType.XCOL, "short for file descriptor", "FD"),
        /* description = */I18n._t(TextType.XTOL, "The file descriptor"),
        /* columnOptionMask = */2,
        /* entryType = */FileDescriptor.class,
        /* type = */"file_descriptor",
        /* visibilitySet = */fdColumnVisibilitySet);
    // Column 1 takes the 262 mask and is the only column in this spec with the 256 bit. In
    // getSocketStatisticSpec that bit sits on the Opened column instead.
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Read Bytes"),
        /* description = */I18n._t(TextType.XTOL, "The total number of bytes read from this socket"),
        /* columnOptionMask = */262,
        /* entryType = */NrOfBytes.class,
        /* type = */"read_bytes",
        /* visibilitySet = */bytesColumnVisibilitySet, readColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Written Bytes"),
        /* description = */I18n._t(TextType.XTOL, "The total number of bytes written to this socket"),
        /* columnOptionMask = */6,
        /* entryType = */NrOfBytes.class,
        /* type = */"written_bytes",
        /* visibilitySet = */bytesColumnVisibilitySet, writeColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Read Time"),
        /* description = */I18n._t(TextType.XTOL, "The total time spent in reading from this socket"),
        /* columnOptionMask = */6,
        /* entryType = */ElapsedTime.class,
        /* type = */"elapsed_time_reading_nanoseconds",
        /* visibilitySet = */timeColumnVisibilitySet, readColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Write Time"),
        /* description = */I18n._t(TextType.XTOL, "The total time spent in writing bytes to this socket"),
        /* columnOptionMask = */6,
        /* entryType = */ElapsedTime.class,
        /* type = */"elapsed_time_writing_nanoseconds",
        /* visibilitySet = */timeColumnVisibilitySet, writeColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Read Operations"),
        /* description = */I18n._t(TextType.XTOL, "The total number of read operations to this socket"),
        /* columnOptionMask = */6,
        /* entryType = */NrOfInvocations.class,
        /* type = */"nr_read_operations",
        /* visibilitySet = */operationsColumnVisibilitySet, readColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Write Operations"),
        /* description = */I18n._t(TextType.XTOL, "The total number of write operations to this socket"),
        /* columnOptionMask = */6,
        /* entryType = */NrOfInvocations.class,
        /* type = */"nr_write_operations",
        /* visibilitySet = */operationsColumnVisibilitySet, writeColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Read Throughput"),
        /* description = */I18n._t(TextType.XTOL, "The throughput of the read operations to this socket"),
        /* columnOptionMask = */2,
        /* entryType = */NrOfBytesPerSecond.class,
        /* type = */"throughput_read_operations_bytes_per_second",
        /* visibilitySet = */throughputColumnVisibilitySet, readColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Write Throughput"),
        /* description = */I18n._t(TextType.XTOL, "The throughput of the write operations to this socket"),
        /* columnOptionMask = */2,
        /* entryType = */NrOfBytesPerSecond.class,
        /* type = */"throughput_write_operations_bytes_per_second",
        /* visibilitySet = */throughputColumnVisibilitySet, writeColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Avg Read Bytes"),
        /* description = */I18n._t(TextType.XTOL, "The average number of bytes read from this socket"),
        /* columnOptionMask = */2,
        /* entryType = */NrOfBytes.class,
        /* type = */"read_bytes_average",
        /* visibilitySet = */averageBytesColumnVisibilitySet, readColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Avg Written Bytes"),
        /* description = */I18n._t(TextType.XTOL, "The average number of bytes written to this socket"),
        /* columnOptionMask = */2,
        /* entryType = */NrOfBytes.class,
        /* type = */"written_bytes_average",
        /* visibilitySet = */averageBytesColumnVisibilitySet, writeColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Avg Read Duration"),
        /* description = */I18n._t(TextType.XTOL, "The average time of read operations to this socket"),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"reading_operation_average_time_nanoseconds",
        /* visibilitySet = */averageDurationColumnVisibilitySet, readColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Avg Write Duration"),
        /* description = */I18n._t(TextType.XTOL, "The average time of write operations to this socket"),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"writing_operation_average_time_nanoseconds",
        /* visibilitySet = */averageDurationColumnVisibilitySet, writeColumnVisibilitySet);
    // Columns 13 and 14. Their values come from getEntryDetailed cases 13 and 14, which substitute
    // placeholder text when the stored timestamp equals INVALID. The type string declares
    // milliseconds, unlike the nanosecond elapsed times.
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Opened At"),
        /* description = */I18n._t(TextType.XTOL, "Timestamp when the socket was opened"),
        /* columnOptionMask = */2,
        /* entryType = */Timestamp.class,
        /* type = */"timestamp_socket_opened_milliseconds_since_midnight_1970-01-01_UTC",
        /* visibilitySet = */openTimestampColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Closed At"),
        /* description = */I18n._t(TextType.XTOL, "Timestamp when the socket was closed"),
        /* columnOptionMask = */2,
        /* entryType = */Timestamp.class,
        /* type = */"timestamp_socket_closed_milliseconds_since_midnight_1970-01-01_UTC",
        /* visibilitySet = */closeTimestampColumnVisibilitySet);
    // Columns 15 to 18 identify the opening and closing threads by id and by name. The
    // closing-name entry is constructed with '<never closed>' as its second argument in
    // getEntryDetailed.
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Opening Thread ID"),
        /* description = */I18n._t(TextType.XTOL, "The id of the thread which opened the socket."),
        /* columnOptionMask = */2,
        /* entryType = */NormalThreadId.class,
        /* type = */"opening_thread_id",
        /* visibilitySet = */openThreadColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Opening Thread Name"),
        /* description = */I18n._t(TextType.XTOL, "One name of the thread which opened the socket."),
        /* columnOptionMask = */2,
        /* entryType = */NormalThreadName.class,
        /* type = */"opening_thread_name",
        /* visibilitySet = */openThreadColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Closing Thread ID"),
        /* description = */I18n._t(TextType.XTOL, "The id of the thread which closed the socket."),
        /* columnOptionMask = */2,
        /* entryType = */NormalThreadId.class,
        /* type = */"closing_thread_id",
        /* visibilitySet = */closeThreadColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Closing Thread Name"),
        /* description = */I18n._t(TextType.XTOL, "One name of the thread which closed the socket."),
        /* columnOptionMask = */2,
        /* entryType = */NormalThreadName.class,
        /* type = */"closing_thread_name",
        /* visibilitySet = */closeThreadColumnVisibilitySet);
    // Columns 19 to 33 repeat the latency block of getSocketStatisticSpec, shifted up by five. The
    // file descriptor adds one column, the missing open and close counts remove two, and the
    // timestamps and threads add six, so 14 + 1 - 2 + 6 = 19.
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Min Latency"),
        /* description = */I18n._t(TextType.XTOL, "The minimum latency between operations to the socket relevant for the connection side.\n"
            + "On the server side, this is the latency between read and write operations.\n"
            + "On the client side, this is the latency between write and read operations."),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"min_default_latency",
        /* visibilitySet = */latencyColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Max Latency"),
        /* description = */I18n._t(TextType.XTOL, "The maximum latency between operations to the socket relevant for the connection side.\n"
            + "On the server side, this is the latency between read and write operations.\n"
            + "On the client side, this is the latency between write and read operations."),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"max_default_latency",
        /* visibilitySet = */latencyColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Latency"),
        /* description = */I18n._t(TextType.XTOL, "The accumulated latency between operations to the socket relevant for the connection side.\n"
            + "On the server side, this is the latency between read and write operations.\n"
            + "On the client side, this is the latency between write and read operations."),
        /* columnOptionMask = */6,
        /* entryType = */ElapsedTime.class,
        /* type = */"default_latency_sum",
        /* visibilitySet = */latencyColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Roundtrips"),
        /* description = */I18n._t(TextType.XTOL, "The number of roundtrips between operations to the socket relevant for the connection side.\n"
            + "On the server side, this is the number of roundtrips between read and write operations.\n"
            + "On the client side, this is the number of roundtrips between write and read operations."),
        /* columnOptionMask = */6,
        /* entryType = */NrOfRoundtrips.class,
        /* type = */"default_latency_count",
        /* visibilitySet = */latencyColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Avg Latency"),
        /* description = */I18n._t(TextType.XTOL, "The average latency between operations to the socket relevant for the connection side.\n"
            + "On the server side, this is the latency between read and write operations.\n"
            + "On the client side, this is the latency between write and read operations."),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"avg_default_latency",
        /* visibilitySet = */latencyColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Min R/W Latency"),
        /* description = */I18n._t(TextType.XTOL, "The minimum latency between read and write operations to this socket"),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"min_read_write_latency",
        /* visibilitySet = */readWriteLatencyColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Max R/W Latency"),
        /* description = */I18n._t(TextType.XTOL, "The maximum latency between read and write operations to this socket"),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"max_read_write_latency",
        /* visibilitySet = */readWriteLatencyColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Read/Write Latency"),
        /* description = */I18n._t(TextType.XTOL, "The accumulated latency between read and write operations to this socket"),
        /* columnOptionMask = */6,
        /* entryType = */ElapsedTime.class,
        /* type = */"read_write_latency_sum",
        /* visibilitySet = */readWriteLatencyColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Read/Write Roundtrips"),
        /* description = */I18n._t(TextType.XTOL, "The number of roundtrips between read and write operations to this socket"),
        /* columnOptionMask = */6,
        /* entryType = */NrOfReadWriteRoundtrips.class,
        /* type = */"read_write_latency_count",
        /* visibilitySet = */readWriteLatencyColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Avg R/W Latency"),
        /* description = */I18n._t(TextType.XTOL, "The average latency between read and write operations to this socket"),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"avg_read_write_latency",
        /* visibilitySet = */readWriteLatencyColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Min W/R Latency"),
        /* description = */I18n._t(TextType.XTOL, "The minimum latency between write and read operations to this socket"),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"min_write_read_latency",
        /* visibilitySet = */writeReadLatencyColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Max W/R Latency"),
        /* description = */I18n._t(TextType.XTOL, "The maximum latency between write and read operations to this socket"),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"max_write_read_latency",
        /* visibilitySet = */writeReadLatencyColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Write/Read Latency"),
        /* description = */I18n._t(TextType.XTOL, "The accumulated latency between write and read operations to this socket"),
        /* columnOptionMask = */6,
        /* entryType = */ElapsedTime.class,
        /* type = */"write_read_latency_sum",
        /* visibilitySet = */writeReadLatencyColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Write/Read Roundtrips"),
        /* description = */I18n._t(TextType.XTOL, "The number of roundtrips between write and read operations to this socket"),
        /* columnOptionMask = */6,
        /* entryType = */NrOfWriteReadRoundtrips.class,
        /* type = */"write_read_latency_count",
        /* visibilitySet = */writeReadLatencyColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Avg W/R Latency"),
        /* description = */I18n._t(TextType.XTOL, "The average latency between write and read operations to this socket"),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"avg_write_read_latency",
        /* visibilitySet = */writeReadLatencyColumnVisibilitySet);
    // The spec has 34 columns, indices 0 to 33, and must stay aligned with both detailed switches.
    return spec;
  }

  /**
   * Builds a 28-column self/total layout in which each of the 14 NetworkOperations metrics appears
   * twice: self at an even index and total at the following odd index. getColumn(int,
   * SelfAndTotalValueStatistic) and getEntry(int, int, SelfAndTotalValueStatistic,
   * NetworkProvider) decode it with column & 1 and column / 2. sortedBySelf moves the 256 option
   * bit between the self and total read-bytes columns. No latency columns are included.
   */
  public static TypedColumnSpec getSelfAndTotalSpec(final ResourceName resource, final boolean sortedBySelf, final String openBy) {
    final /* @NonNull */ VisibilitySet openCountColumnVisibilitySet = new VisibilitySet(/* id = */"OpenCount",
        /* groupId = */"Group_1",
        /* groupName = */I18n._t(TextType.XCOL, "Open Count"),
        /* groupImage = */"tables/col_nr_of.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Number of open operations"));
    final /* @NonNull */ VisibilitySet closeCountColumnVisibilitySet = new VisibilitySet(/* id = */"CloseCount",
        /* groupId = */"Group_1",
        /* groupName = */I18n._t(TextType.XCOL, "Close Count"),
        /* groupImage = */"tables/col_nr_of.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Number of close operations"));
    final /* @NonNull */ VisibilitySet bytesColumnVisibilitySet = new VisibilitySet(/* id = */"Bytes",
        /* groupId = */"Group_2",
        /* groupName = */I18n._t(TextType.XCOL, "Bytes"),
        /* groupImage = */"tables/col_bytes.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Number of read or written bytes"));
    final /* @NonNull */ VisibilitySet timeColumnVisibilitySet = new VisibilitySet(/* id = */"Time",
        /* groupId = */"Group_2",
        /* groupName = */I18n._t(TextType.XCOL, "Time"),
        /* groupImage = */"tables/col_time.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Duration of read or write operations"));
    final /* @NonNull */ VisibilitySet operationsColumnVisibilitySet = new VisibilitySet(/* id = */"Operations",
        /* groupId = */"Group_2",
        /* groupName = */I18n._t(TextType.XCOL, "Operations"),
        /* groupImage = */"tables/column.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Number of read or write operations"));
    final /* @NonNull */ VisibilitySet throughputColumnVisibilitySet = new VisibilitySet(/* id = */"Throughput",
        /* groupId = */"Group_2",
        /* groupName = */I18n._t(TextType.XCOL, "Throughput"),
        /* groupImage = */"tables/column.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Throughput of read or write operations"));
    final /* @NonNull */ VisibilitySet averageBytesColumnVisibilitySet = new VisibilitySet(/* id = */"AverageBytes",
        /* groupId = */"Group_2",
        /* groupName = */I18n._t(TextType.XCOL, "Average Bytes"),
        /* groupImage = */"tables/col_bytes.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Average number of read or written bytes"));
    final /* @NonNull */ VisibilitySet averageDurationColumnVisibilitySet = new VisibilitySet(/* id = */"AverageDuration",
        /* groupId = */"Group_2",
        /* groupName = */I18n._t(TextType.XCOL, "Average Duration"),
        /* groupImage = */"tables/col_time.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Average duration of read or write operations"));
    final /* @NonNull */ VisibilitySet readColumnVisibilitySet = new VisibilitySet(/* id = */"Read",
        /* groupId = */"Group_3",
        /* groupName = */I18n._t(TextType.XCOL, "Read"),
        /* groupImage = */"tables/col_read_bytes.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Columns linked to reading operations"));
    final /* @NonNull */ VisibilitySet writeColumnVisibilitySet = new VisibilitySet(/* id = */"Write",
        /* groupId = */"Group_3",
        /* groupName = */I18n._t(TextType.XCOL, "Write"),
        /* groupImage = */"tables/col_write_bytes.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Columns linked to writing operations"));
    // Self and Total form Group_4. Every data column carries exactly one of them besides its
    // measure set, and read or write columns also carry Read or Write, so one column can belong to
    // three sets.
    final /* @NonNull */ VisibilitySet selfColumnVisibilitySet = new VisibilitySet(/* id = */"Self",
        /* groupId = */"Group_4",
        /* groupName = */I18n._t(TextType.XCOL, "Self"),
        /* groupImage = */"tables/col_self_nr_of.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Self"));
    final /* @NonNull */ VisibilitySet totalColumnVisibilitySet = new VisibilitySet(/* id = */"Total",
        /* groupId = */"Group_4",
        /* groupName = */I18n._t(TextType.XCOL, "Total"),
        /* groupImage = */"tables/col_total_nr_of.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Total"));

    // Unlike the plain spec, OpenCount is not in the default list here, although the open-count
    // columns exist.
    final /* @NonNull */ TypedColumnSpec spec = new TypedColumnSpec(/* defaultVisibleColumns = */"Read|Write|Self|Total|Bytes|Time");
    // Index 0 (self) and index 1 (total) map to metric 0, the open count. Self counters take mask
    // 6 while their total partners take 2, so within each pair only the self side has the mask the
    // summable columns use elsewhere.
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Self Opened"),
        /* description = */I18n._t(TextType.XTOL, "The total number of sockets directly opened within {0}", openBy),
        /* columnOptionMask = */6,
        /* entryType = */NrOfOpenedSockets.class,
        /* type = */"self_nr_opened_sockets",
        /* visibilitySet = */openCountColumnVisibilitySet, selfColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Total Opened"),
        /* description = */I18n._t(TextType.XTOL, "The total number of sockets opened within {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfOpenedSockets.class,
        /* type = */"total_nr_opened_sockets",
        /* visibilitySet = */openCountColumnVisibilitySet, totalColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Self Closed"),
        /* description = */I18n._t(TextType.XTOL, "The total number of sockets directly closed within {0}", openBy),
        /* columnOptionMask = */6,
        /* entryType = */NrOfClosedSockets.class,
        /* type = */"self_nr_closed_sockets",
        /* visibilitySet = */closeCountColumnVisibilitySet, selfColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Total Closed"),
        /* description = */I18n._t(TextType.XTOL, "The total number of sockets closed within {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfClosedSockets.class,
        /* type = */"total_nr_closed_sockets",
        /* visibilitySet = */closeCountColumnVisibilitySet, totalColumnVisibilitySet);
    // Index 4, self read bytes. With sortedBySelf true, this mask is 6 | 256 = 262 and the total
    // partner below gets plain 2. With false, the self column gets 6 and the total gets 2 | 256 =
    // 258. Either way, exactly one read-bytes column carries the 256 bit.
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Self Read Bytes"),
        /* description = */I18n._t(TextType.XTOL, "The total number of bytes directly read within {0}", openBy),
        /* columnOptionMask = */6
        | (sortedBySelf ? 256 : 0),
        /* entryType = */NrOfBytes.class,
        /* type = */"self_read_bytes",
        /* visibilitySet = */bytesColumnVisibilitySet, readColumnVisibilitySet, selfColumnVisibilitySet);
    // Index 5, total read bytes. The conditional is the mirror of the one above, so the two
    // columns never both carry the 256 bit or both lack it.
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Total Read Bytes"),
        /* description = */I18n._t(TextType.XTOL, "The total number of bytes read within {0}", openBy),
        /* columnOptionMask = */2
        | (sortedBySelf ? 0 : 256),
        /* entryType = */NrOfBytes.class,
        /* type = */"total_read_bytes",
        /* visibilitySet = */bytesColumnVisibilitySet, readColumnVisibilitySet, totalColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Self Written Bytes"),
        /* description = */I18n._t(TextType.XTOL, "The total number of bytes directly written by {0}", openBy),
        /* columnOptionMask = */6,
        /* entryType = */NrOfBytes.class,
        /* type = */"self_written_bytes",
        /* visibilitySet = */bytesColumnVisibilitySet, writeColumnVisibilitySet, selfColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Total Written Bytes"),
        /* description = */I18n._t(TextType.XTOL, "The total number of bytes written by {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfBytes.class,
        /* type = */"total_written_bytes",
        /* visibilitySet = */bytesColumnVisibilitySet, writeColumnVisibilitySet, totalColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Self Read Time"),
        /* description = */I18n._t(TextType.XTOL, "The total time directly spent in {0} for reading bytes", openBy),
        /* columnOptionMask = */6,
        /* entryType = */ElapsedTime.class,
        /* type = */"self_elapsed_time_reading_nanoseconds",
        /* visibilitySet = */timeColumnVisibilitySet, readColumnVisibilitySet, selfColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Total Read Time"),
        /* description = */I18n._t(TextType.XTOL, "The total time spent in {0} for reading bytes", openBy),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"total_elapsed_time_reading_nanoseconds",
        /* visibilitySet = */timeColumnVisibilitySet, readColumnVisibilitySet, totalColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Self Write Time"),
        /* description = */I18n._t(TextType.XTOL, "The total time directly spent in {0} for writing bytes", openBy),
        /* columnOptionMask = */6,
        /* entryType = */ElapsedTime.class,
        /* type = */"self_elapsed_time_writing_nanoseconds",
        /* visibilitySet = */timeColumnVisibilitySet, writeColumnVisibilitySet, selfColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Total Write Time"),
        /* description = */I18n._t(TextType.XTOL, "The total time spent in {0} for writing bytes", openBy),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"total_elapsed_time_writing_nanoseconds",
        /* visibilitySet = */timeColumnVisibilitySet, writeColumnVisibilitySet, totalColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Self Read Operations"),
        /* description = */I18n._t(TextType.XTOL, "The total number of read operations performed directly in {0}", openBy),
        /* columnOptionMask = */6,
        /* entryType = */NrOfInvocations.class,
        /* type = */"self_nr_read_operations",
        /* visibilitySet = */operationsColumnVisibilitySet, readColumnVisibilitySet, selfColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Total Read Operations"),
        /* description = */I18n._t(TextType.XTOL, "The total number of read operations performed in {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfInvocations.class,
        /* type = */"total_nr_read_operations",
        /* visibilitySet = */operationsColumnVisibilitySet, readColumnVisibilitySet, totalColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Self Write Operations"),
        /* description = */I18n._t(TextType.XTOL, "The total number of write operations performed directly in {0}", openBy),
        /* columnOptionMask = */6,
        /* entryType = */NrOfInvocations.class,
        /* type = */"self_nr_write_operations",
        /* visibilitySet = */operationsColumnVisibilitySet, writeColumnVisibilitySet, selfColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Total Write Operations"),
        /* description = */I18n._t(TextType.XTOL, "The total number of write operations performed in {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfInvocations.class,
        /* type = */"total_nr_write_operations",
        /* visibilitySet = */operationsColumnVisibilitySet, writeColumnVisibilitySet, totalColumnVisibilitySet);
    // From index 16 on, throughput and averages use mask 2 on both sides. These values are
    // computed per row and per side rather than summed.
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Self Read Throughput"),
        /* description = */I18n._t(TextType.XTOL, "The throughput of read operations directly performed in {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfBytesPerSecond.class,
        /* type = */"self_throughput_read_operations_bytes_per_second",
        /* visibilitySet = */throughputColumnVisibilitySet, readColumnVisibilitySet, selfColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Total Read Throughput"),
        /* description = */I18n._t(TextType.XTOL, "The throughput of read operations performed in {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfBytesPerSecond.class,
        /* type = */"total_throughput_read_operations_bytes_per_second",
        /* visibilitySet = */throughputColumnVisibilitySet, readColumnVisibilitySet, totalColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Self Write Throughput"),
        /* description = */I18n._t(TextType.XTOL, "The throughput of write operations directly performed in {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfBytesPerSecond.class,
        /* type = */"self_throughput_write_operations_bytes_per_second",
        /* visibilitySet = */throughputColumnVisibilitySet, writeColumnVisibilitySet, selfColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Total Write Throughput"),
        /* description = */I18n._t(TextType.XTOL, "The throughput of write operations performed in {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfBytesPerSecond.class,
        /* type = */"total_throughput_write_operations_bytes_per_second",
        /* visibilitySet = */throughputColumnVisibilitySet, writeColumnVisibilitySet, totalColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Self Avg Read Bytes"),
        /* description = */I18n._t(TextType.XTOL, "The average number of bytes directly read in {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfBytes.class,
        /* type = */"self_read_bytes_average",
        /* visibilitySet = */averageBytesColumnVisibilitySet, readColumnVisibilitySet, selfColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Total Avg Read Bytes"),
        /* description = */I18n._t(TextType.XTOL, "The average number of bytes read in {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfBytes.class,
        /* type = */"total_read_bytes_average",
        /* visibilitySet = */averageBytesColumnVisibilitySet, readColumnVisibilitySet, totalColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Self Avg Written Bytes"),
        /* description = */I18n._t(TextType.XTOL, "The average number of bytes directly written in {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfBytes.class,
        /* type = */"self_written_bytes_average",
        /* visibilitySet = */averageBytesColumnVisibilitySet, writeColumnVisibilitySet, selfColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Total Avg Written Bytes"),
        /* description = */I18n._t(TextType.XTOL, "The average number of bytes written in {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfBytes.class,
        /* type = */"total_written_bytes_average",
        /* visibilitySet = */averageBytesColumnVisibilitySet, writeColumnVisibilitySet, totalColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Self Avg Read Duration"),
        /* description = */I18n._t(TextType.XTOL, "The average duration of read operations directly performed in {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"self_reading_operation_average_time_nanoseconds",
        /* visibilitySet = */averageDurationColumnVisibilitySet, readColumnVisibilitySet, selfColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Total Avg Read Duration"),
        /* description = */I18n._t(TextType.XTOL, "The average duration of read operations performed in {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"total_reading_operation_average_time_nanoseconds",
        /* visibilitySet = */averageDurationColumnVisibilitySet, readColumnVisibilitySet, totalColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Self Avg Write Duration"),
        /* description = */I18n._t(TextType.XTOL, "The average duration of write operations directly performed in {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"self_writing_operation_average_time_nanoseconds",
        /* visibilitySet = */averageDurationColumnVisibilitySet, writeColumnVisibilitySet, selfColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Total Avg Write Duration"),
        /* description = */I18n._t(TextType.XTOL, "The average duration of write operations performed in {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"total_writing_operation_average_time_nanoseconds",
        /* visibilitySet = */averageDurationColumnVisibilitySet, writeColumnVisibilitySet, totalColumnVisibilitySet);
    // The layout has 28 columns. Index n is metric n / 2, on the self side when n is even and the
    // total side when odd; for example, 13 is metric 6, total read operations.
    return spec;
  }

  /**
   * Builds the 31-column self/total layout for a per-socket statistic. Index 0 is the file
   * descriptor, 1 to 24 are self/total pairs of the twelve metrics after the open and close
   * counts, and 25 to 30 are timestamps and threads. getColumnDetailed and getEntryDetailed decode
   * this layout for SelfTotalAndOtherValueStatistic; the open and close count pairs of
   * getSelfAndTotalSpec are omitted, which their +3 offset accounts for.
   */
  public static TypedColumnSpec getSelfAndTotalDetailedSpec(final ResourceName resource, final boolean sortedBySelf, final String openBy) {
    final /* @NonNull */ VisibilitySet fdColumnVisibilitySet = new VisibilitySet(/* id = */"FD",
        /* groupId = */"Group_1",
        /* groupName = */I18n.__t(TextType.XCOL, "short for file descriptor", "FD"),
        /* groupImage = */"tables/column.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "File Descriptor"));
    final /* @NonNull */ VisibilitySet bytesColumnVisibilitySet = new VisibilitySet(/* id = */"Bytes",
        /* groupId = */"Group_2",
        /* groupName = */I18n._t(TextType.XCOL, "Bytes"),
        /* groupImage = */"tables/col_bytes.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Number of read or written bytes"));
    final /* @NonNull */ VisibilitySet timeColumnVisibilitySet = new VisibilitySet(/* id = */"Time",
        /* groupId = */"Group_2",
        /* groupName = */I18n._t(TextType.XCOL, "Time"),
        /* groupImage = */"tables/col_time.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Duration of read or write operations"));
    final /* @NonNull */ VisibilitySet operationsColumnVisibilitySet = new VisibilitySet(/* id = */"Operations",
        /* groupId = */"Group_2",
        /* groupName = */I18n._t(TextType.XCOL, "Operations"),
        /* groupImage = */"tables/column.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Number of read or write operations"));
    final /* @NonNull */ VisibilitySet throughputColumnVisibilitySet = new VisibilitySet(/* id = */"Throughput",
        /* groupId = */"Group_2",
        /* groupName = */I18n._t(TextType.XCOL, "Throughput"),
        /* groupImage = */"tables/column.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Throughput of read or write operations"));
    final /* @NonNull */ VisibilitySet averageBytesColumnVisibilitySet = new VisibilitySet(/* id = */"AverageBytes",
        /* groupId = */"Group_2",
        /* groupName = */I18n._t(TextType.XCOL, "Average Bytes"),
        /* groupImage = */"tables/col_bytes.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Average number of read or written bytes"));
    final /* @NonNull */ VisibilitySet averageDurationColumnVisibilitySet = new VisibilitySet(/* id = */"AverageDuration",
        /* groupId = */"Group_2",
        /* groupName = */I18n._t(TextType.XCOL, "Average Duration"),
        /* groupImage = */"tables/col_time.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Average duration of read or write operations"));
    final /* @NonNull */ VisibilitySet openTimestampColumnVisibilitySet = new VisibilitySet(/* id = */"OpenTimestamp",
        /* groupId = */"Group_3",
        /* groupName = */I18n._t(TextType.XCOL, "Open Timestamp"),
        /* groupImage = */"decorators/dates.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Open timestamp"));
    final /* @NonNull */ VisibilitySet closeTimestampColumnVisibilitySet = new VisibilitySet(/* id = */"CloseTimestamp",
        /* groupId = */"Group_3",
        /* groupName = */I18n._t(TextType.XCOL, "Close Timestamp"),
        /* groupImage = */"decorators/dates.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Close timestamp"));
    final /* @NonNull */ VisibilitySet openThreadColumnVisibilitySet = new VisibilitySet(/* id = */"OpeningThread",
        /* groupId = */"Group_4",
        /* groupName = */I18n._t(TextType.XCOL, "Opening Thread"),
        /* groupImage = */"views/thread_statistic.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Opening thread"));
    final /* @NonNull */ VisibilitySet closeThreadColumnVisibilitySet = new VisibilitySet(/* id = */"ClosingThread",
        /* groupId = */"Group_4",
        /* groupName = */I18n._t(TextType.XCOL, "Closing Thread"),
        /* groupImage = */"views/thread_statistic.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Closing thread"));
    final /* @NonNull */ VisibilitySet readColumnVisibilitySet = new VisibilitySet(/* id = */"Read",
        /* groupId = */"Group_5",
        /* groupName = */I18n._t(TextType.XCOL, "Read"),
        /* groupImage = */"tables/col_read_bytes.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Columns linked to reading operations"));
    final /* @NonNull */ VisibilitySet writeColumnVisibilitySet = new VisibilitySet(/* id = */"Write",
        /* groupId = */"Group_5",
        /* groupName = */I18n._t(TextType.XCOL, "Write"),
        /* groupImage = */"tables/col_write_bytes.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Columns linked to writing operations"));
    // Self and Total become Group_6 here, after the Read and Write Group_5.
    final /* @NonNull */ VisibilitySet selfColumnVisibilitySet = new VisibilitySet(/* id = */"Self",
        /* groupId = */"Group_6",
        /* groupName = */I18n._t(TextType.XCOL, "Self"),
        /* groupImage = */"tables/col_self_nr_of.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Self"));
    final /* @NonNull */ VisibilitySet totalColumnVisibilitySet = new VisibilitySet(/* id = */"Total",
        /* groupId = */"Group_6",
        /* groupName = */I18n._t(TextType.XCOL, "Total"),
        /* groupImage = */"tables/col_total_nr_of.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Total"));

    // The default list adds OpeningThread to the self/total defaults. No latency or open-count ids
    // exist in this layout.
    final /* @NonNull */ TypedColumnSpec spec = new TypedColumnSpec(/* defaultVisibleColumns = */"Read|Write|Self|Total|Bytes|Time|OpeningThread");
    // Index 0 is served from the NetworkDetails part of the statistic, as details column 0, rather
    // than from the self or total values.
    spec.appendColumn(/* name = */I18n.__t(TextType.XCOL, "short for file descriptor", "FD"),
        /* description = */I18n._t(TextType.XTOL, "The file descriptor"),
        /* columnOptionMask = */2,
        /* entryType = */FileDescriptor.class,
        /* type = */"file_descriptor",
        /* visibilitySet = */fdColumnVisibilitySet);
    // Index 1 is self read bytes: getColumnDetailed maps it to 1 + 3 = 4, which is even, giving
    // self metric 2. The sortedBySelf bit swap works as in getSelfAndTotalSpec, giving 262 here or
    // 258 on the total partner.
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Self Read Bytes"),
        /* description = */I18n._t(TextType.XTOL, "The total number of bytes directly read within {0}", openBy),
        /* columnOptionMask = */6
        | (sortedBySelf ? 256 : 0),
        /* entryType = */NrOfBytes.class,
        /* type = */"self_read_bytes",
        /* visibilitySet = */bytesColumnVisibilitySet, readColumnVisibilitySet, selfColumnVisibilitySet);
    // Index 2 is total read bytes: 2 + 3 = 5 is odd, so the total side, metric 5 / 2 = 2.
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Total Read Bytes"),
        /* description = */I18n._t(TextType.XTOL, "The total number of bytes read within {0}", openBy),
        /* columnOptionMask = */2
        | (sortedBySelf ? 0 : 256),
        /* entryType = */NrOfBytes.class,
        /* type = */"total_read_bytes",
        /* visibilitySet = */bytesColumnVisibilitySet, readColumnVisibilitySet, totalColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Self Written Bytes"),
        /* description = */I18n._t(TextType.XTOL, "The total number of bytes directly written by {0}", openBy),
        /* columnOptionMask = */6,
        /* entryType = */NrOfBytes.class,
        /* type = */"self_written_bytes",
        /* visibilitySet = */bytesColumnVisibilitySet, writeColumnVisibilitySet, selfColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Total Written Bytes"),
        /* description = */I18n._t(TextType.XTOL, "The total number of bytes written by {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfBytes.class,
        /* type = */"total_written_bytes",
        /* visibilitySet = */bytesColumnVisibilitySet, writeColumnVisibilitySet, totalColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Self Read Time"),
        /* description = */I18n._t(TextType.XTOL, "The total time directly spent in {0} for reading bytes", openBy),
        /* columnOptionMask = */6,
        /* entryType = */ElapsedTime.class,
        /* type = */"self_elapsed_time_reading_nanoseconds",
        /* visibilitySet = */timeColumnVisibilitySet, readColumnVisibilitySet, selfColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Total Read Time"),
        /* description = */I18n._t(TextType.XTOL, "The total time spent in {0} for reading bytes", openBy),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"total_elapsed_time_reading_nanoseconds",
        /* visibilitySet = */timeColumnVisibilitySet, readColumnVisibilitySet, totalColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Self Write Time"),
        /* description = */I18n._t(TextType.XTOL, "The total time directly spent in {0} for writing bytes", openBy),
        /* columnOptionMask = */6,
        /* entryType = */ElapsedTime.class,
        /* type = */"self_elapsed_time_writing_nanoseconds",
        /* visibilitySet = */timeColumnVisibilitySet, writeColumnVisibilitySet, selfColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Total Write Time"),
        /* description = */I18n._t(TextType.XTOL, "The total time spent in {0} for writing bytes", openBy),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"total_elapsed_time_writing_nanoseconds",
        /* visibilitySet = */timeColumnVisibilitySet, writeColumnVisibilitySet, totalColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Self Read Operations"),
        /* description = */I18n._t(TextType.XTOL, "The total number of read operations performed directly in {0}", openBy),
        /* columnOptionMask = */6,
        /* entryType = */NrOfInvocations.class,
        /* type = */"self_nr_read_operations",
        /* visibilitySet = */operationsColumnVisibilitySet, readColumnVisibilitySet, selfColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Total Read Operations"),
        /* description = */I18n._t(TextType.XTOL, "The total number of read operations performed in {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfInvocations.class,
        /* type = */"total_nr_read_operations",
        /* visibilitySet = */operationsColumnVisibilitySet, readColumnVisibilitySet, totalColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Self Write Operations"),
        /* description = */I18n._t(TextType.XTOL, "The total number of write operations performed directly in {0}", openBy),
        /* columnOptionMask = */6,
        /* entryType = */NrOfInvocations.class,
        /* type = */"self_nr_write_operations",
        /* visibilitySet = */operationsColumnVisibilitySet, writeColumnVisibilitySet, selfColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Total Write Operations"),
        /* description = */I18n._t(TextType.XTOL, "The total number of write operations performed in {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfInvocations.class,
        /* type = */"total_nr_write_operations",
        /* visibilitySet = */operationsColumnVisibilitySet, writeColumnVisibilitySet, totalColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Self Read Throughput"),
        /* description = */I18n._t(TextType.XTOL, "The throughput of read operations directly performed in {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfBytesPerSecond.class,
        /* type = */"self_throughput_read_operations_bytes_per_second",
        /* visibilitySet = */throughputColumnVisibilitySet, readColumnVisibilitySet, selfColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Total Read Throughput"),
        /* description = */I18n._t(TextType.XTOL, "The throughput of read operations performed in {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfBytesPerSecond.class,
        /* type = */"total_throughput_read_operations_bytes_per_second",
        /* visibilitySet = */throughputColumnVisibilitySet, readColumnVisibilitySet, totalColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Self Write Throughput"),
        /* description = */I18n._t(TextType.XTOL, "The throughput of write operations directly performed in {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfBytesPerSecond.class,
        /* type = */"self_throughput_write_operations_bytes_per_second",
        /* visibilitySet = */throughputColumnVisibilitySet, writeColumnVisibilitySet, selfColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Total Write Throughput"),
        /* description = */I18n._t(TextType.XTOL, "The throughput of write operations performed in {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfBytesPerSecond.class,
        /* type = */"total_throughput_write_operations_bytes_per_second",
        /* visibilitySet = */throughputColumnVisibilitySet, writeColumnVisibilitySet, totalColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Self Avg Read Bytes"),
        /* description = */I18n._t(TextType.XTOL, "The average number of bytes directly read in {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfBytes.class,
        /* type = */"self_read_bytes_average",
        /* visibilitySet = */averageBytesColumnVisibilitySet, readColumnVisibilitySet, selfColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Total Avg Read Bytes"),
        /* description = */I18n._t(TextType.XTOL, "The average number of bytes read in {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfBytes.class,
        /* type = */"total_read_bytes_average",
        /* visibilitySet = */averageBytesColumnVisibilitySet, readColumnVisibilitySet, totalColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Self Avg Written Bytes"),
        /* description = */I18n._t(TextType.XTOL, "The average number of bytes directly written in {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfBytes.class,
        /* type = */"self_written_bytes_average",
        /* visibilitySet = */averageBytesColumnVisibilitySet, writeColumnVisibilitySet, selfColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Total Avg Written Bytes"),
        /* description = */I18n._t(TextType.XTOL, "The average number of bytes written in {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfBytes.class,
        /* type = */"total_written_bytes_average",
        /* visibilitySet = */averageBytesColumnVisibilitySet, writeColumnVisibilitySet, totalColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Self Avg Read Duration"),
        /* description = */I18n._t(TextType.XTOL, "The average duration of read operations directly performed in {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"self_reading_operation_average_time_nanoseconds",
        /* visibilitySet = */averageDurationColumnVisibilitySet, readColumnVisibilitySet, selfColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Total Avg Read Duration"),
        /* description = */I18n._t(TextType.XTOL, "The average duration of read operations performed in {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"total_reading_operation_average_time_nanoseconds",
        /* visibilitySet = */averageDurationColumnVisibilitySet, readColumnVisibilitySet, totalColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Self Avg Write Duration"),
        /* description = */I18n._t(TextType.XTOL, "The average duration of write operations directly performed in {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"self_writing_operation_average_time_nanoseconds",
        /* visibilitySet = */averageDurationColumnVisibilitySet, writeColumnVisibilitySet, selfColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Total Avg Write Duration"),
        /* description = */I18n._t(TextType.XTOL, "The average duration of write operations performed in {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"total_writing_operation_average_time_nanoseconds",
        /* visibilitySet = */averageDurationColumnVisibilitySet, writeColumnVisibilitySet, totalColumnVisibilitySet);
    // Index 25 is the first column after the self/total pairs. getColumnDetailed maps it to
    // details column 25 - 24 = 1, the open timestamp, and maps 30, the closing thread name, to
    // details column 6.
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Opened At"),
        /* description = */I18n._t(TextType.XTOL, "Timestamp when the socket was opened"),
        /* columnOptionMask = */2,
        /* entryType = */Timestamp.class,
        /* type = */"timestamp_socket_opened_milliseconds_since_midnight_1970-01-01_UTC",
        /* visibilitySet = */openTimestampColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Closed At"),
        /* description = */I18n._t(TextType.XTOL, "Timestamp when the socket was closed"),
        /* columnOptionMask = */2,
        /* entryType = */Timestamp.class,
        /* type = */"timestamp_socket_closed_milliseconds_since_midnight_1970-01-01_UTC",
        /* visibilitySet = */closeTimestampColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Opening Thread ID"),
        /* description = */I18n._t(TextType.XTOL, "The id of the thread which opened the socket."),
        /* columnOptionMask = */2,
        /* entryType = */NormalThreadId.class,
        /* type = */"opening_thread_id",
        /* visibilitySet = */openThreadColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Opening Thread Name"),
        /* description = */I18n._t(TextType.XTOL, "One name of the thread which opened the socket."),
        /* columnOptionMask = */2,
        /* entryType = */NormalThreadName.class,
        /* type = */"opening_thread_name",
        /* visibilitySet = */openThreadColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Closing Thread ID"),
        /* description = */I18n._t(TextType.XTOL, "The id of the thread which closed the socket."),
        /* columnOptionMask = */2,
        /* entryType = */NormalThreadId.class,
        /* type = */"closing_thread_id",
        /* visibilitySet = */closeThreadColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Closing Thread Name"),
        /* description = */I18n._t(TextType.XTOL, "One name of the thread which closed the socket."),
        /* columnOptionMask = */2,
        /* entryType = */NormalThreadName.class,
        /* type = */"closing_thread_name",
        /* visibilitySet = */closeThreadColumnVisibilitySet);
    // The spec has 31 columns, indices 0 to 30. The constants 24 and +3 in getColumnDetailed and
    // getEntryDetailed depend on this count and order.
    return spec;
  }

  /**
   * Builds the 14-column layout of the NetworkOperations metrics alone, without latencies,
   * self/total split or details, in the order of cases 0..13 of getColumn(NetworkOperationsColumn,
   * int) and the private getEntry(NetworkOperations, ...). Descriptions read 'by {0}', so openBy
   * names the actor, whereas getSocketStatisticSpec reads 'to {0}' or 'from {0}' with openBy
   * naming the target.
   */
  public static TypedColumnSpec getNetStatisticBaseSpec(final ResourceName resource, final String openBy) {
    final /* @NonNull */ VisibilitySet openCountColumnVisibilitySet = new VisibilitySet(/* id = */"OpenCount",
        /* groupId = */"Group_1",
        /* groupName = */I18n._t(TextType.XCOL, "Open Count"),
        /* groupImage = */"tables/col_nr_of.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Number of open operations"));
    final /* @NonNull */ VisibilitySet closeCountColumnVisibilitySet = new VisibilitySet(/* id = */"CloseCount",
        /* groupId = */"Group_1",
        /* groupName = */I18n._t(TextType.XCOL, "Close Count"),
        /* groupImage = */"tables/col_nr_of.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Number of close operations"));
    final /* @NonNull */ VisibilitySet bytesColumnVisibilitySet = new VisibilitySet(/* id = */"Bytes",
        /* groupId = */"Group_2",
        /* groupName = */I18n._t(TextType.XCOL, "Bytes"),
        /* groupImage = */"tables/col_bytes.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Number of read or written bytes"));
    final /* @NonNull */ VisibilitySet timeColumnVisibilitySet = new VisibilitySet(/* id = */"Time",
        /* groupId = */"Group_2",
        /* groupName = */I18n._t(TextType.XCOL, "Time"),
        /* groupImage = */"tables/col_time.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Duration of read or write operations"));
    final /* @NonNull */ VisibilitySet operationsColumnVisibilitySet = new VisibilitySet(/* id = */"Operations",
        /* groupId = */"Group_2",
        /* groupName = */I18n._t(TextType.XCOL, "Operations"),
        /* groupImage = */"tables/column.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Number of read or write operations"));
    final /* @NonNull */ VisibilitySet throughputColumnVisibilitySet = new VisibilitySet(/* id = */"Throughput",
        /* groupId = */"Group_2",
        /* groupName = */I18n._t(TextType.XCOL, "Throughput"),
        /* groupImage = */"tables/column.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Throughput of read or write operations"));
    final /* @NonNull */ VisibilitySet averageBytesColumnVisibilitySet = new VisibilitySet(/* id = */"AverageBytes",
        /* groupId = */"Group_2",
        /* groupName = */I18n._t(TextType.XCOL, "Average Bytes"),
        /* groupImage = */"tables/col_bytes.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Average number of read or written bytes"));
    final /* @NonNull */ VisibilitySet averageDurationColumnVisibilitySet = new VisibilitySet(/* id = */"AverageDuration",
        /* groupId = */"Group_2",
        /* groupName = */I18n._t(TextType.XCOL, "Average Duration"),
        /* groupImage = */"tables/col_time.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Average duration of read or write operations"));
    final /* @NonNull */ VisibilitySet readColumnVisibilitySet = new VisibilitySet(/* id = */"Read",
        /* groupId = */"Group_3",
        /* groupName = */I18n._t(TextType.XCOL, "Read"),
        /* groupImage = */"tables/col_read_bytes.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Columns linked to reading operations"));
    final /* @NonNull */ VisibilitySet writeColumnVisibilitySet = new VisibilitySet(/* id = */"Write",
        /* groupId = */"Group_3",
        /* groupName = */I18n._t(TextType.XCOL, "Write"),
        /* groupImage = */"tables/col_write_bytes.gif",
        /* groupDescription = */I18n._t(TextType.XTOL, "Columns linked to writing operations"));

    // The default list is the same as in getSocketStatisticSpec, and since no latency sets exist
    // here it covers every group except close count and the Group_2 measures other than bytes and
    // time.
    final /* @NonNull */ TypedColumnSpec spec = new TypedColumnSpec(/* defaultVisibleColumns = */"Read|Write|OpenCount|Bytes|Time");
    // Column 0 carries this spec's single 262 mask, as in getSocketStatisticSpec.
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Opened"),
        /* description = */I18n._t(TextType.XTOL, "The number of times a socket was opened by {0}", openBy),
        /* columnOptionMask = */262,
        /* entryType = */NrOfOpenedSockets.class,
        /* type = */"nr_opened_sockets",
        /* visibilitySet = */openCountColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Closed"),
        /* description = */I18n._t(TextType.XTOL, "The number of times a socket was closed by {0}", openBy),
        /* columnOptionMask = */6,
        /* entryType = */NrOfClosedSockets.class,
        /* type = */"nr_closed_sockets",
        /* visibilitySet = */closeCountColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Read Bytes"),
        /* description = */I18n._t(TextType.XTOL, "The total number of bytes read by {0}", openBy),
        /* columnOptionMask = */6,
        /* entryType = */NrOfBytes.class,
        /* type = */"read_bytes",
        /* visibilitySet = */bytesColumnVisibilitySet, readColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Written Bytes"),
        /* description = */I18n._t(TextType.XTOL, "The total number of bytes written by {0}", openBy),
        /* columnOptionMask = */6,
        /* entryType = */NrOfBytes.class,
        /* type = */"written_bytes",
        /* visibilitySet = */bytesColumnVisibilitySet, writeColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Read Time"),
        /* description = */I18n._t(TextType.XTOL, "The total time spent in reading sockets by {0}", openBy),
        /* columnOptionMask = */6,
        /* entryType = */ElapsedTime.class,
        /* type = */"elapsed_time_reading_nanoseconds",
        /* visibilitySet = */timeColumnVisibilitySet, readColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Write Time"),
        /* description = */I18n._t(TextType.XTOL, "The total time spent in writing sockets by {0}", openBy),
        /* columnOptionMask = */6,
        /* entryType = */ElapsedTime.class,
        /* type = */"elapsed_time_writing_nanoseconds",
        /* visibilitySet = */timeColumnVisibilitySet, writeColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Read Operations"),
        /* description = */I18n._t(TextType.XTOL, "The total number of read operations performed by {0}", openBy),
        /* columnOptionMask = */6,
        /* entryType = */NrOfInvocations.class,
        /* type = */"nr_read_operations",
        /* visibilitySet = */operationsColumnVisibilitySet, readColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Write Operations"),
        /* description = */I18n._t(TextType.XTOL, "The total number of write operations performed by {0}", openBy),
        /* columnOptionMask = */6,
        /* entryType = */NrOfInvocations.class,
        /* type = */"nr_write_operations",
        /* visibilitySet = */operationsColumnVisibilitySet, writeColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Read Throughput"),
        /* description = */I18n._t(TextType.XTOL, "The throughput of the read operations performed by {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfBytesPerSecond.class,
        /* type = */"throughput_read_operations_bytes_per_second",
        /* visibilitySet = */throughputColumnVisibilitySet, readColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Write Throughput"),
        /* description = */I18n._t(TextType.XTOL, "The throughput of the write operations performed by {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfBytesPerSecond.class,
        /* type = */"throughput_write_operations_bytes_per_second",
        /* visibilitySet = */throughputColumnVisibilitySet, writeColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Avg Read Bytes"),
        /* description = */I18n._t(TextType.XTOL, "The average number of bytes read by {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfBytes.class,
        /* type = */"read_bytes_average",
        /* visibilitySet = */averageBytesColumnVisibilitySet, readColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Avg Written Bytes"),
        /* description = */I18n._t(TextType.XTOL, "The average number of bytes written by {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */NrOfBytes.class,
        /* type = */"written_bytes_average",
        /* visibilitySet = */averageBytesColumnVisibilitySet, writeColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Avg Read Duration"),
        /* description = */I18n._t(TextType.XTOL, "The average time of read operations performed by {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"reading_operation_average_time_nanoseconds",
        /* visibilitySet = */averageDurationColumnVisibilitySet, readColumnVisibilitySet);
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Avg Write Duration"),
        /* description = */I18n._t(TextType.XTOL, "The average time of write operations performed by {0}", openBy),
        /* columnOptionMask = */2,
        /* entryType = */ElapsedTime.class,
        /* type = */"writing_operation_average_time_nanoseconds",
        /* visibilitySet = */averageDurationColumnVisibilitySet, writeColumnVisibilitySet);
    // The spec has 14 columns, indices 0 to 13, matching getColumn(int, ValueStatistic<?,
    // NetworkOperations>) directly.
    return spec;
  }

  /**
   * Builds a three-column layout holding only the latency sums, in the order of cases 0..2 of
   * getColumn(NetworkLatenciesColumn, int) and getEntryWithLatenciesOnly. Each column creates its
   * own single-use VisibilitySet inline. Only the Latency id is default-visible.
   */
  public static TypedColumnSpec getSocketLatencyStatisticSpec(final ResourceName resource) {
    final /* @NonNull */ TypedColumnSpec spec = new TypedColumnSpec(/* defaultVisibleColumns = */"Latency");
    // Column 0, the default latency sum, takes 262; the other two sums take 6. Ids and group ids
    // match the latency sets of getSocketStatisticSpec.
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Latency"),
        /* description = */I18n._t(TextType.XTOL, "The latency between operations to this socket relevant for the connection side.\n"
            + "On the server side, this is the latency between read and write operations.\n"
            + "On the client side, this is the latency between write and read operations."),
        /* columnOptionMask = */262,
        /* entryType = */ElapsedTime.class,
        /* type = */"default_latency_sum",
        /* visibilitySet = */new VisibilitySet(/* id = */"Latency",
            /* groupId = */"Group_4",
            /* groupName = */I18n._t(TextType.XCOL, "Latency"),
            /* groupImage = */"tables/col_time.gif",
            /* groupDescription = */I18n._t(TextType.XTOL, "Columns linked to latencies that are relevant for the connection side\n"
                + "On the server side, this is the latency between read and write operations\n"
                + "On the client side, this is the latency between write and read operations")));
    // Column 1 shows the accumulated read-then-write latency, as the type string and case 1 of
    // getEntryWithLatenciesOnly both select the sum.
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Read/Write Latency"),
        /* description = */I18n._t(TextType.XTOL, "The latency between read and write operations to this socket"),
        /* columnOptionMask = */6,
        /* entryType = */ElapsedTime.class,
        /* type = */"read_write_latency_sum",
        /* visibilitySet = */new VisibilitySet(/* id = */"Read/Write Latency",
            /* groupId = */"Group_4",
            /* groupName = */I18n._t(TextType.XCOL, "Read/Write Latency"),
            /* groupImage = */"tables/col_time.gif",
            /* groupDescription = */I18n._t(TextType.XTOL, "Columns linked to latencies between read and write operations")));
    // Column 2 is the write-then-read sum. Its visibility set repeats the id and group of the
    // write/read latency set in getSocketStatisticSpec.
    spec.appendColumn(/* name = */I18n._t(TextType.XCOL, "Write/Read Latency"),
        /* description = */I18n._t(TextType.XTOL, "The latency between write and read operations to this socket"),
        /* columnOptionMask = */6,
        /* entryType = */ElapsedTime.class,
        /* type = */"write_read_latency_sum",
        /* visibilitySet = */new VisibilitySet(/* id = */"Write/Read Latency",
            /* groupId = */"Group_4",
            /* groupName = */I18n._t(TextType.XCOL, "Write/Read Latency"),
            /* groupImage = */"tables/col_time.gif",
            /* groupDescription = */I18n._t(TextType.XTOL, "Columns linked to latencies between write and read operations")));
    // Three columns, indices 0 to 2. A fourth column would need a case in both latency-only
    // switches.
    return spec;
  }

  /**
   * Puts the five connection key columns in front of an existing spec and returns the result of
   * the chained prepend calls. The calls run in reverse display order: if each prepend inserts at
   * the front, the final order is Local Address, Local Port, Remote Address, Remote Port,
   * Protocol. That is the order of cases 0..4 of getColumn(NetworkConnectionColumn, int) and
   * getEntry(NetworkConnection, int).
   */
  public static TypedColumnSpec prependNetworkConnection(final TypedColumnSpec spec) {
    // Local and remote ports share the type string network_port, and local and remote addresses
    // share network_address. Only name, description and, in getEntry(NetworkConnection, int), the
    // boolean on NormalNetworkAddress tell them apart. All five calls pass the same mask, 1289.
    return spec
      .prepend(/* name = */I18n._t(TextType.XCOL, "Protocol"),
        /* description = */I18n._t(TextType.XTOL, "Indicates whether a stream (TCP) or datagram (UDP) connection was used"),
        /* columnOptionMask = */1289,
        /* entryType = */NormalNetworkConnectionType.class,
        /* type = */"network_connection_type")
      .prepend(/* name = */I18n._t(TextType.XCOL, "Remote Port"),
        /* description = */I18n._t(TextType.XTOL, "The remote port of the socket"),
        /* columnOptionMask = */1289,
        /* entryType = */NormalNetworkPort.class,
        /* type = */"network_port")
      .prepend(/* name = */I18n._t(TextType.XCOL, "Remote Address"),
        /* description = */I18n._t(TextType.XTOL, "The remote address of the socket"),
        /* columnOptionMask = */1289,
        /* entryType = */NormalNetworkAddress.class,
        /* type = */"network_address")
      .prepend(/* name = */I18n._t(TextType.XCOL, "Local Port"),
        /* description = */I18n._t(TextType.XTOL, "The local port of the socket"),
        /* columnOptionMask = */1289,
        /* entryType = */NormalNetworkPort.class,
        /* type = */"network_port")
      .prepend(/* name = */I18n._t(TextType.XCOL, "Local Address"),
        /* description = */I18n._t(TextType.XTOL, "The local address of the socket"),
        /* columnOptionMask = */1289,
        /* entryType = */NormalNetworkAddress.class,
        /* type = */"network_address");
  }

  /**
   * Follows the same reverse-order pattern for the four service key columns, yielding Service
   * Name, Service Port, Server/Client, Protocol. That is the order of
   * getColumn(NetworkServiceColumn, int) and getEntry(NetworkService, int). The name column uses
   * mask 265 where the others use 1289.
   */
  public static TypedColumnSpec prependNetworkService(final TypedColumnSpec spec) {
    return spec
      .prepend(/* name = */I18n._t(TextType.XCOL, "Protocol"),
        /* description = */I18n._t(TextType.XTOL, "Indicates whether a stream (TCP) or datagram (UDP) connection was used"),
        /* columnOptionMask = */1289,
        /* entryType = */NormalNetworkConnectionType.class,
        /* type = */"network_connection_type")
      .prepend(/* name = */I18n._t(TextType.XCOL, "Server/Client"),
        /* description = */I18n._t(TextType.XTOL, "Type of the connection side"),
        /* columnOptionMask = */1289,
        /* entryType = */NormalNetworkEndpointType.class,
        /* type = */"network_endpoint_type")
      .prepend(/* name = */I18n._t(TextType.XCOL, "Service Port"),
        /* description = */I18n._t(TextType.XTOL, "The port of the network service"),
        /* columnOptionMask = */1289,
        /* entryType = */NormalNetworkPort.class,
        /* type = */"network_port")
      .prepend(/* name = */I18n._t(TextType.XCOL, "Service Name"),
        /* description = */I18n._t(TextType.XTOL, "The short name of the network service"),
        /* columnOptionMask = */265,
        /* entryType = */NormalString.class,
        /* type = */"network_service_name");
  }

  /**
   * Prepends Address and then Host Name, so Host Name ends up first if prepend inserts at the
   * front. This matches cases 0 (host name) and 1 (address) of getColumn(NetworkHostColumn, int)
   * and getEntry(NetworkHost, int). As in the service spec, the text column gets 265 and the typed
   * one 1289.
   */
  public static TypedColumnSpec prependNetworkHost(final TypedColumnSpec spec) {
    return spec.prepend(/* name = */I18n._t(TextType.XCOL, "Address"),
        /* description = */I18n._t(TextType.XTOL, "The IP address of the host"),
        /* columnOptionMask = */1289,
        /* entryType = */NormalNetworkAddress.class,
        /* type = */"network_address")
      .prepend(/* name = */I18n._t(TextType.XCOL, "Host Name"),
        /* description = */I18n._t(TextType.XTOL, "The host name or IP address of the remote host"),
        /* columnOptionMask = */265,
        /* entryType = */NormalString.class,
        /* type = */"network_host_name");
  }

  /**
   * Prepends Timestamp and then Index, yielding Index before Timestamp, as in
   * getEntry(NetworkLatencyId, int). Both columns use the type string network_latency_id, with
   * entry classes Timestamp and NormalNetworkLatencyId and masks 265 and 269.
   */
  public static TypedColumnSpec prependNetworkLatencyIndex(final TypedColumnSpec spec) {
    return spec.prepend(/* name = */I18n._t(TextType.XCOL, "Timestamp"),
        /* description = */I18n._t(TextType.XTOL, "The timestamp of the first operation"),
        /* columnOptionMask = */265,
        /* entryType = */Timestamp.class,
        /* type = */"network_latency_id")
      .prepend(/* name = */I18n._t(TextType.XCOL, "Index"),
        /* description = */I18n._t(TextType.XTOL, "The index of the roundtrip"),
        /* columnOptionMask = */269,
        /* entryType = */NormalNetworkLatencyId.class,
        /* type = */"network_latency_id");
  }

  /**
   * Maps a metric index 0..13 to the matching column object of a NetworkOperationsColumn. The case
   * order defines the metric numbering shared with the private getEntry(NetworkOperations, ...),
   * getNetStatisticBaseSpec and, through index / 2, the self/total layouts.
   */
  public static Column getColumn(final NetworkOperationsColumn valueColumn, final int column) {
    switch (column) {
    case 0: return valueColumn.getOpenCountColumn();
    case 1: return valueColumn.getCloseCountColumn();
    case 2: return valueColumn.getReadBytesColumn();
    case 3: return valueColumn.getWrittenBytesColumn();
    case 4: return valueColumn.getReadTimeColumn();
    case 5: return valueColumn.getWriteTimeColumn();
    case 6: return valueColumn.getReadOperationsColumn();
    case 7: return valueColumn.getWriteOperationsColumn();
    case 8: return valueColumn.getReadTroughputColumn();
    case 9: return valueColumn.getWriteThroughputColumn();
    case 10: return valueColumn.getReadBytesPerOperationColumn();
    case 11: return valueColumn.getWrittenBytesPerOperationColumn();
    case 12: return valueColumn.getTimePerReadOperationColumn();
    case 13: return valueColumn.getTimePerWriteOperationColumn();
    // An index outside the cases trips the assertion when assertions are enabled and otherwise
    // returns null. Every switch in this class ends the same way, so without -ea a bad index
    // reaches the caller as null.
    default: assert (false); return null;
    }
  }

  /**
   * Builds the display entry for one metric of a NetworkOperations value. Counters and sums (cases
   * 0 to 7) pass the row value together with the same metric of total. The derived throughputs and
   * averages (8 to 13) are computed from the row alone and built with a single argument.
   */
  private static Quantity getEntry(final NetworkOperations value, final int column, final NetworkOperations total, final NetworkProvider provider) {
    switch (column) {
    // value is the row's own operations, and total is the aggregate the caller passes:
    // statistic.getTotal(), statistic.getValue() or tree.getTotal() in this class.
    case 0: return new NrOfOpenedSockets(value.getOpenCount(), total.getOpenCount());
    case 1: return new NrOfClosedSockets(value.getCloseCount(), total.getCloseCount());
    case 2: return new NrOfBytes(value.getReadBytes(), total.getReadBytes());
    case 3: return new NrOfBytes(value.getWrittenBytes(), total.getWrittenBytes());
    case 4: return new ElapsedTime(value.getReadTime(), total.getReadTime());
    case 5: return new ElapsedTime(value.getWriteTime(), total.getWriteTime());
    case 6: return new NrOfInvocations(value.getReadOperations(), total.getReadOperations());
    case 7: return new NrOfInvocations(value.getWriteOperations(), total.getWriteOperations());
    // Bytes per second from nanoseconds: 10^9 * bytes / ns. For example, 5,000 bytes read in
    // 2,000,000 ns give 1e9 * 5000 / 2e6 = 2,500,000 B/s. The product is formed in double so large
    // byte counts times 10^9 cannot overflow long. The cast truncates any fraction, and a zero
    // read time yields 0 instead of a division by zero.
    case 8: return new NrOfBytesPerSecond(value.getReadTime() == 0 ? 0 : (long)(1.0e9 * (double)value.getReadBytes() / (double)value.getReadTime()));
    case 9: return new NrOfBytesPerSecond(value.getWriteTime() == 0 ? 0 : (long)(1.0e9 * (double)value.getWrittenBytes() / (double)value.getWriteTime()));
    // Long division truncates, so 1,000 bytes over 3 reads give 333. Zero operations yield 0
    // rather than an ArithmeticException.
    case 10: return new NrOfBytes(value.getReadOperations() == 0 ? 0 : value.getReadBytes() / value.getReadOperations());
    case 11: return new NrOfBytes(value.getWriteOperations() == 0 ? 0 : value.getWrittenBytes() / value.getWriteOperations());
    // Average time per read, in the same nanosecond unit as the read time; for example, 9,000,000
    // ns over 4 reads give 2,250,000.
    case 12: return new ElapsedTime(value.getReadOperations() == 0 ? 0 : value.getReadTime() / value.getReadOperations());
    case 13: return new ElapsedTime(value.getWriteOperations() == 0 ? 0 : value.getWriteTime() / value.getWriteOperations());
    default: assert (false); return null;
    }
  }

  /**
   * Applies the same index-to-column mapping to the 34 detailed columns, in the order of
   * getDetailedSocketStatisticSpec. Metrics that also exist in NetworkOperationsColumn sit one
   * index lower here, because the open and close counts are missing and the file descriptor takes
   * index 0.
   */
  private static Column getColumn(final NetworkOperationsAndDetailsColumn valueColumn, final int column) {
    switch (column) {
    case 0: return valueColumn.getFdColumn();
    case 1: return valueColumn.getReadBytesColumn();
    case 2: return valueColumn.getWrittenBytesColumn();
    case 3: return valueColumn.getReadTimeColumn();
    case 4: return valueColumn.getWriteTimeColumn();
    case 5: return valueColumn.getReadOperationsColumn();
    case 6: return valueColumn.getWriteOperationsColumn();
    case 7: return valueColumn.getReadTroughputColumn();
    case 8: return valueColumn.getWriteThroughputColumn();
    case 9: return valueColumn.getReadBytesPerOperationColumn();
    case 10: return valueColumn.getWrittenBytesPerOperationColumn();
    case 11: return valueColumn.getTimePerReadOperationColumn();
    case 12: return valueColumn.getTimePerWriteOperationColumn();
    case 13: return valueColumn.getOpenTimestampColumn();
    case 14: return valueColumn.getCloseTimestampColumn();
    case 15: return valueColumn.getOpeningThreadIdColumn();
    case 16: return valueColumn.getOpeningThreadNameColumn();
    case 17: return valueColumn.getClosingThreadIdColumn();
    case 18: return valueColumn.getClosingThreadNameColumn();
    case 19: return valueColumn.getMinDefaultLatencyColumn();
    case 20: return valueColumn.getMaxDefaultLatencyColumn();
    case 21: return valueColumn.getDefaultLatencySumColumn();
    case 22: return valueColumn.getDefaultLatencyCountColumn();
    case 23: return valueColumn.getAverageDefaultLatencyColumn();
    case 24: return valueColumn.getMinReadWriteLatencyColumn();
    case 25: return valueColumn.getMaxReadWriteLatencyColumn();
    case 26: return valueColumn.getReadWriteLatencySumColumn();
    case 27: return valueColumn.getReadWriteLatencyCountColumn();
    case 28: return valueColumn.getAverageReadWriteLatencyColumn();
    case 29: return valueColumn.getMinWriteReadLatencyColumn();
    case 30: return valueColumn.getMaxWriteReadLatencyColumn();
    case 31: return valueColumn.getWriteReadLatencySumColumn();
    case 32: return valueColumn.getWriteReadLatencyCountColumn();
    case 33: return valueColumn.getAverageWriteReadLatencyColumn();
    default: assert (false); return null;
    }
  }

  /**
   * Per-socket counterpart of getEntry(NetworkOperations, ...) covering all 34 columns. Indices 1
   * to 12 compute the same values as metrics 2 to 13 there, 13 to 18 produce the details, and 19
   * to 33 produce the latency figures.
   */
  private static ProviderEntry getEntryDetailed(final NetworkOperationsAndDetails value, final int column, final NetworkOperationsAndDetails total, final NetworkProvider provider) {
    switch (column) {
    case 0: return new FileDescriptor(value.getFd());
    case 1: return new NrOfBytes(value.getReadBytes(), total.getReadBytes());
    case 2: return new NrOfBytes(value.getWrittenBytes(), total.getWrittenBytes());
    case 3: return new ElapsedTime(value.getReadTime(), total.getReadTime());
    case 4: return new ElapsedTime(value.getWriteTime(), total.getWriteTime());
    case 5: return new NrOfInvocations(value.getReadOperations(), total.getReadOperations());
    case 6: return new NrOfInvocations(value.getWriteOperations(), total.getWriteOperations());
    case 7: return new NrOfBytesPerSecond(value.getReadTime() == 0 ? 0 : (long)(1.0e9 * (double)value.getReadBytes() / (double)value.getReadTime()));
    case 8: return new NrOfBytesPerSecond(value.getWriteTime() == 0 ? 0 : (long)(1.0e9 * (double)value.getWrittenBytes() / (double)value.getWriteTime()));
    case 9: return new NrOfBytes(value.getReadOperations() == 0 ? 0 : value.getReadBytes() / value.getReadOperations());
    case 10: return new NrOfBytes(value.getWriteOperations() == 0 ? 0 : value.getWrittenBytes() / value.getWriteOperations());
    case 11: return new ElapsedTime(value.getReadOperations() == 0 ? 0 : value.getReadTime() / value.getReadOperations());
    case 12: return new ElapsedTime(value.getWriteOperations() == 0 ? 0 : value.getWriteTime() / value.getWriteOperations());
    // A stored 0 means no open timestamp was recorded, and the entry then carries localized
    // placeholder text instead of a time value. The first argument of I18n.__ differs between the
    // open and close variants; the open placeholder reads '<not available>' and the close one
    // '<never closed>'.
    case 13: { final long openTimestamp = value.getOpenTimestamp(); return openTimestamp != INVALID ? new Timestamp(openTimestamp) : new Timestamp(I18n.__("Missing timestamp|Socket open", "<not available>")); }
    case 14: { final long closeTimestamp = value.getCloseTimestamp(); return closeTimestamp != INVALID ? new Timestamp(closeTimestamp) : new Timestamp(I18n.__("Missing timestamp|Socket close", "<never closed>")); }
    case 15: return new NormalThreadId(value.getOpeningThreadId());
    // The thread name is paired with a placeholder text. Unlike the timestamps, no INVALID check
    // happens here, so the choice between name and placeholder is left to NormalThreadName.
    case 16: return new NormalThreadName(value.getOpeningThreadName(), I18n.__("Missing thread name|Socket open", "<not available>"));
    case 17: return new NormalThreadId(value.getClosingThreadId());
    case 18: return new NormalThreadName(value.getClosingThreadName(), I18n.__("Missing thread name|Socket close", "<never closed>"));
    // Latency values are multiplied by 1,000,000 to reach the nanosecond scale the read and write
    // times already have; for example, a stored minimum of 3 becomes 3,000,000. The total's
    // minimum is passed as the second argument, in the same way as for the summable metrics.
    case 19: return new ElapsedTime(value.getMinDefaultLatency() * 1000000L, total.getMinDefaultLatency() * 1000000L);
    case 20: return new ElapsedTime(value.getMaxDefaultLatency() * 1000000L, total.getMaxDefaultLatency() * 1000000L);
    case 21: return new ElapsedTime(value.getDefaultLatencySum() * 1000000L, total.getDefaultLatencySum() * 1000000L);
    case 22: return new NrOfRoundtrips(value.getDefaultLatencyCount(), total.getDefaultLatencyCount());
    // Average latency multiplies the sum before dividing. A sum of 7 over 2 roundtrips gives
    // 7,000,000 / 2 = 3,500,000, instead of the 3,000,000 that dividing first would give. A count
    // of 0 yields 0.
    case 23: return new ElapsedTime(value.getDefaultLatencyCount() == 0 ? 0 : value.getDefaultLatencySum() * 1000000L / value.getDefaultLatencyCount());
    case 24: return new ElapsedTime(value.getMinReadWriteLatency() * 1000000L, total.getMinReadWriteLatency() * 1000000L);
    case 25: return new ElapsedTime(value.getMaxReadWriteLatency() * 1000000L, total.getMaxReadWriteLatency() * 1000000L);
    case 26: return new ElapsedTime(value.getReadWriteLatencySum() * 1000000L, total.getReadWriteLatencySum() * 1000000L);
    // Roundtrip counts are passed unscaled, since they count operations rather than measure time.
    case 27: return new NrOfReadWriteRoundtrips(value.getReadWriteLatencyCount(), total.getReadWriteLatencyCount());
    case 28: return new ElapsedTime(value.getReadWriteLatencyCount() == 0 ? 0 : value.getReadWriteLatencySum() * 1000000L / value.getReadWriteLatencyCount());
    case 29: return new ElapsedTime(value.getMinWriteReadLatency() * 1000000L, total.getMinWriteReadLatency() * 1000000L);
    case 30: return new ElapsedTime(value.getMaxWriteReadLatency() * 1000000L, total.getMaxWriteReadLatency() * 1000000L);
    case 31: return new ElapsedTime(value.getWriteReadLatencySum() * 1000000L, total.getWriteReadLatencySum() * 1000000L);
    case 32: return new NrOfWriteReadRoundtrips(value.getWriteReadLatencyCount(), total.getWriteReadLatencyCount());
    case 33: return new ElapsedTime(value.getWriteReadLatencyCount() == 0 ? 0 : value.getWriteReadLatencySum() * 1000000L / value.getWriteReadLatencyCount());
    default: assert (false); return null;
    }
  }


  /**
   * Maps indices for the 29 columns of getSocketStatisticSpec. Indices 0 to 13 are the
   * NetworkOperations metrics in their usual order, and 14 to 28 are the three latency families,
   * each as min, max, sum, count and average.
   */
  public static Column getColumn(final NetworkOperationsAndLatenciesColumn valueColumn, final int column) {
    switch (column) {
    case 0: return valueColumn.getOpenCountColumn();
    case 1: return valueColumn.getCloseCountColumn();
    case 2: return valueColumn.getReadBytesColumn();
    case 3: return valueColumn.getWrittenBytesColumn();
    case 4: return valueColumn.getReadTimeColumn();
    case 5: return valueColumn.getWriteTimeColumn();
    case 6: return valueColumn.getReadOperationsColumn();
    case 7: return valueColumn.getWriteOperationsColumn();
    case 8: return valueColumn.getReadTroughputColumn();
    case 9: return valueColumn.getWriteThroughputColumn();
    case 10: return valueColumn.getReadBytesPerOperationColumn();
    case 11: return valueColumn.getWrittenBytesPerOperationColumn();
    case 12: return valueColumn.getTimePerReadOperationColumn();
    case 13: return valueColumn.getTimePerWriteOperationColumn();
    case 14: return valueColumn.getMinDefaultLatencyColumn();
    case 15: return valueColumn.getMaxDefaultLatencyColumn();
    case 16: return valueColumn.getDefaultLatencySumColumn();
    case 17: return valueColumn.getDefaultLatencyCountColumn();
    case 18: return valueColumn.getAverageDefaultLatencyColumn();
    case 19: return valueColumn.getMinReadWriteLatencyColumn();
    case 20: return valueColumn.getMaxReadWriteLatencyColumn();
    case 21: return valueColumn.getReadWriteLatencySumColumn();
    case 22: return valueColumn.getReadWriteLatencyCountColumn();
    case 23: return valueColumn.getAverageReadWriteLatencyColumn();
    case 24: return valueColumn.getMinWriteReadLatencyColumn();
    case 25: return valueColumn.getMaxWriteReadLatencyColumn();
    case 26: return valueColumn.getWriteReadLatencySumColumn();
    case 27: return valueColumn.getWriteReadLatencyCountColumn();
    case 28: return valueColumn.getAverageWriteReadLatencyColumn();
    default: assert (false); return null;
    }
  }

  /**
   * Computes the entry for the 29-column layout. Cases 0 to 13 repeat the arithmetic of
   * getEntry(NetworkOperations, ...), and 14 to 28 repeat the latency arithmetic of
   * getEntryDetailed cases 19 to 33, offset by five.
   */
  private static Quantity getEntryWithLatencies(final NetworkOperationsAndLatencies value, final int column, final NetworkOperationsAndLatencies total, final NetworkProvider provider) {
    switch (column) {
    case 0: return new NrOfOpenedSockets(value.getOpenCount(), total.getOpenCount());
    case 1: return new NrOfClosedSockets(value.getCloseCount(), total.getCloseCount());
    case 2: return new NrOfBytes(value.getReadBytes(), total.getReadBytes());
    case 3: return new NrOfBytes(value.getWrittenBytes(), total.getWrittenBytes());
    case 4: return new ElapsedTime(value.getReadTime(), total.getReadTime());
    case 5: return new ElapsedTime(value.getWriteTime(), total.getWriteTime());
    case 6: return new NrOfInvocations(value.getReadOperations(), total.getReadOperations());
    case 7: return new NrOfInvocations(value.getWriteOperations(), total.getWriteOperations());
    case 8: return new NrOfBytesPerSecond(value.getReadTime() == 0 ? 0 : (long)(1.0e9 * (double)value.getReadBytes() / (double)value.getReadTime()));
    case 9: return new NrOfBytesPerSecond(value.getWriteTime() == 0 ? 0 : (long)(1.0e9 * (double)value.getWrittenBytes() / (double)value.getWriteTime()));
    case 10: return new NrOfBytes(value.getReadOperations() == 0 ? 0 : value.getReadBytes() / value.getReadOperations());
    case 11: return new NrOfBytes(value.getWriteOperations() == 0 ? 0 : value.getWrittenBytes() / value.getWriteOperations());
    case 12: return new ElapsedTime(value.getReadOperations() == 0 ? 0 : value.getReadTime() / value.getReadOperations());
    case 13: return new ElapsedTime(value.getWriteOperations() == 0 ? 0 : value.getWriteTime() / value.getWriteOperations());
    // Min, max and sums are scaled by 1,000,000 on both the row and the total. The roundtrip
    // counts (17, 22, 27) stay unscaled.
    case 14: return new ElapsedTime(value.getMinDefaultLatency() * 1000000L, total.getMinDefaultLatency() * 1000000L);
    case 15: return new ElapsedTime(value.getMaxDefaultLatency() * 1000000L, total.getMaxDefaultLatency() * 1000000L);
    case 16: return new ElapsedTime(value.getDefaultLatencySum() * 1000000L, total.getDefaultLatencySum() * 1000000L);
    case 17: return new NrOfRoundtrips(value.getDefaultLatencyCount(), total.getDefaultLatencyCount());
    // Uses the same sum-first averaging as getEntryDetailed; for example, a sum of 10 over 4
    // roundtrips gives 2,500,000.
    case 18: return new ElapsedTime(value.getDefaultLatencyCount() == 0 ? 0 : value.getDefaultLatencySum() * 1000000L / value.getDefaultLatencyCount());
    case 19: return new ElapsedTime(value.getMinReadWriteLatency() * 1000000L, total.getMinReadWriteLatency() * 1000000L);
    case 20: return new ElapsedTime(value.getMaxReadWriteLatency() * 1000000L, total.getMaxReadWriteLatency() * 1000000L);
    case 21: return new ElapsedTime(value.getReadWriteLatencySum() * 1000000L, total.getReadWriteLatencySum() * 1000000L);
    case 22: return new NrOfReadWriteRoundtrips(value.getReadWriteLatencyCount(), total.getReadWriteLatencyCount());
    case 23: return new ElapsedTime(value.getReadWriteLatencyCount() == 0 ? 0 : value.getReadWriteLatencySum() * 1000000L / value.getReadWriteLatencyCount());
    case 24: return new ElapsedTime(value.getMinWriteReadLatency() * 1000000L, total.getMinWriteReadLatency() * 1000000L);
    case 25: return new ElapsedTime(value.getMaxWriteReadLatency() * 1000000L, total.getMaxWriteReadLatency() * 1000000L);
    case 26: return new ElapsedTime(value.getWriteReadLatencySum() * 1000000L, total.getWriteReadLatencySum() * 1000000L);
    case 27: return new NrOfWriteReadRoundtrips(value.getWriteReadLatencyCount(), total.getWriteReadLatencyCount());
    case 28: return new ElapsedTime(value.getWriteReadLatencyCount() == 0 ? 0 : value.getWriteReadLatencySum() * 1000000L / value.getWriteReadLatencyCount());
    default: assert (false); return null;
    }
  }

  /**
   * Maps indices for the three-column layout of getSocketLatencyStatisticSpec. Only the three sum
   * columns exist on this path, with no min, max or count.
   */
  public static Column getColumn(final NetworkLatenciesColumn valueColumn, final int column) {
    switch (column) {
    case 0: return valueColumn.getDefaultLatencySumColumn();
    case 1: return valueColumn.getReadWriteLatencySumColumn();
    case 2: return valueColumn.getWriteReadLatencySumColumn();
    default: assert (false); return null;
    }
  }

  /**
   * Each of the three sums is scaled by 1,000,000 on both the row value and the total, as sums are
   * elsewhere in this class.
   */
  private static Quantity getEntryWithLatenciesOnly(final NetworkLatencies value, final int column, final NetworkLatencies total, final NetworkProvider provider) {
    switch (column) {
    case 0: return new ElapsedTime(value.getDefaultLatencySum() * 1000000L, total.getDefaultLatencySum() * 1000000L);
    case 1: return new ElapsedTime(value.getReadWriteLatencySum() * 1000000L, total.getReadWriteLatencySum() * 1000000L);
    case 2: return new ElapsedTime(value.getWriteReadLatencySum() * 1000000L, total.getWriteReadLatencySum() * 1000000L);
    default: assert (false); return null;
    }
  }

  /**
   * Maps the seven NetworkDetails indices: 0 is the file descriptor, 1 and 2 the open and close
   * timestamps, and 3 to 6 the opening and closing thread id and name. Index 0 serves column 0 of
   * the self/total detailed layout, and 1 to 6 serve columns 25 to 30 after subtracting 24.
   */
  private static Column getColumn(final NetworkDetailsColumn valueColumn, final int column) {
    switch (column) {
    case 0: return valueColumn.getFdColumn();
    case 1: return valueColumn.getOpenTimestampColumn();
    case 2: return valueColumn.getCloseTimestampColumn();
    case 3: return valueColumn.getOpeningThreadIdColumn();
    case 4: return valueColumn.getOpeningThreadNameColumn();
    case 5: return valueColumn.getClosingThreadIdColumn();
    case 6: return valueColumn.getClosingThreadNameColumn();
    default: assert (false); return null;
    }
  }

  /**
   * Builds the details entries with the same INVALID check and placeholder texts as
   * getEntryDetailed cases 13 to 18. No total is involved, because none of these values is built
   * as a quantity.
   */
  private static ProviderEntry getEntry(final NetworkDetails value, final int column) {
    switch (column) {
    case 0: return new FileDescriptor(value.getFd());
    case 1: { final long openTimestamp = value.getOpenTimestamp(); return openTimestamp != INVALID ? new Timestamp(openTimestamp) : new Timestamp(I18n.__("Missing timestamp|Socket open", "<not available>")); }
    case 2: { final long closeTimestamp = value.getCloseTimestamp(); return closeTimestamp != INVALID ? new Timestamp(closeTimestamp) : new Timestamp(I18n.__("Missing timestamp|Socket close", "<never closed>")); }
    case 3: return new NormalThreadId(value.getOpeningThreadId());
    case 4: return new NormalThreadName(value.getOpeningThreadName(), I18n.__("Missing thread name|Socket open", "<not available>"));
    case 5: return new NormalThreadId(value.getClosingThreadId());
    case 6: return new NormalThreadName(value.getClosingThreadName(), I18n.__("Missing thread name|Socket close", "<never closed>"));
    default: assert (false); return null;
    }
  }

  /**
   * Decodes a self/total layout index: an even column reads the self column and an odd one the
   * total column, both at metric column / 2. For example, column 9 is odd, so
   * statistic.getTotalColumn() is cast and metric 4, read time, is taken. The cast throws
   * ClassCastException if the statistic's columns are not NetworkOperationsColumn.
   */
  public static Column getColumn(final int column, final SelfAndTotalValueStatistic<?, NetworkOperations> statistic) {
    if ((column & 0x1) == 0)
      return getColumn((NetworkOperationsColumn) statistic.getSelfColumn(), column / 2);
    else
      return getColumn((NetworkOperationsColumn) statistic.getTotalColumn(), column / 2);
  }

  /**
   * Row counterpart of the method above. The side is picked the same way, while the comparison
   * total is statistic.getTotal() for both sides, so a row's self and total values are set against
   * the same grand total. For example, column 4 gives self metric 2, the bytes read directly.
   */
  public static Quantity getEntry(final int id, final int column, final SelfAndTotalValueStatistic<?, NetworkOperations> statistic, final NetworkProvider provider) {
    if ((column & 0x1) == 0)
      return getEntry(statistic.getSelf(id), column / 2, statistic.getTotal(), provider);
    else
      return getEntry(statistic.getTotal(id), column / 2, statistic.getTotal(), provider);
  }

  // Column 0 is the file descriptor, columns 1..24 are self/total pairs without open/close counts,
  // columns above 24 are the remaining details.
  public static Column getColumnDetailed(final int column, final SelfTotalAndOtherValueStatistic<?, NetworkOperations, NetworkDetails> statistic) {
    // Index 0 is passed through unchanged, so the file descriptor is details column 0.
    if (column == 0)
      return getColumn((NetworkDetailsColumn) statistic.getOtherColumn(), column);
    else if (column > 24)
      return getColumn((NetworkDetailsColumn) statistic.getOtherColumn(), column - 24);
    else {
      // Adding 3 turns the detailed index into the index it would have in getSelfAndTotalSpec,
      // where the open and close count pairs take 0 to 3. Column 1 becomes 4 (self, metric 2, read
      // bytes), and column 24 becomes 27 (total, metric 13, time per write operation). Parity and
      // halving then work as in getColumn(int, SelfAndTotalValueStatistic).
      final int selfTotalCol = column + 3;
      if ((selfTotalCol & 0x1) == 0)
        return getColumn((NetworkOperationsColumn) statistic.getSelfColumn(), selfTotalCol / 2);
      else
        return getColumn((NetworkOperationsColumn) statistic.getTotalColumn(), selfTotalCol / 2);
    }
  }

  /**
   * Row counterpart of getColumnDetailed, using the same three index ranges. Detail entries come
   * from statistic.getOther(id) and are rendered by getEntry(NetworkDetails, int) without any
   * total.
   */
  public static ProviderEntry getEntryDetailed(final int id, final int column, final SelfTotalAndOtherValueStatistic<?, NetworkOperations, NetworkDetails> statistic, final NetworkProvider provider) {
    if (column == 0)
      return getEntry(statistic.getOther(id), column);
    else if (column > 24)
      return getEntry(statistic.getOther(id), column - 24);
    else {
      // For example, column 11 becomes 14, which is even, so it is self metric 7, write
      // operations, of statistic.getSelf(id), compared against statistic.getTotal().
      final int selfTotalCol = column + 3;
      if ((selfTotalCol & 0x1) == 0)
        return getEntry(statistic.getSelf(id), selfTotalCol / 2, statistic.getTotal(), provider);
      else
        return getEntry(statistic.getTotal(id), selfTotalCol / 2, statistic.getTotal(), provider);
    }
  }

  /**
   * Plain layout without a self/total split: the column index is used directly as the metric index
   * of getNetStatisticBaseSpec.
   */
  public static Column getColumn(final int column, final ValueStatistic<?, NetworkOperations> statistic) {
    return getColumn((NetworkOperationsColumn) statistic.getValueColumn(), column);
  }

  /**
   * getValue(id) supplies the row, and getValue() without an id is passed as the total argument of
   * the metric switch.
   */
  public static Quantity getEntry(final int id, final int column, final ValueStatistic<?, NetworkOperations> statistic, final NetworkProvider provider) {
    return getEntry(statistic.getValue(id), column, statistic.getValue(), provider);
  }

  /**
   * Casts the value column to NetworkOperationsAndDetailsColumn and indexes it with the 34-column
   * order of getDetailedSocketStatisticSpec.
   */
  public static Column getColumnDetailed(final int column, final ValueStatistic<?, NetworkOperationsAndDetails> statistic) {
    return getColumn((NetworkOperationsAndDetailsColumn) statistic.getValueColumn(), column);
  }

  /**
   * Row entry for that layout; statistic.getValue() serves as the total in the 34-column switch.
   */
  public static ProviderEntry getEntryDetailed(final int id, final int column, final ValueStatistic<?, NetworkOperationsAndDetails> statistic, final NetworkProvider provider) {
    return getEntryDetailed(statistic.getValue(id), column, statistic.getValue(), provider);
  }

  /**
   * Serves the 29-column layout of getSocketStatisticSpec from a statistic whose values carry
   * latencies.
   */
  public static Column getColumnWithLatencies(final int column, final ValueStatistic<?, NetworkOperationsAndLatencies> statistic) {
    return getColumn((NetworkOperationsAndLatenciesColumn) statistic.getValueColumn(), column);
  }

  /**
   * The private switch returns a Quantity, which is handed out here as a ProviderEntry; the total
   * comes from statistic.getValue().
   */
  public static ProviderEntry getEntryWithLatencies(final int id, final int column, final ValueStatistic<?, NetworkOperationsAndLatencies> statistic, final NetworkProvider provider) {
    return getEntryWithLatencies(statistic.getValue(id), column, statistic.getValue(), provider);
  }

  /**
   * Serves the three-column latency-only layout, casting the value column to
   * NetworkLatenciesColumn.
   */
  public static Column getColumnWithLatenciesOnly(final int column, final ValueStatistic<?, NetworkLatencies> statistic) {
    return getColumn((NetworkLatenciesColumn) statistic.getValueColumn(), column);
  }

  /**
   * Row entry for the latency-only layout, with statistic.getValue() as the total of all three
   * sums.
   */
  public static ProviderEntry getEntryWithLatenciesOnly(final int id, final int column, final ValueStatistic<?, NetworkLatencies> statistic, final NetworkProvider provider) {
    return getEntryWithLatenciesOnly(statistic.getValue(id), column, statistic.getValue(), provider);
  }

  /**
   * Tree variant: node supplies its own self or total value by parity, and the tree's overall
   * total is the comparison total for both sides. For example, column 3 gives node.getTotal() with
   * metric 1, the closed count.
   */
  public static Quantity getEntry(final SelfAndTotalValueTreeNode<?, NetworkOperations> node, final int column, final ValueTreeBase<?, NetworkOperations, ?> tree, final NetworkProvider provider) {
    if ((column & 0x1) == 0)
      return getEntry(node.getSelf(), column / 2, tree.getTotal(), provider);
    else
      return getEntry(node.getTotal(), column / 2, tree.getTotal(), provider);
  }

  /**
   * Connection key columns, in the order prependNetworkConnection leaves them.
   */
  public static Column getColumn(final NetworkConnectionColumn valueColumn, final int column) {
    switch (column) {
    case 0: return valueColumn.getLocalAddressColumn();
    case 1: return valueColumn.getLocalPortColumn();
    case 2: return valueColumn.getRemoteAddressColumn();
    case 3: return valueColumn.getRemotePortColumn();
    case 4: return valueColumn.getSocketTypeColumn();
    default: assert (false); return null;
    }
  }

  /**
   * Service key columns, in the order prependNetworkService leaves them.
   */
  public static Column getColumn(final NetworkServiceColumn valueColumn, final int column) {
    switch (column) {
    case 0: return valueColumn.getServiceNameColumn();
    case 1: return valueColumn.getPortColumn();
    case 2: return valueColumn.getServerClientColumn();
    case 3: return valueColumn.getSocketTypeColumn();
    default: assert (false); return null;
    }
  }

  /**
   * Host key columns, in the order prependNetworkHost leaves them.
   */
  public static Column getColumn(final NetworkHostColumn valueColumn, final int column) {
    switch (column) {
    case 0: return valueColumn.getHostnameColumn();
    case 1: return valueColumn.getAddressColumn();
    default: assert (false); return null;
    }
  }

  /**
   * Builds key entries from a connection. The boolean passed to NormalNetworkAddress is true only
   * for the local address; remote addresses and NetworkHost addresses pass false.
   */
  public static ProviderEntry getEntry(final NetworkConnection connection, final int column) {
    switch (column) {
    case 0: return new NormalNetworkAddress(connection.getLocalAddress(), true);
    case 1: return new NormalNetworkPort(connection.getLocalPort());
    case 2: return new NormalNetworkAddress(connection.getRemoteAddress(), false);
    case 3: return new NormalNetworkPort(connection.getRemotePort());
    // The protocol column receives only a boolean, true for a stream socket; its Protocol header
    // describes this as TCP versus UDP.
    case 4: return new NormalNetworkConnectionType(connection.isStreamSocket());
    default: assert (false); return null;
    }
  }

  /**
   * Service key entries: the name as plain text, the port, the server or client side, and whether
   * the service uses stream sockets.
   */
  public static ProviderEntry getEntry(final NetworkService service, final int column) {
    switch (column) {
    case 0: return new NormalString(service.getServiceName());
    case 1: return new NormalNetworkPort(service.getPort());
    case 2: return new NormalNetworkEndpointType(service.getSideType());
    case 3: return new NormalNetworkConnectionType(service.isStream());
    default: assert (false); return null;
    }
  }

  /**
   * Host key entries in prependNetworkHost order: the host name as text, then the address with the
   * same false flag as a remote connection address.
   */
  public static ProviderEntry getEntry(final NetworkHost host, final int column) {
    switch (column) {
    case 0: return new NormalString(host.getHostname());
    case 1: return new NormalNetworkAddress(host.getAddress(), false);
    default: assert (false); return null;
    }
  }

  /**
   * Latency row key: index 0 is the roundtrip id and index 1 the timestamp of the first operation,
   * both read from the NetworkLatencyId. Unlike the socket timestamps, this value goes to
   * Timestamp without an INVALID check.
   */
  public static ProviderEntry getEntry(final NetworkLatencyId id, final int column) {
    switch (column) {
    case 0: return new NormalNetworkLatencyId(id.getId());
    case 1: return new Timestamp(id.getTimestamp());
    default: assert (false); return null;
    }
  }
}
