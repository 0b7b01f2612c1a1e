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

/**
 * An inlining rule inlining with a predefined method filter.
 *
 */
public final class InlineByPredefinedFilter extends ElementWithMethodFilters implements ResourceNameElement {

  /**
   * The predefined filters available.
   *
   */
  public enum PredefinedFilter {

    /** JDK I/O classes */
    JDK_IO_CLASSES("JDK IO classes",
        I18n._ss("FilterDefinitionName", "JDK I/O classes"),
        "java.io.* || java.nio.* || java.util.zip.* || java.util.jar.* || sun.nio.*"),

    /** JDK Network I/O */
    JDK_NETWORK_CLASSES("JDK Network IO classes",
        I18n._ss("FilterDefinitionName", "JDK Network I/O classes"),
        "java.io.* || java.net.* || java.nio.* || sun.net.* || sun.nio.* || sun.security.ssl.*"),

    /** JDK classes */
    JDK_CLASSES(
        "JDK classes",
        I18n._tss(I18n.TextType.XFLD, "FilterDefinitionName", "JDK classes"),
        "java.* || javax.* ||  com.sap.jvm.* || sun.* || sunw.* ||\n" +
        "org.ietf.* || org.omg.* || org.w3c.* || org.xml.* ||\n" +
        "com.sun.accessibility.* || com.sun.beans.* || com.sun.corba.* ||\n" +
        "com.sun.image.* || com.sun.imageio.* || com.sun.inputmethods.* ||\n" +
        "com.sun.jarsigner.* || com.sun.java.* || com.sun.java_cup.* ||\n" +
        "com.sun.java2d.* || com.sun.javadoc.* || com.sun.jdi.* ||\n" +
        "com.sun.jlex.* || com.sun.jmx.* || com.sun.jndi.* ||\n" +
        "com.sun.management.* || com.sun.media.* || com.sun.mirror.* ||\n" +
        "com.sun.naming.* || com.sun.org.* || com.sun.rmi.* ||\n" +
        "com.sun.rowset.* || com.sun.security.* || com.sun.swing.* ||\n" +
        "com.sun.tools.*");

    /** The name */
    public final String filterName;

    /** The display name */
    public final String displayName;

    /** The pattern in which way the filter matches against class names */
    public final String pattern;

    private PredefinedFilter(String filterName, String displayName, String pattern) {
      this.filterName = filterName;
      this.displayName = displayName;
      this.pattern = pattern;
    }
  }

  private boolean showContext = true;
  private final PredefinedFilter choosenFilter;

  private static final String TAG = "create predefined filter inliner";

  /**
   * Creates a inliner rule without defined predefined filter. Used to define the inlining via public parameters.
   */
  public InlineByPredefinedFilter() {
    super(new MethodFilter[0]);
    this.choosenFilter = null;
  }

  /**
   * Creates a inliner rule using the given predefined filter. Those affected stack frames matching the filter are
   * relabeled to the filter's display name.
   *
   * @param filter
   *          the filter to use
   * @param session
   *          the current profiling session used to create the filter
   */
  public InlineByPredefinedFilter(PredefinedFilter filter, ProfilingSession session) {
    super(createMethodFilters(filter, session));
    this.choosenFilter = filter;
  }

  /**
   * Creates the inliner from the {@link ResourceReader}.
   *
   * @param reader
   *          the reader
   * @throws IOException
   *           if an I/O error occurs
   */
  public InlineByPredefinedFilter(ResourceReader reader) throws IOException {
    super(reader);
    String filterName = reader.readString();
    this.choosenFilter = PredefinedFilter.valueOf(filterName);
    this.showContext = reader.readBoolean();
  }

  /**
   * Gets the {@link MethodFilter} being used by this element.
   *
   * @return the method filter
   */
  public MethodFilter getFilter() {
    return this.getFilters()[0];
  }

  /**
   * Returns if the creation context should be represented.
   *
   * @return <code>true</code> if the creation context should be included
   */
  public boolean getShowCreationContext() {
    return this.showContext;
  }

  /**
   * Sets if the creation context should be represented.
   *
   * @param showCreationContext
   *          if the creation context should be included - default is <code>true</code>
   */
  public void setShowCreationContext(boolean showCreationContext) {
    this.showContext = showCreationContext;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof InlineByPredefinedFilter) {
      return this.choosenFilter.equals(((InlineByPredefinedFilter) obj).choosenFilter);
    }

    return false;
  }

  @Override
  public int hashCode() {
    return 0x23346273 ^ this.choosenFilter.hashCode();
  }

  @Override
  public String toString() {
    return "an inliner using the predefined filter " + this.choosenFilter.filterName;
  }

  @Override
  public void write(ResourceWriter writer) throws IOException {
    this.writeFilters(writer);
    writer.writeString(this.choosenFilter.name());
    writer.writeBoolean(this.showContext);
  }

  private static MethodFilter[] createMethodFilters(PredefinedFilter predefinedFilter, ProfilingSession session) {
    ClassFilter classFilter = null;
    try {
      classFilter = new ClassFilter(session, predefinedFilter.filterName, predefinedFilter.pattern);
    }
    catch (FilterParseException exc) {
      Trace.error(exc, () -> "Error parsing the predefined inlining filter " + predefinedFilter.filterName);
    }

    MethodFilter result = new MethodFilter(classFilter, predefinedFilter.displayName);
    return new MethodFilter[] { result };
  }

  @Override
  public String getTag() {
    return TAG;
  }
}
