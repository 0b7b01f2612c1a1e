/*
 * Builds HTML renderer nodes for the profiling viewer and writes statistic tables into an
 * HTMLSink. Each factory method casts or copies the generic RendererNode arguments into
 * HTMLRendererNode types, so a caller can only pass nodes made by this kind of viewer. Chart
 * factories always build charts at 750 by 500. The three table helpers form one sequence: open the
 * table with its header row, write cells inside rows that the caller starts and ends on the sink,
 * and then close the table. HTMLTableExporter drives this sequence.
 */
package com.sap.jvm.profiling.presentation.impl.html;

import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLAlignNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLAlternateNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLAxisChartNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLBarChartNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLBarsChartNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLChangeBoldNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLChangeItalicsNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLColorNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLFixedWidthNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLFontSizeChangeNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLImageNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLLineChartNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLLinkNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLLongAndShortTextNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLMultiChildNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLNumberNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLOrderedMultiChildNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLOverlayImageNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLPercentageBarNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLPieChartNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLSeparatorNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLSpaceNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLTextNode;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.TaskManager;
import com.sap.jvm.profiling.viewer.TaskManagerAdaptor;
import com.sap.jvm.profiling.viewer.renderer.AxisChartNode;
import com.sap.jvm.profiling.viewer.renderer.LinkNode;
import com.sap.jvm.profiling.viewer.renderer.LinkType;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.net.URI;

public class HTMLModelViewer implements ModelViewer {

    /**
     * One adaptor is created per viewer and getTaskManager returns that same instance on every
     * call.
     */
    private final TaskManagerAdaptor taskManager = new TaskManagerAdaptor();

    public TaskManager getTaskManager() {
        return taskManager;
    }

    public HTMLAlignNode newAlignNode(int alignment, RendererNode child) {
        // The cast throws ClassCastException if the child is not an HTMLRendererNode, and the
        // other single-child factories below behave the same way.
        return new HTMLAlignNode(alignment, (HTMLRendererNode) child);
    }

    public HTMLAlternateNode newAlternateNode(int selected, RendererNode[] children) {
        // System.arraycopy checks each element at run time and throws ArrayStoreException if any
        // child is not an HTMLRendererNode; null elements are copied as null.
        HTMLRendererNode[] htmlChildren = new HTMLRendererNode[children.length];
        System.arraycopy(children, 0, htmlChildren, 0, children.length);
        return new HTMLAlternateNode(selected, htmlChildren);
    }

    public HTMLChangeBoldNode newChangeBoldNode(boolean isBold, RendererNode child) {
        return new HTMLChangeBoldNode(isBold, (HTMLRendererNode) child);
    }

    public HTMLChangeItalicsNode newChangeItalicsNode(boolean isItalics, RendererNode child) {
        return new HTMLChangeItalicsNode(isItalics, (HTMLRendererNode) child);
    }

    public HTMLColorNode newColorNode(int rgb1, int rgb2, int rgb3, int rgb4,
                                      int rgb5, int rgb6, int rgb7,
                                      RendererNode child) {
        // The seven colour values are passed on unchanged and in the same order.
        return new HTMLColorNode(rgb1, rgb2, rgb3, rgb4, rgb5, rgb6, rgb7,
                                 (HTMLRendererNode) child);
    }

    /**
     * The requested width is not used by the HTML output.
     */
    public HTMLFixedWidthNode newFixedWidthNode(int width, RendererNode child) {
        return new HTMLFixedWidthNode((HTMLRendererNode) child);
    }

    public HTMLFontSizeChangeNode newFontSizeChangeNode(int increase, RendererNode child) {
        return new HTMLFontSizeChangeNode(increase, (HTMLRendererNode) child);
    }

    public HTMLImageNode newImageNode(URI image, String altText) {
        return new HTMLImageNode(image, altText);
    }

    /**
     * Link data and type are not used by the HTML output.
     */
    public LinkNode<? extends RendererNode> newLinkNode(Object data, LinkType linkType,
                                                        RendererNode child) {
        return new HTMLLinkNode((HTMLRendererNode) child);
    }

    public HTMLLongAndShortTextNode newLongAndShortTextNode() {
        return new HTMLLongAndShortTextNode();
    }

    public HTMLMultiChildNode newMultiChildNode(RendererNode... children) {
        // With no varargs the array is empty and an HTMLMultiChildNode with no children is built.
        HTMLRendererNode[] htmlChildren = new HTMLRendererNode[children.length];
        System.arraycopy(children, 0, htmlChildren, 0, children.length);
        return new HTMLMultiChildNode(htmlChildren);
    }

    public HTMLNumberNode newNumberNode() {
        return new HTMLNumberNode();
    }

