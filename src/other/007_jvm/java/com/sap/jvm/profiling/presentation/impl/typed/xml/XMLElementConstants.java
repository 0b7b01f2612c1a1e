package com.sap.jvm.profiling.presentation.impl.typed.xml;

/**
 * Interface containing XML element and attribute names
 */
public interface XMLElementConstants {

  /* Constants for method definition element */
  String METHOD_DEF_ELEMENT = "method-def";
  /**
   * Interface fields are implicitly public static final, and implementing classes use them
   * unqualified. Each attribute of each element has its own constant even when the text repeats,
   * such as "id", "name" or "value". That lets one element's attribute be renamed without touching
   * the others.
   */
  String METHOD_DEF_ID_ATTRIB = "id";
  String METHOD_DEF_RETURN_TYPE_ATTRIB = "return-type";
  /**
   * The value is the id of a class-def element written in the same export.
   */
  String METHOD_DEF_CLASS_ID_ATTRIB = "class-id";
  String METHOD_DEF_NAME_ATTRIB = "name";
  String METHOD_DEF_SIGNATURE_ATTRIB = "signature";

  /* Constants for class definition element */
  String CLASS_DEF_ELEMENT = "class-def";
  String CLASS_DEF_ID_ATTRIB = "id";
  String CLASS_DEF_NAME_ATTRIB = "name";
  String CLASS_DEF_PACKAGE_ATTRIB = "package";
  /**
   * The value is the id of a loader-def element written in the same export.
   */
  String CLASS_DEF_LOADER_ID_ATTRIB = "loader-id";

  /* Constants for class loader definition element */
  String CLASSLOADER_DEF_ELEMENT = "loader-def";
  String CLASSLOADER_DEF_ID_ATTRIB = "id";
  String CLASSLOADER_DEF_NAME_ATTRIB = "name";
  /**
   * Holds the id of the class-def for the loader's own class. It is left out when the loader has
   * no class object.
   */
  String CLASSLOADER_DEF_CLASS_ID_ATTRIB = "class-id";
  /**
   * These two names are child elements of loader-def, not attributes, since one loader can list
   * several parents and several URLs.
   */
  String CLASSLOADER_DEF_PARENT_ELEMENT = "parent";
  String CLASSLOADER_DEF_URL_ELEMENT = "url";

  /* Constants for the mappings element */
  String MAPPINGS_ELEMENT = "mappings";

  /* Constants for the headers elements */
  String HEADERS_ELEMENT = "headers";
  /**
   * The title, tag and info attributes all belong to the column element. Column elements appear
   * inside the headers element.
   */
  String COLUMN_ELEMENT = "column";
  String COLUMN_TITLE_ATTRIB = "title";
  String COLUMN_TAG_ATTRIB = "tag";
  String COLUMN_INFO_ATTRIB = "info";

  /* Constants for the root query result elements */
  String ROOT_ELEMENT = "root";

  /* Constants for the query result elements */
  String ROW_ELEMENT = "row";
  String ROW_INDEX_ATTRIB = "index";
  String ROW_PARENT_ATTRIB = "parent";

  /* Constants for method element */
  String METHOD_ELEMENT = "method";
  String METHOD_ID_ATTRIB = "id";
  String METHOD_LINE_ATTRIB = "line";

  /* Constants for method name element */
  String METHOD_NAME_ELEMENT = "method-name";

  /* Constants for method-invocation element */
  String METHOD_INVOCATION_ELEMENT = "method-invocation";
  String METHOD_INVOCATION_ID_ATTRIB = "id";

  /* Constants for class element */
  String CLASS_ELEMENT = "class";
  String CLASS_ID_ATTRIB = "id";

  /* Constants for class loader element */
  String CLASS_LOADER_ELEMENT = "class-loader";
  String CLASS_LOADER_ID_ATTRIB = "id";

  /* Constants for array length range element */
  String ARRAY_LENGTH_RANGE_ELEMENT = "array-length-range";
  String ARRAY_LENGTH_RANGE_FROM_ATTRIB = "from";
  String ARRAY_LENGTH_RANGE_TO_ATTRIB = "to";

  /* Constants for array length specific element */
  String ARRAY_LENGTH_ELEMENT = "array-length";
  String ARRAY_LENGTH_VALUE_ATTRIB = "value";

  /* Constants for parameter specification element */
  String PARAMETER_SPEC_ELEMENT = "parameter-spec";
  String PARAMETER_SPEC_SPECIFICATION_ATTRIB = "specification";

  /* Constants for parameter value element */
  String PARAMETER_VALUE_ELEMENT = "parameter-value";
  String PARAMETER_VALUE_ATTRIB = "value";
  String PARAMETER_VALUE_CLASS_ID_ATTRIB = "class-id";
  String PARAMETER_VALUE_METHOD_ID_ATTRIB = "method-id";
  String PARAMETER_VALUE_RECEIVER_CLASS_ID_ATTRIB = "reciever-class-id";

  /* Constants for quantity element */
  String QUANTITY_ELEMENT = "quantity";
  String QUANTITY_VALUE_ATTRIB = "value";

  /* Constants for difference element */
  String DIFFERENCE_ELEMENT = "difference";
  /**
   * These are element names used inside a difference element, not attributes of it.
   */
  String DIFFERENCE_DIFF_ELEMENT = "diff";
  String DIFFERENCE_OLD_ELEMENT = "old";
  String DIFFERENCE_NEW_ELEMENT = "new";

