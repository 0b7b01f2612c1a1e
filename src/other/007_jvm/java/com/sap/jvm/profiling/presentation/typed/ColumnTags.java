/*
 * Holds the fixed string keys for profiling columns, grouped by area: allocation, method
 * parameters, files, sockets, shared file and socket I/O, thread states, runnable and CPU time
 * distribution, monitor blocking and waiting, network latency and garbage collection. Most
 * measures come as a triple: a plain key plus self_ and total_ variants. Time values spell their
 * unit inside the key text. An instance only wraps a varargs array of tag strings given to its
 * constructor and hands it back through getTags, without checking the strings against the
 * constants.
 */
package com.sap.jvm.profiling.presentation.typed;

/**
 * Every constant is a public static final String set from a literal, so it is a compile-time
 * constant that the Java compiler copies into each class that reads it; changing a value means
 * recompiling those classes, or they keep the old text.
 */
public class ColumnTags {
	// allocation
	public static final String ARRAY_LENGTH = "array_length";
	/**
	 * ALLOCATED_BYTES and ALLOCATED_OBJECTS stand beside self_ and total_ variants whose values
	 * drop the allocated_ word, so that triple can't be built by prefixing the plain value; the
	 * class, component, loader, package, method and thread keys below have no variants at all.
	 */
	public static final String ALLOCATED_BYTES = "allocated_bytes";
	public static final String ALLOCATED_OBJECTS = "allocated_objects";
	public static final String SELF_BYTES = "self_bytes";
	public static final String SELF_OBJECTS = "self_objects";
	public static final String TOTAL_BYTES = "total_bytes";
	public static final String TOTAL_OBJECTS = "total_objects";
	public static final String CLASS_TYPE = "class_type";
	public static final String CLASS_NAME = "class_name";
	public static final String CLASS_ID = "class_id";
	public static final String COMPONENT_NAME = "component_name";
	public static final String CLASS_LOADER = "class_loader";
	public static final String PACKAGE = "package";
	public static final String METHOD = "method";
	public static final String THREAD_ID = "thread_id";
	public static final String THREAD_NAME = "thread_name";

	// method parameter
	public static final String METHOD_INVOCATION_INDEX = "method_invocation_index";
	/**
	 * None of the method-parameter keys has self_ or total_ variants; each is a single plain key.
	 */
	public static final String METHOD_PARAMETER_DEFINITION = "method_parameter_definition";
	public static final String NR_METHOD_INVOCATIONS = "nr_method_invocations";
	public static final String NR_METHODS = "nr_methods";
	public static final String PARAMETER_VALUE = "parameter_value";

	// file
	public static final String FILE_NAME = "file_name";
	/**
	 * The opened and closed counts each form a triple where the plain value is the prefix-free
	 * text, as in nr_opened_files, self_nr_opened_files and total_nr_opened_files.
	 * GENERATION_NAME's value is just generation, so any match on text must use the value, not the
	 * constant's name.
	 */
	public static final String FILE_ID = "file_id";
	public static final String FILE_DESCRIPTOR= "file_descriptor";
	public static final String GENERATION_NAME = "generation";
	public static final String NR_OPENED_FILES = "nr_opened_files";
	public static final String SELF_NR_OPENED_FILES = "self_nr_opened_files";
	public static final String TOTAL_NR_OPENED_FILES = "total_nr_opened_files";
	public static final String NR_CLOSED_FILES = "nr_closed_files";
	public static final String SELF_NR_CLOSED_FILES = "self_nr_closed_files";
	public static final String TOTAL_NR_CLOSED_FILES = "total_nr_closed_files";
	
