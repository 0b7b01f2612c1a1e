/*
 * Describes an inlining step based on one of a fixed set of class patterns, and persists only
 * which pattern was picked plus a show-creation-context flag. The session constructor parses the
 * chosen pattern into a single method filter. The reader constructor lets the base class read its
 * filters, then reads the constant name and the flag, in the same order that write emits them.
 * Equality and hashing depend only on the chosen constant.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.FilterParseException;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

public final class InlineByPredefinedFilter extends ElementWithMethodFilters implements ResourceNameElement {
	/**
	 * Each constant bundles three values: a name used for the class filter, the trace message and
	 * toString; a display name handed to the method filter; and the pattern that ClassFilter
	 * parses.
	 */
	public static enum PredefinedFilter {
		JDK_IO_CLASSES(
			"JDK IO classes",
			I18n.__("FilterDefinitionName", "JDK I/O classes"),
			"java.io.* || java.nio.* || java.util.zip.* || java.util.jar.* || sun.nio.*"),
		JDK_NETWORK_CLASSES(
			"JDK Network IO classes",
			I18n.__("FilterDefinitionName", "JDK Network I/O classes"),
			"java.io.* || java.net.* || java.nio.* || sun.net.* || sun.nio.* || sun.security.ssl.*");
		
		private PredefinedFilter(String name, String displayName, String pattern) {
			this.filterName = name;
			this.displayName = displayName;
			this.pattern = pattern;
		}
		
		public final String filterName;
		public final String displayName;
		public final String pattern;
	}
	
	public InlineByPredefinedFilter() {
		super(new MethodFilter[0]);
		this.choosenFilter = null;
	}
	
	public InlineByPredefinedFilter(PredefinedFilter filter, ProfilingSession session) {
		super(createMethodFilters(filter, session));
		this.choosenFilter = filter;
	}
	
	public InlineByPredefinedFilter(ResourceReader reader) throws IOException {
		super(reader);
		String filterName = reader.readString();
		// valueOf needs the constant identifier, such as JDK_IO_CLASSES, not the filterName "JDK
		// IO classes"; a name that matches no constant throws IllegalArgumentException.
		this.choosenFilter = PredefinedFilter.valueOf(filterName);
		showContext = reader.readBoolean();
	}
	
	/**
	 * The session constructor always supplies exactly one filter, so index 0 is that filter.
	 */
	public MethodFilter getFilter() { return getFilters()[0]; }
	
	public boolean getShowCreationContext() { return showContext; }
	public void setShowCreationContext(boolean showContext) { this.showContext = showContext; }
	
	/**
	 * Two inliners are equal when they chose the same constant; showContext and the method filters
	 * are ignored, which matches hashCode.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof InlineByPredefinedFilter)
			return choosenFilter.equals(((InlineByPredefinedFilter) obj).choosenFilter);
		else
			return false;
	}
	
	public int hashCode() {
		return 0x23346273 ^ choosenFilter.hashCode();
	}
	
	public String toString() {
		return "an inliner using the predefined filter " + choosenFilter.filterName;
	}
	
	public void write(ResourceWriter writer) throws IOException {
		writeFilters(writer);
		// Writes name() rather than filterName, so the reader constructor can restore the constant
		// with valueOf.
		writer.writeString(choosenFilter.name());
		writer.writeBoolean(showContext);
	}
	
	private static MethodFilter[] createMethodFilters(PredefinedFilter filter, ProfilingSession session) {
		ClassFilter classFilter = null;
		try {
			// On a FilterParseException the error is traced, classFilter stays null, and the
			// method filter is still built with it.
			classFilter = new ClassFilter(session, filter.filterName, filter.pattern);
		} catch (FilterParseException e) {
			Trace.error("Error parsing the predefined inlining filter " + filter.filterName, e);
		}
		MethodFilter result = new MethodFilter(classFilter, filter.displayName);
		return new MethodFilter[] { result };
	}
	
	/**
	 * Starts as true; only the reader constructor or the setter changes it.
	 */
	private boolean showContext = true;
	private final PredefinedFilter choosenFilter;
	
	private static final String TAG = "create predefined filter inliner";
	public String getTag() { return TAG; }
}
