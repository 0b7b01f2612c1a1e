/*
 * Collects the element and attribute names of an XML vocabulary as string constants, grouped by a
 * shared prefix. In most groups an *_ELEMENT constant names an element, and the *_ATTRIB constants
 * after it name that element's attributes. Attribute strings such as "id", "name" and "value"
 * repeat across many groups, so an attribute's meaning depends on the element it sits on, not on
 * the string alone. The type holds only constants.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml;

/**
 * Fields of an interface are implicitly public, static and final, and these are compile-time
 * constants, so Java copies their values into every class that uses them. After a value changes,
 * those classes must be recompiled to see it.
 */
public interface XMLElementConstants
{
  /**
   * The "class-id" string here is also used by CLASSLOADER_DEF_CLASS_ID_ATTRIB and
   * PARAMETER_VALUE_CLASS_ID_ATTRIB.
   */
  public static final String METHOD_DEF_ELEMENT = "method-def";
  public static final String METHOD_DEF_ID_ATTRIB = "id";
  public static final String METHOD_DEF_RETURN_TYPE_ATTRIB = "return-type";
  public static final String METHOD_DEF_CLASS_ID_ATTRIB = "class-id";
  public static final String METHOD_DEF_NAME_ATTRIB = "name";
  public static final String METHOD_DEF_SIGNATURE_ATTRIB = "signature";

  /**
   * "class-def" is a different element from the "class" element further down, and the "package"
   * attribute shares its string with PACKAGE_ELEMENT.
   */
  public static final String CLASS_DEF_ELEMENT = "class-def";
  public static final String CLASS_DEF_ID_ATTRIB = "id";
  public static final String CLASS_DEF_NAME_ATTRIB = "name";
  public static final String CLASS_DEF_PACKAGE_ATTRIB = "package";
  public static final String CLASS_DEF_LOADER_ID_ATTRIB = "loader-id";

  /**
   * Parent and url are defined as child elements, not attributes, unlike id, name and class-id;
   * "loader-def" is also distinct from "class-loader".
   */
  public static final String CLASSLOADER_DEF_ELEMENT = "loader-def";
  public static final String CLASSLOADER_DEF_ID_ATTRIB = "id";
  public static final String CLASSLOADER_DEF_NAME_ATTRIB = "name";
  public static final String CLASSLOADER_DEF_CLASS_ID_ATTRIB = "class-id";
  public static final String CLASSLOADER_DEF_PARENT_ELEMENT = "parent";
  public static final String CLASSLOADER_DEF_URL_ELEMENT = "url";

  /**
   * Mappings, headers and root are declared as bare element names, with no attribute constants of
   * their own.
   */
  public static final String MAPPINGS_ELEMENT = "mappings";

  public static final String HEADERS_ELEMENT = "headers";

  public static final String COLUMN_ELEMENT = "column";

  public static final String COLUMN_TITLE_ATTRIB = "title";
  public static final String COLUMN_TAG_ATTRIB = "tag";
  public static final String COLUMN_INFO_ATTRIB = "info";

  public static final String ROOT_ELEMENT = "root";

  /**
   * A row has an "index" and a "parent" attribute, both kept as strings here.
   */
  public static final String ROW_ELEMENT = "row";
  public static final String ROW_INDEX_ATTRIB = "index";
  public static final String ROW_PARENT_ATTRIB = "parent";

  public static final String METHOD_ELEMENT = "method";
  public static final String METHOD_ID_ATTRIB = "id";
  public static final String METHOD_LINE_ATTRIB = "line";

  public static final String METHOD_NAME_ELEMENT = "method-name";

  /**
   * "method-invocation" and "method" both use "id" as their identifying attribute, under
   * separately named constants.
   */
  public static final String METHOD_INVOCATION_ELEMENT = "method-invocation";
  public static final String METHOD_INVOCATION_ID_ATTRIB = "id";

  public final static String CLASS_ELEMENT = "class";
  public final static String CLASS_ID_ATTRIB = "id";