	// socket
	public static final String SOCKET_ID = "socket_id";
	/**
	 * Mirrors the file counters with the same six opened and closed keys for sockets; the address,
	 * host, port, service and two type keys have no self_ or total_ variants.
	 */
	public static final String NETWORK_ADDRESS = "network_address";
	public static final String NETWORK_CONNECTION_TYPE = "network_connection_type";
	public static final String NETWORK_ENDPOINT_TYPE = "network_endpoint_type";
	public static final String NETWORK_HOST_NAME = "network_host_name";
	public static final String NETWORK_PORT = "network_port";
	public static final String NETWORK_SERVICE_NAME = "network_service_name";
	public static final String NR_OPENED_SOCKETS = "nr_opened_sockets";
	public static final String SELF_NR_OPENED_SOCKETS = "self_nr_opened_sockets";
	public static final String TOTAL_NR_OPENED_SOCKETS = "total_nr_opened_sockets";
	public static final String NR_CLOSED_SOCKETS = "nr_closed_sockets";
	public static final String SELF_NR_CLOSED_SOCKETS = "self_nr_closed_sockets";
	public static final String TOTAL_NR_CLOSED_SOCKETS = "total_nr_closed_sockets";

	// file and socket
	public static final String READ_BYTES = "read_bytes";
	/**
	 * One set of keys serves both file and socket rows. Byte counts carry no unit suffix, and each
	 * read and written measure also has an _average key, giving six read keys: read_bytes,
	 * read_bytes_average, then the self_ and total_ forms of both.
	 */
	public static final String READ_BYTES_AVERAGE = "read_bytes_average";
	public static final String SELF_READ_BYTES = "self_read_bytes";
	public static final String SELF_READ_BYTES_AVERAGE = "self_read_bytes_average";
	public static final String TOTAL_READ_BYTES = "total_read_bytes";
	public static final String TOTAL_READ_BYTES_AVERAGE = "total_read_bytes_average";	
	public static final String WRITTEN_BYTES = "written_bytes";	
	public static final String WRITTEN_BYTES_AVERAGE = "written_bytes_average";
	public static final String SELF_WRITTEN_BYTES = "self_written_bytes";	
	public static final String SELF_WRITTEN_BYTES_AVERAGE = "self_written_bytes_average";
	public static final String TOTAL_WRITTEN_BYTES = "total_written_bytes";	
	public static final String TOTAL_WRITTEN_BYTES_AVERAGE = "total_written_bytes_average";
	/**
	 * The unit is part of the key text: ELAPSED_TIME_READING's value is
	 * elapsed_time_reading_nanoseconds, so a lookup by the shorter name-like text finds nothing.
	 */
	public static final String ELAPSED_TIME_READING = "elapsed_time_reading_nanoseconds";	
	public static final String SELF_ELAPSED_TIME_READING = "self_elapsed_time_reading_nanoseconds";	
	public static final String TOTAL_ELAPSED_TIME_READING = "total_elapsed_time_reading_nanoseconds";	
	public static final String ELAPSED_TIME_WRITING = "elapsed_time_writing_nanoseconds";	
	public static final String SELF_ELAPSED_TIME_WRITING = "self_elapsed_time_writing_nanoseconds";	
	public static final String TOTAL_ELAPSED_TIME_WRITING = "total_elapsed_time_writing_nanoseconds";	
	public static final String NR_READ_OPERATIONS = "nr_read_operations";	
	public static final String SELF_NR_READ_OPERATIONS = "self_nr_read_operations";	
	public static final String TOTAL_NR_READ_OPERATIONS = "total_nr_read_operations";	
	public static final String NR_WRITE_OPERATIONS = "nr_write_operations";
	public static final String SELF_NR_WRITE_OPERATIONS = "self_nr_write_operations";	
	public static final String TOTAL_NR_WRITE_OPERATIONS = "total_nr_write_operations";
	/**
	 * Throughput values end in _bytes_per_second and the average-time keys below them in
	 * _nanoseconds, each again in plain, self_ and total_ forms for reading and for writing.
	 */
	public static final String THROUGHPUT_READ_OPERATIONS = "throughput_read_operations_bytes_per_second";	
	public static final String SELF_THROUGHPUT_READ_OPERATIONS = "self_throughput_read_operations_bytes_per_second";	
	public static final String TOTAL_THROUGHPUT_READ_OPERATIONS = "total_throughput_read_operations_bytes_per_second";	
	public static final String THROUGHPUT_WRITE_OPERATIONS = "throughput_write_operations_bytes_per_second";	
	public static final String SELF_THROUGHPUT_WRITE_OPERATIONS = "self_throughput_write_operations_bytes_per_second";	
	public static final String TOTAL_THROUGHPUT_WRITE_OPERATIONS = "total_throughput_write_operations_bytes_per_second";
	public static final String READING_OPERATION_AVERAGE_TIME = "reading_operation_average_time_nanoseconds";	
	public static final String SELF_READING_OPERATION_AVERAGE_TIME = "self_reading_operation_average_time_nanoseconds";	
	public static final String TOTAL_READING_OPERATION_AVERAGE_TIME = "total_reading_operation_average_time_nanoseconds";	
	public static final String WRITING_OPERATION_AVERAGE_TIME = "writing_operation_average_time_nanoseconds";	
	public static final String SELF_WRITING_OPERATION_AVERAGE_TIME = "self_writing_operation_average_time_nanoseconds";	
	public static final String TOTAL_WRITING_OPERATION_AVERAGE_TIME = "total_writing_operation_average_time_nanoseconds";	
	/**
	 * The four open and close timestamps spell milliseconds since the Unix epoch inside the value,
	 * unlike the nanosecond durations above; the opening and closing thread keys that follow have
	 * no self_ or total_ variants.
	 */
	public static final String TIMESTAMP_FILE_OPENED = "timestamp_file_opened_milliseconds_since_midnight_1970-01-01_UTC";
	public static final String TIMESTAMP_FILE_CLOSED = "timestamp_file_closed_milliseconds_since_midnight_1970-01-01_UTC";
	public static final String TIMESTAMP_SOCKET_OPENED = "timestamp_socket_opened_milliseconds_since_midnight_1970-01-01_UTC";
	public static final String TIMESTAMP_SOCKET_CLOSED = "timestamp_socket_closed_milliseconds_since_midnight_1970-01-01_UTC";
	public static final String OPENING_THREAD_ID = "opening_thread_id";
	public static final String OPENING_THREAD_NAME = "opening_thread_name";
	public static final String CLOSING_THREAD_ID = "closing_thread_id";
	public static final String CLOSING_THREAD_NAME = "closing_thread_name";

