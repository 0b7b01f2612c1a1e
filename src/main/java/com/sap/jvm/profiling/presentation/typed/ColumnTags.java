package com.sap.jvm.profiling.presentation.typed;

public class ColumnTags {

    // ColumnCategory.TOTALS

    /**
     * Identifies an array's length
     * <br/>
     * Column type:<br/>
     *   {@link Long}<br/>
     */
    public static final String ARRAY_LENGTH = "array_length";

    /**
     * Identifies the sum of allocated heap bytes for each of a class' instances
     * <br/>
     * Column type:<br/>
     *   {@link Long}<br/>
     */
    public static final String ALLOCATED_BYTES = "allocated_bytes";

    /**
     * Identifies the number of allocated objects of a specific class
     * <br/>
     * Column type:<br/>
     *   {@link Long}<br/>
     */
    public static final String ALLOCATED_OBJECTS = "allocated_objects";

    /**
     * Identifies the sum of heap bytes each class' instances use themselves
     * <br/>
     * Column type:<br/>
     *   {@link Long}<br/>
     */
    public static final String SELF_BYTES = "self_bytes";

    /**
     * Identifies the number of instances of a class that are referenced only this class
     * <br/>
     * Column type:<br/>
     *   {@link Long}<br/>
     */
    public static final String SELF_OBJECTS = "self_objects";

    /**
     * Identifies the memory bytes occupied by the objects of a class including descended instances
     * <br/>
     * Column type:<br/>
     *   {@link Long}<br/>
     */
    public static final String TOTAL_BYTES = "total_bytes";

    /**
     * Identifies the number of instances of a class that are references only by this class
     * <br/>
     * Column type:<br/>
     *   {@link Long}<br/>
     */
    public static final String TOTAL_OBJECTS = "total_objects";

    // ColumnCategory.CLASS

    /**
     * Identifies a class's enum kind terminology entry
     * <br/>
     * Column type:<br/>
     *   {@link com.sap.jvm.profiling.resource.ResourceId}<br/>
     */
    public static final String CLASS_TYPE = "class_type";

    /**
     * Identifies an array's/object's type name terminology entry
     * <br/>
     * Column type:<br/>
     *   {@link String}<br/>
     */
    public static final String CLASS_NAME = "class_name";

    /**
     * Identifies an unique id for the available classes
     * <br/>
     * Column type:<br/>
     *   {@link Integer}<br/>
     */
    public static final String CLASS_ID = "class_id";

    /**
     * Identifies the name of a bundle or a special bundle (system, definite app, rest) if applicable, null otherwise
     * <br/>
     * Column type:<br/>
     *   {@link String}<br/>
     */
    public static final String COMPONENT_NAME = "component_name";

    /**
     * Identifies the class-loader fully-qualified name and identity hash code
     * <br/>
     * Column type:<br/>
     *   {@link String}<br/>
     */
    public static final String CLASS_LOADER = "class_loader";

    /**
     * Identifies the package a class belongs to
     * <br/>
     * Column type:<br/>
     *   {@link String}<br/>
     */
    public static final String PACKAGE = "package";

    // ColumnCategory.METHOD

    /**
     * Identifies a method
     * <br/>
     * Column type:<br/>
     *   {@link String}<br/>
     */
    public static final String METHOD = "method";

    // ColumnCategory.THREAD

    /**
     * Identifies a thread
     * <br/>
     * Column type:<br/>
     *   {@link String}<br/>
     */
    public static final String THREAD_ID = "thread_id";

    /**
     * Identifies the thread's kernel thread id
     * <br/>
     * <br/>
     * Column type:<br/>
     *   {@link Long}<br/>
     */
    public static final String THREAD_KERNEL_ID = "thread_kernel_id";

    /**
     * Identifies the thread's pthread id
     * <br/>
     * <br/>
     * Column type:<br/>
     *   {@link String}<br/>
     */
    public static final String THREAD_PTHREAD_ID = "thread_pthread_id";

    /**
     * Identifies the thread's name
     * <br/>
     * <br/>
     * Column type:<br/>
     *   {@link String}<br/>
     */
    public static final String THREAD_NAME = "thread_name";

    /**
     * Identifies a thread
     * <br/>
     * Column type:<br/>
     *   {@link String}<br/>
     */
    public static final String THREAD_DUMP_NAME = "thread_dump_name";

    /**
     * Identifies the thread group's name
     * <br/>
     * <br/>
     * Column type:<br/>
     *   {@link String}<br/>
     */
    public static final String THREAD_GROUP_NAME = "thread_group_name";

    /**
     * Identifies a thread's status. <br/>
     * Column type:<br/>
     *   {@link String}<br/>
     */
    public static final String THREAD_STATUS = "thread_status";

    /**
     * Identifies the thread's entry method.<br/>
     * Column type:<br/>
     *   {@link String}<br/>
     */
    public static final String THREAD_ENTRY = "thread_entry";

    /**
     * Identifies a thread dump's chronological index. <br/>
     * Column type:<br/>
     *   {@link Integer}<br/>
     */
    public static final String THREAD_DUMP_INDEX = "thread_dump_index";

    /**
     * Identifies a thread's dump timestamp
     * <br/>
     * Column type:<br/>
     *   {@link di.sapjvm.timestamp.Timestamp}<br/>
     */
    public static final String THREAD_DUMP_TIMESTAMP = "thread_dump_timestamp";

    /**
     * Identifies a thread's daemon status
     * <br/>
     * Column type:<br/>
     *   {@link Boolean}<br/>
     */
    public static final String THREAD_DAEMON = "thread_daemon";

