package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.presentation.description.DescriptionProvider;
import com.sap.jvm.profiling.presentation.description.DescriptionViewer;
import com.sap.jvm.profiling.presentation.description.DescriptionWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Partial implementation of a report provider with some help for
 * creating reports.
 */
public abstract class TypedReportProvider extends ProviderResource implements DescriptionProvider {
    /**
     * Numbers report directories across all instances: report_0, report_1 and so on.
     */
    private static volatile int instanceCounter = 0;
    private final String title;
    private final String iconKey;
    private RendererThemeSpec themeSpec;
    private File reportDir;

    /**
     * Create a new instance for {@link ResourceName} <code>name</code>, title
     * <code>title</code> and icon key <code>iconKey</code>.
     * 
     * @param name
     *            the name of this resource
     * @param title
     *            the title of this resource
     * @param iconKey
     *            the icon key of this resource.
     */
    public TypedReportProvider(ResourceName name, String title, String iconKey) {
        super(name);
        this.title = title;
        this.iconKey = iconKey;
    }

    /**
     * Get the icon key of this resource
     * 
     * @return the icon key
     */
    public String getIconKey() {
        return iconKey;
    }

    /**
     * Creates a {@link RendererNode} reporting to be shown in the presentation.
     * Use {@link TypedReportProvider#createReportData(ProgressReporter)} to
     * generate an HTML report. Then use the methods
     * {@link TypedReportProvider#link(DescriptionViewer, String, RendererNode)}
     * and
     * {@link TypedReportProvider#link(DescriptionViewer, String, String, RendererNode)}
     * to link to parts of the report or other profiler resource.
     * 
     * @param viewer
     *            the model viewer
     * @param reporter
     *            a progress reporter
     * @return the created {@link RendererNode}
     * @throws IOException
     *             for IO problems
     */
    public abstract RendererNode getReport(DescriptionViewer viewer, ProgressReporter reporter) throws IOException;

    /**
     * Creates the HTML report data
     * 
     * @param reporter
     *            a progress reporter
     * @throws IOException
     *             for IO problems
     */
    public final void createReportData(ProgressReporter reporter) throws IOException {
        // Report data is written at most once per instance. reportDir is set only after writing
        // succeeds, so if writing throws, the next call tries again under a new directory number.
        synchronized (this) {
            if (reportDir != null) {
                return;
            }
            ResourceName name = getResourceName();
            File tmpDir = name.getResourceManager().getTempDirectory();
            // Post-increment: the first report of the process goes to report_0.
            int id = instanceCounter++;
            File directory = new File(tmpDir, "report_" + id);
            assert (!directory.isFile());
            directory.mkdirs();
            // Uses the theme from the last setTheme call, or null if it was never called.
            DescriptionWriter.writeAsHtmlToDirectory(name, "", this, themeSpec, directory, reporter);
            this.reportDir = directory;
        }
    }

    /**
     * The resource name and kind are ignored; the description is always the report from getReport.
     */
    public RendererNode getDescription(ResourceName dummy, String kind, DescriptionViewer viewer, ProgressReporter reporter) throws IOException {
        return getReport(viewer, reporter);
    }

    /**
     * A report has no dependent resources and returns null rather than an empty array.
     */
    public final ResourceName[] getDependents() {
        return null;
    }

    public final String getTitle() {
        return title;
    }

    @Override
    public EntryContext getEntryContext() {
        return null;
    }

    /**
     * Sets the theme spec for report generation
     * 
     * @param spec
     *            the theme spec
     */
    public void setTheme(RendererThemeSpec spec) {
        this.themeSpec = spec;
    }

    /**
     * Returns the directory where the report data are located.
     * 
     * @return the directory or <code>null</code>, if no report data has been
     *         generated
     */
    public File getReportDataDirectory() {
        return reportDir;
    }

    /**
     * Creates a link to a report location. This is either the report root (
     * <code>location</code> is empty) or a HTML anchor on the report.
     * 
     * @param viewer
     *            the model viewer
     * @param location
     *            the location (Empty for report root and an HTML anchor
     *            otherwise)
     * @param child
     *            the text to link to
     * @return the new {@link RendererNode}
     */
    public RendererNode link(DescriptionViewer viewer, String location, RendererNode child) {
        return link(viewer, location, null, child);
    }

    /**
     * Creates a link to a report location. This is either the report root (
     * <code>location</code> is empty) or a HTML anchor on the report.
     * 
     * @param viewer
     *            the model viewer
     * @param location
     *            the location (Empty for report root and an HTML anchor
     *            otherwise)
     * @param options
     *            some options of the link, used as the URI fragment.
     * @param child
     *            the text to link to
     * @return the new {@link RendererNode}
     */
    public RendererNode link(DescriptionViewer viewer, String location, String options, RendererNode child) {
        URI target = null;
        try {
            // location becomes the scheme-specific part and options the fragment, e.g. location
            // "top" with options "x" gives profiler:top#x. The empty location of the report root
            // gives a relative link, e.g. #x.
            target = new URI(location.length() == 0 ? null : PROFILER_RESOURCE_URI_SCHEME, location, options);
        } catch (URISyntaxException e) {
            // On failure the link node is still created, with a null target.
            Trace.error("Could not create link target URI for location " + location + "!", e);
        }
        return viewer.newHyperLinkNode(child, target);
    }