	// thread states
	public static final String ELAPSED_TIME = "elapsed_time_nanoseconds";	
	/**
	 * ELAPSED_TIME stands alone, while runnable and sleeping times each form a plain, self_ and
	 * total_ triple in nanoseconds.
	 */
	public static final String ELAPSED_TIME_RUNNABLE = "elapsed_time_runnable_nanoseconds";	
	public static final String SELF_ELAPSED_TIME_RUNNABLE = "self_elapsed_time_runnable_nanoseconds";	
	public static final String TOTAL_ELAPSED_TIME_RUNNABLE = "total_elapsed_time_runnable_nanoseconds";	
	public static final String ELAPSED_TIME_SLEEPING = "elapsed_time_sleeping_nanoseconds";	
	public static final String SELF_ELAPSED_TIME_SLEEPING = "self_elapsed_time_sleeping_nanoseconds";	
	public static final String TOTAL_ELAPSED_TIME_SLEEPING = "total_elapsed_time_sleeping_nanoseconds";

	// thread runnable time distribution
	public static final String TIME_RUNNABLE_INTERPRETED	= "time_runnable_interpreted_nanoseconds";
	/**
	 * Ten execution modes each get a plain, self_ and total_ key: interpreted, compiled and
	 * inlined, each with a native_ twin, plus compiled and inlined and their native_ twins at tier
	 * 1. Interpreted has no tier 1 form. Constant names write TIER1 but values write tier_1, e.g.
	 * time_runnable_compiled_tier_1_nanoseconds.
	 */
	public static final String SELF_TIME_RUNNABLE_INTERPRETED	= "self_time_runnable_interpreted_nanoseconds";
	public static final String TOTAL_TIME_RUNNABLE_INTERPRETED	= "total_time_runnable_interpreted_nanoseconds";
	public static final String TIME_RUNNABLE_NATIVE_INTERPRETED	= "time_runnable_native_interpreted_nanoseconds";
	public static final String SELF_TIME_RUNNABLE_NATIVE_INTERPRETED	= "self_time_runnable_native_interpreted_nanoseconds";
	public static final String TOTAL_TIME_RUNNABLE_NATIVE_INTERPRETED	= "total_time_runnable_native_interpreted_nanoseconds";
	public static final String TIME_RUNNABLE_COMPILED	= "time_runnable_compiled_nanoseconds";
	public static final String SELF_TIME_RUNNABLE_COMPILED	= "self_time_runnable_compiled_nanoseconds";
	public static final String TOTAL_TIME_RUNNABLE_COMPILED	= "total_time_runnable_compiled_nanoseconds";
	public static final String TIME_RUNNABLE_NATIVE_COMPILED	= "time_runnable_native_compiled_nanoseconds";
	public static final String SELF_TIME_RUNNABLE_NATIVE_COMPILED	= "self_time_runnable_native_compiled_nanoseconds";
	public static final String TOTAL_TIME_RUNNABLE_NATIVE_COMPILED	= "total_time_runnable_native_compiled_nanoseconds";
	public static final String TIME_RUNNABLE_INLINED	= "time_runnable_inlined_nanoseconds";
	public static final String SELF_TIME_RUNNABLE_INLINED	= "self_time_runnable_inlined_nanoseconds";
	public static final String TOTAL_TIME_RUNNABLE_INLINED	= "total_time_runnable_inlined_nanoseconds";
	public static final String TIME_RUNNABLE_NATIVE_INLINED	= "time_runnable_native_inlined_nanoseconds";
	public static final String SELF_TIME_RUNNABLE_NATIVE_INLINED	= "self_time_runnable_native_inlined_nanoseconds";
	public static final String TOTAL_TIME_RUNNABLE_NATIVE_INLINED	= "total_time_runnable_native_inlined_nanoseconds";
	public static final String TIME_RUNNABLE_COMPILED_TIER1	= "time_runnable_compiled_tier_1_nanoseconds";
	public static final String SELF_TIME_RUNNABLE_COMPILED_TIER1	= "self_time_runnable_compiled_tier_1_nanoseconds";
	public static final String TOTAL_TIME_RUNNABLE_COMPILED_TIER1	= "total_time_runnable_compiled_tier_1_nanoseconds";
	public static final String TIME_RUNNABLE_NATIVE_COMPILED_TIER1	= "time_runnable_native_compiled_tier_1_nanoseconds";
	public static final String SELF_TIME_RUNNABLE_NATIVE_COMPILED_TIER1	= "self_time_runnable_native_compiled_tier_1_nanoseconds";
	public static final String TOTAL_TIME_RUNNABLE_NATIVE_COMPILED_TIER1	= "total_time_runnable_native_compiled_tier_1_nanoseconds";
	public static final String TIME_RUNNABLE_INLINED_TIER1	= "time_runnable_inlined_tier_1_nanoseconds";
	public static final String SELF_TIME_RUNNABLE_INLINED_TIER1	= "self_time_runnable_inlined_tier_1_nanoseconds";
	public static final String TOTAL_TIME_RUNNABLE_INLINED_TIER1	= "total_time_runnable_inlined_tier_1_nanoseconds";
	public static final String TIME_RUNNABLE_NATIVE_INLINED_TIER1	= "time_runnable_native_inlined_tier_1_nanoseconds";
	public static final String SELF_TIME_RUNNABLE_NATIVE_INLINED_TIER1	= "self_time_runnable_native_inlined_tier_1_nanoseconds";
	public static final String TOTAL_TIME_RUNNABLE_NATIVE_INLINED_TIER1	= "total_time_runnable_native_inlined_tier_1_nanoseconds";
	/**
	 * In the BASIC_ and DETAILED_ keys the self_ or total_ marker comes after basic_ or detailed_,
	 * as in basic_self_runnable_time_distribution_nanoseconds, so a check for a leading self_ or
	 * total_ misses them.
	 */
	public static final String BASIC_RUNNABLE_TIME_DISTRIBUTION	= "basic_runnable_time_distribution_nanoseconds";
	public static final String BASIC_SELF_RUNNABLE_TIME_DISTRIBUTION	= "basic_self_runnable_time_distribution_nanoseconds";
	public static final String BASIC_TOTAL_RUNNABLE_TIME_DISTRIBUTION	= "basic_total_runnable_time_distribution_nanoseconds";
	public static final String DETAILED_RUNNABLE_TIME_DISTRIBUTION	= "detailed_runnable_time_distribution_nanoseconds";
	public static final String DETAILED_SELF_RUNNABLE_TIME_DISTRIBUTION	= "detailed_self_runnable_time_distribution_nanoseconds";
	public static final String DETAILED_TOTAL_RUNNABLE_TIME_DISTRIBUTION	= "detailed_total_runnable_time_distribution_nanoseconds";