    /**
     * Identifies the number of monitors a thread currently owns. <br/>
     * Column type:<br/>
     *   {@link Long}<br/>
     */
    public static final String THREAD_NUM_MONITOR_ENTER = "thread_num_monitor_enter";

    /**
     * Identifies the time a thread has spent blocked for monitors. <br/>
     * Column type:<br/>
     *   {@link Long}<br/>
     */
    public static final String THREAD_TIME_MONITOR_ENTER = "thread_time_monitor_enter";

    /**
     * Identifies the number of times a thread has already entered the wait state. <br/>
     * Column type:<br/>
     *   {@link Long}<br/>
     */
    public static final String THREAD_NUM_WAIT = "thread_num_wait";

    /**
     * Identifies a thread's thread count value. <br/>
     * Column type:<br/>
     *   {@link Long}<br/>
     */
    public static final String THREAD_COUNT = "thread_count";

    /**
     * Identifies the time in milliseconds a thread has already spent blocked for the same monitor object
     * waiting to reenter it. <br/>
     * Column type:<br/>
     *   {@link Long}<br/>
     */
    public static final String THREAD_TIME_WAIT = "thread_time_wait";

    /**
     * Identifies the number of times a thread has already entered the sleep state. <br/>
     * Column type:<br/>
     *   {@link Long}<br/>
     */
    public static final String THREAD_NUM_SLEEP = "thread_num_sleep";

    /**
     * Identifies the time in milliseconds a thread has already spent blocked for a sleep monitor object. <br/>
     * Column type:<br/>
     *   {@link Long}<br/>
     */
    public static final String THREAD_TIME_SLEEP = "thread_time_sleep";

    // ColumnCategory.METHOD_INVOCATION

    /**
     * Identifies a method invocation's index.
     * <br/>
     * Column type:<br/>
     *   {@link Long}<br/>
     */
    public static final String METHOD_INVOCATION_INDEX = "method_invocation_index";

    /**
     * Defines the tag and arity representing a Method Invoation's parameter
     * <br/>
     * Column type:<br/>
     *   {@link com.sap.jvm.profiling.presentation.typed.data.MethodParameterDefintion}<br/>
     */
    public static final String METHOD_PARAMETER_DEFINITION = "method_parameter_definition";

    /**
     * Identifies the number of invocation for a method<br/>
     * Column type:<br/>
     *   {@link Long}<br/>
     */
    public static final String NR_METHOD_INVOCATIONS = "nr_method_invocations";

    /**
     * Identifies the number of invoked or involved methods<br/>
     * Column type:<br/>
     *   {@link Long}<br/>
     */
    public static final String NR_METHODS = "nr_methods";

    /**
     * Identifies the value of a parameter of a method invocation
     * <br/>
     * Column type:<br/>
     *   {@link String}<br/>
     */
    public static final String PARAMETER_VALUE = "parameter_value";

    // ColumnCategory.FILE
    /**
     * Identifies a file.
     * <br/>
     * Column type:<br/>
     * {@link String}<br/>
     */
    public static final String FILE_NAME = "file_name";

    /**
     * Identifies a file's id.
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String FILE_ID = "file_id";

    /**
     * Identifies a file's platform descriptor.
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Integer}<br/>
     */
    public static final String FILE_DESCRIPTOR = "file_descriptor";

    /**
     * Identifies a garbage collection generation.
     * <br/>
     * Column type:<br/>
     * {@link String}<br/>
     */
    public static final String GENERATION_NAME = "generation";

    /**
     * Identifies the number of opened files in a trace interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String NR_OPENED_FILES = "nr_opened_files";

    /**
     * Identifies the self number of opened files in a trace interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_NR_OPENED_FILES = "self_nr_opened_files";

    /**
     * Identifies the total number of opened files
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_NR_OPENED_FILES = "total_nr_opened_files";

    /**
     * Identifies the number of closed files
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String NR_CLOSED_FILES = "nr_closed_files";

    /**
     * Identifies the self number of closed files
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_NR_CLOSED_FILES = "self_nr_closed_files";

    /**
     * Identifies the total number of closed files
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_NR_CLOSED_FILES = "total_nr_closed_files";

    /**
     * Identifies a network socket's id.
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SOCKET_ID = "socket_id";

    /**
     * Identifies a Network address.
     * <br/>
     * Column type:<br/>
     * {@link String}<br/>
     */
    public static final String NETWORK_ADDRESS = "network_address";

    /**
     * Identifies a connection type.
     * <br/>
     * Column type:<br/>
     * {@link String}<br/>
     */
    public static final String NETWORK_CONNECTION_TYPE = "network_connection_type";

    /**
     * Identifies an network socket endpoint type.
     * <br/>
     * Column type:<br/>
     * {@link String}<br/>
     */
    public static final String NETWORK_ENDPOINT_TYPE = "network_endpoint_type";

    /**
     * Identifies a network host name.
     * <br/>
     * Column type:<br/>
     * {@link String}<br/>
     */
    public static final String NETWORK_HOST_NAME = "network_host_name";

    /**
     * Identifies a Network port.
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Integer}<br/>
     */
    public static final String NETWORK_PORT = "network_port";

    /**
     * Identifies a network service name.
     * <br/>
     * Column type:<br/>
     * {@link String}<br/>
     */
    public static final String NETWORK_SERVICE_NAME = "network_service_name";

