/*
 * Supplies the CSV flavour of the ModelViewer node factory: each method returns a node from the
 * CSV renderer package. The factories that wrap other nodes downcast or copy those children to
 * CSVRendererNode, so every child handed in must itself come from a CSV factory such as this one.
 * Beyond that, the viewer's only state is one TaskManagerAdaptor, created with it and handed out
 * by getTaskManager, so that one adaptor serves every caller for the viewer's lifetime. Leaf
 * nodes, including the chart nodes, are built fresh on each call and share nothing.
 */
package com.sap.jvm.profiling.presentation.impl.csv;

import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVAlignNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVAlternateNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVAxisChartNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVBarChartNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVBarsChartNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVChangeBoldNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVChangeItalicsNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVColorNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVFixedWidthNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVFontSizeChangeNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVImageNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVLineChartNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVLinkNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVLongAndShortTextNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVMultiChildNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVNumberNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVOrderedMultiChildNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVOverlayImageNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVPercentageBarNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVPieChartNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVRendererNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVSeparatorNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVSpaceNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVTextNode;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.TaskManager;
import com.sap.jvm.profiling.viewer.TaskManagerAdaptor;
import com.sap.jvm.profiling.viewer.renderer.AxisChartNode;
import com.sap.jvm.profiling.viewer.renderer.LinkNode;
import com.sap.jvm.profiling.viewer.renderer.LinkType;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.net.URI;

public class CSVModelViewer implements ModelViewer {
    /**
     * Created in the constructor and never replaced, so every getTaskManager call yields the same
     * instance.
     */
    private final TaskManagerAdaptor taskManager;

    /**
     * Creates a new {@link CSVModelViewer}.
     */
    public CSVModelViewer() {
        taskManager = new TaskManagerAdaptor();
    }

    /**
     * Exposes the adaptor under the TaskManager interface type; callers receive the field itself,
     * not a copy.
     */
    public TaskManager getTaskManager() {
        return taskManager;
    }

    /**
     * A child that is not a CSVRendererNode fails here with ClassCastException, and the same holds
     * for every single-child factory below; a null child passes the cast unchanged.
     */
    public CSVAlignNode newAlignNode(int alignment, RendererNode child) {
        return new CSVAlignNode((CSVRendererNode) child);
    }

    public CSVAlternateNode newAlternateNode(int selected, RendererNode[] children) {
        // The children are copied into a CSVRendererNode array because the node takes that type.
        // System.arraycopy checks each element and throws ArrayStoreException on one of another
        // kind, while null entries copy as they are. The node then holds its own array, so later
        // edits to the caller's array do not reach it.
        CSVRendererNode[] copy = new CSVRendererNode[children.length];
        System.arraycopy(children, 0, copy, 0, children.length);
        return new CSVAlternateNode(selected, copy);
    }

    public CSVChangeBoldNode newChangeBoldNode(boolean isBold, RendererNode child) {
        return new CSVChangeBoldNode((CSVRendererNode) child);
    }

    public CSVChangeItalicsNode newChangeItalicsNode(boolean isItalics, RendererNode child) {
        return new CSVChangeItalicsNode((CSVRendererNode) child);
    }

    public CSVColorNode newColorNode(int rgb1, int rgb2, int rgb3, int rgb4, int rgb5, int rgb6, int rgb7, RendererNode child) {
        return new CSVColorNode((CSVRendererNode) child);
    }

    public CSVFixedWidthNode newFixedWidthNode(int width, RendererNode child) {
        return new CSVFixedWidthNode((CSVRendererNode) child);
    }

    public CSVFontSizeChangeNode newFontSizeChangeNode(int increase, RendererNode child) {
        return new CSVFontSizeChangeNode((CSVRendererNode) child);
    }

    public CSVImageNode newImageNode(URI image, String altText) {
        return new CSVImageNode();
    }

    /**
     * Unlike most factories here, this one declares the interface type LinkNode as its return, yet
     * the object is still a CSVLinkNode wrapping the cast child.
     */
    public LinkNode<? extends RendererNode> newLinkNode(Object data, LinkType linkType, RendererNode child) {
        return new CSVLinkNode((CSVRendererNode) child);
    }

    public CSVLongAndShortTextNode newLongAndShortTextNode() {
        return new CSVLongAndShortTextNode();
    }

    /**
     * Same typed copy as in newAlternateNode; called with no arguments, the varargs array is empty
     * and the node gets a zero-length array.
     */
    public CSVMultiChildNode newMultiChildNode(RendererNode... children) {
        CSVRendererNode[] copy = new CSVRendererNode[children.length];
        System.arraycopy(children, 0, copy, 0, children.length);
        return new CSVMultiChildNode(copy);
    }

    public CSVNumberNode newNumberNode() {
        return new CSVNumberNode();
    }

    /**
     * order is handed on as the caller's own array, not copied, while children get the same typed
     * copy as above; whether order's entries match the child count is left to
     * CSVOrderedMultiChildNode.
     */
    public CSVOrderedMultiChildNode newOrderedMultiChildNode(int[] order, RendererNode[] children) {
        CSVRendererNode[] copy = new CSVRendererNode[children.length];
        System.arraycopy(children, 0, copy, 0, children.length);
        return new CSVOrderedMultiChildNode(order, copy);
    }

    public CSVOverlayImageNode newOverlayImageNode(URI[] images, int[] indices, String altText) {
        return new CSVOverlayImageNode();
    }

    public CSVPercentageBarNode newPercentageBarNode() {
        return new CSVPercentageBarNode();
    }

    public CSVSeparatorNode newSeparatorNode() {
        return new CSVSeparatorNode();
    }

    public CSVSpaceNode newSpaceNode(int width) {
        return new CSVSpaceNode();
    }

    public CSVTextNode newTextNode(String text) {
        return new CSVTextNode(text);
    }

    public CSVBarChartNode newBarChartNode() {
        return new CSVBarChartNode();
    }

    public CSVBarsChartNode newBarsChartNode() {
        return new CSVBarsChartNode();
    }

    public CSVLineChartNode newLineChartNode() {
        return new CSVLineChartNode();
    }

    public CSVPieChartNode newPieChartNode() {
        return new CSVPieChartNode();
    }

    /**
     * The two ints go straight to CSVAxisChartNode; like newLinkNode, this factory declares the
     * general AxisChartNode type as its return.
     */
    public AxisChartNode newAxisChartNode(int orientation, int labelPosition) {
        return new CSVAxisChartNode(orientation, labelPosition);
    }
}