	// thread cpu time distribution
	public static final String CPU_TIME = "cpu_time_nanoseconds";
	/**
	 * The CPU group repeats the same ten modes with cpu_time in the text and puts a plain CPU_TIME
	 * triple at its head. SELF_TIME_CPU_INTERPRETED and TOTAL_TIME_CPU_INTERPRETED order TIME
	 * before CPU in the name, but their values read self_cpu_time_interpreted_nanoseconds and
	 * total_cpu_time_interpreted_nanoseconds.
	 */
	public static final String SELF_CPU_TIME = "self_cpu_time_nanoseconds";
	public static final String TOTAL_CPU_TIME = "total_cpu_time_nanoseconds";
	public static final String CPU_TIME_INTERPRETED	= "cpu_time_interpreted_nanoseconds";
	public static final String SELF_TIME_CPU_INTERPRETED = "self_cpu_time_interpreted_nanoseconds";
	public static final String TOTAL_TIME_CPU_INTERPRETED = "total_cpu_time_interpreted_nanoseconds";
	public static final String CPU_TIME_NATIVE_INTERPRETED = "cpu_time_native_interpreted_nanoseconds";
	public static final String SELF_CPU_TIME_NATIVE_INTERPRETED = "self_cpu_time_native_interpreted_nanoseconds";
	public static final String TOTAL_CPU_TIME_NATIVE_INTERPRETED = "total_cpu_time_native_interpreted_nanoseconds";
	public static final String CPU_TIME_COMPILED = "cpu_time_compiled_nanoseconds";
	public static final String SELF_CPU_TIME_COMPILED = "self_cpu_time_compiled_nanoseconds";
	public static final String TOTAL_CPU_TIME_COMPILED = "total_cpu_time_compiled_nanoseconds";
	public static final String CPU_TIME_NATIVE_COMPILED = "cpu_time_native_compiled_nanoseconds";
	public static final String SELF_CPU_TIME_NATIVE_COMPILED = "self_cpu_time_native_compiled_nanoseconds";
	public static final String TOTAL_CPU_TIME_NATIVE_COMPILED = "total_cpu_time_native_compiled_nanoseconds";
	public static final String CPU_TIME_INLINED = "cpu_time_inlined_nanoseconds";
	public static final String SELF_CPU_TIME_INLINED = "self_cpu_time_inlined_nanoseconds";
	public static final String TOTAL_CPU_TIME_INLINED = "total_cpu_time_inlined_nanoseconds";
	public static final String CPU_TIME_NATIVE_INLINED = "cpu_time_native_inlined_nanoseconds";
	public static final String SELF_CPU_TIME_NATIVE_INLINED = "self_cpu_time_native_inlined_nanoseconds";
	public static final String TOTAL_CPU_TIME_NATIVE_INLINED = "total_cpu_time_native_inlined_nanoseconds";
	public static final String CPU_TIME_COMPILED_TIER1 = "cpu_time_compiled_tier_1_nanoseconds";
	public static final String SELF_CPU_TIME_COMPILED_TIER1 = "self_cpu_time_compiled_tier_1_nanoseconds";
	public static final String TOTAL_CPU_TIME_COMPILED_TIER1 = "total_cpu_time_compiled_tier_1_nanoseconds";
	public static final String CPU_TIME_NATIVE_COMPILED_TIER1 = "cpu_time_native_compiled_tier_1_nanoseconds";
	public static final String SELF_CPU_TIME_NATIVE_COMPILED_TIER1 = "self_cpu_time_native_compiled_tier_1_nanoseconds";
	public static final String TOTAL_CPU_TIME_NATIVE_COMPILED_TIER1 = "total_cpu_time_native_compiled_tier_1_nanoseconds";
	public static final String CPU_TIME_INLINED_TIER1 = "cpu_time_inlined_tier_1_nanoseconds";
	public static final String SELF_CPU_TIME_INLINED_TIER1 = "self_cpu_time_inlined_tier_1_nanoseconds";
	public static final String TOTAL_CPU_TIME_INLINED_TIER1 = "total_cpu_time_inlined_tier_1_nanoseconds";
	public static final String CPU_TIME_NATIVE_INLINED_TIER1 = "cpu_time_native_inlined_tier_1_nanoseconds";
	public static final String SELF_CPU_TIME_NATIVE_INLINED_TIER1 = "self_cpu_time_native_inlined_tier_1_nanoseconds";
	public static final String TOTAL_CPU_TIME_NATIVE_INLINED_TIER1 = "total_cpu_time_native_inlined_tier_1_nanoseconds";
	/**
	 * As with the runnable distribution keys, the self_ and total_ markers here follow basic_ or
	 * detailed_ rather than leading the value.
	 */
	public static final String BASIC_CPU_TIME_DISTRIBUTION = "basic_cpu_time_distribution_nanoseconds";
	public static final String BASIC_SELF_CPU_TIME_DISTRIBUTION	= "basic_self_cpu_time_distribution_nanoseconds";
	public static final String BASIC_TOTAL_CPU_TIME_DISTRIBUTION = "basic_total_cpu_time_distribution_nanoseconds";
	public static final String DETAILED_CPU_TIME_DISTRIBUTION = "detailed_cpu_time_distribution_nanoseconds";
	public static final String DETAILED_SELF_CPU_TIME_DISTRIBUTION = "detailed_self_cpu_time_distribution_nanoseconds";
	public static final String DETAILED_TOTAL_CPU_TIME_DISTRIBUTION = "detailed_total_cpu_time_distribution_nanoseconds";