    /**
     * Identifies the number of opened network sockets in a trace interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String NR_OPENED_SOCKETS = "nr_opened_sockets";

    /**
     * Identifies the self number of opened network sockets in a trace interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_NR_OPENED_SOCKETS = "self_nr_opened_sockets";

    /**
     * Identifies the total number of opened sockets
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_NR_OPENED_SOCKETS = "total_nr_opened_sockets";

    /**
     * Identifies the number of closed sockets
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String NR_CLOSED_SOCKETS = "nr_closed_sockets";

    /**
     * Identifies the self number of closed sockets
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_NR_CLOSED_SOCKETS = "self_nr_closed_sockets";

    /**
     * Identifies the total number of closed sockets
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_NR_CLOSED_SOCKETS = "total_nr_closed_sockets";

    /**
     * Identifies the total number of read bytes
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String READ_BYTES = "read_bytes";

    /**
     * Identifies the average number of read bytes
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Double}<br/>
     */
    public static final String READ_BYTES_AVERAGE = "read_bytes_average";

    /**
     * Identifies the self number of read bytes in an interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_READ_BYTES = "self_read_bytes";

    /**
     * Identifies the self average number of read bytes in an interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Double}<br/>
     */
    public static final String SELF_READ_BYTES_AVERAGE = "self_read_bytes_average";

    /**
     * Identifies the total number of read bytes in an interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_READ_BYTES = "total_read_bytes";

    /**
     * Identifies the total average number of read bytes in an interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Double}<br/>
     */
    public static final String TOTAL_READ_BYTES_AVERAGE = "total_read_bytes_average";

    /**
     * Identifies the total number of written bytes
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String WRITTEN_BYTES = "written_bytes";

    /**
     * Identifies the average number of written bytes
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Double}<br/>
     */
    public static final String WRITTEN_BYTES_AVERAGE = "written_bytes_average";

    /**
     * Identifies the self number of written bytes in an interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_WRITTEN_BYTES = "self_written_bytes";

    /**
     * Identifies the self average number of written bytes in an interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Double}<br/>
     */
    public static final String SELF_WRITTEN_BYTES_AVERAGE = "self_written_bytes_average";

    /**
     * Identifies the total number of written bytes in an interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_WRITTEN_BYTES = "total_written_bytes";

    /**
     * Identifies the total average number of written bytes in an interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Double}<br/>
     */
    public static final String TOTAL_WRITTEN_BYTES_AVERAGE = "total_written_bytes_average";

    /**
     * Identifies the category for the file descriptors
     * <br/>
     * Column type:<br/>
     * {@link String}<br/>
     */
    public static final String FILE_IO = "file_io";

    /**
     * Identifies the category for the socket descriptors
     * <br/>
     * Column type:<br/>
     * {@link String}<br/>
     */
    public static final String NET_IO = "net_io";


    /**
     * Identifies the elapsed time in nanoseconds of reading from a file or socket associated to a trace interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String ELAPSED_TIME_READING = "elapsed_time_reading_nanoseconds";

    /**
     * Identifies the self elapsed time in nanoseconds of reading from a file or socket associated to a trace interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_ELAPSED_TIME_READING = "self_elapsed_time_reading_nanoseconds";

    /**
     * Identifies the total elapsed time in nanoseconds of reading from a file or socket associated to a trace interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_ELAPSED_TIME_READING = "total_elapsed_time_reading_nanoseconds";


    /**
     * Identifies the elapsed time in nanoseconds of writing to a file or socket associated to a trace interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String ELAPSED_TIME_WRITING = "elapsed_time_writing_nanoseconds";

    /**
     * Identifies the self elapsed time in nanoseconds of writing to a file or socket associated to a trace interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_ELAPSED_TIME_WRITING = "self_elapsed_time_writing_nanoseconds";

    /**
     * Identifies the total elapsed time in nanoseconds of writing to a file or socket associated to a trace interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_ELAPSED_TIME_WRITING = "total_elapsed_time_writing_nanoseconds";

    /**
     * Identifies the number of read operations associated to an interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String NR_READ_OPERATIONS = "nr_read_operations";

    /**
     * Identifies the self number of read operations associated to an interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_NR_READ_OPERATIONS = "self_nr_read_operations";

    /**
     * Identifies the total number of read operations associated to an interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_NR_READ_OPERATIONS = "total_nr_read_operations";

    /**
     * Identifies the number of write operations associated to an interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String NR_WRITE_OPERATIONS = "nr_write_operations";

    /**
     * Identifies the self number of write operations associated to an interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_NR_WRITE_OPERATIONS = "self_nr_write_operations";

    /**
     * Identifies the total number of write operations associated to an interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_NR_WRITE_OPERATIONS = "total_nr_write_operations";


    /**
     * Identifies the throughput of read operations in bytes per second associated to an interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String THROUGHPUT_READ_OPERATIONS = "throughput_read_operations_bytes_per_second";

    /**
     * Identifies the self throughput of read operations in bytes per second associated to an interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_THROUGHPUT_READ_OPERATIONS = "self_throughput_read_operations_bytes_per_second";

    /**
     * Identifies the total throughput of read operations in bytes per second associated to an interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_THROUGHPUT_READ_OPERATIONS = "total_throughput_read_operations_bytes_per_second";

    /**
     * Identifies the throughput of write operations in bytes per second associated to an interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String THROUGHPUT_WRITE_OPERATIONS = "throughput_write_operations_bytes_per_second";

    /**
     * Identifies the self throughput of write operations in bytes per second associated to an interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_THROUGHPUT_WRITE_OPERATIONS = "self_throughput_write_operations_bytes_per_second";

    /**
     * Identifies the total throughput of write operations in bytes per second associated to an interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_THROUGHPUT_WRITE_OPERATIONS = "total_throughput_write_operations_bytes_per_second";

    /**
     * Identifies the average time of reading operations associated to an interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Double}<br/>
     */
    public static final String READING_OPERATION_AVERAGE_TIME = "reading_operation_average_time_nanoseconds";

