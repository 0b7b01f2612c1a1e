/*
 * Builds HTML renderer nodes for resource descriptions and writes each description page to an
 * HTMLSink, keeping links between pages consistent. Each (resource, kind) pair gets one file name
 * in linkTargets. The first link to a pair that has no page yet invents a numbered name and marks
 * the pair unknown; addDescription later writes that pair's page under that name and clears the
 * mark. Pages described before any link points at them are mapped to index.html instead, and
 * callers can ask afterwards which linked pages were never written.
 */
package com.sap.jvm.profiling.presentation.impl.description;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.description.DescriptionViewer;
import com.sap.jvm.profiling.presentation.description.renderer.CollapseNode;
import com.sap.jvm.profiling.presentation.description.renderer.DescriptionLinkNode;
import com.sap.jvm.profiling.presentation.description.renderer.DivisionNode;
import com.sap.jvm.profiling.presentation.description.renderer.ExpandNode;
import com.sap.jvm.profiling.presentation.description.renderer.HyperLinkNode;
import com.sap.jvm.profiling.presentation.description.renderer.LineBreakNode;
import com.sap.jvm.profiling.presentation.description.renderer.Margin;
import com.sap.jvm.profiling.presentation.description.renderer.MarginNode;
import com.sap.jvm.profiling.presentation.description.renderer.NoLineBreakNode;
import com.sap.jvm.profiling.presentation.description.renderer.NopNode;
import com.sap.jvm.profiling.presentation.description.renderer.ParagraphNode;
import com.sap.jvm.profiling.presentation.description.renderer.RendererStyle;
import com.sap.jvm.profiling.presentation.description.renderer.StyleNode;
import com.sap.jvm.profiling.presentation.description.renderer.TableNode;
import com.sap.jvm.profiling.presentation.description.renderer.TableStyle;
import com.sap.jvm.profiling.presentation.description.renderer.ToggleNode;
import com.sap.jvm.profiling.presentation.description.renderer.ToolTipNode;
import com.sap.jvm.profiling.presentation.description.renderer.TreeNode;
import com.sap.jvm.profiling.presentation.description.renderer.TreeNodeItem;
import com.sap.jvm.profiling.presentation.impl.description.renderer.HTMLCollapseNode;
import com.sap.jvm.profiling.presentation.impl.description.renderer.HTMLDescriptionLinkNode;
import com.sap.jvm.profiling.presentation.impl.description.renderer.HTMLDivisionNode;
import com.sap.jvm.profiling.presentation.impl.description.renderer.HTMLExpandNode;
import com.sap.jvm.profiling.presentation.impl.description.renderer.HTMLHyperLinkNode;
import com.sap.jvm.profiling.presentation.impl.description.renderer.HTMLLineBreakNode;
import com.sap.jvm.profiling.presentation.impl.description.renderer.HTMLMarginNode;
import com.sap.jvm.profiling.presentation.impl.description.renderer.HTMLNoLineBreakNode;
import com.sap.jvm.profiling.presentation.impl.description.renderer.HTMLNopNode;
import com.sap.jvm.profiling.presentation.impl.description.renderer.HTMLParagraphNode;
import com.sap.jvm.profiling.presentation.impl.description.renderer.HTMLStyleNode;
import com.sap.jvm.profiling.presentation.impl.description.renderer.HTMLTableNode;
import com.sap.jvm.profiling.presentation.impl.description.renderer.HTMLToggleNode;
import com.sap.jvm.profiling.presentation.impl.description.renderer.HTMLToolTipNode;
import com.sap.jvm.profiling.presentation.impl.html.HTMLModelViewer;
import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.util.pair.ObjectPair;