    public HTMLOrderedMultiChildNode newOrderedMultiChildNode(int[] order, RendererNode[] children) {
        HTMLRendererNode[] htmlChildren = new HTMLRendererNode[children.length];
        // The order array is passed on as given and is not checked against the number of children
        // here.
        System.arraycopy(children, 0, htmlChildren, 0, children.length);
        return new HTMLOrderedMultiChildNode(order, htmlChildren);
    }

    public HTMLOverlayImageNode newOverlayImageNode(URI[] images, int[] indices, String altText) {
        return new HTMLOverlayImageNode(images, indices, altText);
    }

    public HTMLPercentageBarNode newPercentageBarNode() {
        return new HTMLPercentageBarNode();
    }

    public HTMLSeparatorNode newSeparatorNode() {
        return new HTMLSeparatorNode();
    }

    public HTMLSpaceNode newSpaceNode(int width) {
        return new HTMLSpaceNode(width);
    }

    public HTMLTextNode newTextNode(String text) {
        return new HTMLTextNode(text);
    }

    public HTMLBarChartNode newBarChartNode() {
        // The 750 by 500 size is hard-coded in each of the five chart factories, so changing it in
        // one place leaves the others at the old size.
        return new HTMLBarChartNode(750, 500);
    }

    public HTMLBarsChartNode newBarsChartNode() {
        return new HTMLBarsChartNode(750, 500);
    }

    public HTMLLineChartNode newLineChartNode() {
        return new HTMLLineChartNode(750, 500);
    }

    public HTMLPieChartNode newPieChartNode() {
        return new HTMLPieChartNode(750, 500);
    }

    public AxisChartNode newAxisChartNode(int orientation, int labelPosition) {
        // Orientation and label position are forwarded after the fixed size.
        return new HTMLAxisChartNode(750, 500, orientation, labelPosition);
    }

    /**
     * Opens the table and writes the header row; tool tips are optional per column.
     */
    protected void startStatisticTable(HTMLSink sink, String[] headers, String[] headerToolTips) {
        // The header row is closed at the end of this method, so data rows written afterwards by
        // the caller are siblings of it.
        sink.writeHTML("<table border=\"1\" style=\"border-collapse:collapse;border-style:solid;border-width:thin\">\n<tr>\n");
        // The assert only runs with assertions enabled; without it, a tool-tip array shorter than
        // headers throws ArrayIndexOutOfBoundsException in the loop, and extra entries in a longer
        // one are ignored.
        assert headerToolTips == null || headers.length == headerToolTips.length;
        for (int i = 0; i < headers.length; i++) {
            // A null or empty tool tip for one column gives that column a plain th without a title
            // attribute.
            if (headerToolTips != null && headerToolTips[i] != null
                    && headerToolTips[i].length() > 0) {
                sink.writeHTML("  <th title=\"");
                // The tool tip goes through writeTitleText because it sits inside an attribute
                // value, while the header goes through writeText as element content.
                sink.writeTitleText(headerToolTips[i]);
                sink.writeHTML("\">\n    ");
                sink.writeText(headers[i]);
                sink.writeHTML("\n  </th>\n");
            } else {
                sink.writeHTML("  <th>\n    ");
                sink.writeText(headers[i]);
                sink.writeHTML("\n  </th>\n");
            }
        }
        sink.writeHTML("</tr>\n");
    }

    protected void endStatisticTable(HTMLSink sink) {
        // Only the table is closed here, because the header row is closed in startStatisticTable
        // and each data row is closed by the caller.
        sink.writeHTML("</table>\n");
    }

    /**
     * Writes one table cell. A negative alignment means no align attribute,
     * a positive one right alignment, zero centered.
     */
    protected void writeStatisticTableCell(HTMLSink sink, HTMLRendererNode node,
                                           String toolTip, int indent) {
        if (toolTip != null && toolTip.length() > 0) {
            sink.writeHTML("  <td title=\"");
            sink.writeTitleText(toolTip);
            sink.writeHTML("\"");
        } else {
            sink.writeHTML("  <td");
        }
        // A null node is treated like a negative alignment, which gives an empty cell without an
        // align attribute.
        int alignment = node != null ? node.getAlignment() : -1;
        if (alignment < 0) {
            sink.writeHTML(">");
        } else {
            // For example, alignment 2 gives align="right" and alignment 0 gives align="center".
            sink.writeHTML(" align=\"" + (alignment > 0 ? "right" : "center") + "\">");
        }
        if (indent > 0) {
            // Space is added before the node content at 16 per indent level, so indent 2 adds 32;
            // the exporter always passes 0.
            sink.addSpace(indent * 16);
        }
        if (node != null) {
            // The node renders its own content into the same sink, between the opening and closing
            // td tags.
            node.render(sink);
        }
        sink.writeHTML("</td>\n");
    }
}