    /**
     * Identifies the self average time of reading operations associated to an interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Double}<br/>
     */
    public static final String SELF_READING_OPERATION_AVERAGE_TIME = "self_reading_operation_average_time_nanoseconds";

    /**
     * Identifies the total average time of reading operations associated to an interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Double}<br/>
     */
    public static final String TOTAL_READING_OPERATION_AVERAGE_TIME = "total_reading_operation_average_time_nanoseconds";

    /**
     * Identifies the average time of writing operations associated to an interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Double}<br/>
     */
    public static final String WRITING_OPERATION_AVERAGE_TIME = "writing_operation_average_time_nanoseconds";

    /**
     * Identifies the self average time of writing operations associated to an interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Double}<br/>
     */
    public static final String SELF_WRITING_OPERATION_AVERAGE_TIME = "self_writing_operation_average_time_nanoseconds";

    /**
     * Identifies the total average time of writing operations associated to an interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Double}<br/>
     */
    public static final String TOTAL_WRITING_OPERATION_AVERAGE_TIME = "total_writing_operation_average_time_nanoseconds";

    /**
     * Identifies the timestamp an file was opened at
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TIMESTAMP_FILE_OPENED = "timestamp_file_opened_milliseconds_since_midnight_1970-01-01_UTC";

    /**
     * Identifies the timestamp an file was closed at
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TIMESTAMP_FILE_CLOSED = "timestamp_file_closed_milliseconds_since_midnight_1970-01-01_UTC";

    /**
     * Identifies the timestamp an socket was opened at
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TIMESTAMP_SOCKET_OPENED = "timestamp_socket_opened_milliseconds_since_midnight_1970-01-01_UTC";

    /**
     * Identifies the timestamp a socket was closed at
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TIMESTAMP_SOCKET_CLOSED = "timestamp_socket_closed_milliseconds_since_midnight_1970-01-01_UTC";

    /**
     * Identifies the id of the opening thread
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String OPENING_THREAD_ID = "opening_thread_id";

    /**
     * Identifies the name of the opening thread
     * <br/>
     * Column type:<br/>
     * {@link String}<br/>
     */
    public static final String OPENING_THREAD_NAME = "opening_thread_name";

    /**
     * Identifies the id of the closing thread
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String CLOSING_THREAD_ID = "closing_thread_id";

    /**
     * Identifies the name of the closing thread
     * <br/>
     * Column type:<br/>
     * {@link String}<br/>
     */
    public static final String CLOSING_THREAD_NAME = "closing_thread_name";