  /* Constants for string element */
  String STRING_ELEMENT = "string";
  String STRING_VALUE_ATTRIB = "value";

  /* Constants for time-distribution element */
  String TIME_DISTRIBUTION_ELEMENT = "time-distribution";
  String TIME_DISTRIBUTION_INTERPRETER_ATTRIB = "interpreter";
  String TIME_DISTRIBUTION_NATIVE_INTERPRETER_ATTRIB = "n-interpreter";
  String TIME_DISTRIBUTION_INLINED_ATTRIB = "inlined";
  String TIME_DISTRIBUTION_NATIVE_INLINED_ATTRIB = "n-inlined";
  String TIME_DISTRIBUTION_COMPILED_ATTRIB = "compiled";
  String TIME_DISTRIBUTION_NATIVE_COMPILED_ATTRIB = "n-compiled";
  String TIME_DISTRIBUTION_OTHER_ATTRIB = "other";

  /* Constants for file element */
  String FILE_ELEMENT = "file";
  String FILE_NAME_ATTRIB = "name";

  /* Constants for filter-entity element */
  String FILTER_ENTITY_ELEMENT = "filter-entity";
  String FILTER_ENTITY_NAME_ATTRIB = "name";

  /* Constants for filter-entry element */
  String FILTER_ENTRY_ELEMENT = "filter-entry";
  String FILTER_ENTRY_NAME_ATTRIB = "name";
  String FILTER_ENTRY_TYPE_ATTRIB = "type";

  /* Constants for thread element */
  String THREAD_ELEMENT = "thread";
  String THREAD_NAME_ATTRIB = "name";
  String THREAD_ID_ATTRIB = "id";

  /* Constants for annotation element */
  String THREAD_ANNOTATION_ELEMENT = "annotation";
  String THREAD_ANNOTATION_VALUE_ATTRIB = "value";

  /* Constants for package element */
  String PACKAGE_ELEMENT = "package";
  String PACKAGE_NAME_ATTRIB = "name";

  /* Constants for package-part element */
  String PACKAGE_PART_ELEMENT = "package-part";
  String PACKAGE_PART_NAME_ATTRIB = "name";

  /* Constants for unique-file-id element */
  String UNIQUE_FILE_ID_ELEMENT = "unique-file-id";
  String UNIQUE_FILE_ID_ATTRIB = "id";

  /* Constants for socket element */
  String SOCKET_ELEMENT = "socket";
  String SOCKET_ID_ATTRIB = "id";

  /* Constants for network-address element */
  String NETWORK_ADDRESS_ELEMENT = "network-address";
  /**
   * The network, GC and boolean elements all carry their payload in an attribute spelled "value".
   * Readers must therefore select by element name first.
   */
  String NETWORK_ADDRESS_ATTRIB = "value";

  /* Constants for network-port element */
  String NETWORK_PORT_ELEMENT = "network-port";
  String NETWORK_PORT_ATTRIB = "value";

  /* Constants for network latency element */
  String NETWORK_LATENCY_ELEMENT = "network-latency";
  String NETWORK_LATENCY_ID_ATTRIB = "id";

  /* Constants for network endpoint type element */
  String NETWORK_ENDPOINT_TYPE_ELEMENT = "network-endpoint-type";
  String NETWORK_ENDPOINT_TYPE_ATTRIB = "value";

  /* Constants for network connection type element */
  String NETWORK_CONNECTION_TYPE_ELEMENT = "network-connection-type";
  String NETWORK_CONNECTION_TYPE_ATTRIB = "value";

  /* Constants for object monitor element */
  String MONITOR_ELEMENT = "object-monitor";
  String MONITOR_ID_ATTRIB = "id";

  /* Constants for reentrant lock element */
  String REENTRANT_LOCK_ELEMENT = "reentrant-lock";
  String REENTRANT_LOCK_ID_ATTRIB = "id";

  /* Constants for synchronization event element */
  String SYNCHRONIZATION_EVENT_ELEMENT = "synchronization-event";
  String SYNCHRONIZATION_EVENT_ID_ATTRIB = "id";

  /* Constants for garbage collection id element */
  String GC_ID_ELEMENT = "gc-number";
  String GC_ID_ATTRIB = "value";

  /* Constants for garbage collection cause element */
  String GC_CAUSE_ELEMENT = "gc-cause";
  String GC_CAUSE_ATTRIB = "value";

  /* Constants for garbage collection type element */
  String GC_TYPE_ELEMENT = "gc-type";
  String GC_TYPE_ATTRIB = "value";

  /* Constants for boolean element */
  String BOOLEAN_ELEMENT = "boolean";
  String BOOLEAN_TYPE_ATTRIB = "type";
  /**
   * The boolean element has both a type and a value attribute, unlike the other value-carrying
   * elements above.
   */
  String BOOLEAN_VALUE_ATTRIB = "value";

  /* Constants for unknown entry element */
  String UNKNOWN_ENTRY_ELEMENT = "unknown-entry";
  String UNKNOWN_ENTRY_NAME_ATTRIB = "name";
  String UNKNOWN_ENTRY_TOSTRING_ATTRIB = "tostring";

}