import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class HTMLDescriptionViewer extends HTMLModelViewer implements DescriptionViewer {

    /**
     * Maps each (resource, kind) pair to the file name its links use; once added, an entry is
     * never changed or removed by this class.
     */
    private final HashMap<ObjectPair<ResourceName, String>, String> linkTargets;
    /**
     * Pairs that have been linked to but whose description has not been added yet; always a subset
     * of the keys in linkTargets.
     */
    private final HashSet<ObjectPair<ResourceName, String>> unknownLinks;
    /**
     * Counter for numbered link file names; it rises only when a new pair is first linked, so
     * names are never reused.
     */
    private int fileNr;
    private final HTMLSink sink;
    private final RendererTheme theme;

    /**
     * Creates a new {@link HTMLDescriptionViewer}.
     *
     * @param sink The {@link HTMLSink}.
     * @param theme The {@link RendererTheme}.
     */
    public HTMLDescriptionViewer(HTMLSink sink, RendererTheme theme) {
        this.sink = sink;
        linkTargets = new HashMap<ObjectPair<ResourceName, String>, String>();
        unknownLinks = new HashSet<ObjectPair<ResourceName, String>>();
        fileNr = 0;

        this.theme = theme;
    }

    /**
     * Returns the live set rather than a copy, so it reflects later calls to addDescription and
     * newDescriptionLinkNode.
     */
    public Set<ObjectPair<ResourceName, String>> getUnknownLinks() {
        return unknownLinks;
    }

    public boolean hasUnknownLinks() {
        return !unknownLinks.isEmpty();
    }

    /**
     * Example: newDescriptionLinkNode(R, "api") first maps (R, "api") to link-0.html, so
     * addDescription(R, "api", node) calls sink.newHTML("link-0.html") and removes the pair from
     * unknownLinks. A pair never linked before is instead recorded as index.html, and sink.newHTML
     * is not called for it.
     */
    public void addDescription(ResourceName name, String kind, HTMLRendererNode node) {
        ObjectPair<ResourceName, String> key = new ObjectPair<ResourceName, String>(name, kind);
        unknownLinks.remove(key);
        if (linkTargets.containsKey(key)) {
            sink.newHTML(linkTargets.get(key));
        } else {
            linkTargets.put(key, "index.html");
        }
        // Head, body start, content, body end and finish are issued in this order for every page,
        // whether or not newHTML was called.
        sink.startHead("", false, true, true);
        sink.startBody();
        // A null node still yields a page: a placeholder text node naming the resource is built
        // through the inherited newTextNode and rendered instead.
        if (node == null) {
            ((HTMLRendererNode) newTextNode(I18n.___2("No help currently available for resource '{0}'", name))).render(sink);
        } else {
            node.render(sink);
        }
        sink.endBody();
        sink.finishHTML();
    }

    public ToggleNode newToggleNode(RendererNode collapsed, RendererNode expanded) {
        return new HTMLToggleNode((HTMLRendererNode) collapsed, (HTMLRendererNode) expanded);
    }

    /**
     * A link to a pair already in linkTargets reuses its file name, including index.html for a
     * pair described earlier, so later links point at the page already written.
     */
    public DescriptionLinkNode newDescriptionLinkNode(ResourceName name, String kind, RendererNode child) {
        ObjectPair<ResourceName, String> key = new ObjectPair<ResourceName, String>(name, kind);
        if (linkTargets.containsKey(key)) {
            return new HTMLDescriptionLinkNode(name, kind, (HTMLRendererNode) child, linkTargets.get(key));
        }
        // First link to an unseen pair: with fileNr at 0 it gets link-0.html and fileNr becomes 1,
        // and the pair stays in unknownLinks until addDescription writes it.
        String target = "link-" + fileNr + ".html";
        fileNr++;
        unknownLinks.add(key);
        linkTargets.put(key, target);
        return new HTMLDescriptionLinkNode(name, kind, (HTMLRendererNode) child, target);
    }

    public NopNode newNopNode() {
        return new HTMLNopNode();
    }

    public ParagraphNode newParagraphNode(RendererNode child) {
        return new HTMLParagraphNode((HTMLRendererNode) child);
    }

    public TableNode newTable(String[] headings, double[] relativeWidths, boolean showBorder, boolean showGrid, int alignment, RendererNode[][] content, TableStyle style) {
        return new HTMLTableNode(headings, relativeWidths, showBorder, showGrid, alignment, content, style);
    }

    public TreeNode newTreeNode(String[] headings, double[] relativeWidths, boolean showGrid, TreeNodeItem[] roots) {
        return null;
    }

    public ToolTipNode newToolTipNode(RendererNode child, String toolTip) {
        return new HTMLToolTipNode((HTMLRendererNode) child, toolTip);
    }

    public CollapseNode newCollapseNode(RendererNode child) {
        return new HTMLCollapseNode((HTMLRendererNode) child);
    }

    public ExpandNode newExpandNode(RendererNode child, ToggleNode toggleNode) {
        // A single toggle is wrapped in a one-element array so both overloads build HTMLExpandNode
        // the same way; a toggle that is not an HTMLToggleNode throws ClassCastException.
        return new HTMLExpandNode((HTMLRendererNode) child, new HTMLToggleNode[] { (HTMLToggleNode) toggleNode });
    }

    public ExpandNode newExpandNode(RendererNode child, ToggleNode[] toggleNodes) {
        HTMLToggleNode[] htmlToggleNodes = new HTMLToggleNode[toggleNodes.length];
        // arraycopy checks each element against HTMLToggleNode and throws ArrayStoreException for
        // any other kind; null entries are copied as they are.
        System.arraycopy(toggleNodes, 0, htmlToggleNodes, 0, toggleNodes.length);

        return new HTMLExpandNode((HTMLRendererNode) child, htmlToggleNodes);
    }

    public LineBreakNode newLineBreakNode() {
        return new HTMLLineBreakNode();
    }

    public DivisionNode newDivisionNode(RendererNode child) {
        return new HTMLDivisionNode((HTMLRendererNode) child);
    }

    public MarginNode newMarginNode(RendererNode child, Margin margin) {
        return new HTMLMarginNode((HTMLRendererNode) child, margin);
    }

    public StyleNode newStyleNode(RendererNode child, RendererStyle style) {
        return new HTMLStyleNode((HTMLRendererNode) child, style);
    }

    /**
     * asDiv is passed on to HTMLStyleNode, whereas the two-argument overload leaves that choice to
     * the node's own constructor.
     */
    public StyleNode newStyleNode(RendererNode child, RendererStyle style, boolean asDiv) {
        return new HTMLStyleNode((HTMLRendererNode) child, style, asDiv);
    }

    public HyperLinkNode newHyperLinkNode(RendererNode child, URI target) {
        return new HTMLHyperLinkNode((HTMLRendererNode) child, target);
    }

    public NoLineBreakNode newNoLineBreakNode(RendererNode child) {
        return new HTMLNoLineBreakNode((HTMLRendererNode) child);
    }

    /**
     * Returns the theme given to the constructor; this class itself only stores it.
     */
    public RendererTheme getRendererTheme() {
        return theme;
    }

}