    /**
     * Identifies the elapsed time of resource associated to a trace interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String ELAPSED_TIME = "elapsed_time_nanoseconds";

    /**
     * Identifies the elapsed time in runnable thread-state of resource associated to a trace interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String ELAPSED_TIME_RUNNABLE = "elapsed_time_runnable_nanoseconds";

    /**
     * Identifies the self elapsed time in runnable thread-state of resource associated to a trace interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_ELAPSED_TIME_RUNNABLE = "self_elapsed_time_runnable_nanoseconds";

    /**
     * Identifies the total elapsed time in runnable thread-state of resource associated to a trace interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_ELAPSED_TIME_RUNNABLE = "total_elapsed_time_runnable_nanoseconds";

    /**
     * Identifies the elapsed time in sleeping thread-state of resource associated to a trace interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String ELAPSED_TIME_SLEEPING = "elapsed_time_sleeping_nanoseconds";

    /**
     * Identifies the self elapsed time in sleeping thread-state of resource associated to a trace interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_ELAPSED_TIME_SLEEPING = "self_elapsed_time_sleeping_nanoseconds";

    /**
     * Identifies the total elapsed time in sleeping thread-state of resource associated to a trace interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_ELAPSED_TIME_SLEEPING = "total_elapsed_time_sleeping_nanoseconds";

    /**
     * Identifies the time a thread has spent in the thread state runnable in interpreted mode
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TIME_RUNNABLE_INTERPRETED = "time_runnable_interpreted_nanoseconds";

    /**
     * Identifies the self time a thread has spent in the thread state runnable in interpreted mode
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_TIME_RUNNABLE_INTERPRETED = "self_time_runnable_interpreted_nanoseconds";

    /**
     * Identifies the total time a thread has spent in the thread state runnable in interpreted mode
     * (includes descended calls)
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_TIME_RUNNABLE_INTERPRETED = "total_time_runnable_interpreted_nanoseconds";

    /**
     * Identifies the time a thread has spent in the thread state runnable in interpreted mode due to native code
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TIME_RUNNABLE_NATIVE_INTERPRETED = "time_runnable_native_interpreted_nanoseconds";

    /**
     * Identifies the self time a thread has spent in the thread state runnable in interpreted mode due to native code
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_TIME_RUNNABLE_NATIVE_INTERPRETED = "self_time_runnable_native_interpreted_nanoseconds";

    /**
     * Identifies the total time a thread has spent in the thread state runnable in interpreted mode due to native code
     * (includes descended calls)
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_TIME_RUNNABLE_NATIVE_INTERPRETED = "total_time_runnable_native_interpreted_nanoseconds";

    /**
     * Identifies the time a thread has spent in the thread state runnable in compiled mode
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TIME_RUNNABLE_COMPILED = "time_runnable_compiled_nanoseconds";

    /**
     * Identifies the self time a thread has spent in the thread state runnable in compiled mode
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_TIME_RUNNABLE_COMPILED = "self_time_runnable_compiled_nanoseconds";

    /**
     * Identifies the total time a thread has spent in the thread state runnable in compiled mode
     * (includes descended calls)
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_TIME_RUNNABLE_COMPILED = "total_time_runnable_compiled_nanoseconds";

    /**
     * Identifies the time a thread has spent in the thread state runnable in compiled mode due to native code
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TIME_RUNNABLE_NATIVE_COMPILED = "time_runnable_native_compiled_nanoseconds";

    /**
     * Identifies the self time a thread has spent in the thread state runnable in compiled mode due to native code
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_TIME_RUNNABLE_NATIVE_COMPILED = "self_time_runnable_native_compiled_nanoseconds";

    /**
     * Identifies the total time a thread has spent in the thread state runnable in compiled mode due to native code
     * (includes descended calls)
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_TIME_RUNNABLE_NATIVE_COMPILED = "total_time_runnable_native_compiled_nanoseconds";

    /**
     * Identifies the time a thread has spent in the thread state runnable in compiled mode due to inlining
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TIME_RUNNABLE_INLINED = "time_runnable_inlined_nanoseconds";

    /**
     * Identifies the self time a thread has spent in the thread state runnable in compiled mode due to inlining
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_TIME_RUNNABLE_INLINED = "self_time_runnable_inlined_nanoseconds";

    /**
     * Identifies the total time a thread has spent in the thread state runnable in compiled mode due to inlining
     * (includes descended calls)
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_TIME_RUNNABLE_INLINED = "total_time_runnable_inlined_nanoseconds";

    /**
     * Identifies the time a thread has spent in the thread state runnable in compiled mode due to inlining of native code
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TIME_RUNNABLE_NATIVE_INLINED = "time_runnable_native_inlined_nanoseconds";

    /**
     * Identifies the self time a thread has spent in the thread state runnable in compiled mode due to inlining of native code
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_TIME_RUNNABLE_NATIVE_INLINED = "self_time_runnable_native_inlined_nanoseconds";

    /**
     * Identifies the total time a thread has spent in the thread state runnable in compiled mode due to inlining of native code
     * (includes descended calls)
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_TIME_RUNNABLE_NATIVE_INLINED = "total_time_runnable_native_inlined_nanoseconds";

    /**
     * Identifies the time a thread has spent in the thread state runnable in compiled tier 1 mode
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TIME_RUNNABLE_COMPILED_TIER1 = "time_runnable_compiled_tier_1_nanoseconds";

    /**
     * Identifies the self time a thread has spent in the thread state runnable in compiled tier 1 mode
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_TIME_RUNNABLE_COMPILED_TIER1 = "self_time_runnable_compiled_tier_1_nanoseconds";

    /**
     * Identifies the total time a thread has spent in the thread state runnable in compiled tier 1 mode
     * (includes descended calls)
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_TIME_RUNNABLE_COMPILED_TIER1 = "total_time_runnable_compiled_tier_1_nanoseconds";

    /**
     * Identifies the time a thread has spent in the thread state runnable in compiled tier 1 mode due to native code
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TIME_RUNNABLE_NATIVE_COMPILED_TIER1 = "time_runnable_native_compiled_tier_1_nanoseconds";

    /**
     * Identifies the self time a thread has spent in the thread state runnable in compiled tier 1 mode due to native code
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_TIME_RUNNABLE_NATIVE_COMPILED_TIER1 = "self_time_runnable_native_compiled_tier_1_nanoseconds";

    /**
     * Identifies the total time a thread has spent in the thread state runnable in compiled tier 1 mode due to native code
     * (includes descended calls)
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_TIME_RUNNABLE_NATIVE_COMPILED_TIER1 = "total_time_runnable_native_compiled_tier_1_nanoseconds";

    /**
     * Identifies the time a thread has spent in the thread state runnable in compiled tier 1 mode due to inlining
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TIME_RUNNABLE_INLINED_TIER1 = "time_runnable_inlined_tier_1_nanoseconds";

    /**
     * Identifies the self time a thread has spent in the thread state runnable in compiled tier 1 mode due to inlining
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_TIME_RUNNABLE_INLINED_TIER1 = "self_time_runnable_inlined_tier_1_nanoseconds";

    /**
     * Identifies the total time a thread has spent in the thread state runnable in compiled tier 1 mode due to inlining
     * (includes descended calls)
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_TIME_RUNNABLE_INLINED_TIER1 = "total_time_runnable_inlined_tier_1_nanoseconds";

    /**
     * Identifies the time a thread has spent in the thread state runnable in compiled tier 1 mode due to inlining of native code
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TIME_RUNNABLE_NATIVE_INLINED_TIER1 = "time_runnable_native_inlined_tier_1_nanoseconds";

    /**
     * Identifies the self time a thread has spent in the thread state runnable in compiled tier 1 mode due to inlining of native code
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_TIME_RUNNABLE_NATIVE_INLINED_TIER1 = "self_time_runnable_native_inlined_tier_1_nanoseconds";

    /**
     * Identifies the total time a thread has spent in the thread state runnable in compiled tier 1 mode due to inlining of native code
     * (includes descended calls)
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_TIME_RUNNABLE_NATIVE_INLINED_TIER1 = "total_time_runnable_native_inlined_tier_1_nanoseconds";

    /**
     * Identifies the runnable time distribution of thread
     * <br/>
     * Column type:<br/>
     * {@link String}<br/>
     */
    public static final String BASIC_RUNNABLE_TIME_DISTRIBUTION = "basic_runnable_time_distribution_nanoseconds";

    /**
     * Identifies the basic self runnable time distribution of thread
     * <br/>
     * Column type:<br/>
     * {@link String}<br/>
     */
    public static final String BASIC_SELF_RUNNABLE_TIME_DISTRIBUTION = "basic_self_runnable_time_distribution_nanoseconds";