	// thread waiting and blocked
	public static final String BLOCKED_ON_MONITOR_TIME	= "blocked_on_monitor_time_nanoseconds";
	/**
	 * Blocked-on-monitor time and event counts come as plain, self_ and total_ triples, but
	 * WAITING_TIME and NR_WAITING_EVENTS have no variants. The monitor, reentrant lock and
	 * synchronization event keys are single identity keys.
	 */
	public static final String SELF_BLOCKED_ON_MONITOR_TIME	= "self_blocked_on_monitor_time_nanoseconds";
	public static final String TOTAL_BLOCKED_ON_MONITOR_TIME	= "total_blocked_on_monitor_time_nanoseconds";
	public static final String NR_MONITOR_BLOCKED_EVENTS = "nr_monitor_blocked_events";
	public static final String SELF_NR_MONITOR_BLOCKED_EVENTS = "self_nr_monitor_blocked_events";
	public static final String TOTAL_NR_MONITOR_BLOCKED_EVENTS = "total_nr_monitor_blocked_events";
	public static final String WAITING_TIME = "waiting_time_nanoseconds";
	public static final String NR_WAITING_EVENTS = "nr_waiting_events";
	public static final String MONITOR_ID = "monitor_id";
	public static final String REENTRANT_LOCK_ID = "reentrant_lock_id";
	public static final String SYNCHRONIZATION_EVENT_ID = "synchronization_event_id";
	