  public final static String CLASS_LOADER_ELEMENT = "class-loader";
  public final static String CLASS_LOADER_ID_ATTRIB = "id";
  public final static String CLASS_LOADER_NAME_ATTRIB = "name";

  /**
   * A length range uses "from" and "to", while a single length uses "value".
   */
  public final static String ARRAY_LENGTH_RANGE_ELEMENT = "array-length-range";
  public final static String ARRAY_LENGTH_RANGE_FROM_ATTRIB = "from";
  public final static String ARRAY_LENGTH_RANGE_TO_ATTRIB = "to";

  public final static String ARRAY_LENGTH_ELEMENT = "array-length";
  public final static String ARRAY_LENGTH_VALUE_ATTRIB = "value";
  
  public final static String PARAMETER_SPEC_ELEMENT = "parameter-spec";
  public final static String PARAMETER_SPEC_SPECIFICATION_ATTRIB = "specification";

  public final static String PARAMETER_VALUE_ELEMENT = "parameter-value";
  public final static String PARAMETER_VALUE_ATTRIB = "value";
  public final static String PARAMETER_VALUE_CLASS_ID_ATTRIB = "class-id";
  public final static String PARAMETER_VALUE_METHOD_ID_ATTRIB = "method-id";
  public final static String PARAMETER_VALUE_RECEIVER_CLASS_ID_ATTRIB = "reciever-class-id";

  public final static String QUANTITY_ELEMENT = "quantity";
  public final static String QUANTITY_VALUE_ATTRIB = "value";

  public final static String LOAD_ELEMENT = "load";
  public final static String LOAD_DATA_ELEMENT = "data";
  public final static String LOAD_DATA_INDEX_ATTRIB = "index";
  public final static String LOAD_DATA_VALUE_ATTRIB = "value";

  /**
   * The difference group has four element names and no attributes, so any values in it must sit in
   * child elements or text.
   */
  public final static String DIFFERENCE_ELEMENT = "difference";
  public final static String DIFFERENCE_DIFF_ELEMENT = "diff";
  public final static String DIFFERENCE_OLD_ELEMENT = "old";
  public final static String DIFFERENCE_NEW_ELEMENT = "new";

  public final static String STRING_ELEMENT = "string";
  public final static String STRING_VALUE_ATTRIB = "value";

  /**
   * The seven time-distribution attributes come in pairs, where each native variant is the plain
   * name with an "n-" prefix, plus "other".
   */
  public final static String TIME_DISTRIBUTION_ELEMENT = "time-distribution";
  public final static String TIME_DISTRIBUTION_INTERPRETER_ATTRIB = "interpreter";
  public final static String TIME_DISTRIBUTION_NATIVE_INTERPRETER_ATTRIB = "n-interpreter";
  public final static String TIME_DISTRIBUTION_INLINED_ATTRIB = "inlined";
  public final static String TIME_DISTRIBUTION_NATIVE_INLINED_ATTRIB = "n-inlined";
  public final static String TIME_DISTRIBUTION_COMPILED_ATTRIB = "compiled";
  public final static String TIME_DISTRIBUTION_NATIVE_COMPILED_ATTRIB = "n-compiled";
  public final static String TIME_DISTRIBUTION_OTHER_ATTRIB = "other";

  public final static String FILE_ELEMENT = "file";
  public final static String FILE_NAME_ATTRIB = "name";

  public final static String FILTER_ENTITY_ELEMENT = "filter-entity";
  public final static String FILTER_ENTITY_NAME_ATTRIB = "name";

  public final static String FILTER_ENTRY_ELEMENT = "filter-entry";
  public final static String FILTER_ENTRY_NAME_ATTRIB = "name";
  public final static String FILTER_ENTRY_TYPE_ATTRIB = "type";

  /**
   * A thread carries both "name" and "id", while its annotation below is a separate element that
   * holds a "value".
   */
  public static final String THREAD_ELEMENT = "thread";
  public static final String THREAD_NAME_ATTRIB = "name";
  public static final String THREAD_ID_ATTRIB = "id";