    /**
     * Identifies the basic total runnable time distribution of thread
     * <br/>
     * Column type:<br/>
     * {@link String}<br/>
     */
    public static final String BASIC_TOTAL_RUNNABLE_TIME_DISTRIBUTION = "basic_total_runnable_time_distribution_nanoseconds";

    /**
     * Identifies the detailed runnable time distribution of thread
     * <br/>
     * Column type:<br/>
     * {@link String}<br/>
     */
    public static final String DETAILED_RUNNABLE_TIME_DISTRIBUTION = "detailed_runnable_time_distribution_nanoseconds";

    /**
     * Identifies the detailed self runnable time distribution of thread
     * <br/>
     * Column type:<br/>
     * {@link String}<br/>
     */
    public static final String DETAILED_SELF_RUNNABLE_TIME_DISTRIBUTION = "detailed_self_runnable_time_distribution_nanoseconds";

    /**
     * Identifies the detailed total runnable time distribution of thread
     * <br/>
     * Column type:<br/>
     * {@link String}<br/>
     */
    public static final String DETAILED_TOTAL_RUNNABLE_TIME_DISTRIBUTION = "detailed_total_runnable_time_distribution_nanoseconds";


    /**
     * Identifies the CPU time of resource associated to a trace interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String CPU_TIME = "cpu_time_nanoseconds";

    /**
     * Identifies the self CPU time of resource associated to a trace interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_CPU_TIME = "self_cpu_time_nanoseconds";

    /**
     * Identifies the total CPU time of resource associated to a trace interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_CPU_TIME = "total_cpu_time_nanoseconds";

    /**
     * Identifies the time a thread has spent in using the CPU in interpreted mode
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String CPU_TIME_INTERPRETED = "cpu_time_interpreted_nanoseconds";

    /**
     * Identifies the self time a thread has spent in using the CPU in interpreted mode
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_TIME_CPU_INTERPRETED = "self_cpu_time_interpreted_nanoseconds";

    /**
     * Identifies the total time a thread has spent in using the CPU in interpreted mode
     * (includes descended calls)
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_TIME_CPU_INTERPRETED = "total_cpu_time_interpreted_nanoseconds";

    /**
     * Identifies the time a thread has spent in using the CPU in interpreted mode due to native code
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String CPU_TIME_NATIVE_INTERPRETED = "cpu_time_native_interpreted_nanoseconds";

    /**
     * Identifies the self time a thread has spent in using the CPU in interpreted mode due to native code
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_CPU_TIME_NATIVE_INTERPRETED = "self_cpu_time_native_interpreted_nanoseconds";

    /**
     * Identifies the total time a thread has spent in using the CPU in interpreted mode due to native code
     * (includes descended calls)
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_CPU_TIME_NATIVE_INTERPRETED = "total_cpu_time_native_interpreted_nanoseconds";

    /**
     * Identifies the time a thread has spent in using the CPU in compiled mode
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String CPU_TIME_COMPILED = "cpu_time_compiled_nanoseconds";

    /**
     * Identifies the self time a thread has spent in using the CPU in compiled mode
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_CPU_TIME_COMPILED = "self_cpu_time_compiled_nanoseconds";

    /**
     * Identifies the total time a thread has spent in using the CPU in compiled mode
     * (includes descended calls)
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_CPU_TIME_COMPILED = "total_cpu_time_compiled_nanoseconds";

    /**
     * Identifies the time a thread has spent in using the CPU in compiled mode due to native code
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String CPU_TIME_NATIVE_COMPILED = "cpu_time_native_compiled_nanoseconds";

    /**
     * Identifies the self time a thread has spent in using the CPU in compiled mode due to native code
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_CPU_TIME_NATIVE_COMPILED = "self_cpu_time_native_compiled_nanoseconds";

    /**
     * Identifies the total time a thread has spent in using the CPU in compiled mode due to native code
     * (includes descended calls)
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_CPU_TIME_NATIVE_COMPILED = "total_cpu_time_native_compiled_nanoseconds";

    /**
     * Identifies the time a thread has spent in using the CPU in compiled mode due to inlining
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String CPU_TIME_INLINED = "cpu_time_inlined_nanoseconds";

    /**
     * Identifies the self time a thread has spent in using the CPU in compiled mode due to inlining
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_CPU_TIME_INLINED = "self_cpu_time_inlined_nanoseconds";

    /**
     * Identifies the total time a thread has spent in using the CPU in compiled mode due to inlining
     * (includes descended calls)
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_CPU_TIME_INLINED = "total_cpu_time_inlined_nanoseconds";

    /**
     * Identifies the time a thread has spent in using the CPU in compiled mode due to inlining of native code
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String CPU_TIME_NATIVE_INLINED = "cpu_time_native_inlined_nanoseconds";

    /**
     * Identifies the self time a thread has spent in using the CPU in compiled mode due to inlining of native code
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_CPU_TIME_NATIVE_INLINED = "self_cpu_time_native_inlined_nanoseconds";

    /**
     * Identifies the total time a thread has spent in using the CPU in compiled mode due to inlining of native code
     * (includes descended calls)
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_CPU_TIME_NATIVE_INLINED = "total_cpu_time_native_inlined_nanoseconds";

    /**
     * Identifies the time a thread has spent in using the CPU in compiled tier 1 mode
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String CPU_TIME_COMPILED_TIER1 = "cpu_time_compiled_tier_1_nanoseconds";

    /**
     * Identifies the self time a thread has spent in using the CPU in compiled tier 1 mode
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_CPU_TIME_COMPILED_TIER1 = "self_cpu_time_compiled_tier_1_nanoseconds";

    /**
     * Identifies the total time a thread has spent in using the CPU in compiled tier 1 mode
     * (includes descended calls)
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_CPU_TIME_COMPILED_TIER1 = "total_cpu_time_compiled_tier_1_nanoseconds";

    /**
     * Identifies the time a thread has spent in using the CPU in compiled tier 1 mode due to native code
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String CPU_TIME_NATIVE_COMPILED_TIER1 = "cpu_time_native_compiled_tier_1_nanoseconds";

    /**
     * Identifies the self time a thread has spent in using the CPU in compiled tier 1 mode due to native code
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_CPU_TIME_NATIVE_COMPILED_TIER1 = "self_cpu_time_native_compiled_tier_1_nanoseconds";

    /**
     * Identifies the total time a thread has spent in using the CPU in compiled tier 1 mode due to native code
     * (includes descended calls)
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_CPU_TIME_NATIVE_COMPILED_TIER1 = "total_cpu_time_native_compiled_tier_1_nanoseconds";

    /**
     * Identifies the time a thread has spent in using the CPU in compiled tier 1 mode due to inlining
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String CPU_TIME_INLINED_TIER1 = "cpu_time_inlined_tier_1_nanoseconds";

    /**
     * Identifies the self time a thread has spent in using the CPU in compiled tier 1 mode due to inlining
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_CPU_TIME_INLINED_TIER1 = "self_cpu_time_inlined_tier_1_nanoseconds";

    /**
     * Identifies the total time a thread has spent in using the CPU in compiled tier 1 mode due to inlining
     * (includes descended calls)
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_CPU_TIME_INLINED_TIER1 = "total_cpu_time_inlined_tier_1_nanoseconds";

    /**
     * Identifies the time a thread has spent in using the CPU in compiled tier 1 mode due to inlining of native code
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String CPU_TIME_NATIVE_INLINED_TIER1 = "cpu_time_native_inlined_tier_1_nanoseconds";

    /**
     * Identifies the self time a thread has spent in using the CPU in compiled tier 1 mode due to inlining of native code
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_CPU_TIME_NATIVE_INLINED_TIER1 = "self_cpu_time_native_inlined_tier_1_nanoseconds";

    /**
     * Identifies the total time a thread has spent in using the CPU in compiled tier 1 mode due to inlining of native code
     * (includes descended calls)
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_CPU_TIME_NATIVE_INLINED_TIER1 = "total_cpu_time_native_inlined_tier_1_nanoseconds";

    /**
     * Identifies the CPU time distribution of thread
     * <br/>
     * Column type:<br/>
     * {@link String}<br/>
     */
    public static final String BASIC_CPU_TIME_DISTRIBUTION = "basic_cpu_time_distribution_nanoseconds";