    /**
     * Creates a complex node text that contains markers <code>{0}</code>,
     * <code>{1}</code>, etc. that are replaced by the replacement nodes
     * 
     * @param viewer
     *            the model viewer
     * @param textPattern
     *            the text to use as template
     * @param arguments
     *            the replacement nodes
     * @return the newly create node
     */
    public RendererNode replace(DescriptionViewer viewer, String textPattern, RendererNode... arguments) {
        /* replace all \n with line break */
        /* first check if string to replace is space only */
        int spacesCount = 0;
        String pattern = textPattern;
        // Counts leading blanks only; tabs and other whitespace stay in the pattern.
        for (; spacesCount < pattern.length() && pattern.charAt(spacesCount) == ' '; spacesCount++)
            ;
        if (spacesCount > 0) {
            if (spacesCount == textPattern.length()) {
                /* all spaces */
                return viewer.newSpaceNode(spacesCount * 5);
            } else {
                // Leading spaces are cut off here and added back as one space node in front of the
                // result.
                pattern = pattern.substring(spacesCount);
            }
        }

        ArrayList<ReplacementNode> replacements = new ArrayList<ReplacementNode>(arguments.length + 1);
        /* this is a special node for line break replacement */
        replacements.add(new ReplacementNode("\n", viewer.newLineBreakNode()));
        for (int i = 0; i < arguments.length; i++) {
            // Marker "{i}" matches argument i; a marker with no matching argument stays as plain
            // text.
            replacements.add(new ReplacementNode("{" + i + "}", arguments[i]));
        }
        RendererNode result = replaceImpl(viewer, pattern, replacements);

        if (spacesCount > 0) {
            /* need to prepend spacesCount spaces */
            result = viewer.newMultiChildNode(viewer.newSpaceNode(spacesCount * 5), result);
        }
        return result;
    }

    private static class ReplacementNode {
        public final String marker;
        public final RendererNode replacement;

        public ReplacementNode(String marker, RendererNode replacement) {
            this.marker = marker;
            this.replacement = replacement;
        }
    }

    private RendererNode replaceImpl(DescriptionViewer viewer, String textPattern, List<ReplacementNode> replacements) {
        ArrayList<Integer> cutPoints = new ArrayList<Integer>();
        /* start with the search */
        for (ReplacementNode rep : replacements) {
            // Every occurrence of each marker adds its start and end position as cut points.
            findMarker(textPattern, cutPoints, rep.marker, 0);
        }
        // After sorting, each stretch between neighbouring cut points is either plain text or
        // exactly one marker, e.g. "a{0}b" gives cut points 1 and 4 and parts "a", "{0}", "b".
        Collections.sort(cutPoints);
        if (cutPoints.size() == 0) {
            return viewer.newTextNode(textPattern);
        }
        /* collect text elements between cutpoints */
        ArrayList<String> parts = new ArrayList<String>(cutPoints.size() + 1);
        int lastPos = 0;
        for (int cutPoint : cutPoints) {
            // Repeated cut points arise where one marker ends and the next starts, or at position
            // 0, e.g. "{0}{1}" gives 0, 3, 3, 6. The repeat is skipped, so no empty part is made.
            if (cutPoint == lastPos) {
                /* this is another marker char - empty left thus don't expand */
                continue;
            }
            parts.add(textPattern.substring(lastPos, cutPoint));
            lastPos = cutPoint;
        }
        if (lastPos != textPattern.length()) {
            /* add last part if not the end */
            parts.add(textPattern.substring(lastPos));
        }
        /* assign nodes to the parts */
        RendererNode[] result = new RendererNode[parts.size()];
        for (int i = 0; i < parts.size(); i++) {
            String part = parts.get(i);
            /* check if replacement marker */
            boolean replaced = false;
            for (ReplacementNode rep : replacements) {
                // A part that equals a marker string is replaced by its node; the first matching
                // marker wins.
                if (part.equals(rep.marker)) {
                    result[i] = rep.replacement;
                    replaced = true;
                    break;
                }
            }
            if (!replaced) {
                /* not replaced - just text */
                result[i] = viewer.newTextNode(part);
            }
        }
        /* join them using multi child node */
        return viewer.newMultiChildNode(result);
    }

    /**
     * The search resumes after each match, so occurrences never overlap; recursion depth grows
     * with the number of occurrences.
     */
    private void findMarker(String textPattern, ArrayList<Integer> cutPoints, String marker, int startPos) {
        int pos = textPattern.indexOf(marker, startPos);
        if (pos >= 0) {
            cutPoints.add(pos);
            cutPoints.add(pos + marker.length());
            findMarker(textPattern, cutPoints, marker, pos + marker.length());
        }
    }

    public static final String PROFILER_RESOURCE_URI_SCHEME = "profiler";

}
