/*
 * Base composite for the SWT model viewers. Every renderer-node factory method passes its
 * arguments unchanged to a private SWTModelViewer and returns its result. Each viewer also keeps
 * an ordered list of link listeners. A followed link is offered to them in registration order
 * until one reports it handled. Subclasses must supply the main control that the column viewers
 * read scroll bars from.
 */
package com.sap.jvm.profiling.ui.viewer.models;

import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTAlignNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTAlternateNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTBarChartNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTBarsChartNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTChangeBoldNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTChangeItalicsNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTColorNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTFixedWidthNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTFontSizeChangeNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTImageNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTLineChartNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTLinkNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTLongAndShortTextNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTMultiChildNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTNumberNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTOrderedMultiChildNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTOverlayImageNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTPercentageBarNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTPieChartNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTSeparatorNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTSpaceNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTTextNode;
import com.sap.jvm.profiling.viewer.ScreenModelViewer;
import com.sap.jvm.profiling.viewer.renderer.AxisChartNode;
import com.sap.jvm.profiling.viewer.renderer.LinkType;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.net.URI;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;

/**
 * Abstract base class of the different SWT model viewers.
 */
public abstract class SWTAbstractModelViewer extends Composite implements ScreenModelViewer {

    /* Use the model viewer for the factories ... */
    private final SWTModelViewer modelViewer;
    
    /* Link listeners */
    private final ArrayList<SWTLinkListener> linkListener;
    
    
    /**
     * Each viewer gets its own SWTModelViewer instance for the factories.
     */
    protected SWTAbstractModelViewer(Composite parent, int style) {
        super(parent, style);
        this.modelViewer = new SWTModelViewer();
        this.linkListener = new ArrayList<SWTLinkListener>();
    }
    
    /**
     * Like every factory method here, the arguments go straight to the SWTModelViewer.
     */
    public SWTAlignNode newAlignNode(int alignment, RendererNode child) {
        return this.modelViewer.newAlignNode(alignment, child);
    }

    public SWTAlternateNode newAlternateNode(int selected, RendererNode[] children) {
        return this.modelViewer.newAlternateNode(selected, children);
    }

    public SWTChangeBoldNode newChangeBoldNode(boolean isBold, RendererNode child) {
        return this.modelViewer.newChangeBoldNode(isBold, child);
    }

    public SWTChangeItalicsNode newChangeItalicsNode(boolean isItalics, RendererNode child) {
        return this.modelViewer.newChangeItalicsNode(isItalics, child);
    }

    /**
     * The seven colour ints are forwarded in the same order, followed by the child.
     */
    public SWTColorNode newColorNode(int rgb1, int rgb2, int rgb3, int rgb4, int rgb5,
            int rgb6, int rgb7, RendererNode child) {
        return this.modelViewer.newColorNode(rgb1, rgb2, rgb3, rgb4, rgb5, rgb6, rgb7, child);
    }

    public SWTFixedWidthNode newFixedWidthNode(int width, RendererNode child) {
        return this.modelViewer.newFixedWidthNode(width, child);
    }

    public SWTFontSizeChangeNode newFontSizeChangeNode(int increase, RendererNode child) {
        return this.modelViewer.newFontSizeChangeNode(increase, child);
    }

    public SWTImageNode newImageNode(URI image, String altText) {
        return this.modelViewer.newImageNode(image, altText);
    }

    public SWTLinkNode newLinkNode(Object data, LinkType linkVisibility, RendererNode child) {
        return this.modelViewer.newLinkNode(data, linkVisibility, child);
    }

    public SWTLongAndShortTextNode newLongAndShortTextNode() {
        return this.modelViewer.newLongAndShortTextNode();
    }

    /**
     * Varargs, so callers may list children directly or pass an array.
     */
    public SWTMultiChildNode newMultiChildNode(RendererNode... children) {
        return this.modelViewer.newMultiChildNode(children);
    }

    public SWTNumberNode newNumberNode() {
        return this.modelViewer.newNumberNode();
    }

    public SWTOrderedMultiChildNode newOrderedMultiChildNode(int[] order,
            RendererNode[] children) {
        return this.modelViewer.newOrderedMultiChildNode(order, children);
    }

    public SWTOverlayImageNode newOverlayImageNode(URI[] bottomToTopImages, 
                                                   int[] overlaySpec,
                                                   String altText) {
        return this.modelViewer.newOverlayImageNode(bottomToTopImages, overlaySpec, altText);
    }

    public SWTPercentageBarNode newPercentageBarNode() {
        return this.modelViewer.newPercentageBarNode();
    }

    public SWTSeparatorNode newSeparatorNode() {
        return this.modelViewer.newSeparatorNode();
    }
    
    public SWTSpaceNode newSpaceNode(int width) {
        return this.modelViewer.newSpaceNode(width);
    }
    
    public SWTTextNode newTextNode(String text) {
        return this.modelViewer.newTextNode(text);
    }

    //
    // Chart nodes
    //
    
    public SWTBarChartNode newBarChartNode() {
        return this.modelViewer.newBarChartNode();
    }

    public SWTBarsChartNode newBarsChartNode() {
        return this.modelViewer.newBarsChartNode();
    }
    
    public SWTLineChartNode newLineChartNode() {
        return this.modelViewer.newLineChartNode();
    }
    
    public SWTPieChartNode newPieChartNode() {
        return this.modelViewer.newPieChartNode();
    }
    
    /**
     * Unlike its neighbours, this method exposes the AxisChartNode interface rather than an SWT
     * node type.
     */
    public AxisChartNode newAxisChartNode(int axesSpecification, int gridSpecification) {
        return this.modelViewer.newAxisChartNode(axesSpecification, gridSpecification);
    }
    
    /**
     * Returns the main control of the model viewer.
     * 
     * @return the main control of the model viewer.
     */
    protected abstract Composite getMainControl();
    
    //
    // Handling & notifying link listeners
    //
    
    public synchronized void addLinkListener(SWTLinkListener listener) {
        // Synchronized on this viewer, the same lock that notityLinkListeners takes for its copy.
        // The same listener can be added twice and is then offered each link twice.
        this.linkListener.add(listener);
    }
    
    public synchronized void removeLinkListener(SWTLinkListener listener) {
        // ArrayList.remove drops only the first occurrence of a listener added more than once.
        this.linkListener.remove(listener);
    }
      
    /**
     * The list is copied under the lock and the listeners run outside it. A listener may add or
     * remove listeners during the callback without changing the current round. The loop stops at
     * the first listener returning true, so later ones never see that link.
     */
    protected final void notityLinkListeners(Object data) {
        ArrayList<SWTLinkListener> copy = null;
        synchronized (this) {
            copy = new ArrayList<SWTLinkListener>(this.linkListener);
        }
        for (SWTLinkListener listener : copy) {
            if (listener.linkFollowed(data)) break;
        }
    }
}
