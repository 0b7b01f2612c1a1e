/*
 * Builds the thread dump report as a tree of renderer nodes. getReport loads the snapshot and
 * requests its compare result through the resource manager. It adds a summary section and, when
 * present, a network connections section, then one collapsible section per relevance band from
 * ThreadDumpReportHintClasses. A "Hints Overview" section is inserted last, directly after the
 * summary sections. HintRenderer sends each hint to a type-specific report chosen by a normalized
 * class name and wraps the hint in a toggle. It groups these toggles by hint info, so the overview
 * can offer one show/hide control per hint kind. The thread and dump link methods read the
 * compareResult stored by getReport, so they depend on getReport having run first.
 */
package com.sap.jvm.profiling.presentation.impl.typed.thread;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.icons.ImageRepository;
import com.sap.jvm.profiling.presentation.description.DescriptionViewer;
import com.sap.jvm.profiling.presentation.description.renderer.Margin;
import com.sap.jvm.profiling.presentation.description.renderer.RendererStyle;
import com.sap.jvm.profiling.presentation.description.renderer.ToggleNode;
import com.sap.jvm.profiling.presentation.impl.thread.report.ThreadDumpReport;
import com.sap.jvm.profiling.presentation.impl.thread.report.ThreadDumpReportBlockedThread;
import com.sap.jvm.profiling.presentation.impl.thread.report.ThreadDumpReportBusyLoop;
import com.sap.jvm.profiling.presentation.impl.thread.report.ThreadDumpReportDeadlock;
import com.sap.jvm.profiling.presentation.impl.thread.report.ThreadDumpReportHintInfo;
import com.sap.jvm.profiling.presentation.impl.thread.report.ThreadDumpReportHotspot;
import com.sap.jvm.profiling.presentation.impl.thread.report.ThreadDumpReportInactiveThread;
import com.sap.jvm.profiling.presentation.impl.thread.report.ThreadDumpReportLockContention;
import com.sap.jvm.profiling.presentation.impl.thread.report.ThreadDumpReportNodes;
import com.sap.jvm.profiling.presentation.impl.thread.report.ThreadDumpReportResourceLeak;
import com.sap.jvm.profiling.presentation.impl.thread.report.ThreadDumpReportSummary;
import com.sap.jvm.profiling.presentation.impl.thread.report.ThreadDumpReportTopConsumer;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.TypedReportProvider;
import com.sap.jvm.profiling.presentation.typed.thread.ThreadDumpReportProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.thread.Elements;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;
import com.sap.jvm.profiling.snapshot.thread.compare.ThreadDumpCompareResult;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHint;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintBlockedThread;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintBusyLoop;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintDeadlock;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintHotspot;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintInactiveThread;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintLockContention;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintResourceLeak;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintTopConsumer;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadDumps;
import com.sap.jvm.profiling.thread.ThreadDumpsSummary;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.report.ReportLinkHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ThreadDumpReportProviderImpl extends TypedReportProvider implements ThreadDumpReportProvider {

    /**
     * Assigned by getReport and null before that. getSummary, the link methods and
     * getCompareResult all read it.
     */
    private ThreadDumpCompareResult          compareResult;

    private final ThreadDumpLinkHandler      linkHandler = new ThreadDumpLinkHandler();
    private final EntryContext               entryContext;

    /**
     * False until the first section is built, so only that section gets the FIRST_TITLE styles. It
     * is never reset, so a second getReport on the same instance styles every section as a later
     * one.
     */
    private boolean                          firstSection = false;

    /**
     * Thread names longer than this are cut to 60 characters, and "..." is appended, in link
     * labels.
     */
    private static final int                 MAX_THREADNAME_LENGTH = 60;

    public ThreadDumpReportProviderImpl(ResourceName name) throws IOException {
        super(name, I18n._t(I18n.TextType.XTBS, "Thread Dump Report"), "views/report_view.gif");
        entryContext = new EntryContext(name.getSession());
    }

    @Override
    public RendererNode getReport(DescriptionViewer viewer, ProgressReporter reporter) throws IOException {

        ThreadDumpSnapshot dumps = (ThreadDumpSnapshot)SnapshotResourceManagerFactory.get(getResourceName().getSession()).getSnapshot(getResourceName());
        // The compare result is derived by appending a CreateThreadDumpCompareResult element to
        // the snapshot's resource name, and the progress reporter is passed along.
        compareResult = (ThreadDumpCompareResult)getResourceName().getResourceManager().get(dumps.asResourceName().addElement(new Elements.CreateThreadDumpCompareResult()), reporter);

        ThreadDumpReportNodes nodes = new ThreadDumpReportNodes(viewer, getEntryContext());
        List<ThreadDumpHint> hints = compareResult.getHints();
        List<RendererNode> reportNodes = new ArrayList<RendererNode>();

        ThreadDumpReportSummary overview = new ThreadDumpReportSummary(this, nodes);
        RendererNode summarySection = overview.createSummarySection(compareResult.getSummary());
        // Added first, so this section takes the FIRST_TITLE style.
        reportNodes.add(createReportSection(summarySection, I18n.___2("Thread Dumps Overview"), nodes));

        RendererNode connectionSection = overview.createConnectionsSection(compareResult.getSummary());
        // The connections section is optional: it is added only when the summary yields a node for
        // it.
        if (connectionSection != null) {
            reportNodes.add(createReportSection(connectionSection, I18n.___2("Network Connections"), nodes));
        }

        // Remembers the position after the summary sections (1 or 2). The hints overview can only
        // be built after every hint is rendered, because it needs the toggles that generateHint
        // collects, and it is inserted here later.
        int layerIndex = reportNodes.size();
        reporter.setWork(I18n.___2("Generating thread dump hint UI (<%>% done)"), hints.size());
        HintRenderer hintGenerator = new HintRenderer(viewer, this, nodes);
        ThreadDumpReportHintClasses hintClasses = new ThreadDumpReportHintClasses(hints);

        for (ThreadDumpReportHintClass hintClass : hintClasses) {

            List<RendererNode> hintsNodes = new ArrayList<RendererNode>();

            // Each band becomes one section titled with the band's description, containing that
            // band's hint toggles in sorted order.
            for (ThreadDumpHint hint : hintClass.getHints()) {
                RendererNode node = hintGenerator.generateHint(hint);

                hintsNodes.add(node);
                reporter.reportNextOrThrow();
            }

            RendererNode sectionContent = viewer.newMultiChildNode(hintsNodes.toArray(new RendererNode[0]));
            RendererNode hintClassSection = createReportSection(sectionContent, hintClass.getTitle(), nodes);
            reportNodes.add(hintClassSection);
        }

        RendererNode toggleLayers = hintGenerator.generateHintClassToggles();
        RendererNode layerSection = createReportSection(toggleLayers, I18n.___2("Hints Overview"), nodes);
        // Inserting at layerIndex shifts all band sections one place down, so the overview appears
        // above them.
        reportNodes.add(layerIndex, layerSection);

        return viewer.newMultiChildNode(reportNodes.toArray(new RendererNode[0]));
    }

    public ThreadDumpsSummary getSummary() {
        return compareResult.getSummary();
    }

    /**
     * Dispatches each hint to the report registered for its kind. It also collects the resulting
     * toggles per hint info, so that generateHintClassToggles can build one control line per hint
     * kind.
     */
    final static class HintRenderer {
        private DescriptionViewer                         viewer;
        /**
         * Keyed by the normalized simple name of each hint type. generateHint looks up the hint's
         * runtime class under the same normalization.
         */
        private Map<String, ThreadDumpReport>             reporter;
        private ThreadDumpReportNodes                     rendererNodes;
        /**
         * HashMap, so the order of lines in the hints overview follows hash iteration rather than
         * the order in which hints were rendered.
         */
        private Map<ThreadDumpReportHintInfo,List<ToggleNode>> hintLayers;

        public HintRenderer(DescriptionViewer viewer, ThreadDumpReportProviderImpl provider, ThreadDumpReportNodes rendererNodes) {
            this.viewer         = viewer;
            this.rendererNodes  = rendererNodes;
            reporter            = new HashMap<String, ThreadDumpReport>();

            reporter.put(normalize(ThreadDumpHintTopConsumer.class.getName())    , new ThreadDumpReportTopConsumer(viewer, provider, rendererNodes));
            reporter.put(normalize(ThreadDumpHintHotspot.class.getName())        , new ThreadDumpReportHotspot(viewer, provider, rendererNodes));
            reporter.put(normalize(ThreadDumpHintBusyLoop.class.getName())       , new ThreadDumpReportBusyLoop(viewer, provider, rendererNodes));
            reporter.put(normalize(ThreadDumpHintResourceLeak.class.getName())   , new ThreadDumpReportResourceLeak(viewer, provider, rendererNodes));
            reporter.put(normalize(ThreadDumpHintLockContention.class.getName()) , new ThreadDumpReportLockContention(viewer, provider, rendererNodes));
            reporter.put(normalize(ThreadDumpHintBlockedThread.class.getName())  , new ThreadDumpReportBlockedThread(viewer, provider, rendererNodes));
            reporter.put(normalize(ThreadDumpHintDeadlock.class.getName())       , new ThreadDumpReportDeadlock(viewer, provider, rendererNodes));
            reporter.put(normalize(ThreadDumpHintInactiveThread.class.getName()) , new ThreadDumpReportInactiveThread(viewer, provider, rendererNodes));

            hintLayers          = new HashMap<ThreadDumpReportHintInfo, List<ToggleNode>>();
        }

        /**
         * Takes the text after the last dot and, if "Impl" occurs past position 1, cuts it off
         * there. For example, "a.b.ThreadDumpHintHotspotImpl" becomes "ThreadDumpHintHotspot". A
         * name without a dot is returned unchanged. "Impl" is searched in the full name, so its
         * first occurrence must come after the last dot.
         */
        private String normalize(String className) {

            int index = className.lastIndexOf('.');
            int index2 = className.indexOf("Impl");
            if (index >= 0) {
                return className.substring(index+1, (index2>1 ? index2 : className.length()));
            }
            return className;
        }

        /**
         * Returns null for hint types with no registered report. Hints with equal hint info share
         * one toggle list, so the equals/hashCode of ThreadDumpReportHintInfo decides the
         * grouping.
         */
        public RendererNode generateHint(ThreadDumpHint hint) {

            String hintClassName = hint.getClass().getName();
            hintClassName = normalize(hintClassName);
            ThreadDumpReport report = reporter.get(hintClassName);
            if (report != null) {

                ThreadDumpReportHintInfo hintInfo = report.getHintInfo(hint);
                List<ToggleNode> toggleNodes = hintLayers.get(hintInfo);
                if (toggleNodes == null) {
                    toggleNodes = new ArrayList<ToggleNode>(10);
                    hintLayers.put(hintInfo, toggleNodes);
                }

                RendererNode hintNode = report.generateHint(hint);
                // The hidden state of this toggle is a nop node, so switching it off renders
                // nothing in place of the hint.
                ToggleNode toggleHint = viewer.newToggleNode(hintNode, viewer.newNopNode());
                toggleNodes.add(toggleHint);

                return toggleHint;
            }

            return null;
        }

        /**
         * For each hint kind, fills an array of n+2 toggles. Slot 0 is the expand/collapse icon,
         * slot 1 is the checkbox, and slots 2 onward hold the n hint toggles. The same array is
         * passed to both expand nodes that wrap the icon line and the title line.
         */
        public RendererNode generateHintClassToggles() {

            List<RendererNode> classToggleNodes = new ArrayList<RendererNode>();

            for (Map.Entry<ThreadDumpReportHintInfo, List<ToggleNode>> entry :  hintLayers.entrySet()) {

                ThreadDumpReportHintInfo hintInfo = entry.getKey();
                List<ToggleNode> classToggles = entry.getValue();


                ToggleNode toggles[] = new ToggleNode[classToggles.size() + 2];

                for (int i = 0; i < classToggles.size(); ++i) {
                    toggles[i+2] = classToggles.get(i);
                }

                RendererNode icons[] =  new RendererNode[2];

                icons[0] = rendererNodes.image(ImageRepository.getImageURI(hintInfo.getEnableIcon()),  String.format("Show %s hints", hintInfo.getTitle()));
                icons[1] = rendererNodes.image(ImageRepository.getImageURI(hintInfo.getDisableIcon()), String.format("Hide %s hints", hintInfo.getTitle()));

                toggles[0] = rendererNodes.expandCollapseToggle(icons,false);
                toggles[1] = viewer.newToggleNode(rendererNodes.getCheckboxIcon()[0],rendererNodes.getCheckboxIcon()[1]);

                RendererNode titleText = viewer.newChangeBoldNode(false, rendererNodes.text(hintInfo.getTitle()));

                // Picks the singular or plural pattern from the count: 1 gives "{0} (1 hint)" and
                // 3 gives "{0} (3 hints)". A count of 0 cannot occur, because a list is created
                // only when a hint is added to it.
                int num = classToggles.size();
                if (num > 1) {
                    titleText = rendererNodes.replace(I18n.___2("{0} ({1} hints)"), titleText, classToggles.size());
                } else {
                    titleText = rendererNodes.replace(I18n.___2("{0} ({1} hint)"), titleText, classToggles.size());
                }

                titleText = rendererNodes.largeFont(titleText);

                RendererNode icon       = viewer.newStyleNode(toggles[0],RendererStyle.IMG);
                RendererNode checkBox   = viewer.newStyleNode(toggles[1],RendererStyle.IMG);

                RendererNode layerCheck   = rendererNodes.line(icon, checkBox);
                layerCheck                = viewer.newExpandNode(layerCheck, toggles);
                RendererNode titleLine    = rendererNodes.line(layerCheck, titleText, viewer.newSpaceNode(10));
                titleLine                 = viewer.newExpandNode(titleLine, toggles);
                titleLine                 = viewer.newNoLineBreakNode(titleLine);

                classToggleNodes.add(titleLine);
            }

            // A single line break follows all the per-kind title lines.
            classToggleNodes.add(rendererNodes.lineBreak());

            return rendererNodes.line(classToggleNodes);
        }
    }

    /**
     * Wraps content in a collapsible section. The open state shows the first directory icon and
     * the title. The closed state shows the second icon, the title and "[...]". The content is
     * placed in a Margin(15,0).
     */
    private RendererNode createReportSection(RendererNode section, String sectionTitle, ThreadDumpReportNodes nodes) {

        DescriptionViewer viewer = nodes.getViewer();

        // For example, the summary section, built first, gets FIRST_TITLE and FIRST_TITLE_PASSIVE,
        // and every later section gets TITLE and TITLE_PASSIVE.
        RendererStyle styleActive  = (firstSection ? RendererStyle.TITLE         : RendererStyle.FIRST_TITLE);
        RendererStyle stylePassive = (firstSection ? RendererStyle.TITLE_PASSIVE : RendererStyle.FIRST_TITLE_PASSIVE);

        firstSection = true;

        RendererNode titleOpen = nodes.line(nodes.getDirectoryIcon()[0], viewer.newSpaceNode(2), sectionTitle);
        titleOpen = viewer.newStyleNode(titleOpen, styleActive);

        RendererNode titleClosed = nodes.line(nodes.getDirectoryIcon()[1], viewer.newSpaceNode(2), sectionTitle, "[...]");
        titleClosed = viewer.newStyleNode(titleClosed, stylePassive);

        RendererNode childSection = viewer.newMarginNode(section, new Margin(15,0));
        return nodes.toggleNode(titleOpen,childSection,titleClosed, viewer.newNopNode());
    }

    /**
     * Uses the head item of the given thread run for the label and tooltip.
     */
    public RendererNode threadLink(int threadIndex, DescriptionViewer viewer) {
        ThreadDumpItem item = compareResult.getSummary().getThreadDumps().getThreadRunHead(threadIndex);
        return threadLink(item, threadIndex, viewer);
    }

    /**
     * Maps the item to its dump index, then converts its thread index within that dump into a
     * thread run index, which becomes the link target.
     */
    public RendererNode threadLink(ThreadDumpItem item, DescriptionViewer viewer) {

        ThreadDumps dumps = compareResult.getSummary().getThreadDumps();
        int dumpIndex = dumps.threadDumpItem2DumpIndex(item);
        int threadIndex = dumps.threadIndex2ThreadRunIndex(dumpIndex,item.getThreadIndex());

        return threadLink(item, threadIndex, viewer);
    }

    /**
     * The label is the possibly truncated name, plus ", id = N" when the Java thread id is
     * positive. For example, a 70-character name with id 12 shows its first 60 characters, "...",
     * and ", id = 12". The tooltip keeps the full name and adds the Java id if positive, otherwise
     * the native id if positive, otherwise nothing.
     */
    public RendererNode threadLink(ThreadDumpItem item, int threadIndex, DescriptionViewer viewer) {

        assert viewer != null;

        String threadName = item.getName().toString();
        String shortName  = threadName;
        if (shortName.length() > MAX_THREADNAME_LENGTH) {
            shortName = shortName.substring(0,MAX_THREADNAME_LENGTH) + "...";
        }

        if (item.getJavaThreadId() > 0) {
            shortName = String.format("%s, id = %d", shortName, item.getJavaThreadId());
        }

        RendererNode threadNode = viewer.newTextNode(shortName);
        String tooltip = String.format(I18n.___2("Thread '%s'"), threadName);

        if (item.getJavaThreadId() > 0) {
            tooltip = String.format(I18n.___2("Thread '%s', Java Id: %d"), threadName, item.getJavaThreadId());
        } else  if (item.getNativeId() > 0) {
            tooltip = String.format(I18n.___2("Thread '%s', Native Id: %d"), threadName, item.getNativeId());
        }

        threadNode = viewer.newToolTipNode(threadNode,tooltip);

        // The link location is "thread-run-lookup", and its option is the thread run index in
        // decimal.
        return link(viewer, "thread-run-lookup", Integer.toString(threadIndex), threadNode);
    }

    /**
     * The tooltip shows a 1-based index, so dumpIndex 0 reads "index 1". The timestamp is
     * formatted in the session's time zone, and the link option is the 0-based index.
     */
    public RendererNode dumpLink(int dumpIndex, DescriptionViewer viewer) {

        ThreadDumps threadDumps      = compareResult.getSummary().getThreadDumps();
        String dumpName              = threadDumps.getDumpName(dumpIndex);
        String timestamp             = DataFormatter.getTimeStampLong(threadDumps.getTimeStamp(dumpIndex), getResourceName().getSession().getTimeZone());
        String tooltip               = String.format(I18n.___2("Thread dump with index %d at %s"),dumpIndex+1,timestamp);

        RendererNode dumpNode = viewer.newTextNode(dumpName);
        dumpNode = viewer.newToolTipNode(dumpNode,tooltip);

        return link(viewer, "thread-dump-lookup", Integer.toString(dumpIndex), dumpNode);
    }

    /**
     * Registers the method under its id so that a "method-source-lookup" link carrying that id can
     * be resolved. A second method with the same id replaces the first.
     */
    public void addMethodLink(MethodObject method) {
        linkHandler.add(method);
    }

    public ReportLinkHandler getLinkHandler() {
        return linkHandler;
    }

    @Override
    public EntryContext getEntryContext() {
        return entryContext;
    }

    private static final class ThreadDumpLinkHandler implements ReportLinkHandler {

        /**
         * Maps each method id to the method registered through addMethodLink.
         */
        private final Map<Long,MethodObject> methods = new HashMap<Long,MethodObject>();

        public boolean handleLink(LinkVisualizer visualizer, String location, String options) {

            assert "method-source-lookup".equals(location);

            if (options == null) {
                return false;
            }

            // options must be the decimal id of a method registered earlier. Non-numeric text
            // makes Long.parseLong throw a NumberFormatException.
            MethodObject m = methods.get(Long.parseLong(options));

            return visualizer.showSource(m, m.getSession());
        }

        private void add(MethodObject method) {
            methods.put(method.getId(), method);
        }


    }

    /**
     * Null until getReport has run.
     */
    public ThreadDumpCompareResult getCompareResult() {
        return compareResult;
    }
}
