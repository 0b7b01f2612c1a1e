/*
 * Builds the Excel-specific renderer tree behind the generic ModelViewer factory methods, so
 * callers can assemble nodes without naming Excel types. Each method either wraps a single child,
 * copies a child array, or creates a leaf node. Any child passed in must already be an
 * ExcelRendererNode, normally one made by this same viewer; otherwise the cast or array copy fails
 * at run time. The only state is one TaskManagerAdaptor per viewer, returned by getTaskManager.
 */
package com.sap.jvm.profiling.presentation.impl.typed.excel;

import com.sap.jvm.profiling.presentation.ModelViewer;
import com.sap.jvm.profiling.presentation.TaskManager;
import com.sap.jvm.profiling.presentation.TaskManagerAdaptor;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelAlignNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelAlternateNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelChangeBoldNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelChangeItalicsNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelColorNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelFixedWidthNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelFontSizeChangeNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelImageNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelLinkNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelLongAndShortTextNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelMultiChildNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelNumberNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelOrderedMultiChildNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelOverlayImageNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelPercentageBarNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelRendererNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelSeparatorNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelSpaceNode;
import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelTextNode;
import com.sap.jvm.profiling.presentation.renderer.LinkNode;
import com.sap.jvm.profiling.presentation.renderer.LinkType;
import com.sap.jvm.profiling.presentation.renderer.RendererNode;

import java.net.URI;

public class ExcelAbstractModelViewer implements ModelViewer {

    /**
     * Created once with the viewer; getTaskManager returns this same instance on every call, so
     * all callers share one task manager.
     */
    private final TaskManagerAdaptor taskManager = new TaskManagerAdaptor();
    
    public TaskManager getTaskManager() {
        return this.taskManager;
    }

    public ExcelAlignNode newAlignNode(final int alignment,
            final RendererNode child) {
        // The cast throws ClassCastException for a child that is not an Excel node. A null child
        // passes the cast and reaches the node unchanged.
        return new ExcelAlignNode(alignment, (ExcelRendererNode) child);
    }

    public ExcelAlternateNode newAlternateNode(final int selected,
            final RendererNode[] children) {
        // The copy is needed because the Excel node takes ExcelRendererNode[], and a
        // RendererNode[] cannot be cast to it unless it was created with that exact type.
        // System.arraycopy checks each element, so a non-Excel element throws ArrayStoreException.
        // A null array throws NullPointerException, and an empty array gives an empty copy.
        ExcelRendererNode[] copy = new ExcelRendererNode[children.length];
        System.arraycopy(children, 0, copy, 0, children.length);
        // The copy is shallow: three children give a new length-3 array holding the same three
        // node references. Later swaps in the caller's array do not reach the node.
        return new ExcelAlternateNode(selected, copy);
    }

    public ExcelChangeBoldNode newChangeBoldNode(final boolean isBold,
            final RendererNode child) {
        return new ExcelChangeBoldNode(isBold, (ExcelRendererNode) child);
    }

    public ExcelChangeItalicsNode newChangeItalicsNode(final boolean isItalics,
            final RendererNode child) {
        return new ExcelChangeItalicsNode(isItalics, (ExcelRendererNode) child);
    }

    public ExcelColorNode newColorNode(final int rgb1, final int rgb2,
            final int rgb3, final int rgb4, final int rgb5, final int rgb6,
            final int rgb7, final RendererNode child) {
        // The seven colour values are passed through in the order received; this method does not
        // interpret them.
        return new ExcelColorNode(rgb1, rgb2, rgb3, rgb4, rgb5, rgb6, rgb7,
                (ExcelRendererNode) child);
    }

    public ExcelFixedWidthNode newFixedWidthNode(final int width,
            final RendererNode child) {
        return new ExcelFixedWidthNode((ExcelRendererNode) child);
    }

    public ExcelFontSizeChangeNode newFontSizeChangeNode(final int increase,
            final RendererNode child) {
        return new ExcelFontSizeChangeNode(increase, (ExcelRendererNode) child);
    }

    public ExcelImageNode newImageNode(final URI image, final String altText) {
        return new ExcelImageNode(image, altText);
    }

    public LinkNode newLinkNode(final Runnable runnable, final LinkType linkType,
            final RendererNode child) {
        // The declared return type is the generic LinkNode, unlike the other factories.
        return new ExcelLinkNode((ExcelRendererNode) child);
    }

    public ExcelLongAndShortTextNode newLongAndShortTextNode() {
        return new ExcelLongAndShortTextNode();
    }

    public ExcelMultiChildNode newMultiChildNode(final RendererNode[] children) {
        ExcelRendererNode[] copy = new ExcelRendererNode[children.length];
        // The typed copy is made for the same reason and with the same element checks as in
        // newAlternateNode.
        System.arraycopy(children, 0, copy, 0, children.length);
        return new ExcelMultiChildNode(copy);
    }

    public ExcelNumberNode newNumberNode() {
        return new ExcelNumberNode();
    }

    public ExcelOrderedMultiChildNode newOrderedMultiChildNode(
            final int[] order, final RendererNode[] children) {
        // Only the children are copied. The order array is passed on as the same object, so later
        // changes the caller makes to it are visible to the node.
        ExcelRendererNode[] copy = new ExcelRendererNode[children.length];
        System.arraycopy(children, 0, copy, 0, children.length);
        return new ExcelOrderedMultiChildNode(order, copy);
    }

    public ExcelOverlayImageNode newOverlayImageNode(final URI[] images,
            final int[] indices, final String altText) {
        // Both arrays are handed over without copying, so the node shares them with the caller.
        return new ExcelOverlayImageNode(images, indices, altText);
    }

    public ExcelPercentageBarNode newPercentageBarNode() {
        return new ExcelPercentageBarNode();
    }

    public ExcelSeparatorNode newSeparatorNode() {
        return new ExcelSeparatorNode();
    }

    public ExcelSpaceNode newSpaceNode(final int width) {
        return new ExcelSpaceNode(width);
    }

    public ExcelTextNode newTextNode() {
        return new ExcelTextNode();
    }

}
