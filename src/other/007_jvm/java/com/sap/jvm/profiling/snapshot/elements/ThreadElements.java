/*
 * Groups the concrete thread filter elements, covering three filter kinds (names; ids with names;
 * a key with annotation strings) across three roles (blocked thread, blocking thread, plain
 * thread). Each class only forwards its two constructors to the abstract base for its kind. The
 * implemented interface picks the role, and the ResourceNameElementTag value gives the element's
 * tag string.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class ThreadElements {
	
	/**
	 * All three blocked-role kinds implement BlockedThreadFilterElement and differ only in their
	 * base class and tag.
	 */
	@ResourceNameElementTag(value="filter by blocked thread names")
	public static final class FilterByBlockedThreadName extends AbstractFilterByThreadName implements BlockedThreadFilterElement {
		public FilterByBlockedThreadName(UTF8String[] names) { super(names); }
		/**
		 * The reader constructor leaves all reading to the base class, so the stored format
		 * depends on the kind, not the role.
		 */
		public FilterByBlockedThreadName(ResourceReader reader) throws IOException { super(reader); }
	}
	
	@ResourceNameElementTag(value="filter by blocked thread id")
	public static final class FilterByBlockedThreadId extends AbstractFilterByThreadId implements BlockedThreadFilterElement {
		/**
		 * The ids and names arrive as two separate arrays and go unchanged to
		 * AbstractFilterByThreadId.
		 */
		public FilterByBlockedThreadId(long[] ids, UTF8String[] names) { super(ids, names); }
		public FilterByBlockedThreadId(ResourceReader reader) throws IOException { super(reader); }
	}
	
	@ResourceNameElementTag(value="filter by blocked thread annotations")
	public static final class FilterByBlockedThreadAnnotation extends AbstractFilterByThreadAnnotation implements BlockedThreadFilterElement {
		/**
		 * The key and the annotation strings go unchanged to AbstractFilterByThreadAnnotation.
		 */
		public FilterByBlockedThreadAnnotation(String key, String[] annotations) { super(key, annotations); }
		public FilterByBlockedThreadAnnotation(ResourceReader reader) throws IOException { super(reader); }
	}
	
	/**
	 * Blocking-role elements mirror the blocked ones with the same base classes, but they
	 * implement BlockingThreadFilterElement and carry their own tags.
	 */
	@ResourceNameElementTag(value="filter by blocking thread names")
	public static final class FilterByBlockingThreadName extends AbstractFilterByThreadName implements BlockingThreadFilterElement {
		public FilterByBlockingThreadName(UTF8String[] names) { super(names); }
		public FilterByBlockingThreadName(ResourceReader reader) throws IOException { super(reader); }
	}
	
	@ResourceNameElementTag(value="filter by blocking thread id")
	public static final class FilterByBlockingThreadId extends AbstractFilterByThreadId implements BlockingThreadFilterElement {
		public FilterByBlockingThreadId(long[] ids, UTF8String[] names) { super(ids, names); }
		public FilterByBlockingThreadId(ResourceReader reader) throws IOException { super(reader); }
	}
	
	@ResourceNameElementTag(value="filter by blocking thread annotations")
	public static final class FilterByBlockingThreadAnnotation extends AbstractFilterByThreadAnnotation implements BlockingThreadFilterElement {
		public FilterByBlockingThreadAnnotation(String key, String[] annotations) { super(key, annotations); }
		public FilterByBlockingThreadAnnotation(ResourceReader reader) throws IOException { super(reader); }
	}
	
	/**
	 * Plain-role elements implement ThreadFilterElement, so each exposes a ThreadFilter through
	 * getFilter.
	 */
	@ResourceNameElementTag(value="filter by thread names")
	public static final class FilterByThreadName extends AbstractFilterByThreadName implements ThreadFilterElement {
		public FilterByThreadName(UTF8String[] names) { super(names); }
		public FilterByThreadName(ResourceReader reader) throws IOException { super(reader); }
	}
	
	@ResourceNameElementTag(value="filter by thread id")
	public static final class FilterByThreadId extends AbstractFilterByThreadId implements ThreadFilterElement {
		public FilterByThreadId(long[] ids, UTF8String[] names) { super(ids, names); }
		public FilterByThreadId(ResourceReader reader) throws IOException { super(reader); }
	}
	
	@ResourceNameElementTag(value="filter by thread annotations")
	public static final class FilterByThreadAnnotation extends AbstractFilterByThreadAnnotation implements ThreadFilterElement {
		public FilterByThreadAnnotation(String key, String[] annotations) { super(key, annotations); }
		public FilterByThreadAnnotation(ResourceReader reader) throws IOException { super(reader); }
	}
}
