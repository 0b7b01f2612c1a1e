/*
 * Defines an inlining element whose single method filter comes from one of the fixed class
 * patterns in the PredefinedFilter enum. Building it with a constant and a session parses that
 * constant's pattern into a ClassFilter, wraps it in a MethodFilter under the display name, and
 * hands the one-element array to the superclass. Serialization writes the superclass filters, then
 * the constant's name, then the show-context flag. The reader constructor reads them back in that
 * order, so both sides must change together.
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
     * Each constant carries three values: an internal filter name used when parsing and tracing, a
     * localized display name given to the MethodFilter, and a pattern of package wildcards joined
     * by "||".
     */
    public enum PredefinedFilter {
        JDK_IO_CLASSES("JDK IO classes", I18n.__("FilterDefinitionName", "JDK I/O classes"),
                "java.io.* || java.nio.* || java.util.zip.* || java.util.jar.* || sun.nio.*"),

        JDK_NETWORK_CLASSES("JDK Network IO classes", I18n.__("FilterDefinitionName", "JDK Network I/O classes"),
                "java.io.* || java.net.* || java.nio.* || sun.net.* || sun.nio.* || sun.security.ssl.*"),

        JDK_CLASSES("JDK classes", I18n.__t(I18n.TextType.XFLD, "FilterDefinitionName", "JDK classes"),
                "java.* || javax.* || " + " com.sap.jvm.* || sun.* || sunw.* ||" + "\n" + "org.ietf.* || org.omg.* || org.w3c.* || org.xml.* ||"
                + "\n" + "com.sun.accessibility.* || com.sun.beans.* || com.sun.corba.* ||" + "\n"
                + "com.sun.image.* || com.sun.imageio.* || com.sun.inputmethods.* ||" + "\n"
                + "com.sun.jarsigner.* || com.sun.java.* || com.sun.java_cup.* ||" + "\n"
                + "com.sun.java2d.* || com.sun.javadoc.* || com.sun.jdi.* ||" + "\n" + "com.sun.jlex.* || com.sun.jmx.* || com.sun.jndi.* ||" + "\n"
                + "com.sun.management.* || com.sun.media.* || com.sun.mirror.* ||" + "\n"
                + "com.sun.naming.* || com.sun.org.* || com.sun.rmi.* ||" + "\n" + "com.sun.rowset.* || com.sun.security.* || com.sun.swing.* ||" + "\n"
                + "com.sun.tools.*");

        public final String filterName;
        public final String displayName;
        public final String pattern;

        private PredefinedFilter(String filterName, String displayName, String pattern) {
            this.filterName = filterName;
            this.displayName = displayName;
            this.pattern = pattern;
        }
    }

    /**
     * Starts true for new elements and changes only through the reader constructor or the setter.
     * Equals and hashCode ignore it.
     */
    private boolean showContext = true;

    private final PredefinedFilter choosenFilter;

    private static final String TAG = "create predefined filter inliner";

    public InlineByPredefinedFilter() {
        super(new MethodFilter[0]);
        this.choosenFilter = null;
    }

    public InlineByPredefinedFilter(PredefinedFilter filter, ProfilingSession session) {
        super(createMethodFilters(filter, session));
        choosenFilter = filter;
    }

    public InlineByPredefinedFilter(ResourceReader reader) throws IOException {
        super(reader);
        String filterName = reader.readString();
        // The stored text is the constant's enum name (for example "JDK_IO_CLASSES"), not
        // filterName, because write uses name(). Enum.valueOf throws IllegalArgumentException for
        // any name that is not a constant.
        choosenFilter = PredefinedFilter.valueOf(filterName);
        showContext = reader.readBoolean();
    }

    public MethodFilter getFilter() {
        MethodFilter[] predefinedFilters = this.getFilters();
        // Only the first filter is returned, which is the one createMethodFilters builds. An
        // element made with the no-argument constructor has an empty array here.
        return predefinedFilters[0];
    }

    public boolean getShowCreationContext() {
        return this.showContext;
    }

    public void setShowCreationContext(boolean showContext) {
        this.showContext = showContext;
    }

    /**
     * Equality rests on the chosen constant alone, so two inliners with the same filter but
     * different show-context flags compare equal; hashCode follows the same rule.
     */
    public boolean equals(Object other) {
        if (other instanceof InlineByPredefinedFilter) {
            return this.choosenFilter.equals(((InlineByPredefinedFilter)other).choosenFilter);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return 0x23346273 ^ this.choosenFilter.hashCode();
    }

    public String toString() {
        return "an inliner using the predefined filter " + this.choosenFilter.filterName;
    }

    public void write(ResourceWriter writer) throws IOException {
        this.writeFilters(writer);
        writer.writeString(choosenFilter.name());
        writer.writeBoolean(this.showContext);
    }

    /**
     * Static because its result must be passed to the superclass constructor before the instance
     * exists. A FilterParseException is traced rather than rethrown, so a pattern that fails to
     * parse does not stop construction.
     */
    private static MethodFilter[] createMethodFilters(PredefinedFilter filter, ProfilingSession session) {
        ClassFilter classFilter = null;
        try {
            classFilter = new ClassFilter(session, filter.filterName, filter.pattern);
        } catch (FilterParseException e) {
            Trace.error("Error parsing the predefined inlining filter " + filter.filterName, e);
        }
        MethodFilter result = new MethodFilter(classFilter, filter.displayName);
        return new MethodFilter[] { result };
    }

    public String getTag() {
        return TAG;
    }
}