    /**
     * Identifies the basic self CPU time distribution of thread
     * <br/>
     * Column type:<br/>
     * {@link String}<br/>
     */
    public static final String BASIC_SELF_CPU_TIME_DISTRIBUTION = "basic_self_cpu_time_distribution_nanoseconds";

    /**
     * Identifies the basic total CPU time distribution of thread
     * <br/>
     * Column type:<br/>
     * {@link String}<br/>
     */
    public static final String BASIC_TOTAL_CPU_TIME_DISTRIBUTION = "basic_total_cpu_time_distribution_nanoseconds";

    /**
     * Identifies the detailed CPU time distribution of thread
     * <br/>
     * Column type:<br/>
     * {@link String}<br/>
     */
    public static final String DETAILED_CPU_TIME_DISTRIBUTION = "detailed_cpu_time_distribution_nanoseconds";

    /**
     * Identifies the detailed self CPU time distribution of thread
     * <br/>
     * Column type:<br/>
     * {@link String}<br/>
     */
    public static final String DETAILED_SELF_CPU_TIME_DISTRIBUTION = "detailed_self_cpu_time_distribution_nanoseconds";

    /**
     * Identifies the detailed total CPU time distribution of thread
     * <br/>
     * Column type:<br/>
     * {@link String}<br/>
     */
    public static final String DETAILED_TOTAL_CPU_TIME_DISTRIBUTION = "detailed_total_cpu_time_distribution_nanoseconds";

    /**
     * Identifies the total time Java monitors where blocked for an interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String BLOCKED_ON_MONITOR_TIME = "blocked_on_monitor_time_nanoseconds";

    /**
     * Identifies the self time Java monitors where blocked for an interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_BLOCKED_ON_MONITOR_TIME = "self_blocked_on_monitor_time_nanoseconds";

    /**
     * Identifies the total time Java monitors where blocked for an interval
     * (includes all events of a descendant)
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_BLOCKED_ON_MONITOR_TIME = "total_blocked_on_monitor_time_nanoseconds";

    /**
     * Identifies the number of blocked events
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String NR_MONITOR_BLOCKED_EVENTS = "nr_monitor_blocked_events";

    /**
     * Identifies the number of blocked events associated to an interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SELF_NR_MONITOR_BLOCKED_EVENTS = "self_nr_monitor_blocked_events";

    /**
     * Identifies the total number of blocked events associated to an interval
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String TOTAL_NR_MONITOR_BLOCKED_EVENTS = "total_nr_monitor_blocked_events";

    /**
     * Identifies the total waiting time
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String WAITING_TIME = "waiting_time_nanoseconds";

    /**
     * Identifies the number of waiting events
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String NR_WAITING_EVENTS = "nr_waiting_events";

    /**
     * Identifies the id of the monitor
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String MONITOR_ID = "monitor_id";

    /**
     * Identifies the id of the n reentrant lock
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String REENTRANT_LOCK_ID = "reentrant_lock_id";

    /**
     * Identifies the id of a inter-thread synchronization event
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String SYNCHRONIZATION_EVENT_ID = "synchronization_event_id";

    /**
     * Identifies the minimum read-write latency for a specific connection.
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String MIN_READ_WRITE_LATENCY = "min_read_write_latency";

    /**
     * Identifies the maximum read-write latency for a specific connection.
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String MAX_READ_WRITE_LATENCY = "max_read_write_latency";

    /**
     * Identifies the sum of read-write latencies for a specific connection.
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String READ_WRITE_LATENCY_SUM = "read_write_latency_sum";

    /**
     * Identifies the number of read-write latencies for a specific connection.
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String READ_WRITE_LATENCY_COUNT = "read_write_latency_count";

    /**
     * Identifies the average read-write latency for a specific connection.
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Double}<br/>
     */
    public static final String AVG_READ_WRITE_LATENCY = "avg_read_write_latency";