	// Network latency
	public static final String MIN_READ_WRITE_LATENCY = "min_read_write_latency";
	/**
	 * Each of the three latency kinds, read-write, write-read and default, has the same five keys:
	 * min, max, sum, count and avg. None carries a unit in its text or has self_ or total_
	 * variants. NETWORK_LATENCY_ID closes the group.
	 */
	public static final String MAX_READ_WRITE_LATENCY = "max_read_write_latency";
	public static final String READ_WRITE_LATENCY_SUM = "read_write_latency_sum";
	public static final String READ_WRITE_LATENCY_COUNT = "read_write_latency_count";
	public static final String AVG_READ_WRITE_LATENCY = "avg_read_write_latency";
	public static final String MIN_WRITE_READ_LATENCY = "min_write_read_latency";
	public static final String MAX_WRITE_READ_LATENCY = "max_write_read_latency";
	public static final String WRITE_READ_LATENCY_SUM = "write_read_latency_sum";
	public static final String WRITE_READ_LATENCY_COUNT = "write_read_latency_count";
	public static final String AVG_WRITE_READ_LATENCY = "avg_write_read_latency";
	public static final String MIN_DEFAULT_LATENCY = "min_default_latency";
	public static final String MAX_DEFAULT_LATENCY = "max_default_latency";
	public static final String DEFAULT_LATENCY_SUM = "default_latency_sum";
	public static final String DEFAULT_LATENCY_COUNT = "default_latency_count";
	public static final String AVG_DEFAULT_LATENCY = "avg_default_latency";
	public static final String NETWORK_LATENCY_ID = "network_latency_id";