  /**
   * The element string is plain "annotation", even though the constants carry a THREAD_ prefix.
   */
  public final static String THREAD_ANNOTATION_ELEMENT = "annotation";
  public final static String THREAD_ANNOTATION_VALUE_ATTRIB = "value";

  public final static String PACKAGE_ELEMENT = "package";
  public final static String PACKAGE_NAME_ATTRIB = "name";

  public final static String PACKAGE_PART_ELEMENT = "package-part";
  public final static String PACKAGE_PART_NAME_ATTRIB = "name";

  public final static String UNIQUE_FILE_ID_ELEMENT = "unique-file-id";
  public final static String UNIQUE_FILE_ID_ATTRIB = "id";

  public final static String SOCKET_ELEMENT = "socket";
  public final static String SOCKET_ID_ATTRIB = "id";

  /**
   * Each network element except latency stores its content in a "value" attribute; latency uses
   * "id" instead.
   */
  public final static String NETWORK_ADDRESS_ELEMENT = "network-address";
  public final static String NETWORK_ADDRESS_ATTRIB = "value";

  public final static String NETWORK_PORT_ELEMENT = "network-port";
  public final static String NETWORK_PORT_ATTRIB = "value";

  public final static String NETWORK_LATENCY_ELEMENT = "network-latency";
  public final static String NETWORK_LATENCY_ID_ATTRIB = "id";

  public final static String NETWORK_ENDPOINT_TYPE_ELEMENT = "network-endpoint-type";
  public final static String NETWORK_ENDPOINT_TYPE_ATTRIB = "value";

  public final static String NETWORK_CONNECTION_TYPE_ELEMENT = "network-connection-type";
  public final static String NETWORK_CONNECTION_TYPE_ATTRIB = "value";

  /**
   * The constant is named MONITOR_ELEMENT, but the element string it writes is "object-monitor".
   */
  public final static String MONITOR_ELEMENT = "object-monitor";
  public final static String MONITOR_ID_ATTRIB = "id";
  
  public final static String REENTRANT_LOCK_ELEMENT = "reentrant-lock";
  public final static String REENTRANT_LOCK_ID_ATTRIB = "id";
  
  public final static String SYNCHRONIZATION_EVENT_ELEMENT = "synchronization-event";
  public final static String SYNCHRONIZATION_EVENT_ID_ATTRIB = "id";

  /**
   * "gc-number" is used both as this element's name and as an attribute name on "gc-event", in
   * GC_EVENT_ID_GC_ATTRIB.
   */
  public final static String GC_ID_ELEMENT = "gc-number";
  public final static String GC_ID_ATTRIB = "value";

  public final static String GC_EVENT_ID_ELEMENT = "gc-event";
  public final static String GC_EVENT_ID_GC_ATTRIB = "gc-number";
  public final static String GC_EVENT_ID_INDEX_ATTRIB = "event-index";
  
  public final static String GC_CAUSE_ELEMENT = "gc-cause";
  public final static String GC_CAUSE_ATTRIB = "value";

  public final static String GC_TYPE_ELEMENT = "gc-type";
  public final static String GC_TYPE_ATTRIB = "value";

  /**
   * BEFORE_VALUE_ATTRIB and AFTER_VALUE_ATTRIB drop the group prefix but belong with
   * "memory-usage".
   */
  public final static String MEM_USAGE_BEFORE_AND_AFTER_ELEMENT = "memory-usage";
  public final static String BEFORE_VALUE_ATTRIB = "before";
  public final static String AFTER_VALUE_ATTRIB = "after";
  
  /**
   * A boolean entry carries a "type" attribute next to its "value".
   */
  public final static String BOOLEAN_ELEMENT = "boolean";
  public final static String BOOLEAN_TYPE_ATTRIB = "type";
  public final static String BOOLEAN_VALUE_ATTRIB = "value";
  
  /**
   * An unknown entry keeps a "name" and a "tostring" attribute.
   */
  public final static String UNKNOWN_ENTRY_ELEMENT = "unknown-entry";
  public final static String UNKNOWN_ENTRY_NAME_ATTRIB = "name";
  public final static String UNKNOWN_ENTRY_TOSTRING_ATTRIB = "tostring";
}
