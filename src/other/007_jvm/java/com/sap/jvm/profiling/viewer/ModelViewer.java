package com.sap.jvm.profiling.viewer;

import com.sap.jvm.profiling.viewer.renderer.AlignNode;
import com.sap.jvm.profiling.viewer.renderer.AlternateNode;
import com.sap.jvm.profiling.viewer.renderer.BarChartNode;
import com.sap.jvm.profiling.viewer.renderer.BarsChartNode;
import com.sap.jvm.profiling.viewer.renderer.ChangeBoldNode;
import com.sap.jvm.profiling.viewer.renderer.ChangeItalicsNode;
import com.sap.jvm.profiling.viewer.renderer.ColorNode;
import com.sap.jvm.profiling.viewer.renderer.FixedWidthNode;
import com.sap.jvm.profiling.viewer.renderer.FontSizeChangeNode;
import com.sap.jvm.profiling.viewer.renderer.ImageNode;
import com.sap.jvm.profiling.viewer.renderer.LineChartNode;
import com.sap.jvm.profiling.viewer.renderer.LinkNode;
import com.sap.jvm.profiling.viewer.renderer.LinkType;
import com.sap.jvm.profiling.viewer.renderer.LongAndShortTextNode;
import com.sap.jvm.profiling.viewer.renderer.MultiChildNode;
import com.sap.jvm.profiling.viewer.renderer.NumberNode;
import com.sap.jvm.profiling.viewer.renderer.OrderedMultiChildNode;
import com.sap.jvm.profiling.viewer.renderer.OverlayImageNode;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.PieChartNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.SeparatorNode;
import com.sap.jvm.profiling.viewer.renderer.SpaceNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

import java.net.URI;

/**
 * Factory for the renderer nodes that make up a view, plus access to the TaskManager that builds
 * it. Callers get nodes from these methods rather than constructing them, so an implementation can
 * return its own subclasses. SimpleModelViewer, for example, returns anonymous subclasses of the
 * image, number and percentage nodes that define asString. Wrapper nodes (align, bold, italics,
 * color, fixed width, font size, link) take a single child. The multi-child nodes take an array,
 * and newOrderedMultiChildNode also takes an order array. newAlternateNode takes the index of the
 * child to render before the children, and implementations must pass both through to the node.
 */
public interface ModelViewer {

    /**
     * Method to create a new {@link AlignNode}.
     */
    public AlignNode newAlignNode(int alignment, RendererNode child);

    /**
     * Method to create a new {@link AlternateNode}.
     *
     * The child at index {@code selected} is the one to be rendered.
     */
    public AlternateNode newAlternateNode(int selected, RendererNode[] children);

    /**
     * Method to create a new {@link ChangeBoldNode}.
     *
     * If bold is set the child node will be rendered using a bold font;
     * otherwise a normal font will be used.
     */
    public ChangeBoldNode newChangeBoldNode(boolean isBold, RendererNode child);

    /**
     * Method to create a new {@link ChangeItalicsNode}.
     *
     * If italics is set the child node will be rendered using a italics font;
     * otherwise a normal font will be used.
     */
    public ChangeItalicsNode newChangeItalicsNode(boolean isItalics, RendererNode child);

    /**
     * Method to create a new {@link ColorNode}.
     *
     * The parameters set the RGB values used for the child node.
     */
    public ColorNode newColorNode(int rgb1, int rgb2, int rgb3,
                                         int rgb4, int rgb5, int rgb6, int rgb7,
                                         RendererNode child);

    /**
     * Method to create a new {@link FixedWidthNode}.
     */
    public FixedWidthNode newFixedWidthNode(int width, RendererNode child);

    /**
     * Method to create a new {@link FontSizeChangeNode}.
     *
     * The font size is increased or decreased by the given number of steps.
     */
    public FontSizeChangeNode newFontSizeChangeNode(int increase, RendererNode child);

    /**
     * Method to create a new {@link ImageNode}.
     */
    public ImageNode newImageNode(URI image, String altText);

    /**
     * Method to create a new {@link OverlayImageNode}.
     */
    public OverlayImageNode newOverlayImageNode(URI[] images, int[] indices, String altText);

    /**
     * Method to create a new {@link LinkNode}.
     */
    public LinkNode newLinkNode(Object data, LinkType linkType, RendererNode child);

    /**
     * Method to create a new {@link LongAndShortTextNode}.
     */
    public LongAndShortTextNode newLongAndShortTextNode();

    /**
     * Method to create a new {@link MultiChildNode}.
     */
    public MultiChildNode newMultiChildNode(RendererNode... children);

    /**
     * Method to create a new {@link NumberNode}.
     */
    public NumberNode newNumberNode();

    /**
     * Method to create a new {@link OrderedMultiChildNode}.
     */
    public OrderedMultiChildNode newOrderedMultiChildNode(int[] order, RendererNode[] children);

    /**
     * Method to create a new {@link PercentageBarNode}.
     */
    public PercentageBarNode newPercentageBarNode();

    /**
     * Method to create a new {@link SeparatorNode}.
     */
    public SeparatorNode newSeparatorNode();

    /**
     * Method to create a new {@link SpaceNode}.
     */
    public SpaceNode newSpaceNode(int width);

    /**
     * Method to create a new {@link TextNode}.
     */
    public TextNode newTextNode(String text);

    /**
     * Method to create a new {@link BarChartNode}.
     */
    public BarChartNode newBarChartNode();

    /**
     * Method to create a new {@link BarsChartNode}.
     */
    public BarsChartNode newBarsChartNode();

    /**
     * Method to create a new {@link LineChartNode}.
     */
    public LineChartNode newLineChartNode();

    /**
     * Method to create a new {@link PieChartNode}.
     */
    public PieChartNode newPieChartNode();

    /**
     * The taskmanager running used to build this view.
     */
    public TaskManager getTaskManager();

}