	// Garbage collection
	public static final String GC_NUMBER = "gc_number";
	/**
	 * GC keys have no self_ or total_ variants. Heap and perm sizes come as before and after pairs
	 * with no unit in the text, while TIMESTAMP_GC_STARTED uses the same epoch-milliseconds
	 * wording as the file and socket timestamps.
	 */
	public static final String GC_CAUSE = "gc_cause";
	public static final String GC_TYPE = "gc_type";
	public static final String TIMESTAMP_GC_STARTED = "timestamp_gc_started_milliseconds_since_midnight_1970-01-01_UTC";
	public static final String HEAPSIZE_BEFORE_GC = "heapsize_before_gc";
	public static final String HEAPSIZE_AFTER_GC = "heapsize_after_gc";
	public static final String PERMSIZE_BEFORE_GC = "permsize_before_gc";
	public static final String PERMSIZE_AFTER_GC = "permsize_after_gc";
	public static final String PROMOTION_FAILURES = "promotion_failures";
	
	/**
	 * Holds the exact array passed in. A call like new ColumnTags(a, b) gets a two-element array
	 * built by the compiler, a call with no arguments gets an empty one, and an explicit null
	 * array leaves this field null.
	 */
	private final String[] tags;

	/**
	 * Stores the varargs array by reference without copying or checking, so later writes by a
	 * caller that passed its own array show through getTags; any strings are accepted, not only
	 * the constants above.
	 */
	public ColumnTags(String ... tags) {
		this.tags = tags;
	}
	
	/**
	 * Returns the stored array itself, not a copy, so changing an element changes what every later
	 * caller of getTags on this instance sees.
	 */
	public String[] getTags() {
		return tags;
	}
}