    /**
     * Identifies the minimum write-read latency for a specific connection.
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String MIN_WRITE_READ_LATENCY = "min_write_read_latency";

    /**
     * Identifies the maximum write-read latency for a specific connection.
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String MAX_WRITE_READ_LATENCY = "max_write_read_latency";

    /**
     * Identifies the sum of write-read latencies for a specific connection.
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String WRITE_READ_LATENCY_SUM = "write_read_latency_sum";

    /**
     * Identifies the number of write-read latencies for a specific connection.
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String WRITE_READ_LATENCY_COUNT = "write_read_latency_count";

    /**
     * Identifies the average write-read latency for a specific connection.
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Double}<br/>
     */
    public static final String AVG_WRITE_READ_LATENCY = "avg_write_read_latency";

    /**
     * Identifies the minimum default latency for a specific connection.
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String MIN_DEFAULT_LATENCY  = "min_default_latency";

    /**
     * Identifies the maximum default latency for a specific connection.
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String MAX_DEFAULT_LATENCY  = "max_default_latency";

    /**
     * Identifies the sum of default latencies for a specific connection.
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String DEFAULT_LATENCY_SUM  = "default_latency_sum";

    /**
     * Identifies the number of default latencies for a specific connection.
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String DEFAULT_LATENCY_COUNT  = "default_latency_count";

    /**
     * Identifies the average default latencies for a specific connection.
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Double}<br/>
     */
    public static final String AVG_DEFAULT_LATENCY  = "avg_default_latency";

    /**
     * Identifies the id of a network connection modeled as synchronization event
     * <br/>
     * Column type:<br/>
     * {@link java.lang.Long}<br/>
     */
    public static final String NETWORK_LATENCY_ID = "network_latency_id";

    // ColumnCategory.GC_*

    /**
     * Identifies a Gargage Collection's number
     * <br/>
     * Column type:<br/>
     * {@link Integer}<br/>
     */
    public static final String GC_NUMBER = "gc_number";

    /**
     * Identifies a Garbage Collection event
     * <br/>
     * Column type:<br/>
     * {@link String}<br/>
     */
    public static final String GC_EVENT = "gc_event";

    /**
     * Identifies a Garbage Collection's cause
     * <br/>
     * Column type:<br/>
     * {@link String}<br/>
     */
    public static final String GC_CAUSE = "gc_cause";

    /**
     * Identifies a Garbage Collection's type
     * <br/>
     * Column type:<br/>
     * {@link String}<br/>
     */
    public static final String GC_TYPE = "gc_type";

    /**
     * Identifies the timestamp when a Garbage Collection was initialized
     * <br/>
     * Column type:<br/>
     * {@link di.sapjvm.timestamp.Timestamp}<br/>
     */
    public static final String TIMESTAMP_GC_STARTED = "timestamp_gc_started_milliseconds_since_midnight_1970-01-01_UTC";

    /**
     * Identifies the Heapsize before the GC started
     * <br/>
     * Column type:<br/>
     * {@link Long}<br/>
     */
    public static final String HEAPSIZE_BEFORE_GC = "heapsize_before_gc";

    /**
     * Identifies the Heapsize after the GC finished
     * <br/>
     * Column type:<br/>
     * {@link Long}<br/>
     */
    public static final String HEAPSIZE_AFTER_GC = "heapsize_after_gc";

    /**
     * Identifies the Permsize before the GC started
     * <br/>
     * Column type:<br/>
     * {@link Long}<br/>
     */
    public static final String PERMSIZE_BEFORE_GC = "permsize_before_gc";

    /**
     * Identifies the Permize after the GC finished
     * <br/>
     * Column type:<br/>
     * {@link Long}<br/>
     */
    public static final String PERMSIZE_AFTER_GC = "permsize_after_gc";

    /**
     * Identifies the number of promotion failures that occurred during a given garbage collection event.
     * <br/>
     * Column type:<br/>
     * {@link Long}<br/>
     */
    public static final String PROMOTION_FAILURES = "promotion_failures";

    /**
     * Identifies the number of a given, detected, and concrete deadlock cycle.
     * <br/>
     * Column type:<br/>
     * {@link Integer}<br/>
     */
    public static final String DEADLOCK_CYCLE_NUMBER = "deadlock_cycle_number";

    /**
     * Identifies the thread priority with default typing.
     * <br/>
     * Column type:<br/>
     * {@link String}<br/>
     */
    public static final String THREAD_PRIORITY =  "thread_priority";

    /**
     * Identifies the number of defined classes per class loader.
     * <br/>
     * Column type:<br/>
     * {@link String}<br/>
     */
    public static final String NUMBER_DEFINED_CLASSES =  "number_defined_classes";
}
